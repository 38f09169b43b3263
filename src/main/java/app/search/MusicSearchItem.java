/*
 * Wraps a song as a search row whose title and artist are lowercased once at construction, so each
 * query only runs substring checks.
 */
package app.search;

import com.prisario.music.entity.Music;

public class MusicSearchItem implements SearchItem {
    private final Music music;
    private final String lowerName;
    private final String lowerDescription;

    public MusicSearchItem(Music music) {
        this.music = music;
        this.lowerName = music.getTitle().toLowerCase();
        this.lowerDescription = music.getArtist().toLowerCase();
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean matchesQuery(String keyword) {
        // The keyword is compared as given against the lowercased copies, so a keyword with
        // capitals never matches; a hit in either title or artist is enough.
        return lowerName.contains(keyword) || lowerDescription.contains(keyword);
    }

    @Override
    public String getName() {
        return music.getTitle();
    }

    @Override
    public String getDescription() {
        return music.getArtist();
    }

    @Override
    public boolean isMusicItem() {
        return true;
    }
}

/*
 * Wraps a song set as a search row; only its lowercased name is searched, while the description
 * shown comes from MusicSetUtil and is never matched.
 */
package app.search;

import com.prisario.music.entity.MusicSet;

import app.music.util.MusicSetUtil;

public class MusicSetSearchItem implements SearchItem {
    private final MusicSet musicSet;
    private final String lowerName;

    public MusicSetSearchItem(MusicSet musicSet) {
        this.musicSet = musicSet;
        this.lowerName = musicSet.getName().toLowerCase();
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    @Override
    public boolean matchesQuery(String keyword) {
        // The keyword is compared as given, so it must be lowercase to match.
        return lowerName.contains(keyword);
    }

    @Override
    public String getName() {
        return musicSet.getName();
    }

    @Override
    public String getDescription() {
        return MusicSetUtil.getSetDescription(musicSet);
    }

    @Override
    public boolean isMusicItem() {
        return false;
    }
}

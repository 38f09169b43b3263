/*
 * Decides whether a scanned song should be hidden, using exclusion settings read once from
 * MusicPreferences when the filter is built. MediaStoreScanTask counts the songs it matches as
 * ignored and marks matching new songs as hidden.
 */
package app.music.sync;

import com.prisario.music.entity.Music;
import com.lb.library.CollectionUtils.Predicate;
import app.music.util.MusicPreferences;

public class ExcludedMusicFilter implements Predicate<Music> {
    private boolean hideShortTracks;
    private int minDuration;
    private boolean hideSmallFiles;
    private int minSize;
    private boolean hideRingtones;

    public ExcludedMusicFilter() {
        this.hideShortTracks = MusicPreferences.getInstance().isIgnore60SecondsMusic();
        this.minDuration = MusicPreferences.getInstance().getExcludeMusicDuration();
        this.hideSmallFiles = MusicPreferences.getInstance().isIgnore50KMusic();
        this.minSize = MusicPreferences.getInstance().getExcludeMusicSize();
        this.hideRingtones = MusicPreferences.getInstance().isIgnoreRingtone();
    }

    @Override
    public boolean test(Music music) {
        if (hideShortTracks && music.getDuration() < minDuration) {
            return true;
        }
        if (hideSmallFiles && music.getSize() < minSize) {
            return true;
        }
        return hideRingtones && music.isRingtone();

    }
}

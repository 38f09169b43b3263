/*
 * Used with CollectionUtils.removeIf over the database's known songs. It returns true for songs to
 * hide, so they drop out of the map, and records each status change in the shared SparseArray for
 * a later database update.
 */
package app.music.sync;

import android.util.Log;
import android.util.SparseArray;

import com.prisario.music.entity.Music;
import com.lb.library.CollectionUtils.Predicate;
import com.lb.library.FileUtils;
import com.lb.library.Logger;
import app.music.util.MusicPreferences;

import java.util.Map;

public class MusicVisibilityJudge implements Predicate<Map.Entry<String, Music>> {
    private SparseArray<Music> musicById;
    private boolean hideShortTracks;
    private int minDuration;
    private boolean hideSmallFiles;
    private int minSize;
    private boolean hideRingtones;

    public MusicVisibilityJudge(SparseArray<Music> musicById) {
        this.musicById = musicById;
        this.hideShortTracks = MusicPreferences.getInstance().isIgnore60SecondsMusic();
        this.minDuration = MusicPreferences.getInstance().getExcludeMusicDuration();
        this.hideSmallFiles = MusicPreferences.getInstance().isIgnore50KMusic();
        this.minSize = MusicPreferences.getInstance().getExcludeMusicSize();
        this.hideRingtones = MusicPreferences.getInstance().isIgnoreRingtone();
    }

    @Override
    public boolean test(Map.Entry<String, Music> entry) {
        Music music = entry.getValue();
        boolean missing = !FileUtils.exists(music.getPath());
        // Besides the preference rules, a song whose file no longer exists is always hidden.
        boolean hide = (hideShortTracks && music.getDuration() < minDuration) || (hideSmallFiles && music.getSize() < this.minSize) || (hideRingtones && music.isRingtone()) || missing;
        if (hide) {
            // A song with status 1 is hidden whenever any rule matches, but one with status 0 only
            // when its file is missing. Hidden songs take status 2 and the time they were hidden.
            if ((music.getStatus() == 1) || (missing && music.getStatus() == 0)) {
                music.setStatus(2);
                music.setStateTime(System.currentTimeMillis());
                musicById.put(music.getId(), music);
            }
        } else if (music.getStatus() == 2) {
            music.setStatus(1);
            music.setStateTime(0);
            musicById.put(music.getId(), music);
            if (Logger.DEBUG) {
                Log.e("MusicJudge", "add:" + music.getPath());
            }
        }
        return hide;
    }
}

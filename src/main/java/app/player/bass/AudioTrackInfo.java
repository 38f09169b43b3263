/*
 * Holds the audio tracks of one media file, keyed by their index in the player's full track list,
 * plus the selected and preferred track indices. A position is an index into this filtered list (0
 * to count - 1), while a track id or index is the original track-list index.
 */
package app.player.bass;

import android.media.MediaPlayer;
import android.util.Log;
import android.util.SparseArray;

import com.lb.library.Logger;

public class AudioTrackInfo {
    // 存信媒体文件所有音轨信息
    private SparseArray<MediaPlayer.TrackInfo> trackInfos;
    // 当前播放的音轨
    private int selectedIndex;
    private int preferredIndex;

    public AudioTrackInfo() {
        trackInfos = new SparseArray<>();
    }

    public MediaPlayer.TrackInfo getTrackInfo(int position) {
        // Out-of-range positions yield null here and -1 from getTrackId instead of throwing.
        if (position >= 0 && position < getCount()) {
            return trackInfos.valueAt(position);
        }
        return null;
    }

    public int getSelectedPosition() {
        // Returns -1 when the selected index is not one of the stored audio tracks.
        return trackInfos.indexOfKey(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getTrackId(int position) {
        if (position >= 0 && position < getCount()) {
            return trackInfos.keyAt(position);
        }
        return -1;
    }

    public int getPreferredIndex() {
        return preferredIndex;
    }

    public int getCount() {
        return trackInfos.size();
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setPreferredIndex(final int preferredIndex) {
        if (this.preferredIndex >= 0 && trackInfos.indexOfKey(preferredIndex) >= 0) {
            this.preferredIndex = preferredIndex;
        }
    }

    public void loadTrackInfos(MediaPlayer.TrackInfo[] trackArray, int index) {
        if (Logger.DEBUG) {
            Log.e("AudioTrackInfo", "setTrackInfo: " + index);
        }

        // Null and non-audio entries are skipped, so the keys keep gaps, and an index of -1
        // selects the first audio track; e.g. track types video, audio, audio with -1 give keys 1
        // and 2, selected index 1 and selected position 0.
        trackInfos.clear();
        this.selectedIndex = index;
        if (trackArray != null) {
            for (int i = 0; i < trackArray.length; i++) {
                MediaPlayer.TrackInfo track = trackArray[i];
                if (track != null && track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    if (this.selectedIndex == -1) {
                        this.selectedIndex = i;
                    }
                    trackInfos.put(i, track);
                }
            }
        }
    }

}

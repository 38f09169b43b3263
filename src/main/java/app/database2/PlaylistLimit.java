/*
 * Stores the playlist limit in preferences either as a time span in milliseconds or, when that
 * span is 0, as a track count. It maps the stored limit to option indexes 0 to 7 and to display
 * text. setLimit turns an index into a span and writes it, adding the count only for span 0, then
 * notifies AudioController of a playlist change and a LimitChangedEvent.
 */
package app.database2;

import android.content.Context;

import freemusic.equalizer.bassbooster.musicplayer.R;

import app.music.util.MusicPreferences;

import com.prisario.music.model.player.module.AudioController;
import com.lb.library.preference.PreferenceHelper;

import java.util.HashMap;

public class PlaylistLimit {
    /**
     * Empty marker passed to notifyEffectChanged after a limit change.
     */
    public static final class LimitChangedEvent {
    }

    /**
     * Spans map as follows: 0 is one day (86400000 ms), 1 a week, 2 is 30 days, 3 is 90 days, 4 is
     * 180 days, 5 is 360 days and 6 is the value -1. Any other span, including 0 for the
     * track-count mode, gives 7.
     */
    public static int getLimitType() {
        long limitTime = getLimitTime();
        if (limitTime == 86400000) {
            return 0;
        }
        if (limitTime == 604800000) {
            return 1;
        }
        if (limitTime == 2592000000L) {
            return 2;
        }
        if (limitTime == 7776000000L) {
            return 3;
        }
        if (limitTime == 15552000000L) {
            return 4;
        }
        if (limitTime == 31104000000L) {
            return 5;
        }
        if (limitTime == -1) {
            return 6;
        }
        int i = 0;
        if (limitTime < 0) {
            i = -1;
        } else if (limitTime == 0) {
            i = 0;
        } else {
            i = 1;
        }
        return 7;
    }

    public static int getTrackLimit() {
        return MusicPreferences.getInstance().getInt("preference_playlist_track_limit", -1);
    }

    /**
     * Matched spans use their string resource. For any other span, getTrackLimitCount is positive
     * only when the span is 0 and a count above 0 is stored. So span 0 with a count of 50 returns
     * "50", and every other case shows the default text.
     */
    public static String getLimitText(Context context) {
        int i;
        long limitTime = getLimitTime();
        if (limitTime == 86400000) {
            i = R.string.playlist_limit_day;
        } else if (limitTime == 604800000) {
            i = R.string.playlist_limit_week;
        } else if (limitTime == 2592000000L) {
            i = R.string.playlist_limit_month;
        } else if (limitTime == 7776000000L) {
            i = R.string.playlist_limit_month_3;
        } else if (limitTime == 15552000000L) {
            i = R.string.playlist_limit_month_6;
        } else if (limitTime == 31104000000L) {
            i = R.string.playlist_limit_year;
        } else if (limitTime == -1) {
            i = R.string.playlist_limit_forever;
        } else {
            int trackLimitCount = getTrackLimitCount();
            if (trackLimitCount > 0) {
                return String.valueOf(trackLimitCount);
            }
            i = R.string.playlist_track_limit_default;
        }
        return context.getString(i);
    }

    public static int getTrackLimitCount() {
        // Only span 0 uses the count; otherwise this returns -1, as it also does when no count was
        // ever stored.
        return getLimitTime() == 0 ? getTrackLimit() : -1;
    }

    /**
     * When the time key is stored, or neither key is, the stored span is returned, defaulting to
     * 15552000000 (180 days). A store holding only the track-count key reads as span 0, the count
     * mode.
     */
    public static long getLimitTime() {
        PreferenceHelper preferences = MusicPreferences.getInstance();
        if (preferences.contains("playlist_track_limit_time") || !preferences.contains("preference_playlist_track_limit")) {
            return preferences.getLong("playlist_track_limit_time", 15552000000L);
        }
        return 0;
    }

    /**
     * Index 6 stores -1, and any index outside 0 to 6 stores 0, the count mode, in which i2 is
     * saved as the count. For example, setLimit(7, 50) stores span 0 and count 50, so getLimitType
     * gives 7. Other indexes leave the old count in place, ignored because the span is no longer
     * 0.
     */
    public static void setLimit(int i, int i2) {
        long j;
        if (i == 0) {
            j = 86400000;
        } else if (i == 1) {
            j = 604800000;
        } else if (i == 2) {
            j = 2592000000L;
        } else if (i == 3) {
            j = 7776000000L;
        } else if (i == 4) {
            j = 15552000000L;
        } else if (i == 5) {
            j = 31104000000L;
        } else {
            j = i == 6 ? -1 : 0;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("playlist_track_limit_time", Long.valueOf(j));
        if (j == 0) {
            hashMap.put("preference_playlist_track_limit", Integer.valueOf(i2));
        }
        MusicPreferences.getInstance().putValues(hashMap);
        AudioController.getInstance().notifyPlaylistChanged();
        AudioController.getInstance().notifyEffectChanged(new LimitChangedEvent());
    }
}

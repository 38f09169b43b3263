package app.video.util;

import android.content.SharedPreferences;

import com.lb.library.AppHolder;

public class VideoPrefs {
    private static VideoPrefs instance;
    private SharedPreferences prefs = AppHolder.getInstance().getApplication().getSharedPreferences("video_preference", 0);

    private VideoPrefs() {
    }

    public static VideoPrefs getInstance() {
        if (instance == null) {
            synchronized (VideoPrefs.class) {
                if (instance == null) {
                    instance = new VideoPrefs();
                }
            }
        }
        return instance;
    }

    /**
     * The newest MediaStore playlist date already imported into the media library (0 at first).
     */
    public long getPlaylistSyncTime() {
        return this.prefs.getLong("key_playlist_sync_time", 0L);
    }

    public int getSafeLockMode() {
        return this.prefs.getInt("key_safe_lock_mode", 0);
    }

    public String getSafeNumberPassword() {
        return this.prefs.getString("key_safe_number_password", null);
    }

    public String getSafePatternPassword() {
        return this.prefs.getString("key_safe_pattern_password", null);
    }

    public String getSecurityAnswer() {
        return this.prefs.getString("key_security_answer", null);
    }

    public String getSecurityQuestion() {
        return this.prefs.getString("key_security_question", "");
    }

    public int getSubVideoViewType() {
        return this.prefs.getInt("key_sub_video_view_type", 1);
    }

    public int getVideoViewType() {
        return this.prefs.getInt("key_video_view_type", 7);
    }

    public boolean isSafeLockType() {
        return this.prefs.getBoolean("key_safe_lock_type", true);
    }

    public void setPlaylistSyncTime(long time) {
        this.prefs.edit().putLong("key_playlist_sync_time", time).apply();
    }

    public void setSafeLockMode(int mode) {
        this.prefs.edit().putInt("key_safe_lock_mode", mode).apply();
    }

    public void setSafeNumberPassword(String safeNumberPassword) {
        this.prefs.edit().putString("key_safe_number_password", safeNumberPassword).apply();
    }

    public void setSafePatternPassword(String safePatternPassword) {
        this.prefs.edit().putString("key_safe_pattern_password", safePatternPassword).apply();
    }

    public void setSafeLockType(boolean safeLockType) {
        this.prefs.edit().putBoolean("key_safe_lock_type", safeLockType).apply();
    }

    public void setSecurityAnswer(String securityAnswer) {
        this.prefs.edit().putString("key_security_answer", securityAnswer).apply();
    }

    public void setSecurityQuestion(String securityQuestion) {
        this.prefs.edit().putString("key_security_question", securityQuestion).apply();
    }

    public void setSubVideoViewType(int type) {
        this.prefs.edit().putInt("key_sub_video_view_type", type).apply();
    }

    public void setVideoViewType(int type) {
        this.prefs.edit().putInt("key_video_view_type", type).apply();
    }
}

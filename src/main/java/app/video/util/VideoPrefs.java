package app.video.util;

import android.content.SharedPreferences;

import com.lb.library.AppHolder;

public class VideoPrefs {
    private static volatile VideoPrefs instance;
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

    // Video settings screen: switches of the lists and the player (true or false at first as
    // given) and the choices stored as the position of the item picked in their dialogs.

    /** The last played video heads the lists. */
    public boolean isShowLastPlayed() {
        return this.prefs.getBoolean("key_show_last_played", true);
    }

    public void setShowLastPlayed(boolean show) {
        this.prefs.edit().putBoolean("key_show_last_played", show).apply();
    }

    /** The brightness set in the player is kept for the next playback. */
    public boolean isSaveBrightness() {
        return this.prefs.getBoolean("key_save_brightness", false);
    }

    public void setSaveBrightness(boolean save) {
        this.prefs.edit().putBoolean("key_save_brightness", save).apply();
    }

    /** The window brightness last set in the player, 0 to 1; below 0 (at first) follows the system. */
    public float getSavedBrightness() {
        return this.prefs.getFloat("key_saved_brightness", -1f);
    }

    public void saveBrightness(float brightness) {
        this.prefs.edit().putFloat("key_saved_brightness", brightness).apply();
    }

    /** The lists show the last played video and its folder in the theme colour. */
    public boolean isMarkLastMedia() {
        return this.prefs.getBoolean("key_mark_last_media", true);
    }

    public void setMarkLastMedia(boolean mark) {
        this.prefs.edit().putBoolean("key_mark_last_media", mark).apply();
    }

    /** A list scrolls to the video playing when it opens. */
    public boolean isScrollLastMedia() {
        return this.prefs.getBoolean("key_scroll_last_media", true);
    }

    public void setScrollLastMedia(boolean scroll) {
        this.prefs.edit().putBoolean("key_scroll_last_media", scroll).apply();
    }

    /** Each video keeps the subtitle chosen for it. */
    public boolean isRememberSubtitle() {
        return this.prefs.getBoolean("key_remember_subtitle", true);
    }

    public void setRememberSubtitle(boolean remember) {
        this.prefs.edit().putBoolean("key_remember_subtitle", remember).apply();
    }

    /** The player keeps the aspect ratio last picked. */
    public boolean isRememberAspectRatio() {
        return this.prefs.getBoolean("key_remember_aspect_ratio", false);
    }

    public void setRememberAspectRatio(boolean remember) {
        this.prefs.edit().putBoolean("key_remember_aspect_ratio", remember).apply();
    }

    /** The aspect ratio last picked in the player, as its index in the player menu (0 fits the screen). */
    public int getSavedAspectRatio() {
        return this.prefs.getInt("key_saved_aspect_ratio", 0);
    }

    public void setSavedAspectRatio(int index) {
        this.prefs.edit().putInt("key_saved_aspect_ratio", index).apply();
    }

    /** Video names show their file extension. */
    public boolean isShowSuffix() {
        return this.prefs.getBoolean("key_show_suffix", false);
    }

    public void setShowSuffix(boolean show) {
        this.prefs.edit().putBoolean("key_show_suffix", show).apply();
    }

    /** A double tap on the player pauses or plays. */
    public boolean isDoubleTap() {
        return this.prefs.getBoolean("key_double_tap", true);
    }

    public void setDoubleTap(boolean doubleTap) {
        this.prefs.edit().putBoolean("key_double_tap", doubleTap).apply();
    }

    /** The next video plays when one ends. */
    public boolean isAutoPlay() {
        return this.prefs.getBoolean("key_auto_play", true);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.prefs.edit().putBoolean("key_auto_play", autoPlay).apply();
    }

    /** The lists show how far each video was played. */
    public boolean isShowResumeStatus() {
        return this.prefs.getBoolean("key_show_resume_status", true);
    }

    public void setShowResumeStatus(boolean show) {
        this.prefs.edit().putBoolean("key_show_resume_status", show).apply();
    }

    /** The player's queue page shows the recently played videos. */
    public boolean isShowRecentPlayOnPage() {
        return this.prefs.getBoolean("key_show_recent_play_on_page", true);
    }

    public void setShowRecentPlayOnPage(boolean show) {
        this.prefs.edit().putBoolean("key_show_recent_play_on_page", show).apply();
    }

    /** Where a video starts: 0 where it was left, 1 from the beginning, 2 asking each time. */
    public int getResumePlayMode() {
        return this.prefs.getInt("key_resume_play_mode", 0);
    }

    public void setResumePlayMode(int mode) {
        this.prefs.edit().putInt("key_resume_play_mode", mode).apply();
    }

    /** The player's orientation: 0 follows the sensor, 1 portrait, 2 landscape. */
    public int getScreenOrientation() {
        return this.prefs.getInt("key_screen_orientation", 0);
    }

    public void setScreenOrientation(int orientation) {
        this.prefs.edit().putInt("key_screen_orientation", orientation).apply();
    }

    /** Smallest size of a listed video: 0 any, 1 to 4 at least 5, 10, 20 or 30 MB. */
    public int getVideoSizeFilter() {
        return this.prefs.getInt("key_video_size_filter", 0);
    }

    public void setVideoSizeFilter(int filter) {
        this.prefs.edit().putInt("key_video_size_filter", filter).apply();
    }

    /** The player shows its gesture help the first time it opens. */
    public boolean isShowPlayerGuide() {
        return this.prefs.getBoolean("key_show_player_guide", true);
    }

    public void markPlayerGuideShown() {
        this.prefs.edit().putBoolean("key_show_player_guide", false).apply();
    }

    /** Whether a subtitle colour and size were stored yet. */
    public boolean hasSubtitleStyle() {
        return this.prefs.contains("key_subtitle_color") && this.prefs.contains("key_subtitle_size");
    }

    /** The subtitle text colour (white at first). */
    public int getSubtitleColor() {
        return this.prefs.getInt("key_subtitle_color", 0xFFFFFFFF);
    }

    public void setSubtitleColor(int color) {
        this.prefs.edit().putInt("key_subtitle_color", color).apply();
    }

    /** The subtitle text size in sp (18 at first). */
    public int getSubtitleSize() {
        return this.prefs.getInt("key_subtitle_size", 18);
    }

    public void setSubtitleSize(int size) {
        this.prefs.edit().putInt("key_subtitle_size", size).apply();
    }

    /** The player shows subtitles. */
    public boolean isSubtitleVisible() {
        return this.prefs.getBoolean("key_subtitle_visible", true);
    }

    public void setSubtitleVisible(boolean visible) {
        this.prefs.edit().putBoolean("key_subtitle_visible", visible).apply();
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

    /**
     * The video queue's play mode as an app.playmode.PlayModeHelper code (1, list order, at first).
     */
    public int getPlayModeCode() {
        return this.prefs.getInt("key_play_mode_code", 1);
    }

    public void setPlayModeCode(int code) {
        this.prefs.edit().putInt("key_play_mode_code", code).apply();
    }

    /** The video sort key: "video_name" (at first), "video_date", "video_size" or "video_duration". */
    public String getVideoSortKey() {
        return this.prefs.getString("key_video_sort_key", "video_name");
    }

    public void setVideoSortKey(String key) {
        this.prefs.edit().putString("key_video_sort_key", key).apply();
    }

    public boolean isVideoSortReversed() {
        return this.prefs.getBoolean("key_video_sort_reversed", false);
    }

    public void setVideoSortReversed(boolean reversed) {
        this.prefs.edit().putBoolean("key_video_sort_reversed", reversed).apply();
    }

    /** The folder sort key: "video_folder_name" (at first), "video_folder_date" or "video_folder_amount". */
    public String getVideoFolderSortKey() {
        return this.prefs.getString("key_video_folder_sort_key", "video_folder_name");
    }

    public void setVideoFolderSortKey(String key) {
        this.prefs.edit().putString("key_video_folder_sort_key", key).apply();
    }

    public boolean isVideoFolderSortReversed() {
        return this.prefs.getBoolean("key_video_folder_sort_reversed", false);
    }

    public void setVideoFolderSortReversed(boolean reversed) {
        this.prefs.edit().putBoolean("key_video_folder_sort_reversed", reversed).apply();
    }

    /** The player shows the remaining time instead of the duration. */
    public boolean isShowRemainingTime() {
        return this.prefs.getBoolean("key_show_remaining_time", false);
    }

    public void setShowRemainingTime(boolean show) {
        this.prefs.edit().putBoolean("key_show_remaining_time", show).apply();
    }

    /** The player shows the clock. */
    public boolean isShowClock() {
        return this.prefs.getBoolean("key_show_clock", true);
    }

    public void setShowClock(boolean show) {
        this.prefs.edit().putBoolean("key_show_clock", show).apply();
    }

    /** The player shows the battery level. */
    public boolean isShowBattery() {
        return this.prefs.getBoolean("key_show_battery", true);
    }

    public void setShowBattery(boolean show) {
        this.prefs.edit().putBoolean("key_show_battery", show).apply();
    }

    /** The player's clock, battery and time show at its top (else at its bottom). */
    public boolean isDisplayAtTop() {
        return this.prefs.getBoolean("key_display_at_top", true);
    }

    public void setDisplayAtTop(boolean top) {
        this.prefs.edit().putBoolean("key_display_at_top", top).apply();
    }

    /** The subtitle text is drawn bold. */
    public boolean isSubtitleBold() {
        return this.prefs.getBoolean("key_subtitle_bold", false);
    }

    public void setSubtitleBold(boolean bold) {
        this.prefs.edit().putBoolean("key_subtitle_bold", bold).apply();
    }
}

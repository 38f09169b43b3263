/*
 * Stores the music player's settings as typed values in the preference store named
 * "music_preference", reached through one shared instance. Most key strings come from private key
 * methods; each public getter passes its key and a default to the inherited read methods, and each
 * setter writes through the matching inherited put method. Keys for per-widget, per-view and
 * per-set settings are built by appending an int argument. Sort settings for a set id fall back,
 * while unset, to legacy global keys and then to built-in defaults.
 */
package app.music.util;

import com.lb.library.DeviceUtils;
import com.lb.library.preference.PreferenceHelper;

public class MusicPreferences extends PreferenceHelper {
    /**
     * Assigned once, inside the class lock in getInstance; volatile makes the stored reference
     * visible to other threads.
     */
    private static volatile MusicPreferences instance;

    /**
     * Private, so getInstance is the only way to get an instance; the store name is handed to the
     * superclass.
     */
    private MusicPreferences() {
        super("music_preference");
    }

    public static MusicPreferences getInstance() {
        // Every call takes the class lock, so the null check and the creation cannot interleave
        // and two threads never build two instances.
        synchronized (MusicPreferences.class) {
            if (instance == null) {
                instance = new MusicPreferences();
            }
            return instance;
        }
    }

    /**
     * Key strings are persisted data: renaming one leaves values saved under the old string
     * unread, and the getter then returns its default.
     */
    private String keyLockScreen() {
        return "preference_lock_screen";
    }

    private String keyLockPermission() {
        return "preference_lock_permission";
    }

    private String keyLockTimeFormat() {
        return "preference_lock_time_format";
    }

    private String keyPageEffectIndex() {
        return "preference_page_effect_index";
    }

    private String keyPlayMode() {
        return "preference_play_mode";
    }

    private String keyPlaylistAddPosition() {
        return "preference_playlist_add_position";
    }

    private String keyShakeChangeMusic() {
        return "preference_shake_change_music";
    }

    private String keyShakeLevel() {
        return "preference_shake_level";
    }

    private String keySlidingSwitch() {
        return "preference_sliding_switch";
    }

    private String keyThemeSelectDialogEnable() {
        return "preference_theme_select_dialog_enable";
    }

    private String keyTimerAfterPlay() {
        return "preference_timer_after_play";
    }

    private String keyVolumeFade() {
        return "preference_volume_fade";
    }

    /**
     * An underscore separates the widget type, e.g. type 6 gives "preference_widget_bg_6".
     */
    private String keyWidgetBackground(int widgetType) {
        return "preference_widget_bg_" + widgetType;
    }

    /**
     * No separator before the number: 3 gives "preference_view_as3" and -3 gives
     * "preference_view_as-3".
     */
    private String keyViewAs(int number) {
        return "preference_view_as" + number;
    }

    private String keyAfterTimerOperation() {
        return "preference_after_timer_operation";
    }

    private String keyDriveWarning() {
        return "preference_drive_warning";
    }

    private String keyEffectEnable() {
        return "preference_effect_enable";
    }

    private String keyEffectType() {
        return "preference_effect_type";
    }

    private String keyBluetoothAutoStart() {
        return "preference_bluetooth_auto_start";
    }

    private String keyBluetoothAutoStop() {
        return "preference_bluetooth_auto_stop";
    }

    /**
     * Unlike most keys here this one has no "preference_" prefix; only the exact stored string
     * matters, so keep it as written.
     */
    private String keyDeskLrcPosition() {
        return "desk_lrc_position";
    }

    private String keyDeskLrcPresetColorPosition() {
        return "preference_desk_lrc_preset_color_position";
    }

    private String keyDeskLrcCustomNormalColorPosition() {
        return "preference_desk_lrc_custom_normal_color_position";
    }

    private String keyDeskLrcCustomCurrentColorPosition() {
        return "preference_desk_lrc_custom_current_color_position";
    }

    private String keyDeskLrcLock() {
        return "preference_desk_lrc_lock";
    }

    private String keyDeskLrcSize() {
        return "preference_desk_lrc_size";
    }

    private String keyDeskLrcAlpha() {
        return "preference_desk_lrc_alpha";
    }

    private String keyAlbumSortReverse() {
        return "pref_album_sort_reverse";
    }

    private String keyAlbumSortStyle() {
        return "pref_album_sort_style";
    }

    private String keyArtistSortReverse() {
        return "pref_artist_sort_reverse";
    }

    private String keyArtistSortStyle() {
        return "pref_artist_sort_style";
    }

    private String keyFolderSortReverse() {
        return "pref_folder_sort_reverse";
    }

    private String keyFolderSortStyle() {
        return "pref_folder_sort_style";
    }

    /**
     * The spelling is part of the stored key, so it must stay as written or saved guide state
     * stops being found.
     */
    private String keyLrcGuide() {
        return "preference_lrc_gide";
    }

    private String keyGlVisualizer() {
        return "preference_gl_visualizer";
    }

    private String keyShortcutPermission() {
        return "preference_shortcut_permission";
    }

    private String keyIgnore60SecondsMusic() {
        return "pref_ignore_60seconds_music";
    }

    private String keyIgnore50KMusic() {
        return "pref_ignore_50K_music";
    }

    /**
     * As with the other keys, the exact spelling is what saved values are stored under.
     */
    private String keyIgnoreRingtone() {
        return "pref_ignore_rington";
    }

    private String keyExcludeMusicDuration() {
        return "pref_exclude_music_duration";
    }

    private String keyExcludeMusicSize() {
        return "pref_exclude_music_size";
    }

    private String keyMusicProgress() {
        return "preference_music_progress";
    }

    private String keyPlaySpeed() {
        return "preference_play_speed";
    }

    private String keyPlayPitch() {
        return "preference_play_pitch";
    }

    private String keyShowDesktopLyrics() {
        return "show_desktop_lyrics";
    }

    private String keyFirstStart() {
        return "preference_first_start";
    }

    private String keyLyricColor() {
        return "preference_lyric_color";
    }

    private String keyLyricTextSize() {
        return "preference_lyric_text_size";
    }

    private String keyMaxPlaylistTime() {
        return "preference_max_playlist_time";
    }

    // All positive set ids share one key
    private String getSortReverseKey(int number) {
        // This prefix alone is also the legacy global key read by isSortReverse; a number is
        // always appended here, so a per-set key never collides with it.
        String prefix = "pref_sort_reverse";

        // Example: ids 2 and 9 both map to "pref_sort_reverse1", while -3 stays
        // "pref_sort_reverse-3" and 0 gives "pref_sort_reverse0".
        if (number > 0) number = 1;

        return prefix + number;
    }

    private String keyHeadsetControlAllow() {
        return "preference_headset_control_allow";
    }

    private String keyHeadsetInPlay() {
        return "preference_headset_in_play";
    }

    /**
     * Unlike getSortReverseKey, positive ids are not collapsed, so style is kept per set: 2 gives
     * "pref_sort_style2" and 9 gives "pref_sort_style9".
     */
    private String getSortStyleKey(int number) {
        return "pref_sort_style" + number;
    }

    private String keyHeadsetOutStop() {
        return "preference_headset_out_stop";
    }

    private String keyGuide() {
        return "preference_gide";
    }

    /**
     * Public, unlike the other key methods, so code outside this class can refer to the same key
     * string.
     */
    public String getTrackClickOperationKey() {
        return "preference_track_click_operation";
    }


    public boolean isBluetoothAutoStart() {
        return getBoolean(keyBluetoothAutoStart(), false);
    }

    public boolean isBluetoothAutoStop() {
        return getBoolean(keyBluetoothAutoStop(), true);
    }

    public boolean isHeadsetOutStop() {
        return getBoolean(keyHeadsetOutStop(), true);
    }

    public boolean isLockScreenEnabled() {
        // The default is not fixed: it is the inverse of
        // DeviceUtils.isLockScreenDisabledByDefault, so it can differ by device until a value is
        // stored.
        return getBoolean(keyLockScreen(), !DeviceUtils.isLockScreenDisabledByDefault());
    }

    public boolean isLockPermission() {
        return getBoolean(keyLockPermission(), true);
    }

    public int getLockTimeFormat() {
        return getInt(keyLockTimeFormat(), 1);
    }

    public boolean isSlidingSwitch() {
        return getBoolean(keySlidingSwitch(), true);
    }

    public int getDeskLrcPosition(int number) {
        // The argument is only the fallback; the key has no id part, so one stored position is
        // shared whatever number is passed.
        int position = getInt(keyDeskLrcPosition(), number);
        return position;
    }

    public int getDeskLrcPresetColorPosition() {
        int position = getInt(keyDeskLrcPresetColorPosition(), 0);
        return position;
    }

    public int getDeskLrcCustomNormalColorPosition() {
        return getInt(keyDeskLrcCustomNormalColorPosition(), 0);
    }

    public int getDeskLrcCustomCurrentColorPosition() {
        return getInt(keyDeskLrcCustomCurrentColorPosition(), 0);
    }

    public boolean isDeskLrcLock() {
        return getBoolean(keyDeskLrcLock(), false);
    }

    public int getDeskLrcSize() {
        return getInt(keyDeskLrcSize(), 16);
    }

    public float getDeskLrcAlpha() {
        // Stored as a float and written with putFloat by setDeskLrcAlpha; the two sides must keep
        // the same type.
        return getFloat(keyDeskLrcAlpha(), 1.0F);
    }

    public boolean isLrcGuide() {
        return getBoolean(keyLrcGuide(), true);
    }

    public int getGlVisualizer() {
        return getInt(keyGlVisualizer(), 7);
    }

    public boolean isShortcutPermission() {
        return getBoolean(keyShortcutPermission(), true);
    }

    public boolean isIgnore60SecondsMusic() {
        return getBoolean(keyIgnore60SecondsMusic(), false);
    }

    public boolean isIgnore50KMusic() {
        return getBoolean(keyIgnore50KMusic(), true);
    }

    public boolean isUseEnglish() {
        // The key is written inline instead of through a key method, and this class has no setter
        // for it.
        return getBoolean("preference_use_english", false);
    }

    public boolean isIgnoreRingtone() {
        return getBoolean(keyIgnoreRingtone(), false);
    }

    public int getExcludeMusicDuration() {
        // Default is 60 * 1000 = 60000.
        return getInt(keyExcludeMusicDuration(), 60 * 1000);
    }

    public int getExcludeMusicSize() {
        // Default is 50 * 1024 = 51200.
        return getInt(keyExcludeMusicSize(), 50 * 1024);
    }

    public int[] getMusicProgress() {
        // Stored as one string "first&second" written by setMusicProgress, e.g. "12&3456".
        String music = getString(keyMusicProgress(), null);
        // {-1, 0} is returned when nothing is stored or the string does not split into exactly two
        // parts, e.g. "1&2&3".
        int[] ints = new int[]{-1, 0};
        if (music != null) {
            String[] strs = music.split("&");
            if (strs.length == 2) {
                // Example: "12&3456" yields {12, 3456}.
                ints[0] = Integer.parseInt(strs[0]);
                ints[1] = Integer.parseInt(strs[1]);
            }
        }
        return ints;
    }

    public float getPlaySpeed() {
        return getFloat(keyPlaySpeed(), 1.0F);
    }

    public float getPlayPitch() {
        return getFloat(keyPlayPitch(), 1.0F);
    }

    public boolean isShowDesktopLyrics() {
        return getBoolean(keyShowDesktopLyrics(), false);
    }

    public boolean isFirstStart() {
        return getBoolean(keyFirstStart(), true);
    }

    public void resetSortSettings(int number) {
        // Removes only the per-set keys, so later reads fall back to the legacy keys or built-in
        // defaults again; for any positive number the reverse key is the shared one, so every
        // positive set loses its stored reverse flag at once.
        remove(getSortStyleKey(number), getSortReverseKey(number));
    }

    public int getAfterTimerOperation() {
        return getInt(keyAfterTimerOperation(), 1);
    }

    public int getEffectType() {
        return getInt(keyEffectType(), 2);
    }

    public int getLyricColor() {
        return getInt(keyLyricColor(), -9371);
    }

    public int getLyricTextSize() {
        return getInt(keyLyricTextSize(), 16);
    }

    public long getMaxPlaylistTime() {
        // Long-typed with default 0; setMaxPlaylistTime writes it with putLong to match.
        return getLong(keyMaxPlaylistTime(), 0);
    }

    public boolean isHeadsetControlAllow() {
        return getBoolean(keyHeadsetControlAllow(), true);
    }

    public boolean isHeadsetInPlay() {
        return getBoolean(keyHeadsetInPlay(), false);
    }

    public boolean isThemeSelectDialogEnable() {
        return getBoolean(keyThemeSelectDialogEnable(), true);
    }

    public boolean isTimerAfterPlay() {
        return getBoolean(keyTimerAfterPlay(), false);
    }

    public boolean isReplaySong() {
        // Inline key with no setter in this class.
        return getBoolean("preference_replay_song", false);
    }

    public boolean isTrackClickOperation() {
        // Reads through the public key method, so anything written under getTrackClickOperationKey
        // is what this returns.
        return getBoolean(getTrackClickOperationKey(), false);
    }

    /**
     * Whether the audio editor warns before saving a clip shorter than getClipWarningDuration.
     */
    public boolean isClipWarningEnabled() {
        // The key is inline here and in setClipWarningEnabled; both strings must stay identical.
        return getBoolean("preference_clip_warning", true);
    }

    public void setClipWarningEnabled(boolean enabled) {
        putBoolean("preference_clip_warning", enabled);
    }

    /**
     * Clips shorter than this many milliseconds get the warning.
     */
    public int getClipWarningDuration() {
        return getInt("preference_clip_warning_duration", 10000);
    }

    public boolean isShakeChangeMusic() {
        return getBoolean(keyShakeChangeMusic(), false);
    }

    public float getShakeLevel() {
        return getFloat(keyShakeLevel(), 0.5F);
    }

    public boolean isVolumeFade() {
        return getBoolean(keyVolumeFade(), false);
    }

    public int getWidgetBackground(int number) {
        // The default depends on the widget type: 1 for type 6, 3 for any other type.
        return getInt(keyWidgetBackground(number), number == 6 ? 1 : 3);
    }

    public boolean isGuide() {
        return getBoolean(keyGuide(), true);
    }

    public boolean isAlbumSortReverse() {
        return getBoolean(keyAlbumSortReverse(), false);
    }

    public String getAlbumSortStyle() {
        return getString(keyAlbumSortStyle(), "album");
    }

    public boolean isArtistSortReverse() {
        return getBoolean(keyArtistSortReverse(), false);
    }

    public String getArtistSortStyle() {
        return getString(keyArtistSortStyle(), "artist");
    }

    public boolean isFolderSortReverse() {
        return getBoolean(keyFolderSortReverse(), false);
    }

    public String getFolderSortStyle() {
        return getString(keyFolderSortStyle(), "name");
    }

    public boolean isDriveWarning() {
        return getBoolean(keyDriveWarning(), true);
    }

    public boolean isEffectEnable() {
        return getBoolean(keyEffectEnable(), false);
    }

    public int getPageEffectIndex() {
        return getInt(keyPageEffectIndex(), 0);
    }

    public int getPlayMode() {
        return getInt(keyPlayMode(), 1);
    }

    public int getPlaylistAddPosition() {
        return getInt(keyPlaylistAddPosition(), 1);
    }

    public int getViewAs(int number) {
        return getInt(keyViewAs(number), 0);
    }

    // The default comes from the older global sort keys when they are still stored
    public boolean isSortReverse(int number) {
        // Example, id -3 with no legacy keys: the first two branches fail, the third is skipped
        // because number is -3, so the fallback stays true.
        boolean reverse = true;
        // Only the recent-add set (-3) consults its own legacy key; when that key is absent, -3
        // still falls through to the global legacy key.
        if (number == -3 && contains("pref_sort_recent_add_reverse")) {
            reverse = getBoolean("pref_sort_recent_add_reverse", true);
        } else if (contains("pref_sort_reverse")) {
            // When the global legacy key exists, its value is the fallback for every id that
            // reaches this branch.
            reverse = getBoolean("pref_sort_reverse", false);
        } else if (number != -3) {
            // With no legacy keys, every id except -3 falls back to false.
            reverse = false;
        }
        // A stored per-set key overrides the derived fallback; for positive ids this is the shared
        // key from getSortReverseKey.
        return getBoolean(getSortReverseKey(number), reverse);
    }

    public String getSortStyle(int number) {
        // "date" survives only for -3 when neither legacy style key is stored.
        String style = "date";
        if (number == -3 && contains("pref_sort_recent_add_style")) {
            style = getString("pref_sort_recent_add_style", "date");
        } else if (contains("pref_sort_style")) {
            style = getString("pref_sort_style", "title");
        } else if (number == -5) {
            style = "track";
        } else if (number != -3) {
            // Example: id 4 with no legacy keys and no "pref_sort_style4" stored returns "title".
            style = "title";
        }
        // The per-set key, if stored, overrides the derived fallback; style keys are per id even
        // for positive ids.
        return getString(getSortStyleKey(number), style);
    }

    public void setAfterTimerOperation(int number) {
        putInt(keyAfterTimerOperation(), number);
    }

    public void setAlbumSortReverse(boolean value) {
        putBoolean(keyAlbumSortReverse(), value);
    }

    public void setAlbumSortStyle(String value) {
        putString(keyAlbumSortStyle(), value);
    }

    public void setArtistSortReverse(boolean value) {
        putBoolean(keyArtistSortReverse(), value);
    }

    public void setArtistSortStyle(String value) {
        putString(keyArtistSortStyle(), value);
    }

    public void setDeskLrcAlpha(float alpha) {
        putFloat(keyDeskLrcAlpha(), alpha);
    }

    public void setDeskLrcCustomCurrentColorPosition(int position) {
        putInt(keyDeskLrcCustomCurrentColorPosition(), position);
    }

    public void setDeskLrcCustomNormalColorPosition(int position) {
        putInt(keyDeskLrcCustomNormalColorPosition(), position);
    }

    public void setDeskLrcLock(boolean value) {
        putBoolean(keyDeskLrcLock(), value);
    }

    public void setDeskLrcPosition(int position) {
        putInt(keyDeskLrcPosition(), position);
    }

    public void setDeskLrcPresetColorPosition(int position) {
        putInt(keyDeskLrcPresetColorPosition(), position);
    }

    public void setDeskLrcSize(int size) {
        putInt(keyDeskLrcSize(), size);
    }

    public void setDriveWarning(boolean value) {
        putBoolean(keyDriveWarning(), value);
    }

    public void setEffectEnable(boolean value) {
        putBoolean(keyEffectEnable(), value);
    }

    public void setEffectType(int number) {
        putInt(keyEffectType(), number);
    }

    public void setIgnore60SecondsMusic(boolean value) {
        putBoolean(keyIgnore60SecondsMusic(), value);
    }

    public void setIgnore50KMusic(boolean value) {
        putBoolean(keyIgnore50KMusic(), value);
    }

    public void setExcludeMusicDuration(int number) {
        putInt(keyExcludeMusicDuration(), number);
    }

    public void setExcludeMusicSize(int number) {
        putInt(keyExcludeMusicSize(), number);
    }

    public void setIgnoreRingtone(boolean value) {
        putBoolean(keyIgnoreRingtone(), value);
    }

    public void setFirstStart(boolean value) {
        putBoolean(keyFirstStart(), value);
    }

    public void setFolderSortReverse(boolean value) {
        putBoolean(keyFolderSortReverse(), value);
    }

    public void setFolderSortStyle(String value) {
        putString(keyFolderSortStyle(), value);
    }

    public void setGlVisualizer(int number) {
        putInt(keyGlVisualizer(), number);
    }

    public void setGuide(boolean value) {
        putBoolean(keyGuide(), value);
    }

    public void setLockPermission(boolean value) {
        putBoolean(keyLockPermission(), value);
    }

    public void setLockScreenEnabled(boolean value) {
        putBoolean(keyLockScreen(), value);
    }

    public void setLockTimeFormat(int number) {
        putInt(keyLockTimeFormat(), number);
    }

    public void setLrcGuide(boolean value) {
        putBoolean(keyLrcGuide(), value);
    }

    public void setLyricColor(int color) {
        putInt(keyLyricColor(), color);
    }

    public void setLyricTextSize(int size) {
        putInt(keyLyricTextSize(), size);
    }

    public void setShortcutPermission(boolean value) {
        putBoolean(keyShortcutPermission(), value);
    }

    public void setMaxPlaylistTime(long time) {
        putLong(keyMaxPlaylistTime(), time);
    }

    public void setMusicProgress(int first, int second) {
        // Joined with "&" so getMusicProgress can split it back, e.g. (12, 3456) stores "12&3456".
        putString(keyMusicProgress(), first + "&" + second);
    }

    public void setPageEffectIndex(int number) {
        putInt(keyPageEffectIndex(), number);
    }

    public void setPlayMode(int number) {
        putInt(keyPlayMode(), number);
    }

    public void setPlayPitch(float pitch) {
        putFloat(keyPlayPitch(), pitch);
    }

    public void setPlaySpeed(float speed) {
        putFloat(keyPlaySpeed(), speed);
    }

    public void setPlaylistAddPosition(int number) {
        putInt(keyPlaylistAddPosition(), number);
    }

    public void setShakeLevel(float level) {
        putFloat(keyShakeLevel(), level);
    }

    public void setShowDesktopLyrics(boolean value) {
        putBoolean(keyShowDesktopLyrics(), value);
    }

    public void setSlidingSwitch(boolean value) {
        putBoolean(keySlidingSwitch(), value);
    }

    public void setSortReverse(int number, boolean value) {
        // For any positive number this writes the shared key, changing the reverse flag of every
        // positive set.
        putBoolean(getSortReverseKey(number), value);
    }

    public void setSortStyle(int number, String value) {
        // Unlike the reverse flag, this writes a key unique to the given id.
        putString(getSortStyleKey(number), value);
    }

    public void setThemeSelectDialogEnable(boolean value) {
        putBoolean(keyThemeSelectDialogEnable(), value);
    }

    public void setTimerAfterPlay(boolean value) {
        putBoolean(keyTimerAfterPlay(), value);
    }

    public void setViewAs(int number, int value) {
        // Writes under "preference_view_as" + number, which getViewAs reads back with default 0.
        putInt(keyViewAs(number), value);
    }

    public void setWidgetBackground(int number, int value) {
        // Writes the per-type key that getWidgetBackground reads, overriding its type-based
        // default.
        putInt(keyWidgetBackground(number), value);
    }

}

/*
 * Produces, persists and broadcasts the app's colour and picture theme. getTheme lazily builds the
 * current theme from preferences, preferring the legacy background string; setTheme stores a new
 * theme, saves picture themes under the theme_* keys and tells the player listeners. getThemes
 * lists user images saved in the skinconfig preferences, followed by presets parsed from the skin
 * XML asset, and saveCustomThemeUris writes the user images back. The theme_color key is shared:
 * saveTheme writes it, setAccentColor overwrites it, and the use_accent_color flag makes the theme
 * builders apply it in place of their own colour.
 */
package app.theme;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.prisario.music.activity.base.MusicEventListener;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.ArrayUtils;
import com.lb.library.CloseUtils;
import com.lb.library.preference.PreferenceHelper;
import com.lb.library.Logger;
import com.lb.library.ValueUtils;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeFactory;
import app.core.skin.theme.ThemeListener;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 通过配置文件的方式加载皮肤
 */
public class CustomColorThemeFactory implements ThemeFactory {

    /**
     * Preset theme colours; the first entry is the fallback colour wherever a stored or parsed
     * colour is missing.
     */
    public static final int[] THEME_COLORS = new int[]{-15058, -8266096, -1255605, -9440305,
            -1273693, -7602, -8926721, -31330, -29952, -16652525, -7579649,
            -11599879, -12918359, -977344, -13533697};

    /**
     * Ids of 9 or below, negatives included, pick GradientColorTheme and count as built-in; the
     * default id 18 does not.
     */
    public static boolean isBuiltinId(int id) {
        return id <= 9;
    }

    /**
     * Monitor for the double-checked lazy load in getTheme; theme is volatile, so a theme built by
     * one thread is seen fully by others.
     */
    private final byte[] lock = new byte[0];
    private PreferenceHelper preferences;
    private volatile Theme theme;
    private ViewThemeApplier applier;

    public CustomColorThemeFactory() {
        // The theme_* keys and the legacy background value are read through this helper; custom
        // image URIs use a separate skinconfig helper.
        preferences = new PreferenceHelper(null);
        applier = new ViewThemeApplier();
    }

    private PictureColorTheme loadCurrentTheme() {
        PictureColorTheme colorTheme = loadThemeFromBackground();
        if (colorTheme != null) {
            return colorTheme;
        }

        // With nothing stored, the defaults give type 2 and id 18, which means a PictureColorTheme
        // on the bundled bg_019 image; type 99 picks the dark theme whatever the id.
        int type = preferences.getInt("theme_type", 2);
        int themeId = preferences.getInt("theme_id", 18);
        if (type == 99) {
            colorTheme = new DarkColorTheme();
        } else if (isBuiltinId(themeId)) {
            colorTheme = new GradientColorTheme();
        } else {
            colorTheme = new PictureColorTheme();
        }
        colorTheme.setId(themeId);
        colorTheme.setPictureFrom(preferences.getInt("theme_from", 0));
        colorTheme.setPicturePath(preferences.getString("theme_url", "skin/res/bg_019.webp"));
        colorTheme.setThumbPath(preferences.getString("theme_thumb", "skin/res/bg_019.webp"));
        colorTheme.setThemeColor(preferences.getInt("theme_color", THEME_COLORS[0]));
        colorTheme.setPreviewColor(preferences.getInt("theme_preset_color", THEME_COLORS[0]));

        return colorTheme;
    }

    /**
     * Reads the legacy "background" value, stored as fields separated by "&&".
     */
    @Deprecated
    private PictureColorTheme loadThemeFromBackground() {
        try {
            String bg = preferences.getString("background", null);
            if (Logger.DEBUG) {
                Log.e(getClass().getSimpleName(), "getColorTheme:" + bg);
            }
            if (TextUtils.isEmpty(bg)) {
                return null;
            }
            // Field order is source, picture path, thumb path, colour, id; fewer than five fields
            // means no legacy theme, and extra ones are ignored.
            String[] split = bg.split("&&");
            if (ArrayUtils.getLength(split) < 5) {
                return null;
            }

            int themeId = ValueUtils.parseInt(split[4], 0);
            PictureColorTheme colorTheme;
            // The type still comes from the newer theme_type key, since no field of the string is
            // read as a type.
            if (preferences.getInt("theme_type", 2) == 99) {
                colorTheme = new DarkColorTheme();
            } else if (isBuiltinId(themeId)) {
                colorTheme = new GradientColorTheme();
            } else {
                colorTheme = new PictureColorTheme();
            }
            colorTheme.setId(themeId);
            colorTheme.setPictureFrom(ValueUtils.parseInt(split[0], 0));
            colorTheme.setPicturePath(split[1]);
            colorTheme.setThumbPath(split[2]);
            colorTheme.setThemeColor(ValueUtils.parseInt(split[3], THEME_COLORS[0]));
            colorTheme.setPreviewColor(colorTheme.getThemeColor());
            return colorTheme;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private List<PictureColorTheme> loadAssetThemes(Context context) {
        List<PictureColorTheme> list = new ArrayList<>();
        InputStream open = null;
        try {
            XmlPullParser pullParser = Xml.newPullParser();
            open = context.getAssets().open("skin/skin.xml");
            pullParser.setInput(open, "UTF-8");
            int eventType = pullParser.getEventType();
            PictureColorTheme colorTheme;
            int id;
            // Thumbnail drawables are matched by position: the first five item elements get these
            // in order, the second getting 0.
            int[] assetThumbRes = {R.drawable.bg_019, 0, R.drawable.bg_018, R.drawable.bg_021, R.drawable.bg_016};
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = pullParser.getName();
                        if ("item".equals(name)) {
                            // A missing or bad id attribute counts as 18; from="net" maps to
                            // source 2, and anything else to 0.
                            id = ValueUtils.parseInt(pullParser.getAttributeValue(null, "id"), 18);
                            if (isBuiltinId(id)) {
                                colorTheme = new GradientColorTheme();
                            } else {
                                colorTheme = new PictureColorTheme();
                            }
                            colorTheme.setId(id);
                            colorTheme.setThumbPath(pullParser.getAttributeValue(null, "thumb"));
                            colorTheme.setPictureFrom("net".equals(pullParser.getAttributeValue(null, "from")) ? 2 : 0);
                            colorTheme.setPicturePath(pullParser.getAttributeValue(null, "url"));
                            colorTheme.setThemeColor(ValueUtils.parseInt(pullParser.getAttributeValue(null, "themeColor"), 16, THEME_COLORS[0]));
                            colorTheme.setPreviewColor(colorTheme.getThemeColor());

                            // id is reused here as the item's index in the list, not its theme id.
                            id = list.size();
                            if (id < 5) {
                                colorTheme.setThumbRes(assetThumbRes[id]);
                            }

                            list.add(colorTheme);
                        }
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            Logger.error("CustomColorThemeFactory", e);
        } finally {
            CloseUtils.close(open);
        }
        return list;
    }

    private List<PictureColorTheme> loadSavedThemes() {
        List<PictureColorTheme> list = new ArrayList<>();
        String uris = new PreferenceHelper("skinconfig").getString("skin_uris", null);
        if (!TextUtils.isEmpty(uris)) {
            String[] split = uris.split("&&");
            for (String s : split) {
                // Only entries starting with / are kept; each becomes a user picture theme with id
                // 100 and source 1, matching createCustomTheme.
                if (!TextUtils.isEmpty(s) && s.startsWith("/")) {
                    PictureColorTheme theme = new PictureColorTheme();
                    theme.setId(100);
                    theme.setPictureFrom(1);
                    theme.setPicturePath(s);
                    theme.setThumbPath(s);
                    theme.setThemeColor(THEME_COLORS[0]);
                    theme.setPreviewColor(theme.getThemeColor());

                    list.add(theme);
                }
            }
        }
        return list;
    }

    @Override
    public ThemeListener getListener() {
        return applier;
    }

    @Override
    public void setTheme(Theme theme) {
        this.theme = theme;
        // Only picture themes are persisted; any other theme is held in memory and still
        // broadcast.
        if (theme instanceof PictureColorTheme) {
            saveTheme(((PictureColorTheme) (Theme) this.theme));
        }
        notifyThemeChanged(this.theme);
    }

    private void notifyThemeChanged(Theme theme) {
        // Every registered player listener is told, with null entries skipped.
        List<MusicEventListener> listeners = AudioController.getInstance().getListeners();
        for (MusicEventListener l : listeners) {
            if (l != null) {
                l.onThemeChanged(theme);
            }
        }
    }

    private void saveTheme(PictureColorTheme colorTheme) {
        Map<String, Object> map = new HashMap<>();
        map.put("theme_type", colorTheme.getType());
        map.put("theme_id", colorTheme.getId());
        map.put("theme_from", colorTheme.getPictureFrom());
        map.put("theme_url", colorTheme.getPicturePath());
        map.put("theme_thumb", colorTheme.getThumbPath());
        map.put("theme_color", colorTheme.getThemeColor());
        map.put("theme_preset_color", colorTheme.getPreviewColor());
        // All keys go in one putValues call; removing background afterwards stops
        // loadThemeFromBackground from overriding the saved keys on the next load.
        preferences.putValues(map);
        if (preferences.contains("background")) {
            preferences.remove("background");
        }
    }

    @Override
    public Theme getTheme() {
        // Double-checked: the unsynchronized check keeps later calls lock-free, and the second
        // check stops two threads from both loading.
        if (theme == null) {
            synchronized (lock) {
                if (theme == null) {
                    theme = loadCurrentTheme();
                }
            }
        }
        return theme;
    }

    public PictureColorTheme createCustomTheme(String uri) {
        PictureColorTheme theme = new PictureColorTheme();
        theme.setId(100);
        theme.setPicturePath(uri);
        theme.setThumbPath(uri);
        theme.setThemeColor(THEME_COLORS[0]);
        theme.setPreviewColor(theme.getThemeColor());
        theme.setPictureFrom(1);

        // When the accent flag is on, the stored theme_color replaces the colour, while the
        // preview colour keeps the first preset.
        if (preferences.getBoolean("use_accent_color", false)) {
            theme.setThemeColor(preferences.getInt("theme_color", THEME_COLORS[0]));
        }
        return theme;
    }

    public PictureColorTheme createDefaultTheme() {
        PictureColorTheme theme = new PictureColorTheme();
        // Same values as the defaults loadCurrentTheme uses when nothing is stored: id 18, the
        // bg_019 asset and source 0.
        theme.setId(18);
        theme.setPicturePath("skin/res/bg_019.webp");
        theme.setThumbPath("skin/res/bg_019.webp");
        theme.setThemeColor(THEME_COLORS[0]);
        theme.setPreviewColor(theme.getThemeColor());
        theme.setPictureFrom(0);

        if (preferences.getBoolean("use_accent_color", false)) {
            theme.setThemeColor(preferences.getInt("theme_color", THEME_COLORS[0]));
        }
        return theme;
    }

    public List<PictureColorTheme> getThemes(Context context) {
        // User images come first, then the asset presets; when the accent flag is on, every theme
        // in the list takes the stored colour.
        List<PictureColorTheme> list = loadSavedThemes();
        list.addAll(loadAssetThemes(context));

        if (preferences.getBoolean("use_accent_color", false)) {
            int themeColor = preferences.getInt("theme_color", THEME_COLORS[0]);
            for (PictureColorTheme colorTheme : list) {
                colorTheme.setThemeColor(themeColor);
            }
        }
        return list;
    }

    public void saveCustomThemeUris(List<PictureColorTheme> list) {
        StringBuilder builder = new StringBuilder();
        for (PictureColorTheme theme : list) {
            // Only source-1 entries, the user images, are written; a trailing separator is
            // trimmed, and an empty list writes an empty string.
            if (theme.getPictureFrom() == 1) {
                builder.append(theme.getPicturePath());
                builder.append("&&");
            }
        }

        int len = builder.length();
        if (len > 2) {
            builder.delete(len - 2, len);
        }
        new PreferenceHelper("skinconfig").putString("skin_uris", builder.toString());
    }

    public void setDarkMode(boolean open) {
        PictureColorTheme colorTheme = (PictureColorTheme) getTheme();
        int type;
        if (open) {
            type = 99;
        } else {
            // Leaving dark mode restores type 1 for built-in ids and 2 otherwise; setTheme then
            // saves and broadcasts the copy.
            boolean builtin = isBuiltinId(colorTheme.id);
            type = builtin ? 1 : 2;
        }
        setTheme(colorTheme.copyWithType(type, true));
    }

    public void setAccentColor(int color) {
        // The current theme is changed in place and not saved through saveTheme; only
        // use_accent_color and theme_color are written.
        Theme theme = getTheme();
        theme.setThemeColor(color);
        // The flag is off when the chosen colour equals the preview colour, so picking a preset's
        // own colour turns the override off.
        boolean use = color != theme.getPreviewColor();
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_accent_color", use);
        map.put("theme_color", color);
        preferences.putValues(map);
        notifyThemeChanged(theme);
    }

}

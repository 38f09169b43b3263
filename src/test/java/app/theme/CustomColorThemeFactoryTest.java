/*
 * Robolectric tests for CustomColorThemeFactory. They cover the skins listed from the skin file,
 * how a chosen skin, dark mode, an accent colour and saved picture paths are persisted, and how an
 * older "background" preference value is read. After writing, most tests build a new factory to
 * see what a later start would load. The ThemeManager singleton is cleared before each test so it
 * is built again with this test's application and preferences.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.core.skin.theme.ThemedDrawable;

import com.prisario.music.model.player.module.PlaybackFixture;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class CustomColorThemeFactoryTest {

    private Application app;
    private SharedPreferences preferences;

    @Before
    public void freshManager() throws Exception {
        // Reflection clears ThemeManager.instance, so the next getInstance builds a new manager.
        Field field = ThemeManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // The default preferences hold the keys these tests write: theme_id, theme_url, background
        // and theme_type.
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * A skin change reaches the player's controller: its queue restore and threads end in this test.
     */
    @After
    public void tearDown() throws Exception {
        PlaybackFixture.tearDown();
    }

    /**
     * Linear search by id; a missing id throws AssertionError naming it, which fails the test.
     */
    private static PictureColorTheme withId(List<PictureColorTheme> themes, int id) {
        for (PictureColorTheme theme : themes) {
            if (theme.getId() == id) {
                return theme;
            }
        }
        throw new AssertionError("no skin " + id);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aChosenPictureSkinLoadsItsPictureAndIsKeptForTheNextStart() {
        CustomColorThemeFactory factory = (CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory();
        // Skin 17 is picked from the list. initAsync must return true before setCurrentTheme,
        // since the drawables read below come from that loading.
        PictureColorTheme chosen = withId(factory.getThemes(app), 17).copy(false);

        assertTrue(chosen.initAsync(app));
        ThemeManager.getInstance().setCurrentTheme(chosen);

        // The preview drawable is a ThemedDrawable whose layer 0 is a BitmapDrawable. The picture
        // is as wide as the display, while the blurred copy read next is 80 px wide.
        Bitmap picture = ((BitmapDrawable) ((ThemedDrawable) chosen.getPreviewDrawable()).getDrawable(0)).getBitmap();
        assertNotNull(picture);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, picture.getWidth());
        Bitmap blurred = ((BitmapDrawable) ((ThemedDrawable) chosen.getBlurDrawable()).getDrawable(0)).getBitmap();
        assertEquals(80, blurred.getWidth());
        // A new factory reads back what setCurrentTheme stored: id 17 with path bg_018.webp and
        // that skin's colour.
        Theme loaded = new CustomColorThemeFactory().getTheme();
        assertEquals(PictureColorTheme.class, loaded.getClass());
        assertEquals(17, ((PictureColorTheme) loaded).getId());
        assertEquals("skin/res/bg_018.webp", ((PictureColorTheme) loaded).getPicturePath());
        assertEquals(0xFF81DD90, loaded.getThemeColor());
    }

    @Test
    public void darkModeIsKeptForTheNextStartAndTurnsBackIntoThePictureSkin() {
        CustomColorThemeFactory factory = (CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory();
        // Skin 20 is chosen through ThemeManager, then dark mode is switched on. The loaded
        // DarkColorTheme still casts to PictureColorTheme and keeps id 20. Switching dark mode off
        // from a new factory brings back skin 20's picture, bg_021.webp.
        ThemeManager.getInstance().setCurrentTheme(withId(factory.getThemes(app), 20));

        factory.setDarkMode(true);

        Theme dark = new CustomColorThemeFactory().getTheme();
        assertTrue(dark instanceof DarkColorTheme);
        assertTrue(dark.isDark());
        assertEquals(20, ((PictureColorTheme) dark).getId());
        assertEquals(0xFFED7E4B, dark.getThemeColor());

        new CustomColorThemeFactory().setDarkMode(false);

        Theme light = new CustomColorThemeFactory().getTheme();
        assertEquals(PictureColorTheme.class, light.getClass());
        assertEquals("skin/res/bg_021.webp", ((PictureColorTheme) light).getPicturePath());
    }

    @Test
    public void darkModeOffOverABuiltInIdGivesItsGradientBack() {
        CustomColorThemeFactory factory = new CustomColorThemeFactory();
        // Id 3 is a built-in gradient skin. Dark mode goes on from one factory and off from
        // another, and the stored id alone brings the gradient back.
        factory.setTheme(withId(factory.getThemes(app), 3));
        factory.setDarkMode(true);

        new CustomColorThemeFactory().setDarkMode(false);

        Theme theme = new CustomColorThemeFactory().getTheme();
        assertEquals(GradientColorTheme.class, theme.getClass());
        assertEquals(0xFFD15135, ((GradientColorTheme) theme).getTopColor());
    }

    @Test
    public void withNothingStoredTheDefaultPictureSkinIsCurrent() {
        // With empty preferences the factory falls back to skin 18 (bg_019.webp), coloured with
        // the first entry of THEME_COLORS.
        Theme theme = new CustomColorThemeFactory().getTheme();

        assertEquals(PictureColorTheme.class, theme.getClass());
        assertEquals(18, ((PictureColorTheme) theme).getId());
        assertEquals("skin/res/bg_019.webp", ((PictureColorTheme) theme).getPicturePath());
        assertEquals(CustomColorThemeFactory.THEME_COLORS[0], theme.getThemeColor());
    }

    @Test
    public void theSkinFileGivesTheBuiltInSkinsInItsOrder() {
        List<PictureColorTheme> themes = new CustomColorThemeFactory().getThemes(app);

        int[] ids = new int[themes.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = themes.get(i).getId();
        }
        // Eleven built-in skins in file order. Index 0 is the picture skin 18, and index 1 is
        // gradient id 0, flagged as the default colour. Gradients have thumbRes 0, while picture
        // skins point at a drawable resource.
        assertEquals(Arrays.toString(new int[]{18, 0, 17, 20, 15, 1, 2, 3, 4, 16, 19}), Arrays.toString(ids));
        assertEquals(PictureColorTheme.class, themes.get(0).getClass());
        assertEquals(GradientColorTheme.class, themes.get(1).getClass());
        assertTrue(themes.get(1).isDefaultColor());
        assertEquals(0xFFFFC52E, themes.get(0).getThemeColor());
        assertEquals(0xFFFFC52E, themes.get(0).getPreviewColor());
        assertEquals(0xFF6F8CFF, themes.get(4).getThemeColor());
        assertEquals("skin/res/bg_016.webp", themes.get(4).getPicturePath());
        // Built-in pictures have pictureFrom 0; saved pictures get 1, as the next test shows.
        assertEquals(0, themes.get(4).getPictureFrom());
        assertEquals(R.drawable.bg_019, themes.get(0).getThumbRes());
        assertEquals(0, themes.get(1).getThumbRes());
        assertEquals(R.drawable.bg_016, themes.get(4).getThumbRes());
        assertEquals(0, themes.get(5).getThumbRes());
    }

    @Test
    public void savedPicturesComeBeforeTheBuiltInSkins() {
        CustomColorThemeFactory factory = new CustomColorThemeFactory();
        List<PictureColorTheme> list = factory.getThemes(app);
        // Inserting at index 0 twice puts a before b. The saved custom entries come back ahead of
        // the built-ins: 2 + 11 = 13 skins, with b at index 1 and id 100, and skin 18 moved to
        // index 2.
        list.add(0, factory.createCustomTheme("/sdcard/b.jpg"));
        list.add(0, factory.createCustomTheme("/sdcard/a.jpg"));

        factory.saveCustomThemeUris(list);
        List<PictureColorTheme> themes = new CustomColorThemeFactory().getThemes(app);

        assertEquals(13, themes.size());
        assertEquals("/sdcard/a.jpg", themes.get(0).getPicturePath());
        assertEquals("/sdcard/b.jpg", themes.get(1).getPicturePath());
        assertEquals(100, themes.get(1).getId());
        assertEquals(1, themes.get(1).getPictureFrom());
        assertEquals(18, themes.get(2).getId());
    }

    @Test
    public void savedEntriesThatAreNotFilePathsAreDropped() {
        // Saved entries live in the "skinconfig" file under "skin_uris", joined by "&&". The
        // content URI and the empty piece are dropped, leaving one path: 1 + 11 = 12.
        app.getSharedPreferences("skinconfig", 0).edit()
                .putString("skin_uris", "content://media/1&&&&/sdcard/c.jpg").commit();

        List<PictureColorTheme> themes = new CustomColorThemeFactory().getThemes(app);

        assertEquals(12, themes.size());
        assertEquals("/sdcard/c.jpg", themes.get(0).getPicturePath());
    }

    @Test
    public void aLegacyBackgroundValueWinsOverTheStoredKeysUntilASkinIsChosen() {
        // The legacy value has five "&&"-separated fields: the picture path second, the colour
        // fourth and the skin id last. It wins over theme_id 15 when loading, giving skin 17 with
        // both colours taken from the fourth field. Choosing skin 20 deletes the background key,
        // so a new factory then loads 20.
        preferences.edit()
                .putInt("theme_id", 15)
                .putString("theme_url", "skin/res/bg_016.webp")
                .putString("background", "0&&skin/res/bg_018.webp&&skin/res/bg_018.webp&&-8266096&&17")
                .commit();

        PictureColorTheme legacy = (PictureColorTheme) new CustomColorThemeFactory().getTheme();

        assertEquals(PictureColorTheme.class, legacy.getClass());
        assertEquals(17, legacy.getId());
        assertEquals("skin/res/bg_018.webp", legacy.getPicturePath());
        assertEquals(-8266096, legacy.getThemeColor());
        assertEquals(-8266096, legacy.getPreviewColor());

        CustomColorThemeFactory factory = new CustomColorThemeFactory();
        factory.setTheme(withId(factory.getThemes(app), 20));

        assertFalse(preferences.contains("background"));
        assertEquals(20, ((PictureColorTheme) new CustomColorThemeFactory().getTheme()).getId());
    }

    @Test
    public void aLegacyValueMakesTheDarkOrGradientSkinItNames() {
        // With theme_type 99 the same legacy value loads a dark skin. A value with empty path
        // fields and id 4 loads the gradient skin 4, its theme colour taken from the fourth field.
        preferences.edit()
                .putInt("theme_type", 99)
                .putString("background", "0&&skin/res/bg_018.webp&&skin/res/bg_018.webp&&-8266096&&17")
                .commit();
        assertTrue(new CustomColorThemeFactory().getTheme() instanceof DarkColorTheme);

        preferences.edit()
                .remove("theme_type")
                .putString("background", "0&&&&&&-1255605&&4")
                .commit();
        Theme gradient = new CustomColorThemeFactory().getTheme();
        assertEquals(GradientColorTheme.class, gradient.getClass());
        assertEquals(0xFF3689BE, ((GradientColorTheme) gradient).getBottomColor());
        assertEquals(-1255605, gradient.getThemeColor());
    }

    @Test
    public void aShortLegacyValueIsIgnored() {
        // Only four fields, so the value is ignored and theme_id 15 with its path bg_016.webp is
        // loaded.
        preferences.edit()
                .putInt("theme_id", 15)
                .putString("theme_url", "skin/res/bg_016.webp")
                .putString("background", "0&&skin/res/bg_018.webp&&-8266096&&17")
                .commit();

        PictureColorTheme theme = (PictureColorTheme) new CustomColorThemeFactory().getTheme();

        assertEquals(15, theme.getId());
        assertEquals("skin/res/bg_016.webp", theme.getPicturePath());
    }

    @Test
    public void anAccentColourRecoloursEverySkinUntilTheSkinsOwnColourIsChosenAgain() {
        CustomColorThemeFactory factory = new CustomColorThemeFactory();
        // The default skin's own preview colour, passed back later to drop the accent override.
        int preset = factory.getTheme().getPreviewColor();

        // The accent colour is stored, so a new factory applies it as the theme colour of the
        // current skin, every listed skin and the default theme, while preview colours keep each
        // skin's own. Passing the preset colour again gives skin 17 back its own colour.
        factory.setAccentColor(0xFF123456);

        CustomColorThemeFactory next = new CustomColorThemeFactory();
        assertEquals(0xFF123456, next.getTheme().getThemeColor());
        PictureColorTheme builtIn = withId(next.getThemes(app), 17);
        assertEquals(0xFF123456, builtIn.getThemeColor());
        assertEquals(0xFF81DD90, builtIn.getPreviewColor());
        assertEquals(0xFF123456, next.createDefaultTheme().getThemeColor());

        next.setAccentColor(preset);

        assertEquals(0xFF81DD90, withId(new CustomColorThemeFactory().getThemes(app), 17).getThemeColor());
    }
}

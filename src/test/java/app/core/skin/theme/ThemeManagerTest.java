/*
 * Checks that ThemeManager recolours views it has been given when the current theme changes. Setup
 * clears the singleton so every test starts from a picture theme with FIRST_ACCENT. Each test
 * registers views through one of the applyTheme variants (a whole tree, a tree plus its own
 * listener, a single view with an applier and tag, a view pinned to its own theme) or a real
 * activity. It then calls setCurrentTheme with a dark theme with SECOND_ACCENT and reads back the
 * colours and decorations.
 */
package app.core.skin.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.model.player.module.PlaybackFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import app.theme.DarkColorTheme;
import app.theme.PictureColorTheme;
import app.theme.TaggedViewThemeApplier;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    private static final int FIRST_ACCENT = 0xFF81DD90;
    private static final int SECOND_ACCENT = 0xFF6F8CFF;

    private ThemeManager manager;

    /**
     * Nulling the static field through reflection makes getInstance return a new manager, so no
     * theme set by an earlier test is carried into this one.
     */
    @Before
    public void freshManager() throws Exception {
        Field field = ThemeManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        manager = ThemeManager.getInstance();
        manager.setCurrentTheme(picture(FIRST_ACCENT));
    }

    /**
     * A skin change reaches the player's controller: its queue restore and threads end in this test.
     */
    @After
    public void tearDown() throws Exception {
        PlaybackFixture.tearDown();
    }

    /**
     * Both builders use the same id and picture path, so a test varies only the theme class and
     * its accent.
     */
    private static PictureColorTheme picture(int accent) {
        PictureColorTheme theme = new PictureColorTheme();
        theme.setId(17);
        theme.setPicturePath("skin/res/bg_018.webp");
        theme.setThumbPath("skin/res/bg_018.webp");
        theme.setThemeColor(accent);
        return theme;
    }

    private static DarkColorTheme dark(int accent) {
        DarkColorTheme theme = new DarkColorTheme();
        theme.setId(17);
        theme.setPicturePath("skin/res/bg_018.webp");
        theme.setThemeColor(accent);
        return theme;
    }

    /**
     * The tint for the enabled and selected state is the colour a checked row shows; a view with
     * no tint list fails at assertNotNull, and 0 comes back when no state matches.
     */
    private static int checkedColor(ImageView view) {
        ColorStateList tint = ImageViewCompat.getImageTintList(view);
        assertNotNull(tint);
        return tint.getColorForState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, 0);
    }

    /**
     * The sleep screen is recoloured in place: the same close-check view picks up the new accent,
     * and the content's first child gets a solid 0xFF222222 background, without recreating the
     * activity.
     */
    @Test
    public void switchingTheSkinRecolorsTheSleepScreen() {
        ActivityController<ActivitySleep> controller = Robolectric.buildActivity(ActivitySleep.class).setup();
        ActivitySleep activity = controller.get();
        ImageView closeCheck = activity.findViewById(R.id.sleep_item_close_check);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(FIRST_ACCENT, checkedColor(closeCheck));

        manager.setCurrentTheme(dark(SECOND_ACCENT));

        assertEquals(SECOND_ACCENT, checkedColor(closeCheck));
        Drawable background = content.getChildAt(0).getBackground();
        assertTrue(background instanceof ColorDrawable);
        assertEquals(0xFF222222, ((ColorDrawable) background).getColor());
        controller.destroy();
    }

    /**
     * Views are matched by their string tags: themeColor, recyclerDividerColor, editTextBackground
     * and editText. The toolbar's navigation icon is found as the ImageButton that
     * setNavigationIcon adds, since it carries no tag of its own.
     */
    @Test
    public void switchingTheSkinRecolorsARegisteredTreeThroughTheAppliers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setTag("toolbar");
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        TextView title = new TextView(activity);
        title.setTag("themeColor");
        toolbar.addView(title);
        View divider = new View(activity);
        divider.setTag("recyclerDividerColor");
        LinearLayout editBox = new LinearLayout(activity);
        editBox.setTag("editTextBackground");
        EditText search = new EditText(activity);
        search.setTag("editText");
        search.setTextColor(0xFF000000);
        search.setHintTextColor(0xFF000000);
        editBox.addView(search);
        root.addView(toolbar);
        root.addView(divider);
        root.addView(editBox);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        EditText dialogEdit = new EditText(activity);

        manager.applyTheme(root);
        // Views without a tag are registered with an explicit applier and a tag name instead.
        manager.applyTheme(list, TaggedViewThemeApplier.INSTANCE, "TAG_RECYCLER_DIVIDER");
        manager.applyTheme(dialogEdit, app.common.ViewThemeApplier.INSTANCE, "TAG_EDIT_TEXT");
        manager.setCurrentTheme(dark(SECOND_ACCENT));

        assertEquals(SECOND_ACCENT, title.getCurrentTextColor());
        ImageView navigation = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                navigation = (ImageView) toolbar.getChildAt(i);
            }
        }
        // Under the dark theme, text turns white and the search hint is 0xB3 white (70%). The
        // divider gets the 0x14 white also pinned in ThemeColorsTest.
        assertEquals(0xFFFFFFFF, ((LightingColorFilter) navigation.getColorFilter()).getColorMultiply());
        assertEquals(0x14FFFFFF, ((ColorDrawable) divider.getBackground()).getColor());
        assertEquals(0xFFFFFFFF, search.getCurrentTextColor());
        assertEquals(0xB3FFFFFF, search.getCurrentHintTextColor());
        // A count of 1 pins that the list ends with one decoration, the same object stored under
        // R.id.id_recycler_divider.
        assertEquals(1, list.getItemDecorationCount());
        assertSame(list.getTag(R.id.id_recycler_divider), list.getItemDecorationAt(0));
        // Highlight is the accent at alpha 77 (0x4D, about 30%): 0xFF6F8CFF gives 0x4D6F8CFF; the
        // dialog hint is white at 0x80 (50%).
        assertEquals((SECOND_ACCENT & 0xFFFFFF) | (77 << 24), dialogEdit.getHighlightColor());
        assertEquals(0x80FFFFFF, dialogEdit.getCurrentHintTextColor());
    }

    /**
     * Returning true for themeColor claims that view, so its own colour 0xFF123456 survives the
     * switch; returning false lets the skin's applier set the passed view to the dark theme's
     * white text.
     */
    @Test
    public void theViewsOwnListenerGoesBeforeTheSkinsApplierAndStaysBoundForTheNextSwitch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        TextView taken = new TextView(activity);
        taken.setTag("themeColor");
        TextView passed = new TextView(activity);
        passed.setTag("itemTextColor");
        passed.setTextColor(0xFF000000);
        root.addView(taken);
        root.addView(passed);
        int[] calls = new int[1];
        ThemeListener listener = (theme, tag, view) -> {
            calls[0]++;
            if ("themeColor".equals(tag)) {
                ((TextView) view).setTextColor(0xFF123456);
                return true;
            }
            return false;
        };

        // The root is registered twice with the same listener; the test then needs the listener to
        // still run on the later switch.
        manager.applyTheme(root, listener);
        manager.applyTheme(root, listener);
        manager.setCurrentTheme(dark(SECOND_ACCENT));

        assertEquals(0xFF123456, taken.getCurrentTextColor());
        assertEquals(0xFFFFFFFF, passed.getCurrentTextColor());
        // With two tagged views, 6 is two calls for each of the two applyTheme calls and for the
        // switch.
        assertEquals(6, calls[0]);
    }

    /**
     * A view given an explicit theme keeps that theme's accent after the current theme changes to
     * another accent.
     */
    @Test
    public void aPreviewedSkinStaysOnItsViewWhenTheCurrentSkinChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView preview = new TextView(activity);
        preview.setTag("themeColor");

        manager.applyTheme(preview, picture(SECOND_ACCENT), null);
        manager.setCurrentTheme(dark(FIRST_ACCENT));

        assertEquals(SECOND_ACCENT, preview.getCurrentTextColor());
    }
}

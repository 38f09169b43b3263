/*
 * Drives the settings screen through Robolectric to check the dark-mode row, the accent colour
 * dialog and the page effect dialog. Results are compared with ThemeManager's current theme and
 * the stored preferences. setUp clears the playback singletons and sets ThemeManager's static
 * instance to null before building SettingActivity, so no theme object survives from an earlier
 * test. A dialog is opened by clicking its row and idling the main looper, then found among the
 * activity's fragments. Persistence is checked by building a fresh CustomColorThemeFactory or by
 * reading MusicPreferences after the change.
 */
package app.ui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.SettingActivity;
import com.prisario.music.model.player.module.PlaybackFixture;
import com.prisario.music.view.viewpager.transformer.FadeScaleTransformer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.dialog.AccentColorDialog;
import app.dialog.PageEffectDialog;
import app.music.util.MusicPreferences;
import app.music.util.MusicUtils;
import app.theme.CustomColorThemeFactory;
import app.theme.DarkColorTheme;
import app.theme.PictureColorTheme;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ThemePreferenceTest {

    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        PlaybackFixture.resetSingletons();
        ReflectionHelpers.setStaticField(ThemeManager.class, "instance", null);
        // setup() drives the activity through create, start and resume, so every preference row
        // exists before a test clicks it.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        PlaybackFixture.tearDown();
    }

    private static Theme current() {
        return ThemeManager.getInstance().getCurrentTheme();
    }

    private View root() {
        // Returns the first child of the content frame, the view the activity set as its content;
        // the dark mode test reads its background colour.
        return ((android.view.ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The main looper is idled after the click so pending fragment transactions run before the
     * search. The first fragment of the requested type is returned, and an AssertionError names
     * the type if none was added.
     */
    private <T extends Fragment> T openDialog(int row, Class<T> type) {
        settings.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private AccentColorDialog openAccentDialog() {
        return openDialog(R.id.preference_accent_color, AccentColorDialog.class);
    }

    private static TextView effectTitle(RecyclerView effects, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so position
        // must name a bound row.
        return effects.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_text);
    }

    private static View colorItem(AccentColorDialog dialog, int position) {
        RecyclerView colors = dialog.getView().findViewById(R.id.accent_color_recycler);
        RecyclerView.ViewHolder holder = colors.findViewHolderForAdapterPosition(position);
        // Checks that the holder exists first, so a position that is not laid out fails with an
        // assertion rather than a NullPointerException.
        assertNotNull(holder);
        return holder.itemView.findViewById(R.id.accent_color_image);
    }

    @Test
    public void theDarkModeRowTurnsTheDarkSkinOnAndBackAndRestylesTheScreen() {
        View row = settings.findViewById(R.id.preference_dark_mode);
        // The row's selected state mirrors whether the dark skin is on: the first click turns it
        // on, the second turns it off.
        assertFalse(row.isSelected());

        row.performClick();

        assertTrue(current() instanceof DarkColorTheme);
        assertTrue(row.isSelected());
        assertEquals(0xFF222222, ((ColorDrawable) root().getBackground()).getColor());
        // A new factory reads the stored theme, so type 99 here shows the switch was saved and not
        // only applied.
        assertEquals(99, new CustomColorThemeFactory().getTheme().getType());

        row.performClick();

        assertEquals(PictureColorTheme.class, current().getClass());
        // Turning dark mode off again leaves a PictureColorTheme with id 18 as the current theme.
        assertEquals(18, ((PictureColorTheme) current()).getId());
        assertFalse(row.isSelected());
    }

    @Test
    public void aPresetAccentColourRecoloursTheSkinAndIsKeptForTheNextStart() {
        AccentColorDialog dialog = openAccentDialog();

        // Position 2 maps to THEME_COLORS[2]. The looper is idled so the dialog's dismissal
        // completes before isAdded is checked.
        colorItem(dialog, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CustomColorThemeFactory.THEME_COLORS[2], current().getThemeColor());
        assertFalse(dialog.isAdded());
        assertEquals(CustomColorThemeFactory.THEME_COLORS[2], new CustomColorThemeFactory().getTheme().getThemeColor());
    }

    @Test
    public void aTypedAccentColourIsUsedAndATypingErrorChangesNothing() {
        AccentColorDialog dialog = openAccentDialog();
        // The item just past the last preset colour is the custom entry, and clicking it shows the
        // hex input area.
        colorItem(dialog, CustomColorThemeFactory.THEME_COLORS.length).performClick();
        EditText input = dialog.getView().findViewById(R.id.accent_color_input);
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.accent_color_custom).getVisibility());

        // 'G' is not a hex digit, so OK shows the input error toast and the theme colour stays at
        // its starting value 0xFFFFC52E.
        input.setText("#12G456");
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(settings.getString(R.string.accent_color_input_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0xFFFFC52E, current().getThemeColor());

        // Six hex digits without a leading '#' are accepted and given full alpha: 3366cc becomes
        // 0xFF3366CC.
        input.setText("3366cc");
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(0xFF3366CC, current().getThemeColor());
    }

    @Test
    public void aPageEffectIsStoredOnlyOnOkAndTurnsThePlayersPages() {
        PageEffectDialog dialog = openDialog(R.id.preference_page_effect, PageEffectDialog.class);
        RecyclerView effects = dialog.getView().findViewById(R.id.shuffle_setting_recycler);
        // The adapter lists 14 effects, and the row for the stored index, 0 at first, is drawn in
        // the theme colour.
        assertEquals(14, effects.getAdapter().getItemCount());
        assertEquals(current().getThemeColor(), effectTitle(effects, 0).getCurrentTextColor());

        // Tapping row 2 moves the highlight but leaves the stored index at 0; the index is written
        // only when OK is pressed.
        effects.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(current().getThemeColor(), effectTitle(effects, 2).getCurrentTextColor());
        assertNotEquals(current().getThemeColor(), effectTitle(effects, 0).getCurrentTextColor());
        assertEquals(0, MusicPreferences.getInstance().getPageEffectIndex());

        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertEquals(2, MusicPreferences.getInstance().getPageEffectIndex());
        // With index 2 stored, the adapter built for the current page effect is a
        // FadeScaleTransformer.
        assertTrue(MusicUtils.createCurrentPageAdapter() instanceof FadeScaleTransformer);
    }
}

package app.ui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.SettingActivity;
import com.prisario.music.model.player.module.PlaybackFixture;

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
        return ((android.view.ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
    }

    private AccentColorDialog openAccentDialog() {
        settings.findViewById(R.id.preference_accent_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AccentColorDialog) {
                return (AccentColorDialog) fragment;
            }
        }
        throw new AssertionError("no accent colour dialog");
    }

    private static View colorItem(AccentColorDialog dialog, int position) {
        RecyclerView colors = dialog.getView().findViewById(R.id.accent_color_recycler);
        RecyclerView.ViewHolder holder = colors.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView.findViewById(R.id.accent_color_image);
    }

    @Test
    public void theDarkModeRowTurnsTheDarkSkinOnAndBackAndRestylesTheScreen() {
        View row = settings.findViewById(R.id.preference_dark_mode);
        assertFalse(row.isSelected());

        row.performClick();

        assertTrue(current() instanceof DarkColorTheme);
        assertTrue(row.isSelected());
        assertEquals(0xFF222222, ((ColorDrawable) root().getBackground()).getColor());
        assertEquals(99, new CustomColorThemeFactory().getTheme().getType());

        row.performClick();

        assertEquals(PictureColorTheme.class, current().getClass());
        assertEquals(18, ((PictureColorTheme) current()).getId());
        assertFalse(row.isSelected());
    }

    @Test
    public void aPresetAccentColourRecoloursTheSkinAndIsKeptForTheNextStart() {
        AccentColorDialog dialog = openAccentDialog();

        colorItem(dialog, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CustomColorThemeFactory.THEME_COLORS[2], current().getThemeColor());
        assertFalse(dialog.isAdded());
        assertEquals(CustomColorThemeFactory.THEME_COLORS[2], new CustomColorThemeFactory().getTheme().getThemeColor());
    }

    @Test
    public void aTypedAccentColourIsUsedAndATypingErrorChangesNothing() {
        AccentColorDialog dialog = openAccentDialog();
        colorItem(dialog, CustomColorThemeFactory.THEME_COLORS.length).performClick();
        EditText input = dialog.getView().findViewById(R.id.accent_color_input);
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.accent_color_custom).getVisibility());

        input.setText("#12G456");
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(settings.getString(R.string.accent_color_input_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0xFFFFC52E, current().getThemeColor());

        input.setText("3366cc");
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(0xFF3366CC, current().getThemeColor());
    }
}

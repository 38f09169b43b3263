/*
 * Pins exact colour values worked out by the picture and dark themes and by ThemeColorUtils, run
 * under Robolectric so that colour resources resolve.
 */
package app.core.skin.theme;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.theme.DarkColorTheme;
import app.theme.PictureColorTheme;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ThemeColorsTest {

    /**
     * Each channel is scaled by four fifths: 0x64 (100) becomes 0x50 (80), 0x50 (80) becomes 0x40
     * (64), and 0xC8 (200) becomes 0xA0 (160).
     */
    @Test
    public void theDarkAccentIsTheAccentMixedWithAFifthOfBlack() {
        PictureColorTheme theme = new PictureColorTheme();
        theme.setThemeColor(0xFF6450C8);

        assertEquals(0xFF5040A0, theme.getAccentDarkColor());
    }

    /**
     * Each colour is white at some alpha: 0x99 is 60%, 0x33 is 20%, 0x1A about 10%, 0x14 about 8%,
     * 0x0D about 5%.
     */
    @Test
    public void skinsOverADarkPictureUseLightTextAndFaintLightShades() {
        DarkColorTheme theme = new DarkColorTheme();

        assertEquals(0xFFFFFFFF, theme.getTextColor());
        assertEquals(0x99FFFFFF, theme.getSecondaryTextColor());
        assertEquals(0x1AFFFFFF, theme.getPressedColor());
        assertEquals(0x33FFFFFF, theme.getProgressBackgroundColor());
        assertEquals(0x0DFFFFFF, theme.getPanelColor());
        assertEquals(0x14FFFFFF, ThemeColorUtils.getDividerColor(theme.isLightTheme()));
    }

    /**
     * The last three values have a top byte that is not a resource id's and come back unchanged.
     */
    @Test
    public void aColourResourceIdResolvesToItsColourAndAnyOtherValueIsKept() {
        assertEquals(0xFF1976D2, ThemeColorUtils.resolveColor(R.color.adv_action_color));
        assertEquals(0x7FFF0000, ThemeColorUtils.resolveColor(0x7FFF0000));
        assertEquals(0x7F000000, ThemeColorUtils.resolveColor(0x7F000000));
        assertEquals(0x99FFFFFF, ThemeColorUtils.resolveColor(0x99FFFFFF));
    }
}

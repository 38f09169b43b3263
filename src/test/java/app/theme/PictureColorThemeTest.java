/*
 * Checks how picture and gradient themes convert to the type-99 dark theme and back. It runs under
 * Robolectric with native graphics, so drawables report their real colours. Two helpers build a
 * picture theme and a gradient theme with fixed colours. Each test copies or inspects them, then
 * asserts on equality, stored colours, preview drawables, or the result of initAsync against the
 * test application.
 */
package app.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;

import com.lb.library.ObjectUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.core.skin.theme.ThemedDrawable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureColorThemeTest {

    /**
     * Id 17 and the theme colour are fixed, so two themes built here differ only by path. The
     * first test relies on this when it sets bg_018 against bg_021.
     */
    private static PictureColorTheme picture(String path) {
        PictureColorTheme theme = new PictureColorTheme();
        theme.setId(17);
        theme.setPicturePath(path);
        theme.setThemeColor(0xFF81DD90);
        return theme;
    }

    /**
     * The picture path is empty and the colour is fixed, so only the id separates two gradient
     * themes; gradient(3) must not equal gradient(2).
     */
    private static GradientColorTheme gradient(int id) {
        GradientColorTheme theme = new GradientColorTheme();
        theme.setId(id);
        theme.setPicturePath("");
        theme.setThemeColor(0xFFFF4D6D);
        return theme;
    }

    @Test
    public void theDarkSkinCountsAsTheSkinItWasMadeFromInTheSkinList() {
        // Both copies pass false as the second argument. The assertions below expect each dark
        // copy to still equal a freshly built source with the same path or id.
        PictureColorTheme darkPicture = picture("skin/res/bg_018.webp").copyWithType(99, false);
        PictureColorTheme darkGradient = gradient(3).copyWithType(99, false);

        assertTrue(ObjectUtils.equals(picture("skin/res/bg_018.webp"), darkPicture));
        assertFalse(ObjectUtils.equals(picture("skin/res/bg_021.webp"), darkPicture));
        assertTrue(ObjectUtils.equals(gradient(3), darkGradient));
        assertFalse(ObjectUtils.equals(gradient(2), darkGradient));
        assertFalse(ObjectUtils.equals(gradient(0), darkPicture));
    }

    @Test
    public void copyingAGradientToTheDarkTypeAndBackKeepsItsColoursAndAccent() {
        GradientColorTheme source = gradient(5);
        source.setPreviewColor(0xFF3689BE);

        // The casts prove that copyWithType(99, ...) yields a DarkColorTheme and copyWithType(1,
        // ...) a GradientColorTheme; any other class fails with ClassCastException.
        DarkColorTheme dark = (DarkColorTheme) source.copyWithType(99, false);
        GradientColorTheme back = (GradientColorTheme) dark.copyWithType(1, false);

        assertEquals(5, dark.getId());
        // The source sets no top or bottom colour, so both come from id 5. The round trip must
        // keep them along with the theme colour and the preview colour.
        assertEquals(0xFF15965E, dark.getTopColor());
        assertEquals(0xFF0C63B1, back.getBottomColor());
        assertEquals(0xFFFF4D6D, back.getThemeColor());
        assertEquals(0xFF3689BE, back.getPreviewColor());
        assertEquals(DarkColorTheme.class, dark.copy(false).getClass());
    }

    @Test
    public void aGradientPreviewRunsBetweenTheColoursOfItsIdUnderAFaintShade() {
        // Layer 0 of the preview must be a GradientDrawable and layer 1 a ColorDrawable, or the
        // casts fail.
        ThemedDrawable preview = (ThemedDrawable) gradient(7).getPreviewDrawable();

        assertArrayEquals(new int[]{0xFFB71C98, 0xFFE57E39}, ((GradientDrawable) preview.getDrawable(0)).getColors());
        assertEquals(0x1A000000, ((ColorDrawable) preview.getDrawable(1)).getColor());
    }

    @Test
    public void theDarkSkinDrawsAFlatPreviewAndOnlyLoadsAPictureForPictureIds() {
        DarkColorTheme overGradient = (DarkColorTheme) gradient(3).copyWithType(99, false);
        PictureColorTheme overMissingPicture = picture("/nowhere/gone.jpg").copyWithType(99, false);

        assertEquals(0xFF222222, ((ColorDrawable) overGradient.getPreviewDrawable()).getColor());
        // initAsync returns true for a dark copy of a gradient but false for a dark copy of a
        // picture whose file does not exist.
        assertTrue(overGradient.initAsync(RuntimeEnvironment.getApplication()));
        assertFalse(overMissingPicture.initAsync(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aPictureSkinWhosePictureIsGoneFailsToLoad() {
        assertFalse(picture("/nowhere/gone.jpg").initAsync(RuntimeEnvironment.getApplication()));
    }
}

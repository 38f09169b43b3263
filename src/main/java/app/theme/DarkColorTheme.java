/*
 * Dark variant of the gradient theme, reporting type 99, which saveTheme stores and
 * loadCurrentTheme maps back to this class. For a non-built-in id it still prepares the picture
 * bitmaps. It reports itself as unblurred, not light and not valid, and draws dividers, previews
 * and popups with fixed dark colours and the night popup drawable.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.lb.library.AppHolder;
import com.lb.library.ObjectUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class DarkColorTheme extends GradientColorTheme {

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public int getType() {
        return 99;
    }

    @Override
    public boolean initAsync(Context context) {
        // Built-in ids skip bitmap preparation and report success at once.
        if (!CustomColorThemeFactory.isBuiltinId(id)) {
            return super.prepareBitmaps(context);
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Built-in ids use the gradient theme's equality; otherwise any picture theme with the
        // same picture path matches, whatever its type.
        if (CustomColorThemeFactory.isBuiltinId(id)) {
            return super.equals(obj);
        }
        if (!(obj instanceof PictureColorTheme)) {
            return false;
        }

        PictureColorTheme that = (PictureColorTheme) obj;
        return ObjectUtils.equals(this.picturePath, that.picturePath);
    }

    @Override
    public boolean isBlurred() {
        return false;
    }

    @Override
    public boolean isDark() {
        return true;
    }

    @Override
    public boolean isDefaultColor() {
        return true;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public Drawable getDividerDrawable() {
        return new ColorDrawable(0xFF222222);
    }

    @Override
    public boolean hasPreview() {
        return false;
    }

    @Override
    public Drawable getPreviewDrawable() {
        return new ColorDrawable(0xFF222222);
    }

    @Override
    public Drawable getWhiteDrawable() {
        return androidx.appcompat.content.res.AppCompatResources.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.popup_bg_night);
    }

    @Override
    public Drawable getPopupBackground() {
        return androidx.appcompat.content.res.AppCompatResources.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.popup_bg_night);
    }
}

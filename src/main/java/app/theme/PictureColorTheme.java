/*
 * Describes a theme whose look comes from a picture. It holds the picture path, thumbnail data,
 * theme and preview colors, and two bitmaps decoded from picturePath: one for the preview and one
 * for the blur background. initAsync runs prepareBitmaps, which loads whichever bitmap is still
 * null, so it must run before getPreviewDrawable or getBlurDrawable can show an image. copy
 * delegates to copyWithType, which picks the concrete class from a type code and copies the scalar
 * fields, sharing the bitmaps only on request. Equality and hashCode depend on picturePath alone.
 */
package app.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lb.library.AppHolder;
import com.lb.library.Logger;
import com.lb.library.ObjectUtils;

import app.core.skin.theme.AbstractColorTheme;
import app.core.skin.theme.ThemedDrawable;

import freemusic.equalizer.bassbooster.musicplayer.R;
import app.core.skin.theme.Theme;

public class PictureColorTheme extends AbstractColorTheme {

    /**
     * Set through setId, which subclasses extend to choose preset colors.
     */
    protected int id;
    /**
     * 0 means unset, and getPreviewColor then falls back to themeColor.
     */
    protected int previewColor;
    protected int themeColor;

    protected String thumbPath; // 图片缩略图路径
    protected int thumbRes;
    protected String picturePath;
    protected int pictureFrom;

    /**
     * Filled lazily by prepareBitmaps. A copy made with copyBitmap true refers to the same Bitmap
     * objects, not duplicates.
     */
    private Bitmap pictureBitmap;
    private Bitmap blurBitmap;

    @Override
    public int getType() {
        // Type 2 falls into the else branch of copyWithType, so copies stay PictureColorTheme.
        return 2;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean initAsync(Context context) {
        // Success depends only on the preview bitmap. A blur bitmap that fails to load alone does
        // not make init fail.
        return prepareBitmaps(context);
    }

    @Override
    public Drawable getPopupBackground() {
        return androidx.appcompat.content.res.AppCompatResources.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.popup_bg);
    }

    @Override
    public Drawable getPreviewDrawable() {
        Resources res = AppHolder.getInstance().getApplication().getResources();
        // Relies on initAsync having filled pictureBitmap beforehand.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(res, pictureBitmap);
        ThemedDrawable themedDrawable = new ThemedDrawable(bitmapDrawable);
        themedDrawable.setOverlayColor(0x26000000);
        return themedDrawable;
    }

    @Override
    public Drawable getWhiteDrawable() {
        return new ColorDrawable(0xffffffff);
    }

    @Override
    public int getThemeColor() {
        return themeColor;
    }

    @Override
    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    @Override
    public int getDividerColor() {
        return 0x14FFFFFF;
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }

    @Override
    public int getPanelColor() {
        // Light themes get a faint black panel and dark ones a faint white. isLightTheme returns
        // false here, so the white branch applies unless a subclass overrides it.
        return isLightTheme() ? 0x0D000000 : 0x0DFFFFFF;
    }

    @Override
    public int getPreviewColor() {
        // With previewColor 0 this returns themeColor; with 0xFF112233 it returns 0xFF112233. A
        // stored 0 can never be returned as itself.
        return previewColor == 0 ? getThemeColor() : previewColor;
    }

    @Override
    public boolean isCustom() {
        return false;
    }

    public PictureColorTheme copyWithType(int type, boolean copyBitmap) {
        PictureColorTheme colorTheme;
        // Code 99 builds a DarkColorTheme, 1 a GradientColorTheme, and anything else, including 2,
        // a PictureColorTheme. The id is assigned directly, not through setId. So copyWithType(1,
        // false) called on a plain picture theme yields a gradient theme whose colors are still 0.
        if (type == 99) {
            colorTheme = new DarkColorTheme();
        } else if (type == 1) {
            colorTheme = new GradientColorTheme();
        } else {
            colorTheme = new PictureColorTheme();
        }
        colorTheme.id = id;
        colorTheme.themeColor = themeColor;
        colorTheme.previewColor = previewColor;
        colorTheme.thumbPath = thumbPath;
        colorTheme.picturePath = picturePath;
        colorTheme.pictureFrom = pictureFrom;
        colorTheme.thumbRes = thumbRes;
        // With false, the copy starts with null bitmaps and needs initAsync to load them. With
        // true, both objects share the same bitmaps.
        if (copyBitmap) {
            colorTheme.pictureBitmap = pictureBitmap;
            colorTheme.blurBitmap = blurBitmap;
        }
        return colorTheme;
    }

    public PictureColorTheme copy(boolean copyBitmap) {
        // Dispatches on getType() so that each subclass gets a copy of its own class.
        return copyWithType(getType(), copyBitmap);
    }

    public int getId() {
        return id;
    }

    public int getPictureFrom() {
        return pictureFrom;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public Drawable getBlurDrawable() {
        Resources res = AppHolder.getInstance().getApplication().getResources();
        // Uses the bitmap loaded with argument 120 and a fixed overlay.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(res, blurBitmap);
        ThemedDrawable themedDrawable = new ThemedDrawable(bitmapDrawable);
        themedDrawable.setOverlayColor(436207616);
        return themedDrawable;
    }

    public int getThumbRes() {
        return thumbRes;
    }

    @Override
    public boolean hasPreview() {
        return true;
    }

    protected boolean prepareBitmaps(Context context) {
        // The null checks keep bitmaps that are already loaded, or shared from a copy, from being
        // loaded again. The same path is read twice, with argument 0 for the preview bitmap and
        // 120 for the blur bitmap.
        if (pictureBitmap == null) {
            pictureBitmap = BitmapUtils.loadBlurredBitmap(picturePath, 0);
        }
        if (blurBitmap == null) {
            blurBitmap = BitmapUtils.loadBlurredBitmap(picturePath, 120);
        }
        if (Logger.DEBUG) {
            Log.e("PictureColorTheme", "initAsync mBlurBitmap:" + blurBitmap);
        }
        return pictureBitmap != null;
    }

    public void setId(int i) {
        this.id = i;
    }

    public void setPictureFrom(int i) {
        pictureFrom = i;
    }

    public void setPicturePath(String s) {
        picturePath = s;
    }

    public void setPreviewColor(int i) {
        previewColor = i;
    }

    public void setThumbPath(String s) {
        thumbPath = s;
    }

    public void setThumbRes(int i) {
        this.thumbRes = i;
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        // getBackgroundColor returns 0 here, so this is a transparent ColorDrawable unless a
        // subclass changes that color.
        return new ColorDrawable(getBackgroundColor());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PictureColorTheme)) {
            return false;
        }
        PictureColorTheme colorTheme = (PictureColorTheme) obj;
        // Themes with the same picturePath are equal regardless of class, id or colors. hashCode
        // uses the same field, so equal themes hash alike.
        return ObjectUtils.equals(picturePath, colorTheme.picturePath);
    }

    @Override
    public int hashCode() {
        return picturePath != null ? picturePath.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "PictureColorTheme{" +
                "type=" + getType() +
                "id=" + id +
                ", themeColor=" + themeColor +
                ", thumbPath='" + thumbPath + '\'' +
                ", thumbRes=" + thumbRes +
                ", picturePath='" + picturePath + '\'' +
                ", pictureFrom=" + pictureFrom +
                '}';
    }
}

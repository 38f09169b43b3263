// Stand-in for the app-wall SDK's GiftImageLoader: there are no gift images to load, so a view shows the placeholder
// it is handed, if any.
package com.prisario.appwall.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class GiftImageLoader {

    public static void loadImage(ImageView view, String path) {
    }

    public static void load(ImageView view, String path, Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }
}

// Stand-in for the app-wall SDK's AppWallAnimLayout: a plain FrameLayout holding the app-wall menu icons, which it
// does not animate.
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AppWallAnimLayout extends FrameLayout {

    public AppWallAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

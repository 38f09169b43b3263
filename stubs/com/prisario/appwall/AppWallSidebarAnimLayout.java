// Stand-in for the app-wall SDK's AppWallSidebarAnimLayout: a plain FrameLayout in the drawer; with no gifts there is
// nothing to animate.
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AppWallSidebarAnimLayout extends FrameLayout {

    public AppWallSidebarAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
    }
}

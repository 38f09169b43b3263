// Stand-in for the app-wall SDK's GiftDisplay: shows no gift, and runs the caller's next step at once.
package com.prisario.appwall.display;

import android.app.Activity;

import com.prisario.appwall.GiftEntity;

public class GiftDisplay {

    public static void show(Activity activity, GiftEntity gift, Runnable then) {
        if (then != null) {
            then.run();
        }
    }
}

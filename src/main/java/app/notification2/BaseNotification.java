/*
 * Chooses and supports the builders that turn playback state into a notification. The static
 * create factory picks one of three subclasses from the API level and two stored preferences, and
 * each subclass produces its Notification through build. The constructor keeps the context, the
 * system NotificationManager and the lightBackground flag for subclasses. getBackgroundColor
 * supplies the fallback color that the palette-aware subclasses pass on when no usable swatch
 * exists.
 */
package app.notification2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.prisario.music.model.image.palette.PaletteBitmap;
import com.lb.library.DeviceUtils;
import com.lb.library.RomUtils;

import app.music.util.MusicPreferences;

public abstract class BaseNotification {

    protected final boolean lightBackground;
    protected Context context;
    protected NotificationManager notificationManager;

    protected BaseNotification(Context context, boolean lightBackground) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.lightBackground = lightBackground;
    }

    public static BaseNotification create(Context context, boolean lightBackground) {
        // On N or later, media style wins unless old_notification is set (default false);
        // otherwise color_notification (default true) picks palette-colored views. Example: API 23
        // with default preferences returns a ColorNotification.
        if (DeviceUtils.isAtLeastN() && !MusicPreferences.getInstance().getBoolean("old_notification", false)) {
            return new MediaStyleNotification(context, lightBackground);
        } else if (MusicPreferences.getInstance().getBoolean("color_notification", true)) {
            return new ColorNotification(context, lightBackground);
        } else {
            return new RemoteViewNotification(context, lightBackground);
        }
    }

    public abstract Notification build(NotificationInfo info);

    protected int getBackgroundColor(PaletteBitmap paletteBitmap) {
        if (lightBackground) {
            // With lightBackground, API 28 on a special ROM gets dark grey and other devices get
            // 0, a fully transparent color; without the flag the result is near-white. The palette
            // argument is not read here.
            if (Build.VERSION.SDK_INT == 28 && RomUtils.isSpecialRom()) {
                return 0xFF262626;
            } else {
                return 0;
            }
        }
        return 0xFFF5F5F5;
    }

}

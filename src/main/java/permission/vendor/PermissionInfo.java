package permission.vendor;

import android.content.Context;
import android.content.Intent;

import com.lb.library.AppHolder;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * What a vendor permission check found: the permission type (4 background start, 16 home-screen
 * shortcut, 32 floating window), its state (0 granted or not needed, 1 request it in place,
 * 2 send the user to a settings screen), the missing-permission flags and the screen to open.
 */
public class PermissionInfo {

    public static final int TYPE_BACKGROUND = 4;
    public static final int TYPE_SHORTCUT = 16;
    public static final int TYPE_OVERLAY = 32;

    private final int type;
    private final int state;
    private final int flags;
    private final Intent intent;
    private final boolean supported;

    private PermissionInfo(int type, int state, int flags, Intent intent, boolean supported) {
        this.type = type;
        this.state = state;
        this.flags = flags;
        this.intent = intent;
        this.supported = supported;
    }

    /**
     * A check result: the state, the screen that grants the permission, the type and the flags
     * of what is missing.
     */
    public static PermissionInfo create(int state, Intent intent, int type, int flags) {
        return new PermissionInfo(type, state, flags, intent, true);
    }

    public static PermissionInfo createWithIntent(int state, Intent intent, int type) {
        return new PermissionInfo(type, state, 0, intent, true);
    }

    /**
     * The device has no such permission: nothing to ask for.
     */
    public static PermissionInfo createUnsupported(int type) {
        return new PermissionInfo(type, 0, 0, null, false);
    }

    /**
     * A permission of the given type that is to be granted on the vendor's settings screen.
     */
    public static PermissionInfo of(int type) {
        return new PermissionInfo(type, 2, 0, null, true);
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getFlags() {
        return flags;
    }

    public Intent getIntent() {
        return intent;
    }

    public boolean isSupported() {
        return supported;
    }

    /**
     * The name the user sees for this permission, or null for a permission the device lacks.
     */
    public String getName() {
        if (!supported) {
            return null;
        }
        Context context = AppHolder.getInstance().getApplication();
        if (context == null) {
            return null;
        }
        switch (type) {
            case TYPE_BACKGROUND:
                return context.getString(R.string.permission_name_background);
            case TYPE_SHORTCUT:
                return context.getString(R.string.permission_name_shortcut);
            case TYPE_OVERLAY:
                return context.getString(R.string.permission_name_overlay);
            default:
                return null;
        }
    }
}

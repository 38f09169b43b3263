package permission.vendor;

/**
 * Receives the outcome of a permission request once the user comes back from the settings screen.
 */
public interface PermissionCallback {

    void onResult(boolean granted);
}

package app.core.media.util;

import android.util.Log;

/**
 * Creates the app's hook implementations by class name, so library code can reach classes it does
 * not compile against.
 */
public class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * A new instance made with the class's no-argument constructor, or null when the class is
     * missing or cannot be built.
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.e("ReflectUtils", "newInstance " + className + ": " + e);
            return null;
        }
    }
}

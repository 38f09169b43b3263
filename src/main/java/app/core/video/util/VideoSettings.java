package app.core.video.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lb.library.AppHolder;
import com.lb.library.ScreenUtils;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;

import java.util.HashSet;
import java.util.Set;

import app.video.util.VideoPrefs;
import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Window and layout helpers of the video player: the full-screen window and its system bars, the
 * rotation the player allows, the size of the video view for each aspect ratio of the player menu,
 * and the mirror setting kept for each video file.
 */
public final class VideoSettings {

    /**
     * The aspect ratios of the player menu, by index: fit, fill, original size, 18:9, 16:9, 4:3,
     * fit the width, fit the height.
     */
    public static final int RATIO_BEST_FIT = 0;
    public static final int RATIO_FILL = 1;
    public static final int RATIO_ORIGINAL = 2;
    public static final int RATIO_18_9 = 3;
    public static final int RATIO_16_9 = 4;
    public static final int RATIO_4_3 = 5;
    public static final int RATIO_FIT_WIDTH = 6;
    public static final int RATIO_FIT_HEIGHT = 7;

    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private static SharedPreferences mirrorPrefs;

    private VideoSettings() {
    }

    /**
     * How the video view was last laid out, kept on the view so a new video size lays it out
     * again with the same choices.
     */
    private static final class LayoutState {
        int videoWidth;
        int videoHeight;
        int ratio;
        float scale = 1f;
        boolean audioMode;
        View cover;
    }

    /**
     * Lays the window out under the status and navigation bars (and the display cutout), as a
     * full-screen player needs.
     */
    public static void applySystemUi(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Immersive mode hides the status and navigation bars until the user swipes them in; they hide
     * again by themselves.
     */
    public static void setImmersive(Activity activity, boolean immersive) {
        setSystemBarsHidden(activity, immersive);
    }

    /**
     * Hides or shows the status and navigation bars.
     */
    public static void setSystemBarsHidden(Activity activity, boolean hidden) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(hidden ? flags | IMMERSIVE_FLAGS : flags & ~IMMERSIVE_FLAGS);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Locked keeps the screen in its present orientation; unlocked lets it turn as the player's
     * orientation setting allows (sensor, portrait or landscape).
     */
    public static void setRotationLocked(Activity activity, boolean locked) {
        if (locked) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            return;
        }
        switch (VideoPrefs.getInstance().getScreenOrientation()) {
            case 1:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case 2:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
        }
    }

    /**
     * Sizes the video view (and the night cover over it) for the aspect ratio index, times the
     * scale, centred in its parent; in audio mode both are hidden.
     */
    public static void applyVideoLayout(Activity activity, TextureView textureView, View cover, int ratio, float scale, boolean audioMode) {
        LayoutState state = getState(textureView);
        state.ratio = ratio;
        state.scale = scale;
        state.audioMode = audioMode;
        state.cover = cover;
        layout(activity, textureView, state);
    }

    /**
     * The player reported the video's size; the view is laid out again for it.
     */
    public static void resizeVideo(Activity activity, TextureView textureView, int width, int height) {
        LayoutState state = getState(textureView);
        state.videoWidth = width;
        state.videoHeight = height;
        layout(activity, textureView, state);
    }

    /**
     * Takes the zoom back to 1 and lays the view out again.
     */
    public static void resetVideoLayout(Activity activity, TextureView textureView) {
        LayoutState state = getState(textureView);
        state.scale = 1f;
        layout(activity, textureView, state);
    }

    private static LayoutState getState(TextureView textureView) {
        Object tag = textureView.getTag(R.id.video_layout_state);
        if (tag instanceof LayoutState) {
            return (LayoutState) tag;
        }
        LayoutState state = new LayoutState();
        textureView.setTag(R.id.video_layout_state, state);
        return state;
    }

    private static void layout(Activity activity, TextureView textureView, LayoutState state) {
        int visibility = state.audioMode ? View.INVISIBLE : View.VISIBLE;
        textureView.setVisibility(visibility);
        int[] size = computeSize(activity, textureView, state);
        setSize(textureView, size[0], size[1]);
        if (state.cover != null) {
            // Its visibility is the night mode; in audio mode it is hidden by its alpha.
            state.cover.setAlpha(state.audioMode ? 0f : 1f);
            setSize(state.cover, size[0], size[1]);
        }
    }

    private static int[] computeSize(Activity activity, TextureView textureView, LayoutState state) {
        View parent = (View) textureView.getParent();
        int containerWidth = parent != null && parent.getWidth() > 0 ? parent.getWidth() : ScreenUtils.getScreenWidth(activity);
        int containerHeight = parent != null && parent.getHeight() > 0 ? parent.getHeight() : ScreenUtils.getScreenHeight(activity);
        int videoWidth = state.videoWidth;
        int videoHeight = state.videoHeight;
        if (videoWidth <= 0 || videoHeight <= 0) {
            // Before the player reports a size, the library's stored size of the item is used
            // (MediaItemRows keeps the width in order and the height in rank).
            MediaItem item = AudioController.getInstance().getCurrentMediaItem();
            videoWidth = item != null ? item.getWidth() : 0;
            videoHeight = item != null ? item.getHeight() : 0;
        }
        if (videoWidth <= 0 || videoHeight <= 0) {
            videoWidth = 16;
            videoHeight = 9;
        }
        float width;
        float height;
        switch (state.ratio) {
            case RATIO_FILL:
                // Covers the whole container; the parts outside are cut off.
                float cover = Math.max((float) containerWidth / videoWidth, (float) containerHeight / videoHeight);
                width = videoWidth * cover;
                height = videoHeight * cover;
                break;
            case RATIO_ORIGINAL:
                width = videoWidth;
                height = videoHeight;
                break;
            case RATIO_18_9:
                return scaled(fit(containerWidth, containerHeight, 18, 9), state.scale);
            case RATIO_16_9:
                return scaled(fit(containerWidth, containerHeight, 16, 9), state.scale);
            case RATIO_4_3:
                return scaled(fit(containerWidth, containerHeight, 4, 3), state.scale);
            case RATIO_FIT_WIDTH:
                width = containerWidth;
                height = (float) containerWidth * videoHeight / videoWidth;
                break;
            case RATIO_FIT_HEIGHT:
                height = containerHeight;
                width = (float) containerHeight * videoWidth / videoHeight;
                break;
            case RATIO_BEST_FIT:
            default:
                return scaled(fit(containerWidth, containerHeight, videoWidth, videoHeight), state.scale);
        }
        return scaled(new float[]{width, height}, state.scale);
    }

    /**
     * The largest rectangle of the shape ratioWidth:ratioHeight that fits in the container.
     */
    private static float[] fit(int containerWidth, int containerHeight, int ratioWidth, int ratioHeight) {
        float factor = Math.min((float) containerWidth / ratioWidth, (float) containerHeight / ratioHeight);
        return new float[]{ratioWidth * factor, ratioHeight * factor};
    }

    private static int[] scaled(float[] size, float scale) {
        float factor = scale > 0 ? scale : 1f;
        return new int[]{Math.max(1, Math.round(size[0] * factor)), Math.max(1, Math.round(size[1] * factor))};
    }

    private static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        }
        params.width = width;
        params.height = height;
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
        }
        view.setLayoutParams(params);
    }

    /**
     * The picture flipped left to right, as a mirrored video shows it.
     */
    public static Bitmap mirrorBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(-1f, 1f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Whether the video file at the path plays mirrored.
     */
    public static boolean isMirror(String path) {
        return path != null && getMirrorPrefs().getStringSet("key_mirror_paths", new HashSet<String>()).contains(path);
    }

    /**
     * Keeps the mirror setting of the video file at the path.
     */
    public static void setMirror(String path, boolean mirror) {
        if (path == null) {
            return;
        }
        Set<String> paths = new HashSet<>(getMirrorPrefs().getStringSet("key_mirror_paths", new HashSet<String>()));
        if (mirror) {
            paths.add(path);
        } else {
            paths.remove(path);
        }
        getMirrorPrefs().edit().putStringSet("key_mirror_paths", paths).apply();
    }

    /**
     * Shows on the rotate button the orientation the player's setting asks for: the free-rotation
     * icon for sensor, else the portrait or landscape icon.
     */
    public static void applyRotateIcon(android.widget.ImageView rotateView) {
        switch (VideoPrefs.getInstance().getScreenOrientation()) {
            case 1:
                rotateView.setImageResource(R.drawable.video_ic_player_screen_portrait);
                break;
            case 2:
                rotateView.setImageResource(R.drawable.video_ic_player_screen_landscape);
                break;
            default:
                rotateView.setImageResource(R.drawable.video_ic_player_screen_rotate);
                break;
        }
    }

    /**
     * Width and height in pixels of the picture a screenshot takes: the size of the video view
     * (the TextureView beside the given view in the player), else of the given view; zeros when
     * nothing is laid out.
     */
    public static float[] getScreenshotSize(Activity activity, View view) {
        View target = view;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof TextureView) {
                    target = parent.getChildAt(i);
                    break;
                }
            }
        }
        if (target == null) {
            return new float[]{0f, 0f};
        }
        return new float[]{target.getWidth(), target.getHeight()};
    }

    private static synchronized SharedPreferences getMirrorPrefs() {
        if (mirrorPrefs == null) {
            mirrorPrefs = AppHolder.getInstance().getApplication().getSharedPreferences("video_mirror", Context.MODE_PRIVATE);
        }
        return mirrorPrefs;
    }
}

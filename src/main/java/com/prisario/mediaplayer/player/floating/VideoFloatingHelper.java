/*
 * Shows video in a floating overlay window and, during drags, a full-screen tips overlay that
 * serves as a drop zone. startFloating adds the floating view, with AudioController given an
 * alternate surface, and registers a configuration-change receiver; stopFloating unregisters it
 * and removes the view. The view's FloatingTouchListener calls back here: drag start shows the
 * tips, drags on the float_move handle resize the window, other drags move it, and drag end hides
 * the tips and exits the player if the window reached the bottom edge. lastX and lastY keep the
 * latest position so a configuration change can restore and clamp it.
 */
package com.prisario.mediaplayer.player.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.AppHolder;
import com.lb.library.DensityUtils;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;

import app.player.bass.SurfaceTarget;

import freemusic.equalizer.bassbooster.musicplayer.R;

@SuppressWarnings("deprecation")
public class VideoFloatingHelper implements FloatingTouchListener.DragListener {
    private final Context context;
    private FrameLayout tipsLayout;
    private TextView tipsText;
    private final WindowManager windowManager;
    private final WindowManager tipsWindowManager;

    private final WindowManager.LayoutParams floatParams;
    private final WindowManager.LayoutParams tipsParams;

    private FloatingVideoView floatView;// 完整播放布局
    /**
     * Taken from ScreenUtils.getMinScreenSize once at construction, and used as both the size base
     * and the resize upper bound.
     */
    private int screenWidth;
    /**
     * Last position set by a move drag or addFloatView; ConfigChangeReceiver puts it back into
     * floatParams.
     */
    private int lastX;
    private int lastY;
    /**
     * Set by move drags, read in onDragEnd to decide whether to exit the player, and cleared only
     * by startFloating.
     */
    private boolean atBottomEdge = false;
    private int minWidth;
    private int maxWidth;
    private ConfigChangeReceiver configReceiver;

    public VideoFloatingHelper() {
        context = AppHolder.getInstance().getContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        floatParams = new WindowManager.LayoutParams();
        tipsWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        tipsParams = new WindowManager.LayoutParams();
        floatParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        floatParams.format = PixelFormat.RGBA_8888;
        floatParams.flags = 17105832;
        floatParams.gravity = Gravity.LEFT | Gravity.TOP;

        screenWidth = ScreenUtils.getMinScreenSize(context);

        // With screenWidth 1080 this gives minWidth 540 and maxWidth 648, and the window starts
        // 648 wide and 364 high (648 * 9 / 16 rounded down).
        minWidth = (int) (0.5f * screenWidth);
        maxWidth = (int) (0.6f * screenWidth);
        lastX = DensityUtils.dp2px(context, 6);
        lastY = DensityUtils.dp2px(context, 60);

        floatParams.x = DensityUtils.dp2px(context, 6);
        floatParams.y = DensityUtils.dp2px(context, 60);
        floatParams.width = maxWidth;
        floatParams.height = heightForWidth(floatParams.width);

        tipsParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        tipsParams.format = PixelFormat.RGBA_8888;
        tipsParams.flags = 16777880;

        int layoutType;
        // The tips overlay covers the whole screen: the plain screen size below API 17 or without
        // a window manager, otherwise the real display size plus 64 dp of height with a navigation
        // bar or 24 dp without.
        if (Build.VERSION.SDK_INT < 17 || null == tipsWindowManager) {
            tipsParams.width = ScreenUtils.getScreenWidth(context);
            tipsParams.height = ScreenUtils.getScreenHeight(context);
        } else {
            Display d = tipsWindowManager.getDefaultDisplay();
            Point p = new Point();
            d.getRealSize(p);
            tipsParams.width = p.x;
            tipsParams.height = p.y + (ScreenUtils.hasNavigationBar(context) ? DensityUtils.dp2px(context, 64) : DensityUtils.dp2px(context, 24));
        }
        // Both overlays share one window type, TYPE_PHONE before API 26 and
        // TYPE_APPLICATION_OVERLAY from API 26 on.
        if (Build.VERSION.SDK_INT < 26) {
            layoutType = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        this.floatParams.type = layoutType;
        this.tipsParams.type = layoutType;
    }

    /**
     * Creates the view once with the app theme and adds it only while it has no parent, so
     * repeated starts don't add it twice. Each add moves it back to 6 dp by 60 dp and resets lastX
     * and lastY; add or layout failures are logged, not thrown.
     */
    private void addFloatView() {
        if (floatView == null) {
            Context themeContext = new ContextThemeWrapper(context, R.style.AppTheme);
            floatView = new FloatingVideoView(themeContext);
            this.floatView.setGestureDetector(new FloatingTouchListener(this));
        }
        if (this.floatView.getParent() == null) {
            AudioController.getInstance().setPlayerConfig(SurfaceTarget.createSurfaceAlt(null));
            try {
                this.windowManager.addView(this.floatView, this.floatParams);
                this.floatParams.x = DensityUtils.dp2px(this.context, 6);
                this.floatParams.y = DensityUtils.dp2px(this.context, 60);
                this.lastX = this.floatParams.x;
                this.lastY = this.floatParams.y;
                this.windowManager.updateViewLayout(this.floatView, this.floatParams);
            } catch (Exception e) {
                Logger.error("VideoFloatingHelper", e);
            }
        }
    }

    private void createTipsLayout() {
        if (this.tipsLayout == null) {
            this.tipsLayout = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.video_layout_bottom_tips_window, null);
            this.tipsText = this.tipsLayout.findViewById(R.id.tv_main_show_window1);
        }
    }

    /**
     * Keeps a 16:9 ratio with integer division, for example width 540 gives height 303.
     */
    private int heightForWidth(int width) {
        return width * 9 / 16;
    }

    /**
     * Expects floatView to have been created by an earlier startFloating. The receiver is
     * unregistered first so no configuration change can lay out a removed view.
     */
    private void removeFloatView() {
        if (this.configReceiver != null) {
            this.context.unregisterReceiver(this.configReceiver);
            this.configReceiver = null;
        }
        if (this.floatView.getParent() != null) {
            try {
                this.windowManager.removeView(this.floatView);
            } catch (Exception e) {
                Logger.error("VideoFloatingHelper", e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on the resize handle does nothing; a tap anywhere else toggles the player
        // controls.
        if (view.getId() != R.id.float_move) {
            floatView.toggleController();
        }
    }

    @Override
    public void onDrag(View view, int dx, int dy) {
        if (view.getId() == R.id.float_move) {
            // Width is clamped to [minWidth, screenWidth], so resizing can go past maxWidth up to
            // the full base width; at the limit the width stays put and the early return skips the
            // layout update.
            int width = androidx.core.math.MathUtils.clamp(floatParams.width + dx, minWidth, screenWidth);
            if (floatParams.width == width) {
                return;
            }
            floatParams.width = width;
            floatParams.height = heightForWidth(width);
            windowManager.updateViewLayout(floatView, floatParams);
            if (maxWidth != 0) {
                // Scale is width relative to maxWidth, held to 0.7 to 1.3: with maxWidth 648,
                // width 540 gives about 0.83 and width 1080 gives about 1.67, held to 1.3.
                float scale = (float) width / (1.0f * maxWidth);
                scale = androidx.core.math.MathUtils.clamp(scale, 0.7f, 1.3f);
                floatView.setScale(scale);
            }
        } else {
            // Left, right and top are clamped but the bottom is not, so the window can be dragged
            // past the bottom and the next check can notice it.
            floatParams.x += dx;
            floatParams.y += dy;
            if (floatParams.x <= 0) {
                floatParams.x = 0;
            }
            if (floatParams.x + floatParams.width >= ScreenUtils.getScreenWidth(context)) {
                floatParams.x = ScreenUtils.getScreenWidth(context) - floatParams.width;
            }
            if (floatParams.y <= 0) {
                floatParams.y = 0;
            }
            atBottomEdge = floatParams.y
                    + this.floatParams.height >= (ScreenUtils.getScreenHeight(context));

            // The red background marks that releasing now will close the player.
            if (atBottomEdge && tipsLayout != null) {
                tipsText.setBackgroundResource(R.drawable.video_shape_float_gradient_red);
            } else {
                tipsText.setBackgroundResource(R.drawable.video_shape_float_gradient);
            }

            // Saved so a configuration change can put the window back where the user left it.
            lastX = floatParams.x;
            lastY = floatParams.y;
            windowManager.updateViewLayout(floatView, floatParams);
        }
    }

    @Override
    public void onDragEnd() {
        // Tips are hidden at the end of every drag. A resize drag leaves atBottomEdge unchanged,
        // so the last move drag decides whether the player exits.
        hideTips();
        if (atBottomEdge) {
            hideTips();
            // The player gets an empty surface target before exitPlayer, so it no longer renders
            // into the floating view.
            AudioController.getInstance().setPlayerConfig(SurfaceTarget.createEmpty());
            AudioController.getInstance().exitPlayer();
        }
    }

    /**
     * Failures in removeView, such as removing a view that is not attached, are logged instead of
     * thrown.
     */
    public void hideTips() {
        try {
            tipsWindowManager.removeView(tipsLayout);
        } catch (Exception e) {
            Logger.error("VideoFloatingHelper", e);
        }
    }

    @Override
    public void onDragStart() {
        showTips();
    }

    /**
     * Adds the tips window first, then sizes it for the current display and updates it. If addView
     * throws, for example because the window is already showing, the resize is skipped and only
     * logged.
     */
    public void showTips() {
        createTipsLayout();
        try {
            tipsWindowManager.addView(tipsLayout, tipsParams);
            if (Build.VERSION.SDK_INT >= 17) {
                Display d = tipsWindowManager.getDefaultDisplay();
                Point p = new Point();
                d.getRealSize(p);
                tipsParams.width = p.x;
                tipsParams.height = p.y + (ScreenUtils.hasNavigationBar(context) ?
                        DensityUtils.dp2px(context, 64) :
                        DensityUtils.dp2px(context, 24));
            } else {
                tipsParams.width = ScreenUtils.getScreenWidth(context);
                tipsParams.height = ScreenUtils.getScreenHeight(context);
            }
            tipsWindowManager.updateViewLayout(tipsLayout, tipsParams);
        } catch (Exception e) {
            Logger.error("VideoFloatingHelper", e);
        }
    }

    public void startFloating() {
        // Cleared so a bottom-edge state from a previous session can't make the next drag end
        // close the player.
        atBottomEdge = false;
        addFloatView();

        // Resets a red background left over from a previous session; tipsText is null until the
        // first drag creates the tips layout.
        if (this.tipsText != null) {
            this.tipsText.setBackgroundResource(R.drawable.video_shape_float_gradient);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        // A receiver is registered only when none is registered. removeFloatView unregisters it.
        if (configReceiver == null) {
            configReceiver = new ConfigChangeReceiver();
            context.registerReceiver(configReceiver, filter);
        }
    }

    public void stopFloating() {
        removeFloatView();
    }

    /**
     * Runs on configuration changes such as rotation, when the screen width may have changed under
     * the window.
     */
    public class ConfigChangeReceiver extends BroadcastReceiver {
        public ConfigChangeReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null != action && action.equals("android.intent.action.CONFIGURATION_CHANGED") && VideoFloatingHelper.this.windowManager != null) {

                // Clamping uses the current screen width, for example lastX 1400 with width 648 on
                // a 1080-wide screen becomes x 432; the bottom is left unclamped as in a move
                // drag.
                floatParams.x = lastX;
                floatParams.y = lastY;

                if (floatParams.x <= 0) {
                    floatParams.x = 0;
                }
                if (floatParams.x + floatParams.width >= ScreenUtils.getScreenWidth(VideoFloatingHelper.this.context)) {
                    floatParams.x = ScreenUtils.getScreenWidth(VideoFloatingHelper.this.context) - floatParams.width;
                }
                if (floatParams.y <= 0) {
                    floatParams.y = 0;
                }
                windowManager.updateViewLayout(floatView, floatParams);
            }

        }
    }

}

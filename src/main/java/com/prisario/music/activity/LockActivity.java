/*
 * Runs a full-screen player shown over the lock screen, with track info, lyrics, a seek bar,
 * playback controls and a clock. initData sets the window flags before content exists. initView
 * then finds the views and calls the player callbacks once with AudioController's current state,
 * so the screen starts filled; later the same callbacks keep it current. Button and seek bar input
 * goes to AudioController, and a handler refreshes the clock each minute between onStart and
 * onStop. Back is ignored, so the screen closes only by sliding the drag layout away or by turning
 * the lock screen off in the dialog.
 */
package com.prisario.music.activity;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.lock.DragDismissLayout;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.ScreenStateManager;
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;
import com.lb.library.AppHolder;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.Logger;
import com.lb.library.TimeUtils;
import com.lb.library.WindowUtils;
import com.lb.library.dialog.DialogHelper;
import com.lb.library.dialog.DialogUtils;

import app.core.skin.theme.Theme;
import com.prisario.music.model.lrc.LrcManager;
import app.player.mode.PlayModes;
import app.music.util.MusicPreferences;
import app.music.util.ThemeDialogs;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class LockActivity extends BaseActivity implements View.OnClickListener, SeekBar.SeekBarListener {
    private MaskImageView albumView;
    private TextView titleText;
    private TextView artistText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private LyricView lyricView;
    private SeekBar progressBar;
    private ImageView playPauseButton;
    private ImageView favouriteButton;
    private ImageView modeButton;
    private TextView timeText;
    private TextView dateText;
    private View lineView;
    private String dateFormat, timeFormat;
    /**
     * Bound to the main looper, so clock updates touch views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself one minute ahead before updating the clock, so it keeps ticking until
     * onStop removes it.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 60 * 1000);
            refreshClock();
        }
    };

    /**
     * API 27 and later use setShowWhenLocked, and older versions use the window flag. On API 26
     * and later a non-secure keyguard is asked to dismiss while a secure one is left in place;
     * older versions use FLAG_DISMISS_KEYGUARD. A failure of the keyguard call is only logged.
     */
    private void showOverLockScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                if (!km.isKeyguardSecure()) {
                    km.requestDismissKeyguard(this, null);
                }
            } catch (Exception e) {
                Logger.error(getClass().getSimpleName(), e);
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    private void applyFullScreen(Window window) {
        if (window == null) {
            return;
        }
        // Before KitKat plain fullscreen flags are used. Later versions draw under a transparent
        // status bar (translucent before API 22), let the layout cover the whole screen, and hide
        // the navigation bar in immersive mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            window.setAttributes(lp);
        }
    }

    private void applyLyricStyle() {
        if (lyricView != null) {
            lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
            lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LockActivity.class);
        // NEW_TASK lets this start from a non-activity context, and the screen stays out of the
        // recents list. If the start throws, it is retried once from the Application when one is
        // held.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Application app = AppHolder.getInstance().getApplication();
            if (app != null) {
                app.startActivity(intent);
            }
        }
    }

    private void refreshClock() {
        long now = System.currentTimeMillis();
        dateText.setText(TimeUtils.format(now, dateFormat));
        timeText.setText(TimeUtils.format(now, timeFormat));
        // The divider under the date is resized to the measured date text width (held in whRatio)
        // plus 10dp, 1px high, with a 10dp left and a 4dp top margin. Example: a 120px date at
        // density 2 gives 120 + 20 = 140px.
        if (lineView != null) {
            float whRatio = dateText.getPaint().measureText(dateText.getText().toString());
            int widthReal = (int) whRatio + DensityUtils.dp2px(this, 10);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthReal, 1);
            params.leftMargin = DensityUtils.dp2px(this, 10);
            params.topMargin = DensityUtils.dp2px(this, 4);
            lineView.setLayoutParams(params);
        }
    }

    private void showTurnOffDialog() {
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(this);
        builder.title = getString(R.string.lock_dialog_title);
        builder.message = getString(R.string.lock_dialog_msg);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.turn_off);
        // Turning off stores the disabled preference first, then re-initialises ScreenStateManager
        // after that change, then finishes this screen.
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MusicPreferences.getInstance().setLockScreenEnabled(false);
                ScreenStateManager.getInstance().init();
                AndroidUtil.end(LockActivity.this);
                dialog.dismiss();
            }
        };
        DialogUtils.show(LockActivity.this, builder);
    }

    @Override
    public void onPlayModeChanged() {
        // The icon comes from the player's current mode, so it is also correct when the mode was
        // changed elsewhere.
        modeButton.setImageResource(PlayModes.getLockedModeIcon(AudioController.getInstance().getAudioMode()));
    }

    @Override
    public void onProgressChanged(int progress) {
        // One playback position drives the lyric line, the bar and the elapsed-time label.
        if (lyricView != null) {
            lyricView.setCurrentTime(progress);
        }
        progressBar.setProgress(progress);
        currentTimeText.setText(TimeUtils.formatDuration(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onMusicChanged(Music music) {
        titleText.setText(music.getTitle());
        artistText.setText(music.getArtist());
        progressBar.setMax((int) music.getDuration());
        totalTimeText.setText(TimeUtils.formatDuration(music.getDuration()));
        favouriteButton.setSelected(music.isFavorite());
        ImageLoader.loadMusicCoverTransparent(albumView, music, R.drawable.default_lock);
        LrcManager.loadLyric(lyricView, music);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes reported as coming from the user seek the player.
        if (fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        dateFormat = getResources().getString(R.string.date_format);
        // Preference value 0 selects the 12-hour pattern hh:mm; any other value selects the
        // 24-hour HH:mm.
        timeFormat = MusicPreferences.getInstance().getLockTimeFormat() == 0 ? "hh:mm" : "HH:mm";
        currentTimeText = findViewById(R.id.lock_curr_time);
        totalTimeText = findViewById(R.id.lock_total_time);
        progressBar = findViewById(R.id.lock_progress);
        progressBar.setOnSeekBarChangeListener(this);
        albumView = findViewById(R.id.lock_play_album);
        timeText = findViewById(R.id.lock_time);
        dateText = findViewById(R.id.lock_date);
        titleText = findViewById(R.id.lock_play_title);
        artistText = findViewById(R.id.lock_play_artist);
        lyricView = findViewById(R.id.lock_play_lrc);
        lineView = findViewById(R.id.lock_line);
        playPauseButton = findViewById(R.id.control_play_pause);
        favouriteButton = findViewById(R.id.lock_play_favourite);
        modeButton = findViewById(R.id.control_mode);
        playPauseButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        findViewById(R.id.control_previous).setOnClickListener(this);
        findViewById(R.id.control_next).setOnClickListener(this);
        findViewById(R.id.lock_more).setOnClickListener(this);
        DragDismissLayout dragLayout = findViewById(R.id.pull);
        // Sliding the drag layout to the end hides the dragged view and finishes the activity;
        // back is ignored, so this and the turn-off dialog are the only ways out.
        dragLayout.setOnSlideCompleteListener(new DragDismissLayout.SlideCompleteListener() {
            @Override
            public void onSlideComplete(View dragView) {
                dragView.setVisibility(View.GONE);
                AndroidUtil.end(LockActivity.this);
            }
        });
        // Replays the current player state through the callbacks so the screen is filled before
        // the first event; the mode icon, clock and lyric style follow.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        onProgressChanged(AudioController.getInstance().getCurrentPosition());
        onPlayModeChanged();
        refreshClock();
        applyLyricStyle();
    }

    @Override
    protected boolean hasStatusBar() {
        return false;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Window setup runs before super.initData so the flags are in place before content is
        // shown.
        WindowUtils.setupWindow(this);
        applyFullScreen(getWindow());
        showOverLockScreen();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        return super.initData(savedInstanceState);
    }

    /**
     * Back does nothing here, so the lock screen cannot be left with the back key.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        // Every button except lock_more forwards to AudioController, and lock_more opens the
        // turn-off dialog; no view is changed here directly.
        switch (v.getId()) {
            case R.id.control_play_pause:
                AudioController.getInstance().togglePlayPause();
                break;
            case R.id.control_previous:
                AudioController.getInstance().previous();
                break;
            case R.id.control_next:
                AudioController.getInstance().next();
                break;
            case R.id.lock_more:
                showTurnOffDialog();
                break;
            case R.id.lock_play_favourite:
                AudioController.getInstance().toggleFavorite(AudioController.getInstance().getCurrentMusic());
                break;
            case R.id.control_mode:
                AudioController.getInstance().setAudioMode(PlayModes.getNextMode());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes open dialogs, such as the turn-off dialog, before the activity is destroyed.
        DialogHelper.dismissAll();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the existing instance receives a new start intent, the lock-screen showing and
        // keyguard steps run again.
        showOverLockScreen();
    }

    @Override
    protected void onStart() {
        super.onStart();
        long now = System.currentTimeMillis();
        // Aligns the first scheduled tick to the next whole minute, while the direct run updates
        // the clock at once. Example: 15,000 ms past the minute gives a delay of 60,000 - 15,000 =
        // 45,000 ms.
        long time = 60 * 1000 - (now % (60 * 1000));
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, time);
        refreshTask.run();
    }

    @Override
    protected void onStop() {
        // Stops the minute ticks while the screen is not visible; onStart restarts them.
        handler.removeCallbacks(refreshTask);
        super.onStop();
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Only the "seekBar" tag is themed here, with an 8dp progress drawable in the theme color
        // over half-transparent white (0x80FFFFFF) and a matching thumb; other tags return false.
        if ("seekBar".equals(tag)) {
            int progressColor = theme.getThemeColor();
            int progressHeight = DensityUtils.dp2px(this, 8);
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable((int) 0x80FFFFFF, progressColor, progressHeight));
            seekBar.setThumbColor(progressColor);
            return true;
        }
        return false;
    }
}

package com.prisario.music.activity;

import android.app.Activity;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import app.audio.effects.AudioSessionManager;
import app.audio.effects.BassBoostController;
import app.audio.effects.EqualizerController;
import app.audio.effects.LoudnessController;
import app.audio.effects.ReverbController;
import app.audio.effects.VirtualizerController;
import app.audio.effects.VolumeUtils;
import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Set-up for the sound effect screens' tests: the effect settings read again from this test's
 * storage, the audio effects the app made, and turns of the effect dials.
 */
public final class EffectScreens {

    private EffectScreens() {
    }

    /**
     * The effect settings of a process started anew: read again from the stored preferences and
     * database, with no audio effect made yet. Also the start of every test, since the effects'
     * owners live as long as the JVM.
     */
    static void restart() {
        ReflectionHelpers.setStaticField(VolumeUtils.class, "preferences", null);
        AudioSessionManager manager = AudioSessionManager.getInstance();
        ReflectionHelpers.setField(manager, "loaded", false);
        ReflectionHelpers.setField(manager, "effectManager", null);
        for (Class<?> effect : new Class<?>[]{EqualizerController.class, BassBoostController.class,
                VirtualizerController.class, ReverbController.class, LoudnessController.class}) {
            ReflectionHelpers.callStaticMethod(effect, "release");
            ReflectionHelpers.setStaticField(effect, "enabled", false);
        }
    }

    /**
     * The live audio effect that the controller (EqualizerController, BassBoostController, ...)
     * made and hands its levels to, or null. (Robolectric lists no effect made on SDK 35.)
     */
    static <T extends AudioEffect> T live(Class<?> controller) {
        if (controller == EqualizerController.class) {
            return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(controller, "equalizer"), "equalizer");
        }
        for (Field field : controller.getDeclaredFields()) {
            if (AudioEffect.class.isAssignableFrom(field.getType())) {
                return ReflectionHelpers.getStaticField(field);
            }
        }
        throw new AssertionError(controller + " holds no effect");
    }

    /**
     * Turns the dial by the angle (degrees, clockwise) in steps a finger makes, starting on its
     * left.
     */
    static void turn(RotateStepBar dial, float degrees) {
        float cx = dial.getWidth() / 2f;
        float cy = dial.getHeight() / 2f;
        float r = Math.min(cx, cy) * 0.8f;
        int steps = (int) Math.ceil(Math.abs(degrees) / 30);
        for (int i = 0; i <= steps + 1; i++) {
            double angle = Math.toRadians(-90 + degrees * Math.min(i, steps) / steps);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(dial, action, cx + r * (float) Math.sin(angle), cy - r * (float) Math.cos(angle));
        }
    }

    /**
     * Drags a vertical seek bar from its middle (where a flat band's thumb sits) to its top.
     */
    static void dragMiddleToTop(View bar) {
        float x = bar.getWidth() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, x, 0);
        touch(bar, MotionEvent.ACTION_UP, x, 0);
    }

    /**
     * Scrolls an equalizer screen down to its volume bar, sets the bar to 0 and drags its thumb
     * through the window to the right end with the finger wandering 40 px down on the way.
     */
    public static SeekBar dragVolumeWanderingDown(Activity screen) {
        NestedScrollView scroll = screen.findViewById(R.id.equalizer_scroll_view);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        LibraryScreens.settle();
        SeekBar volume = screen.findViewById(R.id.equalizer_volume_progress);
        dragToTheEndWandering(screen, volume, 40);
        return volume;
    }

    /**
     * Sets the shown bar to 0 and drags its thumb through the screen's window to the right end
     * with the finger wandering dy px down (up if negative) on the way.
     */
    public static void dragToTheEndWandering(Activity screen, SeekBar bar, float dy) {
        bar.setProgress(0);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getThumbRect().exactCenterX();
        float y = at[1] + bar.getThumbRect().exactCenterY();
        View window = screen.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        touch(window, MotionEvent.ACTION_MOVE, x + 10, y + dy);
        touch(window, MotionEvent.ACTION_MOVE, x + bar.getWidth(), y + dy);
        touch(window, MotionEvent.ACTION_UP, x + bar.getWidth(), y + dy);
    }

    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A device equalizer with five bands centred on 60 Hz, 230 Hz, 910 Hz, 3.6 kHz and 14 kHz and
     * levels from -15 dB to 15 dB (Robolectric's own has a level range of nothing).
     */
    @Implements(Equalizer.class)
    public static class FiveBandEqualizer extends ShadowEqualizer {

        private static final int[] CENTRES = {60_000, 230_000, 910_000, 3_600_000, 14_000_000};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            ByteBuffer param = parameter.duplicate().order(ByteOrder.nativeOrder());
            int id = param.getInt(0);
            ByteBuffer value;
            if (id == Equalizer.PARAM_LEVEL_RANGE) {
                value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
                value.putShort((short) -1500).putShort((short) 1500);
            } else if (id == Equalizer.PARAM_GET_BAND) {
                int frequency = param.getInt(4);
                int band = 0;
                for (int i = 1; i < CENTRES.length; i++) {
                    if (Math.abs(CENTRES[i] - frequency) < Math.abs(CENTRES[band] - frequency)) {
                        band = i;
                    }
                }
                value = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder());
                value.putShort((short) band);
            } else {
                return super.getDefaultParameter(parameter);
            }
            value.rewind();
            return Optional.of(value);
        }
    }
}

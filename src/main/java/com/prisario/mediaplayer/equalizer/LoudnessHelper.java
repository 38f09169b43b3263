/*
 * Keeps one process-wide loudness enhancer on the current audio session with a remembered target
 * gain. Every public entry point ends in setTargetGain. That method first runs applyState, which
 * creates and enables the enhancer when it is enabled, a session is set and the platform is KitKat
 * or newer, and releases it otherwise; it then stores and applies the gain. Unlike the
 * strength-based helpers, a gain of 0 still keeps the enhancer alive.
 */
package com.prisario.mediaplayer.equalizer;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.util.Log;

import com.lb.library.Logger;

public class LoudnessHelper {
	private static boolean enabled;
	private static LoudnessEnhancer loudnessEnhancer;
	private static int sessionId = -1;
	private static int targetGain;

	static {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AudioEffectHelper.isEffectSupported(AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER);
		}
	}

	public static void setSessionId(int sessionId) {
		if (LoudnessHelper.sessionId != sessionId) {
			release();
		}
		LoudnessHelper.sessionId = sessionId;
		setTargetGain(targetGain);
	}

	private static void applyState() {
		// LoudnessEnhancer exists only from KitKat on, so older platforms always take the release
		// path and never create one.
		if (enabled && sessionId != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				if (loudnessEnhancer == null) {
					loudnessEnhancer = new LoudnessEnhancer(sessionId);
				}
				loudnessEnhancer.setEnabled(true);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				loudnessEnhancer = null;
				return;
			}
		}
		if (loudnessEnhancer == null) {
			return;
		}
		try {
			loudnessEnhancer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		loudnessEnhancer = null;
	}

	public static void setTargetGain(int targetGain) {
		if (Logger.DEBUG) {
			Log.i("BLoudnessEnhancer", "setLoudnessEnhancerValue:" + targetGain);
		}
		// applyState runs before the gain is stored and depends only on the enabled flag, the
		// session and the platform level. The gain does not decide whether the enhancer exists.
		applyState();
		LoudnessHelper.targetGain = targetGain;
		if (loudnessEnhancer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				if (Logger.DEBUG) {
					Log.i("BLoudnessEnhancer", "setTargetGain:" + targetGain);
				}
				loudnessEnhancer.setTargetGain(targetGain);
			} catch (Exception e) {
				e.printStackTrace();
				if (Logger.DEBUG) {
					Log.e("BLoudnessEnhancer", "setTargetGain error");
				}
			}
		}
	}

	public static void setEnabled(boolean enabled) {
		if (LoudnessHelper.enabled != enabled) {
			LoudnessHelper.enabled = enabled;
			setTargetGain(targetGain);
		}
	}

	/**
	 * Drops the current enhancer and, if still enabled, builds a fresh one on the same session
	 * with the stored gain.
	 */
	public static void reset() {
		release();
		setTargetGain(targetGain);
	}

	public static void release() {
		if (loudnessEnhancer != null) {
			try {
				loudnessEnhancer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			loudnessEnhancer = null;
		}
	}
}

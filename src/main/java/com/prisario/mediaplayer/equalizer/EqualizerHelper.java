/*
 * Keeps one process-wide equalizer on the current audio session and remembers five band levels in
 * static state so they can be replayed. setSessionId and setEnabled both replay the stored levels
 * through setBandValues. Each setBandValue first runs applyState, which creates and enables the
 * equalizer while it is enabled with a session set, and releases it otherwise. Levels are recorded
 * even while disabled, so re-enabling restores them.
 */
package com.prisario.mediaplayer.equalizer;

import android.media.audiofx.Equalizer;
import android.util.Log;

import com.lb.library.Logger;

public class EqualizerHelper {
	private static boolean enabled;
	private static Equalizer equalizer;
	private static final int[] bandFrequencies = new int[]{60, 230, 910, 3600, 14000};
	private static int sessionId = -1;

	public static void setSessionId(int sessionId) {
		if (EqualizerHelper.sessionId != sessionId) {
			release();
		}
		EqualizerHelper.sessionId = sessionId;
		setBandValues(bandLevels);
	}

	private static void applyState() {
		if (enabled && sessionId != -1) {
			try {
				if (equalizer == null) {
					equalizer = new Equalizer(13, sessionId);
				}
				equalizer.setEnabled(true);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				equalizer = null;
				return;
			}
		}
		if (equalizer == null) {
			return;
		}
		try {
			equalizer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		equalizer = null;
	}

	/**
	 * Holds the levels stored by setBandValue; setSessionId and setEnabled pass this same array
	 * back into setBandValues.
	 */
	private static int[] bandLevels = new int[5];

	/**
	 * The index wraps modulo five. Under 1000 Hz the value is printed whole, for example 230HZ.
	 * Above 10000 Hz only whole kilohertz are shown, so 14000 gives 14KHZ. Otherwise one decimal
	 * is shown: 3600 gives 3 and 600/100 = 6, so 3.6KHZ.
	 */
	public static String formatFrequency(int index) {
		int frequency = bandFrequencies[index % bandFrequencies.length];
		return frequency < 1000 ? String.valueOf(frequency) + "HZ" : frequency > 10000 ? (frequency / 1000) + "KHZ" : (frequency / 1000) + "." + ((frequency % 1000) / 100) + "KHZ";
	}

	public static void setBandValue(int index, int value) {
		if (Logger.DEBUG) {
			Log.i("BEqualizer", "setBandValue");
		}
		applyState();
		bandLevels[index] = value;
		if (equalizer != null) {
			try {
				if (Logger.DEBUG) {
					Log.i("BEqualizer", "setBandValue->index:" + index + " value:" + value);
				}
				// Both the band index and the level are narrowed to short for the Equalizer call.
				equalizer.setBandLevel((short) index, (short) value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setEnabled(boolean enabled) {
		if (EqualizerHelper.enabled != enabled) {
			EqualizerHelper.enabled = enabled;
			setBandValues(bandLevels);
		}
	}

	public static void setBandValues(int[] values) {
		// Only an array of exactly five values is accepted; null or any other length changes
		// nothing. Values are copied element by element, so the caller's array is not kept.
		if (values == null || values.length != 5) {
			if (Logger.DEBUG) {
				Log.e("BEqualizer", "setBandValues error");
				return;
			}
			return;
		}
		for (int i = 0; i < values.length; i++) {
			setBandValue(i, values[i]);
		}
	}

	public static void release() {
		if (equalizer != null) {
			try {
				equalizer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			equalizer = null;
		}
	}
}

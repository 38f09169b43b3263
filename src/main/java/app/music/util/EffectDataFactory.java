/*
 * Builds the fixed list of seven effect entries, each tying a name string to an icon, a blurred
 * icon and a color resource.
 */
package app.music.util;

import app.core.music.data.effect.EffectItem;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class EffectDataFactory {
	public static List<EffectItem> getEffectItems() {
		// A new list is made on each call, so callers may change it; its order runs from effect 1
		// to effect 7.
		List<EffectItem> items = new ArrayList<>();
		// The arguments are a string, a drawable, a blurred drawable and a color, and all four
		// share the same number.
		items.add(new EffectItem(R.string.effect_1, R.drawable.effect_icon_1, R.drawable.effect_icon_blur_1,
				R.color.effect_color_1));
		items.add(new EffectItem(R.string.effect_2, R.drawable.effect_icon_2, R.drawable.effect_icon_blur_2,
				R.color.effect_color_2));
		items.add(new EffectItem(R.string.effect_3, R.drawable.effect_icon_3, R.drawable.effect_icon_blur_3,
				R.color.effect_color_3));
		items.add(new EffectItem(R.string.effect_4, R.drawable.effect_icon_4, R.drawable.effect_icon_blur_4,
				R.color.effect_color_4));
		items.add(new EffectItem(R.string.effect_5, R.drawable.effect_icon_5, R.drawable.effect_icon_blur_5,
				R.color.effect_color_5));
		items.add(new EffectItem(R.string.effect_6, R.drawable.effect_icon_6, R.drawable.effect_icon_blur_6,
				R.color.effect_color_6));
		items.add(new EffectItem(R.string.effect_7, R.drawable.effect_icon_7, R.drawable.effect_icon_blur_7,
				R.color.effect_color_7));
		return items;
	}
}

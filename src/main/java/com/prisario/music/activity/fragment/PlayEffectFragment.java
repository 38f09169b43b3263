/*
 * Runs the equalizer screen: a horizontal list of band seek bars, an on/off switch, and a preset
 * name and icon that open EffectMenu. User input goes straight to AudioSessionManager and its
 * EffectManager. The views are refreshed through onEqualizerChanged, which Otto calls on effect
 * changes and onViewCreated calls once with a constructed event to fill the views initially. While
 * a band bar is being dragged, the list is kept from intercepting the touch.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.ui.EffectDrawables;
import com.prisario.music.entity.Effect;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.SmoothLinearLayoutManager;
import com.lb.library.Logger;
import com.lb.library.StatusBarUtils;
import com.lb.library.ViewUtils;

import app.adapter.EqualizerAdapter;
import app.audio.effects.AudioSessionManager;
import app.audio.effects.EffectManager;
import app.audio.effects.EffectManager.EffectChangedEvent;
import app.audio.effects.EffectSelectListener;
import app.audio.effects.EqualizerController;
import app.menu.EffectMenu;

import app.core.skin.theme.Theme;

import com.squareup.otto.Subscribe;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class PlayEffectFragment extends BaseFragment2 implements View.OnClickListener, SelectBox.OnSelectChangedListener, SeekBar.SeekBarListener
{
	private RecyclerView effectRecycler;
	private EqualizerAdapter effectAdapter;
	private SmoothLinearLayoutManager layoutManager;

	private View effectBgView,seekIndicator;
	private SelectBox toggleSwitch;
	private TextView effectName;
	private ImageView effectIcon;
	private EffectSelectListener presetManager;

	public static PlayEffectFragment newInstance()
	{
		return new PlayEffectFragment();
	}

	@Override
	public void onSelectChanged(SelectBox v, boolean fromUser, boolean selected)
	{
		// Only changes flagged as coming from the user are forwarded, so syncing the switch from
		// onEqualizerChanged does not send the state back.
		if (fromUser)
		{
			AudioSessionManager.getInstance().setEqualizerEnabled(selected, true);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		// Releases the block set in onStartTrackingTouch, so the band list can scroll again.
		effectRecycler.requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		// Keeps the horizontal list from taking over the gesture while a band bar is being
		// dragged.
		effectRecycler.requestDisallowInterceptTouchEvent(true);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_play_effect;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// The progress becomes a fraction of the bar's maximum, the band comes from the bar's tag,
		// and the fraction is converted with EqualizerController.toMillibel. Example: progress 50
		// of a maximum of 100 gives 0.5, which is converted and applied to that band.
		if (fromUser)
		{
			float percent = (float) progress / seekBar.getMax();
			int index = (Integer) seekBar.getTag(R.id.seek_bar_index);
			int newLevel = EqualizerController.toMillibel(percent);
			AudioSessionManager.getInstance().getEffectManager().setBandLevel(index, newLevel);
		}
	}

	@Override
	protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState)
	{
		// Layouts without the status-bar spacer are handled by the null check.
		View statusBar = view.findViewById(R.id.status_bar_space);
		if (statusBar != null)
		{
			StatusBarUtils.applyStatusBarHeight(statusBar);
		}

		presetManager = new EffectSelectListener(activity);
		effectBgView = view.findViewById(R.id.equalizer_effect_bg);
		seekIndicator = view.findViewById(R.id.equalizer_seek_indicator);

		effectIcon = view.findViewById(R.id.equalizer_effect_icon);
		effectIcon.setOnClickListener(this);

		effectName = view.findViewById(R.id.equalizer_effect_name);
		effectName.setOnClickListener(this);

		toggleSwitch = view.findViewById(R.id.equalizer_toggle_switch);
		toggleSwitch.setOnSelectChangedListener(this);
		effectRecycler = view.findViewById(R.id.equalizer_recycler);
		effectAdapter = new EqualizerAdapter(activity, getLayoutInflater());
		// One item per equalizer band, starting enabled or disabled to match the session state.
		effectAdapter.setItemCount(EqualizerController.getBandCount());
		effectAdapter.setSeekListener(this);
		effectAdapter.setEnabled(AudioSessionManager.getInstance().isEqualizerEnabled());
		effectRecycler.setLayoutManager(layoutManager = new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
		effectRecycler.setAdapter(effectAdapter);
		layoutManager.attachToRecyclerView(effectRecycler);

		reloadData();

		// Called directly rather than through the bus, so the views reflect the current state as
		// soon as they exist.
		onEqualizerChanged(new EffectChangedEvent(true, true,false,true));
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.equalizer_effect_icon)
		{
			// The icon is selected only when the current effect has id 1; it then saves the
			// effect, and otherwise opens the preset menu. Tapping the name always opens the menu,
			// anchored on the background view.
			if (effectIcon.isSelected())
				presetManager.saveEffect();
			else
				new EffectMenu(activity, presetManager).show(effectBgView);
		}
		else if (view.getId() == R.id.equalizer_effect_name)
		{
			new EffectMenu(activity, presetManager).show(effectBgView);
		}
	}

	@Subscribe
	public void onEqualizerChanged(EffectChangedEvent event)
	{
		if (Logger.DEBUG)
			Log.e("FragmentPlayEffect", "onEqualizerChanged:" + event.toString());

		EffectManager managers = AudioSessionManager.getInstance().getEffectManager();
		// Each flag on the event refreshes one group of views: the enabled state, the preset name
		// and icon, or the band animation.
		if (event.isEnableChanged())
		{
			boolean enabled = AudioSessionManager.getInstance().isEqualizerEnabled();
			effectAdapter.setEnabled(enabled);
			effectBgView.setEnabled(enabled);
			effectIcon.setEnabled(enabled);
			effectName.setEnabled(enabled);
			toggleSwitch.setSelected(enabled);
			ViewUtils.setEnabled(seekIndicator, enabled);
		}
		if (event.isNameChanged())
		{
			Effect effect = managers.getCurrentEffect();
			effectName.setText(effect.getName());
			// Effect id 1 gets the save icon and the selected state, which onClick reads to choose
			// between saving and opening the menu.
			if (effect.getId() != 1)
			{
				effectIcon.setSelected(false);
				effectIcon.setImageResource(EffectMenu.getEffectIcon(effect));
			}
			else
			{
				effectIcon.setSelected(true);
				effectIcon.setImageResource(R.drawable.vector_equalizer_save);
			}
			EffectDrawables.styleSpinnerIcon(effectIcon);
		}
		if (event.isValueChanged() && effectAdapter != null)
			effectAdapter.resetAnimation();
	}

	@Override
	public boolean applyTheme(Theme theme, Object tag, View view)
	{
		// Styling of tagged views is handed to EffectDrawables.
		return EffectDrawables.applyStyle(activity, theme, tag, view);
	}

}

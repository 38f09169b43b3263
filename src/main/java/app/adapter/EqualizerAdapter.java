/*
 * Shows one seek bar row per equalizer band, reading each band's value from the current effect and
 * titling the row with EqualizerController.formatFrequency for that band index. Row count comes
 * from setItemCount, and rows are refreshed in two ways: setEnabled sends an "updateState" payload
 * that only toggles enabled state, while resetAnimation re-arms the per-row flags and sends
 * "updateAnimation", which forces a full bind that animates each bar. The seek listener is handed
 * to each holder when it is created, so setSeekListener must run before the list lays out its
 * rows.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.effects.AudioSessionManager;
import app.audio.effects.EqualizerController;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeListener;
import app.core.skin.theme.ThemeManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.ui.EffectDrawables;
import com.prisario.music.view.SeekBar;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.Arrays;
import java.util.List;

public class EqualizerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ThemeListener {
    private BaseActivity activity;
    private LayoutInflater inflater;
    private SeekBar.SeekBarListener seekListener;
    private boolean enabled;
    private int itemCount = 5;
    /**
     * One flag per adapter position, read and cleared in bindData; positions 0 to 9 are covered,
     * and all start true so the first bind of every row animates.
     */
    private final boolean[] needsAnimation = new boolean[10];

    public EqualizerAdapter(BaseActivity mainActivity, LayoutInflater inflater) {
        this.activity = mainActivity;
        this.inflater = inflater;
        Arrays.fill(needsAnimation, true);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        return new EqualizerViewHolder(this.inflater.inflate(R.layout.item_equalizer_seekbar, parent, false));
    }



    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setSeekListener(SeekBar.SeekBarListener listener) {
        this.seekListener = listener;
    }

    public void resetAnimation() {
        Arrays.fill(needsAnimation, true);
        notifyItemRangeChanged(0, getItemCount(), "updateAnimation");
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((EqualizerViewHolder) holder).bindData();
        // Styling runs on every full bind with this adapter as listener, so applyTheme below gets
        // a say for each row view.
        ThemeManager.getInstance().applyTheme(holder.itemView, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Payloads posted before one layout arrive together, so an "updateAnimation" anywhere in
        // them wins (a full bind also updates the state). Any other payload, or none at all,
        // falls back to a full bind.
        if (!payloads.isEmpty() && !payloads.contains("updateAnimation")) {
            if ("updateState".equals(payloads.get(0))) {
                ((EqualizerViewHolder) holder).updateEnabled();
                return;
            }
        }
        onBindViewHolder(holder, position);
    }

    private class EqualizerViewHolder extends RecyclerView.ViewHolder{
        private SeekBar seekBar;
        private TextView titleView;

        public EqualizerViewHolder(View itemView) {
            super(itemView);
            seekBar = (SeekBar) itemView.findViewById(R.id.equalizer_item_seek);
            seekBar.setDescriptionRange(-15, 15);
            seekBar.setClickDirectly(false);
            titleView = (TextView) itemView.findViewById(R.id.equalizer_item_text);
            // Captured once per holder, so a listener set later reaches only holders created
            // afterwards.
            seekBar.setOnSeekBarChangeListener(seekListener);

        }

        public void updateEnabled() {
            seekBar.setEnabled(enabled);
            titleView.setEnabled(enabled);
        }

        public void bindData() {
            int index = getAdapterPosition();
            // The controller turns the band's value into a fraction, which is scaled by the bar's
            // maximum and truncated; a fraction of 0.5 with a maximum of 100 gives 50.
            int progress = (int) (EqualizerController.toProgress(AudioSessionManager.getInstance().getEffectManager().getCurrentEffect().getBand(index)) * seekBar.getMax());
            // The first bind after a reset animates the seek bar to its value
            if (needsAnimation[index]) {
                seekBar.setProgress(progress, true);
                needsAnimation[index] = false;
            } else {
                seekBar.setProgress(progress);
            }
            // Tagging the bar with its band index lets one listener shared by all rows tell which
            // band a change belongs to.
            seekBar.setTag(R.id.seek_bar_index, index);
            titleView.setText(EqualizerController.formatFrequency(index));
            updateEnabled();
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object anchor, View view) {
      return EffectDrawables.applyStyle(activity,theme,anchor,view);
    }
}

/*
 * Shows the equalizer effects as a list in a popup that drops down under an anchor view. showBelow
 * and onEffectsChanged both reload through refreshAdapter and getEffectNames, which fetch effects
 * from EffectDao, drop the first one, and find the row whose name matches the effect
 * EqualizerManager currently holds. The adapter draws that row in the theme colour. A click
 * applies the chosen effect and tells the listener; a long click passes the effect and a delete
 * flag to the listener. The effects list and selectedIndex are shared by the loader, the adapter
 * and both click handlers, so click positions always index the list built by the latest reload.
 */
package app.equalizer.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.mediaplayer.equalizer.EqualizerEvents;
import com.prisario.mediaplayer.equalizer.EqualizerManager;
import com.lb.library.ScreenUtils;

import app.core.skin.theme.ThemeManager;

import app.database.EffectDao;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of the equalizer effects.
 */

public class EqualizerPopup extends PopupWindow implements OnItemClickListener, OnItemLongClickListener, EqualizerEvents.OnEffectsChangedListener {


    /**
     * Callback for the host; onEffectLongClick receives delete = true only for effects whose
     * preset id is above 23.
     */
    public interface OnEffectSelectListener {
        void onEffectClick(EqualizerPopup modalPopup, Effect effect);

        void onEffectLongClick(EqualizerPopup modalPopup, Effect effect, boolean delete);
    }

    private Context context;
    private EffectAdapter adapter;
    private OnEffectSelectListener listener;
    /**
     * Row of the current equalizer effect in effects, or -1 when no name matches; written by
     * getEffectNames and read by the adapter and onItemClick.
     */
    private int selectedIndex = -1;
    /**
     * Effects in row order; it stays null until the first reload, so the click handlers depend on
     * showBelow or onEffectsChanged having run first.
     */
    private List<Effect> effects;

    /**
     * Icons indexed by row position; it has 22 entries, so rows 0 to 21 get a preset icon and row
     * 22 onward gets the generic defined icon in getView.
     */
    public static int[] effectIcons = new int[]{
            R.drawable.video_vector_effect_normal,
            R.drawable.video_vector_effect_classical,
            R.drawable.video_vector_effect_dance,
            R.drawable.video_vector_effect_straightness,
            R.drawable.video_vector_effect_folk,
            R.drawable.video_vector_effect_heavymetal,
            R.drawable.video_vector_effect_hiphop,
            R.drawable.video_vector_effect_jazz,
            R.drawable.video_vector_effect_pop,
            R.drawable.video_vector_effect_rock,

            R.drawable.video_vector_effect_acoustic,
            R.drawable.video_vector_effect_bassboost,
            R.drawable.video_vector_effect_trebleboost,
            R.drawable.video_vector_effect_vocalboost,
            R.drawable.video_vector_effect_headphone,
            R.drawable.video_vector_effect_deep,

            R.drawable.video_vector_effect_electronic,
            R.drawable.video_vector_effect_latin,
            R.drawable.video_vector_effect_loud,
            R.drawable.video_vector_effect_lounge,
            R.drawable.video_vector_effect_piano,
            R.drawable.video_vector_effect_rb};

    /**
     * Adapter that holds only the effect names; row positions line up with the effects list of the
     * outer popup.
     */
    private class EffectAdapter extends BaseAdapter {

        private List<String> names;
        private int normalColor;
        private int selectedColor;


        EffectAdapter() {
            this.names = new ArrayList<>();
            // Both colours are read once, when the adapter is built, so a theme change made later
            // does not reach the rows.
            this.selectedColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
            this.normalColor = ThemeManager.getInstance().getCurrentTheme().getSecondaryTextColor();
        }

        private void setNames(List<String> arrayList) {
            this.names = arrayList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return names == null
                    ? 0 : names.size();
        }

        @Override
        public Object getItem(int i) {
            return names.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row id is 0; the click handlers work from the position instead.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder in the tag, so only new rows are
            // inflated and looked up.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.video_item_equalizer_popup, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.icon = convertView.findViewById(R.id.item_equalizer_popup_icon);
                viewHolder.nameView = convertView.findViewById(R.id.item_equalizer_popup_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // user-defined effects have no preset icon
            if (i >= effectIcons.length) {
                viewHolder.icon.setImageResource(R.drawable.video_vector_effect_defined);
            } else {
                viewHolder.icon.setImageResource(effectIcons[i]);
            }
            viewHolder.icon.setColorFilter(Color.BLACK);
            viewHolder.nameView.setText(names.get(i));
            // Text and icon tint both switch on selectedIndex, so only the current effect's row
            // stands out.
            viewHolder.nameView.setTextColor(selectedIndex == i ? selectedColor : normalColor);
            // LightingColorFilter multiplies the icon's channels by the chosen colour, tinting the
            // icon to match its label.
            viewHolder.icon.setColorFilter(new LightingColorFilter(selectedIndex == i ? selectedColor : normalColor, 1));
            return convertView;
        }

        private class ViewHolder {
            TextView nameView;
            ImageView icon;

        }

    }

    private List<String> getEffectNames() {
        // Reset first so that a stale highlight is not kept when the current effect is no longer
        // in the list.
        selectedIndex = -1;
        List<String> effectNames;
        effects = EffectDao.getAllEffects();
        // The first stored effect is never shown, so row 0 is the DAO's second effect; this
        // mutates the returned list and needs it to hold at least one entry.
        effects.remove(0);
        effectNames = new ArrayList<>(effects.size());
        Effect effect = EqualizerManager.getInstance().getEffect();
        for (int i = 0; i < effects.size(); i++) {
            Effect effect1 = effects.get(i);
            effectNames.add(effect1.getName());
            // The match is by name, so if two effects share a name the later row wins.
            if (effect != null && effect.getName().equals(effect1.getName())) {
                selectedIndex = i;
            }
        }
        return effectNames;
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.setNames(getEffectNames());
        }
    }

    @Override
    public void onEffectsChanged() {
        refreshAdapter();
    }

    public EqualizerPopup(Context context) {
        super(context);
        this.context = context;
        setBackgroundDrawable(ThemeManager.getInstance().getCurrentTheme().getPopupBackground());
        setTouchable(true);
        setFocusable(true);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        ListView listView = new ListView(context);
        setContentView(listView);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        adapter = new EffectAdapter();
        listView.setAdapter(adapter);
        // No reload has run at construction time, so selectedIndex is still -1 here and the list
        // starts at row 0.
        if (selectedIndex != -1) {
            listView.setSelection(selectedIndex);
        } else {
            listView.setSelection(0);
        }
    }

    public void setListener(OnEffectSelectListener listener) {
        this.listener = listener;
    }

    public void showBelow(View view) {
        refreshAdapter();
        setWidth(view.getWidth());
        int locationY[] = new int[2];
        view.getLocationOnScreen(locationY);
        // Height is half the screen space below the anchor. For example, a 1920 px screen with an
        // anchor at y 400 that is 100 px tall gives (1920-400-100)/2 = 710.
        setHeight((ScreenUtils.getScreenHeight(context) - locationY[1] - view.getHeight()) / 2);
        showAsDropDown(view);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        dismiss();
        // Tapping the current effect is ignored only when it is not row 0; tapping row 0 while it
        // is current applies it again.
        if (position == selectedIndex && selectedIndex > 0) {
            return;
        }
        Effect effect = effects.get(position);
        EqualizerManager.getInstance().setEffect(effect, true);
        if (listener != null) {
            listener.onEffectClick(this, effect);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (listener != null) {
            // The effect comes from the same list the adapter was filled from, so position i
            // matches the row that was pressed.
            listener.onEffectLongClick(this, effects.get(i), effects.get(i).getPresetId() > 23);
        }
        dismiss();
        // Returns false, so the long press is reported as not consumed.
        return false;
    }
}

/*
 * Builds a popup list of the audio effect presets held by the shared effect manager, with one item
 * for each preset after the first, showing an icon and the preset's name. An item's id is the
 * preset's position in the manager's list. A click selects that position, a long click hands the
 * preset to the listener, and the theme hooks tint the item that matches the manager's current
 * index. The popup drops down under its anchor and is at most about two thirds of the screen wide.
 */
package app.menu;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Effect;
import com.lb.library.CollectionUtils;
import com.lb.library.ScreenUtils;

import app.audio.effects.AudioSessionManager;
import app.audio.effects.EffectManager;
import app.audio.effects.EffectSelectListener;
import app.base.popup.ListPopupMenu;
import app.base.popup.MenuItem2;
import app.core.skin.theme.Theme;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class EffectMenu extends ListPopupMenu<BaseActivity> implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Icons are in preset-id order: id 2 maps to the first entry, id 3 to the second, and so on up
     * to id 23.
     */
    private static final int[] effectIcons = {
            R.drawable.vector_effect_defined,
            R.drawable.vector_effect_classical,
            R.drawable.vector_effect_dance,
            R.drawable.vector_effect_straightness,
            R.drawable.vector_effect_folk,
            R.drawable.vector_effect_heavymetal,
            R.drawable.vector_effect_hiphop,
            R.drawable.vector_effect_jazz,
            R.drawable.vector_effect_pop,
            R.drawable.vector_effect_rock,
            R.drawable.vector_effect_acoustic,
            R.drawable.vector_effect_bassboost,
            R.drawable.vector_effect_trebleboost,
            R.drawable.vector_effect_vocalboost,
            R.drawable.vector_effect_headphone,
            R.drawable.vector_effect_deep,
            R.drawable.vector_effect_electronic,
            R.drawable.vector_effect_latin,
            R.drawable.vector_effect_loud,
            R.drawable.vector_effect_lounge,
            R.drawable.vector_effect_piano,
            R.drawable.vector_effect_rb
    };

    private final EffectSelectListener effectListener;
    private final EffectManager effectManager;

    public EffectMenu(BaseActivity activity, EffectSelectListener listener) {
        super(activity, false);
        this.effectListener = listener;
        // initMenu runs last because createMenuItems reads effectManager.
        effectManager = AudioSessionManager.getInstance().getEffectManager();
        initMenu();
    }

    public static int getEffectIcon(Effect effect) {
        // The table starts at id 2, and any id outside 2..23 falls back to the first icon. For
        // example, id 1 gives index -1 and id 30 gives index 28, and both are out of range.
        int index = effect.getId() - 2;
        if (index >= 0 && index < effectIcons.length) {
            return effectIcons[index];
        }
        return effectIcons[0];
    }

    private int getSelectedIndex() {
        return effectManager.getCurrentIndex();
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        // The popup is dismissed before selecting, and the item id is used directly as the list
        // position.
        dismiss();
        effectManager.selectEffectAt(item.getId());
    }

    @Override
    protected boolean onMenuItemLongClick(MenuItem2 menuItem) {
        List<Effect> effects = effectManager.getEffects();
        int index = menuItem.getId();
        // An id outside the current list's range, as when the list shrank after the menu was
        // built, is ignored; true is returned either way.
        if (!CollectionUtils.isOutOfBounds(effects, index)) {
            dismiss();
            effectListener.onEffectLongClick(effects.get(index));
        }
        return true;
    }

    @Override
    public void showAt(View view) {
        popupWindow.showAsDropDown(view);
    }

    @Override
    protected void applyIconTheme(ImageView imageView, MenuItem2 menuItem, Theme theme) {
        super.applyIconTheme(imageView, menuItem, theme);
        // The item whose id equals the manager's current index gets the theme color, and every
        // other item gets the text color; the text below applies the same test.
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(menuItem.getId() == getSelectedIndex() ? theme.getThemeColor() : theme.getTextColor()));
    }

    @Override
    protected void applyTextTheme(TextView textView, MenuItem2 menuItem, Theme theme) {
        super.applyTextTheme(textView, menuItem, theme);
        textView.setTextColor(menuItem.getId() == getSelectedIndex() ? theme.getThemeColor() : theme.getTextColor());
        textView.setSelected(true);
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> menuItems = new ArrayList<>();
        List<Effect> effects = effectManager.getEffects();
        // The loop starts at 1, so the preset at position 0 never appears; keeping i as the id
        // ties each item to its list position.
        for (int i = 1; i < effects.size(); i++) {
            Effect effect = effects.get(i);
            int iconId = getEffectIcon(effect);
            MenuItem2 menuItem = MenuItem2.create(i);
            menuItem.setTitle(effect.getName());
            menuItem.setIcon(iconId);
            menuItems.add(menuItem);
        }
        return menuItems;
    }

    @Override
    protected int measureWidth(List<MenuItem2> menuItems) {
        // The measured width is capped at 66% of the screen, e.g. a 1080 px screen allows at most
        // 712 px.
        return Math.min(super.measureWidth(menuItems), (int) (ScreenUtils.getScreenWidth(activity) * 0.66f));
    }

}

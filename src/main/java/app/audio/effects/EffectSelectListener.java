/*
 * Builds themed dialogs for the effect screens and hands each choice to the shared EffectManager
 * or AudioSessionManager, which store and apply it. Saving and renaming share one input builder
 * and one name check, so both refuse an empty name and a name already used by an effect of the
 * current equalizer type. A long press opens a rename and delete menu only for ids above the
 * preset range. The reverb menu stores the picked index, then pushes it to whichever equalizer
 * activity or fragments are showing.
 */
package app.audio.effects;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.lb.library.DensityUtils;
import com.lb.library.EditTextUtils;
import com.lb.library.ToastUtils;
import com.lb.library.dialog.DialogHelper;
import com.lb.library.dialog.DialogUtils;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.EqualizerFragment;
import com.prisario.music.entity.Effect;

import app.core.skin.theme.ThemeManager;
import app.database2.DatabaseManager;
import app.music.util.ThemeDialogs;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.Arrays;

/**
 * The effect screens' dialogs: saving the current band levels as a new effect, renaming or
 * deleting one of the user's effects (long press in the effect menu) and picking the reverb.
 */
public class EffectSelectListener {

    /**
     * Ids up to 23 are the built-in presets, which can't be renamed or deleted.
     */
    private static final int LAST_PRESET_ID = 23;

    private final BaseActivity activity;

    public EffectSelectListener(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Looked up on each use; AudioSessionManager creates and restores the manager on the first
     * call.
     */
    private EffectManager getEffectManager() {
        return AudioSessionManager.getInstance().getEffectManager();
    }

    /**
     * Asks for a name (a free numbered one is proposed) and adds the current levels under it.
     */
    public void saveEffect() {
        // The proposed name comes pre-selected by createInput, so typing replaces it.
        final EditText input = createInput(getEffectManager().createNewEffectName(activity));
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(activity);
        builder.title = activity.getString(R.string.equalizer_save_effect);
        builder.contentView = input;
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = EditTextUtils.getText(input, true);
                // A refused name returns before dismiss(), after checkName has shown its toast.
                if (!checkName(name)) {
                    return;
                }
                // The new effect starts from the current effect, then gets id 0, the typed name, a
                // non-preset flag and the current equalizer type, which is the same type checkName
                // searched for duplicates.
                Effect effect = getEffectManager().getCurrentEffect().copy();
                effect.setId(0);
                effect.setName(name);
                effect.setPreset(false);
                effect.setDevice(VolumeUtils.getEqualizerType());
                getEffectManager().addEffect(effect);
                dialog.dismiss();
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Offers renaming and deleting for the user's own effects; presets have no options.
     */
    public void onEffectLongClick(final Effect effect) {
        // Any id up to 23 returns with no menu; id 24 is the first that gets one.
        if (effect.getId() <= LAST_PRESET_ID) {
            return;
        }
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(activity);
        builder.title = effect.getName();
        // The click position follows this order: 0 renames, and any other position deletes.
        builder.items = Arrays.asList(activity.getString(R.string.rename), activity.getString(R.string.delete));
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // All open dialogs are closed first, so the rename dialog is not stacked on the
                // menu.
                DialogHelper.dismissAll();
                if (position == 0) {
                    renameEffect(effect);
                } else {
                    getEffectManager().removeEffect(effect);
                }
            }
        };
        DialogUtils.show(activity, builder);
    }

    private void renameEffect(final Effect effect) {
        final EditText input = createInput(effect.getName());
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(activity);
        builder.title = activity.getString(R.string.rename);
        builder.contentView = input;
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = EditTextUtils.getText(input, true);
                // Tested before checkName, so an unchanged name never reaches the database lookup;
                // either refusal returns without renaming or dismissing.
                if (name.equals(effect.getName()) || !checkName(name)) {
                    return;
                }
                getEffectManager().renameEffect(effect, name);
                dialog.dismiss();
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * An empty name or one an effect of this equalizer type already has is refused with a toast.
     */
    private boolean checkName(String name) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(activity, R.string.equalizer_edit_input_error);
            return false;
        }
        // Names are unique per equalizer type only, so the same name may exist among the other
        // type's effects.
        if (DatabaseManager.getInstance().effectExists(name, VolumeUtils.getEqualizerType())) {
            ToastUtils.show(activity, R.string.equalizer_name_exists);
            return false;
        }
        return true;
    }

    private EditText createInput(String text) {
        EditText input = new EditText(activity);
        // 16 dp is converted to pixels for the screen's density and used on all four sides.
        int padding = DensityUtils.dp2px(activity, 16);
        input.setPadding(padding, padding, padding, padding);
        input.setSingleLine();
        input.setText(text);
        // Selecting everything lets the first keystroke replace the proposed or old name.
        input.selectAll();
        // Colours come from the theme that is current when the input is built: its text colour and
        // its theme colour.
        EditTextUtils.setColors(input, ThemeManager.getInstance().getCurrentTheme().getTextColor(),
                ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        return input;
    }

    /**
     * Lists the reverbs (R.array.equalizer_free_verb) with the current one marked; picking one
     * applies and keeps it and updates the reverb labels of the screen.
     */
    public void showReverbMenu() {
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(activity);
        builder.title = activity.getString(R.string.equalizer_reverb);
        // Each item's list position is the reverb index that gets stored and applied, so the
        // array's order defines the indices.
        builder.items = Arrays.asList(activity.getResources().getStringArray(R.array.equalizer_free_verb));
        // Read through AudioSessionManager, so the stored settings are loaded before the current
        // reverb is marked.
        builder.selectedIndex = AudioSessionManager.getInstance().getReverbIndex();
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogHelper.dismissAll();
                // Stores and applies the index, but ReverbController gets it only while the sound
                // effect group is off, because applyEffectLevels uses the group preset's reverb
                // while the group is on.
                AudioSessionManager.getInstance().setReverbIndex(position, true);
                showReverb(position);
            }
        };
        DialogUtils.show(activity, builder);
    }

    private void showReverb(int index) {
        // When the host is the equalizer activity, it updates its own reverb label.
        if (activity instanceof ActivityEqualizer) {
            ((ActivityEqualizer) activity).showReverb(index);
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped, so only fragments whose view exists are
            // updated.
            if (fragment instanceof EqualizerFragment && fragment.getView() != null) {
                ((EqualizerFragment) fragment).updateReverbText(index);
            }
        }
    }
}

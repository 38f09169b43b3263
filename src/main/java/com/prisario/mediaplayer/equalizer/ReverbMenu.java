/*
 * Shows AlertDialogs on the given activity, applies the user's choice through EqualizerManager,
 * then calls the optional Listener so the screen redraws. Rename and delete run their EffectDao
 * work through TaskExecutor and post the outcome back through MainHandler. The manager and the
 * listener are only touched inside that posted runnable. Every listener call checks it for null
 * first.
 */
package com.prisario.mediaplayer.equalizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;
import com.lb.library.handler.TaskExecutor;

import app.database.EffectDao;
import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * The equalizer screen's menus: the reverb preset picker, resetting the hand-made band levels,
 * and renaming or deleting a saved equalizer preset. Results go to the screen through Listener.
 */
public class ReverbMenu {

    /**
     * The equalizer screen, told what to show after a change.
     */
    public interface Listener {
        void applyEffect(Effect effect);

        void showReverb(int reverb);

        void showEffectType(String name, int presetId);
    }

    private final Activity activity;
    /**
     * The listener is null until setListener is called, and each callback checks for that.
     */
    private Listener listener;

    public ReverbMenu(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Lets the user pick the reverb preset.
     */
    public void show() {
        final String[] reverbs = activity.getResources().getStringArray(R.array.video_equize_reverb);
        // The stored index preselects a row, so the string array has to list the reverbs in
        // preset-index order.
        int current = EqualizerManager.getInstance().getReverbPreset();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.video_reverb_title)
                .setSingleChoiceItems(reverbs, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped row index is saved as the preset directly, e.g. the third row
                        // sets preset 2.
                        dialog.dismiss();
                        EqualizerManager.getInstance().setReverbPreset(which, true);
                        if (listener != null) {
                            listener.showReverb(which);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Drops the hand-made band levels: every band goes back to 0 in the custom preset.
     */
    public void reset() {
        // Calling setEffect with save set to true both stores the flat bands and pushes them to
        // the equalizer. The listener then receives the same object.
        Effect flat = Effect.createCustom();
        EqualizerManager.getInstance().setEffect(flat, true);
        if (listener != null) {
            listener.applyEffect(flat);
            listener.showEffectType(flat.getName(), flat.getPresetId());
        }
    }

    /**
     * Offers renaming the preset and, when canDelete is set (the user's own presets), deleting it.
     */
    public void editEffect(final Effect effect, final boolean canDelete) {
        // Rename is always item 0 and delete item 1, and the click handler relies on that order.
        // Without canDelete only item 0 exists, so the delete branch cannot be reached.
        String[] actions = canDelete
                ? new String[]{activity.getString(R.string.video_effect_rename), activity.getString(R.string.video_effect_delete)}
                : new String[]{activity.getString(R.string.video_effect_rename)};
        new AlertDialog.Builder(activity)
                .setTitle(effect.getName())
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            showRenameDialog(effect);
                        } else {
                            deleteEffect(effect);
                        }
                    }
                })
                .show();
    }

    private void showRenameDialog(final Effect effect) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(effect.getName());
        // This puts the cursor at the end of the current name.
        input.setSelection(input.length());
        new AlertDialog.Builder(activity)
                .setTitle(R.string.video_effect_rename)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed first. A blank name shows a toast and returns, and
                        // the dialog still closes because its buttons dismiss it.
                        String name = input.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            ToastUtils.show(activity, R.string.video_effect_name_empty);
                            return;
                        }
                        renameEffect(effect, name);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void renameEffect(final Effect effect, final String name) {
        // The change is made on a copy, so the passed effect keeps its old name.
        final Effect renamed = effect.copy();
        renamed.setName(name);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // If containsEffectWithName reports the name as taken, the user sees a toast.
                // containsEffectNamed is only called when the name is free, and its result decides
                // whether the current effect is updated.
                final boolean taken = EffectDao.containsEffectWithName(renamed);
                final boolean done = !taken && EffectDao.containsEffectNamed(renamed);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (taken) {
                            ToastUtils.show(activity, R.string.video_effect_name_exists);
                            return;
                        }
                        // The manager is only updated when the renamed effect is the one in use
                        // (same preset id), so the saved current name follows the rename.
                        if (done && EqualizerManager.getInstance().getCurrentEffect().getPresetId() == renamed.getPresetId()) {
                            EqualizerManager.getInstance().setEffect(renamed, true);
                            if (listener != null) {
                                listener.showEffectType(renamed.getName(), renamed.getPresetId());
                            }
                        }
                    }
                });
            }
        });
    }

    private void deleteEffect(final Effect effect) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The fallback is read only when containsEffect returns true and the deleted
                // effect is the current one. Otherwise the fallback stays null.
                boolean deleted = EffectDao.containsEffect(effect);
                final Effect fallback = deleted && EqualizerManager.getInstance().getCurrentEffect().getPresetId() == effect.getPresetId()
                        ? EffectDao.getEffect(5) : null;
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // A null fallback leaves the current effect and the screen unchanged.
                        if (fallback != null) {
                            EqualizerManager.getInstance().setEffect(fallback, true);
                            if (listener != null) {
                                listener.applyEffect(fallback);
                                listener.showEffectType(fallback.getName(), fallback.getPresetId());
                            }
                        }
                    }
                });
            }
        });
    }
}

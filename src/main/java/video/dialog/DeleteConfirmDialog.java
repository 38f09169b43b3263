/*
 * Confirmation dialog that builds its title and message from a mode and from the item, item list
 * or set in its arguments, then acts when OK is pressed. initTexts runs first in onCreateView and
 * fixes the mode and, for a list, deleteType, which onClick reads later. In delete mode, OK
 * gathers the chosen items into one list and hands it to HideCleaner.deleteMedia, either deleting
 * files or passing the hide toggle's state. This depends on the items' checked flag and the
 * toggle. Other modes stop playback or update MediaDao and notify the player. Closing the dialog
 * may resume playback in the video player activity.
 */
package video.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlayerItemHelper;
import com.prisario.video.activity.VideoPlayActivity;
import com.prisario.video.activity.base.VideoBaseFragment;
import com.prisario.video.activity.base.VideoDialogSkin;
import com.lb.library.ColorUtils;
import com.lb.library.dialog.DialogHelper;

import app.database.MediaDao;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.video.util.HideCleaner;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频相关删除对话框
 */
public class DeleteConfirmDialog extends VideoDialogSkin implements View.OnClickListener {

    /**
     * Modes are read back from the "mode" argument. The three factories below store only
     * MODE_DELETE, and any value outside 1 to 5 makes initTexts throw.
     */
    private static final int MODE_DELETE = 1;
    private static final int MODE_EXIT = 2;
    private static final int MODE_CLEAR_RECENT = 3;
    private static final int MODE_DELETE_FILE = 4;
    private static final int MODE_DELETE_LIST_FILE = 5;

    /**
     * Filled by initTexts, which must run before onCreateView sets them on the title and message
     * views.
     */
    private String message, title;

    private int mode;
    /**
     * Starts at -1 and is set by initTexts only in the list case, from the "type" argument. On OK,
     * the single-item and set cases overwrite it with the item's media type or the set's scope
     * before it reaches HideCleaner.
     */
    private int deleteType = -1;

    /**
     * Toggle whose selected state becomes the hide flag when no file deletion is requested. It
     * starts selected when "from_file_manager" was passed as true.
     */
    private ImageView deleteSelect;

    /**
     * Single-item form. The boolean is stored as "from_file_manager", which preselects the hide
     * toggle and keeps the extra row from being shown.
     */
    public static DeleteConfirmDialog newInstance(MediaItem toDelete, boolean deleteCheckd) {
        Bundle b = new Bundle();
        b.putInt("mode", MODE_DELETE);
        b.putBoolean("from_file_manager", deleteCheckd);
        b.putParcelable("music", toDelete);
        DeleteConfirmDialog dialog = new DeleteConfirmDialog();
        dialog.setArguments(b);
        return dialog;
    }

    /**
     * List form. The type picks the message in initTexts: 0 gives the music wording and anything
     * else the video wording. It is later passed on to HideCleaner.
     */
    public static DeleteConfirmDialog newInstance(ArrayList<MediaItem> toDeleted, int type) {
        Bundle b = new Bundle();
        b.putInt("mode", MODE_DELETE);
        b.putParcelableArrayList("musics", toDeleted);
        b.putInt("type", type);
        DeleteConfirmDialog dialog = new DeleteConfirmDialog();
        dialog.setArguments(b);
        return dialog;
    }

    /**
     * Set form. The set's items are only looked up through MediaDao.getMediaItemsInSet when OK is
     * pressed.
     */
    public static DeleteConfirmDialog newInstance(MediaSet toDeleted) {
        Bundle b = new Bundle();
        b.putInt("mode", MODE_DELETE);
        b.putParcelable("set", toDeleted);
        DeleteConfirmDialog dialog = new DeleteConfirmDialog();
        dialog.setArguments(b);
        return dialog;
    }

    /**
     * Passes the flags on in a different order than it receives them: type, then delete, then
     * hide.
     */
    private void deleteMediaItems(final List<MediaItem> musics, final boolean hide, final boolean delete, final int type) {
        HideCleaner.deleteMedia(activity, musics, type, delete, hide);
    }

    @SuppressLint("StringFormatInvalid")
    private void initTexts() {
        // The mode is cached in the field so onClick and onCreateView can branch on it without
        // reading the arguments again.
        mode = getArguments().getInt("mode");
        switch (mode) {
            case MODE_DELETE: {
                title = getString(R.string.video_equalizer_edit_delete);
                MediaItem toDel = getArguments().getParcelable("music");
                MediaSet toDelSet = getArguments().getParcelable("set");
                // Arguments are tested in the order item, set, list. Each factory here stores only
                // one of them, so the first non-null one picks the message.
                if (toDel != null) {
                    message = getString(R.string.video_dlg_delete_file_tip, toDel.getTitle());
                } else if (toDelSet != null) {
                    // A set with scope 0 gets the album wording and any other scope the video
                    // folder wording, both formatted with the set's name.
                    message = getString(toDelSet.getScope() == 0 ? R.string.dlg_delete_album_tip : R.string.video_delete_video_folder_message, toDelSet.getName());
                } else {
                    deleteType = getArguments().getInt("type");
                    message = getString(deleteType == 0 ? R.string.delete_musics : R.string.video_delete_video);
                }
            }
            break;
            case MODE_EXIT:
                title = getString(R.string.video_slidingmenu_exit).toString();
                title = getString(R.string.video_slidingmenu_exit);
                message = getString(R.string.scan_interrupt);
                break;
            case MODE_CLEAR_RECENT:
                title = getString(R.string.clear);
                title = getString(R.string.clear);
                message = getString(R.string.clear_message);
                break;
            case MODE_DELETE_FILE:
                title = getString(R.string.clear);
                title = getString(R.string.clear);
                message = getString(R.string.clear_message);
                break;
            case MODE_DELETE_LIST_FILE: {
                MediaSet set = getArguments().getParcelable("set");
                title = getString(R.string.video_equalizer_edit_delete);
                // A missing set formats the message with an empty name instead of failing.
                message = getString(R.string.list_delete_msg, set != null ? set.getName() : "");
            }
            break;
            default:
                throw new IllegalArgumentException("Illegal mode : " + mode);
        }
    }

    @Override
    public void onClick(View view) {
        // The toggle image and its label share one case, so tapping either one flips the hide
        // choice.
        switch (view.getId()) {
            case R.id.dialog_commen_delete_select:
            case R.id.dialog_commen_delete_tip:
                deleteSelect.setSelected(!deleteSelect.isSelected());
                break;
            case R.id.dialog_button_ok:
                // Clears the activity's playing-before-dialog flag before the action runs and
                // before dismiss() below leads to onDismiss, which asks the activity whether to
                // resume.
                if (activity instanceof VideoPlayActivity) {
                    ((VideoPlayActivity) activity).setPlayingBeforeDialog(false);
                }
                if (mode == MODE_CLEAR_RECENT) {
                    // Clearing stops playback through AudioController and, when this dialog is
                    // nested in a VideoBaseFragment, also dismisses that parent.
                    AudioController.getInstance().stopAndClear();
                    Fragment fragment = getParentFragment();
                    if (fragment != null && fragment instanceof VideoBaseFragment) {
                        ((VideoDialogSkin) getParentFragment()).dismiss();
                    }
                } else if (mode == MODE_DELETE) {
                    MediaItem toDel = getArguments().getParcelable("music");
                    MediaSet toDelSet = getArguments().getParcelable("set");
                    List<MediaItem> toDels = getArguments().getParcelableArrayList("musics");
                    // The toggle is read at confirm time, not when the dialog opened.
                    boolean hideMusic = deleteSelect.isSelected();
                    // A checked item means the file itself is deleted. For a list, only the first
                    // item's flag is consulted, in the else branch below.
                    boolean deleteFile = toDel != null && toDel.isChecked();
                    if (toDel != null) {
                        toDels = new ArrayList<>(1);
                        toDels.add(toDel);
                        deleteType = toDel.getMediaType();
                    } else if (toDelSet != null) {
                        // The set's scope becomes the delete type for the items looked up here.
                        toDels = MediaDao.getMediaItemsInSet(toDelSet.getScope(), toDelSet, false);
                        deleteType = toDelSet.getScope();
                    } else {
                        deleteFile = toDels.get(0).isChecked();
                    }
                    // Example: a single checked item makes deleteFile true, so the item goes out
                    // with hide and delete both true, whatever the toggle shows. An unchecked item
                    // goes out with the toggle's state as hide and delete false.
                    if (toDels != null) {
                        int type = deleteType;
                        if (deleteFile) {
                            deleteMediaItems(toDels, true, true, type);
                        } else {
                            deleteMediaItems(toDels, hideMusic, false, type);
                        }
                    }
                } else if (mode == MODE_DELETE_FILE) {
                    MediaSet mediaSet = getArguments().getParcelable("set");
                    if (mediaSet == null) {
                        // Returning here skips the fall-through, so the dialog stays open when the
                        // set argument is missing.
                        return;
                    }
                    MediaDao.containsMediaSet(mediaSet);
                    AudioController.getInstance().notifyMusicListChanged();
                } else if (mode == MODE_DELETE_LIST_FILE) {
                    MediaSet set = getArguments().getParcelable("set");
                    if (set == null) {
                        return;
                    }
                    // The single set is wrapped in a list by PlayerItemHelper.toList before
                    // inserting, then the player is told its lists changed.
                    MediaDao.insertMediaSets(PlayerItemHelper.toList(set));
                    AudioController.getInstance().notifyMusicListChanged();
                } else if (mode != MODE_EXIT) {
                    throw new IllegalArgumentException("Illegal mode : " + mode);
                }
                // falls through: the dialog closes after the action
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initTexts();
        View layout = inflater.inflate(R.layout.video_dialog_commen, null);
        ((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
        ((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
        View extralLayout = layout.findViewById(R.id.dialog_commen_extra_layout);
        deleteSelect = (ImageView) extralLayout.findViewById(R.id.dialog_commen_delete_select);
        deleteSelect.setOnClickListener(this);
        extralLayout.findViewById(R.id.dialog_commen_delete_tip).setOnClickListener(this);
        MediaItem toDel = getArguments().getParcelable("music");
        List<MediaItem> toDels = getArguments().getParcelableArrayList("musics");
        boolean fromFileManager = getArguments().getBoolean("from_file_manager", false);
        // The toggle state mirrors the file-manager flag each time the view is created.
        deleteSelect.setSelected(fromFileManager);
        // The extra row with the toggle is made visible only in delete mode, when not from the
        // file manager and the item, or the first list item, is unchecked. The set form stores
        // neither argument, so it never shows the row here.
        if (MODE_DELETE == mode && !fromFileManager) {
            if (toDel != null) {
                if (!toDel.isChecked()) {
                    extralLayout.setVisibility(View.VISIBLE);
                }
            }
            if (toDels != null) {
                if (!toDels.get(0).isChecked()) {
                    extralLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        layout.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        layout.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        // Theme is applied once all views are set up, so tagged views reach applyTheme below.
        ThemeManager.getInstance().applyTheme(layout, this);
        return layout;
    }

    @Override
    public void onDestroyView() {
        // DialogHelper is told about the destruction before the base class tears the view down.
        DialogHelper.onDialogDestroyed(activity);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (activity instanceof VideoPlayActivity) {
            // Playback is toggled only when the activity reports it should resume. togglePlayPause
            // flips the current state instead of forcing play.
            if (((VideoPlayActivity) activity).shouldResumeAfterDialog()) {
                AudioController.getInstance().togglePlayPause();
            }
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogSmallView".equals(tag)) {
            if (view instanceof TextView) {
                // Dark themes use translucent white text and light themes an opaque grey.
                int color = theme.isDark() ? 0x8affffff : 0xff585858;
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                int color = theme.isDark() ? 0x4fffffff : 0x61000000;
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(color, theme.getThemeColor()));
            }
        }
        // Untagged views and other view types go to the base class, which also runs for matched
        // views because nothing returns early.
        return super.applyTheme(theme, tag, view);
    }

}

/*
 * Static builders for the video screens' themed dialogs. Confirmation dialogs are built with
 * ThemeDialogs.newThemeMenu and shown with DialogUtils.show, and they act only in the positive
 * listener. Hide, unhide and rename pass their work to HideCleaner, and the duplicate dialogs pass
 * theirs to MediaDao and AudioController. The three settings pickers use MaterialDialog.Params
 * instead. Each starts on the index stored in VideoPrefs, saves the tapped position back, and asks
 * VideoSettingsActivity to refresh its label. Each method needs a live Activity, because it reads
 * strings from it and shows the dialog on it.
 */
package video.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaItemGroup;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlayerItemHelper;
import com.prisario.video.activity.VideoActivityFilterDuplicate;
import com.prisario.video.activity.VideoSettingsActivity;
import com.lb.library.FileUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;
import com.lb.library.dialog.DialogHelper;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.dialog.MaterialDialog;

import app.core.skin.theme.ThemeManager;
import app.database.MediaDao;
import app.video.util.VideoPrefs;
import app.core.video.util.MediaSetUtils;
import app.music.util.ThemeDialogs;
import app.common.ViewThemeApplier;
import app.video.util.HideCleaner;
import app.video.util.VideoFileUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoDialogs {

    /**
     * On OK, the whole list is written through MediaDao.insertMediaItems with false and becomes
     * the new AudioController queue. Listeners are then notified, and a
     * VideoActivityFilterDuplicate host is asked to remove items. Cancel attaches no listener, so
     * it only closes the dialog.
     */
    public static void showDeleteDuplicateFilesDialog(Activity activity, List<MediaItem> mediaItems) {
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(activity);
        builder.title = activity.getString(R.string.video_delete_duplicate_files_dialog_title);
        builder.message = activity.getString(R.string.video_delete_duplicate_mul_dialog_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The same mediaItems list goes to the database call and to the queue. The steps
                // run in a fixed order: store, replace the queue, notify, then update the host
                // screen.
                MediaDao.insertMediaItems(mediaItems, false);
                AudioController.getInstance().replaceQueueAndPlay(mediaItems);
                AudioController.getInstance().notifyMusicListChanged();
                // The instanceof guard lets any Activity show this dialog. Only
                // VideoActivityFilterDuplicate gets the removeMediaItem(null, true) call; other
                // hosts skip the screen update.
                if (activity instanceof VideoActivityFilterDuplicate) {
                    ((VideoActivityFilterDuplicate) activity).removeMediaItem(null, true);
                }
                dialog.dismiss();
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Works on one group of duplicates. The first item is kept out of the stored list and the rest
     * are written and queued. The group's own item list is changed in place, so callers holding
     * the group see it shrink by one.
     */
    public static void showDeleteDuplicateSingleDialog(final Activity activity, final MediaItemGroup itemGroup) {
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(activity);
        builder.title = activity.getString(R.string.video_delete_duplicate_files_dialog_title);
        builder.message = activity.getString(R.string.video_delete_duplicate_single_files_dialog_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // A separate list is handed to MediaDao, while the queue below receives the
                // group's own list. After the removal both hold the same items.
                List<MediaItem> list = new ArrayList<>();
                if (!itemGroup.getItems().isEmpty()) {
                    // Removing index 0 changes the group itself. For a group holding [a, b, c], a
                    // is dropped, list becomes [b, c], and the group now also holds [b, c]. An
                    // empty group skips this, so list stays empty.
                    itemGroup.getItems().remove(0);
                    list.addAll(itemGroup.getItems());
                }
                MediaDao.insertMediaItems(list, false);
                // The queue is built from the group's list after the first item was removed, not
                // from the copy.
                AudioController.getInstance().replaceQueueAndPlay(itemGroup.getItems());
                AudioController.getInstance().notifyMusicListChanged();
                // Unlike the multi-item dialog, this passes the group's own media item and false
                // to removeMediaItem.
                if (activity instanceof VideoActivityFilterDuplicate) {
                    ((VideoActivityFilterDuplicate) activity).removeMediaItem(itemGroup.getMediaItem(), false);
                }
                dialog.dismiss();
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * On OK, the items and listSize are passed to HideCleaner.unhide unchanged. Nothing else
     * happens here.
     */
    public static void showUnhideMediaDialog(final Activity activity,
                                             final ArrayList<MediaItem> items,
                                             final int listSize) {
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(activity);
        builder.title = activity.getString(R.string.video_unhide_media_dialog_title);
        builder.message = activity.getString(R.string.video_unhide_media_dialog_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                HideCleaner.unhide(
                        activity, items,
                        listSize);
                dialog.dismiss();
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Passes false as the last argument to HideCleaner.hide, where showHideSingleMediaDialog
     * forwards its caller's flag instead.
     */
    public static void showHideMediaDialog(final Activity activity,
                                           final ArrayList<MediaItem> mediaItems,
                                           final int size) {
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(activity);
        builder.title = activity.getString(R.string.video_hide_media_dialog_title);
        builder.message = activity.getString(R.string.video_hide_media_dialog_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                HideCleaner.hide(
                        activity,
                        mediaItems,
                        size, false);
                dialog.dismiss();
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * The media set's name serves both as the initial text of the edit field and as the folder
     * path. The new path is the parent of that name joined with the typed text. For a name
     * "/sdcard/Movies" and input "Clips", the target is "/sdcard/Clips". The folder is renamed
     * only when the input is non-empty and nothing exists at the target.
     */
    public static void showRenameFolderDialog(final Activity activity, final MediaSet mediaSet) {
        View customView = LayoutInflater.from(activity).inflate(R.layout.video_layout_rename_folder,
                null);

        final DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(activity);
        builder.contentView = customView;
        builder.title = activity.getString(R.string.rename);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        final AppCompatEditText editText = customView.findViewById(R.id.create_folder_et);
        editText.setText(mediaSet.getName());
        // The theme tag "TAG_DIALOG_EDIT_TEXT" is applied to the edit field before the input
        // filters and keyboard are set up.
        ThemeManager.getInstance().applyTheme(editText, ViewThemeApplier.INSTANCE,
                "TAG_DIALOG_EDIT_TEXT");
        VideoFileUtils.addRenameFilters(editText, activity);
        editText.setSelectAllOnFocus(true); // 让输入框里已存在的文本处于全选状态
        // The keyboard is requested before the dialog is shown, so the field can take input as
        // soon as it opens.
        KeyboardUtils.showSoftInput(editText, activity);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                String editName = editText.getText().toString();
                // The text is not trimmed here, so only a zero-length entry is refused; a name of
                // spaces goes on to the existence check. The early returns skip dialog.dismiss(),
                // which is called only after a rename is started.
                if (TextUtils.isEmpty(editName)) {
                    ToastUtils.show(activity,
                            R.string.video_folder_name_null);
                    return;
                }
                String mediaSetPath = mediaSet.getName();
                String targetPath = new File(mediaSetPath).getParent() + File.separator + editName;
                // Any existing file or folder at the target blocks the rename, with a toast.
                if (new File(targetPath).exists()) {
                    ToastUtils.show(activity,
                            R.string.name_exist);
                    return;
                }
                HideCleaner.renameFolder(activity, mediaSetPath, targetPath);
                dialog.dismiss();
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * A three-choice picker for the resume-play mode. The tapped list position, 0 to 2 in the
     * order the strings are added, is stored as the mode, so the list order must match the stored
     * values.
     */
    public static void showResumePlayDialog(final VideoSettingsActivity activity) {
        MaterialDialog.Params paramBaseBuilder = ThemeDialogs.newThemeBuilder(activity);
        paramBaseBuilder.message = activity.getString(
                R.string.video_setting_resume_play);
        List<String> list = new ArrayList<>(3);
        list.add(activity.getString(R.string.video_setting_resume_play_sub1));
        list.add(activity.getString(R.string.video_setting_resume_play_sub2));
        list.add(activity.getString(R.string.video_setting_resume_play_sub3));
        paramBaseBuilder.selectedIndex = VideoPrefs.getInstance().getResumePlayMode();
        paramBaseBuilder.items = list;
        paramBaseBuilder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position,
                                    long id) {
                // All dialogs are closed before the new value is saved and the activity's label is
                // refreshed from it.
                DialogHelper.dismissAll();
                VideoPrefs.getInstance().setResumePlayMode(position);
                activity.updateResumePlayText();
            }
        };
        MaterialDialog.show(activity, paramBaseBuilder);
    }

    /**
     * A three-choice picker for screen orientation. It works like the resume-play picker: the
     * stored value is the list position, and updateScreenText refreshes the label afterwards.
     */
    public static void showScreenOrientationDialog(final VideoSettingsActivity activity) {
        MaterialDialog.Params paramBaseBuilder = ThemeDialogs.newThemeBuilder(activity);
        paramBaseBuilder.message = activity.getString(
                R.string.video_settings_screen_orientation);
        List<String> list = new ArrayList<>(3);
        list.add(activity.getString(R.string.video_settings_screen_orientation_case1));
        list.add(activity.getString(R.string.video_settings_screen_orientation_case2));
        list.add(activity.getString(R.string.video_settings_screen_orientation_case3));
        paramBaseBuilder.selectedIndex = VideoPrefs.getInstance().getScreenOrientation();
        paramBaseBuilder.items = list;
        paramBaseBuilder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position,
                                    long id) {
                DialogHelper.dismissAll();
                VideoPrefs.getInstance().setScreenOrientation(position);
                activity.updateScreenText();
            }
        };
        MaterialDialog.show(activity, paramBaseBuilder);
    }

    /**
     * A five-choice picker for the video size filter. The position is saved first,
     * updateVideoSize(false) is called, and then a toast is shown. Position 0 has its own message.
     * Positions 1 to 4 fill one message with "5M", "10M", "20M" or "30M". For example, a tap on
     * position 2 stores 2 and shows the message with "10M".
     */
    public static void showVideoSizeDialog(final VideoSettingsActivity activity) {
        MaterialDialog.Params paramBaseBuilder = ThemeDialogs.newThemeBuilder(activity);
        paramBaseBuilder.message = activity.getString(R.string.video_settings_video_size);
        List<String> list = new ArrayList<>(5);
        list.add(activity.getString(R.string.video_settings_video_size_case1));
        list.add(activity.getString(R.string.video_settings_video_size_case2));
        list.add(activity.getString(R.string.video_settings_video_size_case3));
        list.add(activity.getString(R.string.video_settings_video_size_case4));
        list.add(activity.getString(R.string.video_settings_video_size_case5));
        paramBaseBuilder.selectedIndex = VideoPrefs.getInstance().getVideoSizeFilter();
        paramBaseBuilder.items = list;
        paramBaseBuilder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position,
                                    long id) {
                DialogHelper.dismissAll();
                VideoPrefs.getInstance().setVideoSizeFilter(position);
                activity.updateVideoSize(false);
                if (position == 0) {
                    ToastUtils.show(activity,
                            R.string.video_settings_video_size_toast0);
                } else if (position == 1) {
                    ToastUtils.show(activity,
                            activity.getString(R.string.video_settings_video_size_toast1, "5M"));
                } else if (position == 2) {
                    ToastUtils.show(activity,
                            activity.getString(R.string.video_settings_video_size_toast1, "10M"));
                } else if (position == 3) {
                    ToastUtils.show(activity,
                            activity.getString(R.string.video_settings_video_size_toast1, "20M"));
                } else if (position == 4) {
                    ToastUtils.show(activity,
                            activity.getString(R.string.video_settings_video_size_toast1, "30M"));
                }
            }
        };
        MaterialDialog.show(activity, paramBaseBuilder);
    }

    /**
     * The single item is wrapped with PlayerItemHelper.asList so it can share HideCleaner.hide
     * with the list dialog. The position and dismiss flag are passed through as given.
     */
    public static void showHideSingleMediaDialog(final Activity activity, final MediaItem mediaItem,
                                                 final int position, final boolean dismiss) {
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(activity);
        builder.title = activity.getString(R.string.video_hide_media_dialog_title);
        builder.message = activity.getString(R.string.video_hide_media_dialog_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                HideCleaner.hide(activity, PlayerItemHelper.asList(mediaItem), position, dismiss);
                dialog.dismiss();
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Only the base name is editable. The parent folder and suffix are taken from the current path
     * before the dialog opens, and the suffix is added back after the typed name. The rename goes
     * ahead only when the trimmed name is non-empty, differs from the current base name, and no
     * file exists at the new path.
     */
    public static void showRenameVideoDialog(final Activity activity, final MediaItem video) {
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(activity);
        builder.title = activity.getString(R.string.video_rename);
        View customView = LayoutInflater.from(activity).inflate(R.layout.video_dialog_video_rename,
                null);
        final EditText editText = (EditText) customView.findViewById(R.id.video_rename_edit);
        ThemeManager.getInstance().applyTheme(editText, ViewThemeApplier.INSTANCE,
                "TAG_DIALOG_EDIT_TEXT");
        builder.contentView = customView;
        builder.softInputMode = 37;
        editText.setSelectAllOnFocus(true); // 让输入框里已存在的文本处于全选状态
        KeyboardUtils.showSoftInput(editText, activity);
        // filePath, fileName and suffix are computed once here and captured by the listener, so
        // each click compares against the name the dialog opened with.
        String path = video.getPath();
        final String filePath = new File(path).getParent();
        final String fileName = FileUtils.getBaseName(path);
        final String suffix = FileUtils.getExtension(path, true);
        editText.setText(fileName);
        VideoFileUtils.addRenameFilters(editText, activity);
        builder.positiveText = activity.getString(R.string.confirm);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // Trimmed before checking, so surrounding spaces are dropped and a name of only
                // spaces counts as empty.
                String editName = editText.getText().toString().trim();
                if (TextUtils.isEmpty(editName)) {
                    ToastUtils.show(activity,
                            R.string.video_input_error);
                    return;
                }
                // An unchanged name needs no rename; checked before the existence check,
                // since the unchanged target is the file itself
                if (fileName.equals(editName)) {
                    KeyboardUtils.hideSoftInput(editText, activity);
                    ToastUtils.show(activity, R.string.video_rename_success);
                    dialog.dismiss();
                    return;
                }
                // The suffix is appended straight after the new name. For a folder "/sdcard/a" and
                // input "trip", the path is "/sdcard/a/trip" followed by the original suffix.
                String targetPath = filePath + File.separator + editName + suffix;
                if (new File(targetPath).exists()) {
                    ToastUtils.show(activity,
                            R.string.video_name_exist);
                    return;
                }
                // The keyboard is hidden before HideCleaner.renameMedia runs and the dialog
                // closes.
                KeyboardUtils.hideSoftInput(editText, activity);
                HideCleaner.renameMedia(activity, video, targetPath);
                dialog.dismiss();
            }
        };
        DialogUtils.show(activity, builder);
    }
}

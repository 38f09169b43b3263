/*
 * Shows the playlist backup files as a list labelled by modification time and restores the one
 * that is tapped. createContentView builds the list and calls loadBackups, which fills backupFiles
 * and backupNames in the same order, so one row position picks both a label and a file. The
 * adapter renders backupNames through holders. A holder's click dismisses the dialog, shows
 * progress and runs the restore on BackgroundExecutor. On success it pushes the musics of set -1
 * to AudioController, then dismisses dialogs and shows a result toast.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.CollectionUtils;
import com.lb.library.TimeUtils;
import com.lb.library.ToastUtils;
import com.lb.library.dialog.DialogHelper;
import com.lb.library.progress.ProgressHelper;

import app.music.backup.PlaylistBackup;
import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupListDialog extends BaseDialogFragment {
    private BackupListAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    /**
     * Kept index-aligned with backupNames, because the click handler reads a file here by row
     * position; both lists must always be rebuilt together.
     */
    private final List<File> backupFiles = new ArrayList<>();
    private final List<String> backupNames = new ArrayList<>();

    public static BackupListDialog newInstance() {
        return new BackupListDialog();
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.dialog_recovery_list, null);
        this.emptyView = (TextView) inflate.findViewById(R.id.music_add_empty);
        this.emptyView.setText(R.string.list_backup_empty);
        this.listView = (ListView) inflate.findViewById(R.id.music_add_listview);
        this.adapter = new BackupListAdapter(layoutInflater);
        this.listView.setAdapter(this.adapter);
        // Runs only after the adapter is attached, because loadBackups hands the names to that
        // adapter and sets the empty view on the list.
        loadBackups();
        return inflate;
    }

    /**
     * Rebuilds both lists from PlaylistBackup.listBackupFiles() in the order it returns them. Each
     * label is the list_backup string, a dash, then the file's last-modified time in the
     * time_format pattern. With no files, the adapter gets an empty list and the empty view is
     * shown instead.
     */
    private void loadBackups() {
        List<File> files = PlaylistBackup.listBackupFiles();
        this.backupFiles.clear();
        this.backupFiles.addAll(files);
        this.backupNames.clear();
        String prefix = this.activity.getString(R.string.list_backup) + " - ";
        String string = this.activity.getString(R.string.time_format);
        for (File file : files) {
            this.backupNames.add(prefix + TimeUtils.format(file.lastModified(), string));
        }
        this.adapter.setNames(this.backupNames);
        // Set after the data so the ListView can switch between the empty view and the rows
        // according to the adapter count.
        this.listView.setEmptyView(this.emptyView);
    }

    private class BackupListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        private List<String> names;

        BackupListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public String getItem(int i) {
            return this.names.get(i);
        }

        public void setNames(List<String> names) {
            this.names = names;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(this.names);
        }

        @Override
        public long getItemId(int i) {
            // Ids are plain positions, so they identify a row only until the list is reloaded.
            return (long) i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            BackupItemHolder backupItemHolder;
            // A recycled row brings its holder in the tag; a new row is inflated and tagged only
            // when no view is passed in.
            if (view == null) {
                view = inflater.inflate(R.layout.dialog_music_add_item, null);
                backupItemHolder = new BackupItemHolder(view);
                view.setTag(backupItemHolder);
            } else {
                backupItemHolder = (BackupItemHolder) view.getTag();
            }
            // The theme is applied on every bind, so reused rows are recoloured as well.
            ThemeManager.getInstance().applyTheme(backupItemHolder.itemView, BackupListDialog.this);
            // The position goes into the holder so that a click can find the matching entry in
            // backupFiles.
            backupItemHolder.bindName(i, getItem(i));
            return view;
        }

    }

    /**
     * Extends RecyclerView.ViewHolder only for its itemView field; this holder is created by the
     * ListView adapter and kept as a view tag.
     */
    private class BackupItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int position;
        private TextView nameView;

        public BackupItemHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.name);
            this.nameView.setOnClickListener(this);
        }

        /**
         * Rebinding a reused row overwrites position, so a click uses the index of the row as
         * currently shown.
         */
        void bindName(int position, String name) {
            this.position = position;
            this.nameView.setText(name);
        }

        @Override
        public void onClick(View view) {
            // The list dialog is dismissed first, so that only the progress dialog stays open
            // while the restore runs.
            BackupListDialog.this.dismiss();
            ProgressHelper.show(BackupListDialog.this.activity, ((BaseActivity) BackupListDialog.this.activity).getString(R.string.list_recovering));
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread; position indexes backupFiles, which is in the same
                    // order as the labels shown.
                    boolean restore = PlaylistBackup.restore(activity, backupFiles.get(position));
                    if (restore) {
                        // On success the player's list is replaced with the musics of set -1 read
                        // from the database, and then playlist listeners are notified.
                        AudioController.getInstance().updateMusicList(DatabaseManager.getInstance().getMusicsInSet(-1));
                        AudioController.getInstance().notifyPlaylistChanged();
                    }
                    // Called on both outcomes, before the result toast is shown.
                    DialogHelper.dismissAll();
                    ToastUtils.show(activity, restore ? R.string.list_recovery_succeed : R.string.list_recovery_failed);
                }
            });
        }
    }


}

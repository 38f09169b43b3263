/*
 * Deletes each listed playlist together with its playlist_map links in one transaction.
 */
package app.database.insert;

import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;

import com.prisario.mediaplayer.entity.MediaSet;

import java.util.List;

public class DeletePlaylistsTask implements DbTask<Boolean> {
    private List<MediaSet> mediaSets;

    public DeletePlaylistsTask(List<MediaSet> mediaSets) {
        this.mediaSets = mediaSets;
    }

    @Override
    public boolean isTransactional() {
        return true;
    }

    @Override
    public Boolean run(SQLiteDatabase db) {
        String[] value = new String[1];
        for (MediaSet set : mediaSets) {
            // Only global-scope sets with a key above 1 are deleted. A set with key 1 is skipped,
            // while key 5 removes both its playlist row and its map rows.
            if (set.isGlobalScope() && set.getKey() > 1) {
                // One array is reused for every set, since each delete reads it before the next
                // write.
                value[0] = String.valueOf(set.getKey());
                db.delete("playlist", "_id = ?", value);
                db.delete("playlist_map", "p_id = ?", value);
            }
        }
        return true;
    }
}

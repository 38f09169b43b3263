/*
 * Sends SQLite database files into a chosen directory instead of the app's default database
 * location. getDatabasePath builds the file under that directory and prepares its path, and both
 * openOrCreateDatabase overloads open through that path, ignoring the mode, cursor factory and
 * error handler passed in. Every other Context call goes to the wrapped base context.
 */
package app.music.backup;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.lb.library.FileUtils;

import java.io.File;

public class BackupContext extends ContextWrapper {
    /**
     * Parent directory for each database file this context opens; set once in the constructor.
     */
    private String directory;

    public BackupContext(Context base, String parent) {
        super(base);
        this.directory = parent;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(
            String name,
            int mode,
            SQLiteDatabase.CursorFactory factory,
            DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(
            String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public File getDatabasePath(String name) {
        File file = new File(directory, name);
        // The path is prepared with FileUtils.prepareFile before SQLite opens the file.
        FileUtils.prepareFile(file.getAbsolutePath(), false);
        return file;
    }
}

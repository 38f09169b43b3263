/*
 * Shares one SQLite connection across callers by counting opens and closes. execute wraps a DbTask
 * in open(), an optional transaction, and close(). open() gets the helper's writable database for
 * the first user and falls back to a readable one if that throws. close() shuts the database when
 * the count returns to zero. Errors are logged and leave the result's value unset.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.database.open.DatabaseOpenHelper;

import com.lb.library.AppHolder;
import com.lb.library.CloseUtils;
import com.lb.library.Logger;

import java.util.concurrent.atomic.AtomicInteger;

class DatabaseManager {

    private static volatile DatabaseManager instance;
    private SQLiteOpenHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Counts open() calls not yet matched by close(); the database is opened at 1 and closed at 0.
     */
    private AtomicInteger openCount = new AtomicInteger();

    private DatabaseManager() {
        dbHelper = new DatabaseOpenHelper(AppHolder.getInstance().getApplication());
    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call must pair with an earlier open(); the database is closed only when this drops the
     * count to exactly zero.
     */
    public synchronized void close() {
        if (openCount.decrementAndGet() == 0) {
            try {
                if (database != null) {
                    database.close();
                }
            } catch (Exception e) {
                Logger.error("DBManager", e);
            }
        }
    }

    /**
     * Exceptions from open or the task are logged and swallowed, so a null value in the returned
     * DbResult is the caller's only sign of failure.
     */
    public <T> DbResult<T> execute(DbTask<T> task) {
        SQLiteDatabase db = null;
        DbResult<T> result = new DbResult<>();
        try {
            db = open();
            if (task.isTransactional()) {
                db.beginTransaction();
            }
            result.setValue(task.run(db));
            if (task.isTransactional()) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger.error("DBManager", e);
        } finally {
            // If run threw, setTransactionSuccessful was skipped, so the transaction is ended here
            // without being marked successful.
            if (task.isTransactional()) {
                CloseUtils.endTransaction(db);
            }
            // Runs even when open threw, which keeps the count balanced because open increments
            // before it tries to get a database.
            close();
        }
        return result;
    }

    public synchronized SQLiteDatabase open() {
        if (openCount.incrementAndGet() == 1) {
            // Opening new database
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                // fall back to a read-only database
                database = dbHelper.getReadableDatabase();
                Logger.error("DBManager", e);
            }
        }
        return database;
    }

}

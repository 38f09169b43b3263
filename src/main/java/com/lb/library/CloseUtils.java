package com.lb.library;

import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;

/**
 * Quiet, null-safe release of cursors, streams and database transactions, for use in finally
 * blocks.
 */
public class CloseUtils {

    /**
     * Closes each non-null item; failures are logged and the rest are still closed. A null array
     * is ignored.
     */
    public static void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    Logger.error("CloseUtils", e);
                }
            }
        }
    }

    /**
     * Ends the open transaction of a non-null database; failures are logged.
     */
    public static void endTransaction(SQLiteDatabase database) {
        if (database != null) {
            try {
                database.endTransaction();
            } catch (Exception e) {
                Logger.error("CloseUtils", e);
            }
        }
    }
}

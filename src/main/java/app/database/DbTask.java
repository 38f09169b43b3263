/*
 * One unit of database work run by DatabaseManager.execute, optionally inside a transaction.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

public interface DbTask<T> {

    T run(SQLiteDatabase db);

    boolean isTransactional();

}

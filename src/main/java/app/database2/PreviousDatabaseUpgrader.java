package app.database2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lb.library.CloseUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Brings a database older than version 27 to the version-27 layout: creates the tables it lacks
 * and adds the columns its older music and playlist tables lack, keeping every row. The effect
 * table keeps its old columns; version 27's own step adds its preset column.
 */
public class PreviousDatabaseUpgrader {

    private static final Pattern COLUMN = Pattern.compile("(?:\\(|,)\\s*(\\w+)\\s+([^,()]+(?:\\([^)]*\\))?[^,()]*)");

    public void upgrade(Context context, SQLiteDatabase database, int oldVersion) {
        DatabaseUpgrader current = new DatabaseUpgrader();
        database.execSQL(current.getCreateSql(0));
        database.execSQL(current.getCreateSql(1));
        database.execSQL(current.getCreateSql(2));
        database.execSQL(current.getCreateSql(3).replace(", preset integer default 0)", ")"));
        addMissingColumns(database, "musictbl", current.getCreateSql(0));
        addMissingColumns(database, "playlist", current.getCreateSql(1));
    }

    /**
     * Adds each column of the CREATE statement that the table doesn't have yet, with its type and
     * default ("not null" is dropped: SQLite can't add such a column to rows that exist).
     */
    static void addMissingColumns(SQLiteDatabase database, String table, String createSql) {
        Set<String> existing = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
            }
        } finally {
            CloseUtils.close(cursor);
        }
        Matcher matcher = COLUMN.matcher(createSql.substring(createSql.indexOf('(')));
        while (matcher.find()) {
            String name = matcher.group(1);
            String definition = matcher.group(2).replaceAll("(?i)\\s*(not null|primary key)", "").trim();
            if (name.equalsIgnoreCase("foreign") || existing.contains(name.toLowerCase())) {
                continue;
            }
            database.execSQL("ALTER TABLE " + table + " ADD " + name + " " + definition);
        }
    }
}

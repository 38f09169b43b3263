/*
 * Writes a version 20 database file with the old tables and rows, then opens it through
 * DatabaseManager, whose upgrade must carry them over. The checks cover the songs, the song in the
 * "Favourites" playlist, which becomes favourite set 1, the played song in the most played and
 * recently played sets, and a stored effect. The fixture is reset first so that the manager opens
 * this file fresh.
 */
package app.database2;

import static com.prisario.music.activity.LibraryScreens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.music.sync.MusicLibraryFixture;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() {
        MusicLibraryFixture.reset();
    }

    @Test
    public void aVersion20LibraryKeepsItsSongsFavouritesAndPlaysAfterTheUpgrade() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Must be the file name the manager opens, or the upgrade would never see these tables.
        File file = context.getDatabasePath("music_player.db");
        file.getParentFile().mkdirs();
        String folder = storage.newFolder("Music").getPath();
        // Milliseconds here, used for both the date column and play_time.
        long now = System.currentTimeMillis();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table musictbl (_id integer primary key, title text not null, data text not null, size long,"
                + " duration int not null, album text, album_id integer, folder_path text, date integer, artist text,"
                + " play_time integer default 0, count integer default 0)");
        old.execSQL("create table playlist (_id integer primary key autoincrement, name text not null, setup_time integer not null)");
        old.execSQL("create table music_playlist (_id integer primary key autoincrement, m_id integer not null,"
                + " p_id integer not null, sort integer default 0)");
        old.execSQL("create table effect (_id integer primary key autoincrement, name varchar(10) not null, b1 integer not null,"
                + " b2 integer not null, b3 integer not null, b4 integer not null, b5 integer not null)");
        // Values are positional: Old One has play_time set to now and a count of 3, while Old Two
        // was never played.
        old.execSQL("insert into musictbl values (7, 'Old One', ?, 4000000, 200000, 'Album', 3, ?, ?, 'Ann', ?, 3)",
                new Object[]{folder + "/one.mp3", folder, now, now});
        old.execSQL("insert into musictbl values (8, 'Old Two', ?, 4000000, 180000, 'Album', 3, ?, ?, 'Ann', 0, 0)",
                new Object[]{folder + "/two.mp3", folder, now});
        old.execSQL("insert into playlist values (1, 'Favourites', ?)", new Object[]{now});
        old.execSQL("insert into music_playlist (m_id, p_id) values (8, 1)");
        old.execSQL("insert into effect values (30, 'Mine', 1, 2, 3, 4, 5)");
        // Version 20 is what sends the file through the upgrade when the manager opens it. The
        // file is closed first so that the manager gets the only connection.
        old.setVersion(20);
        old.close();

        DatabaseManager db = DatabaseManager.getInstance();
        assertEquals(List.of("Old One", "Old Two"), titles(db.getMusicsInSet(-1)));
        assertEquals(List.of("Old Two"), titles(db.getMusicsInSet(1)));
        // Index 1 is Old Two in the title-ordered list, so the playlist membership became its
        // favourite flag.
        assertTrue(db.getMusicsInSet(-1).get(1).isFavorite());
        assertEquals(List.of("Old One"), titles(db.getMusicsInSet(-11)));
        assertEquals(List.of("Old One"), titles(db.getMusicsInSet(-2)));
        // Effect 30 keeps its id and name through the upgrade.
        assertEquals("Mine", db.getEffect(30, 0).getName());
    }
}

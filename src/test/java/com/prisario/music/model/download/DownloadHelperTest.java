/*
 * Robolectric tests for DownloadHelper.downloadAppUpdate against a StandInServer that serves files
 * from a temporary data folder: an app_update.xml and skin files under files/skins. Setup clears
 * the VersionChecker cached version and the DownloadManager queue, points DownloadHelper at the
 * server, and deletes the finished and partial files an earlier test may have left. Each download
 * is followed through a Recorder until onFinish gives a code: 0 when the file was saved, 1 when
 * the download failed and 2 when the update file names a newer app. The tests then check the file
 * at DownloadHelper.getKey and the state reported by getDownloadState.
 */
package com.prisario.music.model.download;

import static com.prisario.music.model.player.module.PlaybackFixture.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.version.VersionChecker;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private File files;
    private StandInServer server;

    @Before
    public void setUp() throws IOException {
        // The cached version is set to 0 before and after each test so a version read in one test
        // is not reused in the next.
        ReflectionHelpers.setStaticField(VersionChecker.class, "cachedVersion", 0);
        ReflectionHelpers.setStaticField(DownloadManager.class, "queue", null);
        File data = storage.newFolder("data");
        files = new File(data, "files");
        Files.createDirectories(new File(files, "skins").toPath());
        server = new StandInServer(data, 0);
        // The base URL ends in /files/, which matches the files folder inside the served data
        // folder.
        DownloadHelper.setBaseUrl(server.getBaseUrl() + "/files/");
        // The download folder is the same for every test: an earlier test's file is not this one's.
        for (String name : new String[]{"sky.webp", "gone.webp"}) {
            Files.deleteIfExists(downloaded(url(name)).toPath());
            // The partial file at the key plus ".tmp" is removed too, since the resume test shows
            // a download continues from such a file.
            Files.deleteIfExists(new File(downloaded(url(name)) + ".tmp").toPath());
        }
    }

    @After
    public void tearDown() {
        server.stop();
        DownloadHelper.setBaseUrl(null);
        ReflectionHelpers.setStaticField(VersionChecker.class, "cachedVersion", 0);
    }

    /**
     * Writes an update file with one item carrying the given app_version; in these tests 400 leads
     * to code 2 and 391 lets the download go ahead.
     */
    private void updateFile(int appVersion) throws IOException {
        Files.write(new File(files, "app_update.xml").toPath(),
                ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n    <item app_version=\"" + appVersion
                        + "\" url=\"market://details\" />\n</update>\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Fills the file with (i * 31 + 7) cast to a byte, so bytes differ by position (index 1 gives
     * 38) and a resumed or shifted download cannot match by chance.
     */
    private byte[] skin(String name, int size) throws IOException {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + 7);
        }
        Files.write(new File(files, "skins/" + name).toPath(), bytes);
        return bytes;
    }

    /**
     * The file's address on the app's file server, which the set server stands in for.
     */
    private static String url(String name) {
        return DownloadHelper.DEFAULT_BASE_URL + "skins/" + name;
    }

    /**
     * result is volatile because await polls it from the test thread while onFinish sets it.
     */
    private static final class Recorder implements DownloadListener {
        final List<String> events = new ArrayList<>();
        volatile Integer result;

        @Override
        public void onStart(String url) {
            events.add("start " + url);
        }

        @Override
        public void onProgress(String url, long downloaded, long total) {
            events.add("progress " + downloaded + "/" + total);
        }

        @Override
        public void onFinish(String url, int code) {
            events.add("finish " + url);
            result = code;
        }
    }

    /**
     * Starts a download and blocks until onFinish has set a code, then returns that code.
     */
    private static int download(String url) {
        Recorder recorder = new Recorder();
        DownloadHelper.downloadAppUpdate(url, recorder);
        await(() -> recorder.result != null);
        return recorder.result;
    }

    private static File downloaded(String url) {
        return new File(DownloadHelper.getKey(url));
    }

    @Test
    public void anUpdateFileNamingANewerAppStopsTheDownloadAndAsksForTheUpdate() throws IOException {
        updateFile(400);
        skin("sky.webp", 5000);

        // A newer app version gives code 2, leaves no file at the key and reports the file as not
        // downloaded.
        assertEquals(2, download(url("sky.webp")));
        assertFalse(downloaded(url("sky.webp")).exists());
        assertEquals(DownloadManager.STATUS_NOT_DOWNLOAD, DownloadHelper.getDownloadState(url("sky.webp")));
    }

    @Test
    public void withTheAppUpToDateTheFileIsDownloadedToItsKeyWithProgressOnTheWay() throws IOException {
        updateFile(391);
        byte[] bytes = skin("sky.webp", 20_000);
        Recorder recorder = new Recorder();

        DownloadHelper.downloadAppUpdate(url("sky.webp"), recorder);
        await(() -> recorder.result != null);

        assertEquals(0, (int) recorder.result);
        assertArrayEquals(bytes, Files.readAllBytes(downloaded(url("sky.webp")).toPath()));
        assertEquals(DownloadManager.STATUS_FINISH, DownloadHelper.getDownloadState(url("sky.webp")));
        assertEquals("start " + url("sky.webp"), recorder.events.get(0));
        // The second-to-last event is the full count, 20000/20000, and the last is finish.
        assertEquals("progress 20000/20000", recorder.events.get(recorder.events.size() - 2));
        assertEquals("finish " + url("sky.webp"), recorder.events.get(recorder.events.size() - 1));
    }

    @Test
    public void aFileMissingOnTheServerFailsAndLeavesNothingBehind() throws IOException {
        updateFile(391);

        // A file the server lacks gives code 1, with no file at the key and a not-downloaded
        // state.
        assertEquals(1, download(url("gone.webp")));
        assertFalse(downloaded(url("gone.webp")).exists());
        assertEquals(DownloadManager.STATUS_NOT_DOWNLOAD, DownloadHelper.getDownloadState(url("gone.webp")));
    }

    @Test
    public void anUnreadableUpdateFileFailsTheDownloadAndIsReadAgainNextTime() throws IOException {
        byte[] bytes = skin("sky.webp", 3000);

        // With no app_update.xml on the server the download fails with code 1.
        assertEquals(1, download(url("sky.webp")));
        assertFalse(downloaded(url("sky.webp")).exists());

        // Once the update file exists, the next download reads it and succeeds, so the failed read
        // was not kept.
        updateFile(391);
        assertEquals(0, download(url("sky.webp")));
        assertArrayEquals(bytes, Files.readAllBytes(downloaded(url("sky.webp")).toPath()));
    }

    @Test
    public void anInterruptedDownloadGoesOnFromWhereItStopped() throws IOException {
        updateFile(391);
        byte[] bytes = skin("sky.webp", 30_000);
        // The first 12,345 of the 30,000 bytes are written to the partial file at the key plus
        // ".tmp"; the finished file must still equal all 30,000 bytes, and the partial file must
        // be gone.
        File partial = new File(DownloadHelper.getKey(url("sky.webp")) + ".tmp");
        Files.createDirectories(partial.getParentFile().toPath());
        Files.write(partial.toPath(), Arrays.copyOf(bytes, 12_345));

        assertEquals(0, download(url("sky.webp")));

        assertArrayEquals(bytes, Files.readAllBytes(downloaded(url("sky.webp")).toPath()));
        assertFalse(partial.exists());
    }
}

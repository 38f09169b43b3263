package com.prisario.mediaplayer.subtitle.download;

import static app.core.video.subtitle.loader.SubtitleFixture.waitUntil;
import static app.core.video.subtitle.loader.SubtitleFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lb.country.Language;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.video.subtitle.event.SubtitleDownloadEvent;
import app.core.video.subtitle.loader.SubtitleFixture;
import bus.EventBus;
import media.subtitle.event.SubtitleSearchEvent;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SubtitleDownloaderTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Filled by both subscribers in the order the events arrive and emptied from the front by
     * next(), so each test reads the events in the order the downloader posted them.
     */
    private final List<Object> events = new ArrayList<>();
    private StandInServer server;

    /**
     * Public with one event parameter, as the bus's subscriber methods need; called for each
     * search event while this object is registered.
     */
    @Subscribe
    public void onSearch(SubtitleSearchEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onDownload(SubtitleDownloadEvent event) {
        events.add(event);
    }

    @Before
    public void serveALibrary() throws Exception {
        SubtitleFixture.reset();
        // Creates data/subtitles; the server is rooted at data, so a path such as
        // /subtitles/de/Night Walk.srt maps to a file written below.
        File library = temp.newFolder("data", "subtitles");
        // The same file name under two language folders, so a search limited to "de" should find
        // exactly one subtitle.
        write(new File(library, "en/Night Walk.srt"), "1\n00:00:01,000 --> 00:00:02,000\nNight\n");
        write(new File(library, "de/Night Walk.srt"), "1\n00:00:01,000 --> 00:00:02,000\nNacht\n");
        // Port 0 lets the system choose a free port; getBaseUrl then gives the address actually
        // used.
        server = new StandInServer(library.getParentFile(), 0);
        SubtitleDownloader.setServerUrl(server.getBaseUrl() + "/subtitles");
        // Registered last, so no event is collected before the server and the downloader's address
        // are ready; teardown unregisters and stops the server for the next test.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * Waits until at least one event has arrived, then removes the oldest one; if it is not of the
     * expected type, the cast throws and the test fails.
     */
    private <T> T next(Class<T> type) throws InterruptedException {
        waitUntil("a " + type.getSimpleName(), () -> !events.isEmpty());
        return type.cast(events.remove(0));
    }

    /**
     * Each language code is passed as both arguments of Language; with no codes the request gets
     * an empty language list.
     */
    private static SubtitleRequest request(String query, String... codes) {
        SubtitleRequest request = new SubtitleRequest();
        request.setQuery(query);
        List<Language> languages = new ArrayList<>();
        for (String code : codes) {
            languages.add(new Language(code, code));
        }
        request.setLanguages(languages);
        return request;
    }

    @Test
    public void aDownloadIsSavedUnderItsOwnNameInsideTheFolderEvenWhenNamedWithFolders() throws Exception {
        SubtitleRequest request = request("night walk", "de");
        SubtitleDownloader.search(request);
        SubtitleSearchEvent found = next(SubtitleSearchEvent.class);
        assertEquals(request, found.getRequest());
        assertEquals(1, found.getResults().size());
        SubtitleInfo german = found.getResults().get(0);
        assertEquals("German", german.getLanguage());

        File folder = new File(temp.getRoot(), "saved/new");
        // The result's URL is relative to the subtitles path, so the base URL and /subtitles/ are
        // put in front of it; the name carries two parent-folder segments.
        SubtitleInfo named = new SubtitleInfo("../../escape.srt", "German", german.getSize(),
                server.getBaseUrl() + "/subtitles/" + german.getUrl());
        SubtitleDownloader.download(request, named, folder.getPath());
        SubtitleDownloadEvent saved = next(SubtitleDownloadEvent.class);

        // Only the last part of the name is used, so the file sits directly in saved/new, which
        // the download creates.
        assertEquals(new File(folder, "escape.srt").getAbsolutePath(), saved.getPath());
        assertEquals("1\n00:00:01,000 --> 00:00:02,000\nNacht\n",
                new String(Files.readAllBytes(new File(saved.getPath()).toPath()), StandardCharsets.UTF_8));
        // The saved folder holds nothing but the new folder, so the file was not written beside
        // it.
        assertEquals(Arrays.asList("new"), Arrays.asList(new File(temp.getRoot(), "saved").list()));
    }

    @Test
    public void aServerThatFailsGivesNoResultsAndNoFile() throws Exception {
        SubtitleRequest request = request("night walk", "en");
        // Points at a file the server does not have, so the download fails and reports a null
        // path.
        SubtitleInfo missing = new SubtitleInfo("Gone.srt", "English", 10, "files/en/Gone.srt");
        File folder = temp.newFolder("saved");

        SubtitleDownloader.download(request, missing, folder.getPath());
        assertNull(next(SubtitleDownloadEvent.class).getPath());

        // With the server stopped, the search must still post an event, with an empty result list.
        server.stop();
        SubtitleDownloader.search(request);
        assertTrue(next(SubtitleSearchEvent.class).getResults().isEmpty());
        SubtitleDownloader.download(request, new SubtitleInfo("Night Walk.srt", "English", 10,
                "files/en/Night%20Walk.srt"), folder.getPath());
        assertNull(next(SubtitleDownloadEvent.class).getPath());
        // Neither failed download leaves a file, not even a partial one, in the folder.
        assertEquals(0, folder.list().length);
    }
}

package com.prisario.music.activity;

import static com.prisario.music.model.player.module.PlaybackFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.lb.library.DataHolder;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.AlbumData;
import com.prisario.music.model.image.GoogleImageSearch;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.player.module.PlaybackFixture;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.core.skin.theme.ThemeManager;
import app.database2.DatabaseManager;
import app.dialog.AlbumArtworkDialog;
import app.music.sync.FakeMediaStore;
import app.music.sync.MusicLibraryFixture;
import app.music.sync.MusicScanManager;
import app.music.util.StoragePaths;
import freemusic.equalizer.bassbooster.musicplayer.R;
import standin.StandInServer;

/**
 * Native graphics give bitmaps real pixels, which colorOf reads to tell the test pictures apart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityAlbumGetterTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private File images;
    private StandInServer server;
    private DatabaseManager db;
    private ActivitySleep host;

    @Before
    public void setUp() throws Exception {
        PlaybackFixture.resetSingletons();
        MusicLibraryFixture.reset();
        // Clears the theme singleton so that a new one is made for this test's application.
        ReflectionHelpers.setStaticField(ThemeManager.class, "instance", null);
        freshGlide();
        // Clears any value an earlier test left under this key.
        DataHolder.put("AlbumData", null);
        FakeMediaStore mediaStore = FakeMediaStore.register();
        File music = storage.newFolder("Music");
        long now = System.currentTimeMillis() / 1000;
        // Two songs share one album and the third is alone in another, so tests can tell the songs
        // of an album from the rest.
        mediaStore.addSong(11, song(music, "come.mp3"), "Come Together", "Abbey Road", "The Beatles", 200_000, now);
        mediaStore.addSong(12, song(music, "something.mp3"), "Something", "Abbey Road", "The Beatles", 180_000, now);
        mediaStore.addSong(13, song(music, "help.mp3"), "Help", "Help", "The Beatles", 140_000, now);
        // The scan runs in the background, and album() and song() need its results in the
        // database, so setup waits for it.
        MusicScanManager.getInstance().scanLibrary(false, true);
        MusicLibraryFixture.awaitBackgroundWork();
        db = DatabaseManager.getInstance();
        images = storage.newFolder("data", "images");
        server = new StandInServer(images.getParentFile(), 0);
        GoogleImageSearch.setBaseUrl(server.getBaseUrl() + "/search");
        host = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        ConnectivityManager connectivity = host.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Gives the active network the internet capability, so code that checks for a connection
        // sees one.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Clears the search address so that later tests do not use this test's stopped server.
        GoogleImageSearch.setBaseUrl(null);
        PlaybackFixture.tearDown();
    }

    /**
     * Glide and the tag id its module sets live as long as the JVM; the next load sets them up
     * again for this test's application.
     */
    public static void freshGlide() {
        Glide.tearDown();
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
    }

    private static File song(File folder, String name) throws IOException {
        File file = new File(folder, name);
        // The title, album, artist and duration come from the addSong call, so the file only holds
        // three bytes.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    private File png(File folder, String name, int color) throws IOException {
        // A 40×40 picture of one color; colorOf reads its center pixel back.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private MusicSet album(String name) {
        // Throws an AssertionError naming the album when no set has that name, so a missing album
        // fails the test clearly.
        for (MusicSet set : db.getMusicSets(-5)) {
            if (set.getName().equals(name)) {
                return set;
            }
        }
        throw new AssertionError(name);
    }

    private Music song(String title) {
        for (Music music : db.getMusicsInSet(-1)) {
            if (music.getTitle().equals(title)) {
                return music;
            }
        }
        throw new AssertionError(title);
    }

    /**
     * What the album's menu hands the artwork dialog.
     */
    private static AlbumData albumData(MusicSet set) {
        AlbumData data = new AlbumData(1, set.getId(), set.getName(), set.getAlbumNetPath(), set);
        data.title = set.getName();
        data.artist = "";
        return data;
    }

    private AlbumArtworkDialog showDialog(AlbumData data) {
        AlbumArtworkDialog dialog = AlbumArtworkDialog.newInstance(data);
        dialog.show(host.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void choose(AlbumArtworkDialog dialog, int option) {
        // Runs the main looper after the click so the work it posts has been done before the test
        // goes on.
        dialog.getView().findViewById(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityAlbumGetter searchFromDialog(AlbumData data) {
        choose(showDialog(data), R.id.album_from_net);
        // The web search option starts ActivityAlbumGetter; building it from that intent gives it
        // the same extras.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityAlbumGetter.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityAlbumGetter.class, started).setup().get();
    }

    private static GridView awaitResults(ActivityAlbumGetter getter) {
        GridView grid = getter.findViewById(R.id.grid);
        View empty = getter.findViewById(R.id.empty_text);
        // Done when the grid has an adapter (results came back) or the empty text is visible (no
        // results or a failure).
        await(() -> grid.getAdapter() != null || empty.getVisibility() == View.VISIBLE);
        return grid;
    }

    private static List<String> items(GridView grid) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each adapter item is the image URL as a string.
            items.add((String) grid.getAdapter().getItem(i));
        }
        return items;
    }

    private static int colorOf(ImageView view) {
        // While the placeholder is shown the drawable is not a bitmap, and 0 is returned; 0 is
        // fully transparent and never equals the opaque test colors.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Waits for the picture to arrive in place of the placeholder.
     */
    private static void assertShows(int color, ImageView view) {
        try {
            await(() -> colorOf(view) == color);
        } catch (AssertionError e) {
            // If waiting fails with an AssertionError, repeating the check as assertEquals reports
            // the expected and actual colors.
            assertEquals(color, colorOf(view));
        }
    }

    /**
     * The album as the album list draws it.
     */
    private void assertAlbumShows(int color, String name) {
        ImageView view = new ImageView(host);
        // A fixed size, matching the 40×40 test pictures, gives the loader dimensions without a
        // layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        ImageLoader.loadMusicSetImage(view, album(name), R.drawable.vector_icon_music);
        assertShows(color, view);
    }

    private String imageUrl(String name) {
        return server.getBaseUrl() + "/images/" + name;
    }

    @Test
    public void searchingPicturesForAnAlbumShowsTheFoundImagesAndTheChosenOneBecomesItsPicture() throws Exception {
        png(images, "abbey-road-front.png", Color.RED);
        png(images, "abbey-road-back.png", Color.GREEN);
        png(images, "help.png", Color.BLUE);

        ActivityAlbumGetter getter = searchFromDialog(albumData(album("Abbey Road")));
        GridView grid = awaitResults(getter);

        // Only the two matching images are offered, in this order, and help.png is left out.
        assertEquals(List.of(imageUrl("abbey-road-back.png"), imageUrl("abbey-road-front.png")), items(grid));
        assertShows(Color.GREEN, (ImageView) grid.getChildAt(0));
        assertShows(Color.RED, (ImageView) grid.getChildAt(1));

        // Picking position 1, the front image, closes the screen and stores that URL as the
        // album's picture asynchronously.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(getter.isFinishing());
        await(() -> imageUrl("abbey-road-front.png").equals(album("Abbey Road").getAlbumNetPath()));
        assertAlbumShows(Color.RED, "Abbey Road");
        // The other album keeps no picture.
        assertNull(album("Help").getAlbumNetPath());
    }

    @Test
    public void aSearchWithNoMatchingImageSaysNoPictureWasFound() throws Exception {
        png(images, "help.png", Color.BLUE);

        ActivityAlbumGetter getter = searchFromDialog(albumData(album("Abbey Road")));
        GridView grid = awaitResults(getter);

        // The description stays the same with no results; unlike the unreachable case, no toast is
        // shown.
        assertEquals("Pick a picture below, or search the web yourself",
                ((TextView) getter.findViewById(R.id.album_getter_description)).getText().toString());
        assertEquals(0, grid.getAdapter().getCount());
        TextView empty = getter.findViewById(R.id.empty_text);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No pictures found", empty.getText().toString());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void anUnreachableSearchSaysSoAndShowsTheEmptyText() {
        // With the server stopped the search fails: no adapter is set, the empty text shows, and a
        // failure toast appears.
        server.stop();

        ActivityAlbumGetter getter = searchFromDialog(albumData(album("Abbey Road")));
        GridView grid = awaitResults(getter);

        assertNull(grid.getAdapter());
        assertEquals(View.VISIBLE, getter.findViewById(R.id.empty_text).getVisibility());
        assertEquals(getter.getString(R.string.get_net_data_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchAddressThatRedirectsIsFollowed() throws Exception {
        png(images, "abbey-road.png", Color.RED);
        HttpServer moved = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        moved.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Location",
                    server.getBaseUrl() + "/search?" + exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        moved.start();
        try {
            // The search now starts at the redirecting server, so results only come back if the
            // redirect is followed.
            GoogleImageSearch.setBaseUrl("http://127.0.0.1:" + moved.getAddress().getPort() + "/search");
            GridView grid = awaitResults(searchFromDialog(albumData(album("Abbey Road"))));
            assertEquals(List.of(imageUrl("abbey-road.png")), items(grid));
        } finally {
            // Stops at once, with no delay, even if the test failed.
            moved.stop(0);
        }
    }

    @Test
    public void onlyTheFullImageAddressesOfTheResultPageAreOffered() {
        // Five images: a data URI, a relative path, two full http or https addresses and a short
        // host-only address; only the two full image addresses are expected back.
        String page = "<img src=\"data:image/png;base64,AAAA\"><img src=\"/logo.png\">"
                + "<img src=\"https://img.example/abbey.jpg\"><img src=\"http://a.b\">"
                + "<img src=\"http://img.example/road.png\">";

        assertEquals(List.of("https://img.example/abbey.jpg", "http://img.example/road.png"),
                new GoogleImageSearch().parseImageUrls(page));
    }

    @Test
    public void withoutAnAlbumToSearchForTheScreenCloses() {
        // Started with no album data, the screen finishes at once.
        ActivityAlbumGetter getter = Robolectric.buildActivity(ActivityAlbumGetter.class).setup().get();
        assertTrue(getter.isFinishing());
    }

    /**
     * The gallery answers the dialog's pick with the picture.
     */
    private void pickFromGallery(File picture) {
        // The gallery option starts a pick for a result; the test answers with the picture's file
        // Uri, as a gallery app would.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private String awaitNewAlbumPicture(String name, String previous) {
        // With previous null any stored path ends the wait; otherwise the path must have changed
        // to a new one.
        await(() -> album(name).getAlbumNetPath() != null && !album(name).getAlbumNetPath().equals(previous));
        return album(name).getAlbumNetPath();
    }

    @Test
    public void aPictureFromTheGalleryBecomesTheAlbumsOwnCopyAndOnlyTheReplacedCopyIsDeleted() throws Exception {
        File blue = png(storage.getRoot(), "blue.png", Color.BLUE);
        File yellow = png(storage.getRoot(), "yellow.png", Color.YELLOW);

        choose(showDialog(albumData(album("Abbey Road"))), R.id.album_from_gallery);
        pickFromGallery(blue);
        String first = awaitNewAlbumPicture("Abbey Road", null);
        // The stored path is a copy inside the app's images folder, not the picked file.
        assertTrue(first.startsWith(StoragePaths.imagesPath));
        assertAlbumShows(Color.BLUE, "Abbey Road");

        choose(showDialog(albumData(album("Abbey Road"))), R.id.album_from_gallery);
        pickFromGallery(yellow);
        awaitNewAlbumPicture("Abbey Road", first);
        // Replacing the picture deletes the first copy, while both picked files stay in place.
        await(() -> !new File(first).exists());
        assertAlbumShows(Color.YELLOW, "Abbey Road");
        assertTrue(blue.exists());
        assertTrue(yellow.exists());
    }

    @Test
    public void anOldPictureStillUsedElsewhereIsKept() throws Exception {
        File old = png(storage.getRoot(), "old.png", Color.BLUE);
        File picked = png(storage.getRoot(), "picked.png", Color.RED);
        // Both albums point at the same file, which lies outside the images folder.
        db.updateAlbumPicture(albumData(album("Abbey Road")), old.getPath());
        db.updateAlbumPicture(albumData(album("Help")), old.getPath());

        choose(showDialog(albumData(album("Abbey Road"))), R.id.album_from_gallery);
        pickFromGallery(picked);

        awaitNewAlbumPicture("Abbey Road", old.getPath());
        // A kept file cannot be waited for, so pending work is settled before checking that the
        // old file still exists.
        PlaybackFixture.settle();
        assertTrue(old.exists());
        assertEquals(old.getPath(), album("Help").getAlbumNetPath());
    }

    @Test
    public void resetGivesTheAlbumBackTheSystemsPicture() throws Exception {
        File chosen = png(storage.getRoot(), "chosen.png", Color.RED);
        db.updateAlbumPicture(albumData(album("Abbey Road")), chosen.getPath());

        choose(showDialog(albumData(album("Abbey Road"))), R.id.album_from_reset);

        // Reset clears the stored path but leaves the chosen file on disk.
        await(() -> album("Abbey Road").getAlbumNetPath() == null);
        assertTrue(chosen.exists());
    }

    @Test
    public void applyToAllGivesThePictureToEverySongOfTheAlbumOnly() throws Exception {
        File chosen = png(storage.getRoot(), "chosen.png", Color.RED);
        AlbumArtworkDialog dialog = showDialog(albumData(album("Abbey Road")));
        View applyAll = dialog.getView().findViewById(R.id.album_apply_all);
        // The apply-all option is shown for an album; clicking it selects its checkbox.
        assertEquals(View.VISIBLE, applyAll.getVisibility());
        applyAll.performClick();
        assertTrue(dialog.getView().findViewById(R.id.apply_all_checkbox).isSelected());

        choose(dialog, R.id.album_from_gallery);
        pickFromGallery(chosen);

        String copy = awaitNewAlbumPicture("Abbey Road", null);
        // Song paths change asynchronously; both songs of the album get the album's copy, and the
        // song of the other album does not.
        await(() -> copy.equals(song("Something").getAlbumArtPath()));
        assertEquals(copy, song("Come Together").getAlbumArtPath());
        assertNull(song("Help").getAlbumArtPath());
    }

    @Test
    public void aSongIsOfferedItsAlbumsPictureOnlyWhenTheAlbumHasOne() throws Exception {
        Music help = song("Help");
        // Song data uses the four-argument constructor with 0 as its first argument.
        AlbumData songData = new AlbumData(0, help.getId(), help.getAlbum(), help.getAlbumArtPath());
        AlbumArtworkDialog dialog = showDialog(songData);
        // While the song's album has no picture, both the album-artwork and apply-all options are
        // hidden.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.album_from_album_artwork).getVisibility());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.album_apply_all).getVisibility());
        dialog.dismiss();

        File chosen = png(storage.getRoot(), "help.png", Color.RED);
        db.updateAlbumPicture(albumData(album("Help")), chosen.getPath());
        dialog = showDialog(songData);
        choose(dialog, R.id.album_from_album_artwork);

        // The song takes the album's picture path as it is, with no copy, and a song of the other
        // album keeps none.
        await(() -> chosen.getPath().equals(song("Help").getAlbumArtPath()));
        assertNull(song("Come Together").getAlbumArtPath());
    }
}

/*
 * Tests the skin picker ActivityTheme, whose ThemeAdapter puts the gallery entry at position 0 and
 * each PictureColorTheme at its list index plus one. setUp clears ThemeManager, the cached app
 * version, the download queue and Glide, and deletes any downloaded net skin, so every test starts
 * with skin 18 current and nothing downloaded. Gallery pictures are PNG files written to a
 * temporary folder and returned as a pick result; net skins and update data come from a local
 * StandInServer whose address replaces DownloadHelper's base URL. The text colour of the selected
 * first navigation tab shows whether the open screen was restyled, and native graphics mode lets
 * Bitmap really encode the PNGs.
 */
package com.prisario.music.activity;

import static com.prisario.music.model.player.module.PlaybackFixture.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.model.download.DownloadHelper;
import com.prisario.music.model.player.module.PlaybackFixture;
import com.prisario.music.view.navigationbar.NavigationItem;
import com.prisario.music.view.navigationbar.NavigationLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import app.adapter.ThemeAdapter;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.dialog.SkinMenuDialog;
import app.download.DownloadManager;
import app.download.version.VersionChecker;
import app.theme.CustomColorThemeFactory;
import app.theme.PictureColorTheme;
import freemusic.equalizer.bassbooster.musicplayer.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityThemeTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private ActivityTheme screen;
    private RecyclerView list;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        PlaybackFixture.resetSingletons();
        // Clearing these static fields by reflection keeps state set by an earlier test out of
        // this one.
        ReflectionHelpers.setStaticField(ThemeManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VersionChecker.class, "cachedVersion", 0);
        ReflectionHelpers.setStaticField(DownloadManager.class, "queue", null);
        ActivityAlbumGetterTest.freshGlide();
        // The download folder outlives a test: the net skin is not downloaded yet.
        Files.deleteIfExists(new File(DownloadHelper.getKey(NET_SKIN)).toPath());
    }

    @After
    public void tearDown() throws Exception {
        // Only serve() starts a server, so the base URL is put back only when one ran.
        if (server != null) {
            server.stop();
            DownloadHelper.setBaseUrl(null);
        }
        // The cached version is cleared again so a version fetched in this test isn't seen by the
        // next.
        ReflectionHelpers.setStaticField(VersionChecker.class, "cachedVersion", 0);
        PlaybackFixture.tearDown();
    }

    private void open() {
        screen = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        list = screen.findViewById(R.id.recycler_view);
        // Themes load after the activity is set up, so the test waits until the adapter has items.
        await(() -> adapter().getItemCount() > 0);
    }

    private ThemeAdapter adapter() {
        return (ThemeAdapter) list.getAdapter();
    }

    private static PictureColorTheme current() {
        return (PictureColorTheme) ThemeManager.getInstance().getCurrentTheme();
    }

    /**
     * Adds one for the gallery entry at position 0; a theme missing from the list gives indexOf
     * -1, so this returns 0, the gallery entry, rather than failing.
     */
    private int position(PictureColorTheme theme) {
        return adapter().getThemes().indexOf(theme) + 1;
    }

    /**
     * Finds a skin by id and returns its adapter position, again one past its list index; fails
     * the test when no skin has that id.
     */
    private int position(int id) {
        List<PictureColorTheme> themes = adapter().getThemes();
        for (int i = 0; i < themes.size(); i++) {
            if (themes.get(i).getId() == id) {
                return i + 1;
            }
        }
        throw new AssertionError("no skin " + id);
    }

    private View item(int position) {
        // Scrolling and idling make the RecyclerView bind a holder for the position; without them
        // an off-screen item would have no holder and the assertion fails.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    private boolean checked(int position) {
        return item(position).findViewById(R.id.theme_check).getVisibility() == View.VISIBLE;
    }

    private int selectedTabColor() {
        NavigationLayout navigation = screen.findViewById(R.id.bottom_navigation);
        // The first tab must be the selected one, since only its text colour is compared against
        // the skin's colour.
        NavigationItem first = (NavigationItem) navigation.getChildAt(0);
        assertTrue(first.isSelected());
        return first.getTextView().getCurrentTextColor();
    }

    private File png(String name, int color) throws IOException {
        // A 60 by 90 bitmap filled with one colour, written as PNG so the screen can decode it
        // like a real gallery picture.
        Bitmap bitmap = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(storage.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void pickFromGallery(File picture) {
        // Tapping position 0 must ask for ACTION_PICK with a result; the test then answers with
        // RESULT_OK and a file URI as a gallery would.
        item(0).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /**
     * Picks a blue picture from the gallery and waits until it is the current skin.
     */
    private File pickBeachPictureAsSkin() throws IOException {
        // The picture becomes current later than the result arrives, so the test waits until the
        // current skin points at this file.
        File picture = png("beach.png", Color.rgb(30, 120, 200));
        pickFromGallery(picture);
        await(() -> picture.getPath().equals(current().getPicturePath()));
        return picture;
    }

    @Test
    public void choosingASkinMakesItCurrentAndRestylesTheOpenScreen() {
        open();
        // Skin 18 is current at start, checked in the list, and colours the selected tab.
        assertEquals(18, current().getId());
        assertTrue(checked(position(18)));
        assertEquals(0xFFFFC52E, selectedTabColor());

        View skin = item(position(17));
        // The item must lie fully inside the window, top below 0 and bottom within the decor
        // view's height, before its image is tapped.
        int[] at = new int[2];
        skin.getLocationInWindow(at);
        assertTrue(at[1] > 0 && at[1] + skin.getHeight() <= screen.getWindow().getDecorView().getHeight());
        skin.findViewById(R.id.theme_image).performClick();

        // Choosing 17 restyles the tab, moves the check from 18 to 17, and the factory returns 17
        // too, showing the choice was stored.
        await(() -> current().getId() == 17);
        assertEquals(0xFF81DD90, selectedTabColor());
        assertTrue(checked(position(17)));
        assertFalse(checked(position(18)));
        assertEquals(17, ((PictureColorTheme) new CustomColorThemeFactory().getTheme()).getId());
    }

    @Test
    public void tappingTheCurrentSkinLoadsNothingAgain() {
        open();
        Theme before = ThemeManager.getInstance().getCurrentTheme();

        // assertSame shows the current theme object is unchanged, so tapping the skin already in
        // use loaded nothing.
        item(position(18)).findViewById(R.id.theme_image).performClick();
        PlaybackFixture.settle();

        assertSame(before, ThemeManager.getInstance().getCurrentTheme());
    }

    @Test
    public void aPictureFromTheGalleryBecomesTheFirstSkinIsCurrentAndIsKeptForTheNextVisit() throws Exception {
        open();
        // The count of skins before the pick; the picked picture must add exactly one, placed
        // first at position 1 and checked.
        int builtIn = adapter().getThemes().size();
        File picture = pickBeachPictureAsSkin();

        assertEquals(builtIn + 1, adapter().getThemes().size());
        assertEquals(1, position(current()));
        assertTrue(checked(1));
        // The picture's path is stored under "skin_uris" in "skinconfig", which is what brings it
        // back after the screen is reopened.
        assertEquals(picture.getPath(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("skinconfig", 0).getString("skin_uris", null));

        screen.finish();
        open();
        assertEquals(picture.getPath(), adapter().getThemes().get(0).getPicturePath());
        assertTrue(checked(1));
    }

    @Test
    public void aGalleryPictureThatCannotBeReadAddsNoSkin() {
        open();
        int builtIn = adapter().getThemes().size();

        // A file that doesn't exist can't be decoded: a failed toast appears, no skin is added and
        // 18 stays current.
        pickFromGallery(new File(storage.getRoot(), "missing.png"));
        PlaybackFixture.settle();

        assertEquals(screen.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertEquals(builtIn, adapter().getThemes().size());
        assertEquals(18, current().getId());
    }

    @Test
    public void deletingTheCurrentPictureSkinGoesBackToTheDefaultSkin() throws Exception {
        open();
        pickBeachPictureAsSkin();

        // Deleting the current picture skin falls back to skin 18 with its bundled picture, and
        // the stored "skin_uris" becomes an empty string.
        screen.deleteTheme(adapter().getThemes().get(0));

        await(() -> current().getId() == 18);
        assertEquals("skin/res/bg_019.webp", current().getPicturePath());
        assertTrue(checked(position(18)));
        assertEquals("", RuntimeEnvironment.getApplication()
                .getSharedPreferences("skinconfig", 0).getString("skin_uris", null));
    }

    @Test
    public void holdingAPictureSkinOpensItsMenuWithoutChoosingIt() throws Exception {
        open();
        pickBeachPictureAsSkin();
        // Skin 18 is chosen again first, so a long press on the picture skin can be seen not to
        // choose it.
        item(position(18)).findViewById(R.id.theme_image).performClick();
        await(() -> current().getId() == 18);

        View image = item(1).findViewById(R.id.theme_image);
        long down = SystemClock.uptimeMillis();
        // A long press is built by hand: ACTION_DOWN, the main looper advanced 100 ms past the
        // long-press timeout, then ACTION_UP at the same point.
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        image.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        PlaybackFixture.settle();

        // The long press opens SkinMenuDialog while skin 18 stays current.
        assertTrue(screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SkinMenuDialog));
        assertEquals(18, current().getId());
    }

    /**
     * The net skin that skin.xml lists as id 16, served by the stand-in from its data folder.
     */
    private static final String NET_SKIN = DownloadHelper.DEFAULT_BASE_URL + "skins/bg_017.png";

    private void serve(File data) throws IOException {
        // The base URL ends in "/files/", so a skin path such as skins/bg_017.png is served from
        // the data folder's files directory.
        server = new StandInServer(data, 0);
        DownloadHelper.setBaseUrl(server.getBaseUrl() + "/files/");
    }

    @Test
    public void aNetSkinIsDownloadedOnceThenChosenAndApplied() throws Exception {
        serve(new File("stubs/standin/data"));
        open();
        // position(16) is an adapter position, so one is taken off to index the theme list.
        assertEquals(NET_SKIN, adapter().getThemes().get(position(16) - 1).getPicturePath());

        // Tapping a net skin that isn't downloaded yet doesn't make it current.
        item(position(16)).findViewById(R.id.theme_image).performClick();
        PlaybackFixture.settle();
        assertEquals(18, current().getId());

        // The progress button downloads the picture; after the success toast the local file at
        // DownloadHelper.getKey must match the served bytes.
        item(position(16)).findViewById(R.id.theme_progress).performClick();
        await(() -> screen.getString(R.string.download_succeed).equals(ShadowToast.getTextOfLatestToast()));
        File picture = new File(DownloadHelper.getKey(NET_SKIN));
        assertArrayEquals(Files.readAllBytes(new File("stubs/standin/data/files/skins/bg_017.png").toPath()),
                Files.readAllBytes(picture.toPath()));
        // Toasts are cleared so a second tap, with the file already present, can be shown to raise
        // no toast at all.
        ShadowToast.reset();
        item(position(16)).findViewById(R.id.theme_progress).performClick();
        PlaybackFixture.settle();
        assertNull(ShadowToast.getLatestToast());

        // Once downloaded, tapping the image chooses skin 16 and restyles the tab.
        item(position(16)).findViewById(R.id.theme_image).performClick();
        await(() -> current().getId() == 16);
        assertEquals(NET_SKIN, current().getPicturePath());
        assertEquals(0xFFB388FF, selectedTabColor());
    }

    @Test
    public void aSkinThatNeedsANewerAppOffersTheUpdate() throws Exception {
        // A data folder whose update file lists app_version 400 and holds no skin pictures; the
        // test expects the download to be refused with an offer to update.
        File data = storage.newFolder("data");
        File files = new File(data, "files");
        assertTrue(files.mkdir());
        Files.write(new File(files, "app_update.xml").toPath(),
                "<update><item app_version=\"400\" /></update>".getBytes(StandardCharsets.UTF_8));
        serve(data);
        open();

        item(position(16)).findViewById(R.id.theme_progress).performClick();

        // The dialog appears later than the tap, so the test waits until it is showing before
        // reading its text.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(LibraryScreens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(screen.getString(R.string.update_for_resource)));
        // Nothing was downloaded and skin 18 is still current.
        assertFalse(new File(DownloadHelper.getKey(NET_SKIN)).exists());
        assertEquals(18, current().getId());
    }
}

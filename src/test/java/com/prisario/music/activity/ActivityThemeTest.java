package com.prisario.music.activity;

import static com.prisario.music.model.player.module.PlaybackFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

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
import java.util.List;

import app.adapter.ThemeAdapter;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.download.DownloadManager;
import app.download.version.VersionChecker;
import app.theme.CustomColorThemeFactory;
import app.theme.PictureColorTheme;
import freemusic.equalizer.bassbooster.musicplayer.R;
import standin.DownloadServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityThemeTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private ActivityTheme screen;
    private RecyclerView list;
    private DownloadServer server;

    @Before
    public void setUp() throws Exception {
        PlaybackFixture.resetSingletons();
        ReflectionHelpers.setStaticField(ThemeManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VersionChecker.class, "cachedVersion", 0);
        ReflectionHelpers.setStaticField(DownloadManager.class, "queue", null);
        ActivityAlbumGetterTest.freshGlide();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
            DownloadHelper.setBaseUrl(null);
        }
        ReflectionHelpers.setStaticField(VersionChecker.class, "cachedVersion", 0);
        PlaybackFixture.tearDown();
    }

    private void open() {
        screen = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        list = screen.findViewById(R.id.recycler_view);
        await(() -> adapter().getItemCount() > 0);
    }

    private ThemeAdapter adapter() {
        return (ThemeAdapter) list.getAdapter();
    }

    private static PictureColorTheme current() {
        return (PictureColorTheme) ThemeManager.getInstance().getCurrentTheme();
    }

    private int position(PictureColorTheme theme) {
        return adapter().getThemes().indexOf(theme) + 1;
    }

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
        NavigationItem first = (NavigationItem) navigation.getChildAt(0);
        assertTrue(first.isSelected());
        return first.getTextView().getCurrentTextColor();
    }

    private File png(String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(storage.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void pickFromGallery(File picture) {
        item(0).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void choosingASkinMakesItCurrentAndRestylesTheOpenScreen() {
        open();
        assertEquals(18, current().getId());
        assertTrue(checked(position(18)));
        assertEquals(0xFFFFC52E, selectedTabColor());

        item(position(17)).findViewById(R.id.theme_image).performClick();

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

        item(position(18)).findViewById(R.id.theme_image).performClick();
        PlaybackFixture.settle();

        assertSame(before, ThemeManager.getInstance().getCurrentTheme());
    }

    @Test
    public void aPictureFromTheGalleryBecomesTheFirstSkinIsCurrentAndIsKeptForTheNextVisit() throws Exception {
        open();
        int builtIn = adapter().getThemes().size();
        File picture = png("beach.png", Color.rgb(30, 120, 200));

        pickFromGallery(picture);

        await(() -> picture.getPath().equals(current().getPicturePath()));
        assertEquals(builtIn + 1, adapter().getThemes().size());
        assertEquals(1, position(current()));
        assertTrue(checked(1));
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

        pickFromGallery(new File(storage.getRoot(), "missing.png"));
        PlaybackFixture.settle();

        assertEquals(screen.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertEquals(builtIn, adapter().getThemes().size());
        assertEquals(18, current().getId());
    }

    @Test
    public void deletingTheCurrentPictureSkinGoesBackToTheDefaultSkin() throws Exception {
        open();
        File picture = png("beach.png", Color.rgb(30, 120, 200));
        pickFromGallery(picture);
        await(() -> picture.getPath().equals(current().getPicturePath()));

        screen.deleteTheme(adapter().getThemes().get(0));

        await(() -> current().getId() == 18);
        assertEquals("skin/res/bg_019.webp", current().getPicturePath());
        assertTrue(checked(position(18)));
        assertEquals("", RuntimeEnvironment.getApplication()
                .getSharedPreferences("skinconfig", 0).getString("skin_uris", null));
    }

    private PictureColorTheme netSkin(String url) {
        PictureColorTheme skin = new PictureColorTheme();
        skin.setId(30);
        skin.setPictureFrom(2);
        skin.setPicturePath(url);
        skin.setThumbPath(url);
        skin.setThemeColor(0xFF6F8CFF);
        skin.setPreviewColor(0xFF6F8CFF);
        return skin;
    }

    private String serveSkin(int appVersion) throws IOException {
        File files = storage.newFolder("files");
        Files.write(new File(files, "app_update.xml").toPath(),
                ("<update><item app_version=\"" + appVersion + "\" /></update>").getBytes(StandardCharsets.UTF_8));
        File skins = new File(files, "skins");
        assertTrue(skins.mkdir());
        Files.copy(png("sky.png", Color.rgb(200, 60, 60)).toPath(), new File(skins, "sky.png").toPath());
        server = new DownloadServer(files);
        DownloadHelper.setBaseUrl(server.getBaseUrl());
        return server.getBaseUrl() + "skins/sky.png";
    }

    @Test
    public void aSkinFromTheServerIsDownloadedBeforeItCanBeChosen() throws Exception {
        String url = serveSkin(391);
        open();
        PictureColorTheme skin = netSkin(url);
        adapter().addTheme(skin);
        View row = item(position(skin));

        row.findViewById(R.id.theme_image).performClick();
        PlaybackFixture.settle();
        assertEquals(18, current().getId());

        row.findViewById(R.id.theme_progress).performClick();
        await(() -> screen.getString(R.string.download_succeed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(DownloadHelper.getKey(url)).isFile());

        item(position(skin)).findViewById(R.id.theme_image).performClick();
        await(() -> url.equals(current().getPicturePath()));
        assertEquals(0xFF6F8CFF, selectedTabColor());
    }

    @Test
    public void aSkinThatNeedsANewerAppOffersTheUpdate() throws Exception {
        String url = serveSkin(400);
        open();
        PictureColorTheme skin = netSkin(url);
        adapter().addTheme(skin);

        item(position(skin)).findViewById(R.id.theme_progress).performClick();

        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(LibraryScreens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(screen.getString(R.string.update_for_resource)));
        assertFalse(new File(DownloadHelper.getKey(url)).exists());
        assertEquals(18, current().getId());
    }
}

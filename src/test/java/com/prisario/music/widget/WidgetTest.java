/*
 * Places the app's home screen widgets through Robolectric's AppWidgetManager shadow while three
 * songs play, and checks that they show the current song and that their buttons reach
 * MusicPlayService. A widget click only records a service start on the application. deliverStart
 * takes that intent and feeds it into the ServiceController built in setUp, each time with a new
 * startId. Widget content arrives after a delay, so awaitShown advances the main looper while
 * polling. The list widget's rows come from WidgetMusicService's factory and are applied into the
 * widget's ListView by hand.
 */
package com.prisario.music.widget;

import static com.prisario.music.model.player.module.PlaybackFixture.await;
import static com.prisario.music.model.player.module.PlaybackFixture.awaitPlaying;
import static com.prisario.music.model.player.module.PlaybackFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.prisario.music.activity.ActivityAlbumGetterTest;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.PlaybackFixture;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.service.WidgetMusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.music.util.MusicPreferences;
import app.player.mode.PlayMode;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private AudioController controller;
    private ServiceController<MusicPlayService> service;
    private ShadowAppWidgetManager widgets;
    private int startId;

    @Before
    public void setUp() throws Exception {
        PlaybackFixture.resetSingletons();
        // Reset along with the player singletons, before any widget is drawn.
        ActivityAlbumGetterTest.freshGlide();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        List<Music> songs = PlaybackFixture.songs(folder.getRoot(), 3);
        controller = PlaybackFixture.readyController();
        controller.setAudioMode(PlayMode.create(1, 2));
        controller.setMusicQueue(songs, 0);
        awaitPlaying(controller, "Song 1");
        Intent started = PlaybackFixture.lastStartedService();
        // Built from the start the app asked for when Song 1 began, as a system start would be.
        service = Robolectric.buildService(MusicPlayService.class, started).create().startCommand(0, ++startId);
        settle();
    }

    @After
    public void tearDown() throws Exception {
        if (MusicPlayService.isRunning()) {
            service.destroy();
        }
        PlaybackFixture.tearDown();
    }

    private int place(Class<? extends AppWidgetProvider> provider, int layout) {
        // The widget exists once createWidget returns; updateWidget is then called so the
        // controller sends content to it.
        int id = widgets.createWidget(provider, layout);
        controller.updateWidget();
        return id;
    }

    private String text(int widget, int view) {
        View shown = widgets.getViewFor(widget);
        // Null until the host has a view for the widget, which awaitTitle treats as not yet shown.
        return shown == null ? null : ((TextView) shown.findViewById(view)).getText().toString();
    }

    /**
     * The player asks for a widget update 50 ms after a change: lets simulated time pass while
     * waiting.
     */
    private static void awaitShown(BooleanSupplier condition) {
        await(() -> {
            // Each poll moves simulated time 60 ms, more than the 50 ms delay, so every poll lets
            // a pending update run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            return condition.getAsBoolean();
        });
    }

    private void awaitTitle(int widget, String title) {
        awaitShown(() -> {
            String shown = text(widget, R.id.widget_tv_small_music_title);
            // Only the start of the text is matched, so extra text after the title still passes.
            return shown != null && shown.startsWith(title);
        });
    }

    /**
     * Taps a button of the widget and hands the service start it asks for to the service, as the
     * system would.
     */
    private Intent tap(int widget, int button) {
        // Called for its effect on the recorded starts before the click; its result is not used.
        PlaybackFixture.startedActions();
        widgets.getViewFor(widget).findViewById(button).performClick();
        return deliverStart();
    }

    private Intent deliverStart() {
        // The next start recorded on the application. The asserts fail the test if the click asked
        // for none or for a different service.
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        assertEquals(MusicPlayService.class.getName(), start.getComponent().getClassName());
        service.withIntent(start).startCommand(0, ++startId);
        settle();
        return start;
    }

    private Drawable background(int widget) {
        return widgets.getViewFor(widget).findViewById(R.id.widget_layout).getBackground();
    }

    @Test
    public void aWidgetShowsThePlayingSongAndItsButtonsReachThePlayer() {
        int widget = place(Widget4x2.class, R.layout.widget_4x2);

        awaitTitle(widget, "Song 1");
        // Artist and album are joined by a bullet, and the index reads as one-based position /
        // queue size.
        assertEquals("Artist 1 • Album", text(widget, R.id.widget_tv_small_music_artist));
        assertEquals("1 / 3", text(widget, R.id.widget_tv_small_music_index));

        // The returned intent carries the action the button asked for.
        assertEquals(MusicPlayService.ACTION_NEXT, tap(widget, R.id.btnNext).getAction());
        awaitPlaying(controller, "Song 2");
        awaitTitle(widget, "Song 2");
        assertEquals("2 / 3", text(widget, R.id.widget_tv_small_music_index));

        // While Song 2 plays, btnPlay pauses the player.
        tap(widget, R.id.btnPlay);
        await(() -> !controller.isPlaying());
    }

    @Test
    public void everyWidgetsSkinButtonChangesItsOwnBackground() {
        // Each row holds a widget provider, its layout and the preference key its skin is stored
        // under.
        Object[][] kinds = {
                {Widget4x1.class, R.layout.widget_4x1, 1},
                {Widget4x1Large.class, R.layout.widget_4x1_large, 2},
                {Widget4x2.class, R.layout.widget_4x2, 3},
                {Widget4x2Large.class, R.layout.widget_4x2_large, 4},
                {Widget4x4.class, R.layout.widget_4x4, 5},
                {WidgetList.class, R.layout.widget_list, 6},
        };
        int[] placed = new int[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            @SuppressWarnings("unchecked")
            Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) kinds[i][0];
            placed[i] = widgets.createWidget(provider, (int) kinds[i][1]);
        }
        // One update reaches all six widgets placed above.
        controller.updateWidget();
        for (int i = 0; i < kinds.length; i++) {
            Object[] kind = kinds[i];
            int widget = placed[i];
            awaitTitle(widget, "Song 1");
            int key = (int) kind[2];
            int stored = MusicPreferences.getInstance().getWidgetBackground(key);
            Drawable before = background(widget);

            Intent skin = tap(widget, R.id.btnSkin);

            assertEquals(MusicPlayService.ACTION_CHANGE_WIDGET_SKIN, skin.getAction());
            // The stored skin advances by one and wraps after five values, so a stored 4 becomes
            // 0. The provider class is the failure message, naming the widget that failed.
            assertEquals(kind[0].toString(), (stored + 1) % 5, MusicPreferences.getInstance().getWidgetBackground(key));
            // Drawables are compared by constant state, which differs when the background changes.
            // The check is awaited because the redraw comes after a delay.
            awaitShown(() -> background(widget).getConstantState() != before.getConstantState());
        }
    }

    @Test
    public void theListWidgetsRowsAreTheQueueAndATappedRowPlaysItsSong() {
        int widget = place(WidgetList.class, R.layout.widget_list);
        awaitTitle(widget, "Song 1");
        // The factory comes from a freshly created WidgetMusicService. onDataSetChanged must run
        // before getCount to load the queue.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetMusicService.class).create().get()
                .onGetViewFactory(new Intent());
        rows.onDataSetChanged();
        assertEquals(3, rows.getCount());

        ListView list = widgets.getViewFor(widget).findViewById(R.id.widget_listview);
        RemoteViews third = rows.getViewAt(2);
        // Flagged as a collection child so that, applied inside the list, its click goes through
        // the list's click template.
        third.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View row = third.apply(app, list);
        assertEquals("Song 3", ((TextView) row.findViewById(R.id.widget_item_title)).getText().toString());
        // The list shows the row as its host would, so the row finds the list's click template.
        list.setAdapter(new ArrayAdapter<View>(app, 0, new View[]{row}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row;
            }
        });
        // Measured and laid out so the list holds the row as a child when the click is performed.
        list.measure(0, 0);
        list.layout(0, 0, 500, 500);
        PlaybackFixture.startedActions();
        // The click goes through the row view made for Song 3, so the start it asks for plays Song
        // 3 even though the adapter holds that row at position 0.
        list.performItemClick(row, 0, 0);

        assertEquals(MusicPlayService.ACTION_PLAY_POSITION, deliverStart().getAction());
        awaitPlaying(controller, "Song 3");
    }
}

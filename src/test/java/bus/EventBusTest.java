/*
 * Checks the event bus against Robolectric's paused main looper. A post from a worker thread is
 * queued and reaches a subscriber only when the main looper runs, and unregistering stops
 * delivery. Registering or unregistering objects that have no handlers must not throw. A last case
 * checks which set ids a MediaListChangedEvent matches.
 */
package bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import app.core.video.event.player.VideoProgressEvent;
import app.event.media.MediaListChangedEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * Records every delivered progress value and the thread that ran the handler, so the test can
     * check both what arrived and where it arrived.
     */
    public static class ProgressView {
        final List<Integer> progress = new ArrayList<>();
        Thread deliveredOn;

        @Subscribe
        public void onMusicProgressChanged(VideoProgressEvent event) {
            deliveredOn = Thread.currentThread();
            progress.add(event.getProgress());
        }
    }

    @Test
    public void aPostFromAWorkerThreadIsDeliveredOnTheMainThread() throws Exception {
        ProgressView view = new ProgressView();
        EventBus.getInstance().register(view);
        // The view is registered through getInstance but the post goes through getDefault, so the
        // test needs both to reach the same bus.
        Thread worker = new Thread(() -> EventBus.getDefault().post(VideoProgressEvent.of(1500)));
        worker.start();
        // join makes sure the post has returned before the check, so an empty list shows that
        // delivery waits for the main looper.
        worker.join();
        assertTrue(view.progress.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1500), view.progress);
        assertSame(Looper.getMainLooper().getThread(), view.deliveredOn);

        // Once the view is unregistered it must not see the 2000 post, which leaves only 1500 in
        // its list.
        EventBus.getInstance().unregister(view);
        EventBus.getInstance().post(VideoProgressEvent.of(2000));
        assertEquals(List.of(1500), view.progress);
    }

    @Test
    public void objectsWithoutHandlersOrNotRegisteredAreTakenQuietly() {
        Object plain = new Object();
        EventBus.getDefault().register(plain);
        EventBus.getDefault().unregister(plain);
        // A view that was never registered is unregistered as well, and that must not throw.
        EventBus.getDefault().unregister(new ProgressView());
    }

    @Test
    public void aListEventForEverySetReachesTheQueueButAnotherSetsDoesNot() {
        // An event made with -1 as its second argument matches set -9, one naming -9 matches it,
        // and one naming -11 does not.
        assertTrue(MediaListChangedEvent.create(-1, -1).hasSetId(-9));
        assertTrue(MediaListChangedEvent.create(0, -9).hasSetId(-9));
        assertFalse(MediaListChangedEvent.create(-1, -11).hasSetId(-9));
    }
}

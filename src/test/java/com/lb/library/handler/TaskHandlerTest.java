/*
 * Checks TaskHandler's delayed tasks, which are keyed by id and run on the main looper.
 * Robolectric advances that looper's clock only on idleFor. Each test names its runnables and
 * reads the order in which they ran from the shared list.
 */
package com.lb.library.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskHandlerTest {

    private final List<String> ran = new ArrayList<>();

    private Runnable task(final String name) {
        return new Runnable() {
            @Override
            public void run() {
                ran.add(name);
            }
        };
    }

    @Test
    public void replaceDelayedKeepsOnlyTheNewestTaskOfAnIdBuiltAnew() {
        // The id is concatenated at run time on each call, so the two calls pass equal but
        // distinct String objects.
        int hash = 42;
        TaskHandler.replaceDelayed("updateMusicSort" + hash, task("first"), 500);
        TaskHandler.replaceDelayed("updateMusicSort" + hash, task("second"), 500);
        TaskHandler.postDelayed("other", task("other"), 100);
        // After one second, "other" (due at 100 ms) has run before "second" (due at 500 ms), and
        // "first" has never run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("other", "second"), ran);
    }

    @Test
    public void cancelDropsThePendingTaskOfAnEqualId() {
        // new String gives two distinct objects, so cancel has to match the id by equality.
        TaskHandler.postDelayed(new String("save"), task("save"), 200);
        TaskHandler.cancel(new String("save"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(), ran);
    }

    @Test
    public void cancelStillReachesATaskOfAnIdWhoseEarlierTaskHasRun() {
        TaskHandler.postDelayed("updateWidget", task("early"), 100);
        TaskHandler.postDelayed("updateWidget", task("late"), 500);
        // At 200 ms only "early" has run; the cancel that follows must still drop "late", which is
        // due at 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TaskHandler.cancel("updateWidget");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("early"), ran);
    }
}

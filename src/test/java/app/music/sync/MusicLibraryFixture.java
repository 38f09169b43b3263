package app.music.sync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.lb.library.handler.TaskExecutor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.database2.DatabaseSupplement;
import app.music.util.MusicPreferences;

/**
 * Fresh library state for a test: the singletons that hold the previous test's application are
 * dropped, and external storage is mounted.
 */
public final class MusicLibraryFixture {

    private MusicLibraryFixture() {
    }

    public static void reset() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MusicPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseSupplement.class, "instance", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Waits for the work a scan leaves behind (the supplement pass it queues, the play records,
     * the posts to the main thread).
     */
    public static void awaitBackgroundWork() {
        drain(TaskExecutor.getSingleExecutor());
        drain(TaskExecutor.getSingleExecutor());
        drain(BackgroundExecutor::execute);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drain(Executor executor) {
        CountDownLatch latch = new CountDownLatch(1);
        executor.execute(latch::countDown);
        try {
            assertTrue(latch.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

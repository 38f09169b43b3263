package app.video.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lb.library.FileUtils;
import com.lb.library.MainHandler;
import com.lb.library.handler.TaskExecutor;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;

import app.database.MediaDao;

/**
 * The intents that lead into the video player: a launch intent (the custom action, or the launch
 * flag) that the music screens forward to the video home screen, the flags the home screen reads
 * and clears (launch, show the effect prompt), and opening one video file by its path.
 */
public final class VideoIntentChecker {

    /**
     * The custom action of an intent that opens the video player.
     */
    public static final String ACTION_OPEN_VIDEO = "com.prisario.video.ACTION_OPEN_VIDEO";

    private static final String EXTRA_LAUNCH = "video_launch_flag";
    private static final String EXTRA_PROMPT = "video_prompt_flag";

    private VideoIntentChecker() {
    }

    /**
     * Whether the intent is meant for the video player: it has the custom action or the launch flag.
     */
    public static boolean isVideoIntent(Intent intent) {
        return intent != null && (ACTION_OPEN_VIDEO.equals(intent.getAction()) || hasLaunchFlag(intent));
    }

    public static boolean hasLaunchFlag(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_LAUNCH, false);
    }

    public static void setLaunchFlag(Intent intent, boolean launch) {
        intent.putExtra(EXTRA_LAUNCH, launch);
    }

    /**
     * Whether the video home screen shows its effect prompt once it opens.
     */
    public static boolean shouldShowPrompt(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_PROMPT, false);
    }

    public static void setPromptFlag(Intent intent, boolean prompt) {
        intent.putExtra(EXTRA_PROMPT, prompt);
    }

    /**
     * Plays the video file at the path on its own: the library's item for that path, or a new item
     * for a file the library does not know yet. The library is read off the main thread.
     */
    public static void openVideo(final Activity activity, final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MediaItem found = MediaDao.getMediaItemByPath(path);
                if (found == null) {
                    found = new MediaItem();
                    found.setMediaType(1);
                    found.setPath(path);
                    found.setTitle(FileUtils.getBaseName(path));
                }
                final MediaItem item = found;
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            VideoPlayOpener.singleVideoPlayActivity(activity, item);
                        }
                    }
                });
            }
        });
    }
}

package com.prisario.music.model.download;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.DownloadRequestBuilder;
import app.download.PathResolver;
import com.lb.library.handler.TaskExecutor;

public class DownloadHelper {
    private static PathResolver keyGenerator;

    public static String getKey(String url) {
        return getKeyGenerator().resolve(url);
    }

    /**
     * One resolver is shared so that status lookups and enqueued downloads map a url to the same
     * path.
     */
    public static PathResolver getKeyGenerator() {
        if (keyGenerator == null) {
            keyGenerator = new HashKeyGenerator();
        }
        return keyGenerator;
    }

    /**
     * The status must be looked up through the same resolver used when enqueueing.
     */
    public static int getDownloadState(String url) {
        return DownloadManager.getStatus(url, getKeyGenerator());
    }

    public static void downloadAppUpdate(String url, DownloadListener listener) {
        DownloadRequestBuilder builder = new DownloadRequestBuilder();
        builder.setUrl(url);
        builder.setPathResolver(getKeyGenerator());
        builder.setListener(listener);
        builder.setPriorityAndTag(391, "https://appfiles.example/musicplayer/app_update.xml");
        builder.setExecutor(TaskExecutor.getInstance());
        DownloadManager.enqueue(builder);
    }
}

package com.prisario.music.model.download;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.DownloadRequestBuilder;
import app.download.PathResolver;
import com.lb.library.handler.TaskExecutor;

public class DownloadHelper {
    public static final String DEFAULT_BASE_URL = "https://appfiles.example/musicplayer/";

    private static volatile String baseUrl = DEFAULT_BASE_URL;
    private static PathResolver keyGenerator;

    /**
     * The address of the app's file server, ending in "/"; null gives back the default.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url == null ? DEFAULT_BASE_URL : url;
    }

    /**
     * The update file that every download checks the app's version against.
     */
    public static String getUpdateUrl() {
        return baseUrl + "app_update.xml";
    }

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
        builder.setPriorityAndTag(391, getUpdateUrl());
        builder.setExecutor(TaskExecutor.getInstance());
        DownloadManager.enqueue(builder);
    }
}

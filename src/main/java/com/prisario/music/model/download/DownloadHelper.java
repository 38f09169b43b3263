package com.prisario.music.model.download;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.DownloadRequestBuilder;
import app.download.PathResolver;
import app.download.UrlMapper;
import com.lb.library.handler.TaskExecutor;

public class DownloadHelper {
    /**
     * The app's file server: the update file and the net skins' pictures (assets/skin/skin.xml).
     */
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
     * Where a file of the app's file server is fetched from: the same path under the server set;
     * other addresses as they are. Downloads are still known and stored by their own address.
     */
    private static final UrlMapper SERVER_MAPPER = new UrlMapper() {
        @Override
        public String map(String url) {
            return url.startsWith(DEFAULT_BASE_URL) ? baseUrl + url.substring(DEFAULT_BASE_URL.length()) : url;
        }
    };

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
        builder.setUrlMapper(SERVER_MAPPER);
        builder.setPriorityAndTag(391, SERVER_MAPPER.map("https://appfiles.example/musicplayer/app_update.xml"));
        builder.setExecutor(TaskExecutor.getInstance());
        DownloadManager.enqueue(builder);
    }
}

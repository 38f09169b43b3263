/*
 * Callbacks reporting a download's start, byte progress and finish result code.
 */
package app.download;

/**
 * 下载监听器
 */
public interface DownloadListener {

    void onProgress(String url, long downloadedBytes, long totalBytes);

    void onStart(String url);

    void onFinish(String url, int result);

}

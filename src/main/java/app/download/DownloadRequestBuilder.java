/*
 * Fluent request in which the setUrl address is both the lookup key and, after optional mapping by
 * the UrlMapper, the fetch address. The PathResolver turns the unmapped address into the target
 * file path.
 */
package app.download;

import java.util.concurrent.Executor;

public class DownloadRequestBuilder extends DownloadRequest {
    private String url2;

    /**
     * 获取用于查找下载任务的地址，未配置时返回原始地址
     */
    public String getUrl() {
        // The inherited url field is assigned nowhere in this class, so a builder on its own
        // returns the address given to setUrl.
        return url != null ? url : url2;
    }

    /**
     * 构建下载任务并返回
     */
    public DownloadTask createTask() {
        String url3 = urlResolver != null ? urlResolver.map(url2) : url2;
        // pathResolver must be set before this call; it is called directly, so a missing resolver
        // throws here.
        FileDownloadTask task = new FileDownloadTask(executor, url3, pathResolver.resolve(url2), resumable);
        // Listed and reported under the original address, the one getUrl finds it by.
        task.setUrl(url2);
        return task;
    }

    /**
     * 获取监听器
     */
    public DownloadListener getListener() {
        return listener;
    }

    public DownloadRequestBuilder() {
        super();
    }

    // builder
    public DownloadRequestBuilder setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    public DownloadRequestBuilder setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadRequestBuilder setPathResolver(PathResolver filePath) {
        this.pathResolver = filePath;
        return this;
    }

    // 指定原始地址
    public DownloadRequestBuilder setUrl(String url) {
        this.url2 = url;
        return this;
    }

    // 指定原始地址到下载地址的映射
    public DownloadRequestBuilder setUrlMapper(UrlMapper urlMapper) {
        this.urlResolver = urlMapper;
        return this;
    }

    // 指定版本号与版本信息地址
    public DownloadRequestBuilder setPriorityAndTag(int version, String versionUrl) {
        // Stored as the request's version and versionUrl; enqueue copies them onto the task as
        // priority and tag.
        this.version = version;
        this.versionUrl = versionUrl;
        return this;
    }

}

/*
 * Abstract request describing one download: how to find an existing task, how to build a new one,
 * which listener to attach, and optional version data that DownloadManager.enqueue copies onto the
 * task.
 */
package app.download;

import java.util.concurrent.Executor;

public abstract class DownloadRequest {

    /**
     * 执行下载的线程池
     */
    protected Executor executor;
    /**
     * 用于查找下载任务的地址
     */
    protected String url;

    /**
     * 为true时重新下载，否则尝试断点续传
     */
    protected boolean resumable;
    /**
     * 下载事件监听器
     */
    protected DownloadListener listener;
    /**
     * 用于确定下载文件的本地路径的规则
     */
    protected PathResolver pathResolver;
    /**
     * 用于将原始地址转换成下载地址的规则
     */
    protected UrlMapper urlResolver;

    /**
     * 获取用于查找下载任务的地址
     */
    public abstract String getUrl();

    /**
     * 构建下载任务并返回
     */
    public abstract DownloadTask createTask();

    /**
     * 获取监听器
     */
    public abstract DownloadListener getListener();

    /**
     * 当前版本号
     */
    protected int version;
    /**
     * 版本信息地址，未配置则不做检查
     */
    protected String versionUrl;

    /**
     * 获取版本号
     */
    public int getVersion() {
        return version;
    }

    /**
     * 获取版本信息地址
     */
    public String getVersionUrl() {
        // A null value makes VersionChecker return 1, so the download goes ahead without a check.
        return versionUrl;
    }
}

/*
 * Downloads one URL to one file path. The network is skipped when a non-empty file already exists,
 * unless the resumable flag asks for a fresh download.
 */
package app.download;

import java.io.File;
import java.util.concurrent.Executor;

public class FileDownloadTask extends DownloadTask {

    private String url3;
    private String filePath;
    private boolean resume;

    /**
     * @param executor   线程池
     * @param url3         下载地址
     * @param filePath   文件存放物理地址
     * @param resumable  为true时重新下载，否则尝试断点续传
     */
    public FileDownloadTask(Executor executor, String url3, String filePath, boolean resumable) {
        super(executor);
        this.filePath = filePath;
        this.url3 = url3;
        this.resume = resumable;
        setUrl(url3);
    }

    @Override
    protected int performDownload() {
        // When resume is true, this goes straight to downloadFile with removeExisting true and
        // restarts from zero. When it is false, an existing file returns 0; otherwise the download
        // continues from the .tmp file.
        if (!resume) {
            File file = new File(filePath);
            if (file.exists() && file.isFile() && file.length() > 0)
                return 0;
        }
        return downloadFile(url3, filePath, resume);
    }

    public static boolean isDownloaded(String url, PathResolver pathResolver) {
        String filePath = pathResolver.resolve(url);
        File file = new File(filePath);
        return file.exists() && file.length() > 0;
    }

}

/*
 * Fetches a version number once per process and caches the result, 1 (up to date) or 2 (newer
 * available). Every later call with a non-null URL gets that cached result, whatever URL or
 * version it passes; for example, current 3 against server 5 gives 2.
 */
package app.download.version;

import com.lb.library.http.HttpLoader;

// 检查版本
public class VersionChecker {

    private static int cachedVersion;
    private static final byte[] lock = new byte[0];

    /**
     * 检查版本是否最新
     *
     * @param defaultRs 当前版本号
     * @param versionUrl 检查版本的地址
     * @return 0-检查失败; 1-当前已是最新版本; 2-需要更新; 未指定检查地址时返回1
     */
    public static int checkVersion(int defaultRs, String versionUrl) {
        if (versionUrl != null) {
            // 0 means no result yet. A failed fetch or a version code of 0 leaves it at 0, so this
            // call returns 0 and the next call fetches again.
            if (cachedVersion == 0) {
                synchronized (lock) {
                    if (cachedVersion == 0) {
                        VersionInfo updateInfo = HttpLoader.load(versionUrl, 10 * 1000, 10 * 1000, new VersionParser());
                        if (updateInfo != null && updateInfo.getVersionCode() > 0) {
                            if (defaultRs < updateInfo.getVersionCode()) {
                                cachedVersion = 2;
                            } else {
                                cachedVersion = 1;
                            }
                        }
                    }
                }
            }
            return cachedVersion;
        }
        return 1;
    }

}

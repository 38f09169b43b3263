/*
 * Holds the version number parsed from the version XML; it stays 0 if nothing is parsed.
 */
package app.download.version;

/**
 * APP更新版本信息
 */
public class VersionInfo {

    // 版本号
    private int versionCode;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

}

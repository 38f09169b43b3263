package app.download;

/**
 * 指定url对应的文件本地路径
 */
public interface PathResolver {

    /**
     * @param url 下载地址
     * @return url对应的文件路径
     */
    String resolve(String url);

}

package app.download;

/**
 * 将原始地址转换成下载地址
 */
public interface UrlMapper {

    /**
     * @param originalUrl 原始地址
     * @return 下载地址
     */
    String map(String originalUrl);

}

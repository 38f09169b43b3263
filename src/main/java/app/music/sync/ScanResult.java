/*
 * Counts reported by a scan: MediaStore rows read, rows excluded by the filter, visible songs
 * gained, known songs rewritten, and a count read after cleanup. All start at zero.
 */
package app.music.sync;

/**
 * 扫描结果
 */
public class ScanResult {

    public int totalCount;
    public int addCount;
    public int ignoreCount;
    public int updateCount;
    public int deleteCount;

    @Override
    public String toString() {
        return "ScanResult{" +
                "totalCount=" + totalCount +
                ", addCount=" + addCount +
                ", ignoreCount=" + ignoreCount +
                ", updateCount=" + updateCount +
                ", deleteCount=" + deleteCount +
                '}';
    }
}

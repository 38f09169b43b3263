/*
 * Common contract for scan steps; MediaStoreScanTask passes isFull to queryMusic as its judge
 * flag.
 */
package app.music.sync;

import android.content.Context;

public interface ScanTask {
    ScanResult scan(Context context, boolean isFull);
}

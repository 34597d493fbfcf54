/*
 * A single-method callback that passes on a scan result string.
 */
package cn.ss.uniplugin_scanner;

public interface ScanCallback {
    void onResult(String result);
}

// Stand-in for the built-in scan head's SDK. No hardware is reached: the read hook plays a scan for
// the host example and tests.
package com.android.decode;

import java.util.ArrayList;
import java.util.List;

public class BarcodeManager {
    private static final List<BarcodeManager> LIVE = new ArrayList<BarcodeManager>();
    private final List<ReadListener> listeners = new ArrayList<ReadListener>();

    public BarcodeManager() {
        LIVE.add(this);
    }

    public boolean isInitialized() {
        return true;
    }

    public void addReadListener(ReadListener listener) {
        listeners.add(listener);
    }

    public void removeReadListener(ReadListener listener) {
        listeners.remove(listener);
    }

    public void stopDecode() {
    }

    public void release() {
        LIVE.remove(this);
    }

    /**
     * Read hook: hands the scan of text to each listener of each manager not yet released.
     */
    public static void read(String text) {
        DecodeResult result = new DecodeResult(text);
        for (BarcodeManager manager : new ArrayList<BarcodeManager>(LIVE)) {
            for (ReadListener listener : new ArrayList<ReadListener>(manager.listeners)) {
                listener.onRead(result);
            }
        }
    }
}

// Stand-in for the external scanner engine of the scanning device. No hardware is reached: the read
// hook plays a scan for the host example and tests.
package android.device;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ScanManager {
    private static final List<ScanManager> OPEN = new ArrayList<ScanManager>();
    private int outputMode;

    // 0: results are sent as the android.intent.ACTION_DECODE_DATA broadcast
    public void switchOutputMode(int mode) {
        outputMode = mode;
    }

    public void openScanner() {
        if (!OPEN.contains(this)) {
            OPEN.add(this);
        }
    }

    public void closeScanner() {
        OPEN.remove(this);
    }

    public void stopDecode() {
    }

    /**
     * Read hook: while a scanner is open in mode 0, sends the scan of text as a broadcast through context.
     */
    public static void read(Context context, String text) {
        for (ScanManager scanner : OPEN) {
            if (scanner.outputMode == 0) {
                context.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", text));
                return;
            }
        }
    }
}

// Stand-in for the Bluetooth label printer and its driver: no device is reached; see StandInPrinter.
package com.syrovia.printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.syrovia.lpapi.IAtBitmap;

/**
 * Declares the driver interface the plugin codes against; getInstance returns a new StandInPrinter
 * on each call, and getFirstPrinter gives null until a printer's init has set the preferences.
 */
public interface IDzPrinter {
    enum PrinterState { Disconnected, Connecting, Connected, Connected2, Printing }

    enum PrintProgress { Connected, Success, Failed }

    enum ProgressInfo {}

    class PrinterInfo {
    }

    class PrinterAddress {
        public final String macAddress;

        public PrinterAddress(String macAddress) {
            this.macAddress = macAddress;
        }
    }

    interface IDzPrinterCallback {
        void onPrintProgress(PrinterAddress address, Object bitmapData, PrintProgress progress, Object addInfo);

        void onStateChange(PrinterAddress address, PrinterState state);

        void onPrinterDiscovery(PrinterAddress address, PrinterInfo info);

        void onProgressInfo(ProgressInfo info, Object data);
    }

    boolean init(Context context, IDzPrinterCallback callback);

    boolean connect(PrinterAddress address);

    boolean connect(String address);

    boolean print(IAtBitmap bitmap, Bundle param);

    PrinterState getPrinterState();

    void disconnect();

    void quit();

    class Factory {
        static SharedPreferences preferences;

        public static IDzPrinter getInstance() {
            return new StandInPrinter();
        }

        /**
         * @return the printer last connected on this device, null before any
         */
        public static PrinterAddress getFirstPrinter() {
            String address = preferences == null ? null : preferences.getString("last", null);
            return address == null ? null : new PrinterAddress(address);
        }
    }
}

// Stand-in for the label printer device: "prints" a label by writing its bitmap as a numbered PNG into
// the folder named by the system property labels.dir (target/labels by default). Like a device, it
// answers through the callback on the main thread after the call returns.
package com.syrovia.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.syrovia.lpapi.IAtBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Connect, disconnect and print report states and progress only through main-thread posts, so most
 * state changes reach getPrinterState after the call returns. Print writes a file only while the
 * state is already Connected, which connect reaches once its posts run. Connect also saves the
 * address as "last" for getFirstPrinter. After quit the callback is null, so later posts do
 * nothing.
 */
class StandInPrinter implements IDzPrinter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IDzPrinterCallback callback;
    private PrinterAddress address;
    private PrinterState state = PrinterState.Disconnected;

    @Override
    public boolean init(Context context, IDzPrinterCallback callback) {
        Factory.preferences = context.getSharedPreferences("printer", Context.MODE_PRIVATE);
        this.callback = callback;
        return true;
    }

    @Override
    public boolean connect(String address) {
        return connect(address == null || address.isEmpty() ? null : new PrinterAddress(address));
    }

    @Override
    public boolean connect(PrinterAddress address) {
        this.address = address;
        answer(PrinterState.Connecting, null);
        if (address == null) {
            answer(PrinterState.Disconnected, null);
            return false;
        }
        Factory.preferences.edit().putString("last", address.macAddress).apply();
        answer(PrinterState.Connected, null);
        return true;
    }

    @Override
    public boolean print(IAtBitmap bitmap, Bundle param) {
        File file = state == PrinterState.Connected ? write(bitmap.getBitmap()) : null;
        if (file == null) {
            answer(null, PrintProgress.Failed);
            return false;
        }
        System.out.println("label printed: " + file.getPath());
        state = PrinterState.Printing;
        answer(PrinterState.Printing, PrintProgress.Connected);
        answer(PrinterState.Connected, PrintProgress.Success);
        return true;
    }

    private static File write(Bitmap label) {
        File dir = new File(System.getProperty("labels.dir", "target/labels"));
        dir.mkdirs();
        String[] names = dir.list();
        File file = new File(dir, String.format(Locale.ROOT, "label-%03d.png", names == null ? 1 : names.length + 1));
        try (FileOutputStream out = new FileOutputStream(file)) {
            return label.compress(Bitmap.CompressFormat.PNG, 100, out) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    // Posts a state change and then a print progress, either of which may be null.
    private void answer(final PrinterState newState, final PrintProgress progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (newState != null) {
                    state = newState;
                    callback.onStateChange(address, newState);
                }
                if (progress != null) {
                    callback.onPrintProgress(address, null, progress, null);
                }
            }
        });
    }

    @Override
    public PrinterState getPrinterState() {
        return state;
    }

    @Override
    public void disconnect() {
        answer(PrinterState.Disconnected, null);
    }

    @Override
    public void quit() {
        callback = null;
        state = PrinterState.Disconnected;
    }
}

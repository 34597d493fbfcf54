/*
 * Receives the external scanner's decode broadcast and hands its barcode_string extra to the
 * ScanCallback given at construction, ignoring every other action.
 */
package cn.ss.uniplugin_scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 外置设备扫码结果广播：把 barcode_string 中的条码交给 ScanCallback
 */
public class ScanBroadcastReceiver extends BroadcastReceiver {
    private final ScanCallback callback;

    public ScanBroadcastReceiver(ScanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is on the left, so an intent with no action gives false here instead of
        // throwing.
        if ("android.intent.ACTION_DECODE_DATA".equals(intent.getAction())) {
            callback.onResult(intent.getStringExtra("barcode_string"));
        }
    }
}

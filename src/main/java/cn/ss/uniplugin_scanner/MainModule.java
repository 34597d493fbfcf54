/*
 * Connects a uni-app JavaScript caller to one of two barcode scanners and sends each scan back as
 * a JSON object with a "result" key. register stores the device type and callback. For "1" it sets
 * up a ScanManager and a broadcast receiver; for "2" it sets up a BarcodeManager read listener.
 * Both paths feed the same stored callback. unRegister, which destroy also runs, uses the saved
 * device type to pick what to release, so it only acts after register.
 */
package cn.ss.uniplugin_scanner;

import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.decode.BarcodeManager;
import com.android.decode.DecodeResult;
import com.android.decode.ReadListener;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

public class MainModule extends UniDestroyableModule implements ReadListener, ScanCallback {

    /**
     * Written by register and unRegister and read by both result paths, which copy it to a local
     * before use.
     */
    UniJSCallback callback;
    //2为内置扫描头 1为外置设备
    String deviceType;
    //内置扫描头的管理类
    private BarcodeManager mBarcodeManager;
    // 外置设备的管理类
    ScanManager scanManager;
    // 外置设备扫码结果监听
    ScanBroadcastReceiver scanBroadcastReceiver;

    @UniJSMethod(uiThread = true)
    public void show(JSONObject data) {
        // Shows the "msg" field; the method is marked for the UI thread because the Toast is shown
        // there.
        Toast.makeText(mUniSDKInstance.getContext(), data.getString("msg"), Toast.LENGTH_LONG).show();
    }

    @UniJSMethod(uiThread = false)
    public void register(JSONObject data, UniJSCallback callback) {
        // Kept so that unRegister releases the same kind of scanner that was set up here.
        deviceType = data.getString("deviceType");
        this.callback = callback;
        // A device type other than "1" or "2", including null, sets up no scanner but still keeps
        // the callback.
        if ("1".equals(deviceType)) {
            // 外置设备
            initURoVo();
        }
        if ("2".equals(deviceType)) {
            // 内置扫描头
            initMoByData();
        }
    }

    /**
     * 解绑 释放资源
     */
    @UniJSMethod(uiThread = false)
    public void unRegister() {
        // Cleared first so that any result delivered during teardown is dropped by the null check
        // in onRead and onResult.
        callback = null;
        //外置设备的
        if ("1".equals(deviceType) && scanManager != null) {
            scanManager.closeScanner();
            scanManager.stopDecode();
            scanManager = null;
            if (scanBroadcastReceiver != null) {
                // Unregisters from the same context that initURoVo registered the receiver on.
                mUniSDKInstance.getContext().unregisterReceiver(scanBroadcastReceiver);
                scanBroadcastReceiver = null;
            }
        }
        //内置扫描头的
        if ("2".equals(deviceType) && mBarcodeManager != null) {
            mBarcodeManager.stopDecode();
            // The listener is removed before release so that no further onRead calls reach this
            // module.
            mBarcodeManager.removeReadListener(this);
            mBarcodeManager.release();
            mBarcodeManager = null;
        }
    }

    // 内置扫描头的实例
    private void initMoByData() {
        mBarcodeManager = new BarcodeManager();
        Intent intent = new Intent("com.android.action.setPropertyString");
        intent.putExtra("PropertyID", 0x27);
        intent.putExtra("PropertyString", "");
        mUniSDKInstance.getContext().sendBroadcast(intent);
        mBarcodeManager.isInitialized();
        mBarcodeManager.addReadListener(this);
    }

    // 外置设备的实例
    private void initURoVo() {
        scanManager = new ScanManager();
        scanManager.switchOutputMode(0);
        scanManager.openScanner();
        final IntentFilter intFilter = new IntentFilter();
        intFilter.addAction("android.intent.ACTION_DECODE_DATA");
        scanBroadcastReceiver = new ScanBroadcastReceiver(this);
        // Scan output from this device arrives as ACTION_DECODE_DATA broadcasts, and the receiver
        // is handed this module.
        mUniSDKInstance.getContext().registerReceiver(scanBroadcastReceiver, intFilter);
    }


    //内置的扫描头 扫码结果监听
    @Override
    public void onRead(DecodeResult result) {
        JSONObject jsonObject = new JSONObject();
        // Line breaks are stripped here, so "123\n" is sent as "123"; the external path in
        // onResult forwards text unchanged.
        jsonObject.put("result", result.getText().replace("\n", ""));
        // invokeAndKeepAlive lets the same callback fire for every scan, not just the first.
        // unRegister may clear the callback on another thread while a scan is delivered.
        UniJSCallback current = callback;
        if (current != null) {
            current.invokeAndKeepAlive(jsonObject);
        }
    }

    //外置设备的扫描结果监听
    @Override
    public void onResult(String result) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("result", result);
        UniJSCallback current = callback;
        if (current != null) {
            current.invokeAndKeepAlive(jsonObject);
        }
    }

    @Override
    public void destroy() {
        unRegister();
    }
}

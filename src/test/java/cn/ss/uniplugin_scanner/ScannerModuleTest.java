/*
 * Checks the scanner plugin's MainModule through the ScanManager and BarcodeManager read hooks.
 * Registering with deviceType "1" listens for the external scanner's broadcast, "2" listens to the
 * built-in head, and other values register nothing. Every scan is played on both hooks, so only
 * the registered path can answer, each time with keepAlive, until unRegister or destroy.
 */
package cn.ss.uniplugin_scanner;

import android.device.ScanManager;

import com.alibaba.fastjson.JSONObject;
import com.android.decode.BarcodeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import cn.lorleria.yd.HostExample;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScannerModuleTest {
    private MainModule scanner;
    private final HostExample.Callback callback = new HostExample.Callback("test");

    @Before
    public void setUp() throws Exception {
        scanner = (MainModule) HostExample.load().get("uniplugin_scanner");
    }

    // Plays the scan on both kinds of scanner hardware.
    private static void scan(String text) {
        // This broadcast is sent only while a ScanManager is open in output mode 0, which
        // registering type "1" must have arranged for an answer to appear.
        ScanManager.read(RuntimeEnvironment.getApplication(), text);
        BarcodeManager.read(text);
        // Idling delivers the broadcast before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showToastsTheMessage() {
        scanner.show(new JSONObject().fluentPut("msg", "请扫码"));
        assertEquals("请扫码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void externalScannerAnswersEveryBroadcastUntilUnRegister() {
        scanner.register(new JSONObject().fluentPut("deviceType", "1"), callback);
        scan("X1");
        scan("X2\n");
        scanner.unRegister();
        scan("X3");
        // The external path passes the text unchanged, including its trailing line break. X3,
        // scanned after unRegister, gets no answer.
        assertEquals(Arrays.asList("keepAlive {\"result\":\"X1\"}", "keepAlive {\"result\":\"X2\\n\"}"), callback.answers);
    }

    @Test
    public void builtInHeadStripsLineBreaksUntilDestroy() {
        scanner.register(new JSONObject().fluentPut("deviceType", "2"), callback);
        scan("Y1\n");
        scan("Y2");
        scanner.destroy();
        scan("Y3");
        // The built-in path strips the line break from Y1. Y3, scanned after destroy, gets no
        // answer.
        assertEquals(Arrays.asList("keepAlive {\"result\":\"Y1\"}", "keepAlive {\"result\":\"Y2\"}"), callback.answers);
    }

    @Test
    public void otherDeviceTypesRegisterNothing() {
        scanner.register(new JSONObject().fluentPut("deviceType", "3"), callback);
        scan("Z1");
        scanner.destroy();
        assertEquals(Collections.<String>emptyList(), callback.answers);
    }
}

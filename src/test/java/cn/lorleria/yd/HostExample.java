/*
 * Builds every plugin module listed in src/main/assets/dcloud_uniplugins.json on Robolectric's
 * application and then replays a JSON array of steps, read from the file named by the calls system
 * property. A step with a scan key plays that text on both scanner read hooks. Any other step
 * calls the @UniJSMethod named by its plugin and method, passing its params and a printing
 * Callback. After each step the main looper is drained and any new toasts are printed. At the end
 * every module is destroyed, in registration order.
 */
package cn.lorleria.yd;

import android.app.Application;
import android.device.ScanManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.decode.BarcodeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

/**
 * The start: plays the uni-app host (Robolectric is the Android) for the registered plugins and runs
 * a calls file as a page's script would:
 * mvn -q test -Dtest=HostExample -Dcalls=examples/calls.json
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Creates each module of the registration file by its class, on an SDK instance of the application.
     */
    public static Map<String, UniDestroyableModule> load() throws Exception {
        // A LinkedHashMap keeps the file's order, so run destroys modules in that order. A
        // repeated name replaces the earlier module.
        Map<String, UniDestroyableModule> modules = new LinkedHashMap<String, UniDestroyableModule>();
        // The path is relative to the working directory, which is the project root when run
        // through mvn.
        for (Object group : JSON.parseObject(read("src/main/assets/dcloud_uniplugins.json")).getJSONArray("nativePlugins")) {
            for (Object entry : ((JSONObject) group).getJSONArray("plugins")) {
                JSONObject plugin = (JSONObject) entry;
                // Each class needs a public no-argument constructor and must be a
                // UniDestroyableModule; otherwise the cast throws.
                UniDestroyableModule module = (UniDestroyableModule) Class.forName(plugin.getString("class")).newInstance();
                // Each module gets its own SDK instance, and all of them share the one Robolectric
                // application.
                module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
                modules.put(plugin.getString("name"), module);
            }
        }
        return modules;
    }

    /**
     * A page's callback: prints what it is handed and keeps it in answers.
     */
    public static class Callback implements UniJSCallback {
        /**
         * Holds entries such as invoke {"result":true} in call order, so tests compare whole
         * answer sequences as plain strings.
         */
        public final List<String> answers = new ArrayList<String>();
        private final String name;

        public Callback(String name) {
            this.name = name;
        }

        @Override
        public void invoke(Object data) {
            answer("invoke", data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answer("keepAlive", data);
        }

        private void answer(String how, Object data) {
            answers.add(how + " " + JSON.toJSONString(data));
            System.out.println("callback " + name + " " + how + ": " + JSON.toJSONString(data));
        }
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, UniDestroyableModule> modules = load();
        // Robolectric's list grows as toasts are shown; toastsPrinted points at the first toast
        // not yet printed, so each toast is printed once.
        List<Toast> toasts = Shadow.<ShadowApplication>extract(app).getShownToasts();
        int toastsPrinted = 0;
        for (Object entry : JSON.parseArray(read(System.getProperty("calls")))) {
            JSONObject step = (JSONObject) entry;
            System.out.println("> " + step.toJSONString());
            if (step.containsKey("scan")) {
                // Both hooks are played so that whichever scanner a plugin registered receives the
                // text. The ScanManager hook sends only while a scanner is open in mode 0, and the
                // BarcodeManager hook reaches only managers not yet released.
                ScanManager.read(app, step.getString("scan"));
                BarcodeManager.read(step.getString("scan"));
            } else {
                // A plugin name not in the registration file gives a null module, and call then
                // throws NullPointerException.
                call(modules.get(step.getString("plugin")), step.getString("plugin") + "." + step.getString("method"), step);
            }
            // Broadcasts and posted work run only when the main looper idles, so a step's answers
            // print before the next step starts.
            ShadowLooper.idleMainLooper();
            for (; toastsPrinted < toasts.size(); toastsPrinted++) {
                // ShadowToast keeps the text in a field named text, read here by reflection.
                System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsPrinted)), "text"));
            }
        }
        for (UniDestroyableModule module : modules.values()) {
            module.destroy();
        }
    }

    private static void call(Object module, String name, JSONObject step) throws Exception {
        // getMethods includes inherited public methods. The first method whose name matches and
        // that is annotated is the one called.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(step.getString("method")) && method.isAnnotationPresent(UniJSMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // JSONObject parameters get the step's params, which is null when absent.
                    // Every other parameter gets a new Callback named plugin.method.
                    args[i] = types[i] == JSONObject.class ? step.getJSONObject("params") : new Callback(name);
                }
                method.invoke(module, args);
                return;
            }
        }
        throw new IllegalArgumentException("no @UniJSMethod " + name);
    }
}

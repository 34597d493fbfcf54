/*
 * Looks up a string resource by id through the application context, giving null rather than
 * throwing at each step that fails.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.Resources;

import com.syrovia.common.ReflectionUtils;

import java.lang.reflect.Method;

/**
 * 读取当前运行的应用的资源；库没有自己的 Context，经 ActivityThread.currentApplication() 取得
 */
public class ResourceUtils {
    /**
     * @return id 对应的字符串资源，id 无法解析时返回 null
     */
    public static String getString(int id) {
        Context context;
        try {
            Method method = ReflectionUtils.getMethod(Class.forName("android.app.ActivityThread"), "currentApplication");
            // A missing method, an invoke that throws, or no running application each leave
            // context null, which the next check turns into a null result.
            context = method == null ? null : (Context) ReflectionUtils.invoke(method, null);
        } catch (ClassNotFoundException e) {
            return null;
        }
        if (context == null) {
            return null;
        }
        try {
            return context.getString(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}

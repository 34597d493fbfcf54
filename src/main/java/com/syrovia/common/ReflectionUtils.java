/*
 * Wraps reflective lookup and invocation so that each failure comes back as null.
 */
package com.syrovia.common;

import java.lang.reflect.Method;

/**
 * 反射调用工具，失败时返回 null 而不抛出异常
 */
public class ReflectionUtils {
    /**
     * @return 公共方法（含继承的），没有时返回 null
     */
    public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        try {
            return cls.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * @return 方法的返回值，调用抛出异常时返回 null
     */
    public static Object invoke(Method method, Object receiver, Object... args) {
        try {
            // A null result can also mean the method returned null or is void. A static method is
            // called with a null receiver.
            return method.invoke(receiver, args);
        } catch (Exception e) {
            return null;
        }
    }
}

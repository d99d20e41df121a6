package com.dorvenor.plugin.simo.wan91.lib.utils;

import java.lang.reflect.Method;

/** Calls a public method by name where the running platform may no longer have it. */
public class ReflectionUtil {
    public static Object invoke(Object target, String name, Object... args) {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    return method.invoke(target, args);
                } catch (Exception e) {
                    Log91.e(name + ": " + e);
                }
            }
        }
        return null;
    }
}

package app.core;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads the device's system properties (android.os.SystemProperties, reached by reflection as
 * AppUtils does).
 */
public final class ServiceStarter {

    private ServiceStarter() {
    }

    /** The property's value, or defaultValue when it is unset or can't be read. */
    public static String getSystemProperty(Context context, String key, String defaultValue) {
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}

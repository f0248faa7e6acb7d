/*
 * Clears, through reflection, the static state of DataBaseHelper and InternetConnectionReceiver
 * before running the application's own onCreate. That state is the helper instance, the database
 * path, the usage counter, the state listeners, and the connectivity listeners and manager.
 */
package com.welvibex.eTool;

import com.welvibex.eTool.broadcastReceivers.InternetConnectionReceiver;
import com.welvibex.eTool.database.DataBaseHelper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's Application, after clearing the process-wide statics that the previous test's app left
 * behind (each Robolectric test gets a new data folder).
 */
public class TestEToolApplication extends EToolApplication {

    @Override
    public void onCreate() {
        // The reset happens before super.onCreate(), so the application start sees these statics
        // empty. The counter is zeroed and the listener list cleared in place, because their
        // fields keep the same objects.
        try {
            set(DataBaseHelper.class, "instance", null);
            set(DataBaseHelper.class, "DATABASE_PATH", null);
            ((AtomicInteger) get(DataBaseHelper.class, "usageCounter")).set(0);
            ((List<?>) get(DataBaseHelper.class, "dataBaseStateListeners")).clear();
            set(InternetConnectionReceiver.class, "connectivityListeners", null);
            set(InternetConnectionReceiver.class, "connectivityManager", null);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field stops the application start with an IllegalStateException
            // rather than leaving the old values in place.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * The fields are static, so reflection reads them with a null receiver, and setAccessible is
     * needed because they are not public.
     */
    private static Object get(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

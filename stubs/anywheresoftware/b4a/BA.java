// Stand-in for B4A's runtime class BA (anywheresoftware.b4a.BA): only the members this app calls.
package anywheresoftware.b4a;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import anywheresoftware.b4a.keywords.Common;

public class BA {
    public static Context applicationContext;
    public static Handler handler;
    public final Context context;
    public Activity activity;
    public Service service;
    public final BA processBA;
    public final String className;
    public final HashMap<String, Method> htSubs = new HashMap<>();
    private boolean paused;
    private Exception lastException;

    public BA(Context context, Object layout, BA processBA, String notUsed, String className) {
        applicationContext = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        this.context = context;
        if (context instanceof Activity) activity = (Activity) context;
        this.processBA = processBA;
        this.className = className;
        Common.Density = context.getResources().getDisplayMetrics().density;
    }

    /** Each static method named _x of the module is the sub x. */
    public void loadHtSubs(Class<?> cls) {
        for (Method m : cls.getDeclaredMethods())
            if (m.getName().startsWith("_")) htSubs.put(m.getName().substring(1), m);
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        Method sub = htSubs.get(event.toLowerCase());
        if (sub == null || paused) return null;
        try {
            return sub.invoke(null, params);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
        return raiseEvent(sender, event, params);
    }

    /** Raises the event on the main thread. */
    public void raiseEventFromUI(final Object sender, final String event, final Object... params) {
        handler.post(() -> raiseEvent(sender, event, params));
    }

    public void setActivityPaused(boolean value) {
        paused = value;
    }

    /** This app has no hooks. */
    public boolean runHook(String name, Object target, Object[] args) {
        return false;
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    public Exception getLastException() {
        return lastException;
    }

    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false;
    }

    public static void LogInfo(String message) {
        Log.i("B4A", message);
    }

    /** Hides the app's own strings; this stand-in does not decode them. */
    public static String __b(byte[] data, int key) {
        return "";
    }

    public static int switchObjectToInt(Object test, Object... values) {
        for (int i = 0; i < values.length; i++)
            if (values[i].equals(test)) return i;
        return -1;
    }

    /** Whole numbers without a decimal part: 5.0 is "5". */
    public static String NumberToString(double value) {
        long whole = (long) value;
        return whole == value ? String.valueOf(whole) : String.valueOf(value);
    }

    public static String ObjectToString(Object o) {
        return String.valueOf(o);
    }

    public static CharSequence ObjectToCharSequence(Object o) {
        return o instanceof CharSequence ? (CharSequence) o : String.valueOf(o);
    }

    public static <T extends Enum<T>> T getEnumFromString(Class<T> cls, String name) {
        return Enum.valueOf(cls, name);
    }
}

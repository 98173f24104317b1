// Stand-in for B4A's keywords class Common: only the keywords this app calls.
package anywheresoftware.b4a.keywords;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.streams.File;

public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final File File = new File();
    public static final DateTime DateTime = new DateTime();
    public static final Regex Regex = new Regex();
    public static final Colors Colors = new Colors();
    public static float Density = 1f;

    public static boolean Not(boolean value) {
        return !value;
    }

    public static boolean IsNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void LogImpl(String id, String message, int color) {
        Log.i("B4A", message);
    }

    public static Exception LastException(BA ba) {
        return ba.getLastException();
    }

    /** Lets other threads run; the main looper's queue is not run from here. */
    public static void DoEvents() {
        Thread.yield();
    }

    /** Percent of the screen's width in pixels. */
    public static int PerXToCurrent(float percent, BA ba) {
        return Math.round(percent / 100f * ba.context.getResources().getDisplayMetrics().widthPixels);
    }

    /** Percent of the screen's height in pixels. */
    public static int PerYToCurrent(float percent, BA ba) {
        return Math.round(percent / 100f * ba.context.getResources().getDisplayMetrics().heightPixels);
    }

    public static String BytesToString(byte[] data, int offset, int length, String charset) throws UnsupportedEncodingException {
        return new String(data, offset, length, charset);
    }

    /** Starts the service at the given time through AlarmManager; "" is the calling service. */
    public static void StartServiceAt(BA ba, Object service, long time, boolean wakeUp) throws ClassNotFoundException {
        Class<?> cls = "".equals(service) ? Class.forName(ba.className) : (Class<?>) service;
        PendingIntent operation = PendingIntent.getService(BA.applicationContext, 1, new Intent(BA.applicationContext, cls),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) BA.applicationContext.getSystemService(Context.ALARM_SERVICE);
        alarms.set(wakeUp ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time, operation);
    }

    public static void StartActivity(BA ba, Object activity) {
        ba.context.startActivity(new Intent(ba.context, (Class<?>) activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

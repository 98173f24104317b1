// Stand-in for B4A's keywords class DateTime: only the members this app calls.
package anywheresoftware.b4a.keywords;

public class DateTime {
    public static long getNow() {
        return System.currentTimeMillis();
    }

    /** getNow is time-zone free, and no other date call of this app reads the zone. */
    public static void SetTimeZone(double offsetHours) {
    }
}

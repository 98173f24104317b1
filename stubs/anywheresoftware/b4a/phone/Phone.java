// Stand-in for B4A's Phone library (Phone, PhoneWakeState, PhoneSms, PhoneId): only the members this app calls.
package anywheresoftware.b4a.phone;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.SmsManager;

import anywheresoftware.b4a.BA;

public class Phone {
    /** -1 any, 0 landscape, 1 portrait: the values of ActivityInfo's orientations. */
    public void SetScreenOrientation(BA ba, int orientation) {
        if (ba.activity != null) ba.activity.setRequestedOrientation(orientation);
    }

    public static class PhoneWakeState {
        private PowerManager.WakeLock partial;

        public void PartialLock(BA ba) {
            if (partial == null)
                partial = ((PowerManager) ba.context.getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "B4A:partial");
            if (!partial.isHeld()) partial.acquire();
        }
    }

    public static class PhoneSms {
        static final String SENT = "b4a.smssent", DELIVERED = "b4a.smsdelivered";

        /** Sends the text; the sent notice reaches PhoneEvents' SmsSentStatus. */
        public void Send2(String number, String text, boolean sentNotice, boolean deliveredNotice) {
            SmsManager.getDefault().sendTextMessage(number, null, text,
                    notice(sentNotice, SENT, number), notice(deliveredNotice, DELIVERED, number));
        }

        private static PendingIntent notice(boolean wanted, String action, String number) {
            if (!wanted) return null;
            Context context = BA.applicationContext;
            Intent intent = new Intent(action).setPackage(context.getPackageName()).putExtra("phone", number);
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
    }

    public static class PhoneId {
    }
}

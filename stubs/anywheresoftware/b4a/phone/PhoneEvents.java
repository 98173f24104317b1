// Stand-in for B4A's PhoneEvents: phone state and SMS sent status only, as this app uses them.
package anywheresoftware.b4a.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.IntentWrapper;

public class PhoneEvents {
    private static final String[] SMS_ERRORS = {"", "GENERIC_FAILURE", "RADIO_OFF", "NULL_PDU", "NO_SERVICE"};

    /** Raises <event>_phonestatechanged and <event>_smssentstatus. */
    public void InitializeWithPhoneState(final BA ba, final String event, Phone.PhoneId id) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                IntentWrapper wrapper = new IntentWrapper();
                wrapper.setObject(intent);
                if (Phone.PhoneSms.SENT.equals(intent.getAction())) {
                    int code = getResultCode();
                    String error = code == Activity.RESULT_OK ? ""
                            : code > 0 && code < SMS_ERRORS.length ? SMS_ERRORS[code] : "ERROR " + code;
                    ba.raiseEvent(this, event + "_smssentstatus", code == Activity.RESULT_OK,
                            intent.getStringExtra("phone"), error, wrapper);
                } else {
                    String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    ba.raiseEvent(this, event + "_phonestatechanged",
                            intent.getStringExtra(TelephonyManager.EXTRA_STATE), number == null ? "" : number, wrapper);
                }
            }
        };
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Phone.PhoneSms.SENT);
        BA.applicationContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}

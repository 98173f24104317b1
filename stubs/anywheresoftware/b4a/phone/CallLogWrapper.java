// Stand-in for B4A's CallLogWrapper: only the members this app calls.
package anywheresoftware.b4a.phone;

import android.database.Cursor;
import android.provider.CallLog;

import java.util.ArrayList;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

public class CallLogWrapper {
    /** The calls in the call log, newest first; limit 0 is all of them. */
    public List GetAll(int limit) {
        ArrayList<Object> items = new ArrayList<>();
        try (Cursor cursor = BA.applicationContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER}, null, null, CallLog.Calls.DATE + " DESC")) {
            while (cursor != null && cursor.moveToNext() && (limit == 0 || items.size() < limit)) {
                CallItem item = new CallItem();
                item.Number = cursor.getString(0);
                items.add(item);
            }
        }
        List list = new List();
        list.setObject(items);
        return list;
    }

    public static class CallItem {
        public String Number;
    }
}

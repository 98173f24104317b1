// Stand-in for B4A's NotificationWrapper: only the members this app calls.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

public class NotificationWrapper {
    private static final String CHANNEL = "b4a_notifications";
    private Notification.Builder builder;
    private boolean sound = true, vibrate = true;

    public void Initialize() {
        builder = new Notification.Builder(BA.applicationContext, CHANNEL);
    }

    public boolean IsInitialized() {
        return builder != null;
    }

    /** The icon by its drawable resource name. */
    public void setIcon(String name) {
        Context context = BA.applicationContext;
        builder.setSmallIcon(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
    }

    public void setSound(boolean value) {
        sound = value;
    }

    public void setVibrate(boolean value) {
        vibrate = value;
    }

    public void setAutoCancel(boolean value) {
        builder.setAutoCancel(value);
    }

    /** Title, body and the activity that a tap opens. */
    public void SetInfoNew(BA ba, CharSequence title, CharSequence body, Object activity) {
        Intent open = new Intent(ba.context, (Class<?>) activity);
        builder.setContentTitle(title).setContentText(body).setContentIntent(
                PendingIntent.getActivity(ba.context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    public Notification getObject() {
        NotificationChannel channel = new NotificationChannel(CHANNEL, "Notifications",
                sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
        channel.enableVibration(vibrate);
        if (!sound) channel.setSound(null, null);
        manager().createNotificationChannel(channel);
        return builder.build();
    }

    public void Cancel(int id) {
        manager().cancel(id);
    }

    private static NotificationManager manager() {
        return (NotificationManager) BA.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

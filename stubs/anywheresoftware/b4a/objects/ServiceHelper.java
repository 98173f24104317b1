// Stand-in for B4A's ServiceHelper: only the members this app calls. The app has no Starter service.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

public class ServiceHelper {
    private final Service service;

    public ServiceHelper(Service service) {
        this.service = service;
    }

    /** Nothing is shared between services here. */
    public static void init() {
    }

    public void StartForeground(int id, Notification notification) {
        service.startForeground(id, notification);
    }

    public void StopForeground(int id) {
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    public static class StarterHelper {
        public static boolean startFromServiceCreate(BA processBA, boolean handleStart) {
            return true;
        }

        public static boolean onStartCommand(BA processBA, Runnable handleStart) {
            handleStart.run();
            return true;
        }

        public static void addWaitForLayout(Runnable runnable) {
            runnable.run();
        }

        public static void removeWaitForLayout() {
        }

        /** The intent that a receiver wrapped in b4a_internal_intent, else the service's own. */
        public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA processBA) {
            IntentWrapper wrapper = new IntentWrapper();
            Intent inner = intent == null ? null : intent.getParcelableExtra("b4a_internal_intent");
            wrapper.setObject(inner != null ? inner : intent);
            return wrapper;
        }

        public static void startServiceFromReceiver(Context context, Intent intent, boolean foreground, Class<?> baClass) {
            context.startService(intent);
        }
    }
}

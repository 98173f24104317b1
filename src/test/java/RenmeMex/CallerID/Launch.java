package RenmeMex.CallerID;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, with Robolectric as the device: Wi-Fi 127.0.0.5, main opened (and, given -Dserverid=N,
 * that ID typed in and saved), the service it starts run, and for 15 s its alarms fired when due.
 * Not a test: mvn -q test -Dtest=Launch [-Dserverid=1]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        AppTest.wifi("127.0.0.5");
        Application app = RuntimeEnvironment.getApplication();
        main screen = Robolectric.buildActivity(main.class).setup().get();
        if (System.getProperty("serverid") != null) {
            screen._txtserverid.setText(System.getProperty("serverid"));
            screen._btnsave.performClick();
        }
        ServiceController<servizio> service = Robolectric.buildService(servizio.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        int startId = 1;
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
            if (next != null && next.triggerAtTime <= System.currentTimeMillis()) {
                alarms.cancel(next.operation);
                service.withIntent(shadowOf(next.operation).getSavedIntent()).startCommand(0, ++startId);
            }
        }
        service.destroy();
    }
}

package RenmeMex.CallerID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager;

public class ServiceTest extends AppTest {
    static final String PHONE = MAC + ":127.0.0.5";

    @Test
    public void startPingsTheServerAndComesBackIn5s() throws Exception {
        settings("serverip;1");
        startServer();
        long now = System.currentTimeMillis();
        startApp();
        assertEquals("$PING:" + PHONE, receive());
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(now + 5000, next.triggerAtTime, 1000);
        assertEquals(servizio.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withoutWifiAddressStartTurnsWifiOnAndComesBackLater() throws Exception {
        wifi(null);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        settings("serverip;1");
        startApp();
        assertTrue(wifi.isWifiEnabled());
        assertEquals("", CallerIdModule.ipAddress);
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm() != null);
    }

    @Test
    public void ringingSendsTheNumberUntilTheServerAcknowledges() throws Exception {
        ServiceController<servizio> service = startPinged();
        sendToPhone("$OK;" + MAC);
        await(() -> shadowOf(app).hasReceiverForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)));
        ring("333");
        assertEquals("$NMBR:" + PHONE + ":333:1", receive());
        ring("333");
        ring("444");
        assertEquals("$NMBR:" + PHONE + ":444:2", receive());

        service.startCommand(0, 2);
        assertEquals("$NMBR:" + PHONE + ":444:2", receive());
        sendToPhone("$OK;" + MAC);
        await(() -> CallerIdModule.pendingNumber.isEmpty());
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)).size());
        service.startCommand(0, 3);
        assertEquals("$PING:" + PHONE, receive());
    }

    @Test
    public void smsFromTheServerIsSentStoredAndReported() throws Exception {
        startPinged();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        try (DatagramSocket stranger = new DatagramSocket(0, InetAddress.getByName("127.0.0.7"))) {
            byte[] data = ("$SMS;" + MAC + ";666;spam;1").getBytes(StandardCharsets.UTF_8);
            stranger.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 55240));
        }
        sendToPhone("$SMS;" + MAC + ";555;ciao;1");
        await(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals("555", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("ciao", sms.getLastSentTextMessageParams().getText());
        ShadowContentResolver.InsertStatement inbox = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(Telephony.Sms.Inbox.CONTENT_URI, inbox.getUri());
        assertEquals("ciao", inbox.getContentValues().getAsString("body"));

        sms.getLastSentTextMessageParams().getSentIntent().send(app, Activity.RESULT_OK, null);
        assertEquals("$OKSMS:" + PHONE, receive());
        sms.clearLastSentTextMessageParams();
        sendToPhone("$SMS;" + MAC + ";555;ciao;1");
        assertEquals("$OKSMS:" + PHONE, receive());
        assertNull(sms.getLastSentTextMessageParams());

        sendToPhone("$SMS;" + MAC + ";555;di nuovo;2");
        await(() -> sms.getLastSentTextMessageParams() != null);
        sms.getLastSentTextMessageParams().getSentIntent().send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        assertEquals("$ERRORESMS:" + PHONE + ":GENERIC_FAILURE", receive());
    }

    @Test
    public void bootStartsTheServiceAndWithAutoRunOpensMain() throws Exception {
        settings("esecuzioneauto;1");
        boot();
        assertEquals(main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootWithoutAutoRunOpensNothing() throws Exception {
        settings("esecuzioneauto;0");
        boot();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void destroyRemovesTheNotificationAndFreesThePort() throws Exception {
        ServiceController<servizio> service = startPinged();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(servizio._udpin.IsInitialized());
        service.destroy();
        assertEquals(0, shadowOf(notifications).size());
        new DatagramSocket(55240).close();
    }

    /** Server ID 1, the app started and its first ping taken by the server. */
    private ServiceController<servizio> startPinged() throws Exception {
        settings("serverip;1");
        startServer();
        ServiceController<servizio> service = startApp();
        receive();
        return service;
    }

    private void ring(String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /** BOOT_COMPLETED reaches servizio_BR; the service it asks for runs, then a second passes. */
    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Intent.ACTION_BOOT_COMPLETED, ((Intent) started.getParcelableExtra("b4a_internal_intent")).getAction());
        Robolectric.buildService(servizio.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}

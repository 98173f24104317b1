package RenmeMex.CallerID;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

/** A new process for each test: the device's Wi-Fi is 127.0.0.5 with MAC 02:11:22:33:44:55. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String MAC = "021122334455";
    final Application app = RuntimeEnvironment.getApplication();
    DatagramSocket server;

    @Before
    public void newProcess() throws Exception {
        main.processGlobalsInitialized = false;
        servizio.processBA = null;
        wifi("127.0.0.5");
    }

    @After
    public void closeSockets() throws Exception {
        if (servizio._udpin != null) servizio._udpin.Close();
        if (servizio._udpout != null) servizio._udpout.Close();
        if (server != null) server.close();
    }

    static void wifi(String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = shadowOf(info);
        shadow.setMacAddress("02:11:22:33:44:55");
        if (ip != null) shadow.setInetAddress(InetAddress.getByName(ip));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    File file(String name) {
        return new File(app.getFilesDir(), name);
    }

    void settings(String... lines) throws Exception {
        Files.write(file("Settings.dat").toPath(), Arrays.asList(lines));
    }

    /** Opens main, then runs the service that it started, as Android would. */
    ServiceController<servizio> startApp() {
        Robolectric.buildActivity(main.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(servizio.class, started).create().startCommand(0, 1);
    }

    /** The test plays the server on 127.0.0.1:55241. */
    void startServer() throws Exception {
        server = new DatagramSocket(55241, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(20);
    }

    void sendToPhone(String message) throws Exception {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        server.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 55240));
    }

    /** The next message the server gets, running the phone's main thread meanwhile. */
    String receive() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                server.receive(packet);
                return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            } catch (SocketTimeoutException e) {
                // not yet
            }
        }
        throw new AssertionError("the server got nothing");
    }

    static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}

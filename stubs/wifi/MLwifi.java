// Stand-in for the MLwifi library: only the members this app calls.
package wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

import anywheresoftware.b4a.BA;

public class MLwifi {
    public String MACAddress(BA ba) {
        return manager().getConnectionInfo().getMacAddress();
    }

    /** The Wi-Fi connection's IPv4 address, dotted; "" with none. */
    public String IpAddress(BA ba) {
        int ip = manager().getConnectionInfo().getIpAddress();
        if (ip == 0) return "";
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }

    public boolean EnableWifi(boolean enabled) {
        return manager().setWifiEnabled(enabled);
    }

    private static WifiManager manager() {
        return (WifiManager) BA.applicationContext.getSystemService(Context.WIFI_SERVICE);
    }
}

package RenmeMex.CallerID;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.Accessibility;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.GradientDrawable;
import anywheresoftware.b4a.objects.drawable.StateListDrawable;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.CallLogWrapper;
import anywheresoftware.b4a.phone.Phone;

import wifi.MLwifi;

public class CallerIdModule {

    private static CallerIdModule instance = new CallerIdModule();

    // ── Process globals ──
    public static String encodedStringA = "";
    public static String lastRingingNumber = "";
    public static long   lastRingingTime   = 0L;
    public static String notificationText  = "";
    public static int     serverId       = 0;
    public static String  macAddress     = "";
    public static String  ipAddress      = "";
    public static String  lastIpOctet    = "";
    public static MLwifi  wifiManager    = null;
    public static String  macOverride    = "";
    public static Phone             phone     = null;
    public static Phone.PhoneWakeState wakeState = null;
    public static double volume = 0.0;
    public static float scaleX = 0, scaleY = 0, landscapeScaleX = 0, landscapeScaleY = 0, scaleFactor = 0;
    public static int deviceWidth = 0, deviceHeight = 0;
    public static int landscapeWidth = 0, landscapeHeight = 0;
    public static int cornerRadius = 0;
    public static String storageDir = "";
    public static int autoRun = 0;
    public static boolean spareFlagA = false;
    public static String  spareTextA = "";
    public static String  spareTextB = "";
    public static int     spareCountA = 0;
    public static double  spareDoubleA = 0, spareDoubleB = 0;
    public static int     spareCountB  = 0;
    public static boolean spareFlagB   = false;
    public static boolean spareFlagC   = false;
    public static String  spareTextC   = "";
    public static int     lastSmsCounter = 0;
    public static String  pendingNumber  = "";
    public static int     pendingCallCounter = 0;
    public static String  lastSmsStatus  = "";

    // ── References to the other modules ──
    public Common __c = null;
    public main mainModule = null;
    public servizio servizioModule = null;
    public inputnumerico inputnumericoModule = null;

    public static Object getObject() {
        throw new RuntimeException("Code module does not support this method.");
    }

    /** Waits {@code ms} milliseconds while keeping the event loop alive. */
    public static String waitMillis(BA ba, long ms) throws Exception {
        long deadline = DateTime.getNow() + ms;
        while (true) {
            if (deadline <= DateTime.getNow()) return "";
            Common.DoEvents();
        }
    }

    /** Reads the saved settings file into in-memory variables. */
    public static String loadSettings(BA ba) throws Exception {
        autoRun = 1; // default value
        volume  = 0.5;
        try {
            if (File.Exists(storageDir, "Settings.dat")) {
                File.TextReaderWrapper reader = new File.TextReaderWrapper();
                reader.Initialize(File.OpenInput(storageDir, "Settings.dat").getObject());
                String[] fields = new String[]{"", "", ""};
                while (reader.Ready()) {
                    String line = trimText(ba, reader.ReadLine());
                    if (line.indexOf(";") > -1) {
                        fields = Regex.Split(";", line);
                        switch (BA.switchObjectToInt(fields[0], "volume", "serverip", "esecuzioneauto")) {
                            case 0:
                                volume = Double.parseDouble(fields[1]);
                                break;
                            case 1:
                                serverId = (int) Double.parseDouble(fields[1]);
                                break;
                            case 2:
                                autoRun = (int) parseNumber(ba, fields[1]);
                                break;
                        }
                    }
                }
                reader.Close();
            }
        } catch (Exception e) {
            BA ba2 = ba.processBA != null ? ba.processBA : ba;
            ba2.setLastException(e);
        }
        return "";
    }

    // ─────────────────────────────────────────────────────────────────
    // UTILITY HELPERS
    // ─────────────────────────────────────────────────────────────────

    /** Logs the number of every call in the call log. */
    public static String logCallNumbers(BA ba) throws Exception {
        CallLogWrapper callLogs = new CallLogWrapper();
        List allCalls = callLogs.GetAll(0);
        int callCount = allCalls.getSize() - 1;
        for (int idx = 0; idx <= callCount; idx++) {
            CallLogWrapper.CallItem item = (CallLogWrapper.CallItem) allCalls.Get(idx);
            Common.LogImpl("", item.Number, 0);
        }
        return "";
    }

    /** Returns a 60%-brightness version of the given RGB color. */
    public static int darkerColor(BA ba, int r, int g, int b) throws Exception {
        return Colors.ARGB(255, (int) (r * 0.6), (int) (g * 0.6), (int) (b * 0.6));
    }

    /**
     * Reads or generates the device MAC address.
     * A valid stored MAC address is used as it is; otherwise the override
     * or the live Wi-Fi MAC address is taken and written to a new file.
     */
    public static String resolveMacAddress(BA ba) throws Exception {
        Common.LogImpl("", macOverride, 0);
        if (File.Exists(storageDir, "MacAddress.dat")) {
            File.TextReaderWrapper reader = new File.TextReaderWrapper();
            reader.Initialize(File.OpenInput(storageDir, "MacAddress.dat").getObject());
            String storedMac = reader.ReadLine();
            reader.Close();
            String cleanMac = trimOrEmpty(ba, storedMac);
            if (cleanMac.equals("") || cleanMac.length() != 12) {
                if (macOverride.equals("")) {
                    BA ba3 = ba.processBA != null ? ba.processBA : ba;
                    macAddress = wifiManager.MACAddress(ba3);
                    macAddress = macAddress.replace(":", "").toUpperCase();
                } else {
                    macAddress = macOverride;
                }
            } else {
                macAddress = cleanMac;
                return "";
            }
        } else if (macOverride.equals("")) {
            BA ba2 = ba.processBA != null ? ba.processBA : ba;
            macAddress = wifiManager.MACAddress(ba2);
            macAddress = macAddress.replace(":", "").toUpperCase();
        } else {
            macAddress = macOverride;
        }
        if (File.Exists(storageDir, "MacAddress.dat")) {
            try {
                File.Delete(storageDir, "MacAddress.dat");
            } catch (Exception e) {
                BA ba4 = ba.processBA != null ? ba.processBA : ba;
                ba4.setLastException(e);
            }
        }
        File.TextWriterWrapper writer = new File.TextWriterWrapper();
        writer.Initialize(File.OpenOutput(storageDir, "MacAddress.dat", false).getObject());
        writer.WriteLine(macAddress);
        writer.Close();
        return "";
    }

    /**
     * Refreshes {@code ipAddress} (first three octets) and {@code lastIpOctet}
     * from the Wi-Fi interface, enabling Wi-Fi when no valid address is found.
     * Also ensures {@code macAddress} is resolved.
     */
    public static String refreshNetworkInfo(BA ba) throws Exception {
        try {
            if (macAddress.equals("")) {
                try {
                    resolveMacAddress(ba);
                } catch (Exception e) {
                    BA target = ba.processBA != null ? ba.processBA : ba;
                    target.setLastException(e);
                    macAddress = "";
                }
            }
            if (ipAddress.equals("") || lastIpOctet.equals(BA.NumberToString(0))) {
                try {
                    BA ba2 = ba.processBA != null ? ba.processBA : ba;
                    ipAddress = wifiManager.IpAddress(ba2);
                } catch (Exception e) {
                    BA ba3 = ba.processBA != null ? ba.processBA : ba;
                    ba3.setLastException(e);
                }
                if (ipAddress == null) ipAddress = "";
            }
            if (ipAddress.equals("")) {
                ipAddress = "";
                lastIpOctet = BA.NumberToString(0);
                setWifiEnabled(ba, true);
            } else if (ipAddress.indexOf(".") > -1) {
                boolean validIp = false;
                String[] octets = new String[]{"", "", "", ""};
                String normalized = ipAddress.replace(".", ";");
                octets = Regex.Split(";", normalized);
                if (octets.length == 4) {
                    validIp = true;
                    int octetIdx = 0;
                    while (true) {
                        if (octetIdx > 3) break;
                        if (!Common.IsNumber(octets[octetIdx]) ||
                            trimText(ba, octets[octetIdx]).equals("") ||
                            parseNumber(ba, octets[octetIdx]) < 0.0 ||
                            parseNumber(ba, octets[octetIdx]) > 255.0) {
                            validIp = false;
                            break;
                        }
                        octetIdx++;
                    }
                }
                if (validIp) {
                    try {
                        lastIpOctet = BA.NumberToString(parseNumber(ba, octets[3]));
                        ipAddress = BA.NumberToString(parseNumber(ba, octets[0])) + "." +
                                    BA.NumberToString(parseNumber(ba, octets[1])) + "." +
                                    BA.NumberToString(parseNumber(ba, octets[2]));
                    } catch (Exception e2) {
                        BA target = ba.processBA != null ? ba.processBA : ba;
                        target.setLastException(e2);
                        ipAddress = "";
                        lastIpOctet = BA.NumberToString(0);
                        setWifiEnabled(ba, true);
                    }
                } else {
                    ipAddress = "";
                    lastIpOctet = BA.NumberToString(0);
                    setWifiEnabled(ba, true);
                }
            } else {
                ipAddress = "";
                lastIpOctet = BA.NumberToString(0);
                setWifiEnabled(ba, true);
            }
        } catch (Exception e3) {
            BA target = ba.processBA != null ? ba.processBA : ba;
            target.setLastException(e3);
            ipAddress = "";
            lastIpOctet = BA.NumberToString(0);
            setWifiEnabled(ba, true);
        }
        return "";
    }

    /** Increments the stored call counter and returns the new value. */
    public static long incrementCallCounter(BA ba) throws Exception {
        long counter = 0;
        if (File.Exists(storageDir, "progcaller.dat")) {
            File.TextReaderWrapper reader = new File.TextReaderWrapper();
            reader.Initialize(File.OpenInput(storageDir, "progcaller.dat").getObject());
            String rawVal = reader.ReadLine();
            counter = (long) parseNumber(ba, rawVal);
            reader.Close();
        }
        counter += 1;
        File.TextWriterWrapper writer = new File.TextWriterWrapper();
        writer.Initialize(File.OpenOutput(storageDir, "progcaller.dat", false).getObject());
        writer.WriteLine(BA.NumberToString(counter));
        writer.Close();
        return counter;
    }

    /**
     * Builds a pressed/normal two-state button drawable with a vertical
     * gradient derived from the base color.
     */
    public static StateListDrawable createButtonDrawable(BA ba, int r, int g, int b) throws Exception {
        StateListDrawable sld = new StateListDrawable();
        GradientDrawable normal   = new GradientDrawable();
        GradientDrawable pressed  = new GradientDrawable();

        int[] gradientColors = new int[]{
            Colors.RGB(r, g, b),
            darkerColor(ba, r, g, b)
        };

        normal.Initialize(BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class, "TOP_BOTTOM"), gradientColors);
        normal.setCornerRadius(cornerRadius);

        pressed.Initialize(BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class, "BOTTOM_TOP"), gradientColors);
        pressed.setCornerRadius(cornerRadius);

        sld.Initialize();
        sld.AddState(android.R.attr.state_pressed, pressed.getObject());
        sld.AddState(android.R.attr.state_enabled,  normal.getObject());
        return sld;
    }

    /** Returns {@code text} repeated {@code times} times. */
    public static String repeatString(BA ba, String text, int times) throws Exception {
        String result = "";
        for (int i = 1; i <= times; i++) {
            result += text;
        }
        return result;
    }

    /** Returns a trimmed copy of the string (returns "" on exception). */
    public static String trimText(BA ba, String s) throws Exception {
        try {
            return s.trim();
        } catch (Exception e) {
            BA target = ba.processBA != null ? ba.processBA : ba;
            target.setLastException(e);
            return "";
        }
    }

    /** Resets all static fields to their default/initial values. */
    public static String _process_globals() throws Exception {
        encodedStringA = BA.__b(new byte[]{}, 808517);
        lastRingingNumber = "";
        lastRingingTime   = 0;
        notificationText  = BA.__b(new byte[]{}, 390259);
        serverId         = 0;
        macAddress       = "";
        ipAddress        = "";
        lastIpOctet      = "";
        wifiManager      = new MLwifi();
        macOverride      = "";
        phone            = new Phone();
        wakeState        = new Phone.PhoneWakeState();
        volume           = 0.5;
        scaleX = 0; scaleY = 0; landscapeScaleX = 0; landscapeScaleY = 0; scaleFactor = 0;
        deviceWidth = 0; deviceHeight = 0;
        landscapeWidth = 0; landscapeHeight = 0;
        cornerRadius = 0;
        storageDir = "";
        autoRun = 0;
        spareFlagA = false; spareTextA = ""; spareTextB = "";
        spareCountA = 0; spareDoubleA = 0; spareDoubleB = 0;
        spareCountB = 0; spareFlagB = false; spareFlagC = false;
        spareTextC = ""; lastSmsCounter = -1; pendingNumber = "";
        pendingCallCounter = 0; lastSmsStatus = "";
        return "";
    }

    /** Persists current setting variables to {@code Settings.dat}. */
    public static String saveSettings(BA ba) throws Exception {
        if (File.Exists(storageDir, "Settings.dat")) {
            try {
                File.Delete(storageDir, "Settings.dat");
            } catch (Exception e) {
                BA target = ba.processBA != null ? ba.processBA : ba;
                target.setLastException(e);
            }
        }
        File.TextWriterWrapper writer = new File.TextWriterWrapper();
        writer.Initialize(File.OpenOutput(storageDir, "Settings.dat", false).getObject());
        writer.WriteLine("serverip;" + BA.NumberToString(serverId));
        writer.WriteLine("esecuzioneauto;" + BA.NumberToString(autoRun));
        writer.WriteLine("volume;" + BA.NumberToString(volume));
        writer.Close();
        return "";
    }

    /** Enables or disables Wi-Fi. */
    public static String setWifiEnabled(BA ba, boolean enabled) throws Exception {
        wifiManager.EnableWifi(enabled);
        return "";
    }

    /**
     * Sets the storage folder and time zone, loads or measures the screen
     * resolution (caching it in a file) and calculates the scaling factors.
     * Returns {@code true} if the resolution was read from the file or
     * measured and saved.
     */
    public static boolean initScreenMetrics(BA ba) throws Exception {
        storageDir = File.getDirInternal();
        DateTime.SetTimeZone(0);
        String[] resParts = new String[]{"", "", "", ""};
        boolean resolutionKnown = false;
        if (File.Exists(storageDir, "ScreenRes.dat")) {
            deviceWidth  = 0;
            deviceHeight = 0;
            landscapeWidth = 0;
            landscapeHeight = 0;
            File.TextReaderWrapper reader = new File.TextReaderWrapper();
            reader.Initialize(File.OpenInput(storageDir, "ScreenRes.dat").getObject());
            if (reader.Ready()) {
                String rawLine = trimText(ba, reader.ReadLine());
                if (rawLine.indexOf(";") > -1) {
                    resolutionKnown = true;
                    resParts   = Regex.Split(";", rawLine);
                    landscapeWidth  = (int) Double.parseDouble(resParts[0]);
                    landscapeHeight = (int) Double.parseDouble(resParts[1]);
                    deviceWidth  = (int) Double.parseDouble(resParts[2]);
                    deviceHeight = (int) Double.parseDouble(resParts[3]);
                }
            }
            reader.Close();
        }
        if (deviceWidth == 0 || landscapeWidth == 0 || deviceHeight == 0 || landscapeHeight == 0) {
            int estimatedW = Common.PerXToCurrent(100.0f, ba);
            int estimatedH = Common.PerYToCurrent(100.0f, ba);
            if (estimatedW > estimatedH) {
                landscapeWidth = estimatedW;
                landscapeHeight = estimatedH;
                if (deviceHeight == 0 || deviceWidth == 0) {
                    BA ba2 = ba.processBA != null ? ba.processBA : ba;
                    phone.SetScreenOrientation(ba2, 1);
                }
            } else {
                deviceWidth  = estimatedW;
                deviceHeight = estimatedH;
                if (landscapeWidth == 0 || landscapeHeight == 0) {
                    BA ba3 = ba.processBA != null ? ba.processBA : ba;
                    phone.SetScreenOrientation(ba3, 0);
                }
            }
            if (deviceWidth > 0 && landscapeWidth > 0 && deviceHeight > 0 && landscapeHeight > 0) {
                BA ba4 = ba.processBA != null ? ba.processBA : ba;
                phone.SetScreenOrientation(ba4, -1);
                File.TextWriterWrapper writer = new File.TextWriterWrapper();
                writer.Initialize(File.OpenOutput(storageDir, "ScreenRes.dat", false).getObject());
                writer.WriteLine(
                    BA.NumberToString(landscapeWidth) + ";" +
                    BA.NumberToString(landscapeHeight) + ";" +
                    BA.NumberToString(deviceWidth) + ";" +
                    BA.NumberToString(deviceHeight));
                writer.Close();
                resolutionKnown = true;
            }
        }
        scaleX = (float)(deviceWidth  / 480.0);
        scaleY = (float)(deviceHeight / 800.0);
        landscapeScaleX = (float)(landscapeWidth  / 800.0);
        landscapeScaleY = (float)(landscapeHeight / 480.0);
        if (scaleX > scaleY) {
            scaleFactor = scaleY;
        } else {
            scaleFactor = scaleX;
        }
        scaleFactor = (float)((double) scaleFactor / Common.Density);
        float fontScale = new Accessibility.Accessibility2().GetUserFontScale();
        if (fontScale < 0.1) {
            fontScale = 1.0f;
        }
        scaleFactor = (float)((double) scaleFactor / fontScale);
        cornerRadius = (int)(6.0f * scaleX);
        return resolutionKnown;
    }

    /**
     * Enables Wi-Fi when there is no IP address, refreshes the network info
     * when needed and returns {@code true} if both MAC and IP address are known.
     */
    public static boolean isNetworkReady(BA ba) throws Exception {
        String currentIp;
        try {
            BA ba2 = ba.processBA != null ? ba.processBA : ba;
            currentIp = wifiManager.IpAddress(ba2);
        } catch (Exception e) {
            BA target = ba.processBA != null ? ba.processBA : ba;
            target.setLastException(e);
            currentIp = "";
        }
        if (currentIp.equals("")) {
            setWifiEnabled(ba, true);
        }
        if (macAddress.equals("") || ipAddress.equals("") ||
                lastIpOctet.equals(BA.NumberToString(0))) {
            refreshNetworkInfo(ba);
        }
        return !macAddress.equals("") && !ipAddress.equals("");
    }

    /** Returns {@code s.trim()} or "" if {@code s} is null. */
    public static String trimOrEmpty(BA ba, String s) throws Exception {
        return s == null ? "" : s.trim();
    }

    /** Parses a decimal string, normalizing European comma separators. */
    public static double parseNumber(BA ba, String raw) throws Exception {
        String normalized = raw.replace(",", ".");
        return Common.IsNumber(normalized) ? Double.parseDouble(normalized) : 0.0;
    }

}

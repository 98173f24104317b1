/*
 * Keeps a background link between the phone and a server on the local network over UDP. Each time
 * the service starts, it sends the server either a ping or the caller number still waiting for an
 * answer, then schedules itself to run again. Ringing calls become numbered caller-number messages
 * that keep being resent until an $OK answer clears them. Incoming $SMS commands are sent as real
 * SMS, copied into the inbox, and acknowledged with the send result. After a reboot it only reads
 * Settings.dat and may open the main activity. All state lives in static fields and in the
 * settings module reached through mostCurrent, so the event handlers below only work while a
 * service instance is alive.
 */
package RenmeMex.CallerID;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.reflection.Reflection;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.SocketWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.phone.PhoneEvents;

/**
 * Android service whose lifecycle callbacks pass control to the underscore-prefixed event subs
 * below, through the shared processBA.
 */
public class servizio extends Service {
	/**
	 * Forwards any broadcast it receives to the service, wrapping the original intent as the extra
	 * "b4a_internal_intent" so the start handler can still read its action.
	 */
	public static class servizio_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			BA.LogInfo("** Receiver (servizio) OnReceive **");
			android.content.Intent in = new android.content.Intent(context, servizio.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			ServiceHelper.StarterHelper.startServiceFromReceiver (context, in, false, BA.class);
		}

	}
    /**
     * Instance that is currently alive, set in onCreate and cleared in onDestroy; every static
     * handler that reads the settings module dereferences it.
     */
    static servizio mostCurrent;
	/**
	 * Process-wide runtime created once by the first instance and kept across later service
	 * instances.
	 */
	public static BA processBA;
    public static Timer _internalloadtime = null;
    public static int _autoexecute = 0;
    public static SocketWrapper.UDPSocket _udpin = null;
    public static SocketWrapper.UDPSocket _udpout = null;
    public static NotificationWrapper _notification = null;
    public static int _inport = 0;
    public static int _outport = 0;
    /**
     * Seconds until the service runs itself again, for example 5 gives now plus 5000 ms.
     */
    public static double _retrydelay = 0.0;
    public static PhoneEvents _phoneevents = null;
    /**
     * Becomes true after the first UDP packet, so phone-state events are registered only once.
     */
    public static boolean _phonelistening = false;
    private ServiceHelper _service;
    public Common __c = null;
    public main _main = null;
    public CallerIdModule _settingsmodule = null;
    public inputnumerico _inputnumerico = null;
	
    public static Class<?> getObject() {
		return servizio.class;
	}
	@Override
	public void onCreate() {
		super.onCreate();
        mostCurrent = this; 
        
        // Only the first creation in a process builds processBA, loads the process globals and
        // indexes the subs; later instances only reattach to it.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "RenmeMex.CallerID", "RenmeMex.CallerID.servizio");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                // Calls main.initializeProcessGlobals by reflection; any failure becomes a
                // RuntimeException and stops the service from being created.
                Class<?> proxyClass = Class.forName(BA.applicationContext.getPackageName() + ".main");
                java.lang.reflect.Method m = proxyClass.getMethod("initializeProcessGlobals");
                m.invoke(null, (Object[]) null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
		    // Maps the sub names to methods; handleStart looks up "service_start" in this table.
		    processBA.loadHtSubs(this.getClass());
		    anywheresoftware.b4a.objects.ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "RenmeMex.CallerID.servizio", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // When this returns false, service_create is not raised here but in the deferred runnable
        // in onStartCommand, so it still runs before the first start.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (servizio) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// Either the start runs through the runnable now, or creation and start are queued
    	// together to run after layout, in the order create, start, then release of the wait.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
			;
		else {
			ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (servizio) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// The system will not restart this service by itself; the repeated runs come from the
		// StartServiceAt call in _service_start.
		return Service.START_NOT_STICKY;
    }
	@Override
	public void onTaskRemoved(android.content.Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		
	}
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (servizio) Start **");
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		// The intent is wrapped and passed only when the sub declares a parameter, which
    		// _service_start does.
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
	
	@Override
	public void onDestroy() {
        super.onDestroy();

        BA.LogInfo("** Service (servizio) Destroy **");
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}

// Stores the message in the SMS inbox through the ContentResolver, using reflection
public static String _append_sms_to_inbox(String _message)throws Exception{
Reflection _reflector = new Reflection();
Object _values = null;
_reflector.Target = _reflector.CreateObject("android.content.ContentValues");
_reflector.RunMethod3("put","address","java.lang.String","Example-Sender","java.lang.String");
_reflector.RunMethod3("put","body","java.lang.String",_message,"java.lang.String");
_values = _reflector.Target;
_reflector.Target = _reflector.GetContext(processBA);
_reflector.Target = _reflector.RunMethod("getContentResolver");
_reflector.RunMethod4("insert",new Object[]{_reflector.RunStaticMethod("android.net.Uri","parse",new Object[]{"content://sms/inbox"},new String[]{"java.lang.String"}),_values},new String[]{"android.net.Uri","android.content.ContentValues"});
return "";
}
/**
 * Only the key "esecuzioneauto" is recognised; for example the line "EsecuzioneAuto;1" is
 * lowercased, split into ["esecuzioneauto","1"] and sets _autoexecute to 1, and a value that is
 * not a number also gives 1. Errors are stored with setLastException instead of being thrown.
 */
public static String  _loadsettings() throws Exception{
try {
String[] _vars = null;
anywheresoftware.b4a.objects.streams.File.TextReaderWrapper _reader = null;
String _line = "";
_reader = new anywheresoftware.b4a.objects.streams.File.TextReaderWrapper();
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"Settings.dat")) { 
_reader.Initialize(anywheresoftware.b4a.keywords.Common.File.OpenInput(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"Settings.dat").getObject());
_vars = new String[0];
java.util.Arrays.fill(_vars,"");
while (_reader.Ready()) {
_line = mostCurrent._settingsmodule.trimText(processBA,_reader.ReadLine());
if ((_line.indexOf(";")>-1)) { 
_vars = anywheresoftware.b4a.keywords.Common.Regex.Split(";",_line.toLowerCase());
// switchObjectToInt returns 0 only for a match, so lines with other keys are skipped.
switch (BA.switchObjectToInt(_vars[0],"esecuzioneauto")) {
case 0: 
if (anywheresoftware.b4a.keywords.Common.IsNumber(_vars[1])) { 
_autoexecute = (int) (Double.parseDouble(_vars[1]));
 }else {
_autoexecute = 1;
 };
 break;
}
;
 };
 }
;
_reader.Close();
 };
 } 
       catch (Exception e) {
			processBA.setLastException(e);
}
return "";
}
/**
 * Runs only for RINGING with a non-empty number. It records the number as pending with a new
 * counter and sends "$NMBR:mac:prefix.lastIpOctet:number:counter" to ipAddress plus "." plus
 * serverId on port _inport.
 */
public static String  _pe_phonestatechanged(String _state,String _number,anywheresoftware.b4a.objects.IntentWrapper _incomingintent) throws Exception{
anywheresoftware.b4a.objects.SocketWrapper.UDPSocket.UDPPacket _udppacketobj = null;
String _datatosend = "";
if ((_state.equals("RINGING") && !_number.equals(""))) { 
// Ignore the same number ringing again within 3 seconds
if ((_number.equals(mostCurrent._settingsmodule.lastRingingNumber))) { 
// Repeated rings of the same number within 3000 ms are dropped. For example, rings at t and t+2000
// send once, while a third ring at t+3500 sends again, because lastRingingTime moves only when a
// message is sent.
if (anywheresoftware.b4a.keywords.Common.DateTime.getNow()-mostCurrent._settingsmodule.lastRingingTime <=3000) { 
return "";
 };
if (anywheresoftware.b4a.keywords.Common.Not(_number.equals(mostCurrent._settingsmodule.lastRingingNumber))) { 
return "";
 };
 };
mostCurrent._settingsmodule.lastRingingTime = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
mostCurrent._settingsmodule.lastRingingNumber = _number;
// Stored as pending so that _service_start keeps resending this number with the same counter until
// an $OK packet clears pendingNumber.
mostCurrent._settingsmodule.pendingCallCounter = (int) (mostCurrent._settingsmodule.incrementCallCounter(processBA));
mostCurrent._settingsmodule.pendingNumber = _number;
_udppacketobj = new anywheresoftware.b4a.objects.SocketWrapper.UDPSocket.UDPPacket();
_datatosend = "$NMBR:"+mostCurrent._settingsmodule.macAddress+":"+mostCurrent._settingsmodule.ipAddress+"."+mostCurrent._settingsmodule.lastIpOctet+":"+_number+":"+BA.NumberToString(mostCurrent._settingsmodule.pendingCallCounter);
anywheresoftware.b4a.keywords.Common.LogImpl("32359309","Invio numero "+mostCurrent._settingsmodule.pendingNumber,0);
_udppacketobj.Initialize(_datatosend.getBytes("UTF8"),mostCurrent._settingsmodule.ipAddress+"."+BA.NumberToString(mostCurrent._settingsmodule.serverId),_inport);
_udpout.Send(_udppacketobj);
 };
return "";
}
/**
 * Reports the result of a send to the server. Colons in the error text become ';' because the
 * status fields themselves are separated by ':'. The status is also kept in lastSmsStatus so that
 * a repeated request with the same counter can get it again.
 */
public static String  _pe_smssentstatus(boolean _success,String _tag,String _errormessage,anywheresoftware.b4a.objects.IntentWrapper _errorintent) throws Exception{
anywheresoftware.b4a.objects.SocketWrapper.UDPSocket.UDPPacket _udppacketobj = null;
anywheresoftware.b4a.keywords.Common.LogImpl("32293761",BA.ObjectToString(_success)+" - "+_errormessage,0);
_udppacketobj = new anywheresoftware.b4a.objects.SocketWrapper.UDPSocket.UDPPacket();
if (_success) { 
mostCurrent._settingsmodule.lastSmsStatus = "$OKSMS:"+mostCurrent._settingsmodule.macAddress+":"+mostCurrent._settingsmodule.ipAddress+"."+mostCurrent._settingsmodule.lastIpOctet;
 }else {
mostCurrent._settingsmodule.lastSmsStatus = "$ERRORESMS:"+mostCurrent._settingsmodule.macAddress+":"+mostCurrent._settingsmodule.ipAddress+"."+mostCurrent._settingsmodule.lastIpOctet+":"+_errormessage.replace(":",";");
 };
_udppacketobj.Initialize(mostCurrent._settingsmodule.lastSmsStatus.getBytes("UTF8"),mostCurrent._settingsmodule.ipAddress+"."+BA.NumberToString(mostCurrent._settingsmodule.serverId),_inport);
_udpin.Send(_udppacketobj);
return "";
}
/**
 * Sets the defaults for the statics. Packets are sent to remote port _inport (55241), while _udpin
 * listens on local port _outport (55240).
 */
public static String  _process_globals() throws Exception{
_internalloadtime = new anywheresoftware.b4a.objects.Timer();
_autoexecute = 0;
_udpin = new anywheresoftware.b4a.objects.SocketWrapper.UDPSocket();
_udpout = new anywheresoftware.b4a.objects.SocketWrapper.UDPSocket();
_notification = new anywheresoftware.b4a.objects.NotificationWrapper();
_inport = 55241;
_outport = 55240;
_internalloadtime = new anywheresoftware.b4a.objects.Timer();
_retrydelay = 5;
_phoneevents = new PhoneEvents();
_phonelistening = anywheresoftware.b4a.keywords.Common.False;
return "";
}
public static String  _send_sms(String _number,String _sms)throws Exception{
Phone.PhoneSms _psms = null;
anywheresoftware.b4a.keywords.Common.LogImpl("32097153",_sms+" "+_number,0);
_psms = new Phone.PhoneSms();
// Both notification flags are true, so the send result reaches _pe_smssentstatus through the phone
// events.
_psms.Send2(_number,_sms,anywheresoftware.b4a.keywords.Common.True,anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Holds a partial wake lock and builds the notification once; _service_start needs this
 * notification for StartForeground.
 */
public static String  _service_create() throws Exception{
mostCurrent._settingsmodule.wakeState.PartialLock(processBA);
if (anywheresoftware.b4a.keywords.Common.Not(_notification.IsInitialized())) { 
_notification.Initialize();
_notification.setIcon("icon");
_notification.setSound(anywheresoftware.b4a.keywords.Common.False);
_notification.setVibrate(anywheresoftware.b4a.keywords.Common.False);
_notification.setAutoCancel(anywheresoftware.b4a.keywords.Common.True);
_notification.SetInfoNew(processBA,BA.ObjectToCharSequence(mostCurrent._settingsmodule.notificationText),BA.ObjectToCharSequence(mostCurrent._settingsmodule.notificationText),mostCurrent._main.getObject());
 };
return "";
}
public static String  _service_destroy() throws Exception{
// Id 1 matches the one used with StartForeground in _service_start.
_notification.Cancel(1);
mostCurrent._service.StopForeground(1);
_udpin.Close();
_udpout.Close();
return "";
}
/**
 * A boot intent only loads the settings and may start the main activity. Any other start sends one
 * ping or pending number and schedules the next run retrydelay seconds later, unless spareFlagA is
 * set.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
anywheresoftware.b4a.objects.SocketWrapper.UDPSocket.UDPPacket _udppacketobj = null;
String _datatosend = "";
if ((_startingintent.getAction().equals("") == false && _startingintent.getAction().indexOf("BOOT_COMPLETED")>-1)) { 
_loadsettings();
if (_autoexecute==1) { 
// The 1000 ms timer is one-shot because _timerload_tick disables it before opening the main
// activity.
_internalloadtime.Initialize(processBA,"TimerLoad",1000);
_internalloadtime.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
 }else {
// When spareFlagA is true nothing is sent and no next run is scheduled, which ends the repeating
// cycle.
if ((anywheresoftware.b4a.keywords.Common.Not(mostCurrent._settingsmodule.spareFlagA))) { 
mostCurrent._service.StartForeground(1,_notification.getObject());
// Without a server id above zero, an IP prefix and a MAC address, it only calls isNetworkReady and
// still schedules the next attempt.
if ((mostCurrent._settingsmodule.serverId >0 && mostCurrent._settingsmodule.ipAddress.equals("") == false && mostCurrent._settingsmodule.macAddress.equals("") == false)) { 
try {
if ((anywheresoftware.b4a.keywords.Common.Not(_udpout.IsInitialized()))) { 
// Port 0 lets the system pick any local port for sending.
_udpout.Initialize(processBA,"UDPOut",0,0);
 };
if ((anywheresoftware.b4a.keywords.Common.Not(_udpin.IsInitialized()))) { 
// Listens on _outport with a 4096-byte buffer. A socket error is only logged, and the send below
// is still attempted.
_udpin.Initialize(processBA,"UDPIN",_outport,4096);
 };
 } 
       catch (Exception e) {
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("32228247",anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage(),0);
 };
_udppacketobj = new anywheresoftware.b4a.objects.SocketWrapper.UDPSocket.UDPPacket();
// Send a ping, or resend the pending caller number until it is acknowledged
if ((mostCurrent._settingsmodule.pendingNumber.equals(""))) { 
_datatosend = "$PING:"+mostCurrent._settingsmodule.macAddress+":"+mostCurrent._settingsmodule.ipAddress+"."+mostCurrent._settingsmodule.lastIpOctet;
 }else {
_datatosend = "$NMBR:"+mostCurrent._settingsmodule.macAddress+":"+mostCurrent._settingsmodule.ipAddress+"."+mostCurrent._settingsmodule.lastIpOctet+":"+mostCurrent._settingsmodule.pendingNumber+":"+BA.NumberToString(mostCurrent._settingsmodule.pendingCallCounter);
anywheresoftware.b4a.keywords.Common.LogImpl("32228254","Invio numero "+mostCurrent._settingsmodule.pendingNumber,0);
 };
// The destination is the prefix plus serverId, for example prefix "a.b.c" and serverId 7 give
// "a.b.c.7".
_udppacketobj.Initialize(_datatosend.getBytes("UTF8"),mostCurrent._settingsmodule.ipAddress+"."+BA.NumberToString(mostCurrent._settingsmodule.serverId),_inport);
_udpout.Send(_udppacketobj);
_retrydelay = 5;
 }else {
mostCurrent._settingsmodule.isNetworkReady(processBA);
 };
// Schedule the next run of this service
anywheresoftware.b4a.keywords.Common.StartServiceAt(processBA,"",(long) (anywheresoftware.b4a.keywords.Common.DateTime.getNow()+_retrydelay*1000.0),anywheresoftware.b4a.keywords.Common.True);
 };
 };
return "";
}
public static String  _timerload_tick() throws Exception{
_internalloadtime.setEnabled(anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mostCurrent._main.getObject());
return "";
}
/**
 * The first packet turns on phone-state listening, so rings are reported only after the server has
 * been heard from. Packets are accepted only from ipAddress plus "." plus serverId.
 */
public static String  _udpin_packetarrived(anywheresoftware.b4a.objects.SocketWrapper.UDPSocket.UDPPacket _packet) throws Exception{
double _currentcount = 0;
String _incomingstring = "";
String[] _data = null;
anywheresoftware.b4a.objects.SocketWrapper.UDPSocket.UDPPacket _udppacketobj2 = null;
anywheresoftware.b4a.phone.Phone.PhoneId _pid = null;
_pid = new anywheresoftware.b4a.phone.Phone.PhoneId();
if (anywheresoftware.b4a.keywords.Common.Not(_phonelistening)) { 
_phoneevents.InitializeWithPhoneState(processBA,"PE",_pid);
_phonelistening = anywheresoftware.b4a.keywords.Common.True;
 };
_incomingstring = anywheresoftware.b4a.keywords.Common.BytesToString(_packet.getData(),_packet.getOffset(),_packet.getLength(),"UTF8");
// $SMS;<mac>;<number>;<text>;<counter>
if ((_incomingstring.indexOf("$SMS;")>-1)) { 
_data = anywheresoftware.b4a.keywords.Common.Regex.Split(";",_incomingstring);
// Needs at least five fields, this device's MAC address in the second field, and the server as
// sender. For example "$SMS;M;N;hi;there;7" splits into six fields, the text becomes "hi;there"
// and the counter is "7".
if (_data.length>=5 && _data[1].equals(mostCurrent._settingsmodule.macAddress) && _packet.getHostAddress().equals(mostCurrent._settingsmodule.ipAddress+"."+BA.NumberToString(mostCurrent._settingsmodule.serverId))) { 
// The text may hold ';': it runs up to the counter, the last field
_data[3] = String.join(";",java.util.Arrays.copyOfRange(_data,3,_data.length-1));
_currentcount = mostCurrent._settingsmodule.parseNumber(processBA,_data[_data.length-1]);
// A new counter sends the SMS and copies it to the inbox. A counter equal to lastSmsCounter marks
// a repeated request, so it only resends the stored status.
if ((_currentcount!=mostCurrent._settingsmodule.lastSmsCounter)) { 
// Cleared first so that a repeat arriving before the send result gets no stale status.
mostCurrent._settingsmodule.lastSmsStatus = "";
_send_sms(_data[2],_data[3]);
_append_sms_to_inbox(_data[3]);
mostCurrent._settingsmodule.lastSmsCounter = (int) (mostCurrent._settingsmodule.parseNumber(processBA,_data[_data.length-1]));
 }else 
{ // Request already handled: resend the last send status
if (mostCurrent._settingsmodule.lastSmsStatus.equals("") == false) { 
_udppacketobj2 = new anywheresoftware.b4a.objects.SocketWrapper.UDPSocket.UDPPacket();
_udppacketobj2.Initialize(mostCurrent._settingsmodule.lastSmsStatus.getBytes("UTF8"),mostCurrent._settingsmodule.ipAddress+"."+BA.NumberToString(mostCurrent._settingsmodule.serverId),_inport);
_udpin.Send(_udppacketobj2);
 };
 }
;
 };
 }else if ((_incomingstring.indexOf("$CIAO;")<=-1 && _incomingstring.indexOf("$OK;")>-1)) { 
if ((_incomingstring.indexOf(mostCurrent._settingsmodule.macAddress)>-1 && _packet.getHostAddress().equals(mostCurrent._settingsmodule.ipAddress+"."+BA.NumberToString(mostCurrent._settingsmodule.serverId)))) { 
// With no pending number, the next _service_start sends $PING instead of resending $NMBR.
mostCurrent._settingsmodule.pendingNumber = "";
anywheresoftware.b4a.keywords.Common.LogImpl("32031644","Ricevuto",0);
 };
 };
return "";
}
}

// Stand-in for B4A's Timer: raises <event>_tick on the main thread every interval while enabled.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

public class Timer {
    private BA ba;
    private String event;
    private long interval;
    private final Runnable tick = new Runnable() {
        public void run() {
            BA.handler.postDelayed(this, interval);
            ba.raiseEvent(Timer.this, event + "_tick");
        }
    };

    public void Initialize(BA ba, String event, long interval) {
        this.ba = ba;
        this.event = event;
        this.interval = interval;
    }

    public void setEnabled(boolean enabled) {
        BA.handler.removeCallbacks(tick);
        if (enabled) BA.handler.postDelayed(tick, interval);
    }
}

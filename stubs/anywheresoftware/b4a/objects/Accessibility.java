// Stand-in for B4A's Accessibility library: only the members this app calls.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

public class Accessibility {
    public static class Accessibility2 {
        public float GetUserFontScale() {
            return BA.applicationContext.getResources().getConfiguration().fontScale;
        }
    }
}

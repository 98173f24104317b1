// Stand-in for B4A's StateListDrawable wrapper: only the members this app calls.
package anywheresoftware.b4a.objects.drawable;

import android.graphics.drawable.Drawable;

import anywheresoftware.b4a.ObjectWrapper;

public class StateListDrawable extends ObjectWrapper<android.graphics.drawable.StateListDrawable> {
    public void Initialize() {
        setObject(new android.graphics.drawable.StateListDrawable());
    }

    public void AddState(int state, Drawable drawable) {
        getObject().addState(new int[]{state}, drawable);
    }
}

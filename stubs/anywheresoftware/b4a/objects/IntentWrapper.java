// Stand-in for B4A's IntentWrapper: only the members this app calls.
package anywheresoftware.b4a.objects;

import android.content.Intent;

import anywheresoftware.b4a.ObjectWrapper;

public class IntentWrapper extends ObjectWrapper<Intent> {
    /** "" when there is no intent or it has no action. */
    public String getAction() {
        return getObject() == null || getObject().getAction() == null ? "" : getObject().getAction();
    }
}

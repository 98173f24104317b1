// Stand-in for B4A's List (anywheresoftware.b4a.objects.collections.List): only the members this app calls.
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.ObjectWrapper;

public class List extends ObjectWrapper<java.util.List<Object>> {
    public int getSize() {
        return getObject().size();
    }

    public Object Get(int index) {
        return getObject().get(index);
    }
}

// Stand-in for B4A's object wrappers: holds the Android or Java object that a wrapper stands for.
package anywheresoftware.b4a;

public class ObjectWrapper<T> {
    private T object;

    public void setObject(T object) {
        this.object = object;
    }

    public T getObject() {
        return object;
    }

    public boolean IsInitialized() {
        return object != null;
    }
}

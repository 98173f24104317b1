// Stand-in for agraham's Reflection library: only the members this app calls; types are named as strings.
package anywheresoftware.b4a.agraham.reflection;

import android.content.Context;

import anywheresoftware.b4a.BA;

public class Reflection {
    public Object Target;

    public Object CreateObject(String type) throws Exception {
        return Class.forName(type).getConstructor().newInstance();
    }

    public Context GetContext(BA ba) {
        return ba.context;
    }

    public Object RunMethod(String method) throws Exception {
        return RunMethod4(method, new Object[0], new String[0]);
    }

    public Object RunMethod3(String method, Object arg1, String type1, Object arg2, String type2) throws Exception {
        return RunMethod4(method, new Object[]{arg1, arg2}, new String[]{type1, type2});
    }

    public Object RunMethod4(String method, Object[] args, String[] types) throws Exception {
        return Target.getClass().getMethod(method, classes(types)).invoke(Target, args);
    }

    public Object RunStaticMethod(String type, String method, Object[] args, String[] types) throws Exception {
        return Class.forName(type).getMethod(method, classes(types)).invoke(null, args);
    }

    private static Class<?>[] classes(String[] types) throws ClassNotFoundException {
        Class<?>[] classes = new Class<?>[types.length];
        for (int i = 0; i < types.length; i++) classes[i] = Class.forName(types[i]);
        return classes;
    }
}

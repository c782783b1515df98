// Stand-in for the RePlugin plug-in framework (no registry serves it): only the binder registry
// that the plug-in and its host use. Binders are kept by name in this process.
package com.qihoo360.replugin;

import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class RePlugin {
    private static final Map<String, IBinder> binders = new HashMap<>();

    public static synchronized void registerPluginBinder(String name, IBinder binder) {
        binders.put(name, binder);
    }

    public static synchronized IBinder fetchBinder(String name) {
        return binders.get(name);
    }
}

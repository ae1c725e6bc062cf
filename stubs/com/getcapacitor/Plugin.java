// Stand-in for Capacitor's Plugin: the activity that loaded it, and the web page's listeners.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Capacitor, addListener here neither marks the call keep-alive nor replays retained
 * events.
 */
public class Plugin {
    Activity activity;
    private final Map<String, List<PluginCall>> listeners = new HashMap<>();

    public void load() {}
    protected void handleOnDestroy() {}
    public Context getContext() { return activity; }
    public Activity getActivity() { return activity; }

    protected void notifyListeners(String eventName, JSObject data) {
        for (PluginCall call : listeners.getOrDefault(eventName, new ArrayList<>())) call.resolve(data);
    }

    @PluginMethod
    public void addListener(PluginCall call) {
        listeners.computeIfAbsent(call.getString("eventName"), name -> new ArrayList<>()).add(call);
    }
}

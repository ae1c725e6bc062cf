// Stand-in for Capacitor's BridgeActivity: loads the plugins and passes the web page's calls.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeActivity extends Activity {
    private final List<Class<? extends Plugin>> registered = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();

    public void registerPlugin(Class<? extends Plugin> type) {
        registered.add(type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            for (Class<? extends Plugin> type : registered) {
                Plugin plugin = type.getConstructor().newInstance();
                plugin.activity = this;
                plugins.put(type.getAnnotation(CapacitorPlugin.class).name(), plugin);
                plugin.load();
            }
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException(error);
        }
    }

    @Override
    protected void onDestroy() {
        for (Plugin plugin : plugins.values()) plugin.handleOnDestroy();
        super.onDestroy();
    }

    /** The web page's call of a plugin method, by the plugin's name and the method's. */
    public void call(String pluginName, String methodName, PluginCall call) throws ReflectiveOperationException {
        Method method = plugins.get(pluginName).getClass().getMethod(methodName, PluginCall.class);
        if (!method.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(methodName);
        // Runs on the caller's thread and finishes before returning, while Capacitor runs plugin
        // methods on its own background thread.
        method.invoke(plugins.get(pluginName), call);
    }
}

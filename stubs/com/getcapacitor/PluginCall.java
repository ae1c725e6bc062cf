// Stand-in for Capacitor's PluginCall: a web page's call, its options and its answer.
package com.getcapacitor;

public class PluginCall {
    private final JSObject options;
    private JSObject result;
    private String error;

    public PluginCall(JSObject options) { this.options = options; }
    public void resolve() { resolve(new JSObject()); }
    public void resolve(JSObject data) { result = data; }
    public void reject(String message) { error = message; }
    public JSObject getResult() { return result; }
    public String getError() { return error; }

    public String getString(String name) {
        Object value = options.opt(name);
        return value instanceof String ? (String) value : null;
    }

    public JSArray getArray(String name, JSArray defaultValue) {
        Object value = options.opt(name);
        // A plain JSONArray gives the default here, while Capacitor converts it to a JSArray.
        return value instanceof JSArray ? (JSArray) value : defaultValue;
    }
}

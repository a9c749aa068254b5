/*
 * Stand-in for Tauri's Android plugin library (not served on a registry): JSObject over org.json's
 * JSONObject.
 */
package app.tauri.plugin;

import org.json.JSONObject;

public class JSObject extends JSONObject {
    public JSObject() {}
}

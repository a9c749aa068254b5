/*
 * Stand-in for Tauri's Android plugin library (not served on a registry): the lifecycle hooks a
 * plugin overrides, and startActivityForResult, whose result the host activity hands back through
 * onActivityResult to the plugin method named by the callback, with an ActivityResult.
 */
package app.tauri.plugin;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

public abstract class Plugin {
    private final Activity host;
    private final Map<Integer, Object[]> pending = new HashMap<>();
    private int nextRequestCode = 1;

    public Plugin(Activity activity) {
        this.host = activity;
    }

    public void load(WebView webView) {}

    public void onPause() {}

    public void onResume() {}

    public void onStop() {}

    public void onDestroy(AppCompatActivity activity) {}

    public void startActivityForResult(Invoke invoke, Intent intent, String callbackName) {
        int requestCode = nextRequestCode++;
        host.startActivityForResult(intent, requestCode);
        pending.put(requestCode, new Object[] {invoke, callbackName});
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Object[] call = pending.remove(requestCode);
        if (call == null) {
            return;
        }
        try {
            getClass().getMethod((String) call[1], Invoke.class, ActivityResult.class)
                    .invoke(this, call[0], new ActivityResult(resultCode, data));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

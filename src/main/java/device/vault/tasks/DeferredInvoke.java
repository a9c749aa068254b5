/*
 * Runnable that holds an Invoke, the plugin and a Uri, and when run passes all three to one of two
 * static plugin callbacks. The constructor's argument order picks the callback. The (plugin, uri,
 * invoke) form sets mode 0 and runs importBackup. The (invoke, plugin, uri) form
 * sets mode 1 and runs saveBackup.
 */
package device.vault.tasks;

import android.net.Uri;

import app.tauri.plugin.Invoke;

import network.grc.device.GrcDevicePlugin;

public final class DeferredInvoke implements Runnable {
    /**
     * Fixed by which constructor was used: 0 for the (plugin, uri, invoke) form, 1 for the
     * (invoke, plugin, uri) form.
     */
    public final int mode;
    public final Invoke invoke;
    public final GrcDevicePlugin plugin;
    public final Uri uri;

    public DeferredInvoke(Invoke invoke, GrcDevicePlugin plugin, Uri uri) {
        this.mode = 1;
        this.invoke = invoke;
        this.plugin = plugin;
        this.uri = uri;
    }

    public DeferredInvoke(GrcDevicePlugin plugin, Uri uri, Invoke invoke) {
        this.mode = 0;
        this.plugin = plugin;
        this.uri = uri;
        this.invoke = invoke;
    }

    @Override
    public final void run() {
        // Only 0 is tested, so mode 1, or any other value, goes to the save callback in the
        // default branch.
        switch (this.mode) {
            case 0: {
                GrcDevicePlugin.importBackup(invoke, plugin, uri);
                break;
            }
            default: {
                GrcDevicePlugin.saveBackup(invoke, plugin, uri);
                break;
            }
        }
    }
}

/*
 * Runnable that holds an Invoke, the plugin and a Uri, and when run passes all three to one of two
 * static plugin callbacks. The constructor's argument order picks the callback. The (plugin, uri,
 * invoke) form sets mode 0 and runs openBackupImport$lambda$12. The (invoke, plugin, uri) form
 * sets mode 1 and runs openBackupSave$lambda$15.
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
                Invoke invoke = this.invoke;
                GrcDevicePlugin plugin = this.plugin;
                Uri uri = this.uri;
                GrcDevicePlugin.openBackupImport$lambda$12(invoke, plugin, uri);
                break;
            }
            default: {
                Invoke invoke = this.invoke;
                GrcDevicePlugin plugin = this.plugin;
                Uri uri = this.uri;
                GrcDevicePlugin.openBackupSave$lambda$15(invoke, plugin, uri);
                break;
            }
        }
    }
}

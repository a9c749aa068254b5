/*
 * The host's part under Robolectric, which stands in for Android itself: installs the keystore
 * stand-in, starts MainActivity through its lifecycle, answers the document pickers and waits
 * for a command's answer. Run it under Robolectric with the shadows in stubs/shadows.
 */
package network.grc.wallet.testnet;

import android.content.Intent;
import android.net.Uri;

import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import keystore.AndroidKeyStoreProvider;

import network.grc.device.GrcDevicePlugin;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public final class WalletHost {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public WalletHost() {
        AndroidKeyStoreProvider.install();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    public GrcDevicePlugin plugin() {
        return activity.plugin;
    }

    /** Answers the picker the app started last: RESULT_OK with the file, or RESULT_CANCELED. */
    public void answerPicker(int resultCode, Uri file) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(request, resultCode, file == null ? null : new Intent().setData(file));
    }

    /** The command's answer; a rejection throws an exception with its message. */
    public JSObject await(Invoke invoke) throws Exception {
        try {
            return invoke.result.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }
}

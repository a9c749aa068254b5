/*
 * Shows the wallet WebView with Ipc as the page's "ipc" interface, and creates and loads the device
 * plugin, which then gets the activity's lifecycle and activity results.
 */
package network.grc.wallet.testnet;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import network.grc.device.GrcDevicePlugin;

public abstract class TauriActivity extends AppCompatActivity {
    GrcDevicePlugin plugin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id "main" and the client's channel "ipc" travel with every message the page posts,
        // as StartTest sees them reach Rust.
        RustWebView webView = new RustWebView(this, "main");
        RustWebViewClient webViewClient = new RustWebViewClient("ipc");
        webView.setWebViewClient(webViewClient);
        // The page can call the "ipc" interface only with JavaScript enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Ipc(webView, webViewClient), "ipc");
        setContentView(webView);
        // The plugin is created only here, so every lifecycle override below relies on onCreate
        // having run first; load gets the same WebView the page runs in.
        plugin = new GrcDevicePlugin(this);
        plugin.load(webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        plugin.onResume();
    }

    @Override
    protected void onPause() {
        // On the way down, the plugin hears of pause, stop and destroy before super runs; on the
        // way up, it hears of resume after super.
        plugin.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        plugin.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        plugin.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on after super, whatever its request code.
        plugin.onActivityResult(requestCode, resultCode, data);
    }
}

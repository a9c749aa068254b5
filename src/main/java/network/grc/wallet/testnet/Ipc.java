/*
 * Exposes postMessage to page script in the WebView and forwards each message to Rust.ipc, tagged
 * with the view's id and the client's channel.
 */
package network.grc.wallet.testnet;

import android.webkit.JavascriptInterface;

public final class Ipc {
    public final RustWebView webView;
    public final RustWebViewClient webViewClient;

    public Ipc(RustWebView webView,
               RustWebViewClient webViewClient) {
        this.webView = webView;
        this.webViewClient = webViewClient;
    }

    @JavascriptInterface
    public final void postMessage(String message) {
        // A null message from script is dropped without any call.
        if (message != null) {
            Rust.ipc(webView.getWebViewId(), webViewClient.channel, message);
        }
    }
}

/*
 * The wallet WebView's client; channel names the native side's message channel.
 */
package network.grc.wallet.testnet;

import android.webkit.WebViewClient;

public class RustWebViewClient extends WebViewClient {
    public final String channel;

    public RustWebViewClient(String channel) {
        this.channel = channel;
    }
}

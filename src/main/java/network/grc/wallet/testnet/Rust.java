/*
 * Entry points of the app's native library.
 */
package network.grc.wallet.testnet;

public final class Rust {
    public static native void ipc(String webViewId, String channel, String message);
}

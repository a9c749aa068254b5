/*
 * Builds log tags, e.g. buildTag("ipc", "x") gives "Tauri/ipc/x", and no arguments gives "Tauri".
 */
package network.grc.wallet.testnet;

import android.text.TextUtils;

public final class Logger {
    public final static class Companion {
        public static String buildTag(String... args) {
            if (args.length == 0) {
                return "Tauri";
            } else {
                return "Tauri/" + TextUtils.join("/", args);
            }
        }
    }
}

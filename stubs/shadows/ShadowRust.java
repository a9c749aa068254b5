/*
 * Stand-in for the app's native Rust library under Robolectric: Rust.ipc records each message
 * with the view id and channel it came with.
 */
package shadows;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import network.grc.wallet.testnet.Rust;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Rust.class)
public class ShadowRust {
    public static final List<List<String>> messages = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void ipc(String webViewId, String channel, String message) {
        messages.add(List.of(webViewId, channel, message));
    }

    @Resetter
    public static void reset() {
        messages.clear();
    }
}

/*
 * Stand-in for the app's native Rust library under Robolectric: GrcDevicePlugin's native methods.
 * TLS initialization succeeds; every mining-safety verdict is recorded as native code receives it.
 */
package shadows;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import network.grc.device.GrcDevicePlugin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GrcDevicePlugin.class)
public class ShadowGrcDevicePlugin {
    public static final List<Boolean> verdicts = new CopyOnWriteArrayList<>();

    @Implementation
    protected boolean initializeTls(Context context) {
        return true;
    }

    @Implementation
    protected void updateMiningSafety(boolean safe) {
        verdicts.add(safe);
    }

    @Resetter
    public static void reset() {
        verdicts.clear();
    }
}

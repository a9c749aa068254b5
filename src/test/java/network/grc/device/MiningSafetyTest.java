/*
 * Runs the device plugin under Robolectric and checks the mining-safety verdict it gives from
 * battery and power state. battery posts a sticky battery broadcast and drains the main looper.
 * reason calls status and checks that safe is true exactly when reason is JSON null.
 * ShadowGrcDevicePlugin.verdicts collects each verdict sent to native code, so the tests read the
 * latest one. The checks are tried in a fixed order and the first failure is named; pausing forces
 * an unsafe verdict and halts the poll until resume.
 */
package network.grc.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;

import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;

import java.util.concurrent.TimeUnit;

import network.grc.wallet.testnet.WalletHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import shadows.ShadowGrcDevicePlugin;

@RunWith(RobolectricTestRunner.class)
public class MiningSafetyTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets the tests switch power-save mode and thermal status.
     */
    private final ShadowPowerManager power = Shadows.shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE));

    /**
     * The scale is 100, so level is a percentage; temperature is in tenths of a degree Celsius, so
     * 300 is 30.0 and 430 is 43.0.
     */
    private void battery(int level, int status, int temperature) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
        // Idling delivers the broadcast to registered receivers before the next check runs.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private Object reason(WalletHost host) throws Exception {
        Invoke invoke = new Invoke(new JSObject());
        host.plugin().status(invoke);
        JSObject answer = host.await(invoke);
        assertEquals(answer.get("reason") == JSObject.NULL, answer.getBoolean("safe"));
        return answer.get("reason");
    }

    @Test
    public void statusIsSafeOnAChargingCoolDeviceAndEachVerdictReachesNative() throws Exception {
        battery(80, BatteryManager.BATTERY_STATUS_CHARGING, 300);
        WalletHost host = new WalletHost();
        assertEquals(JSObject.NULL, reason(host));
        // The latest verdict sent to native code is safe.
        assertTrue(ShadowGrcDevicePlugin.verdicts.get(ShadowGrcDevicePlugin.verdicts.size() - 1));
    }

    @Test
    public void statusNamesTheFirstFailingCheck() throws Exception {
        WalletHost host = new WalletHost();
        // No battery broadcast has been sent in this test, so the first check fails.
        assertEquals("Battery status unavailable", reason(host));
        battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING, 300);
        // 20% while discharging is below the 30% floor.
        assertEquals("Mining requires at least 30% battery while unplugged", reason(host));
        power.setIsPowerSaveMode(true);
        // With the battery still at 20% unplugged, power-save mode is named, so it is checked
        // before the battery level.
        assertEquals("Mining is disabled in battery saver mode", reason(host));
        power.setIsPowerSaveMode(false);
        // A full status does not trigger the unplugged-battery rule at 20%, but 43.0 degrees fails
        // the temperature check.
        battery(20, BatteryManager.BATTERY_STATUS_FULL, 430);
        assertEquals("Mining stopped: battery temperature is unsafe or unavailable", reason(host));
        // Exactly 30% unplugged passes the "at least" rule, and a reading of 0 passes the
        // temperature check.
        battery(30, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        assertEquals(JSObject.NULL, reason(host));
        // Moderate thermal status alone is enough to fail, and the latest verdict becomes unsafe.
        power.setCurrentThermalStatus(PowerManager.THERMAL_STATUS_MODERATE);
        assertEquals("Mining stopped: Android reports thermal throttling", reason(host));
        assertFalse(ShadowGrcDevicePlugin.verdicts.get(ShadowGrcDevicePlugin.verdicts.size() - 1));
    }

    @Test
    public void lifecycleStopsRestartsAndEndsThePoll() throws Exception {
        battery(80, BatteryManager.BATTERY_STATUS_CHARGING, 300);
        WalletHost host = new WalletHost();
        host.controller.pause();
        // Pausing sends an unsafe verdict right away.
        assertEquals(false, ShadowGrcDevicePlugin.verdicts.get(ShadowGrcDevicePlugin.verdicts.size() - 1));
        // While paused, the foreground rule is named even with a charging, cool battery.
        assertEquals("Android mining requires the foreground wallet", reason(host));
        int verdicts = ShadowGrcDevicePlugin.verdicts.size();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two idle seconds add no verdicts, so the poll has stopped.
        assertEquals(verdicts, ShadowGrcDevicePlugin.verdicts.size());
        host.controller.resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After resume, verdicts flow again, at least four within two seconds.
        assertTrue(ShadowGrcDevicePlugin.verdicts.size() >= verdicts + 4);
        host.controller.pause().stop().destroy();
        // After full teardown, no receiver for battery broadcasts is left registered.
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
    }
}

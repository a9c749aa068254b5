/*
 * Starts MainActivity through WalletHost and checks the window's edge-to-edge settings, the "ipc"
 * JavaScript interface that forwards page messages to Rust, and the PermissionHelper and Logger
 * tag helpers.
 */
package network.grc.wallet.testnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import shadows.ShadowRust;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsEdgeToEdgeAndBridgesMessagesToRust() {
        MainActivity activity = new WalletHost().activity;
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // Of the setups shown, only EdgeSetupApi30 sets cutout mode ALWAYS; EdgeSetupApi28 sets
        // SHORT_EDGES.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, attributes.layoutInDisplayCutoutMode);
        // Outside night mode, the navigation bar gets the LIGHT scrim.
        assertEquals(edgetoedge.ScrimColors.LIGHT, activity.getWindow().getNavigationBarColor());

        // The content view is the RustWebView that TauriActivity set, carrying the interface under
        // the name "ipc".
        RustWebView webView = (RustWebView) Shadows.shadowOf(activity).getContentView();
        Ipc ipc = (Ipc) Shadows.shadowOf(webView).getJavascriptInterface("ipc");
        ipc.postMessage("{\"cmd\":\"status\"}");
        // A null message is not forwarded, so exactly one message reaches Rust, tagged with the
        // view id "main" and the channel "ipc".
        ipc.postMessage(null);
        assertEquals(List.of(List.of("main", "ipc", "{\"cmd\":\"status\"}")), ShadowRust.messages);
    }

    @Test
    public void checksEveryPermissionAndBuildsTags() {
        MainActivity activity = new WalletHost().activity;
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Only the camera is granted, so with both permissions required the check fails.
        assertFalse(PermissionHelper.hasAllPermissions(activity, both));
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(PermissionHelper.hasAllPermissions(activity, both));
        // Without parts, the tag is just "Tauri"; parts are appended, each after a "/".
        assertEquals("Tauri", Logger.Companion.buildTag());
        assertEquals("Tauri/a/b", Logger.Companion.buildTag("a", "b"));
    }
}

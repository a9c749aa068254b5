/*
 * Sets up an edge-to-edge window before the Tauri activity starts. Both bar styles share one
 * dark-mode detector. The detector is run separately for each bar against the decor view's
 * resources. A setup class is chosen by Android version, applied to the window, and then asked to
 * adjust the cutout mode.
 */
package network.grc.wallet.testnet;

import edgesetup.EdgeSetup;

import edgetoedge.BarStyle;
import edgetoedge.DarkModeDetection;
import edgetoedge.EdgeSetupApi26;
import edgetoedge.EdgeSetupApi28;
import edgetoedge.EdgeSetupApi29;
import edgetoedge.EdgeSetupApi30;
import edgetoedge.LegacyEdgeSetup;
import edgetoedge.ScrimColors;

import kotlin.jvm.functions.Function1;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

public final class MainActivity extends TauriActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge layout: transparent status bar, scrimmed navigation bar.
        Function1 detectDarkMode = DarkModeDetection.INSTANCE;
        BarStyle statusBarStyle = new BarStyle(Color.TRANSPARENT, Color.TRANSPARENT, detectDarkMode);
        BarStyle navigationBarStyle = new BarStyle(ScrimColors.LIGHT, ScrimColors.DARK, detectDarkMode);
        View decorView = getWindow().getDecorView();
        // Each flag is the detector's result cast to Boolean, evaluated once for the status bar
        // and once for the navigation bar.
        boolean statusBarDark = (Boolean) detectDarkMode.invoke(decorView.getResources());
        boolean navigationBarDark = (Boolean) detectDarkMode.invoke(decorView.getResources());
        int sdk = Build.VERSION.SDK_INT;
        EdgeSetup setup;
        // Versions are checked newest first, so SDK 29 gets EdgeSetupApi29, SDK 27 falls through
        // to EdgeSetupApi26, and anything below 26 uses LegacyEdgeSetup.
        if (sdk >= 30) {
            setup = new EdgeSetupApi30();
        } else if (sdk >= 29) {
            setup = new EdgeSetupApi29();
        } else if (sdk >= 28) {
            setup = new EdgeSetupApi28();
        } else if (sdk >= 26) {
            setup = new EdgeSetupApi26();
        } else {
            setup = new LegacyEdgeSetup();
        }
        setup.setUp(statusBarStyle, navigationBarStyle, getWindow(), decorView, statusBarDark, navigationBarDark);
        setup.adjustCutoutMode(getWindow());
        // Runs last, after the window styling and cutout adjustment are already applied.
        super.onCreate(savedInstanceState);
    }
}

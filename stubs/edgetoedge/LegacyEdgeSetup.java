/*
 * Stand-in for androidx.activity's edge-to-edge internals, in the form MainActivity calls (its
 * public API offers no three-argument BarStyle): below SDK 26, layout behind the bars with the
 * dark scrims, as light bar icons cannot be asked for there.
 */
package edgetoedge;

import android.view.View;
import android.view.Window;

import edgesetup.EdgeSetup;

public class LegacyEdgeSetup implements EdgeSetup {
    @Override
    public void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        window.setStatusBarColor(statusBarStyle.scrim(true));
        window.setNavigationBarColor(navigationBarStyle.scrim(true));
    }

    @Override
    public void adjustCutoutMode(Window window) {}
}

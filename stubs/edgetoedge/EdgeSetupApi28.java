/*
 * Stand-in for androidx.activity's edge-to-edge internals, in the form MainActivity calls (its
 * public API offers no three-argument BarStyle): SDK 28, which also lays the window into the
 * short-edge display cutouts.
 */
package edgetoedge;

import android.view.Window;
import android.view.WindowManager;

public class EdgeSetupApi28 extends EdgeSetupApi26 {
    @Override
    public void adjustCutoutMode(Window window) {
        window.getAttributes().layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}

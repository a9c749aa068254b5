/*
 * Stand-in for androidx.activity's edge-to-edge internals, in the form MainActivity calls (its
 * public API offers no three-argument BarStyle): the window setup that one SDK level gets.
 */
package edgesetup;

import android.view.View;
import android.view.Window;

import edgetoedge.BarStyle;

public interface EdgeSetup {
    void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark);

    void adjustCutoutMode(Window window);
}

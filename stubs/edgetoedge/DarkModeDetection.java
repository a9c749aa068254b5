/*
 * Stand-in for androidx.activity's edge-to-edge internals, in the form MainActivity calls (its
 * public API offers no three-argument BarStyle): true when the resources are in night mode.
 */
package edgetoedge;

import android.content.res.Configuration;
import android.content.res.Resources;

import kotlin.jvm.functions.Function1;

public final class DarkModeDetection implements Function1<Resources, Boolean> {
    public static final DarkModeDetection INSTANCE = new DarkModeDetection();

    @Override
    public Boolean invoke(Resources resources) {
        return (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}

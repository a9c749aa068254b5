/*
 * Checks whether every permission in a list is granted.
 */
package network.grc.wallet.testnet;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionHelper {
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        // Stops at the first result other than granted, and an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

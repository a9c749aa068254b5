/*
 * Checks whether every permission in a list is granted.
 */
package network.grc.wallet.testnet;

import androidx.core.content.ContextCompat;

import android.content.Context;

public final class PermissionHelper {
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        // Stops at the first result other than granted (0), and an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                return false;
            }
        }
        return true;
    }
}

// Stand-in for the old support library's PermissionChecker (not served), as Dexter 5.0.0 calls it:
// hands on to androidx.core.content.PermissionChecker.
package android.support.v4.content;

import android.content.Context;

public final class PermissionChecker {

    public static int checkSelfPermission(Context context, String permission) {
        return androidx.core.content.PermissionChecker.checkSelfPermission(context, permission);
    }
}

/*
 * Reports whether the app currently holds one named permission, using ContextCompat's
 * self-permission check against the given context.
 */
package aconnect.lw.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils
{
    public static boolean granted(Context c, String permision) {
        // Any result other than PERMISSION_GRANTED, such as a denial, yields false.
        return (ContextCompat.checkSelfPermission(c, permision) == PackageManager.PERMISSION_GRANTED);
    }
}

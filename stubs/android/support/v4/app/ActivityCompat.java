/*
 * Stand-in for the Android support library's ActivityCompat, which no registry here serves: just the
 * permission calls that the modules make, handed on to the framework's own Activity methods.
 */
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat
{
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission)
    {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode)
    {
        // Needs API 23, unlike the support class.
        activity.requestPermissions(permissions, requestCode);
    }
}

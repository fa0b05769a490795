/*
 * Stand-in for the Android support library's ContextCompat, which no registry here serves: just the
 * permission check that the modules make, handed on to the framework's own Context method.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat
{
    public static int checkSelfPermission(Context context, String permission)
    {
        return context.checkSelfPermission(permission);
    }
}

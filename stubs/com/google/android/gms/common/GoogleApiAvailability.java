/*
 * Stand-in for Google Play services' GoogleApiAvailability, which no registry here serves: the
 * stand-in is the service, so it is always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability
{
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance()
    {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context)
    {
        // Always SUCCESS, whatever the device.
        return ConnectionResult.SUCCESS;
    }
}

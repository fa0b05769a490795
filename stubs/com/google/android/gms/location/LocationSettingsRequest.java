/*
 * Stand-in for Google Play services' LocationSettingsRequest, which no registry here serves: the
 * stand-in checks the gps and network providers for every request.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest
{
    public static class Builder
    {
        public LocationSettingsRequest build()
        {
            return new LocationSettingsRequest();
        }
    }
}

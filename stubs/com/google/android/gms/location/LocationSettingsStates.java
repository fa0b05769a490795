/*
 * Stand-in for Google Play services' LocationSettingsStates, which no registry here serves.
 */
package com.google.android.gms.location;

public class LocationSettingsStates
{
    private final boolean present;
    private final boolean usable;

    public LocationSettingsStates(boolean present, boolean usable)
    {
        this.present = present;
        this.usable = usable;
    }

    public boolean isLocationPresent()
    {
        return this.present;
    }

    public boolean isLocationUsable()
    {
        return this.usable;
    }
}

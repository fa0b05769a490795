/*
 * Stand-in for Google Play services' LocationRequest, which no registry here serves: the stand-in
 * uses its interval alone.
 */
package com.google.android.gms.location;

public class LocationRequest
{
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval;

    public LocationRequest setInterval(long millis)
    {
        this.interval = millis;
        return this;
    }

    /**
     * Fastest interval and priority are ignored here.
     */
    public LocationRequest setFastestInterval(long millis)
    {
        return this;
    }

    public LocationRequest setPriority(int priority)
    {
        return this;
    }

    public long getInterval()
    {
        return this.interval;
    }
}

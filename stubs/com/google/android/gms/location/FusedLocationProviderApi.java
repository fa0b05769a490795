/*
 * Stand-in for Google Play services' FusedLocationProviderApi, which no registry here serves: it
 * fuses the enabled gps and network providers of the framework's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FusedLocationProviderApi
{
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> listeners = new ConcurrentHashMap<LocationListener, android.location.LocationListener>();

    /**
     * The newest last known location of the enabled providers, or null.
     */
    public Location getLastLocation(GoogleApiClient client)
    {
        LocationManager manager = getLocationManager(client);
        Location newest = null;
        for (String provider : PROVIDERS)
        {
            if( manager.isProviderEnabled(provider) )
            {
                Location location = manager.getLastKnownLocation(provider);
                // Only enabled providers count and the newest fix by time wins; the real API has
                // its own fused source.
                if( location != null && (newest == null || location.getTime() > newest.getTime()) )
                {
                    newest = location;
                }
            }
        }
        return newest;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener)
    {
        LocationManager manager = getLocationManager(client);
        android.location.LocationListener update = new android.location.LocationListener()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                listener.onLocationChanged(location);
            }
        };
        this.listeners.put(listener, update);
        for (String provider : PROVIDERS)
        {
            if( manager.isProviderEnabled(provider) )
            {
                // Only the interval is used, with no minimum distance; the real API also honours
                // priority and fastest interval.
                manager.requestLocationUpdates(provider, request.getInterval(), 0, update, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener)
    {
        android.location.LocationListener update = this.listeners.remove(listener);
        if( update != null )
        {
            getLocationManager(client).removeUpdates(update);
        }
    }

    private LocationManager getLocationManager(GoogleApiClient client)
    {
        return (LocationManager)client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}

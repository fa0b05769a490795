/*
 * Stand-in for Google Play services' SettingsApi, which no registry here serves: it reads the
 * gps and network providers of the framework's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class SettingsApi
{
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request)
    {
        LocationManager manager = (LocationManager)client.getContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = manager.getAllProviders();
        boolean present = providers.contains(LocationManager.GPS_PROVIDER) || providers.contains(LocationManager.NETWORK_PROVIDER);
        boolean usable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // The status is success here even when no provider is usable, and the request is ignored;
        // the real API answers RESOLUTION_REQUIRED when settings are not met.
        return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(0), new LocationSettingsStates(present, usable)));
    }
}

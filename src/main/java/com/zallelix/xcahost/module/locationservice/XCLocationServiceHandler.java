/*
 * Gets a single location fix through Google Play services for callers that are answered by integer
 * callback IDs. getCurrentLocation queues the ID and, when no lookup is in flight, connects a
 * GoogleApiClient. onConnected checks location settings, onResult validates them, and
 * readLastLocation uses the last known location or requests updates under a 6-second timeout.
 * Every outcome goes through onGetLocationSuccess or onGetLocationFailed, which clear the
 * in-flight flag, disconnect the client, send one JSON string to each queued ID and empty the
 * queue. The activity stored by getCurrentLocation is reused for permission requests and for the
 * timer's hop to the UI thread.
 */
package com.zallelix.xcahost.module.locationservice;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.zallelix.xcahost.module.Module;
import com.zallelix.xcahost.module.ModuleCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class XCLocationServiceHandler implements Module, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult>,LocationListener {

    /**
     * Request code for the coarse-location permission request; the permission result re-enters
     * through readLastLocation or rejectPermission.
     */
    public static final int REQUEST_LOCATION = 5000;

    private static XCLocationServiceHandler instance;

    private WeakReference<ModuleCallback> callback;
    /**
     * True while a lookup is in progress; calls made meanwhile only add their ID.
     */
    private AtomicBoolean requestLocation;
    /**
     * IDs awaiting the current lookup; duplicates are stored once.
     */
    private List<Integer> getLocationCallbacks;
    /**
     * Built on the first lookup that finds Play services available, then reused; it is
     * disconnected after each finished lookup.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * The activity from the most recent getCurrentLocation call.
     */
    private Activity activity;
    /**
     * Timer for the latest location-update request; cancelled when an update arrives or the
     * timeout fires.
     */
    private Timer updateLocationTimeout;

    private XCLocationServiceHandler(ModuleCallback callback)
    {
        this.requestLocation = new AtomicBoolean(false);
        this.getLocationCallbacks = new ArrayList<Integer>(0);

        this.mGoogleApiClient = null;
        this.updateLocationTimeout = null;

        this.callback = new WeakReference<ModuleCallback>(callback);
    }

    public static XCLocationServiceHandler getInstance()
    {
        if(instance == null)
        {
            throw new NullPointerException("XCLocationServiceHandler did not initialized yet");
        }

        return instance;
    }

    /**
     * Replaces any previous instance, together with its client and queued IDs.
     */
    public static XCLocationServiceHandler init(ModuleCallback callback)
    {
        instance = new XCLocationServiceHandler(callback);
        return instance;
    }

    /**
     * Same reflective dispatch as the scanner module: only methods taking (Activity, String, int)
     * can be reached by name.
     */
    @Override
    public void callHostFunc( final Activity activity, String fncName, String params, int callback ) throws Exception
    {
        Method m = getClass().getDeclaredMethod(fncName, new Class[]{Activity.class, String.class, int.class});
        m.invoke(this, new Object[]{activity, params, callback});
    }

    public void getCurrentLocation( final Activity activity, String params, int callback) throws Exception
    {
        // The ID is queued before the in-flight check, so a caller arriving mid-lookup still gets
        // that lookup's result.
        this.activity = activity;
        if(!this.getLocationCallbacks.contains(callback))
        {
            this.getLocationCallbacks.add(callback);
        }

        if( this.requestLocation.get()  )
        {
            Log.d("XCLocationService", "require current location running");
            return;
        }

        // Set before any asynchronous step; each failure path below resets it through
        // onGetLocationFailed.
        this.requestLocation.set(true);

        // The numeric status is appended to the error text, for example "google play service not
        // available:" followed by the code.
        int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (playServicesStatus != ConnectionResult.SUCCESS)
        {
            onGetLocationFailed("google play service not available:" + playServicesStatus);
            return;
        }


        // Create an instance of GoogleAPIClient.
        if (mGoogleApiClient == null)
        {
            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        // When already connected, onConnected will not fire again, so the settings check starts
        // here. While connecting, the pending onConnected continues the flow; otherwise connect()
        // starts it.
        if( mGoogleApiClient.isConnected() )
        {
            requireLocationSettings();
        }
        else if(!mGoogleApiClient.isConnecting())
        {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Answers every queued ID with a permission error and clears the queue. It disconnects the
     * client, which exists whenever readLastLocation has issued the permission request.
     */
    public void rejectPermission() {
        Log.d("XCLocationService", "user reject location permission");

        this.requestLocation.set(false);
        mGoogleApiClient.disconnect();

        JSONObject ret = new JSONObject();
        try {
            ret.put("error", "user reject location permission");
        } catch (JSONException e) {
            ;
        }
        for (Integer callback : this.getLocationCallbacks) {
            this.callback.get().callJsFunc(callback, ret.toString());
        }
        this.getLocationCallbacks.clear();
    }

    /**
     * Without coarse location permission it only requests it and returns, leaving requestLocation
     * set until MainActivity's permission result calls this again or rejectPermission.
     */
    public void readLastLocation()
    {
        if (ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            return;
        }

        // Can be null when the device has no cached fix; the else branch then waits for a live
        // update.
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if( location != null )
        {
            onGetLocationSuccess(location);
        }
        else
        {
            // Updates are requested at 5000 ms intervals, at most every 1000 ms, with balanced
            // power accuracy. Only the first update is used, because onUpdateLocationSuccess
            // removes the listener.
            Log.d("XCLocationService", "request location update");
            // Create the location request
            LocationRequest locationRequest = new LocationRequest()
                    .setInterval(5000)
                    .setFastestInterval(1000)
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // Request location updates
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);

            // Fails the lookup if no update arrives within 6000 ms; the Timer thread hands the
            // failure to the main thread, where the callbacks are kept.
            updateLocationTimeout = new Timer();
            updateLocationTimeout.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onUpdateLocationFailed("update location timeout");
                        }
                    });
                }
            }, 6000);
        }
    }

    /**
     * Starts a settings check built from an empty builder; the answer arrives in onResult.
     * Exceptions thrown while starting it become failures, with the exception message as the error
     * text.
     */
    private void requireLocationSettings()
    {
        try
        {
            Log.d("XCLocationService", "location service connected");
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(this);
        }
        catch (SecurityException se)
        {
            onGetLocationFailed(se.getMessage());
        }
        catch (Exception e)
        {
            onGetLocationFailed(e.getMessage());
        }
    }

    /**
     * Replies {"latitude":..,"longitude":..} to each queued ID, then disconnects and resets the
     * flag so a new lookup can start.
     */
    private void onGetLocationSuccess(Location location)
    {
        Log.d("XCLocationService", "get location success");

        this.requestLocation.set(false);
        mGoogleApiClient.disconnect();

        JSONObject ret = new JSONObject();
        try {
            ret.put("latitude", location.getLatitude());
            ret.put("longitude", location.getLongitude());
        } catch (JSONException e) {
            ;
        }
        for (Integer callback : this.getLocationCallbacks) {
            this.callback.get().callJsFunc(callback, ret.toString());
        }
        this.getLocationCallbacks.clear();
    }

    private void onGetLocationFailed(String message)
    {
        // A null message is logged as empty text. org.json removes a key put with a null value, so
        // such a failure sends "{}".
        Log.d("XCLocationService", "get location failed:" + (message==null?"":  message));

        this.requestLocation.set(false);
        // the client is not created yet when play services are unavailable
        if (mGoogleApiClient != null)
        {
            mGoogleApiClient.disconnect();
        }

        JSONObject ret = new JSONObject();
        try {
            ret.put("error", message);
        } catch (JSONException e) {
            ;
        }
        for (Integer callback : this.getLocationCallbacks) {
            this.callback.get().callJsFunc(callback, ret.toString());
        }
        this.getLocationCallbacks.clear();
    }

    /**
     * Cancelling the timer keeps the timeout task from running later, and removing updates stops
     * further onLocationChanged calls before the success reply.
     */
    private void onUpdateLocationSuccess(Location location)
    {
        Log.d("XCLocationService", "update location success");

        if(updateLocationTimeout != null)
        {
            updateLocationTimeout.cancel();
        }
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);

        onGetLocationSuccess(location);
    }

    /**
     * Reached from the timeout task on the UI thread; it stops updates, then reports the failure.
     */
    private void onUpdateLocationFailed(String message)
    {
        Log.d("XCLocationService", "update location failed:" + message);

        if(updateLocationTimeout != null)
        {
            updateLocationTimeout.cancel();
        }
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);

        onGetLocationFailed(message);
    }


    /**
     * First step after connect() succeeds.
     */
    @Override
    public void onConnected(Bundle bundle) {
        requireLocationSettings();
    }

    /**
     * A suspension is ignored; the lookup stays pending with the flag still set.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("XCLocationService", "location service connection failed");

        // The error text is the code, a colon and the message; a null message prints as "null",
        // for example "7:null".
        onGetLocationFailed(connectionResult.getErrorCode() + ":" +  connectionResult.getErrorMessage());
    }

    /**
     * Checks run in order: request status, then whether a location provider exists, then whether
     * it is enabled. The first failed check reports its own message; if all pass, readLastLocation
     * runs.
     */
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult)
    {
        Log.d("XCLocationService", "location service get location settings result");

        Status status = locationSettingsResult.getStatus();
        if (!status.isSuccess())
        {
            onGetLocationFailed("get location settings failed");
            return;
        }

        LocationSettingsStates locationSettings = locationSettingsResult.getLocationSettingsStates();
        if( !locationSettings.isLocationPresent() )
        {
            onGetLocationFailed("no location provider for android device");
            return;
        }

        if( !locationSettings.isLocationUsable())
        {
            onGetLocationFailed("location provider is disabled");
            return;
        }

        readLastLocation();
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Any update counts as the answer, and onUpdateLocationSuccess unregisters this listener.
        Log.d("XCLocationService", "receive location update");

        // location update success
        onUpdateLocationSuccess(location);
    }
}

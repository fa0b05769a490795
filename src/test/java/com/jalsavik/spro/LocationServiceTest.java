package com.jalsavik.spro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.zallelix.xcahost.module.locationservice.XCLocationServiceHandler;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest
{
    /**
     * The one permission these tests grant or answer.
     */
    private static final String[] COARSE = {Manifest.permission.ACCESS_COARSE_LOCATION};

    private MainActivity main = App.start();
    private ShadowLocationManager locationManager = shadowOf((LocationManager)main.getSystemService(Context.LOCATION_SERVICE));

    /**
     * A GPS fix stamped with the current time.
     */
    private static Location at(double latitude, double longitude)
    {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private String getCurrentLocation(int callback)
    {
        return App.call(main, "locationService", "getCurrentLocation", null, callback);
    }

    /** Answers the permission request as the system does, through the activity's result. */
    private void answerPermission(int result)
    {
        // Builds the result extras the framework's permission request activity returns: the
        // permission names and one result for each.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", COARSE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Returns that answer to the activity for the intent that requestPermissions started.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void knownLocationAnswersEveryQueuedCallback()
    {
        shadowOf(main.getApplication()).grantPermissions(COARSE);
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(48.5, 11.25));

        App.xcHost(main).callHostFunc("locationService", "getCurrentLocation", null, 1);
        App.xcHost(main).callHostFunc("locationService", "getCurrentLocation", null, 2);
        // Each queued callback is answered with the same fix, in call order: 1, then 2.
        assertEquals(Arrays.asList("javascript:xcHostCallback(1, {\"latitude\":48.5,\"longitude\":11.25})",
                "javascript:xcHostCallback(2, {\"latitude\":48.5,\"longitude\":11.25})"), App.answers(main));
    }

    @Test
    public void unknownLocationAnswersWithTheFirstUpdate()
    {
        shadowOf(main.getApplication()).grantPermissions(COARSE);

        // With no last known location nothing is answered yet, so the last URL is still the page.
        assertEquals("file:///android_asset/www/app/index.html", getCurrentLocation(3));
        // The update reaches the listener that was registered on the main looper and answers
        // callback 3.
        locationManager.simulateLocation(at(-33.5, 151.25));
        assertEquals(Arrays.asList("javascript:xcHostCallback(3, {\"latitude\":-33.5,\"longitude\":151.25})"), App.answers(main));
    }

    @Test
    public void updateTimeoutAlsoAnswersARequestQueuedOnTheMainThread() throws Exception
    {
        shadowOf(main.getApplication()).grantPermissions(COARSE);
        getCurrentLocation(7);
        // Waits 6.5 s of real time; the assertion below expects the timeout to answer both 7 and
        // 8.
        Thread.sleep(6500);
        // Called directly, so the request is queued before the posted timeout runs
        XCLocationServiceHandler.getInstance().getCurrentLocation(main, null, 8);
        assertEquals(Arrays.asList("javascript:xcHostCallback(7, {\"error\":\"update location timeout\"})",
                "javascript:xcHostCallback(8, {\"error\":\"update location timeout\"})"), App.answers(main));
    }

    @Test
    public void permissionIsRequestedAndItsAnswerLeadsOn()
    {
        getCurrentLocation(4);
        // The request reported to the shadow uses the handler's REQUEST_LOCATION code.
        assertEquals(XCLocationServiceHandler.REQUEST_LOCATION, shadowOf(main).getLastRequestedPermission().requestCode);
        // A denial answers callback 4 with an error and nothing else.
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList("javascript:xcHostCallback(4, {\"error\":\"user reject location permission\"})"), App.answers(main));

        getCurrentLocation(5);
        // Granted and given a fix before the answer arrives, so a granted answer leads straight to
        // a known-location reply for 5.
        shadowOf(main.getApplication()).grantPermissions(COARSE);
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(1.5, 2.5));
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("javascript:xcHostCallback(5, {\"latitude\":1.5,\"longitude\":2.5})"), App.answers(main));
    }

    @Test
    public void disabledProviderAnswersAnError()
    {
        shadowOf(main.getApplication()).grantPermissions(COARSE);
        // With both providers off, the error comes back at once from the call itself.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        assertEquals("javascript:xcHostCallback(6, {\"error\":\"location provider is disabled\"})", getCurrentLocation(6));
    }
}

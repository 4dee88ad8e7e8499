/*
 * Tracks the device position for a single registered listener through two sources: platform GPS
 * updates requested at construction, and a Google Play services client that, once started and
 * connected, polls the fused last-known location on a timer. Both paths push fixes to the
 * listener. Wherever a check finds neither fine nor coarse location permission, the code clears
 * hasAccess and calls cantGetLocation instead. registerListener also asks for the permissions
 * through the listener's activity when access is missing, and replays the cached fix at once. A
 * geocoding helper turns an address string into candidate addresses.
 */
package com.vallaza.pokeshare.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.vallaza.pokeshare.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GLocationManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final String TAG = GLocationManager.class.getSimpleName();

    /**
     * Shared instance, built when the class is first loaded; its constructor reads
     * MainActivity.mainActivity, so that field must already be set by then.
     */
    public static GLocationManager manager = new GLocationManager();

    /**
     * Request code passed with the permission request so the activity's permission result callback
     * can tell this request apart from others.
     */
    public static final int REQUEST_LOCATION = 1337;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Most recent fused fix, refreshed on connect and by each timer tick; null until the fused
     * provider has one.
     */
    public Location lastKnownLocation;

    /**
     * Only one listener is held; registering another replaces it.
     */
    private CurrentLocationListener listener;

    /**
     * Polling timer created in onConnected; a new connection cancels the previous one so two
     * timers never tick together.
     */
    Timer timer;

    /**
     * Cleared whenever a permission check fails; registerListener reads it to decide whether to
     * ask for permissions.
     */
    public boolean hasAccess = true;

    /**
     * Builds the Play services client, which stays idle until start(), then requests GPS updates
     * directly if permission is held.
     */
    public GLocationManager() {
        Log.i(TAG, "Starting Location Manager.");
        mGoogleApiClient = new GoogleApiClient.Builder(MainActivity.mainActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        LocationManager mLocationManager = (LocationManager)MainActivity.mainActivity.getSystemService(Context.LOCATION_SERVICE);
        if (noAccess()) {
            Log.i(TAG,"No Access");
            hasAccess = false;
            if (listener != null) {
                listener.cantGetLocation();
            }
        } else {
            // GPS fixes arrive in onLocationChanged, at most every 5000 ms and only after the
            // device moves at least 10 metres.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
        }
    }

    public boolean noAccess() {
        // True only when neither fine nor coarse location is granted; either one alone counts as
        // access.
        return ActivityCompat.checkSelfPermission(MainActivity.mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Must be called for onConnected, and so the polling timer, to ever run.
     */
    public void start() {
        mGoogleApiClient.connect();
    }

    /**
     * Returns true when a cached fix was handed to the listener immediately, false when it must
     * wait for the first update.
     */
    public boolean registerListener(CurrentLocationListener listener) {
        this.listener = listener;
        if (!hasAccess) {
            FragmentActivity fragmentActivity = null;
            // Only an activity, or a fragment attached to one, can show the permission dialog;
            // other listener types get no request.
            if (listener instanceof FragmentActivity) {
                fragmentActivity = (FragmentActivity)listener;
            } else if (listener instanceof Fragment) {
                fragmentActivity = ((Fragment)listener).getActivity();
            }
            if (fragmentActivity != null) {
                // Checked again because permission may have been granted since hasAccess was
                // cleared.
                if (noAccess()) {
                    ActivityCompat.requestPermissions(fragmentActivity, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, REQUEST_LOCATION);
                }
            }
        }
        if (lastKnownLocation != null) {
            listener.locationUpdated(lastKnownLocation);
            return true;
        }
        return false;
    }

    /**
     * Ignored unless the given listener is the one currently registered, so a stale caller cannot
     * remove a newer listener.
     */
    public void unregisterListener(CurrentLocationListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "Location services connected.");
        if (noAccess()) {
            hasAccess = false;
            if (listener != null) {
                listener.cantGetLocation();
            }
            Log.i(TAG, "Location services suspended. Please reconnect.");
            // The next start() connects again, once access may have been granted.
            mGoogleApiClient.disconnect();
            return;
        }
        // May be null when the fused provider has no fix yet; the timer keeps retrying.
        lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);

        if (listener != null && lastKnownLocation != null) {
            listener.locationUpdated(lastKnownLocation);
        }
        Log.i(TAG, "Last known location: " + lastKnownLocation);
        if (timer != null) timer.cancel();
        timer = new Timer();
        // Poll the fused provider and notify the listener only when the position has moved
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (noAccess()) {
                    hasAccess = false;
                    if (listener != null) {
                        listener.cantGetLocation();
                    }
                } else {
                    Location temp = lastKnownLocation;
                    lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(
                            mGoogleApiClient);
                    Log.i(TAG, "Last known location timer: " + temp);

                    // A null poll result still overwrites the cached fix, so the next non-null one
                    // counts as a first fix.
                    if (lastKnownLocation != null) {
                        // A first fix always notifies; after that only a change in latitude or
                        // longitude does, compared exactly, so a longitude differing by 0.00001
                        // notifies but a repeat of the same point does not.
                        if (temp == null) {
                            if (listener != null) {
                                listener.locationUpdated(lastKnownLocation);
                            }
                        } else if (temp.getLongitude() != lastKnownLocation.getLongitude() || temp.getLatitude() != lastKnownLocation.getLatitude()) {
                            if (listener != null) {
                                listener.locationUpdated(lastKnownLocation);
                            }
                        }
                    }
                }
            }
        }, 1000, 10 * 1000);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Location services suspended. Please reconnect.");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "Failed to start location manager connection.");
    }

    @Override
    public void onLocationChanged(Location location) {
        // GPS fixes go straight to the listener without updating lastKnownLocation.
        if (listener != null && location != null) {
            listener.locationUpdated(location);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {}

    @Override
    public void onProviderEnabled(String s) {}

    @Override
    public void onProviderDisabled(String s) {}

    /**
     * Blocking geocoder lookup returning up to 15 matches for the address text; any failure, such
     * as an I/O error, is logged and yields an empty list rather than null.
     */
    public ArrayList<Address> getLatLongFromAddress(String address, Context context) {
        Geocoder coder = new Geocoder(context, Locale.getDefault());
        ArrayList<Address> list = new ArrayList<>();
        try {
            List<Address> addresses = coder.getFromLocationName(address, 15);
            if (addresses.size() > 0) {
                for (Address a : addresses) {
                    list.add(a);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}

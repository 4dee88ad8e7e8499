package com.vallaza.pokeshare;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.vallaza.pokeshare.fragments.NearbyFragment;
import com.vallaza.pokeshare.fragments.ShareActivity;
import com.vallaza.pokeshare.location.GLocationManager;
import com.sun.net.httpserver.HttpServer;

import backend.PokeShareBackend;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The host's part, shared by the start example and the tests: permissions, launching, GPS fixes and
 * the main looper. Tests extend it to have the backend replacement running in this JVM.
 */
public class AppHost {

    protected HttpServer backend;

    /** Starts the backend replacement and points the app at it as its HTTP proxy. */
    @Before
    public void startBackend() throws Exception {
        backend = PokeShareBackend.start(0);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + backend.getAddress().getPort());
    }

    @After
    public void stopBackend() {
        backend.stop(0);
    }

    /** Shares a sighting straight to the backend, as another user of the app would have. */
    public static void share(int id, double latitude, double longitude) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://backend.example/share").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("id=" + id + "&latitude=" + latitude + "&longitude=" + longitude).getBytes());
        if (c.getResponseCode() != 200) throw new AssertionError("share refused");
    }

    /** The backend's answer for the sightings near a point. */
    public static String sightingsNear(int id, double latitude, double longitude) throws Exception {
        URL url = new URL("http://backend.example/nearby?id=" + id + "&latitude=" + latitude + "&longitude=" + longitude);
        return new String(url.openStream().readAllBytes()).trim();
    }

    /** Launches MainActivity as a new user would, with or without granting the location permission. */
    public static MainActivity launch(boolean grantLocation) {
        Application app = RuntimeEnvironment.getApplication();
        if (grantLocation) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Statics live on between tests in one sandbox: start from a fresh process's state.
        NearbyFragment.cachedNearbyPokemon.clear();
        ShareActivity.selectedCoordinate = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        GLocationManager.manager = new GLocationManager();
        controller.start().resume().visible();
        idle();
        return controller.get();
    }

    /** Opens the activity that the given one has just started. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (!started.getComponent().getClassName().equals(type.getName())) throw new AssertionError(started);
        return Robolectric.buildActivity(type, started);
    }

    /** Waits, without running the main looper, until another thread has posted it a task of the given class. */
    public static void awaitPost(Class<?> poster) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(poster.getName() + "$")) return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing posted");
    }

    /** A GPS fix, as the device would deliver it. */
    public static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, as the network answers on other threads. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    public static GoogleMap mapOf(NearbyFragment fragment) {
        final AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) fragment.getView().findViewById(R.id.nearby_map_view)).getMapAsync(map::set);
        idle();
        return map.get();
    }

    public static GoogleMap mapOf(android.support.v4.app.FragmentActivity activity) {
        final AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_location_map)).getMapAsync(map::set);
        idle();
        return map.get();
    }
}

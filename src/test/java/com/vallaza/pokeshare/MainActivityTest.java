/*
 * Drives MainActivity through AppHost with the backend running. The tests cover the published
 * static instances, nearby sightings turning into markers and surviving a recreate, the spinner's
 * pick reaching both follow-up screens, and the nearby map's no-access state lifting once
 * permission is granted.
 */
package com.vallaza.pokeshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.vallaza.pokeshare.fragments.NearbyFragment;
import com.vallaza.pokeshare.fragments.ShareActivity;
import com.vallaza.pokeshare.fragments.SpecificPokemonMapActivity;
import com.vallaza.pokeshare.location.GLocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppHost {


    @Test
    public void startOpensNearbyMapWithSpinner() {
        MainActivity activity = AppHost.launch(true);
        assertEquals(activity, MainActivity.mainActivity);
        assertEquals(activity, NearbyFragment.nearbyFragment.getActivity());
        // A fragment tagged nearby_pokemon sits on the platform fragment manager until nearby
        // results or the no-access message are shown.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("nearby_pokemon"));

        NearbyFragment fragment = NearbyFragment.nearbyFragment;
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Removing the fragment must drop it as GLocationManager's listener, read here by
        // reflection, so it gets no more fixes.
        assertNotSame(fragment, ReflectionHelpers.getField(GLocationManager.manager, "listener"));
    }

    @Test
    public void nearbySightingsBecomeMarkersAndARecreatedFragmentRedrawsThemFromTheCache() throws Exception {
        AppHost.share(16, 52.3731, 4.8926);
        AppHost.share(25, 52.3791, 4.9003);
        // Two sightings lie near the fix given below and one lies far from it, so the label counts
        // 2.
        AppHost.share(25, 40.7829, -73.9654);
        MainActivity activity = AppHost.launch(true);
        AppHost.fix(52.37, 4.89);
        final TextView label = activity.findViewById(R.id.nearby_pokemon_label);
        // Waits because the answer comes on another thread.
        AppHost.waitFor(() -> label.getVisibility() == View.VISIBLE);

        assertEquals("2 pokémon nearby", label.getText().toString());
        assertNull(activity.getFragmentManager().findFragmentByTag("nearby_pokemon"));
        GoogleMap map = AppHost.mapOf(NearbyFragment.nearbyFragment);
        assertEquals(2, map.markers.size());
        // Pidgey is the name at index 15 of the names array, that is id 16, the first sighting
        // shared.
        assertEquals("Pidgey", map.markers.get(0).getTitle());
        assertEquals(52.3731, map.markers.get(0).getPosition().latitude, 0);

        backend.stop(0);
        // With the backend stopped, the two markers after the recreate can only come from
        // NearbyFragment's cache.
        activity.recreate();
        AppHost.idle();
        assertEquals(2, AppHost.mapOf(NearbyFragment.nearbyFragment).markers.size());
    }

    @Test
    public void thePickedPokemonOpensShareAndWhereSeen() {
        MainActivity activity = AppHost.launch(true);
        ((Spinner) activity.findViewById(R.id.pokemonSpinner)).setSelection(15);

        // Spinner position 15 becomes id 16, so ShareActivity shows Pidgey.
        activity.findViewById(R.id.shareButton).performClick();
        ShareActivity share = AppHost.open(activity, ShareActivity.class).setup().get();
        assertEquals("Pidgey", ((TextView) share.findViewById(R.id.nameLabel)).getText().toString());

        activity.findViewById(R.id.whereSeenButton).performClick();
        // Only the intent is checked; the click had already set the static pokemon.
        AppHost.open(activity, SpecificPokemonMapActivity.class);
        assertEquals(16, SpecificPokemonMapActivity.pokemon.getId());
    }

    @Test
    public void withoutGpsAccessTheNearbyMapSaysSoUntilItIsGranted() throws Exception {
        AppHost.share(16, 52.3731, 4.8926);
        MainActivity activity = AppHost.launch(false);
        // Launched without permission, the app shows the gps_access toast and the label says No
        // GPS Access.
        assertEquals(activity.getString(R.string.gps_access), ShadowToast.getTextOfLatestToast());
        final TextView label = activity.findViewById(R.id.nearby_pokemon_label);
        assertEquals("No GPS Access", label.getText().toString());
        assertNull(activity.getFragmentManager().findFragmentByTag("nearby_pokemon"));

        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Permission is granted before onRequestPermissionsResult, so the restarted location
        // manager finds access.
        shadowOf(activity.getApplication()).grantPermissions(location);
        activity.onRequestPermissionsResult(GLocationManager.REQUEST_LOCATION, location, new int[2]);
        AppHost.fix(52.37, 4.89);
        // The one sighting near the fix is counted once fixes flow again.
        AppHost.waitFor(() -> label.getText().toString().equals("1 pokémon nearby"));
    }
}

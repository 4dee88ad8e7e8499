/*
 * Checks the where-seen screen for id 16. Sightings that arrive before its map exists and
 * sightings that arrive after it both end as one marker each, with a label giving the count and
 * name. Losing location permission while the screen is open shows the no-access text and toast.
 */
package com.vallaza.pokeshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.vallaza.pokeshare.fragments.SpecificPokemonMapActivity;
import com.vallaza.pokeshare.location.GLocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpecificPokemonMapActivityTest extends AppHost {


    /**
     * Picks position 15, which is id 16, presses the where-seen button and returns the started
     * activity's controller before any lifecycle step.
     */
    private static ActivityController<SpecificPokemonMapActivity> whereSeen(MainActivity main) {
        ((Spinner) main.findViewById(R.id.pokemonSpinner)).setSelection(15);
        main.findViewById(R.id.whereSeenButton).performClick();
        return AppHost.open(main, SpecificPokemonMapActivity.class);
    }

    @Test
    public void resultsBeforeTheMapShowTheCountAndThatPokemonOnly() throws Exception {
        AppHost.share(16, 52.3731, 4.8926);
        AppHost.share(16, 52.3791, 4.9003);
        AppHost.share(16, 52.3580, 4.8686);
        AppHost.share(25, 52.3731, 4.8926);
        // Of the five sightings, three are id 16 near the fix; the id 25 one and the far one are
        // left out, giving 3 Pidgey.
        AppHost.share(16, 48.8584, 2.2945);
        MainActivity main = AppHost.launch(true);
        AppHost.fix(52.37, 4.89);
        // The location manager polls for the fix, which then reaches the screen as it opens.
        AppHost.waitFor(() -> GLocationManager.manager.lastKnownLocation != null);

        ActivityController<SpecificPokemonMapActivity> controller = whereSeen(main).create();
        // After create only, waits until a task from the activity's inner classes is queued on the
        // main looper; the remaining lifecycle steps then run before idle delivers it.
        AppHost.awaitPost(SpecificPokemonMapActivity.class);
        SpecificPokemonMapActivity activity = controller.start().resume().visible().get();
        AppHost.idle();

        assertEquals("3 Pidgey", ((TextView) activity.findViewById(R.id.specifcPokemonLabel)).getText().toString());
        GoogleMap map = AppHost.mapOf(activity);
        assertEquals(3, map.markers.size());
        for (Marker marker : map.markers) assertEquals("Pidgey", marker.getTitle());
    }

    @Test
    public void resultsAfterTheMapAreDrawnWithTheCount() throws Exception {
        AppHost.share(16, 48.8584, 2.2945);
        MainActivity main = AppHost.launch(true);
        // The screen is fully up before the fix, so the sightings arrive after the map.
        SpecificPokemonMapActivity activity = whereSeen(main).setup().get();
        AppHost.fix(48.858, 2.294);
        GoogleMap map = AppHost.mapOf(activity);
        // Waits until the one sighting near the fix is drawn.
        AppHost.waitFor(() -> map.markers.size() == 1);
        TextView label = activity.findViewById(R.id.specifcPokemonLabel);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("1 Pidgey", label.getText().toString());
    }

    @Test
    public void losingGpsAccessShowsOnTheScreen() throws Exception {
        MainActivity main = AppHost.launch(true);
        SpecificPokemonMapActivity activity = whereSeen(main).setup().get();
        TextView label = activity.findViewById(R.id.specifcPokemonLabel);
        // Permission is withdrawn while the screen is open.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The location manager finds out on its next poll.
        AppHost.waitFor(() -> label.getText().toString().equals("No GPS Access"));
        assertEquals(main.getString(R.string.gps_access), ShadowToast.getTextOfLatestToast());
    }
}

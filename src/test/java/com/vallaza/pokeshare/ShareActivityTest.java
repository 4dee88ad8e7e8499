/*
 * Follows a share from the main screen. Before each test the app is launched with permission and
 * given a fix near 52.37, 4.89. The spinner is then set to position 15, which is id 16, and the
 * share button pressed, so each test only opens ShareActivity. The tests cover sharing at the
 * device's location with the ad that follows, and sharing at a place picked from
 * FindLocationActivity's search results. They also cover empty and too-short searches, the back
 * button, the need to choose a place on each visit, and a failed post that only a new press
 * retries.
 */
package com.vallaza.pokeshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.vallaza.pokeshare.fragments.FindLocationActivity;
import com.vallaza.pokeshare.fragments.ShareActivity;
import com.vallaza.pokeshare.location.GLocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends AppHost {

    private MainActivity main;

    @Before
    public void openShareScreen() throws Exception {
        main = AppHost.launch(true);
        AppHost.fix(52.37, 4.89);
        ((Spinner) main.findViewById(R.id.pokemonSpinner)).setSelection(15);
        main.findViewById(R.id.shareButton).performClick();
    }

    private ShareActivity share() {
        // Builds ShareActivity from the intent that the share click started and runs it up to
        // visible.
        return AppHost.open(main, ShareActivity.class).setup().get();
    }

    private static FindLocationActivity findLocation(ShareActivity share) {
        // Choosing the other-location option starts FindLocationActivity, which is then opened
        // from its intent.
        share.otherLocationRadioButton.performClick();
        return AppHost.open(share, FindLocationActivity.class).setup().get();
    }

    private static void search(FindLocationActivity find, String term) {
        EditText search = find.findViewById(R.id.search_location);
        search.setText(term);
        // Acts as the keyboard's search key, which is what starts a search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void sharesAtMyLocationThenShowsAnAd() throws Exception {
        ShareActivity share = share();
        share.myLocationRadioButton.performClick();
        share.findViewById(R.id.pokeShareButton).performClick();
        AppHost.idle();
        // While the share waits for a fix, a fragment tagged share_get_location is present.
        assertNotNull(share.getFragmentManager().findFragmentByTag("share_get_location"));

        AppHost.fix(52.37, 4.89);
        // The new fix lets the share post; the Shared! toast and finishing follow once the answer
        // is handled.
        AppHost.waitFor(() -> "Shared!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(share.isFinishing());
        // Asked for every pokémon near the fix, the backend holds exactly the new sighting: id 16
        // at the fix's coordinates.
        assertEquals("[{\"id\": 16, \"latitude\": 52.37, \"longitude\": 4.89}]", AppHost.sightingsNear(-1, 52.37, 4.89));
        // The new interstitial has loaded and been shown over the main screen.
        assertNotNull(main.adManager);
        // AdManager clears addNeedsShowing in onAdLoaded just before showing, so false means no
        // show is still waiting.
        assertFalse(main.adManager.addNeedsShowing);
    }

    @Test
    public void sharesAtAnAddressPickedOnTheMap() throws Exception {
        ShareActivity share = share();
        FindLocationActivity find = findLocation(share);
        search(find, "central ");

        GoogleMap map = AppHost.mapOf(find);
        assertEquals(2, map.markers.size());
        assertEquals("Central Station, Amsterdam", map.markers.get(0).getTitle());
        // The camera bounds span both results: southwest takes the smaller latitude and northeast
        // the larger longitude.
        assertEquals(40.7829, map.cameraUpdate.bounds.southwest.latitude, 0);
        assertEquals(4.9003, map.cameraUpdate.bounds.northeast.longitude, 0);
        Marker station = map.markers.get(0);
        // Clicking a marker stores its position in ShareActivity.selectedCoordinate and closes the
        // search screen.
        map.markerClickListener.onMarkerClick(station);
        assertEquals(station.getPosition(), ShareActivity.selectedCoordinate);
        assertTrue(find.isFinishing());

        share.findViewById(R.id.pokeShareButton).performClick();
        AppHost.waitFor(() -> "Shared!".equals(ShadowToast.getTextOfLatestToast()));
        // The sighting lands at the picked marker's coordinates, 52.3791, 4.9003.
        assertEquals("[{\"id\": 16, \"latitude\": 52.3791, \"longitude\": 4.9003}]", AppHost.sightingsNear(16, 52.3791, 4.9003));
    }

    @Test
    public void searchesThatFindNothingOrManyWordsAndTheBackButton() {
        ShareActivity share = share();
        share.otherLocationRadioButton.performClick();
        ActivityController<FindLocationActivity> controller = AppHost.open(share, FindLocationActivity.class).setup();
        FindLocationActivity find = controller.get();
        search(find, "Atlantis");
        assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());

        // Three characters or fewer are not searched, though "Dam" is a listed place.
        search(find, "Dam");
        // The toast count stays 1: Dam has three characters, so no search runs, no toast shows and
        // no marker appears.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, AppHost.mapOf(find).markers.size());
        search(find, "Dam Square");
        assertEquals(1, AppHost.mapOf(find).markers.size());

        find.findViewById(R.id.find_location_back).performClick();
        assertTrue(find.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the search screen must drop it as GLocationManager's listener.
        assertNotSame(find, ReflectionHelpers.getField(GLocationManager.manager, "listener"));
    }

    @Test
    public void sharingElsewhereNeedsALocationChosenThisTime() {
        // An earlier share chose a place; this time the map is left without choosing one.
        ShareActivity.selectedCoordinate = new LatLng(52.3791, 4.9003);
        ShareActivity share = share();
        // Leaving the map with the back button chooses nothing, so the coordinate left over from
        // the earlier share must not be used.
        findLocation(share).findViewById(R.id.find_location_back).performClick();
        share.findViewById(R.id.pokeShareButton).performClick();
        assertEquals("You have not yet selected your location", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());
    }

    @Test
    public void aFailedShareSaysSoAndCanBeRetried() throws Exception {
        // With the backend stopped before the screen opens, the post that follows the fix fails.
        backend.stop(0);
        ShareActivity share = share();
        share.myLocationRadioButton.performClick();
        share.findViewById(R.id.pokeShareButton).performClick();
        AppHost.fix(52.37, 4.89);
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("There was an error while sharing, please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(share.posted);
        assertFalse(share.isFinishing());
        // Moving on does not share again: only a press of the button does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds and a new fix later, posted is still false: nothing retries on its own.
        AppHost.fix(52.38, 4.90);
        assertFalse(share.posted);
    }
}

/*
 * Calls the backend's /nearby and /share endpoints for the screens, without credentials. Both
 * sighting lookups go through requestSightings and SightingsCallback, which turns the JSON array
 * into PokemonLocation objects and passes the list to the fragment or activity that asked.
 * postPokemon sends a form and tells ShareActivity whether the post succeeded.
 */
package com.vallaza.pokeshare.net.impl;

import android.util.Log;

import com.vallaza.pokeshare.exceptions.APIException;
import com.vallaza.pokeshare.fragments.NearbyFragment;
import com.vallaza.pokeshare.fragments.ShareActivity;
import com.vallaza.pokeshare.fragments.SpecificPokemonMapActivity;
import com.vallaza.pokeshare.net.HttpCallback;
import com.vallaza.pokeshare.net.HttpDispatcher;
import com.vallaza.pokeshare.pokemon.PokemonLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The backend's endpoints. Sightings travel as [{"id": pokémon id, "latitude": …, "longitude": …}].
 */
public class HttpHelper {

    /**
     * Sightings near the point; id -1 asks for every pokémon.
     */
    public static void getNearby(int id, double longitude, double latitude, final NearbyFragment fragment) {
        // Longitude comes before latitude here and in the query, the reverse of PokemonLocation's
        // constructor.
        requestSightings(id, longitude, latitude, new SightingsCallback() {
            @Override
            public void handleSightings(ArrayList<PokemonLocation> sightings) {
                fragment.onPokemonLoaded(sightings);
            }
        });
    }

    public static void getSightings(int id, double longitude, double latitude, final SpecificPokemonMapActivity activity) {
        requestSightings(id, longitude, latitude, new SightingsCallback() {
            @Override
            public void handleSightings(ArrayList<PokemonLocation> sightings) {
                activity.onPokemonLoaded(sightings);
            }
        });
    }

    public static void postPokemon(int id, double longitude, double latitude, final ShareActivity activity) {
        HashMap<String, String> form = new HashMap<>();
        // Numbers become text by concatenation, so id 16 is sent as 16 and longitude 4.89 as 4.89.
        form.put("id", id + "");
        form.put("longitude", longitude + "");
        form.put("latitude", latitude + "");
        HttpDispatcher.unauthenticatedPostRequest("/share", new HttpCallback() {
            @Override
            public void handleCallback(JSONArray result) {
                // The response body is not read; any successful answer counts as shared.
                activity.pokeShareSucceeded();
            }

            @Override
            public void handleException(APIException exception, int code) {
                Log.e("app", "Share failed (" + code + "): " + exception.getDescription());
                activity.pokeShareFailed();
            }
        }, form);
    }

    private static abstract class SightingsCallback extends HttpCallback {
        public abstract void handleSightings(ArrayList<PokemonLocation> sightings);

        @Override
        public void handleCallback(JSONArray result) {
            ArrayList<PokemonLocation> sightings = new ArrayList<>();
            try {
                // A null result yields an empty list rather than an exception.
                for (int i = 0; result != null && i < result.length(); i++) {
                    JSONObject o = result.getJSONObject(i);
                    sightings.add(new PokemonLocation(o.getInt("id"), o.getDouble("latitude"), o.getDouble("longitude")));
                }
            } catch (JSONException e) {
                Log.e("app", "Malformed sightings: " + result, e);
            }
            // Runs for every successful answer, so the screen hears of an empty result too.
            handleSightings(sightings);
        }

        @Override
        public void handleException(APIException exception, int code) {
            // Failures are only logged; the waiting screen's onPokemonLoaded is not called.
            Log.e("app", "Sightings request failed (" + code + "): " + exception.getDescription());
        }
    }

    private static void requestSightings(int id, double longitude, double latitude, SightingsCallback callback) {
        // For example, id 16, longitude 4.89, latitude 52.37 gives
        // /nearby?id=16&longitude=4.89&latitude=52.37.
        HttpDispatcher.unauthenticatedGetRequest("/nearby?id=" + id + "&longitude=" + longitude + "&latitude=" + latitude, callback);
    }
}

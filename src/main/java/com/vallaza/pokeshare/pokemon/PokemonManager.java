package com.vallaza.pokeshare.pokemon;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vallaza.pokeshare.MainActivity;
import com.vallaza.pokeshare.R;

import java.util.ArrayList;

/**
 * The pokémon that the app knows, read from the pokemon_names resource: a pokémon's id is its
 * position + 1.
 */
public class PokemonManager {

    public static PokemonManager manager = new PokemonManager();

    private final String[] names;

    public PokemonManager() {
        names = MainActivity.mainActivity.getResources().getStringArray(R.array.pokemon_names);
    }

    public Pokemon getPokemon(int id) {
        return new Pokemon(id, names[id - 1]);
    }

    /**
     * Puts one marker per sighting on the map, titled with the pokémon's name. Does nothing while
     * the map is not ready yet.
     */
    public void pokemonToMarkers(ArrayList<PokemonLocation> pokemon, GoogleMap map) {
        if (map == null) return;
        for (PokemonLocation p : pokemon) {
            map.addMarker(new MarkerOptions()
                    .position(new LatLng(p.getLatitude(), p.getLongitude()))
                    .title(getPokemon(p.getPokemonId()).getName()));
        }
    }
}

/*
 * Holds an id and a point as HttpHelper reads them from each sightings item; PokemonManager turns
 * it into a map marker titled with that id's name.
 */
package com.vallaza.pokeshare.pokemon;

/**
 * One shared sighting: which pokémon, and where.
 */
public class PokemonLocation {

    private final int pokemonId;
    private final double latitude;
    private final double longitude;

    public PokemonLocation(int pokemonId, double latitude, double longitude) {
        this.pokemonId = pokemonId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getPokemonId() {
        return pokemonId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

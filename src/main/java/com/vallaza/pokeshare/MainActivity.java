/*
 * Builds the start screen: a spinner filled from the pokemon_names array, a NearbyFragment added
 * on first creation, and two buttons. Each button turns the spinner's position into a Pokemon
 * through PokemonManager, hands it to ShareActivity or SpecificPokemonMapActivity through that
 * class's static pokemon field, then starts it. The instance publishes itself in mainActivity
 * first, because PokemonManager's static instance reads the names through it when first touched.
 */
package com.vallaza.pokeshare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.vallaza.pokeshare.ads.AdManager;
import com.vallaza.pokeshare.fragments.NearbyFragment;
import com.vallaza.pokeshare.fragments.ShareActivity;
import com.vallaza.pokeshare.fragments.SpecificPokemonMapActivity;
import com.vallaza.pokeshare.location.GLocationManager;
import com.vallaza.pokeshare.pokemon.Pokemon;
import com.vallaza.pokeshare.pokemon.PokemonManager;

/**
 * The start: the map of pokémon shared nearby, and a choice of pokémon to share or to look up.
 */
public class MainActivity extends FragmentActivity {

    /**
     * The running instance; GLocationManager and PokemonManager are built from it.
     */
    public static MainActivity mainActivity;

    public AdManager adManager;

    private Spinner pokemonSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which brings back saved fragments, so any code they run can
        // already reach this instance.
        mainActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        pokemonSpinner = findViewById(R.id.pokemonSpinner);
        // The adapter keeps the array's order, so spinner position p stands for pokémon id p + 1
        // in selectedPokemon.
        ArrayAdapter<String> names = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.pokemon_names));
        names.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pokemonSpinner.setAdapter(names);

        findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries no extras; the choice travels only in this static, so it must
                // be set before startActivity.
                ShareActivity.pokemon = selectedPokemon();
                startActivity(new Intent(MainActivity.this, ShareActivity.class));
            }
        });

        findViewById(R.id.whereSeenButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpecificPokemonMapActivity.pokemon = selectedPokemon();
                startActivity(new Intent(MainActivity.this, SpecificPokemonMapActivity.class));
            }
        });

        // Only on a fresh start: after a recreate the fragment manager brings back the earlier
        // fragment, and a replace would swap it for a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.nearbyContainer, NearbyFragment.newInstance(1))
                    .commit();
        }
    }

    /** Access granted from the dialog: connect the location manager again. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for any request code and whatever grantResults hold.
        GLocationManager.manager.start();
    }

    private Pokemon selectedPokemon() {
        // For example, position 15 gives id 16, and getPokemon then reads names[15].
        return PokemonManager.manager.getPokemon(pokemonSpinner.getSelectedItemPosition() + 1);
    }
}

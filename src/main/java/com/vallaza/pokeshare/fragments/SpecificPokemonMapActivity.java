/*
 * Shows on a map the sightings of one Pokémon, the static pokemon, near the first GPS fix.
 * onCreate shows a loading dialog, requests the map, registers for location and creates an
 * interstitial manager flagged for showing. The first non-null fix calls HttpHelper.getSightings,
 * whose results arrive in onPokemonLoaded. They are drawn at once if the map has finished loading.
 * Otherwise they are kept in currentPokemon and drawn by the onMapLoaded callback, with mapLoaded
 * and waitForMap passing the handoff between the two.
 */
package com.vallaza.pokeshare.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.vallaza.pokeshare.R;
import com.vallaza.pokeshare.ads.AdManager;
import com.vallaza.pokeshare.location.CurrentLocationListener;
import com.vallaza.pokeshare.location.GLocationManager;
import com.vallaza.pokeshare.net.impl.HttpHelper;
import com.vallaza.pokeshare.pokemon.Pokemon;
import com.vallaza.pokeshare.pokemon.PokemonLocation;
import com.vallaza.pokeshare.pokemon.PokemonManager;
import com.vallaza.pokeshare.util.FragmentUtil;
import com.vallaza.pokeshare.util.LoadingDialog;
import com.vallaza.pokeshare.util.ToastUtil;

import java.util.ArrayList;

public class SpecificPokemonMapActivity extends FragmentActivity implements OnMapReadyCallback,
		CurrentLocationListener {
	private GoogleMap mMap;
	
	public LoadingDialog spinner = new LoadingDialog();
	/**
	 * Must be set before the activity starts, since its id and name are read when results and
	 * fixes arrive.
	 */
	public static Pokemon pokemon;
	
	private ArrayList<PokemonLocation> currentPokemon;
	/**
	 * Set when results arrive before the map has loaded, so onMapLoaded knows to draw
	 * currentPokemon.
	 */
	private boolean waitForMap = false;
	private boolean mapLoaded = false;
	private AdManager adManager;

	@Override
	protected void onStart() {
		super.onStart();
		GLocationManager.manager.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GLocationManager.manager.unregisterListener(this);
	}

	/**
	 * Lets only the first non-null fix trigger a sightings request.
	 */
	private boolean waitingForGPS = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any earlier dialog with this tag is removed first, so only one is shown.
		FragmentUtil.removeFrag(this, "specific_pokemon");
        spinner.show(getFragmentManager(), "specific_pokemon");
		
		setContentView(R.layout.specific_pokemon_map);

		// Obtain the SupportMapFragment and get notified when the map is ready
		// to be used.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(
				R.id.search_location_map);
		mapFragment.getMapAsync(this);
		GLocationManager.manager.registerListener(this);

		findViewById(R.id.find_location_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		adManager = new AdManager(getResources().getString(R.string.interstitial_id), this, true);
		adManager.addNeedsShowing = true;
	}

	public void onPokemonLoaded(final ArrayList<PokemonLocation> pokeman)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				FragmentUtil.removeFrag(SpecificPokemonMapActivity.this, "specific_pokemon");
				
				currentPokemon = pokeman;
				// Before the map has loaded, results are kept and drawn later by onMapLoaded. The
				// label is filled either way; for example, "{0} {1}" becomes "3 Pidgey".
				if (!mapLoaded) waitForMap = true;
				else PokemonManager.manager.pokemonToMarkers(pokeman, mMap);

				int count = pokeman.size();
			    String name = pokemon.getName();
			    TextView _label = findViewById(R.id.specifcPokemonLabel);
			    if (_label != null)
			    {
			        // The template comes from the label's current text, so once it is filled no
			        // placeholders remain for a later call to replace.
			        String s = _label.getText().toString().replace("{0}", count + "");
			        s = s.replace("{1}", name);
			            
			        _label.setVisibility(View.VISIBLE);
			        _label.setText(s);
			    }
			}
		});
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		mMap = googleMap;
		// Waits for onMapLoaded, which fires after the map has rendered, rather than treating
		// onMapReady as loaded.
		mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
		{
			@Override
			public void onMapLoaded()
			{
				mapLoaded = true;
				// Draws only if results were already waiting; results that arrive later see
				// mapLoaded and draw at once.
				if (waitForMap)
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							PokemonManager.manager.pokemonToMarkers(currentPokemon, mMap);
						}
					});
				}
			}
		});
	}

	@Override
	public void locationUpdated(Location l)
	{
		// Location Listener
		if (l != null && waitingForGPS)
		{
			waitingForGPS = false;
			// Arguments go longitude before latitude, as in the other HttpHelper calls.
			HttpHelper.getSightings(pokemon.getId(), l.getLongitude(), l.getLatitude(), this);
		}
	}
	
	@Override
	public void cantGetLocation()
	{
		runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				FragmentUtil.removeFrag(SpecificPokemonMapActivity.this, "specific_pokemon");
				ToastUtil.createToast(getResources().getString(R.string.gps_access), SpecificPokemonMapActivity.this);
				TextView _label = findViewById(R.id.specifcPokemonLabel);
				// Replaces the "{0} {1}" template, so results arriving afterwards would find no
				// placeholders in the label.
				_label.setText("No GPS Access");
				_label.setVisibility(View.VISIBLE);
			}
		});
	}
}

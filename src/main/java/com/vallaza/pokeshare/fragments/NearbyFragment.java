/*
 * Shows a map of Pokémon sightings near the first GPS fix. onCreateView shows a loading dialog,
 * creates the MapView and registers for location. The first non-null fix calls
 * HttpHelper.getNearby, but only while the static cache is empty. Results come back through
 * onPokemonLoaded, which appends them to the cache and draws them through addToMap. onMapReady
 * draws whatever is already cached, so a recreated fragment shows earlier results without a new
 * request. The lifecycle callbacks forward to the MapView, which needs them to work.
 */
package com.vallaza.pokeshare.fragments;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.vallaza.pokeshare.R;
import com.vallaza.pokeshare.location.CurrentLocationListener;
import com.vallaza.pokeshare.location.GLocationManager;
import com.vallaza.pokeshare.net.impl.HttpHelper;
import com.vallaza.pokeshare.pokemon.PokemonLocation;
import com.vallaza.pokeshare.pokemon.PokemonManager;
import com.vallaza.pokeshare.util.FragmentUtil;
import com.vallaza.pokeshare.util.LoadingDialog;
import com.vallaza.pokeshare.util.ToastUtil;

import java.util.ArrayList;

public class NearbyFragment extends Fragment implements OnMapReadyCallback, CurrentLocationListener
{
	/**
	 * Set in onCreateView to the instance whose view was created most recently.
	 */
	public static NearbyFragment nearbyFragment;
	/**
	 * Static, so results outlive any one fragment instance. onPokemonLoaded appends to it and
	 * onMapReady redraws from it.
	 */
	public static ArrayList<PokemonLocation> cachedNearbyPokemon = new ArrayList<>();
	
    private MapView mMapView;
    private GoogleMap mMap;
    public  LoadingDialog spinner = new LoadingDialog();
    
    /**
     * Scaling with filtering to a 1x1 bitmap blends the image into one pixel, whose colour
     * approximates the average. The scaled copy is then recycled.
     */
    public static int getDominantColor(Bitmap bitmap) {
    	Bitmap b = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        int color = b.getPixel(0, 0);
        b.recycle();
        return color;
    }
 
    public static NearbyFragment newInstance(int sectionNumber){
        NearbyFragment fragment = new NearbyFragment();
        Bundle args = new Bundle();
        // The section number is stored in the arguments under "TAG".
        args.putInt("TAG", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
 
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // These forwards check for null because they can run before onCreateView has set mMapView.
        if (mMapView != null) mMapView.onLowMemory();
    }
 
    @Override
    public void onResume(){
        super.onResume();
        if (mMapView != null) mMapView.onResume();
    }
 
    @Override
    public void onPause(){
        super.onPause();
        if (mMapView != null) mMapView.onPause();
    }
 
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mMapView != null) mMapView.onDestroy();
        GLocationManager.manager.unregisterListener(this);
    }
 
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        if (mMapView != null) mMapView.onSaveInstanceState(outState);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        GLocationManager.manager.start();
    }
    
    /**
     * Location Manager GPS listeners for the callback
     */
    private boolean waitingForGPS = true;
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	nearbyFragment = this;
    	
        View rootView = inflater.inflate(R.layout.nearby_map, container, false);
 
        // Any earlier dialog with this tag is removed first, so only one loading dialog is shown.
        FragmentUtil.removeFrag(getActivity(), "nearby_pokemon");
        spinner.show(getActivity().getFragmentManager(), "nearby_pokemon");
 
        // Gets the MapView from the XML layout and creates it
        mMapView = rootView.findViewById(R.id.nearby_map_view);
        waitingForGPS = true;
        // The MapView must receive onCreate before getMapAsync is called.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
        GLocationManager.manager.registerListener(this);
        return rootView;
    }
    
    public void onPokemonLoaded(ArrayList<PokemonLocation> pokeman)
    {
    	// Appends rather than replaces, so repeated loads accumulate in the cache.
    	cachedNearbyPokemon.addAll(pokeman);
    	addToMap(pokeman);
    }
    
    public void addToMap(final ArrayList<PokemonLocation> pokeman)
    {
    	// Results may arrive from a network thread, while the dialog, markers and label must be
    	// touched on the UI thread.
    	getActivity().runOnUiThread(new Runnable() {
    		@Override
    		public void run()
    		{
		        FragmentUtil.removeFrag(getActivity(), "nearby_pokemon");
		        PokemonManager.manager.pokemonToMarkers(pokeman, mMap);
		        
		        int count = pokeman.size();
		        TextView _label = getActivity().findViewById(R.id.nearby_pokemon_label);
		        if (_label != null)
		        {
		            // The label's template, which "No GPS Access" may have replaced; with 7 results,
		            // "{0} {1} nearby" becomes "7 pokémon nearby".
		            String s = getString(R.string.nearby_label).replace("{0}", count + "");
		            s = s.replace("{1}", "pokémon");
		            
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
		if (cachedNearbyPokemon.size() > 0) addToMap(cachedNearbyPokemon);
	}
	
	@Override
	public void locationUpdated(Location l)
	{
		// Location Listener
		if (l != null && waitingForGPS)
		{
			waitingForGPS = false;
			// Arguments go longitude before latitude. The first fix is used only when nothing is
			// cached, so a recreated fragment does not fetch again.
			if (cachedNearbyPokemon.size() == 0) HttpHelper.getNearby(-1, l.getLongitude(), l.getLatitude(), this);
		}
	}
	
	@Override
	public void cantGetLocation()
	{
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				FragmentUtil.removeFrag(getActivity(), "nearby_pokemon");
				ToastUtil.createToast(getResources().getString(R.string.gps_access), getActivity());
				TextView _label = getActivity().findViewById(R.id.nearby_pokemon_label);
				// Overwrites the label's template text, so a later addToMap fills it from the
				// string resource instead.
				_label.setText("No GPS Access");
				_label.setVisibility(View.VISIBLE);
			}
		});
	}
}

/*
 * Lets the user search for an address, shows each geocoded match as a map marker, and, when one of
 * those markers is tapped, stores its position in ShareActivity.selectedCoordinate and closes.
 * onCreate requests the map asynchronously and registers with GLocationManager. If registration
 * returns false, it shows a loading dialog, which locationUpdated or cantGetLocation later
 * removes. The markers map links each Marker this activity added to its coordinate. The map and
 * the markers are cleared together on every search action.
 */
package com.vallaza.pokeshare.fragments;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vallaza.pokeshare.R;
import com.vallaza.pokeshare.location.CurrentLocationListener;
import com.vallaza.pokeshare.location.GLocationManager;
import com.vallaza.pokeshare.util.FragmentUtil;
import com.vallaza.pokeshare.util.LoadingDialog;
import com.vallaza.pokeshare.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class FindLocationActivity extends FragmentActivity implements OnMapReadyCallback, CurrentLocationListener, GoogleMap.OnMarkerClickListener
{
	private GoogleMap mMap;
	private EditText searchField;

	/**
	 * Holds only markers added by the latest search; onMarkerClick treats any marker missing here
	 * as not selectable.
	 */
	public HashMap<Marker, LatLng> markers = new HashMap<>();
	public LoadingDialog spinner = new LoadingDialog();
	
    @Override
    protected void onStart()
    {
        super.onStart();
        GLocationManager.manager.start();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        GLocationManager.manager.unregisterListener(this);
    }
	
    /**
     * Makes sure the first non-null fix removes the dialog only once; later updates are ignored.
     */
    private boolean waitingForGPS = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.find_location_activity);
		waitingForGPS = true;
		
		// Obtain the SupportMapFragment and get notified when the map is ready to be used.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.search_location_map);
		mapFragment.getMapAsync(this);
		
		// Have the get gps data ready and have the spinner ready to go just in case we have to show it
		if (!GLocationManager.manager.registerListener(this))
		{
			// The existing fragment under the same tag is removed before the dialog is shown, so
			// repeated creation does not stack dialogs.
			FragmentUtil.removeFrag(this, "find_location");
			spinner.show(getFragmentManager(), "find_location");
		}
		
		findViewById(R.id.find_location_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
		
		searchField = findViewById(R.id.search_location);
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		        // Soft keyboard actions may arrive without a key event
		        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
		                actionId == EditorInfo.IME_ACTION_DONE ||
		                event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
		                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
		            // Shift+Enter falls through to return false, so the field handles the key
		            // itself instead of starting a search.
		            if (event == null || !event.isShiftPressed()) {
		            	final String searchTerm = searchField.getText().toString();
		            	
		            	// Earlier results are cleared even when the term is too short to search,
		            	// so a short term just empties the map.
		            	mMap.clear();
		            	markers.clear();
		            	
		            	// Terms of 3 characters or fewer are not geocoded, but the action is still
		            	// consumed by the return true below.
		            	if (searchTerm.length() > 3)
		            	{
		            		final ArrayList<Address> addresses = GLocationManager.manager.getLatLongFromAddress(searchTerm, FindLocationActivity.this);
		            		if (addresses.size() == 0) ToastUtil.createToast("Nothing found", FindLocationActivity.this);
		            		else
		            		{
		            			// Every match is included so the camera fits them all; with one
		            			// match the bounds shrink to that single point.
		            			LatLngBounds.Builder builder = new LatLngBounds.Builder();
		            			
		            			for (Address address : addresses) {
		            				LatLng coord = new LatLng(address.getLatitude(), address.getLongitude());
		            				builder.include(coord);
		            				String name = address.getAddressLine(0);
			            			// The key is the Marker returned by addMarker, the same object
			            			// later passed to onMarkerClick.
			            			markers.put(mMap.addMarker(new MarkerOptions().position(coord).title(name)), coord);
		            			}
		            			
		            			LatLngBounds bound = builder.build();
		            			int padding = 25; // offset from edges of the map in pixels
		            			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bound, padding);
		            			mMap.animateCamera(cu);
		            			Log.d("app", "Found coordinates for " + searchTerm);
		            		}
		            	}
		            	// Returning true consumes the action, so the keyboard's default handling
		            	// does not also run.
		            	return true;
		            }
		        }
		        return false;
		    }

		});
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		mMap = googleMap;
		mMap.setOnMarkerClickListener(this);
	}
	
	@Override
	public void locationUpdated(Location l)
	{
		// Location Listener
		if (l != null && waitingForGPS)
		{
			waitingForGPS = false;
			FragmentUtil.removeFrag(this, "find_location");
			Log.d("app", "Current location registered to FindLocationActivity");
		}
	}
	
	@Override
	public void cantGetLocation()
	{
		// The failure callback may arrive off the UI thread, and removing the dialog and showing a
		// toast need the main thread.
		runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				FragmentUtil.removeFrag(FindLocationActivity.this, "find_location");
				ToastUtil.createToast(getResources().getString(R.string.gps_access), FindLocationActivity.this);
			}
		});
	}

	@Override
	public boolean onMarkerClick(Marker marker)
	{
		LatLng coordinate = this.markers.get(marker);
		// Returning true for an unknown marker consumes the click, so the map's default marker
		// behaviour does not run.
		if (coordinate == null) return true;
		
		// ShareActivity reads this when its share button is pressed. Returning false after finish
		// lets the map handle the click as usual.
		ShareActivity.selectedCoordinate = marker.getPosition();
		finish();
		return false;
	}
}

/*
 * Shares a sighting of the static pokemon, either at the device's location or at a place picked in
 * FindLocationActivity. The caller must set pokemon before starting, because onCreate reads its
 * name. With "my location" checked, the share button registers for location, and the first update
 * posts through HttpHelper.postPokemon. Otherwise it posts selectedCoordinate. The posted flag
 * allows only one request until HttpHelper calls back pokeShareSucceeded or pokeShareFailed, and
 * only a failure clears it for another try.
 */
package com.vallaza.pokeshare.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.vallaza.pokeshare.MainActivity;
import com.vallaza.pokeshare.R;
import com.vallaza.pokeshare.ads.AdManager;
import com.vallaza.pokeshare.location.CurrentLocationListener;
import com.vallaza.pokeshare.location.GLocationManager;
import com.vallaza.pokeshare.net.impl.HttpHelper;
import com.vallaza.pokeshare.pokemon.Pokemon;
import com.vallaza.pokeshare.util.FragmentUtil;
import com.vallaza.pokeshare.util.LoadingDialog;
import com.vallaza.pokeshare.util.ToastUtil;

public class ShareActivity extends FragmentActivity implements CurrentLocationListener
{
	/**
	 * The two buttons are kept mutually exclusive by hand: each click listener unchecks the other.
	 */
	public RadioButton myLocationRadioButton;
	public RadioButton otherLocationRadioButton;
	public LoadingDialog spinner = new LoadingDialog();
	/**
	 * Written by FindLocationActivity when a marker is tapped, and cleared each time the other
	 * location is picked, so a place chosen for an earlier share is not used again.
	 */
	public static LatLng selectedCoordinate;
	public AdManager adManager;
	
	public static Pokemon pokemon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		
		TextView name = findViewById(R.id.nameLabel);
		name.setText(pokemon.getName());
		
		myLocationRadioButton = findViewById(R.id.myLocationRadioButton);
		otherLocationRadioButton = findViewById(R.id.otherLocationRadiobutton);
		
		myLocationRadioButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				otherLocationRadioButton.setChecked(false);
			}
		});
		
		otherLocationRadioButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				myLocationRadioButton.setChecked(false);
				selectedCoordinate = null;
				// Opens the picker, which fills selectedCoordinate when a search marker is tapped.
				Intent selectOtherLocation = new Intent(ShareActivity.this, FindLocationActivity.class);
				startActivity(selectOtherLocation);
			}
		});
		
		findViewById(R.id.pokeShareButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				pokeShareClicked();
			}
		});
		
		findViewById(R.id.shareCancelButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
	}
	
	public void pokeShareClicked()
	{
		if (myLocationRadioButton.isChecked())
		{
			FragmentUtil.removeFrag(this, "share_get_location");
            spinner.show(getFragmentManager(), "share_get_location");
            // Nothing is posted here; the request goes out from pokeShare when the next location
            // update arrives.
            GLocationManager.manager.registerListener(this);
		}
		else
		{
			// Picking "other location" without tapping a marker leaves the coordinate null, so
			// only a toast is shown.
			if (selectedCoordinate == null) ToastUtil.createToast("You have not yet selected your location", this);
			else
			{
				FragmentUtil.removeFrag(this, "share_get_location");
				spinner.show(getFragmentManager(), "share_get_location");
				
				if (!posted)
				{
					posted = true;
					// Arguments go longitude before latitude, in the same order as in pokeShare.
					HttpHelper.postPokemon(pokemon.getId(), selectedCoordinate.longitude, selectedCoordinate.latitude, this);
				}
			}
		}
	}
	
	/**
	 * Set before each request and reset only by pokeShareFailed, which blocks duplicate posts from
	 * repeated taps or location updates.
	 */
	public boolean posted = false;
	
	public void pokeShareSucceeded()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// A fresh interstitial manager replaces MainActivity's own and is flagged with
				// addNeedsShowing.
				MainActivity.mainActivity.adManager = new AdManager(getResources().getString(R.string.interstitial_id), MainActivity.mainActivity, true);
				MainActivity.mainActivity.adManager.addNeedsShowing = true;
				
				FragmentUtil.removeFrag(ShareActivity.this, "share_get_location");
				ToastUtil.createToast("Shared!", ShareActivity.this);
				finish();
			}
		});
	}
	
	public void pokeShareFailed()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// Clearing the flag lets the next share tap send a new request.
				posted = false;
				FragmentUtil.removeFrag(ShareActivity.this, "share_get_location");
				ToastUtil.createToast("There was an error while sharing, please try again.", ShareActivity.this);
			}
		});
	}
	
	public void pokeShare(Location l)
	{
		// Every location update reaches this method, and the flag limits it to one request. The
		// fix is used once: a retry waits for the share button.
		if (!posted)
		{
			posted = true;
			// Unregistering stops further updates once the one fix has been used.
			GLocationManager.manager.unregisterListener(this);
			HttpHelper.postPokemon(pokemon.getId(), l.getLongitude(), l.getLatitude(), this);
		}
	}
	
	@Override
	public void locationUpdated(final Location l)
	{
		// Location updates may arrive off the UI thread, and pokeShare reads and writes the posted
		// flag.
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				pokeShare(l);
			}
		});
	}
	
	@Override
	public void cantGetLocation()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				FragmentUtil.removeFrag(ShareActivity.this, "share_get_location");
				ToastUtil.createToast(getResources().getString(R.string.gps_access), ShareActivity.this);
			}
		});
	}
}

/*
 * Lets the user pick a location by panning a map; a marker is kept at the camera's centre, and OK
 * sends its position through UserMng().updateLocation. The boolean "update" intent extra selects
 * the mode: when true, Cancel is shown and a successful save only closes the screen, otherwise a
 * successful save also opens CActMain. The camera listener and marker are set up only when the map
 * fragment returns a map.
 */
package com.pritetec.loocator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class CActLocation extends CFrgActBaseConnect 
implements View.OnClickListener {
	private View btnCancel;
	/**
	 * True when started with the "update" extra; it decides whether Cancel is visible and whether
	 * CActMain follows a save.
	 */
	private boolean mUpdate;
	private GoogleMap mMap;
	/**
	 * Created by the first camera change and moved on later ones, so it stays null until the map
	 * has reported a position.
	 */
	private Marker mMarker;
	
	@Override
	protected void onConnect(Bundle savedInstanceState) {
		setContentView(R.layout.act_location);
		mUpdate = getIntent().getBooleanExtra("update", false);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		btnCancel = findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		if (mUpdate)
			btnCancel.setVisibility(View.VISIBLE);
		mMap = ((SupportMapFragment)
				getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		if (mMap != null) {
			mMap.setMyLocationEnabled(true);
			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				
				@Override
				public void onCameraChange(CameraPosition pos) {
					onMapCameraChange(pos.target);
				}
			});
			// Centres on the stored point at zoom 11; the camera change this causes places the
			// marker there.
			if (User().isLocationExist())
				mMap.animateCamera(CameraUpdateFactory
						.newLatLngZoom(User().getPoint(), 11));
		}
	}
	
	private void onMapCameraChange(LatLng latLng) {
		try {
			if (mMarker == null)
				mMarker = mMap.addMarker(new MarkerOptions().position(latLng));
			else
				mMarker.setPosition(latLng);
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.btn_ok:
				onClickOk();
				break;
			case R.id.btn_cancel:
				onClickCancel();
				break;
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}
	
	private void onClickOk() {
		try {
			// With no marker yet (no map, or no camera change so far), OK does nothing.
			if (mMarker != null) {
				App().showLoading(this, R.string.loading);
				UserMng().updateLocation(
					mMarker.getPosition(), 
					new ICallRes<CRespResult>() {
					@Override
					public void run(CRespResult res) {
						try {
							App().hideLoading();
							// On a failed result the loading indicator is hidden but the screen
							// stays open for another try.
							if (res.isOk()) {
								if (!mUpdate) {
									Intent intent = new Intent(CActLocation.this, CActMain.class);
									startActivity(intent);
								}
								finish();
							}
						} catch (Exception ex) {
							T.err(ex);
						}
						
					}
				});
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}
	
	private void onClickCancel() {
		try {
			finish();
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	
}

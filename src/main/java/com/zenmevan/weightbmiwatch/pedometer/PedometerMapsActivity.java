package com.zenmevan.weightbmiwatch.pedometer;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.zenmevan.weightbmiwatch.R;
import com.zenmevan.weightbmiwatch.Util;
import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.db.DbUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Map of the current location plus the stored location track, drawn as red segments. New GPS fixes
 * extend the track and are saved.
 */
public class PedometerMapsActivity extends FragmentActivity implements OnMapReadyCallback {

	private GoogleMap mMap;
	private Context myApp = this;
	double latitude = 0;
	double longitude = 0;
	boolean isMarkInfoOpen = false;
	DbAdapter mDbAdapter;
	LocationListener locationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedometer_maps);

		mDbAdapter = new DbAdapter(this);

		// Obtain the SupportMapFragment and get notified when the map is ready to be used.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
	}


	/**
	 * Called once the map is available: shows the current location and
	 * draws the stored location track as a red polyline.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;

		displayMap();

		try {
			List<Map<String, String>> dataList = new ArrayList<>();
			// Rows come oldest first. The first row seeds the previous point, so its segment has
			// zero length. Each later row is joined to the row before it, and the newest row is
			// left as the point the next fix continues from.
			DbUtil.getLocation(mDbAdapter, null, "modified ASC", dataList);
			for (int i = 0; i < dataList.size(); i++) {
				Map<String, String> infoMap = dataList.get(i);
				if (i == 0) {
					latitude = Util.strToDouble(infoMap.get("latitude"));
					longitude = Util.strToDouble(infoMap.get("longitude"));
				}
				mMap.addPolyline(new PolylineOptions().add(new LatLng(latitude, longitude), new LatLng(Util.strToDouble(infoMap.get("latitude")), Util.strToDouble(infoMap.get("longitude")))).width(5).color(Color.RED));
				latitude = Util.strToDouble(infoMap.get("latitude"));
				longitude = Util.strToDouble(infoMap.get("longitude"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayMap() {
		try {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			Location location;

			// With GPS off, only the alert is shown. No permission request, marker or update
			// listener follows.
			if (!isGPSEnabled) {
				Util.createFileOpenDialog(myApp, null, getResources().getString(R.string.alert), -1,
						getResources().getString(R.string.gps_not_available), "OK", null, null,
						null).show();
				return;
			}

			// Request code 1 must match the case handled in onRequestPermissionsResult, which
			// calls displayMap again on grant.
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				/* Request permission */
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
				return;
			}
			mMap.setMyLocationEnabled(true);
			String provider = locationManager.getBestProvider(new Criteria(), true);

			// Fixes arrive at least 5000 ms and 5 m apart, until the screen is destroyed. They are
			// tracked whether or not a last location or its address is known.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
					mMap.moveCamera(cameraUpdate);
					// With no last known location and no stored track, the track starts at this fix.
					if (latitude == 0 && longitude == 0) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
					}
					// The segment starts from the fields, which hold the last known location or
					// the previous fix. They are then advanced so the next segment continues from
					// here.
					mMap.addPolyline(new PolylineOptions().add(new LatLng(latitude, longitude), new LatLng(location.getLatitude(), location.getLongitude())).width(5).color(Color.RED));
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					// Saved as a single "latitude,longitude" string.
					DbUtil.saveLocation(mDbAdapter, "location", latitude + "," + longitude);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			});

			// The best enabled provider may differ from GPS. A null last location ends here with
			// no marker or camera move.
			location = locationManager.getLastKnownLocation(provider);

			if (location == null) {
				return;
			}
			latitude = location.getLatitude();
			longitude = location.getLongitude();

			//Place current location marker
			LatLng latLng = new LatLng(latitude, longitude);

			Geocoder gcd = new Geocoder(this, Locale.getDefault());
			String currentAddress = null;
			// Without a network or an address for the position, the marker has no title.
			try {
				List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
				currentAddress = addresses.get(0).getAddressLine(0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// One flag is shared by all markers. Returning true consumes the click, so the map's
			// default centring and info window do not happen.
			mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					if (isMarkInfoOpen) {
						marker.hideInfoWindow();
						isMarkInfoOpen = false;
					} else {
						marker.showInfoWindow();
						isMarkInfoOpen = true;
					}
					return true;
				}
			});

			mMap.addMarker(new MarkerOptions().position(latLng).title(currentAddress));

			//move map camera
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
			mMap.moveCamera(cameraUpdate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					displayMap();
				} else {
					// permission denied
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
						DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", getPackageName(), null);
								intent.setData(uri);
								startActivityForResult(intent, 1);
							}
						};
						Util.createFileOpenDialog(this, null, Manifest.permission.ACCESS_FINE_LOCATION, -1,
								"Please turn on Location Permission to use map feature.", "OK", listenerOK,
								getResources().getString(R.string.cancel), null).show();
					}
				}
				return;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mMap != null) {
			// Clearing also removes the current-location marker; only the stored track is redrawn.
			// mMap is still null on the first resume, so onMapReady does the first drawing.
			mMap.clear();
			try {
				List<Map<String, String>> dataList = new ArrayList<>();
				DbUtil.getLocation(mDbAdapter, null, "modified ASC", dataList);
				for (int i = 0; i < dataList.size(); i++) {
					Map<String, String> infoMap = dataList.get(i);
					if (i == 0) {
						latitude = Util.strToDouble(infoMap.get("latitude"));
						longitude = Util.strToDouble(infoMap.get("longitude"));
					}
					mMap.addPolyline(new PolylineOptions().add(new LatLng(latitude, longitude), new LatLng(Util.strToDouble(infoMap.get("latitude")), Util.strToDouble(infoMap.get("longitude")))).width(5).color(Color.RED));
					latitude = Util.strToDouble(infoMap.get("latitude"));
					longitude = Util.strToDouble(infoMap.get("longitude"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The track is recorded while the screen exists, also in the background, and ends with it.
		if (locationListener != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		}
	}
}

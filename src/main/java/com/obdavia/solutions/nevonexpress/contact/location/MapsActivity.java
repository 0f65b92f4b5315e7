/*
 * Shows an office position on a map and, on request, opens driving directions to it from the
 * device's current position. onCreate reads the target from intent extras and asks for the map
 * asynchronously, and onMapReady places a marker there. The directions menu item starts a chain of
 * steps: checkLocationPermission asks for fine location, checkIfGPSEnabled checks the device
 * location settings and may show a system resolution dialog, and getLastLocationAndLoad starts
 * updates. The update callback takes the first fix, stops the updates and launches a directions
 * view intent. Permission and resolution results re-enter the chain through their callbacks,
 * matched by PERMISSION_REQUEST_CODE and RESOLUTION_GPS.
 */
package com.obdavia.solutions.nevonexpress.contact.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.obdavia.solutions.nevonexpress.R;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    public static final String TAG = "MapsActivity";

    /**
     * Set once the map is ready. Before that it is null, and nothing else in this class reads it.
     */
    private GoogleMap mGoogleMap;
    /**
     * The directions destination. It is null unless the TAG extra was given.
     */
    private LatLng officeLatLng;
    /**
     * The origin of the directions URL, filled from the first location fix.
     */
    private LatLng mSourceLocation;

    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * A loading overlay. It is shown while waiting for a fix and hidden when the first result
     * arrives.
     */
    private ConstraintLayout mProgressBar;

    /**
     * General Global Variables
     **/

    public static final String ADDRESS = "Address";

    /**
     * Location Constants
     **/

    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Half of 10000, so updates come no faster than every 5000 ms.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Request code that onRequestPermissionsResult matches against to recognise its own permission
     * request.
     */
    public static final int PERMISSION_REQUEST_CODE = 10;
    /**
     * Request code that onActivityResult matches against to recognise the location-settings
     * resolution dialog.
     */
    public static final int RESOLUTION_GPS = 11;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Used for continuous updates. Only the first result is acted on, because the callback
        // removes itself.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The extra under key TAG must be "lat,lng", e.g. "12.5,77.25". Parts after the second are
        // ignored. Fewer than two parts, or a non-numeric part, throws. Without this extra,
        // officeLatLng stays null: the address text is not set, the map shows no marker and the
        // directions item does nothing.
        if (getIntent().getStringExtra(TAG) != null) {
            String[] latlngLit = getIntent().getStringExtra(TAG).split(",");
            officeLatLng = new LatLng(Double.parseDouble(latlngLit[0]), Double.parseDouble(latlngLit[1]));

            TextView mapsAddress = findViewById(R.id.maps_address);
            // If the ADDRESS extra is missing, string concatenation produces "Address : null".
            SpannableString spannableString = new SpannableString("Address : " + getIntent().getStringExtra(ADDRESS));
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlack100)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Characters 0 to 7 cover exactly the seven letters of "Address", so only the label is
            // bold and the value keeps the plain black span.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mapsAddress.setText(spannableString, TextView.BufferType.SPANNABLE);

        }

        mProgressBar = findViewById(R.id.contact_loading);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.google_maps);
        // getMapAsync calls onMapReady later on this activity. That can happen before or after the
        // intent is parsed, and onMapReady only needs officeLatLng, which onCreate has already
        // set.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

    }

    /**
     * Entry point of the directions chain. With the permission granted it goes straight to the
     * settings check; otherwise the answer comes back in onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        if (weHavePermissions()) {
            checkIfGPSEnabled();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, MapsActivity.PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Only fine location is checked, because the location request asks for high accuracy.
     */
    private boolean weHavePermissions() {
        int fineLocationPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return fineLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Without a target the map is left at its default view and gets no marker.
        if (officeLatLng == null) return;
        mGoogleMap.addMarker(new MarkerOptions()
                .title("Contoso Office")
                .position(officeLatLng)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
        );
        // Zoom level 15 frames the area around the marker.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(officeLatLng, 15));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant, or a refusal while the system may still ask, re-enters checkLocationPermission,
        // which reads the current grant state again rather than relying on grantResults.
        if (requestCode == MapsActivity.PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkLocationPermission();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                checkLocationPermission();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means the user turned location on in the resolution dialog. Any other result
        // runs the settings check again, which can show the dialog again.
        if (requestCode == MapsActivity.RESOLUTION_GPS) {
            if (resultCode == RESULT_OK) {
                getLastLocationAndLoad();
            } else {
                checkIfGPSEnabled();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contact_us_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        } else if (item.getItemId() == R.id.location_directions && officeLatLng != null) {
            checkLocationPermission();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops updates if the activity is destroyed before a first fix arrived.
        fusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
    }

    private void checkIfGPSEnabled() {
        GetLocationSettings(getApplicationContext())
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.d(TAG, "onSuccess: GPS is Enabled");
                        //load data
                        getLastLocationAndLoad();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d(TAG, "onFailure: GPS is Disabled : " + e.getMessage());
                        // Only RESOLUTION_REQUIRED is acted on, by showing the system dialog. For
                        // other status codes the failure is only logged.
                        int statusCode = ((ApiException) e).getStatusCode();
                        if (statusCode == CommonStatusCodes.RESOLUTION_REQUIRED) {
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) e;
                                // The user's choice arrives in onActivityResult with
                                // RESOLUTION_GPS.
                                resolvable.startResolutionForResult(MapsActivity.this, MapsActivity.RESOLUTION_GPS);
                            } catch (IntentSender.SendIntentException sendIntentException) {
                                sendIntentException.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void getLastLocationAndLoad() {
        mProgressBar.setVisibility(View.VISIBLE);
        // Delivery on the main looper lets the callback touch views and start an activity
        // directly.
        fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());
    }

    /**
     * Checks only whether the device settings satisfy a high-accuracy request; it does not read a
     * location. The request here is separate from mLocationRequest, and the returned Task reports
     * success or a resolvable failure.
     */
    public static Task<LocationSettingsResponse> GetLocationSettings(Context context){
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setFastestInterval(1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        SettingsClient client = LocationServices.getSettingsClient(context);
        return client.checkLocationSettings(builder.build());

    }

    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Log.d(TAG, "onLocationResult: On CallBack Received");
            if (locationResult != null) {
                mProgressBar.setVisibility(View.GONE);
                // Removing itself after the first result means exactly one directions intent per
                // tap, instead of one every 5 to 10 seconds.
                fusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
                if (locationResult.getLastLocation() != null) {
                    Log.d(TAG, "onSuccess: Location Found");
                    mSourceLocation = new LatLng(locationResult.getLastLocation().getLatitude(),
                            locationResult.getLastLocation().getLongitude());
                    // For example, a fix at 12.9,77.6 and an office at 12.5,77.25 give
                    // origin=12.9,77.6 and destination=12.5,77.25 in driving mode.
                    String mapsUrl = "https://www.google.com/maps/dir/?api=1&origin=" + mSourceLocation.latitude + "," +
                            mSourceLocation.longitude + "&destination=" + officeLatLng.latitude + "," + officeLatLng.longitude + "&travelmode=driving";
                    Log.d(TAG, "onOptionsItemSelected: " + mapsUrl);
                    Uri uri = Uri.parse(mapsUrl);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // Setting the package restricts the view intent to that one maps app instead
                    // of letting the system choose a handler.
                    mapIntent.setPackage("com.google.android.apps" +
                            ".maps");
                    startActivity(mapIntent);
                } else {
                    Log.d(TAG, "onSuccess: Location Not Found");
                }
            }
        }
    };
}

/*
 * Shows search results as numbered pins on a Google map and opens a result's URL when its info
 * window is tapped. Each result with parsable coordinates becomes a MarkerInfo, which builds its
 * MarkerOptions and a pin bitmap through MarkerIcon; the Marker the map returns is stored back on
 * it so clicks can be matched. The MarkerInfo list is the state shared by drawing, camera fitting,
 * click handling and saving, and it survives recreation through the saved-instance Bundle. The
 * filter manager decides whether a call to updateMarkers starts over or appends, and which results
 * it gets.
 */
package se.solrovex.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import se.solrovex.R;
import se.solrovex.activity.MainActivity;
import se.solrovex.api.model.SearchResult;
import se.solrovex.manager.Manager;
import se.solrovex.tracking.AdobeTracker;
import se.solrovex.tracking.GATracker;
import se.evrato.droidkit.app.ApplicationContextHelper;

public class SearchResultMapFragment extends SupportMapFragment implements GoogleMap.InfoWindowAdapter {
    private static final String MARKER_INFO = "markerInfo";
    private GoogleMap mMap; // Might be null if Google Play services APK is not available.
    /**
     * Markers in the order they were added; the list is parcelled on save, but the live Marker
     * objects are not, so restored entries carry no Marker.
     */
    private ArrayList<MarkerInfo> mMarkers;
    /**
     * Position of the last marker placed, used to nudge the next marker apart when it lands on
     * top; reset to null when a new search clears the map.
     */
    private LatLng prevPosition;
	
	/**
	 * Distance in metres between two points, computed by Location.distanceTo on two throwaway
	 * Location objects; the float result is widened to double.
	 */
	public static double distance(LatLng x, LatLng y) {
		final Location locx = new Location("");
		locx.setLatitude(x.latitude);
		locx.setLongitude(x.longitude);
		
		final Location locy = new Location("");
		locy.setLatitude(y.latitude);
		locy.setLongitude(y.longitude);
		
		return locx.distanceTo(locy);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh creation starts with an empty marker list and reports to the filter manager
        // through hasNoOldResults; a recreated fragment restores the list saved under MARKER_INFO
        // instead.
        if (savedInstanceState == null) {
            mMarkers = new ArrayList<>();

            Manager.getFilterManager().hasNoOldResults(this);
        }
        else {
            mMarkers = savedInstanceState.getParcelableArrayList(MARKER_INFO);
        }
        
        setUpMapIfNeeded();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on resume because onPause turned the my-location layer off and the map may only
        // become available after creation; markers are updated only once a map exists.
        setUpMapIfNeeded();
        if (mMap != null) {
        	updateMarkers();
        }
        
        GATracker.trackScreen(getString(R.string.ga_screen_search_result_map));
        AdobeTracker.trackCustomAppState(getString(R.string.adobe_screen_kartvy));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMap != null) {
            // Turned off while paused; setUpMapIfNeeded turns it back on in onResume.
            mMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the parcelled fields of each MarkerInfo are written; the Marker references are
        // dropped.
        outState.putParcelableArrayList(MARKER_INFO, mMarkers);
    }

    /**
     * Fetches the map if it has not been instantiated yet and, when it is available,
     * configures the info window listener, the info window adapter and the my-location layer.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            mMap = getMap();
        }

        // Listener, adapter and my-location are reapplied on every call, not only when the map is
        // first fetched.
        if (mMap != null) {
            mMap.setOnInfoWindowClickListener(infoWindowClickListener);
            mMap.setInfoWindowAdapter(this);
            mMap.setMyLocationEnabled(true);
        }
    }
    
    /**
     * Adds markers for the filter manager's latest results and fits the camera to all stored
     * markers; it uses mMap without a null check, so it expects the map to exist, as onResume
     * checks before calling.
     */
    public void updateMarkers() {
        setUpMapIfNeeded();

        // A new search wipes the stored list, the map's markers and the last position so nudging
        // starts fresh; otherwise results are appended to what is already shown.
        boolean removeMarkers = Manager.getFilterManager().isNewSearch(this);
        if (removeMarkers) {
            mMarkers.clear();
            mMap.clear();
            prevPosition = null;
        }


        List<SearchResult> results = Manager.getFilterManager().getNewSearchResultsFor(this);
        for (SearchResult result : results) {
            if (!TextUtils.isEmpty(result.getGeolatitude()) && !TextUtils.isEmpty(result.getGeolongitude())) {
                String title = result.getName();
                String url = result.getUrl();
                String id = result.getId();
                // The result's index becomes the text drawn on the pin.
                String index = String.valueOf(result.index);
                                
                LatLng pos;
                try {
                	pos = new LatLng(Double.parseDouble(result.getGeolatitude()), Double.parseDouble(result.getGeolongitude()));
                }
                catch (Exception e) {
                	// Skip results with unparsable coordinates.
                	continue;
                }
                
                // Only the immediately preceding marker is compared.
                if (prevPosition != null) {
	                double d = distance(prevPosition, pos);
	                if (d < 1) {
	                	// The MapMarkers are too close to see if they are on top of each other.
	                	// Move them so that they are at least 1 m from each other.
	                	final double R = 6378137.;
	                	// Turns the missing (1 - d) metres into an angle in radians on a sphere of
	                	// the equatorial radius; d = 0 gives 1 / 6378137, about 1.57e-7 rad or
	                	// 0.000009 degrees.
	                	d = (1 - d) / R;
	                	// Shifts north by that angle in degrees and east by the same angle divided
	                	// by cos(latitude), because a degree of longitude shrinks toward the
	                	// poles; at latitude 60 the longitude step doubles to about 0.000018
	                	// degrees, so both shifts stay near 1 - d metres.
	                	double lat = pos.latitude + d * 180 / Math.PI;
	                	double lng = pos.longitude + d * 180 / Math.PI / Math.cos(Math.toRadians(pos.latitude));
	                	pos = new LatLng(lat, lng);
	                }
                }
                
                MarkerInfo markerInfo = new MarkerInfo(pos, title, null, url, id, index);
                // The Marker returned by addMarker is kept so info-window clicks can be mapped
                // back to this entry.
                markerInfo.setMarker(mMap.addMarker(markerInfo.getMarkerOptions()));
                mMarkers.add(markerInfo);
                
                // The nudged position, not the raw one, becomes the reference for the next result.
                prevPosition = pos;
            }
        }

        // The camera moves only when this call brought results and at least one marker exists,
        // which also keeps getMarkerBounds from returning null here.
        if (results.size() > 0 && mMarkers.size() > 0) {
        	try {
                // Fits all markers with 50 px padding; this form of newLatLngBounds throws if the
                // map view has not been laid out yet.
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(getMarkerBounds(), 50));
        	}
        	catch (Exception e) {
        		// The map has no size yet; fit the bounds once the camera changes.
        		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					
					// One-shot: the first camera change fits the bounds, then the listener removes
					// itself so later pans are not overridden.
					@Override
					public void onCameraChange(CameraPosition cameraPosition) {
				        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(getMarkerBounds(), 50));
						mMap.setOnCameraChangeListener(null);
					}
				});
        	}
		}
    }
    
    /**
     * Smallest latitude/longitude box holding every stored marker, or null when there are none;
     * markers at (59.3, 18.0) and (59.4, 17.9) give south-west (59.3, 17.9) and north-east (59.4,
     * 18.0).
     */
    private LatLngBounds getMarkerBounds() {
    	if (mMarkers.size() == 0) {
    		return null;
        }
    		
		// All four edges are seeded from the first marker so the loop only widens them.
		double east = mMarkers.get(0).getMarkerOptions().getPosition().longitude;
		double west = mMarkers.get(0).getMarkerOptions().getPosition().longitude;
		double north = mMarkers.get(0).getMarkerOptions().getPosition().latitude;
		double south = mMarkers.get(0).getMarkerOptions().getPosition().latitude;
		for(final MarkerInfo marker : mMarkers) {
			final LatLng p = marker.getMarkerOptions().getPosition();
			if (p.latitude > north)
				north = p.latitude;
			if (p.latitude < south)
				south = p.latitude;
			if (p.longitude > east)
				east = p.longitude;
			if (p.longitude < west)
				west = p.longitude;
		}
		return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }

    /**
     * Pin bitmap with a text label drawn on it, built from the ic_map_pin drawable through the
     * application context.
     */
    static class MarkerIcon {
        private Bitmap mBitmap;
        private Resources mResources;

        public MarkerIcon(String text) {
        	Context c = ApplicationContextHelper.getApplicationContextDontThrow();
            mResources = c.getResources();
            Bitmap marker = BitmapFactory.decodeResource(mResources, R.drawable.ic_map_pin);
            Bitmap.Config conf = Bitmap.Config.ARGB_8888; 
            // A new mutable ARGB_8888 bitmap of the pin's size is drawn on, since a bitmap decoded
            // from a resource cannot be drawn onto directly.
            mBitmap = Bitmap.createBitmap(marker.getWidth(), marker.getHeight(), conf);
            
            Canvas canvas = new Canvas(mBitmap);
            Paint paint = new Paint();
            canvas.drawBitmap(marker, 0, 0, paint);

            // String.valueOf turns a null label into the text "null".
            String outputText = String.valueOf(text);
            Rect bounds = new Rect();   // Get the width and height of the text.

            // Configure the text.
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(dpToPixels(4));
            paint.setTextSize(dpToPixels(12));
            paint.getTextBounds(outputText, 0, outputText.length(), bounds);
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.createFromAsset(c.getAssets(), mResources.getString(R.string.font_din_r)));
            
            // Draw the text centered horizontally on the "middle" of the marker.
            int xPos = (mBitmap.getWidth() / 2) - (bounds.width() / 2) - 1;
            int yPos = (bounds.height() / 2) + 27;
            canvas.drawText(outputText, xPos, yPos, paint);
        }
        
        private int dpToPixels(int dp) {
            // Scale is densityDpi / 160; at 480 dpi it is 3, so 12 dp becomes 36 px and 4 dp
            // becomes 12 px, with fractions truncated by the cast.
            final float scale = mResources.getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
            return (int)((dp * scale));
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }
    }
    
    /**
     * Opens the URL of the marker whose info window was tapped and logs the click with that
     * marker's id.
     */
    GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {

        @Override
        public void onInfoWindowClick(Marker marker) {
            // Clicks are matched by Marker equality; restored entries have no Marker. Only the
            // first match opens its URL.
            for (MarkerInfo markerInfo : mMarkers) {
                if (marker.equals(markerInfo.getMarker())) {
                	GATracker.trackScreenEvent(getString(R.string.ga_screen_search_result_map), "Click", markerInfo.mId);
                	
                    MainActivity.showUrl(getActivity(), markerInfo.getUrl());
                    break;
                }
            }
        }
    };

    /**
     * Parcelable description of one marker: the fields needed to rebuild its MarkerOptions, plus
     * the live Marker set after it is added to the map.
     */
    static class MarkerInfo implements Parcelable {

        MarkerOptions mMarkerOptions;
        Marker mMarker;
        LatLng mLatLng;
        String mTitle;
        String mSubTitle;
        String mUrl;
        String mId;
        String mIndex;

        public MarkerInfo(LatLng latLng, String title, String subtitle, String url, String id, String index) {
            mLatLng = latLng;
            mTitle = title;
            mSubTitle = subtitle;
            mUrl = url;
            mId = id;
            mIndex = index;
            createMarker();
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one order without
         * the other shifts every later field. Only the options are rebuilt, the Marker stays null.
         */
        private MarkerInfo(Parcel in) {
            mLatLng = in.readParcelable(LatLng.class.getClassLoader());
            mTitle = in.readString();
            mSubTitle = in.readString();
            mUrl = in.readString();
            mId = in.readString();
            mIndex = in.readString();

            createMarker();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mLatLng, flags);
            dest.writeString(mTitle);
            dest.writeString(mSubTitle);
            dest.writeString(mUrl);
            dest.writeString(mId);
            dest.writeString(mIndex);
        }
        
        /**
         * Renders a fresh MarkerIcon bitmap from mIndex each time; anchor 0.5, 0.9 puts the map
         * point near the bottom centre of the pin. A snippet is set only for a non-null subtitle,
         * and updateMarkers always passes null.
         */
        private void createMarker() {
            mMarkerOptions = new MarkerOptions()
                    .position(mLatLng)
                    .title(mTitle)
                    .icon(BitmapDescriptorFactory.fromBitmap(new MarkerIcon(mIndex).getBitmap()))
                    .anchor(0.5f, 0.9f);

            if (mSubTitle != null) {
                mMarkerOptions.snippet(mSubTitle);
            }
        }
        
        public String getUrl() {
            return mUrl;
        }
        
        public MarkerOptions getMarkerOptions() {
            return mMarkerOptions;
        }
        
        public Marker getMarker() {
            return mMarker;
        }
        
        public void setMarker(Marker marker) {
            mMarker = marker;
        }

        public static final Parcelable.Creator<MarkerInfo> CREATOR = new Parcelable.Creator<MarkerInfo>() {
            @Override
            public MarkerInfo createFromParcel(Parcel in) {
                return new MarkerInfo(in);
            }

            @Override
            public MarkerInfo[] newArray(int size) {
                return new MarkerInfo[size];
            }
        };
	}
    
    /**
     * Content for the default info-window frame: the map_marker_view layout showing the marker's
     * title.
     */
    @Override
    public View getInfoContents(Marker marker) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.map_marker_view, null);
        if (v == null) {
            return null;
        }
        
        TextView titleTextView = (TextView) v.findViewById(R.id.title);
        titleTextView.setText(marker.getTitle());
        
        return v;
    }
    
    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default frame, so the map asks getInfoContents for the
        // content.
        return null;
    }

}

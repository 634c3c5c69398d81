/*
 * Stand-in for Google Maps' GoogleMap (no tiles are drawn): it keeps its markers and camera, shows
 * each marker's icon in the map area around the camera's target, shows the info window of a
 * tapped marker and hands a tap on that window to the OnInfoWindowClickListener.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap implements Marker.Host {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	final FrameLayout area;
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 1);
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener infoWindowClickListener;
	private View infoWindow;
	private Marker infoWindowMarker;

	GoogleMap(FrameLayout area) {
		this.area = area;
		area.setBackgroundColor(Color.rgb(200, 225, 240));
		area.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				place();
			}
		});
	}

	/**
	 * This does nothing in this stub, unlike Google Maps, which turns on the my-location layer.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(this, options, new ImageView(area.getContext()));
		marker.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				marker.showInfoWindow();
			}
		});
		markers.add(marker);
		area.addView(marker.icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		place();
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
		place();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	@Override
	public void showInfoWindow(final Marker marker) {
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null)
				window = infoWindowAdapter.getInfoContents(marker);
		}
		if (window == null) {
			TextView text = new TextView(area.getContext());
			text.setBackgroundColor(Color.WHITE);
			text.setTextColor(Color.BLACK);
			text.setText(marker.getTitle() + "\n" + marker.getSnippet());
			window = text;
		}
		hideInfoWindow();
		if (window.getParent() != null)
			((ViewGroup) window.getParent()).removeView(window);
		// The window here is a live view, unlike Google Maps, which draws an info window as a
		// still image, so views inside it take no taps of their own.
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null)
					infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		infoWindow = window;
		infoWindowMarker = marker;
		area.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		place();
	}

	@Override
	public void remove(Marker marker) {
		if (marker == infoWindowMarker)
			hideInfoWindow();
		markers.remove(marker);
		area.removeView(marker.icon);
	}

	private void hideInfoWindow() {
		if (infoWindow != null)
			area.removeView(infoWindow);
		infoWindow = null;
		infoWindowMarker = null;
	}

	/*
	 * Equirectangular placement around the camera's target: 256 pixels span the world at zoom 0
	 */
	private void place() {
		// Latitude is scaled linearly here, unlike Google Maps' Mercator projection, which
		// stretches it more the farther it is from the equator.
		double scale = 256 / 360.0 * Math.pow(2, camera.zoom);
		for (Marker marker : markers) {
			float x = (float) (area.getWidth() / 2 + (marker.getPosition().longitude - camera.target.longitude) * scale);
			float y = (float) (area.getHeight() / 2 - (marker.getPosition().latitude - camera.target.latitude) * scale);
			marker.icon.setTranslationX(x - marker.icon.getWidth() / 2);
			marker.icon.setTranslationY(y - marker.icon.getHeight() / 2);
			if (marker == infoWindowMarker) {
				infoWindow.setTranslationX(x - infoWindow.getWidth() / 2);
				infoWindow.setTranslationY(y - marker.icon.getHeight() / 2 - infoWindow.getHeight());
			}
		}
	}
}

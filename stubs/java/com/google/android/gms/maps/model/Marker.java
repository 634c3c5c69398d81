/*
 * Stand-in for Google Maps' Marker: its icon is a view in the stand-in map's area; the map
 * places it, shows its info window and takes it away.
 */
package com.google.android.gms.maps.model;

import android.widget.ImageView;

public class Marker {

	/**
	 * What the stand-in map does for a marker.
	 */
	public interface Host {
		void showInfoWindow(Marker marker);
		void remove(Marker marker);
	}

	private final Host host;
	private final MarkerOptions options;
	public final ImageView icon;

	public Marker(Host host, MarkerOptions options, ImageView icon) {
		this.host = host;
		this.options = options;
		this.icon = icon;
		if (options.icon != null)
			icon.setImageResource(options.icon.resourceId);
		icon.setContentDescription(options.title);
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}

	public void remove() {
		host.remove(this);
	}
}

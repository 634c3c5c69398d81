/*
 * Stand-in for Google Maps' BitmapDescriptor: a marker icon, kept as its drawable resource.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}

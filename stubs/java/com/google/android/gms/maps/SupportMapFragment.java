/*
 * Stand-in for Google Maps' SupportMapFragment (the map renderer is not rebuilt): its view is a
 * plain map area that shows the GoogleMap stand-in's markers.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public GoogleMap getMap() {
		if (map == null && getActivity() != null)
			map = new GoogleMap(new FrameLayout(getActivity()));
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View area = getMap().area;
		if (area.getParent() != null)
			((ViewGroup) area.getParent()).removeView(area);
		return area;
	}
}

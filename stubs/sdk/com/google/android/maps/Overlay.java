// Stand-in for the Google Maps add-on's Overlay (not served by any registry): something a MapView
// draws over its background. Written from Fight's MapOverlay. It declares no getResources(), so
// that name inside Fight's inner overlays stays Fight's.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}

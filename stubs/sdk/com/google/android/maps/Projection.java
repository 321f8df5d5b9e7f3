// Stand-in for the Google Maps add-on's Projection (not served by any registry): a flat
// projection, (256 << zoom) pixels for 360 degrees, with the map's centre at the middle of the
// view. Written from Fight's call toPixels(GeoPoint, Point).
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		double pixelsPerDegree = 256 * Math.pow(2, mapView.zoom) / 360;
		double dLon = (in.getLongitudeE6() - mapView.center.getLongitudeE6()) / 1E6;
		double dLat = (in.getLatitudeE6() - mapView.center.getLatitudeE6()) / 1E6;
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + dLon * pixelsPerDegree);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - dLat * pixelsPerDegree);
		return out;
	}
}

// Stand-in for the Google Maps add-on's ItemizedOverlay (not served by any registry): draws its
// marker at each item's point and reports taps on an item through onTap(index). Written from
// Fight's HelloItemizedOverlay.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private static final int DEFAULT_MARKER_SIZE = 24;

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (defaultMarker == null)
			return;
		int w = markerWidth(), h = markerHeight();
		Point pt = new Point();
		for (Item item : items) {
			// the marker's bottom centre sits on the item's point
			mapView.getProjection().toPixels(item.getPoint(), pt);
			defaultMarker.setBounds(pt.x - w / 2, pt.y - h, pt.x + w / 2, pt.y);
			defaultMarker.draw(canvas);
		}
	}

	/**
	 * Finds the item whose marker is nearest the tap at (x, y), within one marker size, and hands
	 * its index to onTap. Returns whether an item was hit.
	 */
	boolean tapAt(float x, float y, MapView mapView) {
		int w = markerWidth(), h = markerHeight();
		double reach = Math.max(w, h);
		int hit = -1;
		double best = 0;
		Point pt = new Point();
		for (int i = 0; i < items.size(); i++) {
			mapView.getProjection().toPixels(items.get(i).getPoint(), pt);
			// Taps match by distance to the marker's middle, within one marker size, not by the
			// marker's bounds as in the Maps add-on.
			double d = Math.hypot(x - pt.x, y - (pt.y - h / 2));
			if (d <= reach && (hit < 0 || d < best)) {
				hit = i;
				best = d;
			}
		}
		if (hit < 0)
			return false;
		onTap(hit);
		return true;
	}

	private int markerWidth() {
		int w = defaultMarker == null ? -1 : defaultMarker.getIntrinsicWidth();
		return w > 0 ? w : DEFAULT_MARKER_SIZE;
	}

	private int markerHeight() {
		int h = defaultMarker == null ? -1 : defaultMarker.getIntrinsicHeight();
		return h > 0 ? h : DEFAULT_MARKER_SIZE;
	}
}

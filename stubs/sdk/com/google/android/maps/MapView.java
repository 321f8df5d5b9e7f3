// Stand-in for the Google Maps add-on's MapView (not served by any registry): no map tiles; it
// fills a plain background, draws its overlays over it and hands a tap on a marker to the
// ItemizedOverlay that holds it. Written from Fight's calls and its layout.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private static final int BACKGROUND = 0xFFDDE5D0;

	int zoom = 1;
	GeoPoint center = new GeoPoint(0, 0);

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
		// no zoom controls are shown
	}

	public void displayZoomControls(boolean takeFocus) {
		// no zoom controls are shown
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		// Each overlay draws once, with shadow false. The Maps add-on's MapView also runs a shadow
		// pass first.
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false, getDrawingTime());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (Overlay overlay : overlays) {
				if (overlay instanceof ItemizedOverlay
						&& ((ItemizedOverlay<?>) overlay).tapAt(event.getX(), event.getY(), this))
					break;
			}
		}
		return true;
	}
}

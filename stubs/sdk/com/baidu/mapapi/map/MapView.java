// Stand-in for the Baidu map SDK's MapView (a renderer): a plain View that draws its overlays on a blank background
// (no base map) around the centre with an equirectangular projection, markers as solid circles, and passes a tap on
// a marker to ItemizedOverlay.onTap(index) and a tap elsewhere to ItemizedOverlay.onTap(GeoPoint, MapView).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends View {
	// Colours of the overlays by their place in the list.
	private static final int[] COLORS = { 0xFFE8452F, 0xFF2FA84F, 0xFFF0A020, 0xFF8E44AD, 0xFF1F9FB0 };

	// The list may be changed off the UI thread while the view draws.
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	// The SDK's default view: Beijing at zoom 12.
	volatile GeoPoint center = new GeoPoint(39915000, 116404000);
	volatile float zoom = 12f;
	private float downX, downY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Redraws; may be called from any thread. */
	public void refresh() {
		postInvalidate();
	}

	public void destroy() {
		overlays.clear();
	}

	/** No base map, gestures or screenshots here, so there is no event to report to the listener. */
	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
	}

	// 256 px per world width at zoom 0, doubled per level.
	private double pixelsPerDegree() {
		return 256 * Math.pow(2, zoom) / 360 * getResources().getDisplayMetrics().density;
	}

	float pixelsPerMetre() {
		return (float) (pixelsPerDegree() / 111320);
	}

	float markerRadius() {
		return 8 * getResources().getDisplayMetrics().density;
	}

	PointF toPixels(GeoPoint p) {
		GeoPoint c = center;
		double k = pixelsPerDegree();
		double cos = Math.cos(Math.toRadians(c.getLatitudeE6() / 1e6));
		return new PointF((float) (getWidth() / 2.0 + (p.getLongitudeE6() - c.getLongitudeE6()) / 1e6 * k * cos),
				(float) (getHeight() / 2.0 - (p.getLatitudeE6() - c.getLatitudeE6()) / 1e6 * k));
	}

	GeoPoint fromPixels(float x, float y) {
		GeoPoint c = center;
		double k = pixelsPerDegree();
		double cos = Math.cos(Math.toRadians(c.getLatitudeE6() / 1e6));
		return new GeoPoint((int) Math.round(c.getLatitudeE6() + (getHeight() / 2.0 - y) / k * 1e6),
				(int) Math.round(c.getLongitudeE6() + (x - getWidth() / 2.0) / (k * cos) * 1e6));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEDEAE2);
		int i = 0;
		for (Overlay o : overlays)
			o.draw(canvas, this, COLORS[i++ % COLORS.length]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop)
				tap(event.getX(), event.getY());
			return true;
		default:
			return true;
		}
	}

	// The topmost (last added) overlay with a marker under the finger gets the tap; if none handles it, the
	// itemized overlays get the map point, topmost first, until one handles it.
	private void tap(float x, float y) {
		Object[] layers = overlays.toArray();
		for (int i = layers.length - 1; i >= 0; i--) {
			if (layers[i] instanceof ItemizedOverlay) {
				ItemizedOverlay<?> o = (ItemizedOverlay<?>) layers[i];
				int index = o.hit(x, y, markerRadius() * 2);
				if (index >= 0 && o.onTap(index))
					return;
			}
		}
		GeoPoint point = fromPixels(x, y);
		for (int i = layers.length - 1; i >= 0; i--) {
			if (layers[i] instanceof ItemizedOverlay && ((ItemizedOverlay<?>) layers[i]).onTap(point, this))
				return;
		}
	}
}

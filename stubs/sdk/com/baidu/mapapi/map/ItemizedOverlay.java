// Stand-in for the Baidu map SDK's ItemizedOverlay: markers drawn by MapView as solid circles; MapView passes a tap
// on a marker to onTap(index) and a tap elsewhere to onTap(GeoPoint, MapView).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	// Items may be changed off the UI thread while the view draws.
	final List<Item> items = new CopyOnWriteArrayList<Item>();
	private final MapView mapView;

	/** The marker art is not drawn; each item is a circle in the overlay's colour. */
	public ItemizedOverlay(Drawable marker, MapView mapView) {
		this.mapView = mapView;
	}

	public void addItem(Item item) {
		items.add(item);
		mapView.refresh();
	}

	public boolean removeAll() {
		items.clear();
		mapView.refresh();
		return true;
	}

	/** Called with the index (in insertion order) of the tapped item; true if handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Called for a tap that hit no item; true if handled. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView, int color) {
		float r = mapView.markerRadius();
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.setColor(color);
		Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(r / 4);
		ring.setColor(0xFFFFFFFF);
		for (Item item : items) {
			PointF p = mapView.toPixels(item.point);
			canvas.drawCircle(p.x, p.y, r, fill);
			canvas.drawCircle(p.x, p.y, r, ring);
		}
	}

	/** Index of the item nearest to (x, y) within the given pixel distance, or -1. */
	int hit(float x, float y, float within) {
		int found = -1;
		double best = within;
		for (int i = 0; i < items.size(); i++) {
			PointF p = mapView.toPixels(items.get(i).point);
			double d = Math.hypot(p.x - x, p.y - y);
			if (d <= best) {
				best = d;
				found = i;
			}
		}
		return found;
	}
}

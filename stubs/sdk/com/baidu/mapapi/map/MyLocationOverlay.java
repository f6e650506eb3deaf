// Stand-in for the Baidu map SDK's MyLocationOverlay: draws the LocationData position as a dot with its accuracy
// circle, and the heading when the compass is enabled.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {
	private final MapView mapView;
	private LocationData data;
	private boolean compass;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
		mapView.refresh();
	}

	public void enableCompass() {
		compass = true;
		mapView.refresh();
	}

	@Override
	void draw(Canvas canvas, MapView mapView, int color) {
		LocationData d = data;
		if (d == null || (d.latitude == 0 && d.longitude == 0))
			return;
		PointF p = mapView.toPixels(new GeoPoint((int) (d.latitude * 1e6), (int) (d.longitude * 1e6)));
		float r = mapView.markerRadius() * 0.7f;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0x332F7FE8);
		canvas.drawCircle(p.x, p.y, Math.max(r, d.accuracy * mapView.pixelsPerMetre()), paint);
		paint.setColor(0xFF2F7FE8);
		canvas.drawCircle(p.x, p.y, r, paint);
		if (compass) {
			paint.setStrokeWidth(r / 2);
			double a = Math.toRadians(d.direction);
			canvas.drawLine(p.x, p.y, p.x + (float) (Math.sin(a) * r * 3), p.y - (float) (Math.cos(a) * r * 3), paint);
		}
	}
}

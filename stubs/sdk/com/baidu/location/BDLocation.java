// Stand-in for the Baidu location SDK's BDLocation: one fix reported by LocationClient.
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private float radius;
	private int satelliteNumber;
	private float direction;
	private int locType;

	BDLocation(double latitude, double longitude, float radius, int satelliteNumber, float direction, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.satelliteNumber = satelliteNumber;
		this.direction = direction;
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	/** Heading in degrees (the SDK's spelling). */
	public float getDerect() {
		return direction;
	}

	/** 61 = GPS fix, 161 = network fix. */
	public int getLocType() {
		return locType;
	}
}

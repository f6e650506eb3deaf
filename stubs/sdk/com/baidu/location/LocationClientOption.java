// Stand-in for the Baidu location SDK's LocationClientOption: the settings of a LocationClient.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	/** With GPS open the client reports GPS fixes, else network fixes. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** The configured position is taken to be in the requested coordinates already. */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes; below 1000 the client reports once per start() or requestLocation(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** A single source here, so the priority changes nothing. */
	public void setPriority(int priority) {
	}
}

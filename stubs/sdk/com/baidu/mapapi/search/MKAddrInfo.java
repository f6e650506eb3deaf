// Stand-in for the Baidu search SDK's MKAddrInfo: a reverse-geocoding result.
package com.baidu.mapapi.search;

public class MKAddrInfo {
	public MKGeocoderAddressComponent addressComponents;
	/** The whole address, e.g. 北京市东城区东长安街1号. */
	public String strAddr;
}

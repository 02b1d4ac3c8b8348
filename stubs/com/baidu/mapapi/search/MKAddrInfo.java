// Stand-in for the Baidu map SDK (a map renderer and geocoding service, not rebuilt):
// a reverse-geocoding result: the point and its address.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {

	public GeoPoint geoPt;
	public String strAddr;
}

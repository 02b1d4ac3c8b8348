// Stand-in for the Baidu map SDK (a map renderer and geocoding service, not rebuilt):
// the map view's camera control; with no map drawn, it moves nothing.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	public void setCenter(GeoPoint point) {
	}

	public void setZoom(int level) {
	}

	public void animateTo(GeoPoint point) {
	}
}

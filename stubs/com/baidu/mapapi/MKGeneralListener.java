// Stand-in for the Baidu map SDK (a map renderer and geocoding service, not rebuilt):
// the engine's network and key-permission callbacks (the stand-in never calls them).
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}

// Stand-in for the Baidu map SDK (a map renderer and geocoding service, not rebuilt):
// the map engine manager; it starts nothing and init always succeeds.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public void start() {
	}

	public void stop() {
	}

	public void destroy() {
	}
}

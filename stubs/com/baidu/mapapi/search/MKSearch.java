// Stand-in for the Baidu map SDK (a map renderer and geocoding service, not rebuilt):
// the search service. Only reverse geocoding answers: on the main thread, with the point's
// coordinates written out as its address ("39.915000,116.404000"); a point at 0,0 is no known
// place and answers error 100 with no result.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Locale;

public class MKSearch {

	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint point) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (point.getLatitudeE6() == 0 && point.getLongitudeE6() == 0) {
					listener.onGetAddrResult(null, 100);
					return;
				}
				MKAddrInfo info = new MKAddrInfo();
				info.geoPt = point;
				info.strAddr = String.format(Locale.US, "%.6f,%.6f",
						point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}
}

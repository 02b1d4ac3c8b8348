package com.norranex.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.norranex.po.Driver;

/** Drivers near a point, nearest first, and one driver's details. */
public class CarService {
	/** "list" holds up to 10 Drivers of the page (from 0); juli is in whole metres. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> findNearByDriver(double longitude, double latitude, int page) {
		Map<String, Object> ret = HttpUtil.list("drivers", "longitude", String.valueOf(longitude),
				"latitude", String.valueOf(latitude), "page", String.valueOf(page));
		List<Driver> drivers = new ArrayList<Driver>();
		for (Object o : (List<Object>) ret.get("list")) {
			Map<String, String> m = (Map<String, String>) o;
			Driver d = new Driver();
			d.setDriverId(HttpUtil.num(m.get("driverId")));
			d.setTruename(m.get("truename"));
			d.setNativePlace(m.get("nativePlace"));
			d.setAvatar(m.get("avatar"));
			d.setWorkYear((int) HttpUtil.num(m.get("workYear")));
			d.setStatus((int) HttpUtil.num(m.get("status")));
			d.setStar((int) HttpUtil.num(m.get("star")));
			d.setDriveCnt((int) HttpUtil.num(m.get("driveCnt")));
			d.setJuli(m.get("juli"));
			drivers.add(d);
		}
		ret.put("list", drivers);
		return ret;
	}

	/** The driver's fields (truename, nativePlace, avatar, workYear, status, star, driveCnt, mp), or null. */
	public Map<String, String> findDriver(long driverId) {
		return HttpUtil.map("driver", "driverId", String.valueOf(driverId));
	}
}

/*
 * Fetches the cities offered at registration and turns each returned map into a City. A failed
 * call gives an empty list, because HttpUtil.list puts an empty one in its place.
 */
package com.norranex.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.norranex.po.City;

/** The cities offered at registration. */
public class CityService {
	@SuppressWarnings("unchecked")
	public List<City> findCityList() {
		List<City> cities = new ArrayList<City>();
		for (Object o : (List<Object>) HttpUtil.list("cities").get("list")) {
			Map<String, String> m = (Map<String, String>) o;
			City city = new City();
			// num gives 0 when city_id is missing or is not a whole number, so such a city keeps
			// id 0.
			city.setCity_id(HttpUtil.num(m.get("city_id")));
			city.setCity_name(m.get("city_name"));
			cities.add(city);
		}
		return cities;
	}
}

/*
 * Plain holder for one registration city: the id, parsed from the server's text, and the name that
 * is shown.
 */
package com.norranex.po;

/** A city offered at registration. */
public class City {
	private long city_id;
	private String city_name;

	public long getCity_id() {
		return city_id;
	}

	public void setCity_id(long city_id) {
		this.city_id = city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
}

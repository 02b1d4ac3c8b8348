/*
 * Plain holder for one nearby driver, filled by CarService.findNearByDriver from the server's text
 * fields. The numeric fields arrive already parsed, with 0 for a missing or unparsable value.
 */
package com.norranex.po;

/** A driver near the passenger; juli is the distance in whole metres. */
public class Driver {
	private long driverId;
	private String truename;
	private String nativePlace;
	private String avatar;
	/**
	 * workYear, status, star and driveCnt come from HttpUtil.num cast to int, so 0 can also mean
	 * the server sent nothing usable.
	 */
	private int workYear;
	private int status;
	private int star;
	private int driveCnt;
	/**
	 * Kept as the server's text rather than parsed, unlike the numeric fields above.
	 */
	private String juli;

	public long getDriverId() {
		return driverId;
	}

	public void setDriverId(long driverId) {
		this.driverId = driverId;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getNativePlace() {
		return nativePlace;
	}

	public void setNativePlace(String nativePlace) {
		this.nativePlace = nativePlace;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getWorkYear() {
		return workYear;
	}

	public void setWorkYear(int workYear) {
		this.workYear = workYear;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getDriveCnt() {
		return driveCnt;
	}

	public void setDriveCnt(int driveCnt) {
		this.driveCnt = driveCnt;
	}

	public String getJuli() {
		return juli;
	}

	public void setJuli(String juli) {
		this.juli = juli;
	}

	/** The driver as a screen names him (NearByDriverUI's long-press toasts). */
	@Override
	public String toString() {
		// Only the name is shown. It is null when the reply had no truename, because the map
		// lookup then returns null.
		return truename;
	}
}

/*
 * Plain holder for a booking. OrderService.saveOrder sends each field as one form value, turns
 * driverNum into text and sends a null String as an empty value.
 */
package com.norranex.po;

/** A booking as BookUI fills it in. */
public class Order {
	private String startAddr;
	private String endAddr;
	/**
	 * Sent as decimal text, so a count that was never set goes out as "0".
	 */
	private int driverNum;
	private String mp;
	private String subscribe;

	public String getStartAddr() {
		return startAddr;
	}

	public void setStartAddr(String startAddr) {
		this.startAddr = startAddr;
	}

	public String getEndAddr() {
		return endAddr;
	}

	public void setEndAddr(String endAddr) {
		this.endAddr = endAddr;
	}

	public int getDriverNum() {
		return driverNum;
	}

	public void setDriverNum(int driverNum) {
		this.driverNum = driverNum;
	}

	public String getMp() {
		return mp;
	}

	public void setMp(String mp) {
		this.mp = mp;
	}

	public String getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(String subscribe) {
		this.subscribe = subscribe;
	}
}

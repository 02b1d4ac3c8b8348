/*
 * Filled by CustomerService from a registration or login reply. code gives the outcome, and a
 * missing field defaults to 0 or empty text.
 */
package com.norranex.po;

/** The server's answer to a registration or login. */
public class UserPO {
	private int code;
	private String mp;
	private long uid;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMp() {
		return mp;
	}

	public void setMp(String mp) {
		this.mp = mp;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
}

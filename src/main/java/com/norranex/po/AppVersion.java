package com.norranex.po;

/** The latest version the server reports, and where its package is downloaded. */
public class AppVersion {
	private int version;
	private String url;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

/*
 * Holds one news item's wid, title and sj as plain strings, with a getter and setter for each.
 */
package com.example.pigprice;

public class AndroidNews {
	private String wid;
	private String title;
	private String sj;

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSj() {
		return sj;
	}

	public void setSj(String sj) {
		this.sj = sj;
	}
}

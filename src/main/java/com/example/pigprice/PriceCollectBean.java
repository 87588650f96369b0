/*
 * Serializable value object for one price quote. It holds the product, category, price and units,
 * time, the poster's nickname and location (province, cs, qx), the mobile number with its
 * visibility flag, and whether the quote is to sell or to buy. Every field is a string stored
 * exactly as set, with no parsing or validation.
 */
package com.example.pigprice;

import java.io.Serializable;

/**
 * 一条报价
 */
public class PriceCollectBean implements Serializable {
	/**
	 * A fixed serialization version keeps serialized instances readable across builds as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String userid;// 编号（列表中为wid）
	private String type;// 品种类别名称
	private String title;// 产品名称；报价表单中为出售或收购
	/**
	 * The price is kept as text and never converted to a number here, so formatting and units are
	 * left to whoever sets and reads them.
	 */
	private String price;
	private String units;
	private String time;
	private String nickname;
	private String province;
	private String cs;// 地市
	private String qx;// 区县
	private String mobilephone;
	private String phone_show;// "0"公开手机号
	private String want;// 出售或收购
	private String sx;// 产品：1肥猪，2玉米，3豆粕，4仔猪

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCs() {
		return cs;
	}

	public void setCs(String cs) {
		this.cs = cs;
	}

	public String getQx() {
		return qx;
	}

	public void setQx(String qx) {
		this.qx = qx;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getPhone_show() {
		return phone_show;
	}

	public void setPhone_show(String phone_show) {
		this.phone_show = phone_show;
	}

	public void setWant(String want) {
		this.want = want;
	}

	public String getSx() {
		return sx;
	}

	public void setSx(String sx) {
		this.sx = sx;
	}
}

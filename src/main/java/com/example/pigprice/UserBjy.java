/*
 * Mutable holder for a user's name, password, phone and location (province, city, qx), all strings
 * with plain accessors. AppContext saves and restores every field except userpwd, so a user
 * restored from preferences has a null password.
 */
package com.example.pigprice;

/**
 * 注册或登录的用户
 */
public class UserBjy {
	private String username;
	private String userpwd;
	private String phone;
	private String province;
	private String city;
	private String qx;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getQx() {
		return qx;
	}

	public void setQx(String qx) {
		this.qx = qx;
	}
}

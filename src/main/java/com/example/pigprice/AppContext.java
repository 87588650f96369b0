/*
 * Application subclass that supplies the server base URL and keeps the logged-in user's profile in
 * the private "login" SharedPreferences file. saveLoginInfo writes five keys, getLoginInfo builds
 * a fresh UserBjy from them on each call, and cleanLoginInfo removes them all, so later reads
 * return nulls.
 */
package com.example.pigprice;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * 全局应用程序类：服务器地址与登录信息
 */
public class AppContext extends Application {

	/**
	 * 服务器地址：系统属性pigprice.server，默认为正式服务器。每个请求的地址都由此开始
	 */
	public static String getServer() {
		return System.getProperty("pigprice.server", "http://203.0.113.10");
	}

	private SharedPreferences getLoginPreferences() {
		return getSharedPreferences("login", MODE_PRIVATE);
	}

	/**
	 * 登录的用户；未登录时用户名为null
	 */
	public UserBjy getLoginInfo() {
		SharedPreferences sp = getLoginPreferences();
		UserBjy user = new UserBjy();
		user.setUsername(sp.getString("username", null));
		user.setPhone(sp.getString("phone", null));
		user.setProvince(sp.getString("province", null));
		user.setCity(sp.getString("city", null));
		user.setQx(sp.getString("qx", null));
		return user;
	}

	/**
	 * 保存登录的用户
	 */
	public void saveLoginInfo(UserBjy user) {
		// commit() writes synchronously, so a getLoginInfo call right after this returns the new
		// values; userpwd is not among the saved keys.
		getLoginPreferences().edit()
				.putString("username", user.getUsername())
				.putString("phone", user.getPhone())
				.putString("province", user.getProvince())
				.putString("city", user.getCity())
				.putString("qx", user.getQx())
				.commit();
	}

	/**
	 * 清除登录信息
	 */
	public void cleanLoginInfo() {
		getLoginPreferences().edit().clear().commit();
	}
}

/*
 * Builds and shows the untitled login dialog. The login button posts name and pwd to
 * /servlet/doLogin on a new thread, then handles the reply on the UI thread. A state of ok stores
 * the returned user fields through AppContext.saveLoginInfo and closes the dialog. Any other state
 * leaves the dialog open and shows the failure toast. The other two buttons open registration or
 * close the dialog.
 */
package com.example.pigprice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UIHelper {

	/**
	 * 显示登录界面
	 */
	public static void showLoginDialog(final Activity context) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.login_dialog);
		final EditText account = (EditText) dialog.findViewById(R.id.login_account);
		final EditText password = (EditText) dialog.findViewById(R.id.login_password);
		//登录
		dialog.findViewById(R.id.login_btn_login).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The field texts are read on the UI thread, before the worker starts.
				final Map<String, String> map = new HashMap<String, String>();
				map.put("name", account.getText().toString());
				map.put("pwd", password.getText().toString());
				new Thread(new Runnable() {
					public void run() {
						final String result = CollectPriceTableActivity.postRequest(AppContext.getServer() + "/servlet/doLogin", map);
						// Toasts, saving the login and dismissing the dialog happen back on the UI
						// thread.
						context.runOnUiThread(new Runnable() {
							public void run() {
								try {
									JSONObject json = new JSONObject(result);
									if (json.getString("state").equals("ok")) {
										UserBjy user = new UserBjy();
										user.setUsername(json.getString("name"));
										user.setPhone(json.getString("phone"));
										user.setProvince(json.getString("province"));
										user.setCity(json.getString("city"));
										user.setQx(json.getString("qx"));
										((AppContext) context.getApplication()).saveLoginInfo(user);
										Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
										dialog.dismiss();
										// Returning skips the failure toast below. Every other
										// path reaches it, including a reply whose state is not ok
										// or that lacks any of the user fields, since getString
										// then throws.
										return;
									}
								} catch (JSONException e) {
								}
								Toast.makeText(context, "登录失败，用户名或密码错误", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}).start();
			}
		});
		//注册
		dialog.findViewById(R.id.login_btn_regist).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, RegistActivity.class);
				context.startActivity(intent);
			}
		});
		//关闭
		dialog.findViewById(R.id.login_close_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}

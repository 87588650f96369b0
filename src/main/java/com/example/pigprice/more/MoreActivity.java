/*
 * Builds the "more" settings screen, showing the app version and whether a user is logged in. It
 * wires the about, update-check, login and logout rows to one listener class, and each row gets an
 * index that selects its action. Login state is read from the application's AppContext each time
 * onCreate runs.
 */
package com.example.pigprice.more;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pigprice.AppContext;
import com.example.pigprice.BaseActivity;
import com.example.pigprice.R;
import com.example.pigprice.UIHelper;
import com.example.pigprice.UserBjy;

public class MoreActivity extends BaseActivity {



	private Button goback_btn;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more);
		
		View login = findViewById(R.id.more_user);
		View about_us = findViewById(R.id.about_us);
		View banben = findViewById(R.id.banben);
		View newbanben = findViewById(R.id.newbanben);
		Button loginout = (Button) findViewById(R.id.more_loginout);
		
		// The index passed to each listener is the only thing that tells the rows apart in
		// MyOnClickListener.onClick. Changing a number here means changing the matching branch
		// there.
		about_us.setOnClickListener(new MyOnClickListener(0));
		banben.setOnClickListener(new MyOnClickListener(1));
		newbanben.setOnClickListener(new MyOnClickListener(2));
		login.setOnClickListener(new MyOnClickListener(3));
		loginout.setOnClickListener(new MyOnClickListener(4));
		
		goback_btn = (Button)findViewById(R.id.more_back);
		goback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		 
		 // getAppVersionName returns an empty string on failure, so in that case the label shows
		 // only the prefix text.
		 String appVersion = getAppVersionName(this);
		 TextView version = (TextView)findViewById(R.id.version);
		 version.setText("当前版本号："+appVersion);
		
		//检查是否已经登陆
		TextView islogin = (TextView)findViewById(R.id.more_user_login);
		TextView username = (TextView)findViewById(R.id.more_user_username);
		ImageView image = (ImageView)findViewById(R.id.more_user_islogin);
		
		AppContext ac = (AppContext)getApplication();
		UserBjy user = ac.getLoginInfo();
		// Logged-in state is decided only by a non-null username. getLoginInfo() must return a
		// non-null UserBjy, because it is dereferenced directly.
		if(user.getUsername() != null){
			islogin.setText("已登录");
			islogin.setTextColor(getResources().getColor(R.color.green));
			username.setText(user.getUsername());
			username.setTextColor(Color.BLUE);
			image.setImageResource(R.drawable.havelogin);
		}else{
			islogin.setText("未登录");
			islogin.setTextColor(getResources().getColor(R.color.red));
			username.setText("点击登录");
			image.setImageResource(R.drawable.nologin);
		}
		
	
		
	}

	/**
	 * One listener type serves every row, and its behaviour is fixed by the index given at
	 * construction. The branches are separate ifs, but their indices are mutually exclusive, so at
	 * most one runs per click.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int index) {
			this.index = index;
		}

		// 按钮点击事件
		@Override
		public void onClick(View v) {
			if (index == 0) {
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, Aboout_usctivity.class);
				 startActivity(intent);
				 overridePendingTransition(R.anim.slide_left,R.anim.slide_right);
			}
			
			if(index == 2) {
				 UpdateManager manager = new UpdateManager(MoreActivity.this);
	             manager.checkUpdate();
			}
			
			if(index == 3) {
				AppContext ac = (AppContext)getApplication();
				UserBjy user = ac.getLoginInfo();
				// When a username is already stored, tapping the user row does nothing.
				if(user.getUsername() == null){         //用户没有登录，则进行登录界面
				   UIHelper.showLoginDialog(MoreActivity.this);
				}
			}
			
			if(index == 4) {
				AppContext ac = (AppContext)getApplication();
				// Login info is cleared before the activity finishes. onCreate re-reads the
				// status, so the next time this screen opens it shows the logged-out state.
				ac.cleanLoginInfo();
				MoreActivity.this.finish();
			}
			
		}
	}
	
	 /**
	  * Asks the PackageManager about this app's own package with flags 0 and returns its
	  * versionName. It returns "" when the name is null or empty. On any exception it logs under
	  * the tag VersionInfo and returns "".
	  */
	 public static String getAppVersionName(Context context) {
	        String versionName = "";
	        try {
	            // ---get the package info---
	            PackageManager pm = context.getPackageManager();
	            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	            versionName = pi.versionName;
	            if (versionName == null || versionName.length() <= 0) {
	                return "";
	            }
	        } catch (Exception e) {
	            Log.e("VersionInfo", "Exception", e);
	        }
	        return versionName;
	    }
	
}

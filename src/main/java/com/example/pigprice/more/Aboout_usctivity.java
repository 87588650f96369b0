package com.example.pigprice.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.pigprice.R;

public class Aboout_usctivity extends Activity {

	private Button goback_btn;
	/**
	 * This text is placed into the view once, in onCreate.
	 */
	String js = "版权声明\n"
			+ "本软件由山东猪业信息服务系统是由示例农业服务中心全权所有。\n"
			+ "软件设有 今日报价，最新资讯，我要报价，价格查询等功能。";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboout_usctivity);
		TextView text_js = (TextView) findViewById(R.id.text_js);
		text_js.setText(js);
		goback_btn = (Button)findViewById(R.id.about_us_back);
		goback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The on-screen button behaves like the system back key.
				onBackPressed();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.aboout_usctivity, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

}

/*
 * Shows today's prices and their changes for three categories, plus a list of price-info lines;
 * both are fetched on background threads and applied on the UI thread through runOnUiThread.
 * init_first reads a semicolon-separated string of records, each comma-separated with the price in
 * field 1 and the change in field 3, and keeps the records in priceargs. Tapping one of the three
 * rows opens TodayPriceDetail with that row's index and raw record, which does something only once
 * priceargs has arrived. Two buttons open PriceIndexActivity or go back.
 */
package com.example.pigprice;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class TodayCollectPriceActivity extends BaseActivity {
	private ArrayAdapter<String> mAdapter;
	ListView listView;
	private Button goback_btn;
	/**
	 * Null until the init_first fetch returns; written and read only on the UI thread.
	 */
	private String[] priceargs;
	TextView tp_wsy;
	TextView tp_nsy;
	TextView tp_tz;
	TextView change_wsy;
	TextView change_nsy;
	TextView change_tz;
	TextView lb_tz;
	TextView lb_nsy;
	TextView lb_wsy;
	TextView yp_wsy;
	TextView yp_nsy;
	TextView yp_tz;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.todayprice);
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// Both fetches start only with an active network; otherwise a toast is shown, the views
		// keep their layout text, and the row taps do nothing because priceargs stays null.
		if (info != null && info.isAvailable()) {
			init_first();
			try {
				init();
			} catch (JSONException e) {
			}
		} else {
			Toast.makeText(this, "无互联网连接", Toast.LENGTH_SHORT).show();
		}
		Button go_to_list = (Button) findViewById(R.id.go_to_list);
		go_to_list.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TodayCollectPriceActivity.this,PriceIndexActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			}
		});
		
		//返回事件处理
		goback_btn = (Button)findViewById(R.id.todayprice_back);
		goback_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		View wsyview =findViewById(R.id.todayprice_wsy);
		View nsyview =findViewById(R.id.todayprice_nsy);
		View tzview =findViewById(R.id.todayprice_tz);
		
		wsyview.setOnClickListener(new MyOnClickListener(0));
		nsyview.setOnClickListener(new MyOnClickListener(1));
		tzview.setOnClickListener(new MyOnClickListener(2));

	}
	
	public void init_first(){
		tp_wsy = (TextView) findViewById(R.id.tp_wsy);
		change_wsy = (TextView)findViewById(R.id.change_wsy); 
		tp_nsy = (TextView) findViewById(R.id.tp_nsy);
		change_nsy = (TextView)findViewById(R.id.change_nsy); 
		tp_tz = (TextView) findViewById(R.id.tp_tz);
		change_tz = (TextView)findViewById(R.id.change_tz); 
		final String url = AppContext.getServer() + "/servlet/todayPrice";
		new Thread(new Runnable() {
			public void run() {
				String result = null;
				try {
					HttpClient mHttpClient = new DefaultHttpClient();
					HttpParams httpParams = mHttpClient.getParams();
					// Connect timeout of 3 seconds and read timeout of 5 seconds; a timeout
					// arrives as an IOException.
					HttpConnectionParams.setConnectionTimeout(httpParams,3 * 1000);
					HttpConnectionParams.setSoTimeout(httpParams, 5 * 1000);
					HttpGet mHttpGet = new HttpGet(url);
					HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
					if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
						result = EntityUtils.toString(mHttpResponse.getEntity(), "gbk");
					}
				} catch (ClientProtocolException e) {
					// These messages and the empty string used for null contain no "," so they
					// split into a single short record that the loop skips. priceargs still
					// receives that one-element array.
					result = "网络异常1";
				} catch (IOException e) {
					result = "网络异常2";
				}
				if (result == null) {
					result = "";
				}
				final String[] args = result.split(";");
				runOnUiThread(new Runnable() {
					public void run() {
						priceargs = args;
					    // Records map to rows by position: 0 is the wsy row, 1 is nsy and 2 is tz;
					    // any further records are ignored. Example: "a,12.5,b,-0.3" shows 12.5
					    // with the change -0.3 in green, and a change without "-" shows in red. A
					    // price of "null" shows 暂无报价 and a change of "notrend" shows "----".
					    for(int i=0;i<priceargs.length;i++){
					    	String[] price = priceargs[i].split(",");
					    	// Records with fewer than 4 fields are skipped, so price[1] and
					    	// price[3] are always in range below.
					    	if(price.length < 4){
					    		continue;
					    	}
					    	for(int j =0;j<price.length;j++){
					    		if(i == 0){
					    			if(price[1].equals("null")){
					    				tp_wsy.setText("暂无报价");
					    			}else{
					    				tp_wsy.setText(price[1]);
					    			}
					    			if(price[3].equals("notrend")){
					    				change_wsy.setText("----");
					    			}else{
					    				change_wsy.setText(price[3]);
						    			if(price[3].indexOf("-")>-1){
						    				change_wsy.setTextColor(Color.GREEN);
						    			}else{
						    				change_wsy.setTextColor(Color.RED);
						    			}
					    			}
					    		}
					    		if(i == 1){
					    			if(price[1].equals("null")){
					    				tp_nsy.setText("暂无报价");
					    			}else{
					    				tp_nsy.setText(price[1]);
					    			}
					    			if(price[3].equals("notrend")){
					    				change_nsy.setText("----");
					    			}else{
					    				change_nsy.setText(price[3]);
						    			if(price[3].indexOf("-")>-1){
						    				change_nsy.setTextColor(Color.GREEN);
						    			}else{
						    				change_nsy.setTextColor(Color.RED);
						    			}
					    			}
					    		}
					    		if(i == 2){
					    			if(price[1].equals("null")){
					    				tp_tz.setText("暂无报价");
					    			}else{
					    				tp_tz.setText(price[1]);
					    			}
					    			if(price[3].equals("notrend")){
					    				change_tz.setText("----");
					    			}else{
					    				if(price[3].indexOf("-")>-1){
						    				change_tz.setTextColor(Color.GREEN);
						    			}else{
						    				change_tz.setTextColor(Color.RED);
						    			}
					    				change_tz.setText(price[3]);
					    			}
					    		}
					    	}
					    }
					}
				});
			}
		}).start();
	}

	public void init() throws JSONException {
		listView = (ListView) findViewById(R.id.todayprice_listview);
		final String url = AppContext.getServer() + "/servlet/todayPriceInfo";
		new Thread(new Runnable() {
			public void run() {
				String result = null;
				try {
					HttpClient mHttpClient = new DefaultHttpClient();
					HttpParams httpParams = mHttpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams,3 * 1000);
					HttpConnectionParams.setSoTimeout(httpParams, 5 * 1000);
					HttpGet mHttpGet = new HttpGet(url);
					HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
					if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
						result = EntityUtils.toString(mHttpResponse.getEntity(), "gbk");
					}
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}
				// A failed request or a non-200 status gives an empty array and an empty list;
				// otherwise each semicolon-separated piece becomes one list row.
				final String[] priceInfo = result == null ? new String[0] : result.split(";");
				runOnUiThread(new Runnable() {
					public void run() {
						mAdapter = new ArrayAdapter<String>(TodayCollectPriceActivity.this, R.layout.todayprice_item,priceInfo);

						listView.setCacheColorHint(Color.TRANSPARENT);

						listView.setAdapter(mAdapter);
					}
				});
			}
		}).start();
	}
	
	/**
	 * The index (0 to 2) matches the record order used by init_first.
	 */
	public class MyOnClickListener implements View.OnClickListener{
		private int index = 0;
		public MyOnClickListener(int position){
			index = position;
		}

		public void onClick(View v) {
			// Ignores taps before the data arrives, or when fewer records came back than this
			// row's index needs.
			if (priceargs == null || index >= priceargs.length) {
				return;
			}
			Intent intent = new Intent();
			intent.setClass(TodayCollectPriceActivity.this,TodayPriceDetail.class);
			intent.putExtra("index", index);
			intent.putExtra("priceinfo", priceargs[index]);
			startActivity(intent);
		}
	}
}

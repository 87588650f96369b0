/*
 * Shows the details of one collected price quote. onCreate reads the "wid" extra and starts a
 * worker thread that calls getPriceDetail, which does a blocking HTTP GET to the server's
 * todayPrice_detail servlet and maps the JSON reply onto a PriceCollectBean. The worker stores the
 * result in the bean field and then fills the image and text views inside runOnUiThread. A null
 * bean, from a failed request, a non-200 status or a JSON error, leads to a toast and the views
 * are left unfilled.
 */
package com.example.pigprice;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectPriceDetailActivity extends BaseActivity{

	private TextView username,phone,want,lb,price,time,local;
	private TextView title;
	private PriceCollectBean bean;
	private ImageView img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_price_detail);
		
		// The extra is cast to String, so the caller must put a String under "wid". A missing
		// extra yields null, and the request URL then ends in "wid=null".
		final String priceid = (String) this.getIntent().getSerializableExtra("wid");
		new Thread(new Runnable() {
			public void run() {
				try {
					// This runs off the UI thread because the HTTP call blocks. A JSONException is
					// only printed and leaves bean null, and the UI block below reports that.
					bean = getPriceDetail(priceid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (bean == null) {
							Toast.makeText(CollectPriceDetailActivity.this, "获取报价详情失败", Toast.LENGTH_SHORT).show();
							return;
						}
						img = (ImageView)findViewById(R.id.image_title);
						// sx picks the header image, with "1" to "4" mapping to four drawables.
						// Any other value leaves the image background as the layout set it, and a
						// null sx would throw here.
						if(bean.getSx().equals("1")){
							img.setBackgroundResource(R.drawable.fz);
						}
						if(bean.getSx().equals("2")){
							img.setBackgroundResource(R.drawable.corn);
						}
						if(bean.getSx().equals("3")){
							img.setBackgroundResource(R.drawable.bean);
						}
						if(bean.getSx().equals("4")){
							img.setBackgroundResource(R.drawable.zz);
						}
						username=(TextView)findViewById(R.id.pricedetail_username);
						username.setText(bean.getNickname());
		
						phone = (TextView)findViewById(R.id.pricedetail_phone);
						// A phone_show of "0" shows the mobile number. Any other value shows a
						// notice that the user keeps the contact private.
						if(bean.getPhone_show().equals("0")){
							phone.setText(bean.getMobilephone());
						}else{
							phone.setText("该用户不公开联系方式");
						}
		
						want = (TextView)findViewById(R.id.pricedetail_want);
						// getPriceDetail calls setUserid a second time with the "want" field, so
						// this shows the want value and not the wid.
						want.setText(bean.getUserid());
		
						title = (TextView)findViewById(R.id.pricedetail_title);
						title.setText(bean.getTitle());
		
						lb = (TextView)findViewById(R.id.pricedetail_lb);
						lb.setText(bean.getType());
		
						price = (TextView)findViewById(R.id.pricedetail_price);
						price.setText(bean.getPrice());
		
						local = (TextView)findViewById(R.id.pricedetail_local);
						// Province, cs and qx are joined with no separator between them.
						local.setText(bean.getProvince()+bean.getCs()+bean.getQx());
		
						time = (TextView)findViewById(R.id.pricedetail_time);
						time.setText(bean.getTime());
					}
				});
			}
		}).start();
		
		// The back button is wired on the UI thread straight away, without waiting for the fetch,
		// so it works while loading.
		Button backbutton = (Button)findViewById(R.id.price_detail);
	    backbutton.setOnClickListener(new Button.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.collect_price_detail, menu);
		return true;
	}
	 /**
	  * Blocking fetch that must run off the UI thread. It returns null when the request throws or
	  * the status isn't 200. It throws JSONException when the body is not a JSON object or lacks
	  * any of the read keys, because getString fails on a missing key.
	  */
	 public PriceCollectBean getPriceDetail(String wid) throws JSONException{
	    	// wid is appended as-is, so it must already be URL-safe.
	    	String url = AppContext.getServer() + "/servlet/todayPrice_detail?"+"wid="+wid;
	    	 HttpClient httpClient;
	    	 String result = null;
	    	try {
	    		httpClient =  new DefaultHttpClient();  
		        HttpGet httpGet = new HttpGet(url);
		        HttpResponse response = httpClient.execute(httpGet);
		        // Only a 200 response reads the body, decoded as UTF-8. Any other status leaves
		        // result null.
		        if(response.getStatusLine().getStatusCode() == 200){
		        	result = EntityUtils.toString(response.getEntity(), "utf-8");
		        }
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	if (result == null) {
	    		return null;
	    	}
	    	//解析json
	    	JSONObject jsonObject = new JSONObject(result);
	    	PriceCollectBean bean = null;
	    	if(jsonObject != null){
	    		bean = new PriceCollectBean();
	    		bean.setUserid(jsonObject.getString("wid"));//该项表示id
	    		bean.setType(jsonObject.getString("type"));
	    		bean.setTitle(jsonObject.getString("title"));
				bean.setPrice(jsonObject.getString("price"));
				bean.setUnits(jsonObject.getString("units"));
				bean.setTime(jsonObject.getString("collect_time"));
				bean.setNickname(jsonObject.getString("nickname"));
				bean.setProvince(jsonObject.getString("province"));
				bean.setCs(jsonObject.getString("cs"));
				bean.setQx(jsonObject.getString("qx"));
				bean.setMobilephone(jsonObject.getString("mobilephone"));
				bean.setPhone_show(jsonObject.getString("phone_show"));
				// This second setUserid replaces the "wid" value stored above, so the bean's
				// userid ends up holding "want".
				bean.setUserid(jsonObject.getString("want"));
				bean.setSx(jsonObject.getString("sx"));
				
	    	}
			return bean;
	        	
	    }

}

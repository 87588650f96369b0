/*
 * Collects a user's price quotes for fattening pigs, piglets, corn and soybean meal across four
 * tabs, then submits them to the server. onCreate builds the TabHost from the collectprice_obj
 * layout, reads the user's profile bean from the "bean" extra, fills the piglet weight spinners,
 * and wires the save and cancel buttons. On save, getAllPriceCollect merges the profile fields
 * with every price and amount field and its type code into one map. checkPriceInfo then requires
 * at least one price, and postRequest form-posts the map on a worker thread. The reply's "state"
 * decides between returning to CollectPriceActivity with a thank-you message and showing a failure
 * toast.
 */
package com.example.pigprice;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CollectPriceTableActivity extends TabActivity{

	private TabHost tabHost;
	private Spinner spinner_wsyzz;
	/**
	 * Backing list for the first piglet spinner. It is filled only by init_spinner_zz, so a second
	 * call would duplicate the entries.
	 */
	private List<SpinnerData> list_wsyzz = new ArrayList<SpinnerData>();
	private ArrayAdapter<SpinnerData> adapter_wsyzz;
	
	private Spinner spinner_nsyzz;
	private List<SpinnerData> list_nsyzz = new ArrayList<SpinnerData>();
	private ArrayAdapter<SpinnerData> adapter_nsyzz;
	
	private Spinner spinner_tzzz;
	private List<SpinnerData> list_tzzz = new ArrayList<SpinnerData>();
	private ArrayAdapter<SpinnerData> adapter_tzzz;
	
	/**
	 * Profile from the "bean" extra. getAllPriceCollect dereferences it on every save, so the
	 * extra must be present.
	 */
	private PriceCollectBean bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 tabHost=getTabHost();
		 tabHost.setBackgroundColor(Color.argb(150, 22, 70, 150));
	     // Inflating with attach set to true places tab1 to tab4 under the tab content view, which
	     // lets setContent(R.id.tabN) resolve those ids.
	     LayoutInflater.from(this).inflate(R.layout.collectprice_obj, tabHost.getTabContentView(), true);
	     tabHost.addTab(tabHost.newTabSpec("t1").setIndicator("肥猪",getResources().getDrawable(R.drawable.tabhost_fz)).setContent(R.id.tab1));
	     tabHost.addTab(tabHost.newTabSpec("t2").setIndicator("仔猪",getResources().getDrawable(R.drawable.tabhost_zz)).setContent(R.id.tab2));
	     tabHost.addTab(tabHost.newTabSpec("t3").setIndicator("玉米",getResources().getDrawable(R.drawable.tabhost_corn)).setContent(R.id.tab3));
	     tabHost.addTab(tabHost.newTabSpec("t4").setIndicator("豆粕",getResources().getDrawable(R.drawable.tabhost_bean)).setContent(R.id.tab4));
	     this.setContentView(tabHost);
	     tabHost.setCurrentTabByTag("t1");
	     // Styles the tabs once for the initial tab, t1. After that, the listener restyles them on
	     // every tab change.
	     updateTab(tabHost);
	     tabHost.setOnTabChangedListener(new OnTabChangedListener());
	     bean = (PriceCollectBean)this.getIntent().getSerializableExtra("bean");
	     
	     //初始化仔猪等级
	    this.init_spinner_zz();
	    Button savePrice = (Button)findViewById(R.id.savePrice);
	    savePrice.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The map is built on the UI thread because it reads EditTexts. The worker thread
				// below only uses the finished map.
				Map<String,String> map = getAllPriceCollect();
					// Blocks the submit when all twelve price fields are empty. Amount fields
					// alone do not count.
					if(checkPriceInfo(map)==false){
						Toast.makeText(CollectPriceTableActivity.this,"您还没有填写报价对象！",Toast.LENGTH_LONG).show();
					}else{
						final String url = AppContext.getServer() + "/servlet/saveCollectPrice";
						new Thread(new Runnable() {
							public void run() {
								// postRequest returns "" on a non-200 status or on any exception,
								// so the parse below must cope with an empty string.
								final String responseJson = postRequest(url, map);
								runOnUiThread(new Runnable() {
									public void run() {
										String state = "";
										try {
											// An empty or non-JSON reply throws here and shows the
											// error toast. state then stays "", so the "提交失败"
											// toast also appears.
											JSONObject jsob = new JSONObject(responseJson);
											state = jsob.getString("state");
										} catch (JSONException e) {
											Toast.makeText(CollectPriceTableActivity.this, "出错了。。。。",Toast.LENGTH_LONG).show();
										}
										//成功或者失败
										if(state.equals("ok")){
											//直接返回到报价
											onBackPressed();
											// onBackPressed has already closed this screen.
											// CollectPriceActivity is then started with the
											// thank-you text in its "state" extra.
											Intent intent = new Intent();
											intent.putExtra("state", "报价成功，感谢你对天天猪价的支持！");
											intent.setClass(CollectPriceTableActivity.this, CollectPriceActivity.class);
							 				startActivity(intent);
										}else{
											//失败
											Toast.makeText(CollectPriceTableActivity.this, "提交失败", Toast.LENGTH_LONG).show();
										}
									}
								});
							}
						}).start();
						
					}
					
				}
			});
	    
	    // Cancel only navigates back and sends nothing.
	    Button qx = (Button)findViewById(R.id.qxbj);
	    qx.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//取消报价
				onBackPressed();
			}
		});
	}
	
	/**
	 * Must run on the UI thread with bean set. Every price key is always present, holding "" for
	 * an empty field, which checkPriceInfo relies on. Each price/amount pair gets a type code:
	 * fattening pigs use "1_n", corn "2_n" and soybean meal "3_n", for example corn_2_type is
	 * "2_2". Piglet types come from the spinner fields and are null if no selection has been
	 * reported.
	 */
	public Map<String,String> getAllPriceCollect(){
		Map<String,String> map = new HashMap<String,String>();
		//获取基本信息
		 map.put("name",bean.getNickname());
		 map.put("phone", bean.getMobilephone());
		 map.put("show", bean.getPhone_show());
		 map.put("province", bean.getProvince());
		 map.put("cs", bean.getCs());
		 map.put("qx", bean.getQx());
		 // The "want" key carries the profile's title.
		 map.put("want",bean.getTitle());
		//获取肥猪的报价信息
		 EditText price_wsy = (EditText)findViewById(R.id.price_wsy);
		 EditText amount_wsy = (EditText)findViewById(R.id.amount_wsy);
		 map.put("wsy_price", price_wsy.getText().toString());
		 map.put("wsy_amount",amount_wsy.getText().toString());
		 map.put("wsy_type", "1_1");
		 
		 EditText price_nsy = (EditText)findViewById(R.id.price_nsy);
		 EditText amount_nsy = (EditText)findViewById(R.id.amount_nsy);
		 map.put("nsy_price", price_nsy.getText().toString());
		 map.put("nsy_amount",amount_nsy.getText().toString());
		 map.put("nsy_type","1_2");
		 
		 EditText price_tz = (EditText)findViewById(R.id.price_tz);
		 EditText amount_tz = (EditText)findViewById(R.id.amount_tz);
		 map.put("tz_price", price_tz.getText().toString());
		 map.put("tz_amount", amount_tz.getText().toString());
		 map.put("tz_type","1_3");
		 
		//获取玉米的报价信息
		 EditText price_corn_1 = (EditText)findViewById(R.id.price_corn_1);
		 EditText amount_corn_1 = (EditText)findViewById(R.id.amount_corn_1);
		 map.put("corn_1_price",price_corn_1.getText().toString());
		 map.put("corn_1_amount",amount_corn_1.getText().toString());
		 map.put("corn_1_type","2_1");
		 
		 EditText price_corn_2 = (EditText)findViewById(R.id.price_corn_2);
		 EditText amount_corn_2 = (EditText)findViewById(R.id.amount_corn_2);
		 map.put("corn_2_price",price_corn_2.getText().toString());
		 map.put("corn_2_amount",amount_corn_2.getText().toString());
		 map.put("corn_2_type", "2_2");
		 
		 EditText price_corn_3 = (EditText)findViewById(R.id.price_corn_3);
		 EditText amount_corn_3 = (EditText)findViewById(R.id.amount_corn_3);
		 map.put("corn_3_price",price_corn_3.getText().toString());
		 map.put("corn_3_amount",amount_corn_3.getText().toString());
		 map.put("corn_3_type","2_3");
		 
		//获取豆粕的报价信息
		 EditText price_bean_1 = (EditText)findViewById(R.id.price_bean_1);
		 EditText amount_bean_1 = (EditText)findViewById(R.id.amount_bean_1);
		 map.put("bean_1_price",price_bean_1.getText().toString());
		 map.put("bean_1_amount",amount_bean_1.getText().toString());
		 map.put("bean_1_type","3_1");
		 
		 EditText price_bean_2 = (EditText)findViewById(R.id.price_bean_2);
		 EditText amount_bean_2 = (EditText)findViewById(R.id.amount_bean_2);
		 map.put("bean_2_price",price_bean_2.getText().toString());
		 map.put("bean_2_amount",amount_bean_2.getText().toString());
		 map.put("bean_2_type","3_2");
		 
		 EditText price_bean_3 = (EditText)findViewById(R.id.price_bean_3);
		 EditText amount_bean_3 = (EditText)findViewById(R.id.amount_bean_3);
		 map.put("bean_3_price",price_bean_3.getText().toString());
		 map.put("bean_3_amount",amount_bean_3.getText().toString());
		 map.put("bean_3_type","3_3");
		
		//获取仔猪的报价信息
		 EditText price_wsyzz = (EditText)findViewById(R.id.price_wsyzz);
		 EditText amount_wsyzz = (EditText)findViewById(R.id.amount_wsyzz);
		 map.put("wsyzz_price",price_wsyzz.getText().toString());
		 map.put("wsyzz_amount",amount_wsyzz.getText().toString());
		 // The weight code is the last selection the spinner listener stored, for example "4_1_2"
		 // for the second band.
		 map.put("wsyzz_type",this.wsyzz_type);
		 
		 EditText price_nsyzz = (EditText)findViewById(R.id.price_nsyzz);
		 EditText amount_nsyzz = (EditText)findViewById(R.id.amount_nsyzz);
		 map.put("nsyzz_price",price_nsyzz.getText().toString());
		 map.put("nsyzz_amount",amount_nsyzz.getText().toString());
		 map.put("nsyzz_type",this.nsyzz_type);
		 
		 EditText price_tzzz = (EditText)findViewById(R.id.price_tzzz);
		 EditText amount_tzzz = (EditText)findViewById(R.id.amount_tzzz);
		 map.put("tzzz_price",price_tzzz.getText().toString());
		 map.put("tzzz_amount",amount_tzzz.getText().toString());
		 map.put("tzzz_type",this.tzzz_type);
		 
		return map;
	}
	
/**
 * post and client are static, so every call of postRequest overwrites the same two fields.
 */
private static HttpPost post;
static HttpClient client;
/**
 * Form-encodes every map entry as UTF-8 and POSTs it to url. It returns the body on status 200,
 * and "" on any other status or any exception.
 */
public static String postRequest(String url,Map<String,String> rawParams){
    	String result = "";
    	client = new DefaultHttpClient();
        try {
        	post = new HttpPost(url);
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        // Parameter order follows HashMap iteration and is not fixed.
	        for(String key : rawParams.keySet()){
	        	params.add(new BasicNameValuePair(key,rawParams.get(key)));
	        }
	        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	 
	        HttpResponse httpResponse = client.execute(post);
	        if(httpResponse.getStatusLine().getStatusCode() == 200){
	            result = EntityUtils.toString(httpResponse.getEntity());
	        }
        }catch (Exception e){
        	e.printStackTrace();
        }finally{
        	// Shutting down in finally releases the connections even when execute throws. Each
        	// call therefore uses a fresh client.
        	client.getConnectionManager().shutdown();
        }
        return result;
    }
	
   /**
    * Must run after the tab content is inflated, because it looks up the spinners by id. Each list
    * gets three weight bands coded "4_g_b", where g is 1 to 3 for the spinner and b is 1 to 3 for
    * the band. For example, the nsyzz spinner's second entry is "4_2_2". The adapters display each
    * item's toString().
    */
   public void init_spinner_zz(){
	   
	    this.list_wsyzz.add(new SpinnerData("4_1_1","10-15公斤"));
	    this.list_wsyzz.add(new SpinnerData("4_1_2","15-20公斤"));
	    this.list_wsyzz.add(new SpinnerData("4_1_3","20-30公斤"));
	    
	    this.list_nsyzz.add(new SpinnerData("4_2_1","10-15公斤"));
	    this.list_nsyzz.add(new SpinnerData("4_2_2","15-20公斤"));
	    this.list_nsyzz.add(new SpinnerData("4_2_3","20-30公斤"));
	    
	    this.list_tzzz.add(new SpinnerData("4_3_1","10-15公斤"));
	    this.list_tzzz.add(new SpinnerData("4_3_2","15-20公斤"));
	    this.list_tzzz.add(new SpinnerData("4_3_3","20-30公斤"));
		 
	    spinner_wsyzz = (Spinner)findViewById(R.id.spinner_wsyzz);
	    spinner_nsyzz = (Spinner)findViewById(R.id.spinner_nsyzz);
	    spinner_tzzz = (Spinner)findViewById(R.id.spinner_tzzz);
	           
	    // 将可选内容与ArrayAdapter连接起来  
	    adapter_wsyzz = new ArrayAdapter<SpinnerData>(this, android.R.layout.simple_spinner_item, this.list_wsyzz);
	    adapter_nsyzz = new ArrayAdapter<SpinnerData>(this, android.R.layout.simple_spinner_item,this.list_nsyzz);
	    adapter_tzzz = new ArrayAdapter<SpinnerData>(this, android.R.layout.simple_spinner_item,this.list_tzzz);
		  
	    // 设置下拉列表的风格    
	    adapter_wsyzz.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    adapter_nsyzz.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    adapter_tzzz.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
		//将adapter添加到spinner中  
	    spinner_wsyzz.setAdapter(adapter_wsyzz); 
	    spinner_nsyzz.setAdapter(adapter_nsyzz);
	    spinner_tzzz.setAdapter(adapter_tzzz);
		
		   //添加事件Spinner事件监听    
	    spinner_wsyzz.setOnItemSelectedListener(new Spinner_wsyzzListener());  
	    spinner_nsyzz.setOnItemSelectedListener(new Spinner_nsyzzListener());
	    spinner_tzzz.setOnItemSelectedListener(new Spinner_tzzzListener());
		  
		  
	    spinner_wsyzz.setVisibility(View.VISIBLE); 
	    spinner_nsyzz.setVisibility(View.VISIBLE); 
	    spinner_tzzz.setVisibility(View.VISIBLE); 
   }
   class Spinner_wsyzzListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Stores the selected item's value code, not its label or position, and
			// getAllPriceCollect reads it at save time.
			wsyzz_type = ((SpinnerData) spinner_wsyzz.getSelectedItem()).getValue();
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	   
   }
   
   class Spinner_nsyzzListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Same pattern for the second piglet spinner, writing nsyzz_type.
			nsyzz_type = ((SpinnerData) spinner_nsyzz.getSelectedItem()).getValue();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	   
   }
   
   class Spinner_tzzzListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Same pattern for the third piglet spinner, writing tzzz_type.
			tzzz_type = ((SpinnerData) spinner_tzzz.getSelectedItem()).getValue();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	   
   }
   
   /**
    * Weight codes written by the three spinner listeners. Each stays null until its spinner
    * reports a selection.
    */
   String wsyzz_type;
   String nsyzz_type;
   String tzzz_type;
   
   @SuppressLint("NewApi")
@SuppressWarnings("deprecation")
   public boolean checkPriceInfo(Map<String,String> map){
	    String wsy_price = map.get("wsy_price");
	    String nsy_price = map.get("nsy_price");
	    String tz_price = map.get("tz_price");
	    String corn_1_price = map.get("corn_1_price");
	    String corn_2_price = map.get("corn_2_price");
	    String corn_3_price = map.get("corn_3_price");
	    String bean_1_price = map.get("bean_1_price");
	    String bean_2_price = map.get("bean_2_price");
	    String bean_3_price = map.get("bean_3_price");
	    String wsyzz_price = map.get("wsyzz_price");
	    String nsyzz_price = map.get("nsyzz_price");
	    String tzzz_price = map.get("tzzz_price");
	    
	   if(!wsy_price.isEmpty()||!nsy_price.isEmpty()||!tz_price.isEmpty()||
			  !corn_1_price.isEmpty()||!corn_2_price.isEmpty()||!corn_3_price.isEmpty()
			  ||!bean_1_price.isEmpty()||!bean_2_price.isEmpty()||!bean_3_price.isEmpty()||
			  !wsyzz_price.isEmpty()||!nsyzz_price.isEmpty()||!tzzz_price.isEmpty()){
		   return true;
	   }else{
		   return false;
	   }
    
   }
   
   /**
    * Re-selects the tab by tag, then restyles all tabs so the highlight follows the selection.
    */
   class OnTabChangedListener implements TabHost.OnTabChangeListener{

		@Override
		public void onTabChanged(String tabId) {
			//更新当前状态
			tabHost.setCurrentTabByTag(tabId);
			//更新所有TAB的样式
			updateTab(tabHost);
		}
		
	}
	
	/**
	 * Applies to each tab indicator 16pt serif italic title text and a top icon padding of 15. The
	 * current tab gets the title_bar background with orange text, and every other tab gets
	 * maintab_toolbar_bg with white text. It relies on each indicator containing the default
	 * android.R.id.title and android.R.id.icon views.
	 */
	private void updateTab(TabHost tabhost){
		for(int i = 0;i<tabhost.getTabWidget().getChildCount();i++){
			View view =tabhost.getTabWidget().getChildAt(i);
			TextView tv=(TextView)tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextSize(16);
			tv.setTypeface(Typeface.SERIF,Typeface.ITALIC);
			ImageView imgView =(ImageView)tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.icon);
			imgView.setPadding(0, 15, 0, 0);
			if(tabhost.getCurrentTab()==i){
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar));//选中状态
				tv.setTextColor(this.getResources().getColorStateList(android.R.color.holo_orange_dark));
				
			}else{
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.maintab_toolbar_bg));//不选中状态
				tv.setTextColor(this.getResources().getColorStateList(android.R.color.white));
			}
		}
	}
}

/*
 * Shows a bottom popup of cascading filter spinners for variety, variety sub-category, province,
 * city, district and time range, and passes the Go button's click to the caller. The constructor
 * inflates the layout, and init then fills the fixed variety and time lists and starts
 * SpinnerLoader instances that fill the province and city adapters from the server. Nested
 * listeners copy each chosen item's value into a string field. Choosing a variety rebuilds the
 * sub-category spinner from getPzLb, choosing a city reloads the district spinner through
 * getQxList, and only province "SD" shows the city and district spinners. The three server fetches
 * share one pattern: an HTTP GET, a GBK-decoded body, and a JSON array of objects whose qybm
 * becomes the code and qymc the label.
 */
package com.example.pigprice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPicPopupWindow extends PopupWindow {

	private View mMenuView;
	/**
	 * Backing lists for the spinner adapters; list_pz_lb and list_qx are replaced with new lists
	 * by the variety and city listeners rather than cleared.
	 */
	List<SpinnerData> list_pz = new ArrayList<SpinnerData>();
	List<SpinnerData> list_pz_lb = new ArrayList<SpinnerData>();
	List<SpinnerData> list_pro = new ArrayList<SpinnerData>();
	List<SpinnerData> list_city = new ArrayList<SpinnerData>();
	List<SpinnerData> list_qx = new ArrayList<SpinnerData>();
	List<SpinnerData> list_sj = new ArrayList<SpinnerData>();
	private Spinner spinner_pz;
	private Spinner spinner_pz_lb;
	private Spinner spinner_pro;
	private Spinner spinner_city;
	private Spinner spinner_qx;
	private Spinner spinner_sj;
	private ArrayAdapter<SpinnerData> adapter_pz;
	private ArrayAdapter<SpinnerData> adapter_pz_lb;
	private ArrayAdapter<SpinnerData> adapter_pro;
	private ArrayAdapter<SpinnerData> adapter_city;
	private ArrayAdapter<SpinnerData> adapter_qx;
	private ArrayAdapter<SpinnerData> adapter_sj;
	/**
	 * Selected codes, empty until the matching listener stores the chosen SpinnerData value.
	 */
	private String pz="";
	private String pz_lb="";
	private String pro="";
	private String city ="";
	private String qx ="";
	private String sj="";
	/**
	 * Kept so nested listeners can build adapters after construction has finished.
	 */
	private Context cont;
	/**
	 * Takes the caller's Go-button click listener and the time spinner's listener; the qxListener
	 * argument is not attached to anything here.
	 */
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick,AdapterView.OnItemSelectedListener sjListener,AdapterView.OnItemSelectedListener qxListener) {
		super(context);
		cont = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.price_index_tiaojian, null);
		Button go = (Button) mMenuView.findViewById(R.id.go_jgdt);
		go.setOnClickListener(itemsOnClick);
		try {
			// Must run after the inflate because it looks up the spinners inside mMenuView; a
			// JSONException here is only printed, and the popup is still configured and usable
			// with whatever was set up.
			init(context,sjListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// ARGB background: alpha 0xb0 (176 of 255) over black gives the dimmed area around the
		// panel.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// 点击弹出布局以外的区域时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Uses the top of pop_layout in mMenuView coordinates as the edge of the panel.
				// For example, with a top of 300, a release at y 120 dismisses the popup and a
				// release at y 450 does not. Returning true consumes every touch on the root view.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}
	
	
	/**
	 * Only the pz, pro, city and sj spinners get adapters here; pz_lb and qx get theirs later,
	 * from the variety and city listeners.
	 */
	@SuppressWarnings("deprecation")
	public void init(Activity context,AdapterView.OnItemSelectedListener sjListener) throws JSONException{
		spinner_pz = (Spinner) mMenuView.findViewById(R.id.spinner_pz);
		spinner_pz_lb = (Spinner) mMenuView.findViewById(R.id.spinner_pz_lb);
		spinner_pro = (Spinner) mMenuView.findViewById(R.id.spinner_pro);
		spinner_city = (Spinner) mMenuView.findViewById(R.id.spinner_city);
		spinner_qx = (Spinner) mMenuView.findViewById(R.id.spinner_quxian);
		spinner_sj = (Spinner) mMenuView.findViewById(R.id.spinner_sj);
		
		/**************品种*********************/
		list_pz.add(new SpinnerData("","请选择品种"));
		// Codes are not in display order; getPzLb keys its sub-category lists on these same codes
		// "1" to "4".
		list_pz.add(new SpinnerData("1","肥猪"));
		list_pz.add(new SpinnerData("4","仔猪"));
		list_pz.add(new SpinnerData("2","玉米"));
		list_pz.add(new SpinnerData("3","豆粕"));

		/**************时间*********************/
		list_sj.add(new SpinnerData("","请选择时间"));
		list_sj.add(new SpinnerData("2","48小时"));
		list_sj.add(new SpinnerData("3","72小时"));
		list_sj.add(new SpinnerData("7","近一周"));
		list_sj.add(new SpinnerData("15","近半个月"));
		
		adapter_pz = new ArrayAdapter<SpinnerData>(context,android.R.layout.simple_spinner_item,list_pz);
		adapter_pro = new ArrayAdapter<SpinnerData>(context,android.R.layout.simple_spinner_item,list_pro);
		adapter_city = new ArrayAdapter<SpinnerData>(context,android.R.layout.simple_spinner_item,list_city);
		adapter_sj = new ArrayAdapter<SpinnerData>(context,android.R.layout.simple_spinner_item,list_sj);

		adapter_pz.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter_pro.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter_city.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter_sj.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


		spinner_pz.setAdapter(adapter_pz);
		spinner_pro.setAdapter(adapter_pro);
		spinner_city.setAdapter(adapter_city);
		spinner_sj.setAdapter(adapter_sj);

		//添加Spinner事件监听   
		spinner_pz.setOnItemSelectedListener(new Spinner_pzListener());
		spinner_pro.setOnItemSelectedListener(new Spinner_provinceListener());
		spinner_city.setOnItemSelectedListener(new Spinner_csListener());
		spinner_sj.setOnItemSelectedListener(sjListener);

		/**************省份*********************/
		//省份地区编码获取
		new SpinnerLoader(adapter_pro) {
			protected List<SpinnerData> load() throws JSONException {
				return getProvinceList();
			}
		}.start();
		//城市地区编码获取
		new SpinnerLoader(adapter_city) {
			protected List<SpinnerData> load() throws JSONException {
				return getCityList();
			}
		}.start();
	}
	
	/**
	 * Spinner监听器
	 */
	class  Spinner_pzListener implements AdapterView.OnItemSelectedListener{  
		public void onItemSelected(AdapterView<?> parent,View view,int position,long id){  
			// With a real code, the sub-category spinner is shown and filled from getPzLb; a fresh
			// adapter and listener replace the previous ones on every selection. Example: 仔猪 with
			// code "4" yields nine weight-band entries from "4_1_1" to "4_3_3".
			pz = ((SpinnerData)spinner_pz.getSelectedItem()).getValue();
			if(pz != null && pz != ""){
				spinner_pz_lb.setVisibility(View.VISIBLE);
				try {
					list_pz_lb = getPzLb(pz);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				spinner_pz_lb.setVisibility(View.GONE);
			}
			adapter_pz_lb = new ArrayAdapter<SpinnerData>(cont,android.R.layout.simple_spinner_item,list_pz_lb);

			adapter_pz_lb.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);

			spinner_pz_lb.setAdapter(adapter_pz_lb);
			
			//添加Spinner事件监听   
			spinner_pz_lb.setOnItemSelectedListener(new Spinner_pz_lbListener());
		}  
		  
		public void onNothingSelected(AdapterView<?> arg0){  
			
		}  
	}  
	
	/**
	 * Spinner监听器
	 */
	class  Spinner_pz_lbListener implements AdapterView.OnItemSelectedListener{  
		public void onItemSelected(AdapterView<?> parent,View view,int position,long id){  
			pz_lb = ((SpinnerData)spinner_pz_lb.getSelectedItem()).getValue();
			
		}  
		  
		public void onNothingSelected(AdapterView<?> arg0){  
			
		}  
	}  
	
	/**
	 * Spinner监听器
	 */
	class  Spinner_provinceListener implements AdapterView.OnItemSelectedListener{  
		public void onItemSelected(AdapterView<?> parent,View view,int position,long id){  
			// Any province code other than "SD" hides both the city and district spinners.
			pro = ((SpinnerData)spinner_pro.getSelectedItem()).getValue();
			if(pro.equals("SD")){
				spinner_city.setVisibility(View.VISIBLE);
				spinner_qx.setVisibility(View.VISIBLE);
			}else{
				spinner_city.setVisibility(View.GONE);
				spinner_qx.setVisibility(View.GONE);
			}
			
		}  
		  
		public void onNothingSelected(AdapterView<?> arg0){  
			
		}  
	}  
	
	
	/**
	 * Spinner监听器
	 */
	class  Spinner_csListener implements AdapterView.OnItemSelectedListener{ 
		public void onItemSelected(AdapterView<?> parent,View view,int position,long id){
			city = ((SpinnerData)spinner_city.getSelectedItem()).getValue();
			// A new empty list and adapter are made on each city change, so the districts of the
			// previous city disappear at once while the loader fetches the new ones.
			list_qx = new ArrayList<SpinnerData>();
			adapter_qx = new ArrayAdapter<SpinnerData>(cont,android.R.layout.simple_spinner_item,list_qx);

			adapter_qx.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);

			spinner_qx.setAdapter(adapter_qx);
			
			//添加Spinner事件监听   
			spinner_qx.setOnItemSelectedListener(new Spinner_qxListener());
			if(city != null){
				// Final copy so the anonymous loader captures the city chosen at this selection.
				final String cs = city;
				new SpinnerLoader(adapter_qx) {
					protected List<SpinnerData> load() throws JSONException {
						return getQxList(cs);
					}
				}.start();//县区地区编码获取
			}
		}
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	}
	
	/**
	 * Spinner监听器
	 */
	class  Spinner_sjListener implements AdapterView.OnItemSelectedListener{  
		public void onItemSelected(AdapterView<?> parent,View view,int position,long id){  
			sj = ((SpinnerData)spinner_sj.getSelectedItem()).getValue();
			
		}  
		  
		public void onNothingSelected(AdapterView<?> arg0){  
			
		}  
	}  
	
	/**
	 * Spinner监听器
	 */
	class  Spinner_qxListener implements AdapterView.OnItemSelectedListener{  
		public void onItemSelected(AdapterView<?> parent,View view,int position,long id){  
			qx = ((SpinnerData)spinner_qx.getSelectedItem()).getValue();
			
		}  
		  
		public void onNothingSelected(AdapterView<?> arg0){  
			
		}  
	}  
	
	/**
	 * 获取品种类别数据
	 * @throws JSONException 
	 */
	public List<SpinnerData> getPzLb(String pz) throws JSONException{
		List<SpinnerData> list = new ArrayList<SpinnerData>();
		if(pz.equals("1")){
			list.add(new SpinnerData("1_1","外三元"));
			list.add(new SpinnerData("1_2","内三元"));
			list.add(new SpinnerData("1_3","土杂"));
		}
		if(pz.equals("2")){
			list.add(new SpinnerData("2_1","水分15%以下"));
			list.add(new SpinnerData("2_2","水分15%--30%以下"));
			list.add(new SpinnerData("2_3","水分30%以上"));
		}
		if(pz.equals("3")){
			list.add(new SpinnerData("3_1","43%蛋白"));
			list.add(new SpinnerData("3_2","45%蛋白 "));
			list.add(new SpinnerData("3_3","46%蛋白"));
		}
		if(pz.equals("4")){
			list.add(new SpinnerData("4_1_1","外三元10-15公斤"));
			list.add(new SpinnerData("4_1_2","外三元15-20公斤 "));
			list.add(new SpinnerData("4_1_3","外三元20-30公斤"));
			list.add(new SpinnerData("4_2_1","内三元10-15公斤"));
			list.add(new SpinnerData("4_2_2","内三元15-20公斤"));
			list.add(new SpinnerData("4_2_3","内三元20-30公斤"));
			list.add(new SpinnerData("4_3_1","土杂10-15公斤"));
			list.add(new SpinnerData("4_3_2","土杂15-20公斤 "));
			list.add(new SpinnerData("4_3_3","土杂20-30公斤"));
		}
		return list;
	}

	/**
	 * 获取省份数据
	 * @throws JSONException
	 */
	public List<SpinnerData> getProvinceList() throws JSONException{
		// An exception or a non-200 status leaves result null, which parses as "[]" and gives an
		// empty list. A malformed body, or an object without qybm or qymc, throws JSONException to
		// the caller. Example: [{"qybm":"SD","qymc":"…"}] gives one entry with code "SD".
		String url = AppContext.getServer() + "/servlet/getProvince";
		String result = null;
		List<SpinnerData> list = new ArrayList<SpinnerData>();
		try {
			// A blocking request on a new client; callers here reach it only through
			// SpinnerLoader.load().
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpGet mHttpGet = new HttpGet(url);
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
			if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(mHttpResponse.getEntity(), "gbk");
			}
		} catch (Exception e) {
			
		}
		JSONArray arry = new JSONArray(result == null ? "[]" : result);
		for(int i=0;i<arry.length();i++){
			JSONObject jsonObject = arry.getJSONObject(i);
			SpinnerData bean = new SpinnerData(jsonObject.getString("qybm"), jsonObject.getString("qymc"));
			list.add(bean);
		}
		return list;
	}
	
	/**
	 * 获取城市数据
	 * @throws JSONException
	 */
	public List<SpinnerData> getCityList() throws JSONException{
		// Same flow as getProvinceList, against a different endpoint; the request carries no
		// province, so the full city list comes back.
		String url = AppContext.getServer() + "/servlet/getCs";
		String result = null;
		List<SpinnerData> list = new ArrayList<SpinnerData>();
		try {
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpGet mHttpGet = new HttpGet(url);
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
			if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(mHttpResponse.getEntity(), "gbk");
			}
		} catch (Exception e) {
			
		}
		JSONArray arry = new JSONArray(result == null ? "[]" : result);
		for(int i=0;i<arry.length();i++){
			JSONObject jsonObject = arry.getJSONObject(i);
			SpinnerData bean = new SpinnerData(jsonObject.getString("qybm"), jsonObject.getString("qymc"));
			list.add(bean);
		}
		return list;
	}
	
	/**
	 * 获取县区数据
	 * @throws JSONException
	 */
	public List<SpinnerData> getQxList(String city) throws JSONException{
		// The city code is appended to the query string as given.
		String url = AppContext.getServer() + "/servlet/getQx?cs=" + city;
		String result = null;
		List<SpinnerData> list = new ArrayList<SpinnerData>();
		try {
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpGet mHttpGet = new HttpGet(url);
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
			if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(mHttpResponse.getEntity(), "gbk");
			}
		} catch (Exception e) {
			
		}
		JSONArray arry = new JSONArray(result == null ? "[]" : result);
		for(int i=0;i<arry.length();i++){
			JSONObject jsonObject = arry.getJSONObject(i);
			SpinnerData bean = new SpinnerData(jsonObject.getString("qybm"), jsonObject.getString("qymc"));
			list.add(bean);
		}
		return list;
	}
}

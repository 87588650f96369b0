/*
 * Runs a registration screen: on start, if a network is active, it fills province and city
 * spinners from server lists, and picking a city loads that city's districts. The spinner
 * listeners write the chosen region codes into a shared user object and the city field, and reset
 * them when the province changes. The register button checks the inputs in a fixed order, then
 * posts the user to the server on a background thread and shows the server's reply state in a
 * message view. The three list methods share one pattern: an HTTP GET, a GBK-decoded JSON array,
 * and qybm/qymc pairs turned into spinner items.
 */
package com.example.pigprice;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends Activity {

	/**
	 * Replaced on every do_regist call, and its connection manager is shut down when that call
	 * ends.
	 */
	static HttpClient client;
	private static HttpPost post;
	private Spinner spinner_province,spinner_cs,spinner_qx;
    private ArrayAdapter<SpinnerData> adapter_province,adapter_cs,adapter_qx;
    List<SpinnerData> list_province = new ArrayList<SpinnerData>();
    List<SpinnerData> list_cs = new ArrayList<SpinnerData>();
    List<SpinnerData> list_qx = new ArrayList<SpinnerData>();
    /**
     * Holds the chosen city code; the city listener sets it, and the province listener clears it
     * to empty for provinces other than SD. The SD validation branch reads it.
     */
    String city = null;
    /**
     * The spinner listeners fill province, city and district here; the register button adds name,
     * password and phone just before sending.
     */
    private UserBjy user = new UserBjy();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		//检查网络状态
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// With no active network, no adapters or click listeners are set up, so the screen shows
		// but does nothing.
		if (info != null && info.isAvailable()) {	
			//获取省份、城市、区县信息
			spinner_province=(Spinner)findViewById(R.id.regist_province);
			spinner_cs=(Spinner)findViewById(R.id.regist_cs);
			spinner_qx=(Spinner)findViewById(R.id.regist_qx);

			// Each placeholder sits at index 0 with an empty value, so an untouched spinner leaves
			// an empty code that the validation rejects.
			list_province.add(0, new SpinnerData("", "请选择省份"));
			list_cs.add(0, new SpinnerData("", "请选择地市"));
	                      
	        adapter_province = new ArrayAdapter<SpinnerData>(this,android.R.layout.simple_spinner_item, list_province);
	        adapter_cs = new ArrayAdapter<SpinnerData>(this,android.R.layout.simple_spinner_item, list_cs);
	        
	        adapter_province.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        adapter_cs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinner_province.setAdapter(adapter_province);
	        spinner_cs.setAdapter(adapter_cs);
	        spinner_province.setOnItemSelectedListener(new Spinner_provinceListener());
	        spinner_cs.setOnItemSelectedListener(new Spinner_csListener());
	        // Each loader gets the adapter to fill, and its load override supplies the list from
	        // the server.
	        new SpinnerLoader(adapter_province) {
	        	protected List<SpinnerData> load() throws JSONException {
	        		return getProvinceList();
	        	}
	        }.start();
	        new SpinnerLoader(adapter_cs) {
	        	protected List<SpinnerData> load() throws JSONException {
	        		return getCityList();
	        	}
	        }.start();
	         
	        //注册按钮
	        Button regist_btn = (Button)findViewById(R.id.regist_btn);
	        regist_btn.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					TextView username = (TextView)findViewById(R.id.regist_username);
					TextView pwd1 = (TextView)findViewById(R.id.regist_pwd1);
					TextView pwd2 = (TextView)findViewById(R.id.regist_pwd2);
					TextView mobilephone = (TextView)findViewById(R.id.regist_mobilephone);
					//将输入框的内容转换成字符串
					String name = username.getText().toString();
					String phone = mobilephone.getText().toString();
					String password1 = pwd1.getText().toString();
					String password2 = pwd2.getText().toString();
														
					TextView msg = (TextView)findViewById(R.id.regist_message);
					//验证
					if(StringUtils.isEmpty(name)){
						msg.setText("请输入用户名");
					} else if(StringUtils.isEmpty(password1)) {
						msg.setText("请输入6-10位密码");
					} else if(StringUtils.isEmpty(password2)) {
						msg.setText("请确认您的密码");
					} else if(!password1.equals(password2)){
						msg.setText("两次密码不一致");
					} else if(password1.length()<6 || password1.length()>10) {
						msg.setText("请确认密码长度6-10位");
					} else if(!isMobileNO(phone)) {
						msg.setText("请输入正确的手机号码");
					} else if(StringUtils.isEmpty(user.getProvince())) {
						msg.setText("请选择省份");
					} else if(user.getProvince().equals("SD") && (StringUtils.isEmpty(city) || StringUtils.isEmpty(user.getQx()))) {
						msg.setText("请选择完整区域信息");
					}else{		
						user.setUsername(name);
						user.setUserpwd(password1);
						user.setPhone(phone);
						//向服务器发送注册请求
						new Thread(new Runnable() {
							public void run() {
								final String result = do_regist(user);
								runOnUiThread(new Runnable() {
									public void run() {
										String state = "";
										// If do_regist returned "" or non-JSON text, the parse
										// throws, state stays "", and the failure message is
										// shown.
										try {
											JSONObject jsonObject = new JSONObject(result);
											state = jsonObject.getString("state");
										} catch (JSONException e) {}
						
										if(state.equals("ok")){
											msg.setText("注册成功！");
										}else if(state.equals("exist")){
											msg.setText("用户名已存在");
										}else{
											msg.setText("注册失败");
										}
									}
								});
							}
						}).start();
												
					}
				}
			});
	        
	        Button backbutton = (Button)findViewById(R.id.regist_back);  
	        backbutton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.regist, menu);
		return true;
	}
	
	//获取省份信息，并填充数据
    public static List<SpinnerData> getProvinceList() throws JSONException{
    	String url = AppContext.getServer() + "/servlet/getProvince";
        String result = null;
        List<SpinnerData> list = new ArrayList<SpinnerData>();
        try {
            HttpClient client = new DefaultHttpClient();// 创建httpclient对象
            HttpGet request = new HttpGet(url);
            // 发出http请求
            HttpResponse response = client.execute(request);
            // 判断是否请求成功
            if(response.getStatusLine().getStatusCode()==200){
                // 获得响应信息
                result = EntityUtils.toString(response.getEntity(),"gbk");
            }
        } catch(Exception e) {
            
        }
        
        // A non-200 reply or any request exception leaves result null, which is parsed as "[]" and
        // gives an empty list. A malformed body still throws JSONException to the caller.
        JSONArray arry=new JSONArray(result == null ? "[]" : result);
        for(int i=0;i<arry.length();i++){
            JSONObject jsonObject=arry.getJSONObject(i);
            SpinnerData bean = new SpinnerData(jsonObject.getString("qybm"),jsonObject.getString("qymc"));
            list.add(bean);
        }
        return list;
    }
    
    //获取城市信息，并填充数据
    public static List<SpinnerData> getCityList() throws JSONException{
    	String url = AppContext.getServer() + "/servlet/getCs";
        String result = null;
        List<SpinnerData> list = new ArrayList<SpinnerData>();
        try {
            HttpClient client = new DefaultHttpClient();// 创建httpclient对象
            HttpGet request = new HttpGet(url);
            // 发出http请求
            HttpResponse response = client.execute(request);
            // 判断是否请求成功
            if(response.getStatusLine().getStatusCode()==200){
                // 获得响应信息
                result = EntityUtils.toString(response.getEntity(),"gbk");
            }
        } catch(Exception e) {
            
        }
        
        // Same fallback as the province list: a failed request gives an empty list.
        JSONArray arry=new JSONArray(result == null ? "[]" : result);
        for(int i=0;i<arry.length();i++){
            JSONObject jsonObject=arry.getJSONObject(i);
            SpinnerData bean = new SpinnerData(jsonObject.getString("qybm"),jsonObject.getString("qymc"));
            list.add(bean);
        }
        return list;
    }
    
    //获取区县信息，并填充数据
    public static List<SpinnerData> getQxList(String city) throws JSONException{
    	// The city code is appended to the query string as given, with no URL encoding.
    	String url = AppContext.getServer() + "/servlet/getQx?cs=" + city;
        String result = null;
        List<SpinnerData> list = new ArrayList<SpinnerData>();
        try {
            HttpClient client = new DefaultHttpClient();// 创建httpclient对象
            HttpGet request = new HttpGet(url);
            // 发出http请求
            HttpResponse response = client.execute(request);
            // 判断是否请求成功
            if(response.getStatusLine().getStatusCode()==200){
                // 获得响应信息
                result = EntityUtils.toString(response.getEntity(),"gbk");
            }
        } catch(Exception e) {
            
        }
        
        JSONArray arry=new JSONArray(result == null ? "[]" : result);
        for(int i=0;i<arry.length();i++){
            JSONObject jsonObject=arry.getJSONObject(i);
            SpinnerData bean = new SpinnerData(jsonObject.getString("qybm"),jsonObject.getString("qymc"));
            list.add(bean);
        }
        return list;
    }

	//判断手机格式是否正确
	public static boolean isMobileNO(String mobiles) {
		// Accepts 11-digit mobile numbers: 13, 15 or 18, a third character limited by each bracket
		// class (15 excludes 4), then eight digits. For example, 13812345678 matches.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		// The second pattern is a landline: 0, then 2-3 digits, a hyphen and 7-8 digits, such as
		// 010-12345678. matches() requires the whole string to fit either pattern.
		Pattern g = Pattern.compile("0\\d{2,3}-\\d{7,8}");
		Matcher m = p.matcher(mobiles);
		Matcher n = g.matcher(mobiles);
		return m.matches() || n.matches();
	}
	
	//注册--发送服务器请求
	public String do_regist(UserBjy user) {
		String result="";
		// The map keys become the form field names the doRegist servlet receives.
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", user.getUsername());
		map.put("phone", user.getPhone());
		map.put("pwd", user.getUserpwd());
		map.put("province", user.getProvince());
		map.put("city", user.getCity());
		map.put("qx", user.getQx());
		
		client = new DefaultHttpClient();
		String url = AppContext.getServer() + "/servlet/doRegist";
		try {
			post = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			//添加信息
			for(String key : map.keySet()) {
				params.add(new BasicNameValuePair(key,map.get(key)));
			}
			// Form values are encoded as UTF-8, while the region lists above are decoded as GBK.
			post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
		
			//发出请求
			HttpResponse httpResponse = client.execute(post);
			// Any status other than 200, or an exception, leaves result as "", which the caller
			// treats as failure.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after success or failure, so each call releases its client's connections.
			client.getConnectionManager().shutdown(); 
		}
		return result;
	}
	
	class Spinner_provinceListener implements OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads the spinner's selected item rather than using position, so the placeholder
			// yields its empty value.
			SpinnerData spinner_data=(SpinnerData)spinner_province.getSelectedItem();
			String province = spinner_data.getValue();	
						
			user.setProvince(province);
			
			// Only SD shows the city spinner. Any other choice hides the city and district
			// spinners, resets the city to the placeholder, and clears city and district on the
			// user.
			if(province.equals("SD")){
				spinner_cs.setVisibility(View.VISIBLE);
			} else {
				spinner_cs.setVisibility(View.GONE);
				spinner_qx.setVisibility(View.GONE);
				spinner_cs.setSelection(0);
				city = "";
				user.setCity(city);
				user.setQx("");
			}
						
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	}
	
	class Spinner_csListener implements OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			SpinnerData spinner_data=(SpinnerData)spinner_cs.getSelectedItem();
			city = spinner_data.getValue();	
			
			user.setCity(city);
			
			// The city placeholder has an empty value, so choosing it hides the district spinner.
			if(city != ""){
				spinner_qx.setVisibility(View.VISIBLE);
			} else {
				spinner_qx.setVisibility(View.GONE);
			}
			
			// The district list and adapter are rebuilt on every city selection, so districts from
			// a previously chosen city are dropped.
			list_qx = new ArrayList<SpinnerData>();
			list_qx.add(0, new SpinnerData("", "请选择区县"));
			
			adapter_qx = new ArrayAdapter<SpinnerData>(RegistActivity.this,android.R.layout.simple_spinner_item, list_qx);
	        adapter_qx.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinner_qx.setAdapter(adapter_qx);
	        spinner_qx.setOnItemSelectedListener(new Spinner_qxListener());
			// The district fetch starts only for a real city code; the placeholder leaves just the
			// "请选择区县" entry.
			if(city != null && city != ""){
				final String cs = city;
				new SpinnerLoader(adapter_qx) {
					protected List<SpinnerData> load() throws JSONException {
						return getQxList(cs);
					}
				}.start();
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}		
	}
	class Spinner_qxListener implements OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			SpinnerData spinner_data=(SpinnerData)spinner_qx.getSelectedItem();
			String qx = spinner_data.getValue();	
			
			// Choosing the district placeholder stores an empty code, which the SD validation
			// rejects.
			user.setQx(qx);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	   
	}

}

/*
 * Shows one category of recommendation entries as a pull-to-refresh, paged list and opens a detail
 * screen for a tapped row. onCreate checks for a network, binds a SimpleAdapter to data and calls
 * loadData for page 0. Worker threads call init(page), which requests the server, turns its JSON
 * array into maps keyed wid/title/time and posts them to mUIHandler. The handler appends rows for
 * an initial load or more, and replaces them on refresh. onRefresh resets the shared pager field
 * to 0 and onMore pre-increments it.
 */
package com.example.pigprice.recommend;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pigprice.AppContext;
import com.example.pigprice.BaseActivity;
import com.example.pigprice.PullDownView;
import com.example.pigprice.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recommend_slActivity extends BaseActivity implements 
	PullDownView.OnPullDownListener, AdapterView.OnItemClickListener{
	/**
	 * Tags that tell mUIHandler which fetch a posted result came from.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private PullDownView mPullDownView;
	private ListView mListView;
	/**
	 * Rows shown by adapter; changed only in mUIHandler, always followed by notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> data;
	private SimpleAdapter adapter;
	private RelativeLayout footerView_all;
	/**
	 * Last page requested; 0 after loadData or onRefresh, then 1, 2 and so on for each onMore.
	 */
	private int pager = 0;
	/**
	 * Set by init from each object's count field, so the last object parsed on a page wins.
	 */
	private int count = 0;

	/**
	 * Bound to the thread that creates the activity, so posted results are applied there instead
	 * of on the fetch threads.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA: 
				// Null or empty results change nothing.
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<HashMap<String, Object>> strings = (List<HashMap<String, Object>>) msg.obj;
					if (!strings.isEmpty()) {
						data.addAll(strings);
						adapter.notifyDataSetChanged();
					}
				}
				mListView.getAdapter().getCount();
				break;

			case WHAT_DID_REFRESH: 
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<HashMap<String, Object>> strings = (List<HashMap<String, Object>>) msg.obj;
					if (!strings.isEmpty()) {
						// Clearing happens only when the new first page has rows, so an empty
						// reply keeps the old list visible.
						data.clear();
						data.addAll(strings);
						adapter.notifyDataSetChanged();
					}
				}
				mListView.getAdapter().getCount();
				break;

			// New page rows go after the ones already shown.
			case WHAT_DID_MORE: 
				@SuppressWarnings("unchecked")
				List<HashMap<String, Object>> strings = (List<HashMap<String, Object>>) msg.obj;
				if (!strings.isEmpty()) {
					data.addAll(strings);
					adapter.notifyDataSetChanged();
				}
				mListView.getAdapter().getCount();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Latest init result written by a worker thread; loadData and onRefresh copy it into a new
	 * list before posting it.
	 */
	List<HashMap<String, Object>> basedata;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pulldown);
		TextView text = (TextView) findViewById(R.id.pull_title);
		text.setText("品牌推荐——饲料");
		
		// With no available active network, the list and adapter stay unset and only a toast
		// appears.
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);  
	    NetworkInfo info = cwjManager.getActiveNetworkInfo();  
	    if (info != null && info.isAvailable()) {//存在可用网络  
	    	mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		    mPullDownView.setOnPullDownListener(this);
		    
		    mListView = mPullDownView.getListView();
		    mListView.setOnItemClickListener(this);
		    
	        data = new ArrayList<HashMap<String, Object>>();
			
	        // Map keys pair by position with the view ids, e.g. "time" fills news_time; init must
	        // use the same keys.
	        String[] from = {"wid", "title", "time"};
	        adapter = new SimpleAdapter(this, data, R.layout.news_item, from,
	        		new int[]{R.id.news_wid, R.id.news_title, R.id.news_time});
		    mListView.setAdapter(adapter);
		    
	        mPullDownView.enableAutoFetchMore(true, 1);
	        mPullDownView.onListViewBottomAndPullUp(1);
	        mPullDownView.setHideFooter();
			mPullDownView.setShowFooter();
			mPullDownView.setHideHeader();
			mPullDownView.setShowHeader();
			
			footerView_all = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pulldown_footer_all, null);
			
			// Long-pressing a row offers one menu entry.
			mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu conmenu,
						View v, ContextMenu.ContextMenuInfo menuInfo) {
					conmenu.add(0, 0, 0, "查看详细报价");
					}
	    	});
			
			// Initial page 0 load, appended to the empty list.
			loadData();
		    
	    } else {  
	            Toast.makeText(this, "没有网络连接", Toast.LENGTH_LONG).show();  
	    }
	    
	    // Back navigation is wired even when no network was found.
	    Button backbutton= (Button) findViewById(R.id.pull_back);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	
	/**
	 * Sets pager back to 0, waits 2 seconds on a worker thread, refetches page 0 and posts it as
	 * WHAT_DID_REFRESH.
	 */
	@Override
	public void onRefresh() {
		pager = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The refresh indicator is finished before the request is sent.
				mPullDownView.RefreshComplete();
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				
				basedata = init(0);
				List<HashMap<String, Object>> strings = new ArrayList<HashMap<String,Object>>();
				for(HashMap<String, Object> body : basedata){
					strings.add(body);
				}
				msg.obj = strings;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * After a 2 second pause, increments pager and fetches that page, e.g. from pager 0 the
	 * request is for page 1.
	 */
	@Override
	public void onMore() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPullDownView.notifyDidMore();
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);

				basedata = init(++pager);
				List<HashMap<String, Object>> strings = new ArrayList<HashMap<String,Object>>();
				for(HashMap<String, Object> body : basedata){
					strings.add(body);
				}
				msg.obj = basedata;
				msg.sendToTarget();
			}
		}).start();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Reads wid from the tapped row's view instead of looking it up in data by position.
		TextView widview = (TextView) view.findViewById(R.id.news_wid);
		String wid = (String) widview.getText();
		Intent intent = new Intent();
		intent.putExtra("wid", wid);
		intent.setClass(this, RecommendDetailActivity.class);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
	}
	
	/**
	 * Fetches page 0 without a delay and posts it as WHAT_DID_LOAD_DATA.
	 */
	private void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				basedata = init(0);
				List<HashMap<String, Object>> strings = new ArrayList<HashMap<String,Object>>();
				for(HashMap<String, Object> body : basedata){
					strings.add(body);
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = strings;
				msg.sendToTarget();
			}
		}).start();
	}
	/**
	 * Requests the given page of this type and maps each JSON object's wid, title and sj strings
	 * into a row. A non-200 status, a network error or bad JSON gives an empty list, or only the
	 * rows parsed before the failure.
	 */
	public List<HashMap<String, Object>> init(int pager){
		String url = AppContext.getServer() + "/servlet/recommend?type=02&&pager=" + pager;
		
		String result = null;
		List<AndroidRecommend> list = new ArrayList<AndroidRecommend>();
		try {
			HttpClient httpClient = new DefaultHttpClient();

			HttpGet request = new HttpGet(url);
			// 发送请求
			HttpResponse httpResponse = httpClient.execute(request);
			// 得到返回的字符串
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity(),"Utf-8");
			}
			
			// A null result from a non-200 reply becomes an empty array, so the loop does not run.
			JSONArray arry = new JSONArray(result == null ? "[]" : result);
			for (int i=0;i<arry.length();i++){
				JSONObject jsonObject = arry.getJSONObject(i);
				if (jsonObject != null){
					AndroidRecommend bean = new AndroidRecommend();
					bean.setWid(jsonObject.getString("wid"));
					bean.setTitle(jsonObject.getString("title"));
					bean.setSj(jsonObject.getString("sj"));
					count = Integer.parseInt(jsonObject.getString("count"));
					list.add(bean);
				}
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Shadows the field basedata; the caller stores the returned list in that field.
		List<HashMap<String, Object>> basedata = new ArrayList<HashMap<String,Object>>();
		
			for(AndroidRecommend bean : list){
				if (bean!=null){
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("wid", bean.getWid());
					item.put("title", bean.getTitle());
					// sj goes under the "time" key, matching the adapter's from array.
					item.put("time", bean.getSj());
					basedata.add(item);
				}
			}
		return basedata;
	}
	
}

/*
 * Shows a paged list of news items fetched from the server as JSON, with pull-to-refresh and
 * load-more. onCreate checks connectivity, binds a SimpleAdapter to the data list, and starts the
 * first load. loadData, onRefresh and onMore each call init on a worker thread, then post the
 * resulting maps to mUIHandler with a message code. The handler, running on the UI thread, appends
 * to or replaces data and notifies the adapter. Tapping a row opens NewsDetailActivity with that
 * item's wid.
 */
package com.example.pigprice.news;

import android.content.Context;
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
import com.example.pigprice.AndroidNews;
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

public class GDNewsActivity extends BaseActivity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {

	private PullDownView mPullDownView;

	private ListView mListView;

	private static final int WHAT_DID_LOAD_DATA = 0;

	private static final int WHAT_DID_REFRESH = 1;

	private static final int WHAT_DID_MORE = 2;

	/**
	 * pager is the page index sent to the server. count keeps the "count" value parsed from the
	 * last JSON item in init.
	 */
	private int pager = 0;
	private int count = 0;

	private RelativeLayout footerView_all;

	private SimpleAdapter adapter;
	
	/**
	 * This is the list the adapter reads. It is changed only inside mUIHandler, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<HashMap<String,Object>> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pulldown);
		((TextView) findViewById(R.id.pull_title)).setText("行业观点");
		// 检查网络
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();

		// Without an active network the list views, adapter and data stay unset and no load
		// starts. Only the toast and the back button take effect.
		if (info != null && info.isAvailable()) {
			mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
			mPullDownView.setOnPullDownListener(this);

			mListView = mPullDownView.getListView();
			mListView.setOnItemClickListener(this);
			
			data = new ArrayList<HashMap<String, Object>>();
			// These keys must match the ones put into each map in init. They pair by position with
			// the view ids, so "news_wid" goes to R.id.news_wid, "news_title" to R.id.news_title
			// and "news_time" to R.id.news_time.
			String[] from={"news_wid","news_title","news_time"};
			adapter = new SimpleAdapter(this, data, R.layout.news_item, from, new int[]{R.id.news_wid,R.id.news_title,R.id.news_time});
			mListView.setAdapter(adapter);
			//设置自动加载更多数据  
	        mPullDownView.enableAutoFetchMore(true, 1);  
	        //调用 onListViewBottomAndPullUp 自动到最底部   
	        mPullDownView.onListViewBottomAndPullUp(1);  
	        mPullDownView.setHideFooter();  
	        mPullDownView.setShowFooter();  

	        mPullDownView.setHideHeader();  
	        mPullDownView.setShowHeader(); 
	        // 底部更多
			footerView_all = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.pulldown_footer_all, null);

			mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				
				@Override
				public void onCreateContextMenu(ContextMenu menu,
						View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					menu.add(0, 0, 0, "查看详细报价");
					
				}
			});

			loadData();

		} else {

			Toast.makeText(GDNewsActivity.this, "没有网络连接", Toast.LENGTH_LONG)
					.show();
		}

		Button backbutton = (Button) findViewById(R.id.pull_back);

		backbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				onBackPressed();
			}

		});
	}

	@Override
	public void onRefresh() {
		// Resetting to page 0 means a later onMore continues from page 1 again.
		pager = 0;
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}

				mPullDownView.RefreshComplete();
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				// init performs a blocking HTTP call, so it runs here on the worker thread rather
				// than the UI thread. Its maps are copied into a fresh list that the message
				// carries.
				basedata = init(0);
				List<HashMap<String,Object>> strings = new ArrayList<HashMap<String, Object>>();
				for (HashMap<String,Object> body:basedata) {
					strings.add(body);
					
				}
				msg.obj = strings;
				msg.sendToTarget();

			}
		}).start();
	}

	@Override
	public void onMore() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}

				mPullDownView.notifyDidMore();

				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				// The pre-increment means the first onMore after the initial page-0 load requests
				// page 1, the next one page 2, and so on.
				basedata = init(++pager);
				List<HashMap<String,Object>> strings = new ArrayList<HashMap<String, Object>>();
				for (HashMap<String,Object> body:basedata) {
					
					strings.add(body);
				
					
				}
				msg.obj = basedata;
				msg.sendToTarget();

			}
		}).start();
	}

	/**
	 * The Handler is created during field initialisation on the main thread, so handleMessage runs
	 * there. That makes it the one place where data and the adapter are touched.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			List<HashMap<String, Object>> strings;
			switch (msg.what) {

			case WHAT_DID_LOAD_DATA:

				 if (msg.obj != null) {
					strings = (List<HashMap<String, Object>>) msg.obj;
                    // An empty result, which is also what a failed fetch yields, leaves the
                    // current list as it is.
                    if(!strings.isEmpty()){
                    	data.addAll(strings);
                    	adapter.notifyDataSetChanged();
                        
                    }
				}

				 mListView.getAdapter().getCount();

				break;

			case WHAT_DID_REFRESH:

				if (msg.obj != null) {
					 strings = (List<HashMap<String, Object>>) msg.obj;
                    if(!strings.isEmpty()){
                    	
                    	// A non-empty refresh result replaces every existing item instead of
                    	// appending.
                    	data.clear();
                    	data.addAll(strings);
                    	adapter.notifyDataSetChanged();
                        
                    }
				}

				
				mListView.getAdapter().getCount();

				break;

			case WHAT_DID_MORE:

			     strings = (List<HashMap<String, Object>>) msg.obj;
                 if(!strings.isEmpty()){
                 	data.addAll(strings);
                 	adapter.notifyDataSetChanged();
                     
                 }
			
				mListView.getAdapter().getCount();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The wid is taken from the row's news_wid TextView, the value SimpleAdapter bound from
		// the map's "news_wid" key, rather than from data at the clicked position.
		TextView widview = (TextView)view.findViewById(R.id.news_wid);
		String wid = (String)widview.getText();
		Intent intent = new Intent();
		intent.putExtra("wid", wid);
		intent.setClass(this, NewsDetailActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left,R.anim.slide_right);
	}

	private void loadData() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// The initial load uses no delay, whereas refresh and more both wait two
					// seconds first.
					Thread.sleep(0);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}

				basedata = init(0);
				List<HashMap<String,Object>> strings = new ArrayList<HashMap<String, Object>>();
				for (HashMap<String,Object> body:basedata) {
					
					strings.add(body);
				
					
				}

				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = strings;
			
				msg.sendToTarget();
			
			}
		}).start();
	}

	List<HashMap<String, Object>> basedata;

	/**
	 * Requests news type 05 for the given page. On a non-200 status, result stays null and is
	 * parsed as "[]", which gives an empty list. Each JSON object must supply the string fields
	 * wid, title, sj and count. A JSONException or IO error stops parsing, and any beans already
	 * collected are still returned.
	 */
	public List<HashMap<String, Object>> init(int pager) {
		String result = null;

		String url = AppContext.getServer() + "/servlet/news?type=05&&pager="
				+ pager;
		List<AndroidNews> newslist = new ArrayList<AndroidNews>();
		try {

			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {

				result = EntityUtils.toString(response.getEntity(), "Utf-8");

			}

			JSONArray arry = new JSONArray(result != null ? result : "[]");

			for (int i = 0; i < arry.length(); i++) {

				JSONObject jsonObject = arry.getJSONObject(i);

				if (jsonObject != null) {

					AndroidNews bean = new AndroidNews();
					bean.setWid(jsonObject.getString("wid"));
					bean.setTitle(jsonObject.getString("title"));
					bean.setSj(jsonObject.getString("sj"));
					// This is overwritten for each item, so it ends up holding the last object's
					// value.
					count = Integer.parseInt(jsonObject.getString("count"));

					newslist.add(bean);
				}
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (JSONException e) {

			e.printStackTrace();
		}

		// This local variable shadows the basedata field. Each bean becomes a map keyed to match
		// the adapter's from array; for example, sj is stored under "news_time".
		List<HashMap<String, Object>> basedata = new ArrayList<HashMap<String, Object>>();

		for (AndroidNews bean : newslist) {

			if (bean != null) {

				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("news_wid", bean.getWid());
				item.put("news_title", bean.getTitle());
				item.put("news_time", bean.getSj());
				basedata.add(item);
			}
		}
		return basedata;
	}

}

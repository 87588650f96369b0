/*
 * Shows a pull-to-refresh list of recommendation entries that the server sends page by page for
 * request type 04. onCreate binds a SimpleAdapter to the data list and calls loadData for page 0.
 * onRefresh refetches page 0 and replaces the rows, and onMore fetches the next page and appends
 * it. Every fetch runs init on a worker thread, which makes a blocking HTTP GET and turns the JSON
 * array into maps keyed wid, title and time. The result is posted to mUIHandler, which alone
 * changes data and notifies the adapter. Tapping a row opens RecommendDetailActivity with the
 * row's wid.
 */
package com.example.pigprice.recommend;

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

public class Recommend_ymActivity extends BaseActivity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	private PullDownView mPullDownView;
	private ListView mListView;
	private SimpleAdapter adapter;
	/**
	 * List shown by adapter; only mUIHandler changes it, each time followed by
	 * notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> data;
	private RelativeLayout footerView_all;
	/**
	 * Page index sent to the server: onRefresh sets it to 0, and onMore adds 1 before fetching, so
	 * the first onMore asks for page 1.
	 */
	private int pager = 0;// 加载跳转页数
	/**
	 * Message codes for mUIHandler: LOAD_DATA appends the first page, REFRESH swaps in a fresh
	 * page 0 and MORE appends the next page.
	 */
	private final static int WHAT_DID_LOAD_DATA = 0;
	private final static int WHAT_DID_REFRESH = 1;
	private final static int WHAT_DID_MORE = 2;// 启动更多时，加载下一页
	private int count = 0;

	/**
	 * Set by the worker thread that last ran init.
	 */
	List<HashMap<String, Object>> basedata;// 最近取到的一页数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pulldown);
		TextView tv = (TextView) this.findViewById(R.id.pull_title);
		tv.setText("品牌推荐——疫苗");

		// 首先判断网络是否可用，并加以提示。
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// Without an active network, the list views, data and adapter are never created; only the
		// toast and back button are set up.
		if (info != null && info.isAvailable()) {
			// 网络已经连接
			mPullDownView = (PullDownView) this
					.findViewById(R.id.pull_down_view);
			mPullDownView.setOnPullDownListener(this);

			mListView = mPullDownView.getListView();
			mListView.setOnItemClickListener(this);

			// 开始显示界面
			data = new ArrayList<HashMap<String, Object>>();
			String[] from = { "wid", "title", "time" };
			// The keys wid, title and time map to news_wid, news_title and news_time in news_item,
			// and they must match the keys init writes.
			adapter = new SimpleAdapter(this, data, R.layout.news_item, from,
					new int[] { R.id.news_wid, R.id.news_title, R.id.news_time });
			mListView.setAdapter(adapter);
			// 设置当滑动到底部时是否自动加载更多
			mPullDownView.enableAutoFetchMore(true, 1);
			// 通知控件已经滑动到底部，底部将处于loading状态，可以向服务器请求获取更多数据.
			mPullDownView.onListViewBottomAndPullUp(1);
			// 隐藏底部控件
			mPullDownView.setHideFooter();
			// 显示底部控件
			mPullDownView.setShowFooter();
			// 隐藏头部控件
			mPullDownView.setHideHeader();
			// 显示头部控件
			mPullDownView.setShowHeader();

			footerView_all = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.pulldown_footer_all, null);

			// 设置onContextMenu
			mListView
					.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
						public void onCreateContextMenu(ContextMenu menu,
								View v, ContextMenu.ContextMenuInfo menuInfo) {
							menu.add(0, 0, 0, "查看详细报价");

						}
					});

			// Called after the adapter is attached, because the first message to the handler
			// notifies it.
			loadData();
		} else {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_LONG).show();
		}
		// 添加返回键功能
		Button backbutton = (Button) this.findViewById(R.id.pull_back);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Recommend_ymActivity.this.onBackPressed();
			}
		});
	}

	/**
	 * 刷新listview
	 */
	@Override
	public void onRefresh() {
		// Reset on the UI thread before the worker starts, so paging restarts from page 1 after a
		// refresh.
		pager = 0;

		new Thread(new Runnable() {

			@Override
			public void run() {
				// 这里用睡眠来模拟网络请求耗时
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 通知下拉刷新完成
				mPullDownView.RefreshComplete();
				// 刷新ui
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				// The network request runs here, off the UI thread, because init blocks until the
				// response arrives.
				basedata = init(0);
				ArrayList<HashMap<String, Object>> strings = new ArrayList<HashMap<String, Object>>();
				for (HashMap<String, Object> body : basedata) {
					strings.add(body);
				}
				// The list is delivered through the message, so data is modified only in
				// handleMessage on the UI thread.
				msg.obj = strings;
				msg.sendToTarget();

			}
		}).start();

	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onMore() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();// 这里用睡眠来模拟网络请求耗时
				}
				mPullDownView.notifyDidMore();// 调用此方来通知加载更多完成
				// 把获取到的更多数据显示到列表
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				// Incremented before the request, so if pager is 1 this fetch requests page 2.
				pager++;
				basedata = init(pager);
				ArrayList<HashMap<String, Object>> strings = new ArrayList<HashMap<String, Object>>();
				for (HashMap<String, Object> body : basedata) {
					strings.add(body);
				}
				msg.obj = basedata;
				msg.sendToTarget();
			}
		}).start();

	}

	// 响应listview中item的点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the wid that SimpleAdapter put into the tapped row's news_wid view.
		TextView widview = (TextView) view.findViewById(R.id.news_wid);
		String wid = (String) widview.getText();
		Intent intent = new Intent();
		intent.putExtra("wid", wid);
		intent.setClass(Recommend_ymActivity.this, RecommendDetailActivity.class); 
		startActivity(intent);
		// Must follow startActivity to apply the slide animations to this transition.
		overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
	}

	/**
	 * Built with the activity, so it handles messages on the UI thread.
	 */
	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				// UI操作.
				if (msg.obj != null) {
					List<HashMap<String, Object>> strings = (List<HashMap<String, Object>>) msg.obj;
					// An empty page leaves the rows as they are.
					if (!strings.isEmpty()) {
						data.addAll(strings);
						adapter.notifyDataSetChanged();
					}
				}
				mListView.getAdapter().getCount();

				break;
			case WHAT_DID_REFRESH:
				// UI操作.
				if (msg.obj != null) {
					List<HashMap<String, Object>> strings = (List<HashMap<String, Object>>) msg.obj;
					if (!strings.isEmpty()) {
						// The old rows are dropped only when the refresh returned at least one
						// entry, so an empty refresh keeps the current list.
						data.clear();
						data.addAll(strings);
						adapter.notifyDataSetChanged();
					}
				}
				mListView.getAdapter().getCount();
				break;
			case WHAT_DID_MORE:
				// UI操作.
				List<HashMap<String, Object>> strings1 = (List<HashMap<String, Object>>) msg.obj;
					if (!strings1.isEmpty()) {
						data.addAll(strings1);
						adapter.notifyDataSetChanged();
					}
				mListView.getAdapter().getCount();
				break;
			}
		}
	};

	/**
	 * 这是页面上第一次的自动加载数据
	 */
	private void loadData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 这里用睡眠来模拟网络请求耗时
				try {
					// No real delay; the first page is requested immediately.
					Thread.sleep(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 这里取第一页的数据
				basedata = init(0);
				List<HashMap<String, Object>> strings = new ArrayList<HashMap<String, Object>>();
				for (HashMap<String, Object> body : basedata) {
					strings.add(body);
				}
				// 刷新ui
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = strings;

				msg.sendToTarget();
			}
		}).start();
	}	
	
	public List<HashMap<String, Object>> init(int pager) {
		String result = "";
		JSONArray arry = null;
		// For example, pager 0 requests the server base followed by
		// /servlet/recommend?type=04&&pager=0.
		String url = AppContext.getServer() + "/servlet/recommend?type=04&&pager=" + pager;
		List<AndroidRecommend> list = new ArrayList<AndroidRecommend>();
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			HttpResponse response = httpclient.execute(request);
			// A non-200 status leaves result empty, which makes new JSONArray throw JSONException,
			// so an empty list is returned.
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), "Utf-8");
			}

			arry = new JSONArray(result);
			for (int i = 0; i < arry.length(); i++) {
				JSONObject jsonObject = arry.getJSONObject(i);
				if (jsonObject != null) {
					AndroidRecommend bean = new AndroidRecommend();
					bean.setWid(jsonObject.getString("wid"));
					bean.setTitle(jsonObject.getString("title"));
					bean.setSj(jsonObject.getString("sj"));
					// Reassigned per element; after the loop it holds the last entry's count
					// value.
					count = Integer.parseInt(jsonObject.getString("count"));
					list.add(bean);
				}
			}
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 转换为SimpleAdapter使用的HashMap列表
		List<HashMap<String, Object>> basedata = new ArrayList<HashMap<String, Object>>();
		for (AndroidRecommend bean : list) {
			if (bean != null) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("wid", bean.getWid());
				item.put("title", bean.getTitle());
				// The server field sj is stored as time, the key the adapter binds.
				item.put("time", bean.getSj());
				basedata.add(item);
			}

		}
		return basedata;
	}	

}

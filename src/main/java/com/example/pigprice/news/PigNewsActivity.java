/*
 * Shows a paged news list fetched from the app server. onCreate checks for an active network,
 * binds a SimpleAdapter over data and starts loadData; the pull-down view later calls onRefresh
 * and onMore. Each of these runs init on a new worker thread, which downloads one page as a JSON
 * array, turns it into row maps and posts them to mUIHandler, so only the main thread touches data
 * and the adapter. Tapping a row opens NewsDetailActivity with that row's wid.
 */
package com.example.pigprice.news;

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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PigNewsActivity extends BaseActivity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {

	/**
	 * Message codes sent from worker threads to mUIHandler; each code picks how the received rows
	 * are merged into data.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * Backing list of the adapter, changed only inside handleMessage; it stays null when onCreate
	 * finds no network.
	 */
	private List<HashMap<String, Object>> data;
	private SimpleAdapter adapter;// ListView的适配器
	private ListView mListView;
	private PullDownView mPullDownView;
	private RelativeLayout footerView_all;
	/**
	 * loadData and onRefresh fetch page 0, and each onMore raises this by one before fetching, so
	 * the first onMore asks for page 1.
	 */
	private int pager = 0;// 页面数
	/**
	 * Set by init from the count field of the last object in each parsed page.
	 */
	private int count = 0;// 信息总条数
	// Handler for the UI
	private Handler mUIHandler = new Handler() {

		// Runs on the main thread, because the no-argument Handler binds to the looper of the
		// thread that constructs the activity.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					List<HashMap<String, Object>> strings = (List<HashMap<String, Object>>) msg.obj;
					if (!strings.isEmpty()) {
						data.addAll(strings);
						adapter.notifyDataSetChanged();
					}
				}
				mListView.getAdapter().getCount();
				break;

			// Replaces the rows only when the new page is non-empty, so a failed or empty fetch of
			// page 0 keeps the old rows on screen.
			case WHAT_DID_REFRESH:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<HashMap<String, Object>> strings = (List<HashMap<String, Object>>) msg.obj;
					if (!strings.isEmpty()) {
						data.clear();
						data.addAll(strings);
						adapter.notifyDataSetChanged();

					}

				}
				mListView.getAdapter().getCount();
				break;
			// Appends the next page below the existing rows; an empty page leaves data unchanged.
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
		};
	};
	List<HashMap<String, Object>> basedata;

	/**
	 * Without an available network only the title and back button are set up; the list, adapter
	 * and first load are skipped.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pulldown);
		TextView title = (TextView) findViewById(R.id.pull_title);
		title.setText("猪业新闻");

		// 获取系统的连接服务
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// 获取网络的连接情况
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
			mPullDownView.setOnPullDownListener(this);

			// 获得ListView对象
			mListView = mPullDownView.getListView();
			mListView.setOnItemClickListener(this);

			data = new ArrayList<HashMap<String, Object>>();
			String[] from = { "news_wid", "news_title", "news_time" };
			adapter = new SimpleAdapter(this, data, R.layout.news_item, from,
					new int[] { R.id.news_wid, R.id.news_title, R.id.news_time });
			mListView.setAdapter(adapter);

			mPullDownView.enableAutoFetchMore(true, 1);
			mPullDownView.onListViewBottomAndPullUp(1);
			mPullDownView.setHideFooter();
			mPullDownView.setShowFooter();
			mPullDownView.setHideHeader();
			mPullDownView.setShowHeader();
			footerView_all = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.pulldown_footer_all, null);
			mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					menu.add(0, 0, 0, "查看详细报价");
				}
			});

			// 载入数据
			loadData();

		} else {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_LONG).show();
		}
		// 返回按钮
		Button backbutton = (Button) findViewById(R.id.pull_back);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PigNewsActivity.this.onBackPressed();

			}
		});

	}

	// 刷新
	public void onRefresh() {
		// Resetting before the worker starts makes a later onMore continue from page 1.
		pager = 0;
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The view is told the refresh is finished before the page-0 download starts; the
				// rows arrive later through WHAT_DID_REFRESH.
				mPullDownView.RefreshComplete();
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				basedata = init(0);
				List<HashMap<String, Object>> strings = new ArrayList<HashMap<String, Object>>();
				for (HashMap<String, Object> item : basedata) {
					strings.add(item);
				}
				msg.obj = strings;
				msg.sendToTarget();

			}
		}).start();
	}

	// 加载更多
	public void onMore() {

		// 开辟一个线程进行网络操作
		new Thread(new Runnable() {
			public void run() {
				// 使当前线程睡眠2秒
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPullDownView.notifyDidMore();
				// 拿到一个现成的message。便于高效的加载UI
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				// Pre-increment on this worker thread: after the startup load of page 0, the first
				// call fetches page 1, the second page 2.
				basedata = init(++pager);
				List<HashMap<String, Object>> strings = new ArrayList<HashMap<String, Object>>();
				for (HashMap<String, Object> item : basedata) {
					strings.add(item);
				}
				msg.obj = basedata;
				// 将拿到的message发送到相应的hanlder去处理
				msg.sendToTarget();

			}
		}).start();

	}

	/**
	 * Takes the id from the clicked row's news_wid TextView, not from data by position, and passes
	 * it under the extra key wid.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 打开相应的详情页面
		TextView widview = (TextView) view.findViewById(R.id.news_wid);
		String wid = (String) widview.getText();

		// 创建intent对象，携带wid跳转详情页
		Intent intent = new Intent();
		intent.putExtra("wid", wid);
		intent.setClass(this, NewsDetailActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
	}

	/**
	 * Loads page 0 once at startup on a worker thread, because init does blocking network I/O;
	 * rows are appended by the WHAT_DID_LOAD_DATA case.
	 */
	private void loadData() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				basedata = init(0);
				List<HashMap<String, Object>> strings = new ArrayList<HashMap<String, Object>>();
				for (HashMap<String, Object> item : basedata) {
					strings.add(item);
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = strings;
				msg.sendToTarget();

			}
		}).start();

	}

	/**
	 * Blocking; call it off the main thread. A status other than 200, a network failure or a
	 * JSONException leaves only the rows parsed before it, possibly none.
	 */
	public List<HashMap<String, Object>> init(int pager) {
		// For pager 3 the request is getServer() followed by /servlet/news?type=02&&pager=3.
		String url = AppContext.getServer() + "/servlet/news?type=02&&pager="
				+ pager;
		String result = null;
		HttpClient httpClient;
		HttpGet get;
		HttpResponse response;
		List<AndroidNews> newslist = new ArrayList<AndroidNews>();
		try {
			httpClient = new DefaultHttpClient();
			get = new HttpGet(url);
			response = httpClient.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {

				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity, "Utf-8");
			}
			// A missing body is parsed as an empty array, so a non-200 response yields an empty
			// page instead of an exception.
			JSONArray arry = new JSONArray(result != null ? result : "[]");
			for (int i = 0; i < arry.length(); i++) {
				JSONObject jsonObject = arry.getJSONObject(i);
				if (jsonObject != null) {
					AndroidNews bean = new AndroidNews();
					bean.setWid(jsonObject.getString("wid"));
					bean.setTitle(jsonObject.getString("title"));
					bean.setSj(jsonObject.getString("sj"));
					// Overwritten by each element; a value that is not an integer throws
					// NumberFormatException, which the catches below do not handle.
					count = Integer.parseInt(jsonObject.getString("count"));
					newslist.add(bean);
				}
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Maps use the same keys as the adapter's from array, so the handler can add them to data
		// directly.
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

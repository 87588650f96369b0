/*
 * Shows a pull-to-refresh list of news fetched page by page from the server's news servlet with
 * type 01. onCreate binds the list view to the data list through a SimpleAdapter and starts
 * loadData. PullDownView calls onRefresh and onMore, which run init on background threads for page
 * 0 or for the page after pager. Each worker posts its rows to mUIHandler, which clears or appends
 * data on the main thread and notifies the adapter. Tapping a row opens NewsDetailActivity with
 * that row's wid.
 */
package com.example.pigprice.news;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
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
import com.example.pigprice.PullDownView.OnPullDownListener;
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

public class HotNewsActivity extends BaseActivity 
			implements OnPullDownListener, AdapterView.OnItemClickListener  {
	


	
	private PullDownView mPullDownView;
	private ListView mListView;
	
	private RelativeLayout footerView_all;
	
	/**
	 * Backing list shared with the adapter; only mUIHandler changes it, so every edit happens on
	 * the main thread. It stays null when onCreate finds no network.
	 */
	private List<HashMap<String, Object>> data;

	private SimpleAdapter adapter;
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * Index of the last page requested; onRefresh resets it to 0 and onMore increments it before
	 * fetching.
	 */
	private int pager = 0;
	/**
	 * Overwritten by the count field of each parsed object, so after init it holds the last
	 * object's value; an empty page leaves it unchanged.
	 */
	private int count = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pulldown);	
		TextView typetextView=(TextView)findViewById(R.id.pull_title);
		typetextView.setText("热点新闻");		
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        // Without an active network the list, adapter and data are never set up and no fetch
        // starts; only the toast and the back button work.
        if (info != null&&info.isAvailable()) {
        	  mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
  			mPullDownView.setOnPullDownListener(this);

  			mListView = mPullDownView.getListView();
  			mListView.setOnItemClickListener(this);

  			data = new ArrayList<HashMap<String, Object>>();
			
			// These keys must match the keys init puts into each row map, or the matching text
			// views get no value.
			String[] from = { "news_wid", "news_title", "news_time" };

			adapter = new SimpleAdapter(this, data, R.layout.news_item, from,
					new int[] { R.id.news_wid, R.id.news_title, R.id.news_time });

			mListView.setAdapter(adapter);
			//开启pulldownview的自动加载更多监听
			mPullDownView.enableAutoFetchMore(true, 1);
			mPullDownView.onListViewBottomAndPullUp(1);
			//PullDownView.setHideFooter()：隐藏尾部
			mPullDownView.setHideFooter();
			//PullDownView.setShowFooter()：显示尾部
			mPullDownView.setShowFooter();
			//PullDownView.setHideHeader()：设置隐藏头部区域，
			mPullDownView.setHideHeader();
			//PullDownView.setShowHeader()：设置显示头部区域
			mPullDownView.setShowHeader();
			
			LayoutInflater mInflater =  LayoutInflater.from(this);
			footerView_all = (RelativeLayout) mInflater.inflate(R.layout.pulldown_footer_all, null);
			mListView.setOnCreateContextMenuListener(new OnCreateContextMenuListener(){
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
					menu.add(0,0,0,"查看详细报价");
				}
				});
			
			
  			// Requests the first page once the adapter is attached; the rows arrive later through
  			// mUIHandler.
  			loadData();
        }else
        {
        	 Toast.makeText(this, "没有网络连接", Toast.LENGTH_LONG).show();
        }
        Button backbutton  = (Button)findViewById(R.id.pull_back);
        backbutton.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		onBackPressed();
        		
        	}
        });
        

	}
	
	
	/**
	 * Most recent page returned by init, written by whichever worker thread finished last.
	 */
	List<HashMap<String, Object>> basedata;
	@Override
	public void onRefresh() {
		// Reset first so that the next onMore after a refresh asks for page 1 again.
		pager = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The header is marked complete before the fetch, so the indicator stops while
				// init may still be waiting on the network.
				mPullDownView.RefreshComplete();
				Message m = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				// Always page 0, whatever pager held.
				basedata=init(0);
				List<HashMap<String, Object>> strings = new ArrayList<HashMap<String, Object>>();
				for (HashMap<String, Object> body : basedata) {
					strings.add(body);
				}
				m.obj = strings;
				m.sendToTarget();
			}
		}).start();
	}
	

	 //拉到尾部在上拉时触发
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
				Message m = mUIHandler.obtainMessage(WHAT_DID_MORE);
				// Pre-increment: from pager 0 the first onMore fetches page 1, the next one page
				// 2.
				basedata=init(++pager);
				List<HashMap<String, Object>> strings = new ArrayList<HashMap<String, Object>>();

				for (HashMap<String, Object> body : basedata) {
					strings.add(body);
				}

				m.obj = basedata;
				m.sendToTarget();
			}
		}).start();
	}
	

	/**
	 * Built during activity construction on the main thread, so this no-argument Handler delivers
	 * there; worker threads hand their rows over through it.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA: {
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<HashMap<String, Object>> strings = (List<HashMap<String, Object>>) msg.obj;
					if (!strings.isEmpty()) {
						for(HashMap<String,Object> map:strings)
						data.add(map);
						adapter.notifyDataSetChanged();
					}
				}
				mListView.getAdapter().getCount();
				
				break;
			}
			// Old rows are cleared only when the new page is non-empty, so an empty or failed
			// refresh keeps the current list on screen.
			case WHAT_DID_REFRESH: {
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<HashMap<String, Object>> strings = (List<HashMap<String, Object>>) msg.obj;
					if (!strings.isEmpty()) {
						data.clear();
						for(HashMap<String,Object> map:strings)
						data.add(map);
						adapter.notifyDataSetChanged();
					}
				}
				mListView.getAdapter().getCount();
				
				break;
			}
			// No null check is needed: this message is only sent by onMore with the list init
			// returned, and init never returns null.
			case WHAT_DID_MORE: {
				@SuppressWarnings("unchecked")
				List<HashMap<String, Object>> strings = (List<HashMap<String, Object>>) msg.obj;
				
				if (!strings.isEmpty()) {
					for(HashMap<String,Object> map:strings)
					data.add(map);
					adapter.notifyDataSetChanged();
				}
				
				mListView.getAdapter().getCount();
				
				break;
			}
			}

		}
	};
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the wid back from the row's news_wid view, which the adapter filled from the
		// news_wid key of that row's map.
		TextView widview=(TextView) view.findViewById(R.id.news_wid);	
		String wid=(String) widview.getText();		
		Intent intent =new Intent();
		intent.putExtra("wid", wid);
		intent.setClass(HotNewsActivity.this, NewsDetailActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
	}
	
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
				List<HashMap<String, Object>> strings = new ArrayList<HashMap<String, Object>>();
				for (HashMap<String, Object> body : basedata) {
					strings.add(body);
				}
				Message m = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				m.obj = strings;
				m.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Fetches one page synchronously and returns rows keyed for the adapter; it blocks on the HTTP
	 * call, so every caller here runs it on a worker thread.
	 */
	public List<HashMap<String, Object>> init(int pager) { 
		  // For pager 2 this gives getServer() followed by /servlet/news?type=01&&pager=2.
		  String path=AppContext.getServer() + "/servlet/news?type=01&&pager="+pager; 
		  String result = null;
		  List<AndroidNews> newslist = new ArrayList<AndroidNews>();
		  
		  try { 
		   HttpClient client=new DefaultHttpClient(); 
		   HttpGet request=new HttpGet(path); 
		   HttpResponse response = client.execute(request); 
		   // Any status other than 200 leaves result null, which becomes "[]" below and so an
		   // empty page.
		   if (response.getStatusLine().getStatusCode() == 200) { 
		    //读出整个字符串 
		    result=EntityUtils.toString(response.getEntity(),"Utf-8"); 
		   } 
		   JSONArray arry = new JSONArray(result != null ? result : "[]"); 
			  for(int i =0;i<arry.length();i++){ 
			   JSONObject jsonObject = arry.getJSONObject(i); 
			   if(jsonObject!=null) 
			   { 
				AndroidNews bean = new AndroidNews(); 
				// For {"wid":"5","title":"A","sj":"B","count":"9"} the bean gets wid 5, title A
				// and sj B, and count becomes 9; a missing key throws JSONException and ends the
				// loop.
				bean.setWid(jsonObject.getString("wid"));
				bean.setTitle(jsonObject.getString("title"));
				bean.setSj(jsonObject.getString("sj"));
			    count=Integer.parseInt(jsonObject.getString("count"));
			   newslist.add(bean); 
				  }
			  }
		  } catch (ClientProtocolException e) { 
		  } catch (IOException e) { 
		  } catch (JSONException e) {
			e.printStackTrace();
		} 
		  // This local list shadows the basedata field; each bean becomes one map under the keys
		  // named in onCreate's from array.
		  List<HashMap<String,Object>> basedata=new ArrayList<HashMap<String,Object>>();
		 
			  for (AndroidNews bean : newslist) { 
				   if(bean!=null) { 
		   //每个iterm对象以HashMap的形式存储，添加到list当中 
		    
					HashMap<String,Object> item = new HashMap<String,Object>(); 
			    
					item.put("news_wid", bean.getWid());
					item.put("news_title",bean.getTitle()); 
					item.put("news_time",bean.getSj());
				    basedata.add(item); 
				   } 
			}
		  return basedata; 
		 } 
	

}

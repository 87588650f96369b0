/*
 * Shows a paged, pull-to-refresh list of recommendation entries fetched as JSON from the app
 * server. Worker threads call init with a page number, which does a blocking HTTP GET, parses the
 * array and turns each entry into a row map keyed wid, title and time. Rows reach mUIHandler
 * inside a Message, so the shared data list and its adapter change only on the UI thread. onCreate
 * starts the first load of page 0, onRefresh reloads page 0 and replaces the rows, and onMore asks
 * for the next page and appends it. Tapping a row opens the detail screen with that row's wid.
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
import java.util.Iterator;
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

public class Recommend_zzActivity extends BaseActivity implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener{
	/**
	 * Message codes read by mUIHandler: a load appends rows, a refresh replaces them and a more
	 * request appends them.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;  
    private static final int WHAT_DID_REFRESH = 1;  
    private static final int WHAT_DID_MORE = 2;  
	
    private PullDownView mPullDownView; 
    private ListView mListView; 
    private RelativeLayout footerView_all;  
    private SimpleAdapter adapter;
    private List<HashMap<String, Object>> data;
    /**
     * Last page index requested; onRefresh resets it to 0 and onMore pre-increments it, so the
     * first onMore after a load asks for page 1.
     */
    private int pager = 0;
	/**
	 * Overwritten by every parsed entry, so after init it holds the count field of the last entry
	 * in the latest response.
	 */
	private int count = 0;
    /**
     * Built with the no-argument constructor while the activity is being created, so messages are
     * handled on the UI thread; every change to data and the adapter happens here.
     */
    private Handler mUIHandler = new Handler() { 
         
        @Override
        public void handleMessage(android.os.Message msg) { 
         
            switch (msg.what) { 
	            case WHAT_DID_LOAD_DATA:
	            	@SuppressWarnings("unchecked")
					List<HashMap<String,Object>> strings1=(List<HashMap<String,Object>>)msg.obj;
	            	// init returns an empty list when the request fails, so a failed load leaves
	            	// the rows untouched.
	            	if(strings1!=null&&!strings1.isEmpty()){
	            		data.addAll(strings1);	
	            		adapter.notifyDataSetChanged();  
	            	}
	            	mListView.getAdapter().getCount();
	            	break;
	            case WHAT_DID_REFRESH:
					@SuppressWarnings("unchecked")
					List<HashMap<String,Object>> strings=(List<HashMap<String,Object>>)msg.obj;
					// Old rows are cleared only once new rows have arrived, so a refresh that
					// returns nothing keeps the current list instead of emptying it.
					if(strings!=null&&!strings.isEmpty()){
						data.clear();
						data.addAll(strings);	
	            		adapter.notifyDataSetChanged(); 
					}
	            	mListView.getAdapter().getCount();
					break;
				case WHAT_DID_MORE:
					List<HashMap<String,Object>> strings2=(List<HashMap<String,Object>>)msg.obj;
					// An empty page leaves the list unchanged.
					if(!strings2.isEmpty()){
						data.addAll(strings2);
						adapter.notifyDataSetChanged(); 
					}
					mListView.getAdapter().getCount();
					break;
            } 
        } 
    }; 
     /**
      * Written by whichever worker thread ran init last; each thread posts its own list rather
      * than reading this field back later.
      */
     List<HashMap<String,Object>> basedata;
    
  
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);  
         
        setContentView(R.layout.pulldown);  
        TextView topic=(TextView) findViewById(R.id.pull_title);
        topic.setText("品牌推荐——种猪");
        // Without an available network, the list, adapter and data are never set up and no load
        // starts; only a toast is shown. The back button is wired in both cases.
        ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);  
	        mPullDownView.setOnPullDownListener(this);  
	  
	      
	        mListView = mPullDownView.getListView();  
	        mListView.setOnItemClickListener(this);
	         
	        // set a adapter for list view  
	        data= new ArrayList<HashMap<String,Object>>();

			// Keys map in order to views in news_item: wid to news_wid, title to news_title, time
			// to news_time; they must match the keys init puts in each map.
			String []from={"wid","title","time"};
			adapter=new SimpleAdapter(this,data,R.layout.news_item,from,new int[]{R.id.news_wid,R.id.news_title,R.id.news_time});
	        mListView.setAdapter(adapter);
	 	    mPullDownView.enableAutoFetchMore(true, 1);
	        mPullDownView.onListViewBottomAndPullUp(1);
	          
	        // init footer view.  
	        mPullDownView.setHideFooter();
	        mPullDownView.setShowFooter(); 
	        mPullDownView.setHideHeader();
	        mPullDownView.setShowHeader();
	        LayoutInflater inflater = LayoutInflater.from(this);  
            footerView_all = (RelativeLayout) inflater.inflate(R.layout.pulldown_footer_all, null);  
            
	        
	        // A long press on a row shows a context menu with one item, id 0.
	        mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					menu.add(0,0,0,"查看详细报价");
					
				}
			});
	        // First fetch of page 0, posted as WHAT_DID_LOAD_DATA so its rows are appended to the
	        // empty list.
	        loadData();
		}else {
			Toast.makeText(Recommend_zzActivity.this,
					"没有网络连接",
					Toast.LENGTH_LONG).show();	
		}
		
       Button backbutton=(Button) this.findViewById(R.id.pull_back);
       backbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				Recommend_zzActivity.this.onBackPressed();
			}
		});
	} 
    
     
     
    @Override 
    public void onRefresh() {
        // Reset so that the next onMore after a refresh asks for page 1 again.
        pager = 0;
     
        // Do work to refresh the list here.  
        new Thread(new Runnable() {
          
            @Override 
            public void run() { 
                try { 
                    Thread.sleep(2000); 
                } catch (InterruptedException e) { 
                    e.printStackTrace(); 
                } 
                // notify refresh finished.
                mPullDownView.RefreshComplete();
                Message msg=mUIHandler.obtainMessage(WHAT_DID_REFRESH);
                // Blocks this worker thread on the network request.
                basedata =init(0);
            	// Rows are copied into a fresh list so the message does not carry the shared
            	// basedata field, which another thread may reassign.
            	List<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
            	Iterator<HashMap<String, Object>>it=basedata.iterator();
    			while(it.hasNext()){
    				HashMap<String, Object> map=it.next();
    				list.add(map);
    			}
                msg.obj=list;
                msg.sendToTarget(); 
            } 
        }).start();; 
    } 
     
    @Override 
    public void onMore() {
     
        // Do work to refresh the list here.  
        new Thread(new Runnable() {
            
            @Override 
            public void run() { 
                try { 
                    Thread.sleep(2000); 
                } catch (InterruptedException e) { 
                    e.printStackTrace(); 
                } 
                mPullDownView.notifyDidMore();
                Message msg=mUIHandler.obtainMessage(WHAT_DID_MORE);
                // Pre-increment: with pager at 0 this requests page 1. pager advances even when
                // the page comes back empty.
                basedata = init(++pager);
            	List<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
            	Iterator<HashMap<String, Object>>it=basedata.iterator();
    			while(it.hasNext()){
    				HashMap<String, Object> map=it.next();
    				list.add(map);
    			}
                msg.obj=basedata;
                msg.sendToTarget(); 
            } 
        }).start();; 
    } 

@Override
public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	// Reads the wid that SimpleAdapter placed in the row's news_wid view, so the detail screen
	// receives exactly the text that view holds.
	TextView widview=(TextView) view.findViewById(R.id.news_wid);
	String wid=(String) widview.getText();
	Intent intent=new Intent();
	intent.putExtra("wid", wid);
	intent.setClass(Recommend_zzActivity.this, RecommendDetailActivity.class);	
	startActivity(intent);
	Recommend_zzActivity.this.overridePendingTransition(R.anim.slide_left,R.anim.slide_right);  
}
	private void loadData() {
		// Do work to refresh the list here.  
		new Thread(new Runnable() {
		  
			@Override 
			public void run() { 
			    try { 
			        // A zero delay, so the first load begins at once, unlike the 2-second wait in
			        // onRefresh and onMore.
			        Thread.sleep(0); 
			    } catch (InterruptedException e) { 
			        e.printStackTrace(); 
			    } 
			       
			    basedata = init(0);
			    List<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
            	Iterator<HashMap<String, Object>>it=basedata.iterator();
    			while(it.hasNext()){
    				HashMap<String, Object> map=it.next();
    				list.add(map);
    			}
			    
			    Message msg=mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
			    msg.obj=list;
			    msg.sendToTarget(); 	    
			} 
		}).start(); 
	} 
	/**
	 * Never returns null. A non-200 status or an HTTP error gives an empty list, and a JSON error
	 * partway through keeps the entries parsed before it; for example, a failure on the third
	 * element returns two rows.
	 */
	public List<HashMap<String,Object>> init(int pager){
		String url=AppContext.getServer() + "/servlet/recommend?type=01&&pager="+pager;			 	
		HttpClient client=null;
		HttpGet httpGet=null;
		HttpResponse httpResponse=null;
		int code=0;
		String str=null;
		JSONObject jsonObject;
		JSONArray arry;
		List<AndroidRecommend>list=new ArrayList<AndroidRecommend>();
 	 	try {
			client=new DefaultHttpClient();
			httpGet=new HttpGet(url);
			httpResponse=client.execute(httpGet);			
			code=httpResponse.getStatusLine().getStatusCode();
			if(code==200){	
				// The response body is decoded as UTF-8.
				str=EntityUtils.toString(httpResponse.getEntity(), "Utf-8");				
			    // The body must be a top-level JSON array of objects carrying string fields wid,
			    // title, sj and count.
			    arry=new JSONArray(str);
				for(int i=0;i<arry.length();i++){
		            jsonObject=arry.getJSONObject(i);
		            if(jsonObject!=null){
		            	AndroidRecommend bean=new AndroidRecommend();
		            	bean.setWid(jsonObject.getString("wid"));
		            	bean.setTitle(jsonObject.getString("title"));
		            	bean.setSj(jsonObject.getString("sj"));
		            	count=Integer.parseInt(jsonObject.getString("count"));
		            	list.add(bean);
		            }
		        }	
			}
		} catch (ClientProtocolException cpe) {
		} catch(IOException ioe){
		} catch (JSONException e) {
			e.printStackTrace();
		}
       // Beans become adapter rows here; the server's sj field is stored under the key time.
       List<HashMap<String,Object>>basedata = new ArrayList<HashMap<String,Object>>();
       Iterator<AndroidRecommend>it=list.iterator();
		while(it.hasNext()){
			AndroidRecommend bean=it.next();
			if(bean!=null){
				HashMap<String,Object>item =new HashMap<String,Object>();
				item.put("wid", bean.getWid());
				item.put("title", bean.getTitle());
				item.put("time", bean.getSj());
				basedata.add(item);
			}
		}
    	return basedata;}}

/*
 * Shows a paged list of price rows fetched from a server, with pull-to-refresh, load-more and a
 * bottom popup for choosing query filters. onCreate binds a SimpleAdapter to the shared data list
 * and, if a network is up, calls loadData; loadData, onRefresh and onMore each run init(page) on a
 * new worker thread and post the rows to mUIHandler, which changes data and notifies the adapter
 * on the main thread. init builds the request URL from the filter fields pz, pz_lb, sj, proBuffer
 * and cityBuffer. The popup's spinner listeners and multi-choice dialogs write those fields on the
 * UI thread. Its query button shows a progress dialog and calls onRefresh, which restarts paging
 * at page 0.
 */
package com.example.pigprice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pigprice.PullDownView.OnPullDownListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class PriceFxActivity.
 */
public class PriceFxActivity extends BaseActivity implements OnPullDownListener,OnItemClickListener
{
	/**
	 * The popup class declares its own spinner_pz, spinner_pz_lb and spinner_sj fields, so code
	 * inside SelectPicPopupWindow refers to those and not to these.
	 */
	private Spinner spinner_pz;
	private Spinner spinner_pz_lb;
	private Spinner spinner_pro;
	private Spinner spinner_city;
	private Spinner spinner_qx;
	private Spinner spinner_sj;

	private List<String> mStrings = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private SimpleAdapter adapter;// 给listview绑定的adapter
	private PullDownView mPullDownView;
	/**
	 * Backing list of the SimpleAdapter; it is changed only inside mUIHandler, so every change
	 * happens on the main thread before notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> data;// 绑定给adapter的集合
	private ListView mListView;
	/**
	 * Message codes for mUIHandler: initial load and load-more append rows, refresh replaces them.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * Page index sent as the pager parameter; onRefresh resets it to 0 and onMore pre-increments
	 * it, so the first load-more after a refresh asks for page 1.
	 */
	private int pager =0;
	/**
	 * Filter values written by the popup's spinner listeners and read by init on a worker thread;
	 * an empty string is sent as an empty query parameter.
	 */
	private  String pz="";
	private String pz_lb ="";
	private String sj ="";
	
	/**
	 * Set by showProgressDialog just before a popup-triggered refresh and dismissed by the
	 * WHAT_DID_REFRESH branch of mUIHandler.
	 */
	private ProgressDialog progressDialog;

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.price_fx);

		TextView title =(TextView) findViewById(R.id.pull_title);
		title.setText("数据分析");
		
		// Network state is read once here and used below to decide whether to start the first
		// load.
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);

		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		
		data = new ArrayList<HashMap<String, Object>>();
		String[] from = { "tubiao","show_title", "show_time","show_nr" };// 分别对应map中的key键
		// Each key in from fills the view id at the same index, e.g. "show_title" goes to
		// R.id.show_title; the adapter holds the data list itself, so the handler's changes show
		// once it notifies.
		adapter = new SimpleAdapter(this, data, R.layout.todayprice_listview, from, new int[] {R.id.tubiao,R.id.show_title,R.id.show_time,R.id.show_nr });// 和布局文件对应的id
		mListView.setAdapter(adapter);
		
				
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.onListViewBottomAndPullUp(1);
		mPullDownView.setHideFooter();
		mPullDownView.setShowFooter();
		
		mPullDownView.setHideHeader();
		mPullDownView.setShowHeader();
		
		// Long-pressing a row opens a context menu with one item (group 0, id 0, order 0).
		mListView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {   
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {   
                    menu.add(0, 0, 0, "查看详细报价");   
               }  
          });  
		// Without an active network only a toast is shown and the list stays empty until a refresh
		// or load-more is triggered.
		if(info!=null && info.isAvailable())
		{
			loadData();
		}else{
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_LONG).show();
		}	
		
		
		//后退按键的监听事件
		Button backbutton =(Button) findViewById(R.id.pull_back);
		backbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		
		//设置按键
		Button tiaojian = (Button)findViewById(R.id.tiaojian);
		tiaojian.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new popup is built on every tap; its constructor sets proBuffer and cityBuffer
				// to null, so earlier province and city choices are dropped, while pz, pz_lb and
				// sj keep their values until a spinner listener overwrites them.
				menuWindow = new SelectPicPopupWindow(PriceFxActivity.this, itemsOnClick);
				
				// Anchors the popup to the bottom centre of the R.id.main view.
				menuWindow.showAtLocation((View) PriceFxActivity.this.findViewById(R.id.main), 
			             Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0); 
				
			}
		});
		
	}

	
	//查询按键触发事件
	SelectPicPopupWindow menuWindow;	
	/**
	 * Listener for the popup's query button: the dialog is shown before the refresh thread starts,
	 * so the refresh branch of mUIHandler has a dialog to dismiss.
	 */
	private OnClickListener itemsOnClick = new OnClickListener(){

		public void onClick(View v) {
			showProgressDialog();
			onRefresh();
			menuWindow.dismiss();
		}	
	};
	
	
	
	/**
	 * Refresh data.
	 * 
	 */
	public void onRefresh()
	{
		// Resetting the page here means the refreshed list is page 0 and the next onMore asks for
		// page 1.
		this.pager = 0;
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					// Fixed two-second pause on the worker thread before the request is made.
					Thread.sleep(2000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				mPullDownView.RefreshComplete();
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				// init blocks on the network on this worker thread; basedata keeps the latest
				// page.
				basedata= init(0);
				// msg.obj gets a new list object holding the same row maps as basedata.
				List<HashMap<String, Object>> strings = new ArrayList<HashMap<String, Object>>();
				for(HashMap<String, Object> body:basedata)//新增数据
				{
					strings.add(body);
				}
				// The refresh branch of the handler replaces all of data with this list, even when
				// it is empty.
				msg.obj = strings;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Load more data.
	 * 
	 */
	public void onMore()
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					Thread.sleep(2000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				mPullDownView.notifyDidMore();
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				
				// pager is incremented before the call, and it advances even when the page comes
				// back empty.
				basedata= init(++pager);
				
				List<HashMap<String, Object>> strings = new ArrayList<HashMap<String, Object>>();
				for(HashMap<String, Object> body:basedata)//新增数据
				{
					strings.add(body);
				}
				System.out.println("Strings======================================"+strings);
				// The handler appends this page to data; an empty page changes nothing.
				msg.obj = basedata;
				msg.sendToTarget();
			}
		}).start();
	}
	

	/**
	 * UI handler ,update data,refresh or load more complete.
	 */
	private Handler mUIHandler = new Handler()
	{

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// First load: rows are appended only when the list is non-null and non-empty.
			case WHAT_DID_LOAD_DATA:
			{
				if(msg.obj!=null)
				{
					List<HashMap<String, Object>> strings = (List<HashMap<String, Object>>) msg.obj;
					if(!strings.isEmpty())
					{
						data.addAll(strings);
						adapter.notifyDataSetChanged();
					}
				}
			}
				break;
			// Refresh: a non-null list replaces the current rows, so a filter with no matches
			// empties the list; the progress dialog is dismissed whatever the result.
			case WHAT_DID_REFRESH:
			{
				if(msg.obj!=null)
				{
					List<HashMap<String, Object>> strings = (List<HashMap<String, Object>>) msg.obj;
					data.clear();
					data.addAll(strings);
					adapter.notifyDataSetChanged();
				}
				if (progressDialog != null)
					progressDialog.dismiss();
			}
				break;
			// Load-more: msg.obj is not null-checked here; init always returns a list, at worst an
			// empty one.
			case WHAT_DID_MORE:
			{
				List<HashMap<String, Object>> strings = (List<HashMap<String, Object>>) msg.obj;
				System.out.println("Strings121313======================================"+strings);
				if(!strings.isEmpty())
				{
					System.out.println("data======================================"+data.size());
					data.addAll(strings);
					System.out.println("data13414======================================"+data.size());
					adapter.notifyDataSetChanged();
				}
			}
				break;
			}
		}

	};

	/** The latest loaded page of list items. */
	List<HashMap<String, Object>> basedata;

	//初始化数据
	public List<HashMap<String, Object>> init(int pager){
		List<HashMap<String, Object>> shuju = new ArrayList<HashMap<String, Object>>();

		String pro= "";
		// Both buffers stay null until the user presses OK in a multi-choice dialog; null is sent
		// as an empty parameter, otherwise as comma-separated values with a trailing comma.
		if(proBuffer!=null){
			pro =proBuffer.toString();
		}
		String cs ="";
		if(cityBuffer!=null){
			cs =cityBuffer.toString();
		}
		
		// Parameters are joined with "&&" and not URL-encoded; e.g. pager 1, pz "1" and other
		// filters empty give "/servlet/pricefx_list?pager=1&&pz=1&&pz_lb=&&province=&&city=&&sj="
		// after the server address.
		String url = AppContext.getServer() + "/servlet/pricefx_list?pager="+pager+"&&pz="+pz+"&&pz_lb="+pz_lb+"&&province="+pro+"&&city="+cs+"&&sj="+sj+"";
		String result = null;

		List<PriceCollectBean> priceInfo = new ArrayList<PriceCollectBean>();
		
		try
		{
			HttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();     
			// Three-second connect timeout and five-second read timeout for this request.
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);              
			HttpConnectionParams.setSoTimeout(httpParams, 5000);  
			HttpGet request = new HttpGet(url);

			HttpResponse response = client.execute(request);
			// The body is read only on status 200; any other status leaves result null, which
			// parses as "[]" and yields no rows.
			if(response.getStatusLine().getStatusCode() == 200)
			{		 		
				result = EntityUtils.toString(response.getEntity(),"UTF-8");	
			}
			// A JSONException, for example from a missing key, ends the loop but keeps the beans
			// parsed so far; protocol and IO errors leave priceInfo empty.
			JSONArray arry = new JSONArray(result == null ? "[]" : result);
			for(int i=0;i<arry.length();i++){
				 JSONObject jsonObject = arry.getJSONObject(i);
				 if (jsonObject != null) {
					 PriceCollectBean bean = new PriceCollectBean();
					 bean.setType(jsonObject.getString("type"));
					 bean.setTitle(jsonObject.getString("title"));
					 bean.setPrice(jsonObject.getString("price"));
					 bean.setProvince(jsonObject.getString("province"));
					 bean.setCs(jsonObject.getString("cs"));
					 bean.setSx(jsonObject.getString("sx"));
					 priceInfo.add(bean);
				 }
			}
		}catch (ClientProtocolException e){
		}catch (IOException e){
		}catch (JSONException e){
			e.printStackTrace();
		}
		
		// 将数据添加到map集合中
		for (PriceCollectBean bean : priceInfo) {
			if (bean != null) {
				HashMap<String, Object> item = new HashMap<String, Object>();// 每个map中包含一个list中的数据

			//品种：1肥猪，2玉米，3豆粕，4仔猪
				if(bean.getSx().equals("1")){
					item.put("tubiao", R.drawable.fz);
				}if(bean.getSx().equals("2")){
					item.put("tubiao", R.drawable.corn);
				}if(bean.getSx().equals("3")){
					item.put("tubiao", R.drawable.bean);
				}if(bean.getSx().equals("4")){
					item.put("tubiao",R.drawable.zz);
				}
				
				// With a non-empty type, title "T" and type "X" give "T——X"; an empty type shows
				// the title alone.
				if(StringUtils.isEmpty(bean.getType())) //品种类别不存在
				{
					item.put("show_title",bean.getTitle());
				}else
				{
					item.put("show_title", bean.getTitle()+"——"+bean.getType());
					
				}
				
				item.put("show_time",bean.getTime());
				// Province, city text, a fixed label and the price are joined with no separator.
				item.put("show_nr",bean.getProvince()+bean.getCs()+"均价："+bean.getPrice());
				shuju.add(item);// 添加
			}
		}
		// Never null; it is empty when the request, status or parsing fails before any bean was
		// built.
		return shuju;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
	}

	/**
	 * Load data.
	 */
	private void loadData()
	{
		
		// Same fetch as onRefresh but with no delay, without touching pager, and posted as
		// WHAT_DID_LOAD_DATA so the rows are appended.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					Thread.sleep(0);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				basedata = init(0);
				List<HashMap<String, Object>> strings = new ArrayList<HashMap<String, Object>>();
				for(HashMap<String, Object> body:basedata)
				{
					strings.add(body); // 给strings添加数据
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = strings;
				msg.sendToTarget();
			}
		}).start();
	}
	
	//---------------------------------------------------------------------------------------
	//弹出窗口（多选button）设置begin
	/*
	 * 弹出窗口（多选button）设置
	 */
	public class SelectPicPopupWindow extends PopupWindow  implements OnClickListener {

	        /**
	         * Context used to build the multi-choice dialogs and the category spinner adapter.
	         */
	        private Context cont;
			private View mMenuView;
			/**
			 * These shadow the outer activity's fields of the same names, so the listeners below
			 * read the popup's own spinners.
			 */
			private Spinner spinner_pz;
			private Spinner spinner_pz_lb;
			private Spinner spinner_sj;
			private ArrayAdapter<SpinnerData> adapter_pz;
			private ArrayAdapter<SpinnerData> adapter_pz_lb;
			private ArrayAdapter<SpinnerData> adapter_sj;

	    	
			/**
			 * Replaced by initProDialog and initCityDialog each time they run, including once more
			 * after the background fetch.
			 */
			private MultiChoicDialog proMultiChoicDialog;
			private MultiChoicDialog cityMultiChoicDialog;
	    	
	    	
	    	//设置集合
			List<SpinnerData> list_pz = new ArrayList<SpinnerData>();
			List<SpinnerData> list_pz_lb = new ArrayList<SpinnerData>();
			/**
			 * Filled on the UI thread after the fetch; the dialogs' OK handlers index these lists
			 * by selection position, so their order must match the dialogs' boolean arrays.
			 */
			List<SpinnerData> list_pro = new ArrayList<SpinnerData>();
			List<SpinnerData> list_city = new ArrayList<SpinnerData>();
			List<SpinnerData> list_qx = new ArrayList<SpinnerData>();
			List<SpinnerData> list_sj = new ArrayList<SpinnerData>();
	    	
// ---------------------------------------------------------------------------------
	    	/**
	    	 * init popwindow
	    	 * 
	    	 * @param context
	    	 *            activity content
	    	 * @param itemsOnClick
	    	 *            listener of the query button
	    	 */
	    	// 设置按钮监听
			@SuppressWarnings("deprecation")
			public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
	    		super(context);
	    		cont = context;
	    		LayoutInflater inflater = (LayoutInflater) context
	    		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		mMenuView = inflater.inflate(R.layout.price_fx_tiaojian, null);
	    		// Each new popup clears the province and city filters; init sends empty values for
	    		// them until a dialog's OK is pressed.
	    		proBuffer = null;
	    		cityBuffer = null;
	    		Button go =(Button) mMenuView.findViewById(R.id.go_jgdt);
	    		// The query button runs the activity's listener, which refreshes and dismisses
	    		// this popup.
	    		go.setOnClickListener(itemsOnClick);
	    		
	    		
	    		// Must run after mMenuView is inflated, because init looks up its spinners inside
	    		// that view.
	    		try {
	    			//设置spinner
	    			init(context);
	    		} catch (JSONException e) {
	    			e.printStackTrace();
	    		}
	    		//设置SelectPicPopupWindow的View
	    		this.setContentView(mMenuView);
	    		//设置SelectPicPopupWindow弹出窗体的宽
	    		this.setWidth(LayoutParams.FILL_PARENT);
	    		//设置SelectPicPopupWindow弹出窗体的高
	    		this.setHeight(LayoutParams.WRAP_CONTENT);
	    		//设置SelectPicPopupWindow弹出窗体可点
	    		this.setFocusable(true);
	    		//设置SelectPicPopupWindow弹出窗体动画效果
	    		this.setAnimationStyle(R.style.AnimBottom);

	    		//实例化一个ColorDrawable颜色为半透明
	    		ColorDrawable dw = new ColorDrawable(0xb0000000);
	    		//设置SelectPicPopupWindow弹出窗体的背景
	    		this.setBackgroundDrawable(dw);

	    		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
	    		mMenuView.setOnTouchListener(new OnTouchListener() {

	    			public boolean onTouch(View v, MotionEvent event) {

	    				// On ACTION_UP above the top of pop_layout_fx the popup closes; e.g. with
	    				// that top at 400, a release at y 250 dismisses and one at y 500 does not.
	    				// Every touch is consumed.
	    				int height = mMenuView.findViewById(R.id.pop_layout_fx).getTop();
	    				int y = (int) event.getY();

	    				if (event.getAction() == MotionEvent.ACTION_UP) {

	    				if (y < height) {
	    					dismiss();
	    				}
	    			}
	    				return true;
	    			}
	    		});

	    		
	    		//多选button省份
	   		 	Button province = (Button) mMenuView.findViewById(R.id.multi_pro);
    			province.setOnClickListener(this);
	   		 	
	   		 	// The dialogs are first built from still-empty lists, so opening them before the
	   		 	// fetch finishes shows no entries.
	   		 	boolean[] probooleans = new boolean[list_pro.size()];  
	   		 	initProDialog(probooleans);  
           
	   		 	//多选button城市	
	   		 	Button city = (Button) mMenuView.findViewById(R.id.multi_city);
	   		 	city.setOnClickListener(this);
	   		 	boolean[] citybooleans = new boolean[list_city.size()];  
	   		 	initCityDialog(citybooleans);  
	    		//省份、城市在后台线程中取，取回后按其条数重建多选对话框
	    		new Thread(new Runnable() {
	    			public void run() {
	    				try {
	    					final List<SpinnerData> pros = getProvinceList();
	    					final List<SpinnerData> cities = getCityList();
	    					runOnUiThread(new Runnable() {
	    						public void run() {
	    							list_pro.addAll(pros);
	    							list_city.addAll(cities);
	    							// Dialogs are rebuilt with all-false arrays sized to the
	    							// filled lists, so array length and list size agree.
	    							initProDialog(new boolean[list_pro.size()]);
	    							initCityDialog(new boolean[list_city.size()]);
	    						}
	    					});
	    				} catch (JSONException e) {
	    					e.printStackTrace();
	    				}
	    			}
	    		}).start();
	   		 	
	   }	    	


	    	/**
	    	 * init spinner data
	    	 * @param context
	    	 * @throws JSONException
	    	 */
	    	public void init(Activity context) throws JSONException{
	    		spinner_pz = ((Spinner)mMenuView.findViewById(R.id.spinner_pz_fx));
	    		spinner_pz_lb = ((Spinner)mMenuView.findViewById(R.id.spinner_pz_lb_fx));
	    		spinner_sj = ((Spinner)mMenuView.findViewById(R.id.spinner_sj_fx));

	    		//品种：1肥猪，2玉米，3豆粕，4仔猪
	    		list_pz.add(new SpinnerData("", "请选择品种"));
	    		// These values are the same strings "1" to "4" that init matches in sx to pick row
	    		// icons; the first entry's empty value means no filter.
	    		list_pz.add(new SpinnerData("1", "肥猪"));
	    		list_pz.add(new SpinnerData("4", "仔猪"));
	    		list_pz.add(new SpinnerData("2", "玉米"));
	    		list_pz.add(new SpinnerData("3", "豆粕"));	
	    		
	    		

	    		
	    		// The first entry has an empty value, so choosing it sends an empty sj.
	    		list_sj.add(new SpinnerData("", "请选择时间"));
	    		list_sj.add(new SpinnerData("2", "48小时"));
	    		list_sj.add(new SpinnerData("3", "72小时"));
	    		list_sj.add(new SpinnerData("7", "近一周"));
	    		list_sj.add(new SpinnerData("15", "近半个月"));

	    		adapter_pz = new ArrayAdapter<SpinnerData>(context, android.R.layout.simple_spinner_item,list_pz);
	    		adapter_sj = new ArrayAdapter<SpinnerData>(context, android.R.layout.simple_spinner_item,list_sj);

	    		adapter_pz.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    		adapter_sj.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	    		spinner_pz.setAdapter(adapter_pz);
	    		spinner_sj.setAdapter(adapter_sj);

	    		// The pz listener also rebuilds the category spinner; both listeners write the
	    		// outer activity's fields.
	    		spinner_pz.setOnItemSelectedListener(new Spinner_pzListener());
	    		spinner_sj.setOnItemSelectedListener(new Spinner_sjListener());
	    	}
	    	
  	
	    	/**
			 * init the popProMultiChoiceDialog content
			 * 
			 * @param items
			 */
	    	public void initProDialog(boolean[] items) {
				// A new dialog drops any earlier selection state; items must be as long as
				// list_pro, because the OK handler looks up list_pro by each selected index.
				proMultiChoicDialog = new MultiChoicDialog(cont,list_pro, items);  
				proMultiChoicDialog.setTitle("全国省份");
				
				proMultiChoicDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// show Choice value  
						  boolean[] selItems=proMultiChoicDialog.getSelectItem(); 
						  int size=selItems.length;
						  // Rebuilt on every OK press; e.g. selecting positions 0 and 2 with
						  // values a and c gives "a,c,". With nothing selected the buffer is empty
						  // but not null, so an empty province is sent.
						  proBuffer = new StringBuffer();  
						  StringBuffer protext = new StringBuffer();  
						  for(int i=0;i<size;i++){  
							  if(selItems[i]){  
								  //把所选项取出并以逗号分隔  
								  proBuffer.append(list_pro.get(i).getValue()+",");  
								  protext.append(list_pro.get(i).getText()+",");  
							  }  
						  } 
						  Button province = (Button) mMenuView.findViewById(R.id.multi_pro);
						  // The button text goes back to the prompt when nothing is chosen;
						  // otherwise it shows the chosen names, each followed by a comma.
						  if(protext.length()==0){
							  province.setText("请选择省份");

						  }else{
							  province.setText(protext.toString());
						  }
						  
					}
					
				});
			
			}
    	
	    	/**
			 * init the city content
			 * 
			 * @param items
			 */
	    	public void initCityDialog(boolean[] items) {  
				// Same flow as the province dialog, indexing list_city and writing cityBuffer.
				cityMultiChoicDialog = new MultiChoicDialog(cont,list_city, items);  
				cityMultiChoicDialog.setTitle("山东城市");
				
				cityMultiChoicDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// show Choice value  
						  boolean[] selItems=cityMultiChoicDialog.getSelectItem(); 
						  int size=selItems.length;
						  // Same rules as proBuffer: rebuilt on each OK, trailing comma, empty but
						  // not null when nothing is selected.
						  cityBuffer = new StringBuffer();  
						  StringBuffer citytext = new StringBuffer();  
						  for(int i=0;i<size;i++){  
							  if(selItems[i]){  
								  //把所选项取出并以逗号分隔  
								  cityBuffer.append(list_city.get(i).getValue()+",");  
								  citytext.append(list_city.get(i).getText()+",");  
							  }  
						  } 
						  
							 
						  Button city = (Button) mMenuView.findViewById(R.id.multi_city);
						  if(citytext.length()==0){
							  city.setText("请选择城市");
						  }else{
							  city.setText(citytext.toString());

						  }
						  
					}
					
				});
	    	}
	    	

	    	/**
	    	 * get the type
	    	 * @param pz
	    	 * @return
	    	 * @throws JSONException
	    	 */
	    	public List<SpinnerData> getPzLb(String pz) throws JSONException {

	    	    List<SpinnerData> list = new ArrayList<SpinnerData>();
	    	    
	    	    // Category values start with the pz code, e.g. "4_2_1" under "4"; a code outside
	    	    // "1" to "4" yields only the placeholder.
	    	    if(pz.equals("1")){
	    	    	list.add(new SpinnerData("1_1", "外三元"));
	    	    	list.add(new SpinnerData("1_2", "内三元"));
	    	    	list.add(new SpinnerData("1_3", "土杂"));
	    	    }
	    	    
	    	    if(pz.equals("2")){
	    	   		list.add(new SpinnerData("2_1", "水分15%以下"));
	    	   		list.add(new SpinnerData("2_2", "水分15%--30%以下"));
	    	   		list.add(new SpinnerData("2_3", "水分30%以上"));
	    	    }
	    	    
	    	    if(pz.equals("3")){
	    		  	list.add(new SpinnerData("3_1", "43%蛋白"));
	    		  	list.add(new SpinnerData("3_2", "45%蛋白 "));
	    		  	list.add(new SpinnerData("3_3", "46%蛋白"));
	    	    }
	    	    
	    	    if(pz.equals("4")){
	    	   		list.add(new SpinnerData("4_1_1", "外三元10-15公斤"));
	    	   		list.add(new SpinnerData("4_1_2", "外三元15-20公斤 "));
	    	   		list.add(new SpinnerData("4_1_3", "外三元20-30公斤"));
	    	   		list.add(new SpinnerData("4_2_1", "内三元10-15公斤"));
	    	   		list.add(new SpinnerData("4_2_2", "内三元15-20公斤"));
	    	   		list.add(new SpinnerData("4_2_3", "内三元20-30公斤"));
	    	   		list.add(new SpinnerData("4_3_1", "土杂10-15公斤"));
	    	   		list.add(new SpinnerData("4_3_2", "土杂15-20公斤 "));
	    	   	    list.add(new SpinnerData("4_3_3", "土杂20-30公斤"));
	    	    }
	    	    
	    	    // The placeholder with an empty value is inserted at index 0 last, e.g. pz "3"
	    	    // gives four entries.
	    	    list.add(0,new SpinnerData("","请选择类别"));
	    	    return list;
	    	}
	    	
	    	
	    	//--------------------------------------------省份-------------------------------------
	    	/**
	    	 * init list ,getProvinceList
	    	 * 
	    	 * @throws JSONException
	    	 */
	    	public List<SpinnerData> getProvinceList() throws JSONException {
	    		// Runs on the caller's thread with no timeouts and decodes the body as GBK; any
	    		// request error is swallowed and gives an empty list, while malformed JSON or a
	    		// missing "qybm" or "qymc" key throws JSONException to the caller.
	    		String url = AppContext.getServer() + "/servlet/getProvince";
	    		int i = 0;
	    		String result = null;
                
                List<SpinnerData> list = new ArrayList<SpinnerData>();
	    		try {
	    			HttpClient client = new DefaultHttpClient();
	    			HttpGet request = new HttpGet(url);
	    		     
	    			HttpResponse response = client.execute(request);
	    			if (response.getStatusLine().getStatusCode() == 200) {
	    				result = EntityUtils.toString(response.getEntity(),"gbk");
	    				}
	    		} 
	    		catch (Exception e) {
	    			}
	    			JSONArray arry = new JSONArray(result == null ? "[]" : result);
	    			
	    			for (i = 0; i < arry.length(); i++) {
	    			
	    				JSONObject jsonObject = arry.getJSONObject(i);

	    				SpinnerData bean = new SpinnerData(jsonObject.getString("qybm"),jsonObject.getString("qymc"));
		    			list.add(bean);
	    			}
	    		return list;
	    	}
	    	
	    	//--------------------------------------------城市-------------------------------------
	    	/**
	    	 * init list ,getCityList
	    	 * 
	    	 * @throws JSONException
	    	 */
	    	public List<SpinnerData> getCityList() throws JSONException {
	    		// Same request, decoding and parsing as getProvinceList, against /servlet/getCs.
	    		String url = AppContext.getServer() + "/servlet/getCs";
	    		int i = 0;
	    		String result = null;
                
                List<SpinnerData> list = new ArrayList<SpinnerData>();
	    		try {
	    			HttpClient client = new DefaultHttpClient();
	    			HttpGet request = new HttpGet(url);
	    		     
	    			HttpResponse response = client.execute(request);
	    			if (response.getStatusLine().getStatusCode() == 200) {
	    				result = EntityUtils.toString(response.getEntity(),"gbk");
	    				}
	    		} 
	    		catch (Exception e) {
	    			}
	    			JSONArray arry = new JSONArray(result == null ? "[]" : result);
	    			
	    			for (i = 0; i < arry.length(); i++) {
	    			
	    				JSONObject jsonObject = arry.getJSONObject(i);

	    				SpinnerData bean = new SpinnerData(jsonObject.getString("qybm"),jsonObject.getString("qymc"));
		    			list.add(bean);
	    			}
	    		return list;
	    	}
	    	
	    	//--------------------------------------------区县-------------------------------------
	    	/**
	    	 * init list ,getQxList
	    	 * 
	    	 * @throws JSONException
	    	 */
	    	public List<SpinnerData> getQxList(String city) throws JSONException {
	    		// The city argument is appended to the query unencoded; parsing and error handling
	    		// match getProvinceList.
	    		String url = AppContext.getServer() + "/servlet/getQx?cs="+city+"";
	    		int i = 0;
	    		String result = null;
                
                List<SpinnerData> list = new ArrayList<SpinnerData>();
	    		try {
	    			HttpClient client = new DefaultHttpClient();
	    			HttpGet request = new HttpGet(url);
	    		     
	    			HttpResponse response = client.execute(request);
	    			if (response.getStatusLine().getStatusCode() == 200) {
	    				result = EntityUtils.toString(response.getEntity(),"gbk");
	    				}
	    		} 
	    		catch (Exception e) {
	    			}
	    			JSONArray arry = new JSONArray(result == null ? "[]" : result);
	    			
	    			for (i = 0; i < arry.length(); i++) {
	    			
	    				JSONObject jsonObject = arry.getJSONObject(i);

	    				SpinnerData bean = new SpinnerData(jsonObject.getString("qybm"),jsonObject.getString("qymc"));
		    			list.add(bean);
	    			}
	    		return list;
	    	}
	 
			
			//--------------------------------------------多选触发事件-------------------------------------
	    	@Override
	    	public void onClick(View v) {
	    		// Both dialogs are created in the constructor before any tap can arrive; after the
	    		// fetch these names point to the rebuilt dialogs.
	    		switch(v.getId()){
	    		case R.id.multi_pro:
	    			proMultiChoicDialog.show();
	    			break;
	    		case R.id.multi_city:
	    			cityMultiChoicDialog.show(); 
	    			break;
	    		}
	    	}
	    	
	    	
	    	
	    	class Spinner_pzListener implements OnItemSelectedListener {
	    		@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
		    	{
	    	    	// Writes the outer pz field, which init reads the next time a request URL is
	    	    	// built.
	    	    	pz = ((SpinnerData) spinner_pz.getSelectedItem()).getValue();
	    		
	    			// A real choice shows the category spinner and loads its entries; the
	    			// placeholder hides it and clears pz_lb.
	    			if(pz !=null && pz != ""){
	    				spinner_pz_lb.setVisibility(View.VISIBLE);
		    			try {
		    				list_pz_lb= getPzLb(pz);
		    			} catch (JSONException e) {
		    				e.printStackTrace();
		    			}
	    		
	    			}else{
	    				spinner_pz_lb.setVisibility(View.GONE);
	    				pz_lb = "";
	    			}

	    			// The category adapter is rebuilt on every selection; when hidden it reuses
	    			// whatever list_pz_lb last held.
	    			adapter_pz_lb = new ArrayAdapter<SpinnerData>(cont, android.R.layout.simple_spinner_item,list_pz_lb);
	    			adapter_pz_lb.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    			spinner_pz_lb.setAdapter(adapter_pz_lb);
	    			
	    			// A new listener is attached with each rebuild; it writes pz_lb from the
	    			// selected category.
	    			spinner_pz_lb.setOnItemSelectedListener(new Spinner_pz_lbListener());
		    	}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			    }	
	    	
	    	
	    	class Spinner_pz_lbListener implements OnItemSelectedListener {
	    		@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
		    	{
	    	    	// Read by init on the next refresh or load-more.
	    	    	pz_lb = ((SpinnerData) spinner_pz_lb.getSelectedItem()).getValue();
		    	}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			    }	
	    	
	    	class Spinner_sjListener implements OnItemSelectedListener {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
		    	{
	    			// Writes the outer sj field used as the sj query parameter.
	    			sj = ((SpinnerData) spinner_sj.getSelectedItem()).getValue();
		    	}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			}
	    	

	}
	//弹出窗口（多选button）设置end
	private StringBuffer proBuffer;
	private StringBuffer cityBuffer;

	/**
	 * A new dialog replaces the stored reference on each call; only the latest one is dismissed by
	 * the refresh handler.
	 */
	public void showProgressDialog(){
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("正在查询数据  .  .  .");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

}

/*
 * Shows a pull-to-refresh list of historical price records fetched from a server, filtered by
 * variety, sub-category, province, city, statistic mode and date range. The outer filter fields
 * are written by the spinner and date listeners of the inner popup window and read by init(int),
 * which builds the query URL and turns the JSON reply into list rows. Each fetch runs on its own
 * worker thread, and the results go back to mUIHandler. On the main thread the handler appends
 * rows for the first load and for "more", and replaces all rows on refresh. The popup's go button
 * shows a progress dialog and triggers onRefresh with whatever filters are set at that moment.
 */
package com.example.pigprice;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceLsActivity extends BaseActivity implements
		PullDownView.OnPullDownListener, OnItemClickListener {
	/**
	 * Message codes for mUIHandler: load and more append rows to the list, while refresh replaces
	 * them.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	
	private PullDownView mPullDownView;
	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	private Context cont;
	private List<String> mStrings = new ArrayList<String>();
	/**
	 * Rows bound to the list adapter, one map per record; it is changed only in handleMessage, on
	 * the thread that owns the handler.
	 */
	private List<HashMap<String,Object>> data;
	private SimpleAdapter adapter;
	/**
	 * Page index sent as the pager parameter; onRefresh resets it to 0 and onMore increments it
	 * before each fetch.
	 */
	private int pager = 0;
	/**
	 * Current filter values sent with every query; the defaults (variety "1", province "SD", mode
	 * "h") apply until a popup listener overwrites them.
	 */
	private String pz = "1";
	private String pz_lb = "";
	private String pro = "SD";
	private String city = "";
	private String sj = "h";
	private EditText startTime;
	private EditText endTime;
	private Spinner spinner_pz;
	private Spinner spinner_pz_lb;
	private Spinner spinner_pro;
	private Spinner spinner_city;
	private Spinner spinner_sj;
	private ArrayAdapter<SpinnerData> adapter_pz;
	private ArrayAdapter<SpinnerData> adapter_pz_lb;
	private ArrayAdapter<SpinnerData> adapter_pro;
	private ArrayAdapter<SpinnerData> adapter_city;
	private ArrayAdapter<SpinnerData> adapter_sj;
	List<SpinnerData> list_pz = new ArrayList<SpinnerData>(); 
	List<SpinnerData> list_pz_lb = new ArrayList<SpinnerData>();
	List<SpinnerData> list_pro = new ArrayList<SpinnerData>(); 
	List<SpinnerData> list_city = new ArrayList<SpinnerData>();
	List<SpinnerData> list_sj = new ArrayList<SpinnerData>();
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	Date curDate = new Date(System.currentTimeMillis());
	/**
	 * Today's date as a four-digit year with two-digit month and day, computed once when the
	 * activity is constructed; start and end both default to it, so the first query covers a
	 * single day.
	 */
	private String nowtime = formatter.format(curDate);
	private String start = nowtime;
	private String end = nowtime;
	/**
	 * Stays null until showProgressDialog runs, which only the popup's go button triggers.
	 */
	private ProgressDialog progressDialog; 
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the activity and runs every update of data there.
	 */
	private Handler mUIHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// msg.obj holds the list of row maps built by init(int) on a worker thread.
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					List<HashMap<String,Object>> strings = (List<HashMap<String,Object>>) msg.obj;
					if (!strings.isEmpty()) {
						// Appends the first page; an empty result skips the notify and leaves the
						// list unchanged.
						data.addAll(strings);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case WHAT_DID_REFRESH:
				if (msg.obj != null) {
					List<HashMap<String,Object>> strings = (List<HashMap<String,Object>>) msg.obj;
					// A refresh result always replaces the whole list, so page 0 starts a fresh
					// listing even when it is empty.
					data.clear();
					data.addAll(strings);
					adapter.notifyDataSetChanged();
				}
				// the progress dialog only exists when the refresh came from the filter popup
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case WHAT_DID_MORE:
				// Appends the next page below the rows already shown; an empty page leaves the
				// list as it is.
				List<HashMap<String,Object>> strings = (List<HashMap<String,Object>>) msg.obj;
				System.out.println("Strings121313======================================" + strings);
				if (!strings.isEmpty()) {
					System.out.println("data======================================" + data.size());
					data.addAll(strings);
					System.out.println("data13414======================================" + data.size());
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}

	};
	/**
	 * Last result of init(int), written by whichever worker thread finished most recently.
	 */
	List<HashMap<String,Object>> basedata;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price_ls);
		TextView title = (TextView) findViewById(R.id.pull_title);
		title.setText("历史对比");
		
		// Connectivity is checked only here; without a network a toast is shown and the list stays
		// empty until the user pulls.
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo info = cwjManager.getActiveNetworkInfo(); 
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView(); 
		mListView.setOnItemClickListener(this);
		
		data = new ArrayList<HashMap<String,Object>>();
		
		// Each key is bound to the view id at the same position in the array below; the keys match
		// the ones init(int) puts into each row map.
		String[] from ={"tubiao","show_title","show_time","show_nr"};
		adapter = new SimpleAdapter(this,data, R.layout.price_fx_listitem, from,
		          new int[] {R.id.tubiao_price_fx,R.id.show_title_price_fx, R.id.show_time_price_fx, R.id.show_nr_price_fx});
			mListView.setAdapter(adapter);
			/**
			 * 如果要监听到列表的滑动，需要设置这个。
			 */
			mPullDownView.enableAutoFetchMore(true, 1);
			mPullDownView.onListViewBottomAndPullUp(1);
			mPullDownView.setHideFooter();
			mPullDownView.setShowFooter();
			mPullDownView.setHideHeader();
			mPullDownView.setShowHeader();

			// A long press on a row offers a single context menu item with id 0.
			mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){ 
			public void onCreateContextMenu(ContextMenu menu, View v, 
			                               ContextMenuInfo menuInfo){ 
			            menu.add(0, 0, 0, "查看详细报价"); 
			}}); 

			
			// The first page is loaded only when an active network is available.
			if(info != null && info.isAvailable()){
				loadData();
			}else{
				Toast.makeText(this, "没有网络连接", Toast.LENGTH_LONG).show();
			}
		Button backbutton = (Button) findViewById(R.id.pull_back);
		backbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PriceLsActivity.this.onBackPressed();
			}
		});
		
		// Each tap builds a new popup, and its constructor resets start and end to today.
		Button tiaojian = (Button) findViewById(R.id.tiaojian);
		tiaojian.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				menuWindow = new SelectPicPopupWindow(PriceLsActivity.this,itemsOnClick);
				//显示窗口
				menuWindow.showAtLocation((View) PriceLsActivity.this.findViewById(R.id.main),  
						Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); 
			}
		});
	}
	
	/**
	 * The popup currently shown; itemsOnClick dismisses it after starting the refresh.
	 */
	SelectPicPopupWindow menuWindow; 
	
	//为弹出窗口实现监听类 
	private OnClickListener  itemsOnClick = new OnClickListener(){
	
		public void onClick(View v) { 
			showProgressDialog();
			onRefresh();
			menuWindow.dismiss();
		}
	};

	/**
	 * Resets paging to 0, then on a worker thread waits 2 seconds, tells PullDownView that the
	 * refresh is done, fetches page 0 with the current filters and posts the rows as
	 * WHAT_DID_REFRESH.
	 */
	@Override
	public void onRefresh() {
		pager = 0; 
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPullDownView.RefreshComplete();
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				basedata = init(0);
				// Copies the rows into a new list that is handed to the main thread.
				List<HashMap<String,Object>> strings = new ArrayList<HashMap<String,Object>>();
				for(HashMap<String,Object> body : basedata ){
					strings.add(body);
				}
				msg.obj = strings;
				msg.sendToTarget();
			}
		}).start();
	}
	/**
	 * Requests the next page. Right after a refresh pager is 0, so the first onMore fetches page 1
	 * and the second fetches page 2.
	 */
	@Override
	public void onMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPullDownView.notifyDidMore();
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				// pager is incremented before init runs, so the incremented value is the page
				// requested.
				basedata = init(pager+=1);
				List<HashMap<String,Object>> strings = new ArrayList<HashMap<String,Object>>();
				for(HashMap<String,Object> body : basedata ){
					strings.add(body);
				}
				System.out.println("Strings======================================" + strings);
				msg.obj = basedata;
				msg.sendToTarget();
			}
		}).start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		
	}
	
	/**
	 * The initial fetch: page 0 with no delay and no PullDownView callback, posted as
	 * WHAT_DID_LOAD_DATA so the rows are appended to the empty list.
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
				List<HashMap<String,Object>> strings = new ArrayList<HashMap<String,Object>>();
				for(HashMap<String,Object> body : basedata ){
					strings.add(body);
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = strings;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Sends a GET for one page with every filter field, waiting at most 3 seconds to connect and 5
	 * seconds for data. The reply is read as a UTF-8 JSON array of price records, and each record
	 * is mapped to a row for the adapter. The parameter shadows the pager field.
	 */
	public List<HashMap<String,Object>>  init(int pager){
		// With the defaults and page 0 the query reads
		// pager=0&&pz=1&&pz_lb=&&province=SD&&city=&&tjfs=h followed by today as both starttime
		// and endtime.
		String url = AppContext.getServer() + "/servlet/pricels_list?pager="+pager+"&&pz="+pz+"&&pz_lb="+pz_lb+"&&province="+pro+"&&city="+city+"&&tjfs="+sj+"&&starttime="+start+"&&endtime="+end;
		String result = null;
		List<PriceCollectBean> priceInfo = new  ArrayList<PriceCollectBean>();
		
		try {
		HttpClient client = new DefaultHttpClient();     
		HttpParams httpParams = client.getParams();  
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000); 
		HttpConnectionParams.setSoTimeout(httpParams, 5000); 
		HttpGet request=new  HttpGet(url);
		HttpResponse response  = client.execute(request);
		// A status other than 200 leaves result null, which is parsed as an empty array, so the
		// method returns no rows.
		if(response.getStatusLine().getStatusCode()==200)
		{
		result=EntityUtils.toString(response.getEntity(),HTTP.UTF_8); 
		}
	
		JSONArray arry=new JSONArray(result == null ? "[]" : result);
	
		// If a record lacks one of these keys, getString throws JSONException and parsing stops;
		// the records already added are still returned.
		for(int i=0;i<arry.length();i++)
		{
			JSONObject jsonObject=arry.getJSONObject(i);
			if(jsonObject!=null)
			{	
				PriceCollectBean bean = new PriceCollectBean();
				bean.setType(jsonObject.getString("type"));
				bean.setTitle(jsonObject.getString("title"));
				bean.setPrice(jsonObject.getString("price"));
				bean.setTime(jsonObject.getString("collect_time"));
				bean.setProvince(jsonObject.getString("province"));
				bean.setCs(jsonObject.getString("cs"));
				bean.setSx(jsonObject.getString("sx"));
				priceInfo.add(bean);
			}	
		}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		List<HashMap<String,Object>> shuju = new ArrayList<HashMap<String,Object>>();
		for(PriceCollectBean bean:priceInfo){
			  if(bean!=null){
					HashMap<String,Object> item = new HashMap<String,Object>();//shuju数据
					// The sx code picks the row icon: "1", "2", "3" and "4" each map to one
					// drawable, and any other code leaves the "tubiao" key unset.
					if(bean.getSx().equals("1")){
						item.put("tubiao", R.drawable.fz);//图表
					}
					if(bean.getSx().equals("2")){
						item.put("tubiao", R.drawable.corn);
					}	
					if(bean.getSx().equals("3")){
						item.put("tubiao", R.drawable.bean);
					}
					if(bean.getSx().equals("4")){
						item.put("tubiao", R.drawable.zz);
					}
					// An empty type shows only the title; otherwise the type follows a dash, e.g.
					// title "A" and type "B" give "A——B".
					if(StringUtils.isEmpty(bean.getType())){
						item.put("show_title", bean.getTitle());//项目标题
					}else{
						item.put("show_title", bean.getTitle()+"——"+bean.getType());//项目标题
					}
					item.put("show_time", bean.getTime());//项目时间
					// Province and city are joined with no separator, then the average price
					// follows, e.g. "P", "C" and "12" give "PC 均价：12".
					item.put("show_nr", bean.getProvince()+bean.getCs()+" "+"均价："+bean.getPrice());//项目内容
					shuju.add(item);
			  }
		}
			return shuju;
	}

	/**
	 * Creates a new dialog on every call and replaces the reference; the refresh branch of
	 * mUIHandler dismisses the latest one.
	 */
	public void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在查询数据  .  .  .");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}
	
		/**
		 * Bottom popup holding the filter controls. As an inner class it writes the outer
		 * activity's filter fields directly. Its spinner, adapter and list fields shadow the outer
		 * ones of the same name, and its listeners use these inner copies.
		 */
		public class SelectPicPopupWindow extends PopupWindow{

		private View mMenuView;
		private Spinner spinner_pz;
		private Spinner spinner_pz_lb;
		private Spinner spinner_pro;
		private Spinner spinner_city;
		private Spinner spinner_sj;
		private ArrayAdapter<SpinnerData> adapter_pz;
		private ArrayAdapter<SpinnerData> adapter_pz_lb;
		private ArrayAdapter<SpinnerData> adapter_pro;
		private ArrayAdapter<SpinnerData> adapter_city;
		private ArrayAdapter<SpinnerData> adapter_sj;
		List<SpinnerData> list_pz = new ArrayList<SpinnerData>();
		List<SpinnerData> list_pz_lb = new ArrayList<SpinnerData>();
		List<SpinnerData> list_pro = new ArrayList<SpinnerData>();
		List<SpinnerData> list_city = new ArrayList<SpinnerData>();
		List<SpinnerData> list_sj = new ArrayList<SpinnerData>();
		private Context cont;
	/**
	 * Inflates the filter layout, wires the go button to the caller's listener, fills the
	 * spinners, then sets the window to full width, focusable and animated over a translucent
	 * background.
	 */
	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick){
		super(context);
		cont = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.price_ls_tiaojian, null);
		Button go = (Button) mMenuView
				.findViewById(R.id.go_jgdt);
		go.setOnClickListener(itemsOnClick);
		// A JSONException from init is only printed; the popup is still set up and shown.
		try {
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
//设置SelectPicPopupWindow弹出窗体可点击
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

			// Touch y is in mMenuView coordinates, so a touch released above the top of
			// pop_layout, in the translucent area, dismisses the popup; returning true consumes
			// every touch.
			int height = mMenuView.findViewById(R.id.pop_layout).getTop();
			int y=(int) event.getY();
			if(event.getAction()==MotionEvent.ACTION_UP){
				if(y<height){
					dismiss();
				}
			}				
			return true;
			}
		});
		
		// Every new popup starts with today in both date fields and resets start and end, so dates
		// picked in an earlier popup are dropped.
		startTime = (EditText)mMenuView.findViewById(R.id.starttime);
		endTime = (EditText)mMenuView.findViewById(R.id.endtime);
		startTime.setText(nowtime);
		endTime.setText(nowtime);
		start = nowtime;
		end = nowtime;
		
		
		// Opens a date picker at the current date. On confirm the field shows a readable label,
		// and start becomes year-month-day with month+1 because Calendar months start at 0; no
		// zero padding is applied, so month index 2 and day 5 give "-3-5" after the year.
		startTime.setOnClickListener(new OnClickListener() {
		    public void onClick(View view) {
		    	 final Calendar c = Calendar.getInstance();
		    	    Dialog dialog = new DatePickerDialog(
		    	    		cont, 
		    	            new DatePickerDialog.OnDateSetListener() {
		 
		    	                public void onDateSet(DatePicker dp, int year, int month,
		    	                        int dayOfMonth) {
		    	                	startTime.setText("您选择了："+year+"年"+(month+1)+ "月"+dayOfMonth+"日");  
		    	                	start = year + "-" +(month+1) + "-" + dayOfMonth;
		    	                }
		    	            }, 
		    	            c.get(Calendar.YEAR), 
		    	            c.get(Calendar.MONTH), 
		    	            c.get(Calendar.DAY_OF_MONTH)
		    	        );
		    	    dialog.show();
		    }
		});  
		// Same as the start picker, but writes the end date.
		endTime.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				final Calendar c = Calendar.getInstance();
				Dialog dialog = new DatePickerDialog(
					    cont, 
					    new DatePickerDialog.OnDateSetListener() {
				
					        public void onDateSet(DatePicker dp, int year, int month,
					                int dayOfMonth) {
					        	endTime.setText("您选择了："+year+"年"+(month+1)+ "月"+dayOfMonth +"日");  
		    	                end = year + "-" +(month+1) + "-" + dayOfMonth;
					        }
					    }, 
					    c.get(Calendar.YEAR), 
					    c.get(Calendar.MONTH), 
					    c.get(Calendar.DAY_OF_MONTH)
					);
					dialog.show();
			}
		});
	}

	
		/**
		 * Finds the spinners, fills the fixed variety and statistic-mode lists, binds adapters and
		 * selection listeners, and starts loaders for the province and city lists. The
		 * sub-category spinner gets its adapter only when the variety listener runs.
		 */
		public void init(Activity context) throws JSONException{
		spinner_pz = (Spinner)
				mMenuView.findViewById(R.id.spinner_pz);
		spinner_pz_lb = (Spinner)
				mMenuView.findViewById(R.id.spinner_pz_lb);
		spinner_pro = (Spinner)
				mMenuView.findViewById(R.id.spinner_pro);
		spinner_city= (Spinner)
				mMenuView.findViewById(R.id.spinner_city);
		spinner_sj = (Spinner)
				mMenuView.findViewById(R.id.spinner_sj);  
		
				// A placeholder comes first in each list; its empty value clears the matching
				// filter. The codes "1" to "4" match the cases in getPzLb and the sx icon mapping
				// in init(int).
				list_pz.add(new SpinnerData("","请选择品种"));
				list_pz.add(new SpinnerData("1","肥猪"));
				list_pz.add(new SpinnerData("4","仔猪"));
				list_pz.add(new SpinnerData("2","玉米"));
				list_pz.add(new SpinnerData("3","豆粕"));
				
				// The province and city lists hold only their placeholder until the SpinnerLoader
				// subclasses below supply the rest through load().
				list_pro.add(0,new SpinnerData("","请选择省份"));
				
				list_city.add(0,new SpinnerData("","请选择地市"));
				
				list_sj.add(new SpinnerData("","请选择统计方式"));
				// These codes are sent as the tjfs query parameter.
				list_sj.add(new SpinnerData("h","小时"));
				list_sj.add(new SpinnerData("d","天数"));
				list_sj.add(new SpinnerData("y","月份"));
				list_sj.add(new SpinnerData("n","年份"));
				
				adapter_pz = new ArrayAdapter<SpinnerData>(context, android.R.layout.simple_spinner_item, list_pz);
				adapter_pro = new ArrayAdapter<SpinnerData>(context, android.R.layout.simple_spinner_item, list_pro);
				adapter_city = new ArrayAdapter<SpinnerData>(context, android.R.layout.simple_spinner_item, list_city);
				adapter_sj = new ArrayAdapter<SpinnerData>(context, android.R.layout.simple_spinner_item, list_sj);

				adapter_pz.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				adapter_pro.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
				adapter_city.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				adapter_sj.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				spinner_pz.setAdapter(adapter_pz); 
				spinner_pro.setAdapter(adapter_pro); 
				spinner_city.setAdapter(adapter_city);
				spinner_sj.setAdapter(adapter_sj);
				
				spinner_pz.setOnItemSelectedListener(new Spinner_pzListener());
				spinner_pro.setOnItemSelectedListener(new Spinner_provinceListener());
				spinner_city.setOnItemSelectedListener(new Spinner_csListener());
				spinner_sj.setOnItemSelectedListener(new Spinner_sjListener());
				new SpinnerLoader(adapter_pro) {
					protected List<SpinnerData> load() throws JSONException {
						return getProvinceList();
					}
				}.start();
				new SpinnerLoader(adapter_city) {
					protected List<SpinnerData> load() throws JSONException {
						return getCityList();
					}
				}.start();
		}
		
		
		/**
		 * Builds the sub-category list for one variety code, with the placeholder inserted at
		 * index 0 after the entries. An unknown code yields only the placeholder, e.g. "4" gives
		 * ten entries and "9" gives one.
		 */
		public List<SpinnerData> getPzLb(String pz) throws JSONException{
			List<SpinnerData> list =  new ArrayList<SpinnerData>();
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
			list.add(0,new SpinnerData("","请选择类别"));
			return list;
		}
		
		
		

		/**
		 * Fetches provinces and decodes the body as GBK. A non-200 status or any request exception
		 * yields an empty list, while malformed JSON throws to the caller. Each object's qybm and
		 * qymc fields form one entry.
		 */
		public List<SpinnerData> getProvinceList() throws JSONException {
		String url = AppContext.getServer() + "/servlet/getProvince";
		String result = null;
		List<SpinnerData> list = new ArrayList<SpinnerData>();
		try {
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		HttpResponse response = client.execute(request);
		
		if (response.getStatusLine().getStatusCode() == 200) { 
			result = EntityUtils.toString(response.getEntity(), "gbk");
		}
		
		} catch (Exception e) {
		}
		
		JSONArray arry = new JSONArray(result == null ? "[]" : result);     
		
		for (int i = 0; i < arry.length(); i++) {
		JSONObject jsonObject = arry.getJSONObject(i);
		
		SpinnerData bean = new SpinnerData(jsonObject.getString("qybm"),jsonObject.getString("qymc"));
		list.add(bean);
		}
		return list;
		}
		
	
		/**
		 * Same as getProvinceList, but for the city list from the getCs servlet.
		 */
		public List<SpinnerData> getCityList() throws JSONException {
		String url = AppContext.getServer() + "/servlet/getCs";
		String result = null;
		List<SpinnerData> list = new ArrayList<SpinnerData>();
		try {
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		HttpResponse response = client.execute(request);
		
		if (response.getStatusLine().getStatusCode() == 200) { 
			result = EntityUtils.toString(response.getEntity(), "gbk");
		}
		
		} catch (Exception e) {
		}
		
		JSONArray arry = new JSONArray(result == null ? "[]" : result);     
		
		for (int i = 0; i < arry.length(); i++) {
		JSONObject jsonObject = arry.getJSONObject(i);
		
		SpinnerData bean = new SpinnerData(jsonObject.getString("qybm"),jsonObject.getString("qymc"));
		list.add(bean);
		}
		return list;
		}
		/**
		 * Stores the chosen statistic-mode code in sj; the placeholder stores an empty code.
		 */
		class Spinner_sjListener implements OnItemSelectedListener{
		  
	    	@Override
			public void onItemSelected(AdapterView<?> adapterView,
					 View view,
					int position, long id) {
	    		sj = ((SpinnerData)spinner_sj.getSelectedItem()).getValue();
	    	}
	    	
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}  
		}
	  
		/**
		 * Stores the chosen city code in city.
		 */
		class Spinner_csListener implements OnItemSelectedListener{
		  
	    	@Override
			public void onItemSelected(AdapterView<?> adapterView,
					 View view,
					int position, long id) {
	    		city = ((SpinnerData)spinner_city.getSelectedItem()).getValue();
	    	}
	    	
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}  
		}
	
		/**
		 * The city spinner is shown only for province "SD". Any other province hides it, moves it
		 * back to the placeholder and clears city, so that a city from "SD" is not sent with
		 * another province.
		 */
		class Spinner_provinceListener implements OnItemSelectedListener{
		  
	    	@Override
			public void onItemSelected(AdapterView<?> adapterView,
					 View view,
					int position, long id) {
	    		pro = ((SpinnerData)spinner_pro.getSelectedItem()).getValue();
	    		if(pro.equals("SD")){
	    			spinner_city.setVisibility(View.VISIBLE);
	    		}else{
	    			spinner_city.setVisibility(View.GONE);
	    			spinner_city.setSelection(0);
	    			city = "";
	    		}
	    	}
	    	
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}  								
		}
	  
		/**
		 * Stores the variety code. An empty value hides the sub-category spinner and clears pz_lb;
		 * otherwise the sub-category list is rebuilt for the code. A fresh adapter and listener
		 * are attached on every selection.
		 */
		class Spinner_pzListener implements OnItemSelectedListener{
	    	@Override
			public void onItemSelected(AdapterView<?> adapterView,
					 View view,
					int position, long id) {
	    		 pz = ((SpinnerData)spinner_pz.getSelectedItem()).getValue();
	    		 if(pz==null ||pz==""){
	    			 spinner_pz_lb.setVisibility(View.GONE);
	    			 pz_lb = "";
	    		 }else{
	    			 spinner_pz_lb.setVisibility(View.VISIBLE);
	    			 try {
	    				 list_pz_lb = getPzLb(pz);
	    				} catch (JSONException e) {
	    					e.printStackTrace();
	    				}
	    			 
	    		 }
	    		 adapter_pz_lb = new ArrayAdapter<SpinnerData>(cont, android.R.layout.simple_spinner_item, list_pz_lb);
	    		 adapter_pz_lb.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    		 spinner_pz_lb.setAdapter(adapter_pz_lb); 
	    		 spinner_pz_lb.setOnItemSelectedListener(new Spinner_pz_lbListener());
	    	}
	    	
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}  
		}
	  	
		/**
		 * Stores the chosen sub-category code in pz_lb.
		 */
		class Spinner_pz_lbListener implements OnItemSelectedListener{
	    	@Override
			public void onItemSelected(AdapterView<?> adapterView,
					 View view,
					int position, long id) {
	    		 pz_lb = ((SpinnerData)spinner_pz_lb.getSelectedItem()).getValue();
	    	}
	    	
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}  
		}
	
}
		
}

/*
 * Shows a paged list of price reports fetched as JSON from the app server, with a bottom popup for
 * choosing filters. loadData, onRefresh and onMore each run init on a new thread. init builds the
 * query from the filter fields pz, pz_lb, pro, city, qx and sj plus a page number, and turns the
 * reply into row maps. The rows go back through mUIHandler, which changes the list's backing data
 * on the main thread. The popup's spinner listeners write those filter fields directly, and its go
 * button shows a progress dialog and starts a refresh from page 0. Tapping a row opens a detail
 * screen with that row's wid.
 */
package com.example.pigprice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull listener, where onRefresh reloads page 0 and onMore appends the next page,
 * and as the list's row click listener.
 */
public class PriceIndexActivity extends BaseActivity implements   PullDownView.OnPullDownListener,AdapterView.OnItemClickListener
{
	private ArrayAdapter<String> mAdapter;
	private ListView mListView;
	private PullDownView mPullDownView;
	private List<String> mStrings = new ArrayList<String>();
	private ProgressDialog progressDialog;
	/**
	 * Last page requested by onRefresh or onMore; onRefresh resets it to 0 and onMore increments
	 * it before each fetch.
	 */
	private int pager = 0;
	private Context cont;
	private Spinner spinner_pz;// 产品，猪鸡猪类
	private Spinner spinner_pz_lb;//品种类别
	private Spinner spinner_city;//地市
	private Spinner spinner_pro;//省份
	private Spinner spinner_qx;
	private Spinner spinner_sj;//时间
	/**
	 * Filter values that init puts into the query, where empty means no filter. The popup's
	 * listeners assign them, because SelectPicPopupWindow is an inner class that declares no
	 * fields with these names.
	 */
	private String pz = "";
	private String pz_lb = "";
	private String pro = "";
	private String city = "";
	private String qx = "";
	private String sj = "";
	
	List<SpinnerData> list_pz = new ArrayList<SpinnerData>();
	List<SpinnerData> list_pz_lb = new ArrayList<SpinnerData>();
	List<SpinnerData> list_pro = new ArrayList<SpinnerData>();
	List<SpinnerData> list_city = new ArrayList<SpinnerData>();
	List<SpinnerData> list_qx = new ArrayList<SpinnerData>();
	List<SpinnerData> list_sj = new ArrayList<SpinnerData>();
	
	private ArrayAdapter<SpinnerData> adapter_pz;// 分类
	private ArrayAdapter<SpinnerData> adapter_pz_lb;//品种类别
	private ArrayAdapter<SpinnerData> adapter_pro;//省份
	private ArrayAdapter<SpinnerData> adapter_city;//地市
	private ArrayAdapter<SpinnerData> adapter_qx;
	private ArrayAdapter<SpinnerData> adapter_sj;//时间
	
	/**
	 * Message codes for mUIHandler. LOAD_DATA appends the first page, REFRESH replaces all rows,
	 * and MORE appends a further page.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private SimpleAdapter adapter;
	
	private View mMenuView;
	/**
	 * Backing list of the SimpleAdapter; it is only changed in place inside mUIHandler, so the
	 * adapter and the list stay the same object.
	 */
	private List<HashMap<String,Object>> data;
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch data and the adapter; the worker threads only send it messages.
	 */
	private Handler mUIHandler = new Handler()
	{

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case WHAT_DID_LOAD_DATA:
				// The initial load ignores a null or empty result, leaving the list as it was.
				if(msg.obj != null){
					List<HashMap<String,Object>> strings = (List<HashMap<String,Object>>) msg.obj;
					if (!strings.isEmpty())
					{
						data.addAll(strings);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case WHAT_DID_REFRESH:
			
				if(msg.obj != null){
					List<HashMap<String,Object>> strings = (List<HashMap<String,Object>>) msg.obj;
					// Unlike the other cases, this clears the list even when the new list is
					// empty, so a filter with no matches shows an empty list.
					data.clear();
					data.addAll(strings);
					adapter.notifyDataSetChanged();
				}
				
				// The dialog exists only if the popup's go button called showProgressDialog; a
				// plain pull-to-refresh reaches here with it null or already dismissed.
				if (progressDialog != null)
					progressDialog.dismiss();
				break;
			case WHAT_DID_MORE:
				// The object here is the list init returned; init never returns null, so no null
				// check is done.
				List<HashMap<String,Object>> strings = (List<HashMap<String,Object>>) msg.obj;
				System.out.println("Strings121313======================================"+strings);
				if (!strings.isEmpty())
				{
					System.out.println("data======================================"+data.size());
					data.addAll(strings);
					System.out.println("data13414======================================"+data.size());
					adapter.notifyDataSetChanged();
				}
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Sets up the pull-down list and its adapter first, then loads page 0 only if a network is
	 * active, then wires the back and filter buttons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.price_index);
		TextView textView = (TextView)findViewById(R.id.pull_title);
		textView.setText("价格动态");
		// 获得当前可用的网络  
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active; this check gates only the
		// first load, not later pulls.
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
	
        // Must exist before the SimpleAdapter is built, since the adapter reads its rows from this
        // list.
        data = new ArrayList<HashMap<String, Object>>();
		// Keys pair with the view ids by position, e.g. "show_title" is bound to R.id.show_title;
		// the keys match those init puts in each row map.
		String[] from = { "tubiao", "wid", "show_title", "show_time", "show_nr" };
		adapter = new SimpleAdapter(this, data,
				R.layout.todayprice_listview, from, new int[] { R.id.tubiao,
						R.id.wid, R.id.show_title, R.id.show_time, R.id.show_nr});
		mListView.setAdapter(adapter);
		// 使菜单的消失 有显示
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.onListViewBottomAndPullUp(1);
		mPullDownView.setHideFooter();
		mPullDownView.setShowFooter();
		mPullDownView.setHideHeader();
		mPullDownView.setShowHeader();
		// Adds one context-menu entry with group 0, id 0 and order 0.
		mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){

			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0,0,0, "查看详细报价");
			}

			});	
	
		// 加载数据
		if (info != null && info.isAvailable()){
			loadData();
		}else{
			// Without a network the list stays empty until the user pulls to refresh.
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_LONG).show();
		};
		
		// 返回按钮的点击事件
		Button backbutton = (Button) findViewById(R.id.pull_back);
		backbutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		Button tiaojian = (Button) findViewById(R.id.tiaojian);
		tiaojian.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View v) {
				// A new popup is built on every click, so its spinners and lists are rebuilt from
				// scratch, and menuWindow always refers to the latest one for itemsOnClick.
				menuWindow = new SelectPicPopupWindow(PriceIndexActivity.this,itemsOnClick);
				menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			}
	     });
	}
	
	/**
	 * Resetting pager to 0 makes the next onMore fetch page 1. The thread waits 2 s, closes the
	 * pull header through RefreshComplete, then fetches page 0 with the current filters.
	 */
	public void onRefresh()
	{
		pager = 0;
		new Thread(new Runnable()
		{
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

				mPullDownView.RefreshComplete();
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				
				
				basedata = init(0);
				// Copies the rows into a fresh list, which is the object sent to the handler.
				List<HashMap<String, Object>> strings = new ArrayList<HashMap<String, Object>>();
				for (HashMap<String, Object> body : basedata)
				{
					strings.add(body);
				}

				msg.obj = strings;
				msg.sendToTarget();

			}
		}).start();
	}
	
	/**
	 * The ++pager in the thread means that after a refresh the first call asks for page 1, the
	 * next for page 2, and so on; notifyDidMore runs before the fetch.
	 */
	public void onMore()
	{
		new Thread(new Runnable()
		{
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
				
				basedata = init(++pager);
				List<HashMap<String, Object>> strings = new ArrayList<HashMap<String, Object>>();
				for (HashMap<String, Object> body : basedata)
				{
					strings.add(body);
				}
				System.out.println("Strings======================================"+strings);

				msg.obj = basedata;
				msg.sendToTarget();

			}
		}).start();
	}
	/**
	 * Reads the id from the row's hidden wid TextView, which SimpleAdapter filled from the row
	 * map's "wid" key, and passes it as the "wid" extra to the detail screen.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextView widview = (TextView) view.findViewById(R.id.wid);
		String wid = (String) widview.getText();
		System.out.println("wid==================" + wid);
		Intent intent = new Intent();
		intent.putExtra("wid", wid);
		intent.setClass(this, CollectPriceDetailActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
	}
		
	/**
	 * Fetches page 0 with no delay (sleep of 0) and leaves pager unchanged.
	 */
	private void loadData()
	{
		new Thread(new Runnable()
		{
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
				for (HashMap<String, Object> body : basedata)
				{
					strings.add(body);
				}

				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = strings;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Last list returned by init, assigned by whichever worker thread ran it most recently.
	 */
	List<HashMap<String, Object>> basedata;
	/**
	 * Runs on a worker thread and blocks on the network. With pager 2, pz "1" and all other
	 * filters empty, the path is
	 * "/servlet/pricedt_list?pager=2&&pz=1&&pz_lb=&&province=&&city=&&qx=&&sj=", and the filter
	 * values go in unencoded.
	 */
	public List<HashMap<String, Object>> init(int pager) {
		String urlString = AppContext.getServer() + "/servlet/pricedt_list?pager="
				+ pager +"&&pz=" +pz +"&&pz_lb=" +pz_lb+"&&province=" + pro +"&&city=" + city +"&&qx=" + qx+"&&sj="+sj;

		String result = null;
		List<PriceCollectBean> priceInfo = new ArrayList<PriceCollectBean>();
		// Network failures are swallowed and give an empty list. A JSONException partway through
		// keeps the beans parsed before it, so a partial page can come back.
		try {
			HttpClient httpClient = new DefaultHttpClient();

			HttpParams httpParams = httpClient.getParams();
			// The connect timeout is 3000 ms and the read timeout is 5000 ms; a timeout surfaces
			// as an IOException and yields an empty list.
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);

			HttpGet request = new HttpGet(urlString);
			HttpResponse response = httpClient.execute(request);

			// Any status other than 200 leaves result null, which is parsed as "[]", so the method
			// returns an empty list.
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			}
			JSONArray arry = new JSONArray(result == null ? "[]" : result);
			for (int i = 0; i < arry.length(); i++) {
				JSONObject jsonObject = arry.getJSONObject(i);
				if (jsonObject != null) {
					PriceCollectBean collectprice = new PriceCollectBean();
					// getString throws JSONException if a key is missing, ending the loop at that
					// element. The "wid" value is stored as the bean's userid and later read back
					// as the row's wid.
					collectprice.setUserid(jsonObject.getString("wid"));
					collectprice.setType(jsonObject.getString("type"));
					collectprice.setTitle(jsonObject.getString("title"));
					collectprice.setPrice(jsonObject.getString("price"));
					collectprice.setUnits(jsonObject.getString("units"));
					collectprice.setTime(jsonObject.getString("collect_time"));
					collectprice.setNickname(jsonObject.getString("nickname"));
					collectprice.setProvince(jsonObject.getString("province"));
					collectprice.setCs(jsonObject.getString("cs"));
					collectprice.setQx(jsonObject.getString("qx"));
					collectprice.setMobilephone(jsonObject.getString("mobilephone"));

					collectprice.setPhone_show(jsonObject
							.getString("phone_show"));

					collectprice.setWant(jsonObject.getString("want"));
					collectprice.setSx(jsonObject.getString("sx"));

					priceInfo.add(collectprice);
				}

			}

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Converts each bean into a row map keyed as the SimpleAdapter's from array expects.
		List<HashMap<String, Object>> shuju = new ArrayList<HashMap<String, Object>>();
		for (PriceCollectBean collectprice : priceInfo) {
			if (collectprice != null) {
				HashMap<String, Object> map = new HashMap<String, Object>();

				// sx codes "1" to "4" each pick one drawable for the icon; any other value puts no
				// "tubiao" key in the map.
				if (collectprice.getSx().equals("1")) {
					map.put("tubiao", R.drawable.fz);
				}
				if (collectprice.getSx().equals("2")) {
					map.put("tubiao", R.drawable.corn);
				}
				if (collectprice.getSx().equals("3")) {
					map.put("tubiao", R.drawable.bean);
				}
				if (collectprice.getSx().equals("4")) {
					map.put("tubiao", R.drawable.zz);
				}
				map.put("wid", collectprice.getUserid());
				// For example, title "A" and type "B" give "A——B".
				map.put("show_title", collectprice.getTitle() + "——"
						+ collectprice.getType());
				map.put("show_time", collectprice.getTime());
				// Joins province, cs and qx with no separator, then the price followed by the
				// units, a slash and the units again.
				map.put(
						"show_nr",
						collectprice.getProvince() + collectprice.getCs()
								+ collectprice.getQx() + " 报价：" + collectprice.getPrice()
								+ collectprice.getUnits() + "/"
								+ collectprice.getUnits());

				shuju.add(map);

			}

		}
		return shuju;
	}
	
	//选择条件
	public class SelectPicPopupWindow extends PopupWindow {  
		/**
		 * The spinner, adapter and list fields below hide the activity's fields of the same names,
		 * so the popup works only with its own. The filter strings pz to sj are the only state it
		 * shares with the activity. cont is the activity, used by listeners to build adapters.
		 */
		private Context cont;
	    private View mMenuView;
	   
	    private ArrayAdapter<SpinnerData> adapter_pz;// 分类
		private ArrayAdapter<SpinnerData> adapter_pz_lb;//品种类别
		private ArrayAdapter<SpinnerData> adapter_pro;//省份
		private ArrayAdapter<SpinnerData> adapter_city;//地市
		private ArrayAdapter<SpinnerData> adapter_qx;//县区
		private ArrayAdapter<SpinnerData> adapter_sj;//时间
		
		private Spinner spinner_pz;// 产品，猪鸡猪类
		private Spinner spinner_pz_lb;//品种类别
		private Spinner spinner_pro;//省份
		private Spinner spinner_city;//地市
		private Spinner spinner_qx;
		private Spinner spinner_sj;//时间
		
		List<SpinnerData> list_pz = new ArrayList<SpinnerData>();
		List<SpinnerData> list_pz_lb = new ArrayList<SpinnerData>();
		List<SpinnerData> list_pro = new ArrayList<SpinnerData>();
		List<SpinnerData> list_city = new ArrayList<SpinnerData>();
		List<SpinnerData> list_qx = new ArrayList<SpinnerData>();
		List<SpinnerData> list_sj = new ArrayList<SpinnerData>();
		
	    /**
	     * Inflates the filter layout, attaches the go button to the activity's listener, and fills
	     * the spinners before the view becomes the popup's content.
	     */
	    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {  
	        super(context);  
	        this.cont = context;
	        LayoutInflater inflater = (LayoutInflater) context  
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	        mMenuView = inflater.inflate(R.layout.price_index_tiaojian, null);  
	        //选择按钮
	        Button go = (Button) mMenuView  
	                .findViewById(R.id.go_jgdt);  
	        //选择按钮添加点击事件  
	        go.setOnClickListener(itemsOnClick);  
	        try {
				// A JSONException from init is printed and the popup still opens, possibly with
				// spinners left unset.
				init(context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        //设置外部view  
	        this.setContentView(mMenuView);  
	        //设置宽  
	        this.setWidth(LayoutParams.FILL_PARENT);  
	        //设置高  
	        this.setHeight(LayoutParams.WRAP_CONTENT);  
	        //设置动画  
	        this.setFocusable(true);  
	        // The background 0xb0000000 is mostly opaque black in ARGB, so the screen behind shows
	        // through dimly.
	        this.setAnimationStyle(R.style.AnimBottom);  
	        //设置透明度
	        ColorDrawable dw = new ColorDrawable(0xb0000000);  
	        //设置背景
	        this.setBackgroundDrawable(dw);  
	        //点击弹出区域上方时关闭
	        mMenuView.setOnTouchListener(new View.OnTouchListener() {  
	  
	            public boolean onTouch(View v, MotionEvent event) {  
	                  
	                   // getTop is relative to mMenuView, as is event.getY, so a finger lifted
	                   // above pop_layout closes the popup. Returning true consumes every touch on
	                   // mMenuView.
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
	  
	  
	    }
	    
	    /**
	     * Finds the six spinners, gives product, province, city and time spinners their starting
	     * lists and listeners, and starts fetches for provinces and cities. The category and
	     * county spinners get adapters later, in the product and city listeners.
	     */
	    public void init(Activity context) throws JSONException{
			// 获取控件
			spinner_pz = (Spinner) mMenuView.findViewById(R.id.spinner_pz);
			spinner_pz_lb = (Spinner) mMenuView.findViewById(R.id.spinner_pz_lb);
			spinner_pro = (Spinner) mMenuView.findViewById(R.id.spinner_pro);
			spinner_city = (Spinner) mMenuView.findViewById(R.id.spinner_city);
			spinner_qx = (Spinner) mMenuView.findViewById(R.id.spinner_quxian);
			spinner_sj = (Spinner) mMenuView.findViewById(R.id.spinner_sj);
			// 品种，产品
			list_pz.add(new SpinnerData("", "请选择品种"));
			// Each list starts with a placeholder whose value is "", so selecting it clears that
			// filter.
			list_pz.add(new SpinnerData("1", "肥猪"));
			list_pz.add(new SpinnerData("4", "仔猪"));
			list_pz.add(new SpinnerData("2", "玉米"));
			list_pz.add(new SpinnerData("3", "豆粕"));
			
			// 地区，省份
			list_pro.add(0,new SpinnerData("", "请选择省份"));
			
			// 地市
			list_city.add(0,new SpinnerData("", "请选择地市"));
			// 时间
			list_sj.add(new SpinnerData("","请选择时间"));
			// The value, not the label, is what reaches the sj query parameter.
			list_sj.add(new SpinnerData("2","48小时"));
			list_sj.add(new SpinnerData("3","72小时"));
			list_sj.add(new SpinnerData("7","近一周"));
			list_sj.add(new SpinnerData("15","近半个月"));
			
			// 将可选内容与ArrayAdapter连接起来
			adapter_pz = new ArrayAdapter<SpinnerData>(context,
					android.R.layout.simple_spinner_item, list_pz);
			adapter_pro = new ArrayAdapter<SpinnerData>(context,
					android.R.layout.simple_spinner_item, list_pro);
			adapter_city = new ArrayAdapter<SpinnerData>(context,
					android.R.layout.simple_spinner_item, list_city);
			adapter_sj = new ArrayAdapter<SpinnerData>(context,
					android.R.layout.simple_spinner_item, list_sj);
			// 设置下拉列表的风格
			adapter_pz.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adapter_pro.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adapter_city.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adapter_sj.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 将sunpinner与adapter连接起来
			spinner_pz.setAdapter(adapter_pz);
			spinner_pro.setAdapter(adapter_pro);
			spinner_city.setAdapter(adapter_city);
			spinner_sj.setAdapter(adapter_sj);
			// 添加事件Spinner事件
			spinner_pz.setOnItemSelectedListener(new Spinner_pzListener());
			spinner_pro.setOnItemSelectedListener(new Spinner_provinceListener());
			spinner_city.setOnItemSelectedListener(new Spinner_csListener());
			spinner_sj.setOnItemSelectedListener(new Spinner_sjListener());
			// Each SpinnerLoader is paired with the adapter of the spinner whose entries its load
			// method fetches.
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
	   //产品 Adapter中添加内容 品种类别
		public List<SpinnerData> getPzLb(String pz) throws JSONException{
			// Builds the category list for a product code; for example "4" yields nine entries,
			// plus the placeholder. An unknown or empty code yields only the placeholder.
			List<SpinnerData> list = new ArrayList<SpinnerData>();
			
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
			// Inserted last at index 0 so the placeholder always comes first.
			list.add(0,new SpinnerData("","请选择类别"));
			return list;
		}
	    
	    
	    
	    //取省份
		public List<SpinnerData> getProvinceList() throws JSONException {
			// Any failure in the request is swallowed and leaves result null, which produces an
			// empty list.
			String result = null;
			String urlString = AppContext.getServer() + "/servlet/getProvince";
			List<SpinnerData> shuju = new ArrayList<SpinnerData>();
			try {
				HttpClient httpClient = new DefaultHttpClient();

				HttpGet request = new HttpGet(urlString);
				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == 200) {
					// The reply is decoded as GBK, while init decodes price data as UTF-8.
					result = EntityUtils.toString(response.getEntity(), "gbk");
				}
			} catch (Exception e) {
			}

			// Parsing is outside the try, so malformed JSON or a missing "qybm" or "qymc" key
			// throws JSONException to the caller.
			JSONArray arry = new JSONArray(result == null ? "[]" : result);
			for (int i = 0; i < arry.length(); i++) {
				JSONObject jsonObject = arry.getJSONObject(i);
				SpinnerData province = new SpinnerData(jsonObject.getString("qybm"),jsonObject.getString("qymc"));
				shuju.add(province);
			}
			return shuju;
		}
		
	 //取得地市
	    public List<SpinnerData> getCityList() throws JSONException {
			// Takes no province argument, so it fetches the same city list whichever province is
			// chosen.
			String result = null;
			String urlString = AppContext.getServer() + "/servlet/getCs";
			List<SpinnerData> shuju = new ArrayList<SpinnerData>();
			try {
				HttpClient httpClient = new DefaultHttpClient();

				HttpGet request = new HttpGet(urlString);
				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(response.getEntity(), "gbk");
				}
			} catch (Exception e) {
			}

			JSONArray arry = new JSONArray(result == null ? "[]" : result);
			for (int i = 0; i < arry.length(); i++) {
				JSONObject jsonObject = arry.getJSONObject(i);
				SpinnerData city = new SpinnerData(jsonObject.getString("qybm"),jsonObject.getString("qymc"));
				shuju.add(city);
			}
			return shuju;
		}
	    //取得区县
	    public List<SpinnerData> getQxList(String city) throws JSONException {
			String result = null;
			// The city code is appended unencoded as the cs parameter.
			String urlString = AppContext.getServer() + "/servlet/getQx?cs=" +city;
			List<SpinnerData> shuju = new ArrayList<SpinnerData>();
			try {
				HttpClient httpClient = new DefaultHttpClient();

				HttpGet request = new HttpGet(urlString);
				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(response.getEntity(), "gbk");
				}
			} catch (Exception e) {
			}

			JSONArray arry = new JSONArray(result == null ? "[]" : result);
			for (int i = 0; i < arry.length(); i++) {
				JSONObject jsonObject = arry.getJSONObject(i);
				SpinnerData qx = new SpinnerData(jsonObject.getString("qybm"),jsonObject.getString("qymc"));
				shuju.add(qx);
			}
			return shuju;
		}
		// 为产品添加监听事件
		
		class Spinner_pzListener implements AdapterView.OnItemSelectedListener {
			/**
			 * Writes the activity's pz. A real code shows the category spinner with that code's
			 * list; the placeholder hides it and clears pz_lb.
			 */
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				pz = ((SpinnerData) spinner_pz.getSelectedItem()).getValue();
				
				if(pz != null && pz != ""){
					spinner_pz_lb.setVisibility(View.VISIBLE);
					try {
						list_pz_lb = getPzLb(pz);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					spinner_pz_lb.setVisibility(View.GONE);
					pz_lb = "";
				}
				// A new adapter and listener are attached on every product change, so the category
				// spinner always reflects the current list_pz_lb.
				adapter_pz_lb = new ArrayAdapter<SpinnerData>(cont,
						android.R.layout.simple_spinner_item, list_pz_lb);
				// 设置下拉列表的风格
				adapter_pz_lb.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				// 将sunpinner与adapter连接起来
				spinner_pz_lb.setAdapter(adapter_pz_lb);

				// 添加事件Spinner事件
				spinner_pz_lb.setOnItemSelectedListener(new Spinner_pz_lbListener());
				
			}
				
				public void onNothingSelected(AdapterView<?> arg0) {
				}
		}
		
		//为产品类别添加监听事件
		
		class Spinner_pz_lbListener implements AdapterView.OnItemSelectedListener
			{
			/**
			 * Writes the activity's pz_lb from the chosen category's value.
			 */
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				pz_lb = ((SpinnerData) spinner_pz_lb.getSelectedItem()).getValue();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}

	    }
		// 为省份添加监听事件
		
		class Spinner_provinceListener implements AdapterView.OnItemSelectedListener {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				pro = ((SpinnerData) spinner_pro.getSelectedItem()).getValue();
				// Only a province value equal to "SD" shows the city and county spinners. Any
				// other value hides them, moves the city spinner back to its first entry, and
				// clears city and qx.
				if(pro.equals("SD")){
					spinner_city.setVisibility(View.VISIBLE);
					spinner_qx.setVisibility(View.VISIBLE);
				}else{
					spinner_city.setVisibility(View.GONE);
					spinner_qx.setVisibility(View.GONE);
					spinner_city.setSelection(0);
					city = "";
					qx = "";
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		}
	    
	    
		// 为地市添加监听事件

		class Spinner_csListener implements AdapterView.OnItemSelectedListener {
			/**
			 * Writes the activity's city, then rebuilds the county spinner with only its
			 * placeholder, so a previous city's counties never linger.
			 */
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				city = ((SpinnerData) spinner_city.getSelectedItem()).getValue();
				if(city != ""){
					spinner_qx.setVisibility(View.VISIBLE);
				}else{
					spinner_qx.setVisibility(View.GONE);
					qx = "";
				}
				list_qx = new ArrayList<SpinnerData>();
				list_qx.add(0,new SpinnerData("","请选择区县"));
				adapter_qx = new ArrayAdapter<SpinnerData>(cont,
						android.R.layout.simple_spinner_item, list_qx);
				// 设置下拉列表的风格
				adapter_qx.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// 将sunpinner与adapter连接起来
				spinner_qx.setAdapter(adapter_qx);
				// 添加事件Spinner事件
				spinner_qx.setOnItemSelectedListener(new Spinner_qxListener());
				//根据地市获得区县列表
				if(city != null && city != ""){
					// The current city is copied into a final local, which the anonymous loader
					// needs and which fixes the value at the moment of selection.
					final String cs = city;
					new SpinnerLoader(adapter_qx) {
						protected List<SpinnerData> load() throws JSONException {
							return getQxList(cs);
						}
					}.start();
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		}	    
		// 为区县添加监听
		class Spinner_qxListener implements AdapterView.OnItemSelectedListener {
			/**
			 * Writes the activity's qx from the chosen county.
			 */
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				qx = ((SpinnerData) spinner_qx.getSelectedItem()).getValue();
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		}
		// 为时间添加监听
		class Spinner_sjListener implements AdapterView.OnItemSelectedListener {
			/**
			 * Writes the activity's sj from the chosen time range.
			 */
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				sj = ((SpinnerData) spinner_sj.getSelectedItem()).getValue();
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		}
	}
	//为弹出窗口实现监听类  
	private View.OnClickListener  itemsOnClick = new View.OnClickListener(){
	  
	// The progress dialog is shown before onRefresh starts, so the handler's REFRESH case can
	// dismiss it. The popup then closes at once while the query runs.
	public void onClick(View v) {
		showProgressDialog();
		onRefresh();
		menuWindow.dismiss();  
	}
	};  
	 /**
	  * Set by the filter button's click; itemsOnClick dismisses whichever popup it holds.
	  */
	 SelectPicPopupWindow menuWindow; 


	
	
	
	
	/**
	 * Creates a new dialog on each call and replaces the field, so the handler dismisses only the
	 * latest one.
	 */
	public void showProgressDialog(){
		progressDialog = new ProgressDialog(PriceIndexActivity.this);
		progressDialog.setMessage("正在查询数据 .  .  .");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	
}

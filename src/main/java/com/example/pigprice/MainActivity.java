/*
 * Home screen that turns the ENTRIES table into a grid of icon-and-label cells and opens the
 * matching screen when a cell is tapped. Each ENTRIES row holds a label, a drawable resource and
 * an Activity class. onCreate copies the first two into maps for a SimpleAdapter. The click
 * listener reads the third from the same row, using the clicked position.
 */
package com.example.pigprice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.example.pigprice.more.MoreActivity;
import com.example.pigprice.news.GDNewsActivity;
import com.example.pigprice.news.HotNewsActivity;
import com.example.pigprice.news.HyNewsActivity;
import com.example.pigprice.news.PigNewsActivity;
import com.example.pigprice.news.ZcNewsActivity;
import com.example.pigprice.recommend.Recommend_sbActivity;
import com.example.pigprice.recommend.Recommend_slActivity;
import com.example.pigprice.recommend.Recommend_syActivity;
import com.example.pigprice.recommend.Recommend_ymActivity;
import com.example.pigprice.recommend.Recommend_zzActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页：每个界面一项
 */
public class MainActivity extends BaseActivity {

	// 名称、图标、界面
	private static final Object[][] ENTRIES = {
		{ "今日报价", R.drawable.index_jrbj, TodayCollectPriceActivity.class },
		{ "价格动态", R.drawable.index_jgcx, PriceIndexActivity.class },
		{ "历史对比", R.drawable.index_jgcx, PriceLsActivity.class },
		{ "数据分析", R.drawable.index_jgcx, PriceFxActivity.class },
		{ "我要报价", R.drawable.index_wybj, CollectPriceActivity.class },
		{ "热点新闻", R.drawable.index_news, HotNewsActivity.class },
		{ "猪业新闻", R.drawable.index_news, PigNewsActivity.class },
		{ "行业分析", R.drawable.index_news, HyNewsActivity.class },
		{ "政策法规", R.drawable.index_news, ZcNewsActivity.class },
		{ "行业观点", R.drawable.index_news, GDNewsActivity.class },
		{ "种猪", R.drawable.index_pptj, Recommend_zzActivity.class },
		{ "饲料", R.drawable.index_pptj, Recommend_slActivity.class },
		{ "兽药", R.drawable.index_pptj, Recommend_syActivity.class },
		{ "疫苗", R.drawable.index_pptj, Recommend_ymActivity.class },
		{ "设备", R.drawable.index_pptj, Recommend_sbActivity.class },
		{ "更多", R.drawable.index_more, MoreActivity.class },
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// One map is added per ENTRIES row in table order, so a cell's grid position equals its
		// row index. The click handler depends on this, which means reordering or inserting rows
		// changes which screen each position opens.
		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (Object[] entry : ENTRIES) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("ItemText", entry[0]);
			item.put("ItemImage", entry[1]);
			items.add(item);
		}
		GridView gridview = (GridView) findViewById(R.id.gridview);
		// SimpleAdapter binds each key to the view id at the same array index: ItemImage goes to
		// R.id.ItemImage and ItemText to R.id.ItemText.
		gridview.setAdapter(new SimpleAdapter(this, items, R.layout.grid_item,
				new String[] { "ItemImage", "ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText }));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Every row's third element is a Class literal, so this cast holds. A row with any
				// other type there would throw ClassCastException only when that cell is tapped.
				intent.setClass(MainActivity.this, (Class<?>) ENTRIES[position][2]);
				startActivity(intent);
			}
		});
	}
}

/*
 * Checks the home grid: the number of entries, the first cell's label, and that tapping each
 * position starts the screen listed for that position.
 */
package com.example.pigprice;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;

public class MainActivityTest extends AppTestCase {

	@Test
	public void homeListsEveryScreenAndTapOpensIt() throws Exception {
		// Class names relative to com.example.pigprice, in grid order, so position i must start
		// screens[i].
		String[] screens = { "TodayCollectPriceActivity", "PriceIndexActivity", "PriceLsActivity", "PriceFxActivity",
				"CollectPriceActivity", "news.HotNewsActivity", "news.PigNewsActivity", "news.HyNewsActivity",
				"news.ZcNewsActivity", "news.GDNewsActivity", "recommend.Recommend_zzActivity",
				"recommend.Recommend_slActivity", "recommend.Recommend_syActivity", "recommend.Recommend_ymActivity",
				"recommend.Recommend_sbActivity", "more.MoreActivity" };
		MainActivity main = start(MainActivity.class);
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		assertEquals(screens.length, grid.getAdapter().getCount());
		// The label is read from the first laid-out cell's ItemText view, not from the adapter.
		assertEquals("今日报价", ((TextView) grid.getChildAt(0).findViewById(R.id.ItemText)).getText().toString());
		for (int i = 0; i < screens.length; i++) {
			Shadows.shadowOf(grid).performItemClick(i);
			next(main, Class.forName("com.example.pigprice." + screens[i]).asSubclass(Activity.class));
		}
	}
}

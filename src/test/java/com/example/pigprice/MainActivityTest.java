package com.example.pigprice;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import com.example.pigprice.more.MoreActivity;

import org.junit.Test;
import org.robolectric.Shadows;

public class MainActivityTest extends AppTestCase {

	@Test
	public void homeListsEveryScreenAndOpensIt() {
		MainActivity main = start(MainActivity.class);
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		assertEquals(16, grid.getAdapter().getCount());
		assertEquals("今日报价", ((TextView) grid.getChildAt(0).findViewById(R.id.ItemText)).getText().toString());
		Shadows.shadowOf(grid).performItemClick(15);
		next(main, MoreActivity.class);
	}
}

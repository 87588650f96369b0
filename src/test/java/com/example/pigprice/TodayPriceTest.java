/*
 * Replaces the quotes with eight chosen ones, then checks the today screen's averages, day-on-day
 * changes and their colours, its detail screens, the chart's bars, and a day with no quote.
 * today() waits on the list adapter and tp_tz text before any value is read.
 */
package com.example.pigprice;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

public class TodayPriceTest extends AppTestCase {

	// 外三元 rises, 内三元 falls, 土杂 has no quote yesterday
	@Override
	protected JSONObject data() throws Exception {
		// 1_1 has day-0 quotes of 16.00 and 15.00 and day -1 quotes of 15.20 and 15.30; 1_2 has
		// 14.00 today and 14.50 yesterday; 1_3 has a day-0 quote and a day -2 quote.
		return super.data().put("quotes", new JSONArray()
				.put(quote(0, "09:00", "1_1", "16.00", "SD", "3701", "370102"))
				.put(quote(0, "08:00", "1_1", "15.00", "SD", "3702", "370211"))
				.put(quote(-1, "09:00", "1_1", "15.20", "SD", "3701", "370102"))
				.put(quote(-1, "08:00", "1_1", "15.30", "HN", "", ""))
				.put(quote(0, "10:00", "1_2", "14.00", "SD", "3707", "370783"))
				.put(quote(-1, "10:00", "1_2", "14.50", "SD", "3707", "370783"))
				.put(quote(0, "07:00", "1_3", "13.00", "HN", "", ""))
				.put(quote(-2, "07:00", "1_3", "12.00", "HN", "", "")));
	}

	/** The screen once its two worker threads have shown today's figures and quotes. */
	static TodayCollectPriceActivity today() throws Exception {
		TodayCollectPriceActivity today = start(TodayCollectPriceActivity.class);
		waitFor(() -> today.listView.getAdapter() != null && today.tp_tz.getText().length() > 0);
		return today;
	}

	@Test
	public void todaysFiguresAndDetail() throws Exception {
		TodayCollectPriceActivity today = today();
		// 15.50 is (16.00 + 15.00) / 2 and yesterday's (15.20 + 15.30) / 2 is 15.25, giving +0.25
		// in red for a rise; 14.00 against 14.50 gives -0.50 in green.
		assertEquals("15.50", text(today, R.id.tp_wsy));
		assertEquals("+0.25", text(today, R.id.change_wsy));
		assertEquals(Color.RED, today.change_wsy.getCurrentTextColor());
		assertEquals("14.00", text(today, R.id.tp_nsy));
		assertEquals("-0.50", text(today, R.id.change_nsy));
		assertEquals(Color.GREEN, today.change_nsy.getCurrentTextColor());
		assertEquals("13.00", text(today, R.id.tp_tz));
		// 土杂's only older quote is two days back, so no change can be shown.
		assertEquals("----", text(today, R.id.change_tz));
		// Four rows, one per day-0 quote.
		assertEquals(4, today.listView.getCount());
		assertEquals("山东济南历下 外三元 出售 16.00 测试1_1", today.listView.getAdapter().getItem(1));

		today.findViewById(R.id.todayprice_wsy).performClick();
		TodayPriceDetail detail = next(today, TodayPriceDetail.class);
		assertEquals("今日外三元详情", text(detail, R.id.today_price_detail_title));
		assertEquals("15.50", text(detail, R.id.today_avg));
		assertEquals("16.00", text(detail, R.id.today_max));
		assertEquals("15.00", text(detail, R.id.today_min));
		// Yesterday's figures use both quotes although they come from different provinces.
		assertEquals("15.25", text(detail, R.id.yestoday_avg));
		assertEquals("15.30", text(detail, R.id.yestoday_max));
		assertEquals("15.20", text(detail, R.id.yestoday_min));
		assertEquals(ChartView.class, ((LinearLayout) detail.findViewById(R.id.chartArea)).getChildAt(0).getClass());

		today.findViewById(R.id.todayprice_tz).performClick();
		detail = next(today, TodayPriceDetail.class);
		assertEquals("今日土杂详情", text(detail, R.id.today_price_detail_title));
		assertEquals("暂无报价", text(detail, R.id.yestoday_avg));

		today.findViewById(R.id.go_to_list).performClick();
		next(today, PriceIndexActivity.class);
	}

	private static int pixel(Bitmap bitmap, int day, int column) {
		// The width is cut into eight slots, two groups of four; x falls 0.9 into the slot and y
		// sits 40 px above the bottom. For day 1, column 0 on 800 px: (4 + 0 + 0.9) × 100 = 490.
		return bitmap.getPixel((int) ((day * 4 + column + 0.9f) * bitmap.getWidth() / 8), bitmap.getHeight() - 40);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void chartHasABarForEachPriceButNull() {
		ChartView chart = new ChartView(RuntimeEnvironment.getApplication(), 1, "外三元,15.40,null,notrend,15.60,15.20,16.00,null");
		chart.layout(0, 0, 800, 400);
		Bitmap bitmap = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		assertEquals(Color.YELLOW, pixel(bitmap, 0, 0));
		assertEquals(Color.GREEN, pixel(bitmap, 0, 1));
		assertEquals(Color.RED, pixel(bitmap, 0, 2));
		assertEquals(Color.YELLOW, pixel(bitmap, 1, 0));
		// 0 means nothing was drawn there, because a new ARGB_8888 bitmap starts all zero; the
		// second group has only its first bar.
		assertEquals(0, pixel(bitmap, 1, 1));
		assertEquals(0, pixel(bitmap, 1, 2));
	}

	@Test
	public void noQuoteToday() throws Exception {
		// Only a yesterday quote is served, so none of the today figures and none of the changes
		// can be computed.
		serve(super.data().put("quotes", new JSONArray().put(quote(-1, "09:00", "1_1", "15.00", "SD", "", ""))));
		TodayCollectPriceActivity today = today();
		for (int id : new int[] { R.id.tp_wsy, R.id.tp_nsy, R.id.tp_tz }) {
			assertEquals("暂无报价", text(today, id));
		}
		assertEquals("----", ((TextView) today.findViewById(R.id.change_wsy)).getText().toString());
	}
}

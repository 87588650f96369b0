/*
 * Custom view that draws a bar chart from one comma-separated price string: a group for today and
 * one for yesterday, each with high, low and average bars. Bar heights are scaled so that the
 * largest of the six values reaches the top margin.
 */
package com.example.pigprice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 今日与昨日价格的柱状图：最高价（黄）、最低价（绿）、均价（红）
 */
public class ChartView extends View {

	// priceinfo：名称,今日均价,昨日均价,涨跌,今日最高,今日最低,昨日最高,昨日最低
	private static final int[][] COLUMNS = { { 4, 5, 1 }, { 6, 7, 2 } };
	private static final int[] COLORS = { Color.YELLOW, Color.GREEN, Color.RED };
	private static final String[] DAYS = { "今日", "昨日" };
	private String[] price;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ChartView(Context context, int type, String priceinfo) {
		super(context);
		price = priceinfo.split(",");
	}

	private float value(int index) {
		// A field holding the literal text "null" counts as 0, which hides that bar; any other
		// non-numeric text makes parseFloat throw NumberFormatException.
		return price[index].equals("null") ? 0 : Float.parseFloat(price[index]);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float max = 0;
		for (int[] day : COLUMNS) {
			for (int index : day) {
				max = Math.max(max, value(index));
			}
		}
		float textSize = 14 * getResources().getDisplayMetrics().density;
		paint.setTextSize(textSize);
		float bottom = getHeight() - textSize * 1.5f;
		float top = textSize * 1.5f;
		// The width is split into eight slots: today's bars start at 0.5, 1.5 and 2.5 slots,
		// yesterday's at 4.5, 5.5 and 6.5, and each bar is 0.8 slot wide.
		float barWidth = getWidth() / 8f;
		for (int d = 0; d < COLUMNS.length; d++) {
			paint.setColor(Color.WHITE);
			canvas.drawText(DAYS[d], (d * 4 + 1.5f) * barWidth, getHeight() - textSize * 0.3f, paint);
			for (int i = 0; i < COLORS.length; i++) {
				float v = value(COLUMNS[d][i]);
				if (v <= 0) {
					continue; // 无报价无柱
				}
				float left = (d * 4 + i + 0.5f) * barWidth;
				// The height is proportional to v/max: with max 20 and v 10 the bar top sits
				// halfway between top and bottom. max is positive here because v > 0 was checked
				// above.
				float barTop = bottom - (bottom - top) * v / max;
				paint.setColor(COLORS[i]);
				canvas.drawRect(left, barTop, left + barWidth * 0.8f, bottom, paint);
				canvas.drawText(price[COLUMNS[d][i]], left, barTop - textSize * 0.3f, paint);
			}
		}
	}
}

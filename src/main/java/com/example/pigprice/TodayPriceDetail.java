/*
 * Shows one price category's detail for today: onCreate reads the "index" and "priceinfo" extras
 * from the launching intent and titles the screen by index. init then fills six today/yesterday
 * labels from the comma-separated priceinfo string, and drawTB puts a ChartView built from that
 * same string into the chart area. Both methods read the priceinfo field, so it must be set before
 * they run.
 */
package com.example.pigprice;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TodayPriceDetail extends BaseActivity {

	private LinearLayout layout_chart;
	private ChartView chartView;
	private TextView tv;
	private TextView txv_maxprice;
	private TextView txv_minprice;
	private TextView txv_avgprice;
	private TextView today_avg;
	private TextView today_max;
	private TextView today_min;
	private TextView yestoday_avg;
	private TextView yestoday_max;
	private TextView yestoday_min;
	private Button goback_btn;
	private String priceinfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.today_price_detail);
		tv = (TextView) findViewById(R.id.today_price_detail_title);
		// The extra must be present. Its string form "0" or "1" picks one of the first two titles,
		// and any other value falls through to the third.
		String index = getIntent().getSerializableExtra("index").toString();
		priceinfo = (String) getIntent().getSerializableExtra("priceinfo");
		if(index.equals("0")){
			tv.setText("今日外三元详情");
		}else if(index.equals("1")){
			tv.setText("今日内三元详情");
		}else{
			tv.setText("今日土杂详情");
		}
		goback_btn = (Button)findViewById(R.id.todaypriceDeatil_back);
		goback_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// init and drawTB run only after priceinfo is assigned, since both parse or pass it.
		init();
		drawTB();
	}
	
	
	public void init(){
		
		today_avg = (TextView) findViewById(R.id.today_avg);
		today_max = (TextView) findViewById(R.id.today_max);
		today_min = (TextView) findViewById(R.id.today_min);
		yestoday_avg = (TextView) findViewById(R.id.yestoday_avg);
		yestoday_max = (TextView) findViewById(R.id.yestoday_max);
		yestoday_min = (TextView) findViewById(R.id.yestoday_min);

		// Positions are fixed: 1 today avg, 2 yesterday avg, 4 today max, 5 today min, 6 yesterday
		// max, 7 yesterday min, so at least eight fields are needed. For example "a,12.5,null,..."
		// shows 12.5 as today's average and the no-quote text for yesterday's.
		String[] price = priceinfo.split(",");
		for(int i=0 ;i < price.length ; i++){
			
				if(price[1].equals("null")){
					today_avg.setText("暂无报价");
				}else{
					today_avg.setText(price[1]);
				}
				
				if(price[2].equals("null")){
					yestoday_avg.setText("暂无报价");
				}else{
					yestoday_avg.setText(price[2]);
				}

				if(price[4].equals("null")){
					today_max.setText("暂无报价");
				}else{
					today_max.setText(price[4]);
				}
				
				
				if(price[5].equals("null")){
					today_min.setText("暂无报价");
				}else{
					today_min.setText(price[5]);
				}
				
				if(price[6].equals("null")){
					yestoday_max.setText("暂无报价");
				}else{
					yestoday_max.setText(price[6]);
				}
				
				if(price[7].equals("null")){
					yestoday_min.setText("暂无报价");
				}else{
					yestoday_min.setText(price[7]);
				}
		}

	}

	public void drawTB(){
		// The gray background frames the chart, and the legend labels below are coloured to stand
		// out against it.
		layout_chart = (LinearLayout) findViewById(R.id.chartArea);
		layout_chart.setBackgroundColor(Color.GRAY);

		// 最高价 最低价 均价、历史同期价 名称及颜色设置
		txv_maxprice = (TextView) findViewById(R.id.maxprice);
		txv_minprice = (TextView) findViewById(R.id.minprice);
		txv_avgprice = (TextView) findViewById(R.id.avgprice);
		txv_minprice.setText("最低价");
		txv_maxprice.setText("最高价");
		txv_avgprice.setText("均价");
		// 显示价格名称
		txv_minprice.setVisibility(View.VISIBLE);
		txv_maxprice.setVisibility(View.VISIBLE);
		txv_avgprice.setVisibility(View.VISIBLE);

		// 给每个价格名称设置颜色
		txv_minprice.setTextColor(Color.GREEN);
		txv_maxprice.setTextColor(Color.YELLOW);
		txv_avgprice.setTextColor(Color.RED);
		
		// The same raw priceinfo string that filled the labels is handed to the chart together
		// with the flag 1.
		chartView = new ChartView(this,1,priceinfo);
		
		// Clearing first leaves only the new chart in the area if drawTB runs again.
		layout_chart.removeAllViews();
		layout_chart.addView(chartView);
	}

}

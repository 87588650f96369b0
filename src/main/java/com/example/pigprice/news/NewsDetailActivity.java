/*
 * Screen that shows one news article by loading the server's androidNews.jsp page for the wid
 * passed in the Intent, with JavaScript enabled and navigation kept inside the same WebView. Its
 * back button acts like the system back key.
 */
package com.example.pigprice.news;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.example.pigprice.AppContext;
import com.example.pigprice.BaseActivity;
import com.example.pigprice.R;

/**
 * 资讯详情：在本WebView中显示服务器的资讯页面
 */
public class NewsDetailActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.news_detail);
		// The extra is read as a Serializable and cast to String; if none was sent, the null is
		// concatenated into the URL as the text "null".
		String wid = (String) getIntent().getSerializableExtra("wid");
		WebView webView = (WebView) findViewById(R.id.news_detail);
		webView.getSettings().setJavaScriptEnabled(true);
		// 打开网页时不调用系统浏览器， 而是在本WebView中显示
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(AppContext.getServer() + "/collectprice/androidNews.jsp?wid=" + wid);

		Button goback_btn = (Button) findViewById(R.id.news_detail_back);
		goback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}

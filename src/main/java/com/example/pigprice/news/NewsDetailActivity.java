package com.example.pigprice.news;

import android.app.ProgressDialog;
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
	private ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.news_detail);
		String wid = (String) getIntent().getSerializableExtra("wid");
		String url = AppContext.getServer() + "/collectprice/androidNews.jsp?wid=" + wid;

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("系 统 加 载 中  .  .  .");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		WebView webView = (WebView) findViewById(R.id.news_detail);
		webView.getSettings().setJavaScriptEnabled(true);
		// 打开网页时不调用系统浏览器， 而是在本WebView中显示
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressDialog.dismiss();
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);

		Button goback_btn = (Button) findViewById(R.id.news_detail_back);
		goback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}

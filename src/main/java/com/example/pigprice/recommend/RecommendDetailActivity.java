/*
 * Shows a server-hosted recommendation page for the item passed in the "wid" extra inside an
 * in-app WebView. onCreate builds the page URL and hands it to web(), which shows a spinner,
 * configures the view and starts loading. A WebViewClient closes the spinner when the page
 * finishes and keeps followed links in this view. The WebChrome inner class turns JavaScript
 * alerts into native dialogs.
 */
package com.example.pigprice.recommend;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.example.pigprice.AppContext;
import com.example.pigprice.BaseActivity;
import com.example.pigprice.R;

@SuppressLint("SetJavaScriptEnabled")
public class RecommendDetailActivity extends BaseActivity {
	private WebView webView;
	private Button goback_btn;
	private ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.recommend_detail);
		Intent i = this.getIntent();
		// If the extra is absent, wid is null and string concatenation puts the text "null" into
		// the query.
		String wid = (String) i.getSerializableExtra("wid");
		String url = AppContext.getServer() + "/collectprice/androidRecommend.jsp?wid="
				+ wid;

		webView = (WebView) findViewById(R.id.recommend_detail);
		// web() declares reflective exceptions, which are only printed here, so the back button
		// below is still wired when one is thrown.
		try {
			web(url);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		goback_btn = (Button) findViewById(R.id.recommend_detail_back);
		goback_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Takes the same path as the system back key.
				onBackPressed();
			}
		});
	}

	private void web(String uri) throws ClassNotFoundException,
			NoSuchFieldException, InstantiationException,
			IllegalAccessException {
		// Kept in a field so the page-finished callback below can dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("系 统 加 载 中  .  .  .");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		// 打开网页时不调用系统浏览器， 而是在本WebView中显示：
		webView.setWebViewClient(new WebViewClient() {
		});

		WebSettings webSettings = webView.getSettings();

		webView.setInitialScale(0);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 适应内容大小
		webSettings.setPluginsEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setSupportZoom(true);
		// 按屏幕密度选择缩放方式
		int screenDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		// Example: a densityDpi of 240 (DENSITY_HIGH) picks FAR; any value without a case keeps
		// MEDIUM.
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		webSettings.setDefaultZoom(zoomDensity);
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);// 显示或隐藏缩放控件

		webSettings.setRenderPriority(WebSettings.RenderPriority.NORMAL);
		// Sets MEDIUM again, so this value, not the density-based choice above, is what the
		// settings hold.
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		// 不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// This client replaces the one set earlier. Returning true from shouldOverrideUrlLoading
		// marks each link as handled after it is loaded in this same view.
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
		webView.setWebChromeClient(new WebChrome());

		// Together with LOAD_NO_CACHE, this means every opening fetches the page fresh from the
		// server.
		webView.clearCache(true);
		// 载入网页
		webView.loadUrl(uri);
	}

	// JS相关
	public class WebChrome extends WebChromeClient {

		/**
		 * confirm() runs right after show(), so the page's script resumes without waiting for the
		 * tap. Returning true stops WebView from showing its own alert.
		 */
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(RecommendDetailActivity.this)
					.setTitle("提示")
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
			result.confirm();
			return true;
		}

	}
}

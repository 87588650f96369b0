/*
 * Checks the server for a newer build and, with the user's consent, downloads and installs it.
 * checkUpdate compares the installed versionCode with the one from /servlet/version on a worker
 * thread. A higher server value stores the download url in mUrl and posts the notice dialog;
 * otherwise it toasts that the app is current, or shows the failure text when any step throws.
 * Accepting opens a progress dialog and starts downloadApk on another thread. That method streams
 * to pigprice.apk, posts progress and, unless cancelled, posts installApk. mHandler is bound to
 * the main looper, so dialog and toast work lands on the UI thread.
 */
package com.example.pigprice.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.pigprice.AppContext;
import com.example.pigprice.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 检查新版本，下载并安装
 */
public class UpdateManager {

	private Context mContext;
	private String mUrl;// 新版本的下载地址
	private File mApkFile;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * Set by the progress dialog's cancel button and read by the download loop, which stops before
	 * its next chunk.
	 */
	private boolean cancelUpdate = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查新版本：服务器的版本号大于已安装的版本号时提示下载
	 */
	public void checkUpdate() {
		new Thread(new Runnable() {
			public void run() {
				String message = "检查新版本失败";
				try {
					int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(new HttpGet(AppContext.getServer() + "/servlet/version"));
					JSONObject version = new JSONObject(EntityUtils.toString(response.getEntity(), "utf-8"));
					// Example: installed 1 and server 2 lead to the notice dialog. Equal codes
					// fall through to the already-current message.
					if (version.getInt("versionCode") > versionCode) {
						mUrl = version.getString("url");
						final String versionName = version.getString("versionName");
						mHandler.post(new Runnable() {
							public void run() {
								showNoticeDialog(versionName);
							}
						});
						return;
					}
					message = "已经是最新版本";
				} catch (Exception e) {
				}
				final String text = message;
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	private void showNoticeDialog(String versionName) {
		new AlertDialog.Builder(mContext)
				.setTitle("软件更新")
				.setMessage("发现新版本" + versionName + "，是否下载更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle("正在更新")
				.setView(v)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cancelUpdate = true;
					}
				})
				.show();
		new Thread(new Runnable() {
			public void run() {
				downloadApk();
			}
		}).start();
	}

	// 下载到本程序的文件目录，完成后安装
	private void downloadApk() {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(mUrl));
			HttpEntity entity = response.getEntity();
			long length = entity.getContentLength();
			InputStream is = entity.getContent();
			mApkFile = new File(mContext.getExternalFilesDir(null), "pigprice.apk");
			FileOutputStream fos = new FileOutputStream(mApkFile);
			byte[] buf = new byte[1024];
			long count = 0;
			int numread;
			while (!cancelUpdate && (numread = is.read(buf)) > 0) {
				fos.write(buf, 0, numread);
				count += numread;
				// Percent of the declared content length; for example, 512 bytes read of 2048
				// gives 25.
				final int progress = (int) (count * 100 / length);
				mHandler.post(new Runnable() {
					public void run() {
						mProgress.setProgress(progress);
					}
				});
			}
			fos.close();
			is.close();
			// A cancelled download stays on disk but is not installed.
			if (!cancelUpdate) {
				mHandler.post(new Runnable() {
					public void run() {
						installApk();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after completion, cancellation or an exception alike.
		mDownloadDialog.dismiss();
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		// Needed when mContext is not an activity, which the constructor allows.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}

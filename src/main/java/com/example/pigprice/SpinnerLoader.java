/*
 * Worker thread that fetches one spinner's region list through the subclass's load and posts it to
 * the main looper. There it is appended to the given adapter, after any items already present. A
 * JSONException from load leaves the adapter unchanged.
 */
package com.example.pigprice;

import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;

import java.util.List;

import org.json.JSONException;

/**
 * 下拉框的地区数据：在后台线程向服务器取，取回后在界面线程加到下拉框的适配器中
 */
public abstract class SpinnerLoader extends Thread {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayAdapter<SpinnerData> adapter;

	public SpinnerLoader(ArrayAdapter<SpinnerData> adapter) {
		this.adapter = adapter;
	}

	/**
	 * 取数据：在后台线程中调用
	 */
	protected abstract List<SpinnerData> load() throws JSONException;

	@Override
	public void run() {
		try {
			final List<SpinnerData> list = load();
			handler.post(new Runnable() {
				public void run() {
					adapter.addAll(list);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

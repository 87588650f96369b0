/*
 * Collects the quoting person's name, mobile number, whether to show that number, a region and
 * whether they sell or buy. It passes them in a PriceCollectBean to CollectPriceTableActivity,
 * where the prices are entered. Three spinners form a cascade: the province and city lists load on
 * SpinnerLoader worker threads as soon as the screen is built, and the county list loads only
 * after a city is chosen. The selection listeners keep the province, city and qx fields in step
 * with the spinners, and the go button reads those fields when it builds the bean.
 */
package com.example.pigprice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 我要报价：报价人的姓名、手机、地区与买卖，之后到报价表填写价格
 */
public class CollectPriceActivity extends BaseActivity {

	private Spinner spinner_province, spinner_cs, spinner_qx;
	/**
	 * Region codes of the current selections, where an empty string means no choice. city and qx
	 * are cleared whenever the chosen province is not SD.
	 */
	private String province = "";
	private String city = "";
	private String qx = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collectprice);
		//报价表返回的结果
		String state = getIntent().getStringExtra("state");
		if (state != null) {
			Toast.makeText(this, state, Toast.LENGTH_LONG).show();
		}

		spinner_province = (Spinner) findViewById(R.id.spinner_province);
		spinner_cs = (Spinner) findViewById(R.id.spinner_cs);
		spinner_qx = (Spinner) findViewById(R.id.spinner_qx);
		List<SpinnerData> list_province = new ArrayList<SpinnerData>();
		List<SpinnerData> list_cs = new ArrayList<SpinnerData>();
		// Each list starts with a placeholder whose value is empty, so position 0 means nothing is
		// chosen. The loaded regions are appended after it, so the placeholder stays first.
		list_province.add(0, new SpinnerData("", "请选择省份"));
		list_cs.add(0, new SpinnerData("", "请选择地市"));
		// The adapter is set on the spinner before the loader starts, so the worker's addAll
		// reaches the list the spinner shows.
		new SpinnerLoader(setSpinnerData(spinner_province, list_province)) {
			protected List<SpinnerData> load() throws JSONException {
				return RegistActivity.getProvinceList();
			}
		}.start();
		new SpinnerLoader(setSpinnerData(spinner_cs, list_cs)) {
			protected List<SpinnerData> load() throws JSONException {
				return RegistActivity.getCityList();
			}
		}.start();

		spinner_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				province = ((SpinnerData) spinner_province.getSelectedItem()).getValue();
				//只有山东可选地市、区县
				if (province.equals("SD")) {
					spinner_cs.setVisibility(View.VISIBLE);
					// Right after the province is chosen this is the empty placeholder, unless a
					// city was already selected.
					city = ((SpinnerData) spinner_cs.getSelectedItem()).getValue();
				} else {
					spinner_cs.setVisibility(View.GONE);
					spinner_qx.setVisibility(View.GONE);
					// Resetting to the placeholder and clearing both fields keeps a city and
					// county picked under SD from being submitted with another province.
					spinner_cs.setSelection(0);
					city = "";
					qx = "";
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner_cs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Every city change rebuilds the county spinner with a fresh adapter holding only
				// the placeholder. The previous city's counties disappear, and a loader still
				// running for that city only fills an adapter that is no longer shown.
				city = ((SpinnerData) spinner_cs.getSelectedItem()).getValue();
				qx = "";
				List<SpinnerData> list_qx = new ArrayList<SpinnerData>();
				list_qx.add(0, new SpinnerData("", "请选择区县"));
				ArrayAdapter<SpinnerData> adapter_qx = setSpinnerData(spinner_qx, list_qx);
				if (!StringUtils.isEmpty(city)) {
					// Copied into a final local so the worker loads the counties of the city
					// chosen now, even if the field changes before the worker runs.
					final String cs = city;
					new SpinnerLoader(adapter_qx) {
						protected List<SpinnerData> load() throws JSONException {
							return RegistActivity.getQxList(cs);
						}
					}.start();
				}
				// Choosing the city placeholder hides the county spinner, and qx stays empty.
				spinner_qx.setVisibility(StringUtils.isEmpty(city) ? View.GONE : View.VISIBLE);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner_qx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				qx = ((SpinnerData) spinner_qx.getSelectedItem()).getValue();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		//选择报价对象
		Button go = (Button) findViewById(R.id.go_baojiaduixiang);
		go.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = ((EditText) findViewById(R.id.username)).getText().toString();
				String phone = ((EditText) findViewById(R.id.mobilephone)).getText().toString();
				// Only name and phone are required; an empty province, city or county is sent as
				// the empty string.
				if (StringUtils.isEmpty(name) || StringUtils.isEmpty(phone)) {
					Toast.makeText(CollectPriceActivity.this, "请填写姓名和手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				PriceCollectBean bean = new PriceCollectBean();
				bean.setNickname(name);
				bean.setMobilephone(phone);
				// A checked show radio gives 0, otherwise 1. With 1, the detail screen says the
				// user does not publish contact details, as CollectPriceTest checks.
				bean.setPhone_show(((RadioButton) findViewById(R.id.show)).isChecked() ? "0" : "1");
				bean.setProvince(province);
				bean.setCs(city);
				bean.setQx(qx);
				//出售或收购，报价表以want提交
				bean.setTitle(((RadioButton) findViewById(R.id.sale)).isChecked() ? "出售" : "收购");
				Intent intent = new Intent();
				intent.putExtra("bean", bean);
				intent.setClass(CollectPriceActivity.this, CollectPriceTableActivity.class);
				startActivity(intent);
			}
		});

		Button back = (Button) findViewById(R.id.bj_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Wraps the list in an ArrayAdapter with the platform's simple spinner layouts, attaches it
	 * and returns it, so a SpinnerLoader can later append to the same adapter.
	 */
	private ArrayAdapter<SpinnerData> setSpinnerData(Spinner spinner, List<SpinnerData> list) {
		ArrayAdapter<SpinnerData> adapter = new ArrayAdapter<SpinnerData>(this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return adapter;
	}
}

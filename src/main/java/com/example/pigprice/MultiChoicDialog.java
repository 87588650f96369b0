/*
 * Dialog that lists SpinnerData names with checkboxes bound to a boolean array from the caller,
 * and edits that array in place. Tapping a row flips its flag and redraws the list. show()
 * snapshots the array so that Cancel can restore it. OK calls the registered listener with
 * BUTTON_POSITIVE before dismissing. getSelectItem returns the caller's own array object.
 */
package com.example.pigprice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * 多选对话框：列出各项的名称与复选框，确定时回调
 */
public class MultiChoicDialog extends Dialog {

	private boolean[] selectItem;
	// 打开时的选择：取消时恢复
	private boolean[] shownItem;
	private TextView tvTitle;
	private DialogInterface.OnClickListener okListener;

	public MultiChoicDialog(Context context, List<SpinnerData> list, boolean[] items) {
		super(context);
		// The array is kept, not copied: it needs at least as many entries as list, and each
		// toggle is visible to the caller at once.
		this.selectItem = items;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popwindow_listview_layout);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		final ArrayAdapter<SpinnerData> adapter = new ArrayAdapter<SpinnerData>(getContext(),
				R.layout.choice_list_item_layout, R.id.checkBox, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Because the checkbox is the adapter's text view id, super.getView writes the
				// item's toString() text into it; the checked state is then set from selectItem on
				// every bind, since rows are recycled.
				View view = super.getView(position, convertView, parent);
				((CheckBox) view.findViewById(R.id.checkBox)).setChecked(selectItem[position]);
				return view;
			}
		};
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem[position] = !selectItem[position];
				adapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (okListener != null) {
					okListener.onClick(MultiChoicDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
				dismiss();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This restores the snapshot taken in show(), so it relies on show() having run
				// before the dialog's buttons are used.
				System.arraycopy(shownItem, 0, selectItem, 0, selectItem.length);
				adapter.notifyDataSetChanged();
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		// This is a clone rather than a reference, so later toggles leave the snapshot unchanged.
		shownItem = selectItem.clone();
		super.show();
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void setOnOKButtonListener(DialogInterface.OnClickListener listener) {
		okListener = listener;
	}

	/**
	 * 每项一个值，选中为true
	 */
	public boolean[] getSelectItem() {
		return selectItem;
	}
}

package com.raldero.guardwatcherguardian.observer.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.R;

import java.util.ArrayList;

/**
 * A check-box list: each row (rowLayout, holding TextView custom_list_text and CheckBox
 * custom_list_checkbox) shows one label and the state at the same index of checked. The row's
 * tag is a MyviewHolder. The array is the caller's own, so setCheck changes it for the caller too.
 */
public class GWCustomListCheckBoxStyle extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final int mRowLayout;
	private final ArrayList<String> mLabels;
	private final boolean[] mChecked;

	public static class MyviewHolder {
		public CheckBox checkbox;
		public TextView text;
	}

	public GWCustomListCheckBoxStyle(Context context, int rowLayout, ArrayList<String> labels, boolean[] checked) {
		mInflater = LayoutInflater.from(context);
		mRowLayout = rowLayout;
		mLabels = labels;
		mChecked = checked;
	}

	@Override
	public int getCount() {
		return mLabels == null ? 0 : mLabels.size();
	}

	@Override
	public Object getItem(int position) {
		return mLabels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stores the state for position and rebinds, so the box shows it.
	 */
	public void setCheck(int position, boolean check) {
		if (mChecked != null && position >= 0 && position < mChecked.length) {
			mChecked[position] = check;
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		MyviewHolder holder;
		if (v == null) {
			v = mInflater.inflate(mRowLayout, parent, false);
			holder = new MyviewHolder();
			holder.checkbox = (CheckBox) v.findViewById(R.id.custom_list_checkbox);
			holder.text = (TextView) v.findViewById(R.id.custom_list_text);
			// The row, not the box, takes the taps; callers toggle through setCheck.
			holder.checkbox.setFocusable(false);
			holder.checkbox.setClickable(false);
			v.setTag(holder);
		} else {
			holder = (MyviewHolder) v.getTag();
		}
		holder.text.setText(mLabels.get(position));
		holder.checkbox.setChecked(mChecked != null && position < mChecked.length && mChecked[position]);
		return v;
	}
}

package com.raldero.guardwatcherguardian.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.R;

/**
 * Grid cells (profileimage_avatagridview) for the avatar choice in MyInfoActivity, one per
 * MyAvataVariable entry. The grid's item position is the avatar index.
 */
public class MyAvataAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final MyAvataVariable mAvata;

	public MyAvataAdapter(Context context, MyAvataVariable avata) {
		mInflater = LayoutInflater.from(context);
		mAvata = avata;
	}

	@Override
	public int getCount() {
		return mAvata.getAvata_count();
	}

	@Override
	public Object getItem(int position) {
		return mAvata.getAvata_resource(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.profileimage_avatagridview, parent, false);
		}
		ImageView image = (ImageView) v.findViewById(R.id.profileavata_image);
		TextView title = (TextView) v.findViewById(R.id.profileavata_title);
		image.setImageResource(mAvata.getAvata_resource(position));
		title.setText(mAvata.getAvata_title(position));
		return v;
	}
}

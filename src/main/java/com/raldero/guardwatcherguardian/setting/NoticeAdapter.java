package com.raldero.guardwatcherguardian.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.NoticeItem;

import java.util.ArrayList;

/**
 * One group per notice (its title, setting_notice_group) with one child (its description,
 * setting_notice_child). The list is GuardWatcherUtil's notice list itself, so
 * notifyDataSetChanged shows notices added to it later.
 */
public class NoticeAdapter extends BaseExpandableListAdapter {
	private final LayoutInflater mInflater;
	private final ArrayList<NoticeItem> mItems;

	public NoticeAdapter(Context context, ArrayList<NoticeItem> items) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}

	@Override
	public int getGroupCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mItems.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mItems.get(groupPosition).description;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.setting_notice_group, parent, false);
		}
		TextView title = (TextView) v.findViewById(R.id.tv_group);
		title.setText(mItems.get(groupPosition).title);
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.setting_notice_child, parent, false);
		}
		TextView description = (TextView) v.findViewById(R.id.tv_child);
		description.setText(mItems.get(groupPosition).description);
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}

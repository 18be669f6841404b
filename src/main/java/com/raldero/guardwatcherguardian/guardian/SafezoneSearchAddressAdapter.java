/*
 * Feeds a ListView from a list of android.location.Address results, one row per address showing
 * its feature name and first address line. The getters give callers the same fields by position. A
 * null list behaves as empty: count 0, name "", coordinates 0.0 and getItem returns "".
 */
package com.raldero.guardwatcherguardian.guardian;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.List;

public class SafezoneSearchAddressAdapter extends BaseAdapter{
	private static final String TAG = "jsdebug.SafezoneSearchAddressAdapter";

	Context mContext;
	LayoutInflater mInflater;

    
	/**
	 * Caches a row's two TextViews on the row view, so recycled rows skip findViewById.
	 */
	public class MyviewHolder {
		public View base;
		public TextView search_name;
		public TextView search_address;
	}

	List<Address> mAddresslist;
	
	public SafezoneSearchAddressAdapter (Context context,List<Address> mtempAddresslist ){
		mContext=context;
		mAddresslist=mtempAddresslist;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public String getFeatureName(int position){
		return mAddresslist !=null? mAddresslist.get(position).getFeatureName() : "";
	}
	public Double getLatitude(int position){
		// The int 0 widens to double and boxes, so a null list yields 0.0, not null.
		return mAddresslist !=null? mAddresslist.get(position).getLatitude() : 0;
	}
	public Double getLongitude(int position){
		return mAddresslist !=null? mAddresslist.get(position).getLongitude() : 0;
	}
	@Override
	public int getCount() {
		return mAddresslist !=null? mAddresslist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mAddresslist !=null? mAddresslist.get(position) : "";
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyviewHolder viewHolder;
		// A new row is inflated only when no recycled view is offered; otherwise the holder comes
		// back from the view's tag.
		if(convertView==null  ){
			convertView = mInflater.inflate(R.layout.safezone_addresslist_item,parent,false);
			viewHolder = new MyviewHolder();
			viewHolder.search_name =(TextView)convertView.findViewById(R.id.safezonesearch_name);
			viewHolder.search_address = (TextView)convertView.findViewById(R.id.safezonesearch_address );
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (MyviewHolder)convertView.getTag();
		}
		// With a null list a recycled row keeps the text it last showed.
		if(mAddresslist != null){
			Log.d(TAG, "getView("+position+") -> mAddresslist.get(position).getAddressLine(position)=["+mAddresslist.get(position).getAddressLine(0)+"] " +
					"Lat/Lng["+mAddresslist.get(position).getLatitude() + "/" + mAddresslist.get(position).getLongitude() + "]");
			viewHolder.search_name.setText(mAddresslist.get(position).getFeatureName());
			viewHolder.search_address.setText(mAddresslist.get(position).getAddressLine(0));
		}
		return convertView;
	}

}

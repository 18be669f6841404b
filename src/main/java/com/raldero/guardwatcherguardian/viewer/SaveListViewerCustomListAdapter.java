/*
 * Shows saved SaveListData entries as list rows and turns actions on a row into viewer launches or
 * GuardianManager requests. getView inflates a row only when no recycled view is given, caches its
 * child views in a MyviewHolder kept as the view's tag, then fills the text and picks an icon from
 * iconType and keep. excuteViewer looks up the tapped entry, takes the observer email from shared
 * preferences or from the Observer depending on GuardWatcherUtil.getIsMain_clicked(), and then
 * either sends a bundle through requestEvent (video, voice) or starts PhotoViewer or MapViewer
 * when the network is up. The request methods send only the entry's id with an event code.
 */
package com.raldero.guardwatcherguardian.viewer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.common.Observer;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.ArrayList;

public class SaveListViewerCustomListAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * Holds the caller's own list object, not a copy, so items the caller adds or removes change
	 * what getCount, getItem and getView return.
	 */
	ArrayList<SaveListData> arrayList;
	/**
	 * Layout resource id that getView inflates for each new row.
	 */
	int mLayout;
	GuardianManager mManager;

	public SaveListViewerCustomListAdapter(Context context, int layout,
			ArrayList<SaveListData> arrayList) {
		mContext = context;
		mLayout = layout;
		this.arrayList = arrayList;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shared manager obtained per context; every request bundle built in this adapter goes
		// through its requestEvent.
		mManager = GuardianManager.getInstance(context);
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated; base is
	 * the row itself and saveListData is the entry last bound to it.
	 */
	public class MyviewHolder {
		public TextView idText;
		public TextView content_idText;
		public TextView locationInfo;
		public TextView addressText;
		public TextView timeStampText;
		public ImageView iconImage;
		public TextView guardianInfo;
		public SaveListData saveListData;
		public View base;

		MyviewHolder(View v) {
			base = v;
		}

		// IdText
		TextView getIdTextView() {

			return (idText);
		}

		// TimeStampText
		TextView getTimeStampText() {
			return (timeStampText);
		}

		// Address Text
		TextView getAddressText() {
			return (addressText);
		}

		// ImageButton
		ImageView getImageButton() {
			return (iconImage);
		}

	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {

		return arrayList.get(position);
	}

	/**
	 * The id is simply the position, so an entry's id changes whenever earlier items are added or
	 * removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	boolean isNotify = false;

	/**
	 * index must be in 0..getCount()-1, or getItem throws IndexOutOfBoundsException; iconType and
	 * content_id are compared with equals, so they must not be null.
	 */
	public void excuteViewer(int index) {
		SaveListData clickedData = (SaveListData) getItem(index);

		Bundle bundle = new Bundle();
		String observer_list = "";

		// When true, the email comes from the "GuardianPrefs" preference "account_email", or "" if
		// it was never stored; otherwise it comes from the Observer returned by GuardWatcherUtil.
		if (GuardWatcherUtil.getIsMain_clicked() == true) {
			SharedPreferences prefs = mContext.getSharedPreferences(
					"GuardianPrefs", Context.MODE_PRIVATE);
			observer_list = prefs.getString("account_email", "");
		} else {
			Observer util = GuardWatcherUtil
					.getInstance_reqObserver(mContext);
			observer_list = util.getmEmail();
		}
		// Stored up front so every branch's bundle has it; the video and voice branches put the
		// same value again under the same key.
		bundle.putString("observer_list", observer_list);
		Log.d("SaveListViewerCustomListAdapter", "excuteViewer: observer_list["
				+ observer_list + "] , isMain ["
				+ GuardWatcherUtil.getIsMain_clicked() + "]");

		// VIDEO and VOICE match only in upper case, while PICTURES and LOCATION also match in
		// lower case; any other iconType does nothing.
		if (clickedData.iconType.equals("VIDEO")) {
			// A content_id of "0" only shows the rejection toast and sends no request.
			if (clickedData.content_id.equals("0")) {
				GuardianDialog.showToast(mContext, mContext.getResources()
						.getString(R.string.reject_interrupt_content));
			} else {
				bundle.putString("start_type", "video_file");
				// Video uses the list_latitude/list_longitude/list_accuracy keys, while voice uses
				// latitude/longitude/accuracy, so each must match what the handler for its event
				// reads; e.g. latitude 37.5 becomes "37.5".
				bundle.putString("list_latitude", new StringBuilder(String
						.valueOf(clickedData.latitude)).toString());
				bundle.putString("list_longitude", new StringBuilder(String
						.valueOf(clickedData.longitude)).toString());
				bundle.putString("list_accuracy", new StringBuilder(String
						.valueOf(clickedData.accuracy)).toString());
				bundle.putString("content_id", clickedData.content_id);
				bundle.putString("timestamp",
						clickedData.timeStampText.toString());
				bundle.putString("provider", arrayList.get(index).provider);
				Log.d("SaveListViewerCustomListAdapter",
						"arrayList.get(index).addressText : "
								+ arrayList.get(index).addressText);
				bundle.putString("address", arrayList.get(index).addressText);

				bundle.putString("observer_list", observer_list);

				// Event 66 with start_type "video_file" is the same pair ViewerPrepare sends for a
				// saved video.
				bundle.putInt("event", 66);
				mManager.requestEvent(mContext, bundle);
			}
		} else if (clickedData.iconType.equals("VOICE")) {
			if (clickedData.content_id.equals("0")) {
				GuardianDialog.showToast(mContext, mContext.getResources()
						.getString(R.string.reject_interrupt_content));
			} else {
				bundle.putString("start_type", "list_voice");
				bundle.putString("content_id", clickedData.content_id);
				bundle.putString("latitude",
						Double.toString(clickedData.latitude));
				bundle.putString("longitude",
						Double.toString(clickedData.longitude));
				bundle.putString("accuracy",
						Float.toString(clickedData.accuracy));
				bundle.putString("timestamp",
						clickedData.timeStampText.toString());
				bundle.putString("observer_list", observer_list);
				bundle.putString("provider", arrayList.get(index).provider);
				Log.d("SaveListViewerCustomListAdapter",
						"arrayList.get(index).addressText : "
								+ arrayList.get(index).addressText);
				bundle.putString("address", arrayList.get(index).addressText);

				// Event 65 with start_type "list_voice" matches ViewerPrepare's saved-audio
				// request.
				bundle.putInt("event", 65);
				mManager.requestEvent(mContext, bundle);
			}
		} else if (clickedData.iconType.equals("PICTURES")
				|| clickedData.iconType.equals("pictures")) {
			// Pictures go straight to PhotoViewer; event 64 travels as an intent extra instead of
			// through requestEvent.
			Intent intent = new Intent(mContext, PhotoViewer.class);
			intent.putExtra("content_id", clickedData.content_id);
			intent.putExtra("observer_list", observer_list);
			intent.putExtra("start_type", "list_picture");
			intent.putExtra("timestamp", clickedData.timeStampText.toString());
			intent.putExtra("provider", arrayList.get(index).provider);
			intent.putExtra("address", arrayList.get(index).addressText);

			intent.putExtra("event", 64);
			// With no connection, the user gets a toast and a NETWORK_ERROR_CLOSE_ACTIVITY
			// broadcast instead of the viewer.
			if (mManager.isConnectNetwork() == false) {
				Toast.makeText(
						mContext,
						mContext.getResources().getText(R.string.network_noti),
						Toast.LENGTH_LONG).show();

				Intent intent_NetWorkError = new Intent();
				intent_NetWorkError
						.setAction("com.raldero.guardwatcherguardian.NETWORK_ERROR_CLOSE_ACTIVITY");
				mContext.sendBroadcast(intent_NetWorkError);
			} else {
				mContext.startActivity(intent);
			}

		} else if (clickedData.iconType.equals("LOCATION")
				|| clickedData.iconType.equals("location")) {
			// Location entries skip the content_id check and give MapViewer the coordinates as
			// strings.
			Intent intent = new Intent(mContext, MapViewer.class);
			intent.putExtra("start_type", "list_map");
			intent.putExtra("latitude", Double.toString(clickedData.latitude));
			intent.putExtra("longitude",
					Double.toString(clickedData.longitude));
			intent.putExtra("accuracy", Float.toString(clickedData.accuracy));
			intent.putExtra("timestamp", clickedData.timeStampText.toString());
			intent.putExtra("provider", arrayList.get(index).provider);
			intent.putExtra("address", arrayList.get(index).addressText);
			intent.putExtra("observer_list", observer_list);

			if (mManager.isConnectNetwork() == false) {
				Toast.makeText(
						mContext,
						mContext.getResources().getText(R.string.network_noti),
						Toast.LENGTH_LONG).show();

				Intent intent_NetWorkError = new Intent();
				intent_NetWorkError
						.setAction("com.raldero.guardwatcherguardian.NETWORK_ERROR_CLOSE_ACTIVITY");
				mContext.sendBroadcast(intent_NetWorkError);
			} else {
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Sends the entry's id as location_id with event 133; arrayList is not changed here.
	 */
	public void requestDelete(int index) {
		Bundle bundle = new Bundle();
		bundle.putString("location_id", arrayList.get(index).id);
		bundle.putInt("event", 133);
		mManager.requestEvent(mContext, bundle);
	}

	/**
	 * Same shape as requestDelete, with event 132.
	 */
	public void requestStore(int index) {
		Bundle bundle = new Bundle();
		bundle.putString("location_id", arrayList.get(index).id);
		bundle.putInt("event", 132);
		mManager.requestEvent(mContext, bundle);
	}

	/**
	 * Same shape as requestDelete, with event 134.
	 */
	public void requestStoreCancel(int index) {
		Bundle bundle = new Bundle();
		bundle.putString("location_id", arrayList.get(index).id);
		bundle.putInt("event", 134);
		mManager.requestEvent(mContext, bundle);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyviewHolder holder;

		if (convertView == null) {
			// Passing parent with false applies the parent's layout params without attaching the
			// row, which ListView does itself.
			convertView = mInflater.inflate(mLayout, parent, false);

			holder = new MyviewHolder(convertView);

			holder.idText = ((TextView) convertView
					.findViewById(R.id.savelist_id));
			holder.content_idText = ((TextView) convertView
					.findViewById(R.id.savelist_contentid));
			holder.locationInfo = (TextView) convertView
					.findViewById(R.id.save_gpsinfo);

			holder.addressText = (TextView) convertView
					.findViewById(R.id.savelist_address);
			// A TextView must be selected for marquee ellipsizing to scroll; this is set once,
			// when the row is built.
			holder.addressText.setSelected(true);
			holder.timeStampText = (TextView) convertView
					.findViewById(R.id.save_timestamp);
			holder.iconImage = (ImageView) convertView
					.findViewById(R.id.savefile_icon);
			holder.guardianInfo = (TextView) convertView
					.findViewById(R.id.save_guardianinfo);

			convertView.setTag(holder);
		} else {
			holder = (MyviewHolder) convertView.getTag();
		}

		// Every field is rebound on each call because a recycled row still shows the previous
		// entry's values.
		holder.idText.setText(arrayList.get(position).id);
		holder.content_idText.setText(arrayList.get(position).content_id);
		holder.timeStampText.setText(arrayList.get(position).timeStampText);
		holder.addressText.setText(arrayList.get(position).addressText);
		holder.locationInfo.setText(arrayList.get(position).locationInfo);
		// A null guardianList hides the view so recycled rows drop an earlier entry's text.
		if (arrayList.get(position).guardianList != null) {
			holder.guardianInfo.setText(arrayList.get(position).guardianList);
			holder.guardianInfo.setVisibility(View.VISIBLE);
			holder.guardianInfo.setSelected(true);
		} else {
			holder.guardianInfo.setVisibility(View.GONE);
		}

		holder.saveListData = arrayList.get(position);

		// keep equal to "1" selects the "_save" icon variants, any other value the plain ones;
		// keep must not be null.
		if (arrayList.get(position).keep.equals("1")) {
			if (arrayList.get(position).iconType.equals("VIDEO")) {
				holder.iconImage.setImageResource(R.drawable.noti_video2_save);
			} else if (arrayList.get(position).iconType.equals("VOICE")) {
				holder.iconImage.setImageResource(R.drawable.noti_voice2_save);
			} else if (arrayList.get(position).iconType.equals("PICTURES")
					|| arrayList.get(position).iconType.equals("pictures")) {
				holder.iconImage.setImageResource(R.drawable.noti_photo2_save);
			} else if (arrayList.get(position).iconType.equals("LOCATION")
					|| arrayList.get(position).iconType.equals("location")) {
				holder.iconImage
						.setImageResource(R.drawable.noti_location2_save);
			}
		} else {
			if (arrayList.get(position).iconType.equals("VIDEO")) {
				holder.iconImage.setImageResource(R.drawable.noti_video2);
			} else if (arrayList.get(position).iconType.equals("VOICE")) {
				holder.iconImage.setImageResource(R.drawable.noti_voice2);
			} else if (arrayList.get(position).iconType.equals("PICTURES")
					|| arrayList.get(position).iconType.equals("pictures")) {
				holder.iconImage.setImageResource(R.drawable.noti_photo2);
			} else if (arrayList.get(position).iconType.equals("LOCATION")
					|| arrayList.get(position).iconType.equals("location")) {
				holder.iconImage.setImageResource(R.drawable.noti_location2);
			}
		}

		return convertView;
	}

}

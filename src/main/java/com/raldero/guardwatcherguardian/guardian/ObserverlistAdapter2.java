/*
 * Backs a list of pending requestors, where each row shows a requestor's name and number with
 * accept and reject buttons. Either button opens a confirmation dialog whose yes handler sends a
 * Bundle to GuardianManager.requestEvent and then cancels notification 9257; the Bundle holds
 * event 100, the requestor's email and a true or false result. Each notifyDataSetChanged first
 * strips requestors whose email already belongs to an observer from GuardWatcherUtil, then
 * dismisses any open dialog, and only then lets the list redraw. A shared flag and a two-second
 * CountDownTimer make further taps on either button, in any row, do nothing until the timer ends.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.common.Observer;
import com.raldero.guardwatcherguardian.common.Requestor;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.ArrayList;

public class ObserverlistAdapter2 extends BaseAdapter {
	SharedPreferences mPreferences;
	NotificationManager notificationManager;
	LayoutInflater Inflater;
	ArrayList<Requestor> requestoritem;
	ArrayList<Observer> obsitem;
	/**
	 * The confirmation dialog most recently built by a button, kept so notifyDataSetChanged can
	 * dismiss it when the rows change.
	 */
	AlertDialog dlg;
	int layout;

	int requestorlayout;
	public static final String TAG = "ObserverlistAdapter2";
	public ObserverlistAdapter2(Context con, int requestorLayoutRes,
			ArrayList<Requestor> reqobs) {
		mManager = GuardianManager.getInstance(con);
		mGroup = new Group();
		context = con;
		Inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// No copy is made, so getCount, getView and the removal pass all read and shrink the
		// caller's own list object.
		requestoritem = reqobs;
		requestorlayout = requestorLayoutRes;

		mPreferences = con.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		Log.d(TAG, "ObserverlistAdapter2: requestoritem.size() : "
				+ requestoritem.size());
		notificationManager = (NotificationManager) con
				.getSystemService(Context.NOTIFICATION_SERVICE);

	}
	/**
	 * Gives the same count as getCount.
	 */
	public int getRequestorCount() {
		Log.d(TAG, "getRequestorCount [" + requestoritem.size() + "]");
		return requestoritem.size();
	}
	@Override
	public void notifyDataSetChanged() {
		Log.i(TAG, "notifyDataSetChanged() ");
		// Removal runs before super so the ListView redraws without requestors that have become
		// observers. The open dialog is dismissed because its captured position may no longer
		// point at the same requestor.
		removeRequestorlist();
		if (null != dlg) {
			if (dlg.isShowing())
				dlg.dismiss();
			dlg = null;
		}
		super.notifyDataSetChanged();
	}
	@Override
	public boolean hasStableIds() {

		// Ids are positions (see getItemId), and positions shift whenever requestors are removed.
		return false;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewHolder;
		// The row's four widgets are looked up only for a freshly inflated row; a recycled row
		// takes its ViewHolder back from the tag.
		if (v == null) {
			viewHolder = new ViewHolder();
			v = Inflater.inflate(R.layout.observerlist_item_addrequestor, null);

			viewHolder.vhc_childName = (TextView) v.findViewById(R.id.who_name);
			viewHolder.vhc_childPhonenumber = (TextView) v.findViewById(R.id.call_num);
			viewHolder.vhc_childrequestorok = (Button) v.findViewById(R.id.observerlist_ok);
			viewHolder.vhc_childrequestorcancel = (Button) v
					.findViewById(R.id.observerlist_cancel);

			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		Log.d(TAG, "getView : position[" + position + ",requestoritem.size()["
				+ requestoritem.size() + "]");
		// Text and listeners are bound only for positions inside the list.
		if (position < requestoritem.size()) {

			Log.d(TAG, "getView : requestoritem.get(position).name : "
					+ requestoritem.get(position).name);
			viewHolder.vhc_childName.setText(requestoritem.get(position).name);
			viewHolder.vhc_childPhonenumber.setText(requestoritem.get(position).pnumber);
			// Listeners are set anew on every bind, so a recycled row's buttons act on the
			// position captured for this call.
			viewHolder.vhc_childrequestorok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap is handled only while the flag is clear. Setting the flag and starting
					// the timer blocks taps on both buttons of every row for two seconds.
					if (!requestor_overlap) {
						requestor_overlap = true;
						requestor_touchtimer.start();

						if (null != requestoritem) {
							if (0 != requestoritem.size()) {
								dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(context)
										.setTitle(
												context.getResources()
														.getString(
																R.string.notice_message))
										.setMessage(
												context.getResources()
														.getString(
																R.string.are_you_sure_you_want_to_accept))
										.setNegativeButton(
												context.getResources().getString(
														R.string.no),
												new DialogInterface.OnClickListener() {
													// No only closes the dialog and sends nothing.
													public void onClick(DialogInterface dialog, int which) {
														dialog.cancel();
													}
												})
										.setPositiveButton(
												context.getResources().getString(R.string.yes),
												new DialogInterface.OnClickListener() {
													public void onClick(	DialogInterface dialog, int which) {
														Log.e(TAG,	"Accept Yes Click[" + position
																+ ",requestoritem.size()["
																+ requestoritem.size() + "]");
														// The list is checked again at confirm time because
														// it can shrink while the dialog is open. Example:
														// with two requestors, the dialog is opened for
														// position 1 and one entry is removed meanwhile, so
														// the size is 1. Since 1 >= 1, the dialog closes and
														// the list refreshes instead of reading a missing
														// index.
														if (0 == requestoritem.size())
															dialog.dismiss();
														else if (position >= requestoritem.size()) {

															dialog.dismiss();
															notifyDataSetChanged();
														} else {
															// The accept payload is event 100, the requestor's
															// email to identify them, and result true.
															Bundle mData = new Bundle();
															mData.putInt("event", 100);

															mData.putString("email", requestoritem.get(position).email);
															mData.putBoolean("result", true);

															mManager.requestEvent(context,	mData);
															dialog.dismiss();

															// The notification posted under id 9257 is cancelled
															// only after the choice has been sent.
															notificationManager.cancel(9257);
														}
													}
												}).create();
								dlg.show();
							}
						}
					}
				}
			});

			viewHolder.vhc_childrequestorcancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!requestor_overlap) {
						requestor_overlap = true;
						requestor_touchtimer.start();

						if (null != requestoritem) {
							if (0 != requestoritem.size()) {
								dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(context).setTitle(
												context.getResources().getString(R.string.notice_message))
										.setMessage(
												context.getResources()	.getString(R.string.are_you_sure_you_want_to_reject))
										.setNegativeButton(
												context.getResources().getString(R.string.no),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.cancel();
													}
												})
										.setPositiveButton(
												context.getResources().getString(R.string.yes),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														Log.e(TAG,"Reject Yes Click[" + position
																+ ",requestoritem.size()["
																+ requestoritem.size() + "]");
														// Same confirm-time size checks as the accept
														// handler, for the same reason.
														if (0 == requestoritem.size()) {
															dialog.dismiss();
														} else if (position >= requestoritem.size()) {
															dialog.dismiss();
															notifyDataSetChanged();
														} else {
															Bundle mData = new Bundle();
															mData.putInt("event", 100);
															mData.putString("email",
																	requestoritem.get(position).email);
															// Reject differs from accept only in this false
															// result.
															mData.putBoolean("result", false);

															mManager.requestEvent(context,
																	mData);
															dialog.dismiss();

															notificationManager.cancel(9257);
														}
													}
												}).create();
								dlg.show();
							}
						}
					}
				}
			});
		}

		return v;
	}

	class Group {
		String[] mGroupList = { "새식구 등록요청" };
	}

	ViewHolder viewHolder;

	/**
	 * Holds one row's widgets so getView does not search for them again when the row is reused.
	 */
	class ViewHolder {

		public TextView vhc_childName;
		public TextView vhc_childPhonenumber;
		public Button vhc_childrequestorok;
		public Button vhc_childrequestorcancel;
	}

	AlertDialog gsDialog = null;
	private GuardianManager mManager;
	public Group mGroup;
	Context context;
	/**
	 * True while button taps are being ignored; a click sets it and the timer's onFinish clears
	 * it.
	 */
	private boolean requestor_overlap = false;

	private void removeRequestorlist(int childPos) {
		StringBuilder newReqList = new StringBuilder();
		StringBuilder subnewReqList = new StringBuilder();
		int delPos = -1;
		int reqListcount = 0;

		Log.d(TAG, "removeRequestorlist::childPos : " + childPos);
		for (Requestor freq : requestoritem) {
			if (freq.email.equals(requestoritem.get(childPos).email)) {
				delPos = reqListcount;
			} else {
				newReqList.append(freq.email + "," + freq.pnumber + "," + freq.name + "," + freq.profile_path
						+ "," + freq.latitude + "," + freq.longitude + "," + freq.timestamp
						+ "," + freq.acurracy + ";");
			}
			reqListcount++;
		}
		if (requestoritem.size() > 0 && delPos != -1) {
			requestoritem.remove(delPos);
		}
		notifyDataSetChanged();
	}

	// Blocks repeated button taps for two seconds
	private CountDownTimer requestor_touchtimer = new CountDownTimer(2000, 1000) {
		// Each one-second tick sets the flag again, keeping it true until onFinish clears it after
		// 2000 ms.
		public void onTick(long millisUntilFinished) {
			requestor_overlap = true;
		}

		public void onFinish() {
			requestor_overlap = false;
		}
	};


	/**
	 * Called from notifyDataSetChanged. If the observer list is null or empty, or there are no
	 * requestors, nothing is removed.
	 */
	private void removeRequestorlist() {

		String reqemail, reqpnumber, reqname, reqprofile_path, reqlatidute, reqlongitude, reqtimestamp, reqacurracy, reqcountrycode;
		StringBuilder newReqList = new StringBuilder();

		obsitem = GuardWatcherUtil.getObserversArrlist();
		if (null != obsitem && null != requestoritem) {
			Log.d(TAG, "removeRequestorlist: Observer=" + obsitem.size() + ", requestor=" + requestoritem.size() + "]");
			if (obsitem.size() > 0) {
				if (requestoritem.size() > 0) {
					// 1. drop requestors that are already observers
					for (int k = 0; k < obsitem.size(); k++) {
						for (int i = 0; i < requestoritem.size(); i++) {
							if (requestoritem.get(i).email.equals(obsitem.get(k).getmEmail())) {
								requestoritem.remove(i);
								// Stepping i back rechecks the slot the next entry shifted into,
								// so every entry with a matching email is removed, duplicates
								// included. Example: requestors [p, q] and an observer with p's
								// email: p at 0 is removed, q moves to 0, and i goes to -1 then 0,
								// so q is still compared.
								i--;
							}
						}
					}
					// 2. serialize the remaining requestors

					for (int j = 0; j < requestoritem.size(); j++) {
						reqemail = reqpnumber = reqname = reqprofile_path = reqlatidute
								= reqlongitude = reqacurracy = reqtimestamp = reqcountrycode = null;
						Requestor freq = requestoritem.get(j);

						reqemail = freq.email;
						reqpnumber = freq.pnumber;
						reqname = freq.name;
						reqprofile_path = freq.profile_path;
						reqlatidute = String.valueOf(freq.latitude);
						reqlongitude = String.valueOf(freq.longitude);
						reqtimestamp = freq.timestamp;
						reqacurracy = freq.acurracy;
						reqcountrycode = freq.countrycode;

						newReqList.append(reqemail + "," + reqpnumber + "," + reqname + "," + reqprofile_path + "," + reqlatidute
								+ "," + reqlongitude + "," + reqtimestamp + "," + reqacurracy + "," + reqcountrycode);
						if (j != requestoritem.size() - 1)
							newReqList.append(";");
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		// Counts requestors only, so the value drops after each removal pass.
		return requestoritem.size();
	}

	@Override
	public Object getItem(int position) {
		return requestoritem.get(position);

	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	/**
	 * These overrides only call the superclass, so cloning, equality, hashing, finalization and
	 * the string form behave as inherited.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		return super.toString();
	}


}

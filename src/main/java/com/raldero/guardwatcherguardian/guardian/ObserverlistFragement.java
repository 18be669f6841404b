/*
 * Shows observers and requestors in an ExpandableListView through ObserverlistAdapter and keeps
 * each observer's recent-event marks in step with pending GCM data. A broadcast receiver is
 * registered in onCreate and unregistered in onDestroy, and it reacts to three actions. On an
 * observer-list action it re-reads the GCM stack and remarks events; on a target change it only
 * refreshes; on an expand action it opens or closes one group. onResume runs the same re-read, so
 * the marks are current whenever the screen returns. mListv is set in onCreateView and obslist in
 * onActivityCreated, and both happen before onResume uses them.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.raldero.guardwatcherguardian.GCMStackManager;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.Log;

public class ObserverlistFragement extends Fragment {
	public static final String TAG = "ObserverlistFragement";
	ObserverlistAdapter obslist;
	ExpandableListView mListv;
	BroadcastReceiver DataChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.raldero.guardwatcherguardian.SET_OBSERVER_LIST")) {
				String[] gcmTargetArr = mGcmStackmng.getGCM(getActivity());
				setObserverWaitforEvent(gcmTargetArr);
				obslist.notifyDataSetChanged();
				Log.d(TAG, "onReceive /SET_OBSERVER_LIST/  obslist.getCount() : " + obslist.getCount());
			}else if (intent.getAction().equals("com.raldero.guardwatcherguardian.SET_TARGET_OBSERVER")) {
				obslist.notifyDataSetChanged();
				Log.d(TAG, "onReceive /SET_TARGET_OBSERVER/  obslist.getCount() : " + obslist.getCount());
			}else if (intent.getAction().equals("com.raldero.guardwatcherguardian.ACTION_RECEIVE_OBSERVER_EXPAND_LIST")) {
				Log.d(TAG, "onReceive /ACTION_RECEIVE_OBSERVER_EXPAND_LIST/ ");
				boolean exp = intent.getBooleanExtra("expand", true);
				// Missing extras default to expanding group 1.
				int index = intent.getIntExtra("position", 1);
				if(exp) mListv.expandGroup(index);
				else mListv.collapseGroup(index);
				obslist.notifyDataSetChanged();
			}
		}
	};
	static ObserverlistFragement newInstance(int num) {
		ObserverlistFragement f = new ObserverlistFragement();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() ~~~~");
		super.onCreate(savedInstanceState);
		IntentFilter ifilter = new IntentFilter("com.raldero.guardwatcherguardian.SET_OBSERVER_LIST");
		ifilter.addAction("com.raldero.guardwatcherguardian.SET_TARGET_OBSERVER");
		ifilter.addAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_OBSERVER_EXPAND_LIST");
		getActivity().registerReceiver(DataChange, ifilter);
		mGcmStackmng = GCMStackManager.getInstance(getActivity());

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.observer_pager_list, container, false);
		mListv = (ExpandableListView) v.findViewById(R.id.observerlist);
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter gets both the observer and the requestor lists, each with its own row
		// layout.
		obslist = new ObserverlistAdapter(getActivity(),
				R.layout.observerlist_item, R.layout.observerlist_item_addrequestor,
				GuardWatcherUtil.getObserversArrlist(), GuardWatcherUtil.getRequestorArrlist());

		mListv.setAdapter(obslist);
		// Both groups start open.
		mListv.expandGroup(0);
		mListv.expandGroup(1);
		obslist.notifyDataSetChanged();
		mListv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
			}
		});
		Log.d(TAG, "onActivityCreated /  obslist.getCount() : " + obslist.getCount());
	}
	private GCMStackManager mGcmStackmng;
	@Override
	public void onResume(){
		super.onResume();
		String[] gcmTargetArr = mGcmStackmng.getGCM(getActivity());
		setObserverWaitforEvent(gcmTargetArr);
		obslist.notifyDataSetChanged();

		Log.d(TAG, "onResume /  obslist.getCount() : " + obslist.getCount());
	}

	/**
	 * Each non-null entry has the form email;key1;key2..., and the observer with that email gets
	 * each listed key marked as a recent event. Example: "mail;k1;k2" splits into [mail, k1, k2],
	 * so k1 and k2 are set true on the observer whose email is mail.
	 */
	private void setObserverWaitforEvent(String[] targetArr){
		// Becomes true once any entry is non-null. It stays false only for an empty array or one
		// holding only nulls, and that case triggers the forced clear below.
		boolean noStackdata = false;
		Log.d(TAG, "setObserverWaitforEvent() START ===============");
		// clear the event, first
		for(int j=0; j< GuardWatcherUtil.getObserversArrlist().size(); j++){
			GuardWatcherUtil.getObserverItem(j).setRecentEventClear();
		}
		for(int i=0; i<targetArr.length; i++){
			if(targetArr[i] != null) {
				noStackdata = true;
				String[] target = targetArr[i].split(";");
				Log.d(TAG, "targetArr[" + i + "].toString() : " + targetArr[i].toString());
				for (int j = 0; j < GuardWatcherUtil.getObserversArrlist().size(); j++) {
					if (target[0].toString().equals(GuardWatcherUtil.getObserverItem(j).getmEmail())) {
						// target[0] is the email, the remaining entries are event keys
						for (int k = 1; k < target.length; k++)
							GuardWatcherUtil.getObserverItem(j).setRecentEventaboutKey(target[k].toString(), true);
					}
				}
			}
		}
		// When there is no stack data at all, every observer also gets setForceRecentEventClear on
		// top of the ordinary clear done at the start.
		if(!noStackdata) {
			for (int j = 0; j < GuardWatcherUtil.getObserversArrlist().size(); j++)
				GuardWatcherUtil.getObserverItem(j).setForceRecentEventClear();
		}
		Log.d(TAG, "setObserverWaitforEvent() END ===============");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling the receiver after unregistering makes a second call do nothing. Any exception
		// during unregistration is swallowed, and the reference is still cleared.
		try{
			if( null != DataChange)
			{
				getActivity().unregisterReceiver(DataChange);
				DataChange = null;
			}
		}catch(Exception e){DataChange = null;}
	}
	
}

/*
 * Shows notices in an expandable list backed by a NoticeAdapter over
 * GuardWatcherUtil.getNoticeArrlist(). While the activity is alive it reacts to two broadcasts: a
 * list refresh redraws the adapter, and a no-more-notices signal shows a toast and hides the More
 * button. onMoreInfoNotice asks GuardianManager for more notices with event 32. When the activity
 * is recreated from saved state, it builds no UI and calls GuardWatcherUtil.onEmergencyFinish
 * instead.
 */
package com.raldero.guardwatcherguardian.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;

public class NoticeActivity extends Activity {
	public static final String LOGTAG = "NoticeActivity";

	private ExpandableListView mListView;
	private NoticeAdapter mAdapter;
	private Context mContext;
	private Button morelist;
	
	private float mPreY;
	
	private GuardianManager mManager;
	
	
	
	ActionBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("LOGTAG","NoticeActivity::onCreate");
		super.onCreate(savedInstanceState);
		
		// In this branch this instance never registered the receiver, so unregisterReceiver throws
		// IllegalArgumentException; the catch only clears the field so that onDestroy skips it.
		if (savedInstanceState != null) {
			Log.v("NoticeActivity", "NoticeActivity:: onEmergencyFinish() / savedInstanceState!=null");
			GuardWatcherUtil.onEmergencyFinish(this);
			try{
				if(noticeReceiver!=null)
				{
					unregisterReceiver(noticeReceiver);
					noticeReceiver = null;
				}
			}catch(Exception e){
				noticeReceiver = null;
			}
			
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.setting_notice2);
			mContext = this;
			mManager = GuardianManager.getInstance(this);

			initNotice();
			 
			 IntentFilter noticeFilter = new IntentFilter();
			 noticeFilter.addAction("com.raldero.guardwatcherguardian.NOTICE_LIST_REFRESH");
			 noticeFilter.addAction("com.raldero.guardwatcherguardian.NOTICE_NO_LIST");
			 // Registered after initNotice so that mAdapter and morelist exist before any
			 // broadcast arrives; it is unregistered in onDestroy.
			 registerReceiver(noticeReceiver, noticeFilter);
		}
		 
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// Clearing the field after the first unregister, or after a failed one, keeps any
			// later pass from trying again.
			if(noticeReceiver!=null)
			{
				unregisterReceiver(noticeReceiver);
				noticeReceiver = null;
			}
		}catch(Exception e){
			noticeReceiver = null;
		}
	}
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread and can touch the adapter
	 * and the button directly.
	 */
	BroadcastReceiver noticeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.raldero.guardwatcherguardian.NOTICE_LIST_REFRESH")){
				mAdapter.notifyDataSetChanged();
			}else if(intent.getAction().equals("com.raldero.guardwatcherguardian.NOTICE_NO_LIST"))
			{
				GuardianDialog.showToast(NoticeActivity.this, getResources().getString(R.string.txt_no_more_notice));
				morelist.setVisibility(View.GONE);
			}	
				
		}
	};
	
	
	public void onMoreInfoNotice(View view){
		Bundle bundle = new Bundle();
		// Sends event 32 with type notice_add_list through GuardianManager; this method only sends
		// the request and does not wait for a reply.
		bundle.putInt("event",  32);
		bundle.putString("type", "notice_add_list");
		mManager.requestEvent(mContext, bundle);
	}
	private void initNotice() {
		morelist = (Button) findViewById(R.id.morelist);
		mListView = (ExpandableListView) findViewById(R.id.notice_list);
		mAdapter = new NoticeAdapter(this, GuardWatcherUtil.getNoticeArrlist());
		mListView.setAdapter(mAdapter);
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Start point for the move check below: after a down at y=100, a move to y=121
					// or to y=79 triggers a refresh, while a move to y=115 does not.
					mPreY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Refresh once the touch leaves the list bounds or moves vertically by more than 20px
					if(event.getX() < 0 || event.getX() > (float)v.getWidth()
							|| event.getY() > (mPreY+20) || event.getY() < (mPreY-20))
						mAdapter.notifyDataSetChanged();
						
					break;
				}
				
				// Returning false leaves scrolling and clicks to the list's own handling.
				return false;
			}
		
		});
		
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Both click listeners return false, so the list keeps its default expand,
				// collapse and child handling.
				return false;
			}
		});

		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				return false;
			}
		});
		mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});
			
		mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});
	}
}

/*
 * Binds each alarm row to a list item view and lets the user switch an alarm on or off from its
 * icon. newView only inflates the item layout. bindView fills that layout from the cursor by
 * column position and stores the raw values in text views, which AlarmMainActivity reads back when
 * a row is tapped. From those values it also derives the AM/PM label, the repeat-day highlights
 * and the icon. The icon listener reads the row again by service id, flips alarm_onoff in the
 * provider, and cancels or schedules the app's reservation alarms to match.
 */
package com.raldero.guardwatcherguardian.observer.observer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.observer.common.ObserverManager;
import com.raldero.guardwatcherguardian.observer.database.ObserverDB;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;

public class AlarmMainListAdapter extends CursorAdapter {

	Context mContext;
	int mLayout;
	LayoutInflater mInflater;
	ObserverManager mManager;

	boolean isNotify = false;

	/**
	 * The cursor is handed to the base class, which moves it to the right row before each bindView
	 * call.
	 */
	public AlarmMainListAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// 알람 항목의 각 필드를 나타내는 변수들
		ImageView icon;
		TextView alarm_service_id, alarm_repeat, alarm_time, alarm_onoff, alarm_contents, alarm_contents_cycle,
		alarm_guardian_list, alarm_time_hour, alarm_time_minutes, alarm_time_apm, alarm_time_sub;
		// Seven day slots, one for each repeat digit from 1 to 7.
		TextView[] alarm_repeat_num = new TextView[7];
		LinearLayout alarm_repeat_layout, alarm_norepeat_layout;

		mContext = context;

		// 각 Data field 표시
		icon = (ImageView)view.findViewById(R.id.alarm_icon);
		alarm_service_id = (TextView)view.findViewById(R.id.alarm_service_id);
		alarm_repeat = (TextView)view.findViewById(R.id.alarm_repeat);
		alarm_time = (TextView)view.findViewById(R.id.alarm_time);
		alarm_onoff = (TextView)view.findViewById(R.id.alarm_onoff);
		alarm_contents = (TextView)view.findViewById(R.id.alarm_contents);
		alarm_contents_cycle = (TextView)view.findViewById(R.id.alarm_contents_cycle);
		alarm_guardian_list = (TextView)view.findViewById(R.id.alarm_guardian_list);
		alarm_time_hour = (TextView)view.findViewById(R.id.alarm_time_hour);
		alarm_time_minutes = (TextView)view.findViewById(R.id.alarm_time_minutes);
		alarm_time_apm = (TextView)view.findViewById(R.id.alarm_time_apm);
		alarm_time_sub = (TextView)view.findViewById(R.id.alarm_time_sub);

		alarm_repeat_num[0] = (TextView)view.findViewById(R.id.alarm_repeat_1);
		alarm_repeat_num[1] = (TextView)view.findViewById(R.id.alarm_repeat_2);
		alarm_repeat_num[2] = (TextView)view.findViewById(R.id.alarm_repeat_3);
		alarm_repeat_num[3] = (TextView)view.findViewById(R.id.alarm_repeat_4);
		alarm_repeat_num[4] = (TextView)view.findViewById(R.id.alarm_repeat_5);
		alarm_repeat_num[5] = (TextView)view.findViewById(R.id.alarm_repeat_6);
		alarm_repeat_num[6] = (TextView)view.findViewById(R.id.alarm_repeat_7);

		alarm_repeat_layout = (LinearLayout)view.findViewById(R.id.alarm_repeat_layout);
		alarm_norepeat_layout = (LinearLayout)view.findViewById(R.id.alarm_norepeat_layout);

		// Raw values are kept in these views so that a row tap can read them back without touching
		// the cursor.
		alarm_service_id.setText(cursor.getString(0));			// index	
		alarm_repeat.setText(cursor.getString(3));				// repeat
		alarm_time.setText(cursor.getString(2));				// time
		alarm_onoff.setText(cursor.getString(1));				// guard onoff
		alarm_contents.setText(cursor.getString(4));	// contents type
		alarm_contents_cycle.setText(cursor.getString(5));		// cycle
		alarm_guardian_list.setText(cursor.getString(6));		// guardian_list

		alarm_time_hour.setText(cursor.getString(7));										// 시 표현 
		alarm_time_minutes.setText(cursor.getString(8));									// 분 표현
		alarm_time_apm.setText(cursor.getString(9));										// AM/PM 구분
		// Only the exact text "AM" picks the AM label; any other value shows the PM label.
		alarm_time_sub.setText(cursor.getString(9).equals("AM")?mContext.getResources().getString(R.string.txt_am):mContext.getResources().getString(R.string.txt_pm));			// AM/PM 구분 -> 오전/오후 글자 변환

		// alarm repeat day of week setting
		if( cursor.getString(3) == null || cursor.getString(3).equals("") ) {
			alarm_repeat_layout.setVisibility(View.GONE);
			alarm_norepeat_layout.setVisibility(View.VISIBLE);
		} else {
			alarm_repeat_layout.setVisibility(View.VISIBLE);
			alarm_norepeat_layout.setVisibility(View.GONE);
			for( int repeat_index = 0 ; repeat_index < 7 ; repeat_index++ ) {
				// A day is lit when its digit appears anywhere in the repeat string. For example,
				// "135" gives slots 0, 2 and 4 alpha 1.0 and dims the other four to 0.2. For a
				// contents type other than the four checked below, the icon keeps whatever image
				// the view already held.
				if( cursor.getString(3).contains(String.valueOf( ( repeat_index + 1 ) ) ) ) {
					alarm_repeat_num[repeat_index].setAlpha(1.0f);
				} else {
					alarm_repeat_num[repeat_index].setAlpha(0.2f);
				}
			}
		}

		// icon setting
		if( cursor.getString(1).equals("on") ) {
			// alarm on icon setting
			if(cursor.getString(4).equals("LOCATION")){icon.setImageResource(R.drawable.location2);}
			else if(cursor.getString(4).equals("PICTURES")){icon.setImageResource(R.drawable.photo2);}
			else if(cursor.getString(4).equals("VIDEO")){icon.setImageResource(R.drawable.video2);}
			else if(cursor.getString(4).equals("VOICE")){icon.setImageResource(R.drawable.audio2);}

		} else {
			// alarm off icon setting
			if(cursor.getString(4).equals("LOCATION")){icon.setImageResource(R.drawable.noti_location4);}
			else if(cursor.getString(4).equals("PICTURES")){icon.setImageResource(R.drawable.noti_photo4);}
			else if(cursor.getString(4).equals("VIDEO")){icon.setImageResource(R.drawable.noti_video4);}
			else if(cursor.getString(4).equals("VOICE")){icon.setImageResource(R.drawable.noti_voice4);}

		}

		// alarm icon click listener: alarm on / off 전환
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View icon) {

				String alarm_onoff = null;
				// The service id comes from the sibling text view in the icon's parent, so the
				// listener needs no captured row position. The current state is then read from the
				// provider rather than taken from the bound cursor.
				String alarm_service_id = (String)((TextView)((ViewGroup)icon.getParent()).findViewById(R.id.alarm_service_id)).getText();
				Cursor c = mContext.getContentResolver().query(ObserverDB.ALARM_URI, null, "_id=?", new String[]{alarm_service_id}, null);
				if( c != null ) {
					// Only the first matching row is read.
					c.moveToNext();
					alarm_onoff = c.getString(1);
					c.close();
				}

				ContentValues alarmCV = new ContentValues();
				// Switching off cancels the scheduled alarms right away, before the row is
				// changed.
				if( alarm_onoff.equals("on") ) {
					alarmCV.put("alarm_onoff", "off"); 
					((GuardWatcherApp)(mContext.getApplicationContext())).cancelReservationAlarms(alarm_service_id);
				} else {
					alarmCV.put("alarm_onoff", "on");
				}
				// The new state is written before scheduling, which reads the row and sets only
				// alarms that are on. Only the row whose _id equals the service id is updated.
				mContext.getContentResolver().update(ObserverDB.ALARM_URI, alarmCV, "_id=?", new String[]{alarm_service_id});
				// This runs when the stored value was anything other than "on", which means the
				// alarm has just been switched on.
				if( !alarm_onoff.equals("on") )
					((GuardWatcherApp)(mContext.getApplicationContext())).scheduleReservationAlarms(alarm_service_id);

			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View view;

		mContext = context;

		// With attachToRoot false the ListView adds the view itself, while parent still supplies
		// the layout params.
		view = LayoutInflater.from(context).inflate(R.layout.alarm_mainlist_item, parent, false);

		return view;
	}
}

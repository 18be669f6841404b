/*
 * Shows every alarm row from the observer alarm table in a list and routes add, edit and delete
 * actions. Tapping a row, pressing the add button or choosing Edit from the context menu opens
 * AlarmSettingActivity with request code 1 and an isAdd flag. The two edit paths copy the row's
 * ten fields into extras. When that screen returns OK, onActivityResult schedules or cancels the
 * app-level reservation alarms for the returned service id. Delete cancels the alarms and removes
 * the row directly. The cursor opened in onCreate backs the adapter and is closed in onDestroy.
 */
package com.raldero.guardwatcherguardian.observer.observer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.observer.database.ObserverDB;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;

public class AlarmMainActivity extends Activity {

	Context mContext;
	ListView mListView;
	Button mAlarmAddButton;
	AlarmMainListAdapter customAdpater;
	/**
	 * Cursor over all alarm rows that backs the adapter, kept so onDestroy can close it.
	 */
	private Cursor mAlarmCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 상단 Title Bar 없애기
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		mContext = this;

		// The title-bar request above must come before this call, because the platform rejects
		// window features once content has been set.
		setContentView(R.layout.observer_alarmmain);

		mListView = (ListView)findViewById(R.id.alarm_baselist);	
		mAlarmAddButton = (Button)findViewById(R.id.alarm_addbutton);

		mListView.setVisibility(View.VISIBLE);

		// No projection is given, so columns arrive in table order. Here and in the adapter they
		// are read by position: 0 service id, 1 on/off, 2 time, 3 repeat days, 4 contents type, 5
		// cycle, 6 guardian list, 7 hour, 8 minutes, 9 AM/PM.
		Cursor c = getContentResolver().query(ObserverDB.ALARM_URI, null, null, null, null);
		mAlarmCursor = c;
		customAdpater = new AlarmMainListAdapter(this, c); 
		mListView.setAdapter(customAdpater);

		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(mListView);

		// 선택한 Alaram Item의 세부정보를 표시
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The values are read back from the row's text views, which bindView filled from the
			// same cursor columns, so these extras match the ones the Edit menu path sends.
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// AlarmSettingActivity Display
				Intent settingIntent = new Intent(mContext, AlarmSettingActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an AlarmSettingActivity already on the stack
				// instead of stacking a second copy.
				settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// False marks an edit, and onActivityResult reads an isAdd flag from the returned
				// intent to choose between scheduling and cancel-then-schedule.
				settingIntent.putExtra("isAdd", false);

				settingIntent.putExtra("alarm_service_id", ((TextView)view.findViewById(R.id.alarm_service_id)).getText());
				settingIntent.putExtra("alarm_onoff", ((TextView)view.findViewById(R.id.alarm_onoff)).getText());
				settingIntent.putExtra("alarm_guardian_list", ((TextView)view.findViewById(R.id.alarm_guardian_list)).getText());
				settingIntent.putExtra("alarm_time", ((TextView)view.findViewById(R.id.alarm_time)).getText());
				settingIntent.putExtra("alarm_contents", ((TextView)view.findViewById(R.id.alarm_contents)).getText());
				settingIntent.putExtra("alarm_contents_cycle", ((TextView)view.findViewById(R.id.alarm_contents_cycle)).getText());
				settingIntent.putExtra("alarm_repeat", ((TextView)view.findViewById(R.id.alarm_repeat)).getText());
				settingIntent.putExtra("alarm_time_hour", ((TextView)view.findViewById(R.id.alarm_time_hour)).getText());
				settingIntent.putExtra("alarm_time_minutes", ((TextView)view.findViewById(R.id.alarm_time_minutes)).getText());
				settingIntent.putExtra("alarm_time_apm", ((TextView)view.findViewById(R.id.alarm_time_apm)).getText());

				// Request code 1 is the only code onActivityResult handles.
				startActivityForResult(settingIntent, 1);
			}
		});

		// AlarmSettingActivity Display
		mAlarmAddButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent settingIntent = new Intent(mContext, AlarmSettingActivity.class);
				settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				settingIntent.putExtra("isAdd", true);			//Alarm을 Add하는거 알려주기 위하여
				startActivityForResult(settingIntent, 1);		//AlarmSettingActivity로부터 result값을 받기 위하여 
			}
		});
	}

	@Override
	public void onDestroy(){
		// Closes the cursor given to the adapter; the null check covers a query that returned no
		// cursor.
		if (mAlarmCursor != null) {
			mAlarmCursor.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//AlarmSettingActivity로부터 받은 결과 처리
		if(requestCode == 1 ){
			// A result other than RESULT_OK changes no alarms.
			if( resultCode == RESULT_OK ){
				// A missing isAdd extra defaults to true and is handled as an add. An add only
				// schedules, and only when the new alarm is on. An update that is on cancels first
				// so the old schedule is replaced, and an update that is off only cancels.
				if(data.getBooleanExtra("isAdd", true) == true){
					//Alarm등록일떄
					if(data.getStringExtra("alarm_onoff").equals("on")){
						//alarm_index를 넘겨준다.
						((GuardWatcherApp)(getApplicationContext())).scheduleReservationAlarms(data.getStringExtra("alarm_service_id"));
					}
				}else{
					//Alarm 업데이트일때 기존 등록되었던 알람 cancel을 한다.
					if(data.getStringExtra("alarm_onoff").equals("on")){
						((GuardWatcherApp)(getApplicationContext())).cancelReservationAlarms(data.getStringExtra("alarm_service_id"));
						((GuardWatcherApp)(getApplicationContext())).scheduleReservationAlarms(data.getStringExtra("alarm_service_id"));
					}else{
						((GuardWatcherApp)(getApplicationContext())).cancelReservationAlarms(data.getStringExtra("alarm_service_id"));
					}
				}
			}
		}
	}

	/**
	 * Item ids that onContextItemSelected switches on; both items are added in group 0.
	 */
	public final int MENU_EDIT = 0;
	public final int MENU_DELETE = 1;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position;

		menu.setHeaderTitle(R.string.alarm_context_menu_title);
		menu.add(0, MENU_EDIT, Menu.NONE, getResources().getString(R.string.Edit));
		menu.add(0, MENU_DELETE, Menu.NONE, getResources().getString(R.string.Delete));
	
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		super.onContextItemSelected(item);
		
		// Handle item selection
		switch (item.getItemId()) {
			
		case MENU_EDIT: {

			// AlarmSettingActivity Display
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// For a CursorAdapter this returns the shared cursor moved to the pressed row, so the
			// columns read below belong to that item.
			Cursor c = (Cursor) mListView.getItemAtPosition(info.position);
			
			// 선택한 위치의 item id 구하기
			long detailindex = mListView.getItemIdAtPosition(info.position);
			
			if( c != null ) {
				Intent settingIntent = new Intent(mContext, AlarmSettingActivity.class);
				settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				settingIntent.putExtra("isAdd", false);
				
				settingIntent.putExtra("alarm_service_id", 		c.getString(0));
				settingIntent.putExtra("alarm_onoff", 		c.getString(1));
				settingIntent.putExtra("alarm_guardian_list", 	c.getString(6));
				settingIntent.putExtra("alarm_time", 			c.getString(2));
				settingIntent.putExtra("alarm_contents", 		c.getString(4));
				settingIntent.putExtra("alarm_contents_cycle", 	c.getString(5));
				settingIntent.putExtra("alarm_repeat", 			c.getString(3));
				settingIntent.putExtra("alarm_time_hour", 		c.getString(7));
				settingIntent.putExtra("alarm_time_minutes", 	c.getString(8));
				settingIntent.putExtra("alarm_time_apm", 		c.getString(9));
				
				startActivityForResult(settingIntent, 1);		//AlarmSettingActivity로부터 result값을 받기 위하여
			}
			// Returning true marks the selection as handled even when no cursor was returned.
			return true;
		}
		case MENU_DELETE: {
			
			// 선택한 위치의 item id 구하기
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// For a CursorAdapter the item id is the row's _id. The code uses that same value as
			// the service id for the cancel call and the delete selection.
			long addr = mListView.getItemIdAtPosition(info.position);

			// 해당 알람 cancel한다.
			((GuardWatcherApp)(getApplicationContext())).cancelReservationAlarms(String.valueOf(addr));
			
			// 해당 레코드를 삭제
			getContentResolver().delete(ObserverDB.ALARM_URI, "_id=?", new String[]{String.valueOf(addr)});

			Toast.makeText(mContext, mContext.getResources().getString(R.string.alarm_context_menu_delete), Toast.LENGTH_SHORT).show();
			return true;
		}
		default:
			// Unknown item ids return false so normal menu processing can continue.
			return false;
		}
	}
}

/*
 * Shows a page of saved items (locations, pictures, voice and video records) either as markers on
 * a Google map or as rows in a list, and lets the user page through them and open each one.
 * setReqProtocol sends request event 38 through GuardianManager, shows a progress dialog and
 * starts a 60-second timeout. The item array arrives through setUIWorksOnSaveList, and the
 * SAVELIST_GET_PASS broadcast then starts SaveListAsyncTask, which resolves addresses in the
 * background and draws markers, rows and status text through setdisplayLocation and
 * setdisplayTotalcount. mpage (1-based page), mCurrItem (0-based item on the page) and mpage_total
 * are shared by the page buttons, the marker clicks and onPrev/onNext; any page change resets the
 * item and issues a new request. The receivers registered in onCreate are unregistered in
 * onBackPressed or onDestroy, and terminate then drops the view and map references.
 */
package com.raldero.guardwatcherguardian.viewer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.MapActivity;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.common.Itemlist;
import com.raldero.guardwatcherguardian.database.GuardianMemberManager;
import com.raldero.guardwatcherguardian.util.AlertDialog;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.LocationReportThread;
import com.raldero.guardwatcherguardian.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
public class SaveListViewer extends MapActivity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener 
{
	public static final String LOGTAG = "SaveListViewer";
	// Assigned in onCreate and set back to null in terminate; the SAVELIST_GET_PASS and
	// SAVELIST_GET_FAIL branches check it before doing any UI work.
	Context mContext = null;

	/** 구글맵 객체 */
	private GoogleMap mMap;
	/** 마지막 위치 정보 */
	private LatLng position;
	/** 기본 위치 */
	LatLng DefaultLatlng = new LatLng(0,0);

	/** listview */
	ListView mListView;
	// Created in setUpMapIfNeeded over saveListViewDataList; its row indexes are the positions
	// that the context menu and item clicks pass to excuteViewer, requestDelete, requestStore and
	// requestStoreCancel.
	SaveListViewerCustomListAdapter customAdpater;
	// setdisplayLocation clears and refills this same list object, the one handed to the adapter's
	// constructor, and then calls notifyDataSetChanged.
	ArrayList<SaveListData> saveListViewDataList = new ArrayList<SaveListData>();
	
	// MODE_MAP and MODE_LIST are the values stored under "savelist_mode"; onCreate reads that key
	// with a default of 1, so a first launch opens in list mode.
	public final int MODE_MAP = 0;
	public final int MODE_LIST = 1;
	// Used as item ids in the long-press menu; onContextItemSelected switches on these same four
	// values.
	public final int MENU_EXCUTE = 0;
	public final int MENU_STORE = 1;
	public final int MENU_DELETE = 2;
	public final int MENU_STORE_CANCEL = 3;
	public int mMode = MODE_LIST;
	
	// The "GuardianPrefs" store, loaded in onCreate; it supplies account_email, myname,
	// observer_list and savelist_mode.
	public SharedPreferences mPreferences;

	// Holds the array passed to setUIWorksOnSaveList until SAVELIST_GET_PASS arrives; if it is
	// still null at that point, the screen reports that no data exists and closes.
	private Itemlist[] SaveList_itemlist;
	// These view fields are looked up only in setUpMapIfNeeded and only when a map was obtained,
	// so they stay null if getMap returned null.
	LinearLayout mMapModeTitle, mListModeTitle, mMapLocationInfo;
	RelativeLayout mMap_Content_View;
	LinearLayout mList_Content_View;
	LinearLayout mSaveList_ListView;
	RelativeLayout mSaveList_MapView;
	Button mModeChangeButton;
	Button mModeChangeButton2;
	TextView myLocationText, myLocationDate, myContentView;
	ImageView mlegendView;
	// The buttons with a 2 suffix are the list-mode copies of the page buttons and share the same
	// listeners.
	ImageButton mPrevPageButton, mPrevButton, mNextButton, mNextPageButton; // 버튼
	ImageButton mPrevPageButton2, mNextPageButton2;
	Button buttonPageView;
	
	Button mContentViewerButton;
	/** 비동기 호출 구현 */
	public AsyncTask<String, Integer, Integer> locationReportAsyncTask;
	// Runs SaveListAsyncTask; a new task object is created for each SAVELIST_GET_PASS that is
	// handled.
	public AsyncTask<Itemlist[], Integer, Itemlist[]> myAsyncTask;

	/** 내 리스트 표시 상태표시줄 */
	TextView mstatus_text, mpageinfo, mupdate_item;
	// Static, so it is shared across instances; setReqProtocol creates and shows it, and
	// DestroyProgress dismisses it and clears the reference.
	private static ProgressDialog m_ProgressDialog;

	/** protocol */
	GuardianManager mManager;
	// Read from the "main_click" extra. When true, requests use the account's own email, the
	// delete menu item is offered and rows carry guardian names; when false, the manager's
	// observer list is used instead.
	public boolean isMain_clicked = false; //from Main activity 
	// The raw "observer_list" preference string, which getGuardianListName and getFindGuardianName
	// search to turn emails into names.
	private String guardianList = null;
	
	// mAsyncTask_running is true while SaveListAsyncTask runs, and mTimeout_set becomes true when
	// the loading timer expires. A SAVELIST_GET_PASS broadcast is acted on only while both flags
	// are false, and setReqProtocol clears both flags for each new request.
	private static boolean mAsyncTask_running = false;
	private static boolean mTimeout_set = false;

	/** 응답 대기 타이머 : 시간 초과 시 액티비티 종료 */
	private CountDownTimer loading_timer = new CountDownTimer(60000, 10000)
	{
		@Override
		public void onTick(long millisUntilFinished) 
		{
			Log.e(LOGTAG, "[loading_timer] onTick [" + millisUntilFinished + "]");
		}

		// Fires 60000 ms after start unless DestroyProgress cancels it first; onTick runs about
		// every 10000 ms and only logs. Setting mTimeout_set makes a SAVELIST_GET_PASS that
		// arrives later be ignored, and the activity closes.
		@Override
		public void onFinish() 
		{
			Log.e(LOGTAG, "[loading_timer] onFinish ");
			mTimeout_set = true;
			Toast.makeText(mContext,getResources().getString(R.string.finish_savelist),Toast.LENGTH_SHORT).show();
			finish();
		}
	};
	
	// ------ 수신자 (broadcast receiver) ------
	BroadcastReceiver mReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// PROGRESS_CANCEL and DISCONNECT_BY_OBSERVER close the screen. SAVELIST_REFRESH
			// re-sends the request for the current mpage without resetting the page or the item.
			if (intent.getAction().equals("com.raldero.guardwatcherguardian.PROGRESS_CANCEL"))
			{
				Log.d(LOGTAG, "ACTION_PROGRESS_CANCEL  : finish savelist");
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.finish_savelist),1000).show();
				finish();
			} else if (intent.getAction().equals(	"com.raldero.guardwatcherguardian.DISCONNECT_BY_OBSERVER")) 
			{
				Log.d(LOGTAG, "ACTION_RECEIVE_DISCONNECT_BY_OBSERVER  : finish savelist");
				finish();
			} 
			else if (intent.getAction().equals(	"com.raldero.guardwatcherguardian.SAVELIST_REFRESH")) 
			{
				Log.d(LOGTAG, "ACTION_SAVELIST_REFRESH");
				setReqProtocol();
			}
			else if (intent.getAction().equals(	"com.raldero.guardwatcherguardian.SAVELIST_GET_PASS")) 
			{
				Log.e(LOGTAG, "onReceive: ACTION_SAVELIST_GET_PASS : Async Running?=" + mAsyncTask_running);
				// Acts only if the activity has not been torn down, no display task is running and
				// the 60 s timeout has not fired, so a second broadcast during processing or after
				// the timeout does nothing.
				if(mContext != null && mAsyncTask_running == false && mTimeout_set == false)
				{
					if(SaveList_itemlist != null)
						setUIWorksOnSaveListPost( SaveList_itemlist );
					else
					{
						Toast.makeText(mContext,mContext.getResources().getString(R.string.noti_data_does_not_exist),Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}
			else if (intent.getAction().equals(	"com.raldero.guardwatcherguardian.SAVELIST_GET_FAIL")) 
			{
				Log.e(LOGTAG, "onReceive: ACTION_SAVELIST_GET_FAIL");
				if(mContext != null)
				{
					// Detail code "0803" chooses the no-data message, and any other code chooses
					// the generic one; in both cases the request dialog and timer are stopped
					// before the activity finishes.
					String code = intent.getStringExtra("detail_code");
					if (code.equals("0803")) // FAIL_NOT_EXIST_DATA
					{
						Toast.makeText(mContext,mContext.getResources().getString(R.string.noti_data_does_not_exist),Toast.LENGTH_SHORT).show();
					} else 
					{
						Toast.makeText(mContext,mContext.getResources().getString(R.string.nodata),Toast.LENGTH_SHORT).show();
					}
					
					DestroyProgress();
					finish();
				}
			}
		}
	};

	/** 네트워크 에러등의 문제 발생 시 액티비티 종료 시키는 리시버 */
	BroadcastReceiver networkerror = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Registered separately in onCreate and released together with mReceiver; its only
			// effect is to close this screen.
			if (intent.getAction().equals(
					"com.raldero.guardwatcherguardian.NETWORK_ERROR_CLOSE_ACTIVITY"))
			{
				Log.e(LOGTAG, "onReceive: ACTION_RECEIVE_NETWORK_ERROR_CLOSE_ACTIVITY");
				finish();
			}
		}
	};

	/** info 창 */
	private double mLatitude = 0, mLongitude = 0;
	// Set to 1 at the end of onCreate.
	int gpsTypeMode = 0;
 
	// mpage is the 1-based page number and mCurrItem is the 0-based index of the selected item
	// within that page. mpage_total is derived from the server's total count by setTotalcount.
	private int mpage = 0, mpage_total = 0, mCurrItem = 0; //1page start, not 0 
	private int mtotal_cnt = 0;
	// When true, the next setdisplayLocation zooms the camera to level 17 and clears the flag;
	// page changes set it again.
	private boolean isPageChanged = true;
	// One address slot per item on a page. The ten slots match the ten-items-per-page arithmetic
	// in setTotalcount and the status text, and they are filled by setPageAddressList.
	private String [] currentpage_address= new String [10]; //10개 주소 알아오기

	public int getMpage() {
		return mpage;
	}

	public void setMpage(int mpage) {
		this.mpage = mpage;
	}

	public int getCurrItem() {
		return mCurrItem;
	}

	public void setCurrItem(int mcurrent) {
		Log.e(LOGTAG, "setCurrItem:: mcurrent[" + mcurrent + "]");
		mCurrItem = mcurrent;
	}

	// Map id ("m" plus the item index) of the selected item; the content button looks the item up
	// by this value.
	String mmark = null;
	String observer_list = null;
	// Debounce flag: the content, previous-page and next-page buttons set it to false and start a
	// 2000 ms timer that sets it back to true; the list item click also checks it.
	public boolean isClickable = true;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// A non-null bundle means the system is recreating this activity. Rather than building the
		// screen, it releases the receivers and hands control to
		// GuardWatcherUtil.onEmergencyFinish. The catch nulls both fields if unregistering throws,
		// so later teardown skips them.
		if (savedInstanceState != null) {
			Log.e(LOGTAG, "SaveListViewer:: onEmergencyFinish() / savedInstanceState!=null");

			// 서비스 받기 종료 (SaveList Activity 종료	
			try 
			{
				if(mReceiver != null)
				{
					unregisterReceiver(mReceiver);
					mReceiver = null;
				}
				if(networkerror != null)
				{
					unregisterReceiver(networkerror);
					networkerror = null;
				}
			} catch (Exception e) 
			{
				mReceiver = null;
				networkerror= null;
			}
			GuardWatcherUtil.onEmergencyFinish(this);
		} else {
			
			// Publishes this instance through GuardWatcherUtil; terminate clears it only while it
			// still points here.
			GuardWatcherUtil.setSavelistContext(this);
			
			// The window feature must be requested before setContentView, as Android requires.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.viewer_savelist);
			mContext = this;
			Log.e(LOGTAG, "onCreate() , mContext["+mContext+"]");

			/** 인텐트 등록 1 */
			IntentFilter filter = new IntentFilter();
			// The receivers are registered before setReqProtocol runs further down, so replies
			// broadcast for that first request can reach this activity.
			filter.addAction("com.raldero.guardwatcherguardian.PROGRESS_CANCEL");
			filter.addAction("com.raldero.guardwatcherguardian.DISCONNECT_BY_OBSERVER");
			filter.addAction("com.raldero.guardwatcherguardian.SAVELIST_REFRESH");
			filter.addAction("com.raldero.guardwatcherguardian.SAVELIST_GET_FAIL");
			filter.addAction("com.raldero.guardwatcherguardian.SAVELIST_GET_PASS");
			registerReceiver(mReceiver, filter);
			/** 인텐트 등록 2 */
			IntentFilter ifilter = new IntentFilter();
			ifilter.addAction("com.raldero.guardwatcherguardian.NETWORK_ERROR_CLOSE_ACTIVITY");
			registerReceiver(networkerror, ifilter);

			// The flag is copied into GuardWatcherUtil as well; onPause resets that copy to false
			// once the activity is finishing.
			isMain_clicked = getIntent().getBooleanExtra(	"main_click", false);
			GuardWatcherUtil.setIsMain_clicked(isMain_clicked);
			
			// Maps must be initialised before BitmapDescriptorFactory icons are built in
			// setdisplayLocation; without Play Services the activity closes before any request is
			// sent.
			try {
				MapsInitializer.initialize(this);
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
				finish();
				return;
			}
			
			mPreferences = getSharedPreferences("GuardianPrefs",
					Context.MODE_PRIVATE);
			mMode = mPreferences.getInt("savelist_mode", 1);

			guardianList = mPreferences.getString("observer_list", "");
			Log.d(LOGTAG, "onCreate() observer_list(" + guardianList + ")");
			
			//(Reset)
			setCurrItem(0);
			// Starts on page 1, item 0. This runs after mPreferences is loaded because
			// setReqProtocol reads account_email from it.
			setMpage(1);
			setCurrItem(0);
			setReqProtocol();
			// Must follow setReqProtocol: when isMain_clicked is false, setUpMapIfNeeded reads the
			// observer list from mManager, which setReqProtocol assigns.
			setUpMapIfNeeded();
			
			// Dereferences mMap, so it depends on setUpMapIfNeeded having obtained the map.
			setUpMap();
			
			gpsTypeMode = 1; //GPS Type
		}
	}

	@Override
	protected boolean isRouteDisplayed() 
	{
		return false;
	}
	
	@Override
	public void onBackPressed() 
	{
		Log.e(LOGTAG, "onBackPressed() ~~~ mContext[" + mContext+ "]");
		
		// 서비스 받기 종료 (SaveList Activity 종료
		try 
		{
			// Each receiver field is nulled after it is unregistered, so the same block in
			// onDestroy skips it instead of unregistering it a second time.
			if(mReceiver != null)
			{
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
			if(networkerror != null)
			{
				unregisterReceiver(networkerror);
				networkerror = null;
			}
		} catch (Exception e) 
		{
			mReceiver = null;
			networkerror= null;
		}

		super.onBackPressed();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	@Override
	protected void onPause() 
	{
		super.onPause();
		// The shared main-click flag is reset only on a real exit, not on a pause that leaves the
		// activity alive.
		if (this.isFinishing()) {
			GuardWatcherUtil.setIsMain_clicked(false);
		}
	}

	@Override
	public void onDestroy() 
	{
		Log.e(LOGTAG, "onDestroy() ~~~ mContext[" + mContext + "]");
		super.onDestroy();
		// Cancelling the timer here keeps its onFinish from running a Toast with the mContext that
		// terminate is about to clear.
		DestroyProgress();
		
		// 서비스 받기 종료 (SaveList Activity 종료
		try 
		{
			if(mReceiver != null)
			{
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
			if(networkerror != null)
			{
				unregisterReceiver(networkerror);
				networkerror = null;
			}
		} catch (Exception e) 
		{
			mReceiver = null;
			networkerror= null;
		}

		terminate();
	}

	public void terminate() {
		Log.e(LOGTAG, "terminate() :mContext[" + mContext + "],get["+GuardWatcherUtil.getSavelistContext()+"]");
		
		// Comparing against the published instance keeps an older instance's teardown from
		// clearing a newer SaveListViewer that registered itself later.
		if(mContext == GuardWatcherUtil.getSavelistContext())
		{
			GuardWatcherUtil.setSavelistContext(null);
		}
		
		mContext = null;
		
		if (mMap != null) {
			mMap.clear();
			mMap = null;
		}
		position = null;
		myLocationText = null;
		myLocationDate = null;
		myContentView = null;
		mstatus_text = null;
		mpageinfo = null;
		mupdate_item = null;

		mPrevPageButton = null;
		mPrevButton = null;
		mContentViewerButton = null;
		mNextPageButton = null;
		mNextButton = null;
		mlegendView = null;
		mListView = null;
		mMapModeTitle = null;
		mListModeTitle = null;
		mMapLocationInfo = null;
		mMap_Content_View = null;
		mList_Content_View = null;
		mSaveList_MapView = null;
		mSaveList_ListView = null;
		mModeChangeButton = null;
		mModeChangeButton2 = null;
		buttonPageView = null;
		mPrevPageButton2 = null;
		mNextPageButton2 = null;
		saveListViewDataList = null;
		customAdpater = null;
		SaveList_itemlist = null;
		// This flag is static, so it is reset here so that a later instance does not start out
		// believing a task is still running.
		mAsyncTask_running = false;
		m_ProgressDialog = null;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
	{
		Log.i(LOGTAG, "onCreateContextMenu");
		super.onCreateContextMenu(menu, v, menuInfo);

		// The long-pressed row position selects the adapter item. The menu title and "execute"
		// entry depend on its type: LOCATION and PICTURES match in upper or lower case, while
		// VOICE and VIDEO match only in upper case. Other types get no title or execute entry.
		int nPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		String type = ((SaveListData) customAdpater.getItem(nPosition)).iconType;

		if (type.equals("LOCATION") || type.equals("location")) 
		{
			menu.setHeaderTitle(getString(R.string.txt_savelistviewer_a00001));
			menu.add(0, MENU_EXCUTE, 0, getString(R.string.txt_savelistviewer_a00002));
		} 
		else if (type.equals("PICTURES") || type.equals("pictures"))
		{
			
			menu.setHeaderTitle(getString(R.string.txt_savelistviewer_a00003));
			menu.add(0, MENU_EXCUTE, 0, getString(R.string.txt_savelistviewer_a00004));
		} 
		else if (type.equals("VOICE")) 
		{
			menu.setHeaderTitle(getString(R.string.txt_savelistviewer_a00005));
			menu.add(0, MENU_EXCUTE, 0, getString(R.string.txt_savelistviewer_a00006));
		} 
		else if (type.equals("VIDEO")) 
		{
			menu.setHeaderTitle(getString(R.string.txt_savelistviewer_a00007));
			menu.add(0, MENU_EXCUTE, 0, getString(R.string.txt_savelistviewer_a00008));
		}
		
		// 위치 항목은 보관 설정 불가 
		if( !type.equals("LOCATION") && !type.equals("location") )
		{
			if (((SaveListData) customAdpater.getItem(nPosition)).keep.equals("0"))
			{
				menu.add(0, MENU_STORE, 0, getString(R.string.txt_savelistviewer_a00009));
			}
			else
			{
				menu.add(0, MENU_STORE_CANCEL, 0, getString(R.string.txt_savelistviewer_a00010));	
			}
				
		}
		// Deleting is offered only when the screen was opened from the main activity.
		if(isMain_clicked)
		{
			menu.add(0, MENU_DELETE, 0, getString(R.string.txt_savelistviewer_a00011));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		boolean bSelect = false;
		// Every handled case reads the row position from the menu info and passes it to the
		// adapter; ids outside the four menu constants return false.
		super.onContextItemSelected(item);
		switch (item.getItemId()) 
		{
		case MENU_EXCUTE: 
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			int index = info.position;
			customAdpater.excuteViewer(index);		
			
			bSelect = true;
			break;
		}
		case MENU_DELETE: 
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			int index = info.position;
			customAdpater.requestDelete(index);
			
			bSelect = true;
			break;
		}
		case MENU_STORE: 
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			int index = info.position;
			customAdpater.requestStore(index);

			bSelect = true;
			break;
		}
		case MENU_STORE_CANCEL: 
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			int index = info.position;
			customAdpater.requestStoreCancel(index);

			bSelect = true;
			break;
		}
		}
		return bSelect;
	}
	
	public void setReqProtocol() {
		// Clearing both flags makes the reply to this new request eligible for the
		// SAVELIST_GET_PASS handler.
		mAsyncTask_running = false;
		mTimeout_set = false;
		Bundle bundle = new Bundle();

		mManager = GuardianManager.getInstance(this);
		// Event 38 is the save-list request; the target is the account's own email when opened
		// from the main activity, otherwise the manager's observer list.
		bundle.putString("observer_list", isMain_clicked ? mPreferences.getString("account_email", "") : mManager.getObserver_list());
		bundle.putInt("event", 38);
		Log.e(LOGTAG, "setReqProtocol: EVENT_SAVELIST_REQUEST : isMain_clicked="+isMain_clicked);
		mManager.requestEvent(this, bundle);

		// The dialog cannot be cancelled by the user; only DestroyProgress (on data, failure or
		// destroy) or the timer's finish() ends it.
		m_ProgressDialog = new ProgressDialog(this);
		m_ProgressDialog.setMessage(this.getResources().getString(R.string.savelist_requesting));
		m_ProgressDialog.setCancelable(false);
		m_ProgressDialog.show();
		// Restarts the 60000 ms countdown for each request, including page changes and refreshes.
		loading_timer.start();
	}

	// Only stores the array; nothing is drawn until the SAVELIST_GET_PASS broadcast passes it to
	// setUIWorksOnSaveListPost.
	public void setUIWorksOnSaveList(Itemlist[] itemlist)
	{
		SaveList_itemlist = itemlist ;
	}
	
	private void setUIWorksOnSaveListPost(Itemlist[] itemlist) 
	{
		// Stops the request dialog and the timeout before the display task starts, so the timer
		// cannot close the screen while the results are being drawn.
		DestroyProgress();
		
		myAsyncTask = new SaveListAsyncTask(this);
		myAsyncTask.execute(itemlist);
	}
	
	/** 내 리스트에서 데이터를 다 받고 */
	public class SaveListAsyncTask extends AsyncTask<Itemlist[], Integer, Itemlist[]> 
	{
		private ProgressDialog m_ProgressDialog2;
		private Context UIContext = null;
		SaveListAsyncTask( Context context) 
		{
			UIContext = context;
		}

		@Override
		protected void onPreExecute() 
		{
			// Setting the flag first makes further SAVELIST_GET_PASS broadcasts be ignored until
			// onPostExecute clears it.
			mAsyncTask_running = true;
			Log.d(LOGTAG, "[SaveListAsyncTask]onPreExecute() : mAsyncTask_running = "+ mAsyncTask_running);
			super.onPreExecute();
			// A second dialog, built from the util ProgressDialog class, covers the time spent
			// resolving addresses.
			m_ProgressDialog2 = new com.raldero.guardwatcherguardian.util.ProgressDialog(UIContext);
			m_ProgressDialog2.setMessage(getResources().getString(R.string.savelist_receving));
			m_ProgressDialog2.setCancelable(false);
			SaveListViewer.this.runOnUiThread(new Runnable() {
				public void run() {
					m_ProgressDialog2.show();
				}
			});
		}

		@Override
		protected Itemlist[] doInBackground(Itemlist[]... params) 
		{
			// Address lookup may reach the network through Geocoder, so it runs off the UI thread;
			// currentpage_address is filled before onPostExecute reads it to title markers and
			// rows.
			setPageAddressList(params[0]);
			return params[0];
		}

		@Override
		protected void onProgressUpdate(Integer... progress) 
		{
		}

		@Override
		protected void onPostExecute(Itemlist[] result) 
		{
			super.onPostExecute(result);

			if (result != null && result != null)
			{
				
				// Markers and rows are drawn first, then the counters; both read mCurrItem and
				// mpage as they stand now.
				setdisplayLocation(result);
				setdisplayTotalcount();
			}
			if (m_ProgressDialog2 != null) {
				if (m_ProgressDialog2.isShowing())
				{
					SaveListViewer.this.runOnUiThread(new Runnable() {
						public void run() {
							m_ProgressDialog2.dismiss();
						}
					});	
				}
				m_ProgressDialog2 = null;
			}
			// Cleared after the drawing is done, so a later SAVELIST_GET_PASS is handled again.
			mAsyncTask_running = false;
			cancel(true);
		}

		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}

	}

	/** 프로그레스 종료 */
	public void DestroyProgress() {
		// Can be called repeatedly: the dialog is dismissed only if it is showing, the reference
		// is cleared, and the timer is cancelled each time.
		if (m_ProgressDialog != null) {
			Log.e(LOGTAG, "[RYS] DestroyProgress : m_ProgressDialog.dismiss()");
		if (m_ProgressDialog.isShowing())
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
		if (loading_timer != null)
			loading_timer.cancel();
	}

	// Fills all ten slots. Slot i gets the resolved text for item i, and slots past the array's
	// end or holding null items are set to null. For example, 7 items fill slots 0 to 6 and clear
	// slots 7 to 9. A null or empty array leaves the previous page's addresses in place.
	public void setPageAddressList(Itemlist[] itemlist) 
	{
		if (itemlist != null) {
			Log.d(LOGTAG, "itemlist.length  " + itemlist.length);
			if (itemlist.length != 0) {
				for (int i = 0; i < 10 ; i++) {
					if (i < itemlist.length) {
						if (itemlist[i] != null) {
							currentpage_address[i] = setInfoTextView(
									itemlist[i].getLatitude(),
									itemlist[i].getLongitude(),
									itemlist[i].getAddress(),
									itemlist[i].getId());
						} else {
							currentpage_address[i] = null;
						}
					} else {
						currentpage_address[i] = null;
					}
				}
			}
		}
	}

	/** 
	 * 구글 맵 설정 
	 * */
	private void setUpMapIfNeeded() 
	{
		//구글 맵 레이아웃 setting
		if (mMap == null) 
		{
			// Try to obtain the map from the MapFragment.
			mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.myMapView)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) 
			{
				// Views are looked up only when the map was obtained.
				mSaveList_MapView = (RelativeLayout) findViewById(R.id.savelistview_map);
				mSaveList_ListView = (LinearLayout) findViewById(R.id.savelistview_list);
				
				mMapModeTitle = (LinearLayout) findViewById(R.id.status_view);
				mListModeTitle = (LinearLayout) findViewById(R.id.status_view2);
				mMap_Content_View = (RelativeLayout) findViewById(R.id.mode_map);
				mList_Content_View = (LinearLayout) findViewById(R.id.mode_list);
				mMapLocationInfo = (LinearLayout) findViewById(R.id.map_pannel);
				myLocationText = (TextView) findViewById(R.id.textAddress);
				myLocationDate = (TextView) findViewById(R.id.textDate);
				myContentView = (TextView) findViewById(R.id.buttonContentViewer);
				mPrevPageButton = (ImageButton) findViewById(R.id.buttonPrevPage);
				mPrevPageButton2 = (ImageButton) findViewById(R.id.buttonPrevPage2);
				mPrevButton = (ImageButton) findViewById(R.id.buttonPrev);
				mContentViewerButton = (Button) findViewById(R.id.buttonContentViewer);
				mNextPageButton = (ImageButton) findViewById(R.id.buttonNextPage);
				mNextPageButton2 = (ImageButton) findViewById(R.id.buttonNextPage2);
				mNextButton = (ImageButton) findViewById(R.id.buttonNext);
				mstatus_text = (TextView) findViewById(R.id.status_text);
				// A marquee scrolls only while the TextView is selected, so the selected state is
				// set right after the ellipsize mode.
				mstatus_text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				mstatus_text.setSelected(true);
				mpageinfo = (TextView) findViewById(R.id.pageinfo);
				mupdate_item = (TextView) findViewById(R.id.update_item);
				mlegendView = (ImageView) findViewById(R.id.legend);
				buttonPageView = (Button) findViewById(R.id.buttonPageView);
				mListView = (ListView) findViewById(R.id.savelist_listview);
				mModeChangeButton = (Button) findViewById(R.id.mode_change);
				mModeChangeButton2 = (Button) findViewById(R.id.buttonModeCahnge);

				customAdpater = new SaveListViewerCustomListAdapter(mContext, R.layout.savelist_item, saveListViewDataList);
				mListView.setAdapter(customAdpater);
				// Long presses on rows open the menu built in onCreateContextMenu.
				this.registerForContextMenu(mListView);

				// Replaces the (0,0) default with the member's stored location when one exists;
				// the camera moves there before any item arrives, and items without coordinates
				// are placed at the same point.
				setDefaultLocation(isMain_clicked?mPreferences.getString("account_email", ""):mManager.getObserver_list());
				mMap.moveCamera(CameraUpdateFactory.newLatLng(DefaultLatlng));
				mlegendView.setAlpha(0.7f);

				// The same two visibility sets are applied by modeChangeListener; the map and list
				// content areas are never shown together.
				if (mMode == MODE_LIST) 
				{
					mMapModeTitle.setVisibility(View.VISIBLE);
					mListModeTitle.setVisibility(View.VISIBLE);
					mMap_Content_View.setVisibility(View.GONE);
					mList_Content_View.setVisibility(View.VISIBLE);
					mMapLocationInfo.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mModeChangeButton2.setVisibility(View.VISIBLE);
					
					mSaveList_MapView.setVisibility(View.GONE);
					mSaveList_ListView.setVisibility(View.VISIBLE);
				} else if (mMode == MODE_MAP) 
				{
					mMapModeTitle.setVisibility(View.VISIBLE);
					mListModeTitle.setVisibility(View.GONE);
					mMap_Content_View.setVisibility(View.VISIBLE);
					mList_Content_View.setVisibility(View.GONE);
					mMapLocationInfo.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					mModeChangeButton2.setVisibility(View.GONE);
					
					mSaveList_ListView.setVisibility(View.GONE);
					mSaveList_MapView.setVisibility(View.VISIBLE);
				}
				
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,	int arg2, long arg3) 
					{
						if (isClickable)
							customAdpater.excuteViewer(arg2);	
					}	
				});
				
				// 콘텐츠 버튼
				myContentView.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View arg0) 
					{
						if(isClickable)
						{
							// Starts the 2000 ms re-enable timer before clearing isClickable, so
							// the button unlocks even when no item matches.
							checkTimer();
							isClickable = false;
							// Reads the manager's current item list, not SaveList_itemlist, and
							// picks the entry whose map id equals mmark, the id that
							// setdisplayLocation assigns to the selected item.
							Itemlist[] itemlist = mManager.getmItemlist();
							if (itemlist == null) 
							{
								Log.e(LOGTAG, "[onContentViewer]itemlist is null pointer");
							} 
							else 
							{
								Log.e(LOGTAG, "[onContentViewer] itemlist.length=" + itemlist.length + ", isMain?? ["+GuardWatcherUtil.getIsMain_clicked()+"]");
								Bundle bundle = new Bundle();
								SharedPreferences mPref = getSharedPreferences(	"GuardianPrefs", Context.MODE_PRIVATE);
								getSharedPreferences("GuardianContentInfoPrefs", Context.MODE_PRIVATE);
								// The recipient is the own account email when opened from main,
								// otherwise the email of the observer being viewed.
								observer_list = isMain_clicked?mPref.getString("account_email", ""):GuardWatcherUtil.getInstance_reqObserver(mContext).getmEmail();
								bundle.putString("observer_list", observer_list);

								for (int i = 0; i < itemlist.length; i++) 
								{
									if (itemlist[i].getMapId().equals(mmark)) 
									{
										String type = itemlist[i].getType();
										String id = itemlist[i].getContent_id();

										// Pictures open PhotoViewer directly, and locations open
										// MapViewer. Voice and video instead send events 65 and 66
										// through the manager with the item's coordinates,
										// timestamp and resolved address.
										if (itemlist[i].getType().equals("PICTURES") || itemlist[i].getType().equals("pictures")) 
										{
											Intent intent = new Intent(mContext, PhotoViewer.class);
											intent.putExtra("content_id", itemlist[i].getContent_id());
											intent.putExtra("observer_list", observer_list);
											intent.putExtra("start_type","list_picture");
											bundle.putString("timestamp", itemlist[i].getTimestamp().toString());
											intent.putExtra("event", 64);
											startActivity(intent);

										} else if (itemlist[i].getType().equals("VOICE")) 
										{
											
											// A content id of "0" shows the reject-interrupt toast
											// instead of sending a request.
											if(id.equals("0"))
												GuardianDialog.showToast(mContext, getResources().getString(R.string.reject_interrupt_content));
											else
											{
												bundle.putString("start_type", "list_voice");
												bundle.putString("content_id", itemlist[i].getContent_id());
												bundle.putString("latitude", Double.toString(itemlist[i].getLatitude()));
												bundle.putString("longitude", Double.toString(itemlist[i].getLongitude()));
												bundle.putString("accuracy", Float.toString(itemlist[i].getAccuracy()));
												bundle.putString("timestamp", itemlist[i].getTimestamp().toString());
												bundle.putString("observer_list", observer_list);
												
												// currentpage_address is indexed by the same i as
												// the item list, because setPageAddressList and
												// setdisplayLocation use the same order.
												Log.d(LOGTAG,"currentpage_address[i] : "+currentpage_address[i]);
												bundle.putString("address", currentpage_address[i]);
												bundle.putInt("event", 65);

												Log.e(LOGTAG, "[VOICE] Request :observer(" + observer_list + "),id(" + itemlist[i].getContent_id() + ")");
			
												mManager.requestEvent(mContext, bundle);
											}
									    	
										} else if (itemlist[i].getType().equals("VIDEO")) 
										{
											Log.e(LOGTAG,"[VIDEO] Request :위치("+itemlist[i].getLatitude()+ "),id("+itemlist[i].getLongitude()+")");
			
											if(id.equals("0"))
												GuardianDialog.showToast(mContext, getResources().getString(R.string.reject_interrupt_content));
											else
											{
												bundle.putString("start_type", "video_file");
												
												bundle.putString("list_latitude", (itemlist[i].getLatitude() +""));
												bundle.putString("list_longitude",(itemlist[i].getLongitude() + ""));
												bundle.putString("list_accuracy", (itemlist[i].getAccuracy()+""));
												bundle.putString("content_id", itemlist[i].getContent_id());
												bundle.putString("timestamp", itemlist[i].getTimestamp().toString());
												//video address 표기
												Log.d(LOGTAG,"currentpage_address[i] : "+currentpage_address[i]);
												bundle.putString("address", currentpage_address[i]);
												bundle.putString("observer_list", observer_list);
												bundle.putInt("event", 66);
												Log.e(LOGTAG,"[VIDEO] Request :observer("+observer_list+"),id("+itemlist[i].getContent_id()+")");
												mManager.requestEvent(mContext, bundle);
											}
										} 
										else if (itemlist[i].getType().equals("LOCATION") || itemlist[i].getType().equals("location"))
										{
											Intent intent = new Intent(mContext, MapViewer.class);
											intent.putExtra("start_type","list_map");
											intent.putExtra("latitude",	Double.toString(itemlist[i].getLatitude()));
											intent.putExtra("longitude", Double.toString(itemlist[i].getLongitude()));
											intent.putExtra("accuracy",	Float.toString(itemlist[i].getAccuracy()));
											intent.putExtra("timestamp", itemlist[i].getTimestamp().toString());
											intent.putExtra("address", itemlist[i].getAddress());
											intent.putExtra("observer_list", observer_list);
											intent.putExtra("provider", itemlist[i].getProvider());
									    	startActivity(intent);
										}
									}
								}
							}
						}
					}
					
					private void checkTimer()
					{
						// A 2000 ms timer with 1000 ms ticks; only onFinish matters, and it lets
						// the next click through.
						new CountDownTimer(2000,1000){
							
							@Override
							public void onTick(long arg0) {}
							
							@Override
							public void onFinish() 
							{
								isClickable = true;
							}
						}.start();
					}
				});

				buttonPageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						if(isClickable)
						{
							AlertDialog.Builder alert; 
							alert = new AlertDialog.Builder(mContext);
							final NumberPicker np = new NumberPicker(mContext);
							// The picker is offered only when at least one page exists; values run
							// from 1 to mpage_total, for example "1","2","3" for three pages,
							// starting on the current page.
							if( mpage_total > 0 )
							{
								String []nums = new String[mpage_total];
								for (int i = 0; i < nums.length; i++)
									nums[i] = Integer.toString(i + 1);
	
								np.setMinValue(1);
								np.setMaxValue(nums.length);
								np.setDisplayedValues(nums);
								np.setValue(getMpage());
	
								alert.setTitle(mContext.getResources().getString(R.string.choose_page));
								alert.setCustomView(np);
								alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface dialog,	int whichButton) 
									{
										// Choosing the page that is already shown does nothing.
										// Otherwise the item resets to 0, the camera will zoom,
										// and the new page is requested.
										if (np.getValue() != getMpage()) {
											isPageChanged = true;
											setCurrItem(0);
											setMpage(np.getValue());
											setReqProtocol();
										}
									}
	
								});
								alert.create().show();
							}					
						}
					}
				});

				// Map-mode and list-mode page buttons share one listener each, so the paging state
				// stays the same in both modes.
				mPrevPageButton.setOnClickListener(onPrevPageListener);
				mPrevPageButton2.setOnClickListener(onPrevPageListener);

				mNextPageButton.setOnClickListener(onNextPageListener);
				mNextPageButton2.setOnClickListener(onNextPageListener);

				mModeChangeButton.setOnClickListener(modeChangeListener);
				mModeChangeButton2.setOnClickListener(modeChangeListener);
			}
		}
	}

	/** 전체 데이터 갯수의 셋팅 */
	public void setTotalcount(int total_cnt) 
	{
		// Ten items per page, rounded up: 25 items give 25/10 = 2 plus 1 for the remainder, so 3
		// pages; 20 give 2; 0 give 0, which hides the page picker and blocks the next-page button.
		mtotal_cnt = total_cnt;
		mpage_total = total_cnt / 10;
		if (mtotal_cnt % 10 > 0)
			mpage_total++;
	}

	public void setdisplayTotalcount() {
		// The status line names either the own account holder or the observer being viewed,
		// followed by the total count.
		mstatus_text.setText(String.format(getResources().getString(R.string.status7),isMain_clicked?mPreferences.getString("myname", ""):GuardWatcherUtil.getInstance_reqObserver(this).getmName(),
			mtotal_cnt)); 
		mpageinfo.setText(String.format(getResources().getString(R.string.pageInfo),getMpage(), mpage_total));
		buttonPageView.setText(String.format(getResources().getString(R.string.pageInfo),getMpage(), mpage_total));
		// The overall 1-based position is mCurrItem + (mpage-1)*10 + 1; for example, item index 4
		// on page 3 shows as 4 + 20 + 1 = 25.
		mupdate_item.setText(String.format(getResources().getString(R.string.status5),
				mCurrItem + (getMpage() - 1) * 10 + 1,	mtotal_cnt));
	}
	
	public View.OnClickListener onPrevPageListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View arg0) 
		{
			if(isClickable)
			{
				checkTimer();
				isClickable = false;
				// On page 1 it only shows the first-page toast; otherwise the item resets to 0,
				// the page drops by one, and a new request is sent.
				if (getMpage() > 1) 
				{
					isPageChanged = true;
					setCurrItem(0);
					if (mpage > 1)
						setMpage(--mpage);
					setReqProtocol();
				} 
				else 
				{
					Toast.makeText(mContext,getResources().getText(R.string.savelist_firstpage),Toast.LENGTH_SHORT).show();
				}
			}
		}
		private void checkTimer(){
			new CountDownTimer(2000,1000){
				
				@Override
				public void onTick(long arg0) {}
				
				@Override
				public void onFinish() 
				{
					isClickable = true;
				}
			}.start();
		}
	};
	

	public View.OnClickListener onNextPageListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View arg0) 
		{
			if(isClickable)
			{
				checkTimer();
				isClickable = false;
				// Next is allowed only while mpage is below mpage_total; with mpage_total 0 it
				// always shows the last-page toast.
				if (getMpage() < mpage_total) 
				{
					isPageChanged = true;
					setCurrItem(0);
					setMpage(++mpage);
					setReqProtocol();
				} 
				else 
				{
					Toast.makeText(mContext,getResources().getText(R.string.savelist_lastpage),Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		private void checkTimer(){
			new CountDownTimer(2000,1000){
				
				@Override
				public void onTick(long arg0) {}
				
				@Override
				public void onFinish() 
				{
					isClickable = true;
				}
			}.start();
		}
	};

	public View.OnClickListener modeChangeListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if(isClickable)
			{
				// A local preferences handle shadows the field. The toggled mode is written with
				// commit so that onCreate restores it on the next launch.
				SharedPreferences mPreferences = getSharedPreferences(	"GuardianPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = mPreferences.edit();
				switch (mMode) 
				{
					case MODE_MAP: 
					{
						mMapModeTitle.setVisibility(View.VISIBLE);
						mListModeTitle.setVisibility(View.VISIBLE);
						mMap_Content_View.setVisibility(View.GONE);
						mList_Content_View.setVisibility(View.VISIBLE);
						mMapLocationInfo.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						mModeChangeButton2.setVisibility(View.VISIBLE);
						mSaveList_MapView.setVisibility(View.GONE);
						mSaveList_ListView.setVisibility(View.VISIBLE);
						mMode = MODE_LIST;
						edit.putInt("savelist_mode", MODE_LIST);
						edit.commit();
					}
					break;
					case MODE_LIST: 
					{
						mMapModeTitle.setVisibility(View.VISIBLE);
						mListModeTitle.setVisibility(View.GONE);
						mMap_Content_View.setVisibility(View.VISIBLE);
						mList_Content_View.setVisibility(View.GONE);			
						mMapLocationInfo.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						mModeChangeButton2.setVisibility(View.GONE);
						
						mSaveList_ListView.setVisibility(View.GONE);
						mSaveList_MapView.setVisibility(View.VISIBLE);
						
						mMode = MODE_MAP;
						edit.putInt("savelist_mode", MODE_MAP);
						edit.commit();
					}
					break;
				}
			}
		}
	};


	/** 마지막으로 받은 데이터를 셋팅한다. /마지막 좌표로 이동. */
	public void setdisplayLocation(Itemlist[] itemlist) 
	{
		// Rebuilds every marker and list row for the given page array, highlights mCurrItem, and
		// moves the camera to it. The caller must have filled currentpage_address for the same
		// array first.
		if( itemlist != null)
		{
			Log.e(LOGTAG, "setdisplayLocation : itemlist.length  " + itemlist.length + ", currItem[" + mCurrItem + "]");
	
			if (itemlist.length == 0) 
			{
				Toast.makeText(mContext,getResources().getString(R.string.error_detail_0401),Toast.LENGTH_SHORT).show();
			}
			else 
			{
				// A selected index past the array's end stops here without clearing or drawing
				// anything.
				if(mCurrItem >= itemlist.length)
				{
					Log.e(LOGTAG, "setdisplayLocation : index Error ");
					return;
				}
				else if( mMap != null )
				{
					// The map and the list are emptied before the rebuild, so each call leaves
					// exactly one marker and one row per item.
					mMap.clear();
					saveListViewDataList.clear();
					for (int i = 0; i < itemlist.length; i++) 
					{
						LatLng lat_item;
						// 좌표가 없으면 기본 위치 사용
						String provider = "";
						// Items stored with both coordinates 0 are placed at DefaultLatlng
						// instead.
						if (itemlist[i].getLatitude() == 0	&& itemlist[i].getLongitude() == 0)
							lat_item = DefaultLatlng;
						else
							lat_item = new LatLng(itemlist[i].getLatitude(),itemlist[i].getLongitude());
		
						Marker tempMarker;
						// The provider string "GPS_PROVIDER" selects the gps icons, and any other
						// value selects the base-station icons; the "on" icon marks the selected
						// item. The title "[ n ] address" uses a 1-based n that onMarkerClick
						// parses back.
						if (itemlist[i].getProvider().equals("GPS_PROVIDER")) 
						{
							provider = "gps";
							tempMarker = mMap.addMarker(new MarkerOptions().position(lat_item)
									.title("[ "+(i+1)+" ] "+currentpage_address[i])
									.snippet(	"[" + provider	+ "/" + itemlist[i].getTimestamp() + "]"	+ " "	+ 
											(itemlist[i].getAccuracy()>0.0f? getString(R.string.Location_accuracy)+" : "
													+itemlist[i].getAccuracy()+"m": ": "+getString(R.string.GPS_accurate_location_information_than_the_Network)))
									.draggable(false)
									.icon(i == mCurrItem ? BitmapDescriptorFactory.fromResource(R.drawable.large_gps_on)
											: BitmapDescriptorFactory.fromResource(R.drawable.large_gps_off)));
						} 
						else 
						{
							provider = "network";
							tempMarker = mMap.addMarker(new MarkerOptions().position(	lat_item)
									.title("[ "+(i+1)+" ] "+currentpage_address[i])
									.snippet(	"[" + provider	+ "/" + itemlist[i].getTimestamp() + "]"	+ " "	+ 
											(itemlist[i].getAccuracy()>0.0f? getString(R.string.Location_accuracy)+" : "
													+itemlist[i].getAccuracy()	+ "m": ": "+getString(R.string.Network_than_the_GPS_location_information_may_be_inaccurate)))
									.draggable(false)
									.icon(i == mCurrItem ? BitmapDescriptorFactory.fromResource(R.drawable.large_base_station_on)
											: BitmapDescriptorFactory.fromResource(R.drawable.large_base_station_off)));
						}
						
						// Rows get a guardian name only when opened from main and the item carries
						// a guardian value.
						if(itemlist[i].getGuardian() != null && isMain_clicked)
						{
							Log.d(LOGTAG, "itemlist[i].getGuardian() != null("+itemlist[i].getGuardian()+")");
							
							String guardianName = getGuardianListName(guardianList, itemlist[i].getGuardian(), ";");
							
							saveListViewDataList.add(new SaveListData(itemlist[i].getId(),
									itemlist[i].getContent_id(),
									itemlist[i].getType(),
									itemlist[i].getTimestamp(),
									currentpage_address[i],
									"[" + provider + "] " + lat_item.toString(),
									itemlist[i].getLatitude(),
									itemlist[i].getLongitude(),
									itemlist[i].getAccuracy(),
									itemlist[i].getProvider(),
									itemlist[i].getKeep(),
									guardianName));
						}
						else
						{
							saveListViewDataList.add(new SaveListData(itemlist[i].getId(),
									itemlist[i].getContent_id(),
									itemlist[i].getType(),
									itemlist[i].getTimestamp(),
									currentpage_address[i],
									"[" + provider + "] " + lat_item.toString(),
									itemlist[i].getLatitude(),
									itemlist[i].getLongitude(),
									itemlist[i].getAccuracy(),
									itemlist[i].getProvider(),
									itemlist[i].getKeep()));
						}
						
						// Map ids follow the item index, so "m2" is the third item; the content
						// button and mmark use this form.
						itemlist[i].setMapId("m" + i);
						
						// The selected item fills the date and content-button text, becomes mmark,
						// and opens its info window.
						if (i == mCurrItem) 
						{
							myLocationDate.setText(itemlist[i].getTimestamp());
							setInfoContentViewText(itemlist, i);
							mmark = itemlist[i].getMapId();
							tempMarker.showInfoWindow();
						}
					}
				}
				if( customAdpater != null )
					customAdpater.notifyDataSetChanged();
			
				setControlButton(true, true, true, true, true);
			
				// The camera uses the same (0,0) fallback as the markers.
				LatLng cameraTarget = (itemlist[mCurrItem].getLatitude() == 0 && itemlist[mCurrItem].getLongitude() == 0)
						? DefaultLatlng : new LatLng(itemlist[mCurrItem].getLatitude(), itemlist[mCurrItem].getLongitude());
				// After a page change the camera zooms to level 17 and the flag is cleared; later
				// moves within the page only pan and keep the user's zoom. Both animations take
				// 1000 ms.
				if (isPageChanged) 
				{
					isPageChanged = false;
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraTarget,	17), 1000, null);
				} 
				else 
				{
					mMap.animateCamera(CameraUpdateFactory	.newLatLng(cameraTarget), 1000,null);
				}
			}
		}
		else
		{
			// A null array, for example when the manager has no list, only shows this toast.
			Toast.makeText(getApplicationContext(), getString(R.string.txt_savelistviewer_a00014),Toast.LENGTH_SHORT).show();
		}
	}

	/** 지도상호작용 설정 */
	private void setUpMap() 
	{
		mMap.getUiSettings().setZoomControlsEnabled(true); // 확대 축소 설정
		// Both listeners are this activity; marker taps are handled in onMarkerClick.
		mMap.setOnMarkerClickListener(this); // 마커 클릭 이벤트
		mMap.setOnInfoWindowClickListener(this); // 정보창 클릭 이벤트
	}

	/** 정보창 설정 */
	private String setInfoTextView(double lat, double lon, String addressTxt,String idx) 
	{
		Log.d(LOGTAG, "setInfoTextView: lat=("+lat+"),lon=("+lon+")");
		String latlon = lat + "/"	+ lon;
		/** 받지 못한 주소값에 대한 처리 */
		boolean bNotAddress = false;
		// The address counts as missing when it is null, empty, "null", "0" or contains either of
		// two resource strings.
		if (addressTxt == null || addressTxt.equals("") || addressTxt.equals("null") || addressTxt.equals("0")
				|| addressTxt.contains(getString(R.string.txt_savelistviewer_a00012)) || addressTxt.contains(getString(R.string.txt_savelistviewer_a00013))) 
		{
			bNotAddress = true;
		}
		
		// There are three outcomes: coordinates (0,0) with no address give the zero-position text;
		// a usable address is used as given; otherwise the point is reverse-geocoded.
		if(lat == 0 && lon == 0 && bNotAddress) // 0.0
		{
			if (myLocationText != null) 
			{
				// Called from doInBackground, so the text is posted to the UI thread rather than
				// set directly.
				postLocationText(getResources().getString(R.string.receive_zero_position));
			}
			addressTxt = getResources().getString(R.string.receive_zero_position); 
		}
		else if (!bNotAddress) 
		{
			if (myLocationText != null) 
			{
				postLocationText("" + addressTxt);
			}
		} 
		else 
		{
			Geocoder gc = new Geocoder(this, Locale.getDefault());
			try 
			{
				// Asks for one result and joins all of its address lines with spaces.
				List<Address> addresses = gc.getFromLocation(lat, lon, 1);
				StringBuffer address = new StringBuffer();
				for (Address addr : addresses) 
				{
					int index = addr.getMaxAddressLineIndex();
					for (int i = 0; i <= index; i++) 
					{
						address.append(addr.getAddressLine(i));
						address.append(" ");
					}
				}
				addressTxt = address.toString();
			} catch (IOException e) 
			{
				e.printStackTrace();
				addressTxt = null;
			}
			Log.d(LOGTAG, "addressString..." + addressTxt);
			// If geocoding failed, a formatted latitude/longitude string is used. A successful
			// lookup is sent back with the item id through LocationReportThread.
			if (addressTxt == null) 
			{
				addressTxt = String.format(getResources().getString(R.string.lat_long_position), lat, lon);
			} else 
			{
				/** 주소값 전송하기 */
				locationReportAsyncTask = new LocationReportThread(mContext,idx);
				locationReportAsyncTask.execute(new String[]{addressTxt});
			}
			if (myLocationText != null) 
			{
				postLocationText(addressTxt);
			}
		}
		return addressTxt;
	}

	private void postLocationText(final String text) 
	{
		// The null check runs inside the posted Runnable, because terminate may clear the view
		// before it executes.
		runOnUiThread(new Runnable() {
			public void run() {
				if (myLocationText != null)
					myLocationText.setText(text);
			}
		});
	}

	/** 버튼 설정 */
	private void setControlButton(boolean prevPage, boolean prev,	boolean contentView, boolean next, boolean nextPage) 
	{
		// The parameter order is prevPage, prev, contentView, next, nextPage.
		mPrevPageButton.setEnabled(prevPage);
		mPrevButton.setEnabled(prev);
		mContentViewerButton.setEnabled(contentView);
		mNextPageButton.setEnabled(nextPage);
		mNextButton.setEnabled(next);
	}
	
	/** 이전 위치의 마커를 추적한다. */
	public void onPrev(View view) 
	{
		// Works on the manager's item list. At item 0 it only shows the first-item toast;
		// otherwise it steps back one item and updates the address, date, content label and
		// position text. setdisplayLocation then redraws in every case.
		Itemlist[] itemlist = mManager.getmItemlist();
		if (itemlist != null) 
		{
			if (getCurrItem() == 0) 
			{
				Toast.makeText(mContext,getResources().getText(R.string.firstItem),Toast.LENGTH_SHORT).show();
			} else if (getCurrItem() > itemlist.length - 1) 
			{
			} else 
			{
				setCurrItem(--mCurrItem);
				// When the slot holds the address-failed text, the coordinates are shown in its
				// place.
				if(currentpage_address[mCurrItem].equals(getResources().getString(R.string.address_get_failed)))
				{
					myLocationText.setText(String.format(getResources().getString(R.string.lat_long_position),
							itemlist[mCurrItem].getLatitude(),itemlist[mCurrItem].getLongitude()));
				}
				else
					myLocationText.setText("" + currentpage_address[mCurrItem]);
				myLocationDate.setText(itemlist[getCurrItem()].getTimestamp());
				setInfoContentViewText(itemlist, getCurrItem());
				mmark = itemlist[getCurrItem()].getMapId();
				mupdate_item.setText(String.format(getResources().getString(R.string.status5),mCurrItem + (getMpage() - 1) * 10 + 1, mtotal_cnt));
			}
		}
		setdisplayLocation(itemlist);
	}

	public void setReqProtocol_fileview() 
	{
		// Sends the same event 38 without an observer_list, progress dialog or timeout, and leaves
		// the flags unchanged.
		Bundle bundle = new Bundle();
		mManager = GuardianManager.getInstance(this);
		bundle.putInt("event", 38);
		Log.e(LOGTAG, "setReqProtocol: EVENT_SAVELIST_REQUEST");
		mManager.requestEvent(this, bundle);
	}
	
	/** 다음 위치의 마커를 추적한다. */
	public void onNext(View view) 
	{
		// Mirror of onPrev: at the last index it shows the last-item toast, otherwise it steps
		// forward one item; the whole page is redrawn afterwards.
		Itemlist[] itemlist = mManager.getmItemlist();
		if (itemlist != null) 
		{
			Log.e(LOGTAG, "[onNext]getCurrItem = " + getCurrItem()
					+ ". itemlist.length=" + itemlist.length);
			if (getCurrItem() == itemlist.length - 1) 
			{
				Toast.makeText(mContext,getResources().getText(R.string.lastItem),Toast.LENGTH_SHORT).show();
			} else if (getCurrItem() < 0) 
			{
			} else 
			{
				setCurrItem(++mCurrItem);
				if(currentpage_address[mCurrItem].equals(getResources().getString(R.string.address_get_failed)))
				{
					myLocationText.setText(String.format(getResources().getString(R.string.lat_long_position),
							itemlist[mCurrItem].getLatitude(),itemlist[mCurrItem].getLongitude()));
				}
				else
					myLocationText.setText("" + currentpage_address[mCurrItem]);
				myLocationDate.setText(itemlist[getCurrItem()].getTimestamp());
				setInfoContentViewText(itemlist, getCurrItem());
				
				mmark = itemlist[getCurrItem()].getMapId();
				mupdate_item.setText(String.format(getResources().getString(R.string.status5),mCurrItem + (getMpage() - 1) * 10 + 1, mtotal_cnt));
			}
		}
		setdisplayLocation(itemlist);
	}

	/**콘텐츠 뷰어 텍스트 변경 */
	private void setInfoContentViewText(Itemlist[] itemlist, int index) 
	{
		// Only the bounds test uses index; the type checks after the first one read getCurrItem(),
		// and every caller here passes a value equal to mCurrItem.
		if (itemlist == null || itemlist.length == 0 || index < 0 || index >= itemlist.length)
		{}
		else if( itemlist[index].getType() != null)
		{
			if (itemlist[index].getType().equals("PICTURES") || itemlist[index].getType().equals("pictures")) 
			{
				myContentView.setText(R.string.button_picture_contentview);
			} 
			else if (itemlist[getCurrItem()].getType().equals("VOICE")) 
			{
				myContentView.setText(R.string.button_voice_contentview);
			} 
			else if (itemlist[getCurrItem()].getType().equals("VIDEO")) 
			{
				myContentView.setText(R.string.button_video_contentview);
			} 
			else if (itemlist[getCurrItem()].getType().equals("LOCATION") || itemlist[getCurrItem()].getType().equals("location")) 
			{
				myContentView.setText(R.string.button_location_contentview);
			} 
			else 
			{
				myContentView.setText(R.string.button_contentview);
			}			
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) 
	{
		myLocationDate.setText(marker.getSnippet());
		// The snippet goes into the date field. mmark is taken from the marker's id, but
		// setdisplayLocation below sets it again to the "m" id of the selected item.
		mmark = marker.getId();
		// 마커 제목 "[ n ] 주소" 에서 번호 추출
		String indexString = marker.getTitle().split("]")[0].replaceAll(" ",
				"").replaceAll("[\\[\\]]", "");

		Itemlist[] itemlist = mManager.getmItemlist();
		int index = 0;
		
		// The title "[ 3 ] address" is split at "]" into "[ 3 ", stripped of spaces to "[3" and of
		// brackets to "3". Text that still holds a space, dot or bracket leaves index at 0.
		if (indexString != null && !indexString.equals("")	&& !indexString.contains(" ") 
				&& !indexString.contains(".") && !indexString.contains("[")
				&& !indexString.contains("]")) 
		{
			index = Integer.parseInt(indexString);
		}

		// A 1-based number inside the page selects item number-1, so 3 selects index 2; any other
		// value falls back to item 0.
		if( index>0 && itemlist.length > 0 && index <= itemlist.length )
			setCurrItem(index-1);
		else
			setCurrItem(0);

		setdisplayLocation(itemlist);
		// Returning false lets the map's default behaviour also run, centring on the marker and
		// showing its info window.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) 
	{
	}

	private void setDefaultLocation(String email) 
	{
		// The member location is expected as "lat,lon"; for example "37.5,127.0" becomes
		// LatLng(37.5, 127.0). If either part is exactly "0", or there is no comma, the default
		// stays at (0,0).
		if( email != null && getApplicationContext() != null )
		{
			String mLocation = GuardianMemberManager.getInstance(getApplicationContext()).getMember_location(getApplicationContext(),email);
	        if(mLocation != null && mLocation.indexOf(",") != -1)
	        {
	        	String[] arrLocation = mLocation.split(",");
		        if(arrLocation.length > 1 && !arrLocation[0].equals("0") && !arrLocation[1].equals("0"))
		        {
		        	DefaultLatlng = new LatLng(Double.parseDouble(arrLocation[0]),Double.parseDouble(arrLocation[1]));
		        }
	        }			
		}
	}
	
	public String getGuardianListName(String allGuardian, String findGuardian, String seperator)
	{
		// Splits findGuardian on the separator. If any entry equals the own account email, the own
		// name is returned at once. Otherwise each entry is replaced by its looked-up name or kept
		// as is when no name is found, and the results are joined with ", ": "a;b" with only a
		// known as N gives "N, b".
		String guardianName = "NOT_NAME";
		boolean isFirst = true;
		if(findGuardian != null && allGuardian != null)
		{
			StringTokenizer stok = new StringTokenizer(findGuardian, seperator);
			
			String myEmail = mPreferences.getString("account_email", "");
			String myName = mPreferences.getString("myname", "");
			
			while(stok.hasMoreTokens())
			{
				String guardianItem = stok.nextToken();
				if(guardianItem == null) break;
				
				if(myEmail != null && myEmail.equals(guardianItem))
				{
					guardianName = myName;
					return guardianName;
				}
				else
				{
					String tmpString = getFindGuardianName(allGuardian, guardianItem, seperator); //이름
					String addName = tmpString.equals("NOT_NAME")?guardianItem:tmpString;
							
					if(isFirst)
					{
						guardianName = addName;
						isFirst = false;
					}
					else
						guardianName = guardianName + ", "+addName;
						
				}
			}
			
			Log.e(LOGTAG, "getGuardianListName End: guardianName["+guardianName+"]");
			
			return guardianName;
		}
		else
		{
			return guardianName;
		}
	}
	
	private String getFindGuardianName(String allGuardian, String findGuardian, String separtor)
	{
		// Walks the separator-split entries of allGuardian and stops at the first entry that
		// contains findGuardian as a literal substring (Pattern.quote keeps its characters from
		// acting as regex). The third comma field of that entry is the name. "NOT_NAME" means no
		// entry matched, and the caller then shows the raw email.
		String guardianName = "NOT_NAME";
		
		Log.i(LOGTAG, "getFindGuardianName : find["+findGuardian+"],sep["+separtor+"]");
		if(findGuardian != null && allGuardian != null)
		{
			StringTokenizer stok = new StringTokenizer(allGuardian, separtor);
			
			
			boolean catchGuardian = false;
			while (stok.hasMoreTokens())
			{
				String guardianListTempCompare = stok.nextToken();
				
				if (guardianListTempCompare == null) 
				{
					break;
				} 
				else
				{
					//이름 찾기 
					boolean isMatch = guardianListTempCompare.matches(".*"+Pattern.quote(findGuardian)+".*");
					
					if(isMatch)
					{
						StringTokenizer stokName = new StringTokenizer(guardianListTempCompare, ",");
						if (stokName == null)
						{
							break;
						}
						else
						{
							if (stokName.hasMoreTokens()) 
							{
								stokName.nextToken();
								stokName.nextToken();
								guardianName = stokName.nextToken(); // 이름
								
								catchGuardian = true;
							}					
						}
					}					
				}
				
				if(catchGuardian)
				{
					break;
				}
			}
			
			Log.i(LOGTAG, "getFindGuardianName ~~~ return["+guardianName+"]");
			return guardianName;
		}
		else
		{
			return guardianName;
		}
	}
	
}

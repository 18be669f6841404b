/*
 * Main screen activity that, on a fresh start, attaches a ViewPager to its adapter, picks the
 * adapter's fragment mode from the launch intent's extras, registers one receiver for the app's
 * broadcast actions and records itself as the app's main context. A ResultGate is handed to
 * GuardianManager, and its workResult sends each result to a handler chosen by the order code;
 * those handlers finish the screen, clear a master flag or show error dialogs. The back key offers
 * to stop the current master observer through commandStopMaster, which sends event 99 when the
 * network is up. The static stoplistSize counter is shared by every instance of this class. When
 * the activity is recreated from saved state it builds no UI and goes straight to the emergency
 * finish.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.BackKeyController;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.common.Observer;
import com.raldero.guardwatcherguardian.observer.location.BG_LocationService;
import com.raldero.guardwatcherguardian.observer.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.AlertDialog;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;

public class ViewPagerMainActivity extends FragmentActivity {
	private static final String TAG = "ViewPagerMainActivity";
	ViewPagerMainAdapter mPagerAdt;
	ViewPager mVpager;
	/**
	 * Opened on the "GuardianPrefs" file in onCreate and read by getListObserver, so it must be
	 * assigned before that call; it stays null on the restored-state path.
	 */
	SharedPreferences mPreferences;
	TextView titlev = null;
	ActionBar bar = null;
	/**
	 * Created only on the fresh-start path and given to the manager both in onCreate and in every
	 * onResume.
	 */
	ResultGate gate = null;
	/**
	 * Holds the update URL so the forced-update dialog's click listener can read it after
	 * requestSuccessWork5 has returned.
	 */
	private String connect_url = null;
	/**
	 * Keeps at most one network-failure dialog on screen: any previous one is dismissed before a
	 * new one is built.
	 */
	private android.app.AlertDialog removeMasterDlg = null;

    /**
     * Static, so its value is shared across instances and survives this activity. onCreate resets
     * it to 0, and every order-0 result lowers it by one; the screen finishes when it reaches
     * exactly 0.
     */
    public static int stoplistSize = 0;
	/** for call back button key */
	private BackKeyController mBackKeyController;
	/**
	 * Null when the activity was restored from saved state, which is why onResume and
	 * commandStopMaster test it before use.
	 */
	private GuardianManager mManager;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "ViewPagerMainActivity::onCreate");
		super.onCreate(savedInstanceState);
		
		// requestFeature has to run before setContentView, because Android rejects window features
		// once content has been added.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_viewpager);
		
		// A restored instance never registered RefreshNewEvent, so unregisterReceiver throws
		// IllegalArgumentException here. The catch nulls the field anyway, which stops onDestroy
		// from trying again.
		if (savedInstanceState != null) {
			Log.e(TAG, "(savedInstanceState!=null) EmergencyFinish");
			new AlertDialog.Builder(this);
			com.raldero.guardwatcherguardian.util.GuardWatcherUtil.onEmergencyFinish(this);
			try {
				if (RefreshNewEvent != null) {
					unregisterReceiver(RefreshNewEvent);
					RefreshNewEvent = null;
				}
			} catch (Exception e) {
				RefreshNewEvent = null;
			}
		} else {

			// The gate handed to the manager here is how results of requests made from this screen
			// reach the ResultGate handlers below.
			mManager = GuardianManager.getInstance(ViewPagerMainActivity.this);
			gate = new ResultGate();
			mManager.setResultGate(gate);
			
			mBackKeyController = new BackKeyController(this);
			mPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
			
			// Must come after mPreferences is assigned, because getListObserver reads
			// account_email from it.
			getListObserver();
			
			// Resets the shared counter for this screen's lifetime, since a previous instance may
			// have left it at any value.
			stoplistSize = 0;
			
			mPagerAdt = new ViewPagerMainAdapter(getSupportFragmentManager());
			
			mVpager = (ViewPager) findViewById(R.id.pager);
			
			mVpager.setAdapter(mPagerAdt);
			mVpager.setOnPageChangeListener(mViewPageListener);
			
			// Mode 2 is used only when the intent has extras and none of the location or safezone
			// markers is present. For example, an intent carrying a "location_sender" extra, or
			// one with no extras at all, gets mode 1 and also starts BG_LocationService.
			if(getIntent().getExtras()!=null 
				             && getIntent().getStringExtra("location_sender")==null
				             && !getIntent().getBooleanExtra("isSafezone", false)
				             && !getIntent().getBooleanExtra("isSafezoneSetting", false)){	
				     mPagerAdt.setFragmentMode(2);
			}else{
				     mPagerAdt.setFragmentMode(1);
				     Intent i = new Intent(ViewPagerMainActivity.this, BG_LocationService.class);
				     startService(i);
			}
			
			// Every action that onReceive acts on has to be listed in this filter, or the
			// broadcast never arrives.
			IntentFilter ifilter = new IntentFilter();
			ifilter.addAction("com.raldero.guardwatcherguardian.SERVICE_NOT_USED");
			
			ifilter.addAction("com.raldero.guardwatcherguardian.WITHDRAW_REP");
			
			// add Network Problem
			ifilter.addAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_ECHO_TOAST");
			ifilter.addAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_ECHO_TOAST2");
			
			ifilter.addAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_MEDIAPLAY_ERROR_ECHO_TOAST");
			ifilter.addAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_PROTOCOL_ERROR_ECHO_MSG");
			
			ifilter.addAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_FAIL_REMOVE_MASTER");
			
			ifilter.addAction("com.raldero.guardwatcherguardian.ALARM_WORK_ON_MAIN");
			// IntentFilter for data initialization
			ifilter.addAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_DATA_INITIALIZATION");
			
			// RECEIVER_NOT_EXPORTED, available from API 33, keeps broadcasts from other apps out
			// of this receiver. Older releases only offer the two-argument registration.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(RefreshNewEvent, ifilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(RefreshNewEvent, ifilter);
			}
			((GuardWatcherApp)getApplicationContext()).stopKillTimer();
			// The open main screen is the main context that ALARM_WORK_ON_MAIN tests.
			GuardWatcherUtil.setMainContext(this);
			// A zone a member asked this one to set (isSafezoneSetting) is added off, for the list to confirm.
			if (new SafezoneManager(this).AddSafezoneFromRemoteRequest(getIntent()))
				startActivity(new Intent(this, SafeZoneSetting.class));
		}
		
	}
	
	/**
	 * Writes the title into titlev instead of the window title, and does nothing while titlev is
	 * null.
	 */
	public void setTitle(CharSequence title){
		if(titlev!= null){
			titlev.setText(title);
		}
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "::onResume");
		
		//check result return
		if (mManager != null) {
			// Hands this activity's gate to the manager again each time the screen comes to the
			// front. On the restored path mManager is null and the step is skipped.
			mManager.setResultGate(gate);
		}
		
		super.onResume();
		
		// Runs after super.onResume, so a request target is picked every time the screen returns
		// if none is set yet.
		checkSetreqObserver();
		
	}
	
	@Override
	protected void onPause() {
		Log.d(TAG, "::onPause");
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		Log.d(TAG, "::onStart");
		super.onStart();
	}
	
	/**
	 * Acts only when no request-target observer is set. In that case it needs a non-empty
	 * in-memory observer list and a non-empty "observer_list" preference; the other two branches
	 * only log.
	 */
	private void checkSetreqObserver() {
		Log.d(TAG, "::checkSetreqObserver : " + com.raldero.guardwatcherguardian.util.GuardWatcherUtil.getObserversArrlist().size());
		
		if (com.raldero.guardwatcherguardian.util.GuardWatcherUtil.getInstance_reqObserver(this) == null) {
			if (com.raldero.guardwatcherguardian.util.GuardWatcherUtil.getObserversArrlist().size() > 0
					&& !mPreferences.getString("observer_list", "").equals("")) {
				// Takes the first non-null observer in list order, stores it as the target, saves
				// its email and name under the "request_to_observer" keys, and stops. Later
				// observers are never considered.
				for (int i = 0; i < com.raldero.guardwatcherguardian.util.GuardWatcherUtil.getObserversArrlist().size(); i++) {
					Observer reqObs = com.raldero.guardwatcherguardian.util.GuardWatcherUtil.getObserverItem(i);
					if (reqObs != null) {
						com.raldero.guardwatcherguardian.util.GuardWatcherUtil.setInstance_reqObserver(this, reqObs);
						SharedPreferences.Editor edit  = mPreferences.edit();
				 	    edit.putString("request_to_observer", com.raldero.guardwatcherguardian.util.GuardWatcherUtil.getInstance_reqObserver(this).getmEmail());
				 	    edit.putString("request_to_observer_name", com.raldero.guardwatcherguardian.util.GuardWatcherUtil.getInstance_reqObserver(this).getmName());
						// commit writes synchronously, so the saved target is on disk before the
						// loop breaks.
						edit.commit();
						
						break;
					}
				}
			} else if (com.raldero.guardwatcherguardian.util.GuardWatcherUtil.getObserversArrlist().size() > 0) {
				Log.d(TAG, "onresume case 1");
			} else if (mPreferences != null && com.raldero.guardwatcherguardian.util.GuardWatcherUtil.getObserversArrlist() != null) {
				Log.d(TAG, "if what???? GuardWatcherUtil.getObserversArrlist().size() : " 
						+ com.raldero.guardwatcherguardian.util.GuardWatcherUtil.getObserversArrlist().size()
						+ "      mPreferences.getString(observer_list, '') : " + mPreferences.getString("observer_list", ""));
			}
		}
	}
	
	/**
	 * Non-cancelable dialog whose OK button starts IntroActivity with FLAG_ACTIVITY_CLEAR_TASK,
	 * dismisses itself and finishes this activity.
	 */
	private void onEmergencyFinish() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.txt_viewpagermain_a00001))		
				.setMessage(
						getString(R.string.txt_viewpagermain_a00002))
				.setNegativeButton(getResources().getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setClass(ViewPagerMainActivity.this,
										IntroActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								dialog.dismiss();
								finish();
							}
						}).setCancelable(false).create().show();
	}
	
	public void getListObserver() {
		Log.d(TAG, "getListObserver");
		// An empty account email is only logged; the observer list is still built below.
		if (mPreferences.getString("account_email", "").equals("")) {
			Log.e(TAG, "email is null. so Need to Login~~~~~~~");			
		}		
		// The stored observers (observer_list) and requestors, for the list and the map.
		com.raldero.guardwatcherguardian.util.GuardWatcherUtil.makeObserverList(this);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Dismisses the app's dialogs tied to this activity, then clears the main context only if it
	 * still points here. A newer instance started by the restart paths may already have put itself
	 * there, and that reference is kept.
	 */
	protected void onDestroy() {
		Log.d(TAG, "::onDestroy");
		((GuardWatcherApp)getApplicationContext()).DestroyAlldialog(this);
		if (GuardWatcherUtil.getMainContext() == this)
			GuardWatcherUtil.setMainContext(null);
		super.onDestroy();
		// unregisterReceiver throws when the receiver is not registered. Nulling the field in both
		// branches makes the unregister happen at most once per instance.
		try {
			if (RefreshNewEvent != null) {
				unregisterReceiver(RefreshNewEvent);
				RefreshNewEvent = null;
			}
		} catch (Exception e) {
			RefreshNewEvent = null;
		}
		
	}
	
	/**
	 * A master observer takes priority: the user confirms, then commandStopMaster runs with its
	 * email. Without one, adapter mode 1 passes the key to the map fragment; otherwise, or when
	 * mBackKeyController is null, the default back handling runs.
	 */
	public void onBackPressed() {
		Log.e(TAG, "onBackPressed() function START");
		
		final Observer master = com.raldero.guardwatcherguardian.util.GuardWatcherUtil.existIsMaster(this);
		if (master != null) {
			final String masterMail = master.getmEmail();
			String msg = getString(R.string.txt_viewpagermain_a00003)
					+ master.getmName()
					+ getString(R.string.txt_viewpagermain_a00004);

			new AlertDialog.Builder(this)
					.setMessage(msg)
					.setTitle(getResources().getString(R.string.OK))
					.setPositiveButton(getResources().getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									commandStopMaster(ViewPagerMainActivity.this,
											masterMail);
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.Cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}).create().show();
		} else if (mBackKeyController != null) {
			// MODE_CURRENT is a static field on the adapter class, read here without the instance.
			if(ViewPagerMainAdapter.MODE_CURRENT==1){
				mPagerAdt.MainMapFragmentInstance.onBackPressed();
			}else{
				super.onBackPressed();
			}
			
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Command to Stop Master
	 * 
	 * @param context
	 * @param id
	 *            (Observer Email)
	 */
	public void commandStopMaster(Context context, String id) {
		
		// When online, sends event 99 with the observer's email under "observer_list" and shows
		// the loading dialog with 10000L. When offline, it sends no request and shows the same
		// dialog with only 1000L. With no manager it only logs.
		if (mManager != null) {
			if (mManager.isConnectNetwork()) {
				Bundle bundle = new Bundle();
				bundle.putInt("event", 99);
				bundle.putString("observer_list", id);
				mManager.requestEvent(context, bundle);
	
				GuardianDialog.showLoading_removeMaster(context,
					id, getString(R.string.txt_viewpagermain_a00005), 10000L);
			} else {
				GuardianDialog.showLoading_removeMaster(context,
						id, getString(R.string.txt_viewpagermain_a00005), 1000L);
			}
		} else {
			Log.e(TAG, "mManager == null & context : " + context.toString());
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Success and failure of order 0 both count down the shared stoplistSize. For example,
	 * starting from 2, the first result leaves 1 and the second leaves 0, which finishes the
	 * screen.
	 */
	protected void requestSuccessWork() {
		Log.d(TAG, "::requestSuccessWork() : stoplistSize ="+stoplistSize);		
		stoplistSize--;
		if(stoplistSize == 0){
			finish();
		}
		
	}
	/**
	 * The loading dialog is dismissed before the data is checked, so an empty result still closes
	 * it.
	 */
	protected void requestSuccessWork2(String... data) {
		Log.v(TAG, "ViewPagerMainActivity :: requestSuccessWork2 / data : " + data + " data.lenght : " + data.length);
		GuardianDialog.removeMaster_dismissLoading();
		if (data != null && data.length > 0) {
			Log.d(TAG, "ViewPagerMainActivity::requestSuccessWork2 / data[0].toString() : " + data[0].toString());
			// data[0] is taken as the email of the observer whose master flag is cleared.
			String email = data[0].toString();
			
			// Find the observer and clear its master flag.
			Observer obs = com.raldero.guardwatcherguardian.util.GuardWatcherUtil.getObserverItem(this, email);
			if (obs != null) {
				obs.setmIsMaster(this, false, -1, "");
			}
			GuardianDialog.showToast(this, getString(R.string.txt_viewpagermain_a00006));
		}
		
	}
	/**
	 * Counts down exactly like requestSuccessWork, so the screen finishes after the last order-0
	 * result whatever its outcome.
	 */
	protected void requestFailWork() {
		Log.d(TAG, "::requestFailWork() : stoplistSize ="+stoplistSize);		
		stoplistSize--;
		if(stoplistSize == 0){
			finish();
		}
	}
	/**
	 * Only logs; nothing else happens on an order-1 failure.
	 */
	protected void requestFailWork2() {
		Log.d(TAG, "::requestFailWork2()");
	}
	// Sync Error...
	private void SyncNetWorkError(){
		String msg = getResources().getString(R.string.login_gcm_error);
		Log.d(TAG, "::SyncNetWorkError()");
		new AlertDialog.Builder(ViewPagerMainActivity.this)
			.setTitle(getResources().getString(R.string.error))
			.setMessage(msg)
			.setNeutralButton(getResources().getString(R.string.OK), 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).setCancelable(false).create().show();	
	}
	
	/**
	 * Reads the data array by position: [0] server-check flag, [1] essential version, [2] current
	 * version, [3] notice text, [4] update URL, [5] essential notice, [6] notice id. A "yes"
	 * server check or a forced update ends the method early; otherwise the essential notice may be
	 * shown.
	 */
	private void requestSuccessWork5(String[] data){
		boolean mGoNext = true;		
		
		if(data[0]!=null){
			int dev_ver_int[] = new int[4];
			int ess_ver_int[] = new int[4];
			int cur_ver_int[] = new int[4];
			String update_essential_version = null;
			String current_version = null;
			String update_url = null;
			String notice_msg = null;
			String gwVersionName;
			// This local shadows the mPreferences field and opens the same "GuardianPrefs" file.
			SharedPreferences mPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
			
			// [2. EssentialVersion Check]
			gwVersionName = com.raldero.guardwatcherguardian.util.GuardWatcherUtil.getVersionName(this);
			
			String pref_ess_ver = mPreferences.getString("essential_version", "");
			String pref_curr_ver = mPreferences.getString("curr_version", "");
			Log.e(TAG, "Version : Preference [" + pref_ess_ver + "], "
					+"[" + pref_curr_ver + "]");
			if (data[0]!=null&&!data[0].equals("")) {
				String server_check = data[0];
				if (data[3]!=null&&!data[3].equals("")) {
					notice_msg = data[3];
					Log.e(TAG,"notice_msg ["+notice_msg+"]");
				}
				// Uses the server's notice text from data[3] when it is non-empty, otherwise the
				// built-in server_check_noti string.
				String msg = ((notice_msg == null) ? (getResources().getString(R.string.server_check_noti)) : notice_msg);
				
				// Only the exact value "yes" blocks the app: a non-cancelable notice whose OK
				// finishes the activity.
				if(server_check.equals("yes")){
					Log.e(TAG,"server_check ["+server_check+"]");
					new AlertDialog.Builder(ViewPagerMainActivity.this)
					.setTitle(getResources().getString(R.string.notice))
					.setMessage(msg)
					.setNeutralButton(getResources().getString(R.string.OK), 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).setCancelable(false).create().show();
					
					return;					
				}
			}
				
			// Dotted versions become int arrays in which missing parts stay 0. For example,
			// "1.2.3" gives {1,2,3,0}, and a missing data[1] leaves ess_ver_int all zero.
			String[] dev_ver_str = gwVersionName.split("\\.");
			for(int i = 0; i < dev_ver_str.length;i++){
				dev_ver_int[i] = Integer.parseInt(dev_ver_str[i]);
			}
			if (data[1]!=null&&!data[1].equals("")) {
				update_essential_version = data[1];
			
				String[] ess_ver_str = update_essential_version.split("\\.");
				for(int i = 0; i < ess_ver_str.length;i++){
					ess_ver_int[i] = Integer.parseInt(ess_ver_str[i]);
				}
			}
			if (data[2]!=null&&!data[2].equals("")) {
				current_version = data[2];
				
				String[] cur_ver_str = current_version.split("\\.");
				for(int i = 0; i < cur_ver_str.length;i++){
					cur_ver_int[i] = Integer.parseInt(cur_ver_str[i]);
				}
			}
			Log.e(TAG, "Dev_Ver [" + gwVersionName + "], "
					+"Ess_Ver[" + update_essential_version + "], "
					+"Curr_Ver[" + current_version + "]");
			
			// The only result acted on below is 2, and only when an update URL was supplied.
			int check_upgrade = com.raldero.guardwatcherguardian.util.GuardWatcherUtil.check_version_upgrade(dev_ver_int, ess_ver_int, cur_ver_int);
			Log.e(TAG, "check_upgrade [" + check_upgrade + "]");
			
			if (data[4]!=null&&!data[4].equals("")) {
				update_url = data[4];
			}
			
			if(update_url!=null){
				if(check_upgrade==2){
					// The URL is stored in a field because the listener reads it later. OK opens
					// it with ACTION_VIEW in a new task and finishes this screen.
					connect_url = update_url;
					new AlertDialog.Builder(ViewPagerMainActivity.this)
					.setTitle(getResources().getString(R.string.update_title))
					.setMessage(getResources().getString(R.string.essential_update_noti))
					.setNeutralButton(getResources().getString(R.string.OK), 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(connect_url));
			      			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			      			startActivity(intent);
		      				
						      			
						      			finish();
						}
					}).setCancelable(false).create().show();
									
					return;
				}
			}
			
			// [Essential Notice]
			if(mGoNext){
				// Both the notice text and its id must be present; the id is parsed as an int.
				if (data[5] != null && data[6] != null) {
					String essential_notice = data[5];
					String essential_notice_id = data[6];
					// Turns the two-character sequence backslash-n sent by the server into real
					// line breaks.
					essential_notice = essential_notice.replace("\\n", "\n");
					Log.e("[dbg_log]", "mPreferences.getString('essential_notice_id', '') : " + mPreferences.getInt("essential_notice_id", -1));
					Log.e("[dbg_log]", "essential_notice_id : " + essential_notice_id);
					if (essential_notice != null && !essential_notice.equals("")) {
						// A changed id resets the "don't show again" flag. For example, a stored
						// id 3 and an incoming "4" set the check to false and store 4, so the new
						// notice appears even if the old one was silenced.
						if (mPreferences.getInt("essential_notice_id", -1) != Integer.parseInt(essential_notice_id)) {
							SharedPreferences.Editor ed1 = mPreferences.edit();
							ed1.putBoolean("essential_notice_check", false);
							ed1.putInt("essential_notice_id", Integer.parseInt(essential_notice_id));
							ed1.commit();
						}
		
						// This editor is shared with the checkbox listener, which commits on every
						// toggle, so the choice is saved even if the dialog is closed without
						// further action.
						final SharedPreferences.Editor ed = mPreferences.edit();
		
						View linear = View.inflate(this, R.layout.notice_popup_window, null);
		
						final CheckBox essential_check = (CheckBox) linear
								.findViewById(R.id.essential_notice_check);
						essential_check
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										ed.putBoolean("essential_notice_check",
												isChecked);
										ed.commit();
									}
								});
		
						TextView textNotice = (TextView) linear
								.findViewById(R.id.textNotice);
		
						textNotice.setText(essential_notice);
		
						// The dialog appears only while the check is false; mGoNext is used only
						// in the final log.
						if (!mPreferences.getBoolean("essential_notice_check", false)) {
							mGoNext = false;
							final android.app.AlertDialog dlg = new AlertDialog.Builder(this)
								.setTitle(getResources().getString(R.string.notice))
								.setView(linear)
								.setCancelable(false).create();
		
							dlg.show();
		
							final android.app.AlertDialog fdlg = dlg;
		
							// The OK button sits inside the inflated layout, not in the dialog's
							// own buttons, so it has to dismiss the dialog itself.
							Button btnOK = (Button) linear.findViewById(R.id.btnOK);
							btnOK.setOnClickListener(new View.OnClickListener() {
		
								@Override
								public void onClick(View v) {
									if (fdlg != null) {
										fdlg.dismiss();
									}
								}
							});
						}
					}
				}
			}
			
		}	
		Log.e(TAG, "requestSuccessWork5 : mGoNext : "+mGoNext);
	}
	
	/**
	 * Generic sync-failure dialog, used when no detail code is given; OK finishes the activity.
	 */
	private void requestFailWork5(){
		Log.e(TAG, "requestFailWork5 : SYNC Fail");
		new AlertDialog.Builder(ViewPagerMainActivity.this)
		.setTitle(getResources().getString(R.string.notice_message))
		.setMessage(getResources().getString(R.string.fail_login))
		.setNeutralButton(getResources().getString(R.string.OK), 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				finish();
			}
		}).setCancelable(false).create().show();	
	}
	
	/**
	 * Maps a detail code to a message. 0307, 0309 and 0101 also wipe the stored credentials, and
	 * any code not listed gets fail_login_member. Every branch ends in a non-cancelable dialog
	 * that finishes the activity.
	 */
	private void requestFailWork5(String[] data){
		String resource_msg;
		
		String detailcode = data[0];
		if(detailcode == null){
			Log.e(TAG, "DATA_SYNC Fail : detail code = null");
			requestFailWork5();
		}else{	
			if(detailcode.equals("0310")){
				resource_msg  = getResources().getString(R.string.fail_login_server_error);
			}
			else if(detailcode.equals("0307")){
				resource_msg = getResources().getString(R.string.fail_login_no_member);
				clear_email_password();
			}
			else if(detailcode.equals("0306")){
				resource_msg = getResources().getString(R.string.fail_login_access_token_mismatch_error);
			}
			else if(detailcode.equals("0309")){
				resource_msg = getResources().getString(R.string.fail_login_info_error);
				clear_email_password();
			}
			else if(detailcode.equals("0101")){
				resource_msg = getResources().getString(R.string.fail_login_no_member);
				clear_email_password();
			}
			else{
				resource_msg = getResources().getString(R.string.fail_login_member);
			}
			
			
			new AlertDialog.Builder(ViewPagerMainActivity.this)
			.setTitle(getResources().getString(R.string.notice_message))
			.setMessage(resource_msg)
			.setNeutralButton(getResources().getString(R.string.OK), 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					finish();
				}
			}).setCancelable(false).create().show();
		}
			
	}
	
	/**
	 * Reassigns the mPreferences field to the same file and blanks the email, password and enc_key
	 * entries with a synchronous commit.
	 */
	private void clear_email_password(){
		mPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putString("account_email","");
		ed.putString("account_password","");
		ed.putString("enc_key","");				
		ed.commit();
	}
	
	/**
	 * Sends event 115 only when the network is connected; offline, nothing is sent or queued.
	 */
	private void sendSignOut_cmd(){
		if (mManager.isConnectNetwork()) {
			Bundle bundle = new Bundle();
			bundle.putInt("event", 115);
			mManager.requestEvent(this, bundle);
		}
	}
	
	/**
	 * Dispatches on the order code. Orders 0 and 1 handle both outcomes, while 5 and -254 react
	 * only to failure. Any other order, and success for 5 or -254, is ignored.
	 */
	class ResultGate implements ResultGateInterface {

		@Override
		public void workResult(int order, boolean result, String... data) {
			Log.e(TAG, "[workResult] order[" + order +"], result[" + result + "]");
			if (order == 0) {
				if (result) {
					requestSuccessWork();
				} else {
					requestFailWork();
				}
			} else if (order == 1) {
				if (result) {
					requestSuccessWork2(data);
				} else {
					requestFailWork2();
				}
			} else if (order == 5) {
				if (!result) {
					requestFailWork5(data);
				}
			}else if (order == -254) {
				if (!result) {
					SyncNetWorkError();
				}
			} 
		}
		
	}
	
	/**
	 * Only scroll-state changes do anything; selection and scrolling are logged.
	 */
	ViewPager.OnPageChangeListener mViewPageListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			Log.d(TAG, "onPageSelected :  "+arg0);
			
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			Log.d(TAG, "onPageScrolled");
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			Log.d(TAG, "onPageScrollStateChanged  :  "+arg0);
			// Page index 0 broadcasts FRAGMENT_ARROWRIGHT and any other index broadcasts
			// FRAGMENT_ARROWLEFT. The broadcast goes out on every state change of a drag, not once
			// per page.
			if(mVpager.getCurrentItem()==0){
				sendBroadcast(new Intent("com.raldero.guardwatcherguardian.FRAGMENT_ARROWRIGHT"));
			}else{
				sendBroadcast(new Intent("com.raldero.guardwatcherguardian.FRAGMENT_ARROWLEFT"));
			}
		}
	};
	
	
	/**
	 * Handles each broadcast action registered in onCreate, using the activity's finish and
	 * startActivity to close or restart the screen.
	 */
	BroadcastReceiver RefreshNewEvent = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.raldero.guardwatcherguardian.SERVICE_NOT_USED")) {
				Log.d(TAG, "onReceive / ACTION_RECEIVE_SERVICE_NOT_USED ");
			}
	
			if (intent.getAction().equals(
					"com.raldero.guardwatcherguardian.SERVICE_USED")) {
				Log.d(TAG, "onReceive / ACTION_RECEIVE_SERVICE_USED ");
			} else if (intent.getAction().equals(
					"com.raldero.guardwatcherguardian.WITHDRAW_REP")) {
				Log.d(TAG, "onReceive / ACTION_RECEIVE_WITHDRAW_REP ");
				// Finishes and then starts a fresh instance. Its intent has no extras, so the new
				// onCreate picks fragment mode 1 and starts BG_LocationService again.
				finish();

				Intent restartintent = new Intent (ViewPagerMainActivity.this, ViewPagerMainActivity.class);
				ViewPagerMainActivity.this.startActivity(restartintent);					
			} else if (intent.getAction().equals(
					"com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_ECHO_TOAST")) {
				Log.d(TAG, "onReceive / ACTION_RECEIVE_NETWORK_ERROR_ECHO_TOAST ");
				GuardianDialog.showToast(ViewPagerMainActivity.this, getResources().getString(R.string.nonetwork_noti));
	
			} else if (intent.getAction().equals(
					"com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_ECHO_TOAST2")) {
				Log.d(TAG, "onReceive / ACTION_RECEIVE_NETWORK_ERROR_ECHO_TOAST2 ");
				GuardianDialog.showToast(ViewPagerMainActivity.this, getResources().getString(R.string.network_noti));
			
			} else if (intent.getAction().equals(
					"com.raldero.guardwatcherguardian.ACTION_RECEIVE_PROTOCOL_ERROR_ECHO_MSG")) {
				Log.d(TAG, "onReceive / ACTION_RECEIVE_PROTOCOL_ERROR_ECHO_MSG ");
				GuardianDialog.showToast(ViewPagerMainActivity.this, getResources().getString(R.string.error_protocol));
	
			} else if (intent
					.getAction()
					.equals("com.raldero.guardwatcherguardian.ACTION_RECEIVE_MEDIAPLAY_ERROR_ECHO_TOAST")) {
				Log.d(TAG,
						"onReceive / ACTION_RECEIVE_MEDIAPLAY_ERROR_ECHO_TOAST ");
				// Only "video" and "voice" produce a toast; any other value shows nothing.
				String service = intent.getStringExtra("service");
				if (service.equals("video")) {
					GuardianDialog.showToast(ViewPagerMainActivity.this, getResources().getString(R.string.fail_videoplay));
				} else if (service.equals("voice")) {
					GuardianDialog.showToast(ViewPagerMainActivity.this, getResources().getString(R.string.fail_audioplay));
				}
	
			} else if (intent.getAction().equals(
					"com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_FAIL_REMOVE_MASTER")) {
				Log.e("[dbg_log]", "ACTION_RECEIVE_NETWORK_ERROR_FAIL_REMOVE_MASTER");
				final String masterEmail = intent.getStringExtra("observer_list");
	
				// After the dismissal the field is always null, so the following check always
				// builds a new dialog.
				if (removeMasterDlg != null) {
					removeMasterDlg.dismiss();
					removeMasterDlg = null;
				}
				if(removeMasterDlg == null){
					
					// Exit finishes the screen. Yes retries commandStopMaster with the email from
					// the broadcast, and does nothing if that extra was absent.
					removeMasterDlg = new AlertDialog.Builder(context)
						.setTitle(getResources().getString(R.string.notice_message))
						.setMessage(getResources().getString(R.string.txt_service_fail_for_networkproblem))
						.setNegativeButton(getResources().getString(R.string.txt_exit),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).setPositiveButton(
							getResources().getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Log.d("[dbg_log]", "back button");
	
									if (masterEmail != null) {
										Log.e("[dbg_log]", "commandStopMaster[1]");
										commandStopMaster(ViewPagerMainActivity.this,
												masterEmail);
									}
								}
							}).create();
					removeMasterDlg.show();
				}
		
			} else if (intent.getAction().equals("com.raldero.guardwatcherguardian.ALARM_WORK_ON_MAIN")) {
				Log.e(TAG, "ACTION_ALARM_WORK_ON_MAIN ["+GuardWatcherUtil.getMainContext()+"]");
				// Acts only when no main context is recorded. A non-empty alarm_service_id is
				// first passed on to reschedule reservation alarms, and the screen then finishes.
				if (GuardWatcherUtil.getMainContext() == null) {
					String alarm_service_id = intent.getStringExtra("alarm_service_id");
					
					if(alarm_service_id!=null&&!alarm_service_id.equals("")){
						((GuardWatcherApp)getApplicationContext()).RescheduleReservationAlarms(alarm_service_id);
					}
					finish();
				}				
			} else if (intent.getAction().equals(
					"com.raldero.guardwatcherguardian.ACTION_RECEIVE_DATA_INITIALIZATION")) {
				Log.d(TAG, "onReceive / ACTION_RECEIVE_DATA_INITIALIZATION ");
				// Same restart as WITHDRAW_REP: the new instance rebuilds the observer list and
				// pager from scratch in onCreate.
				finish();
	
				Intent restartintent = new Intent(ViewPagerMainActivity.this, ViewPagerMainActivity.class);
				ViewPagerMainActivity.this.startActivity(restartintent);
			}
	
		}
	};
}

/*
 * Shows a watched observer's location on a Google map in an activity built on PeriodViewer, and
 * offers a slide-to-unlock call button and an emergency call. onCreate gets the map and views,
 * then readIntent either draws a marker at once from intent extras (setMarkerLocation into
 * setMove) or, for live and video start types, puts up a placeholder and calls requestViewerData
 * to send an event through GuardianManager. Later fixes arrive through the locationBR receiver,
 * through setMarkerLocation, or as an Itemlist array handed to setdisplayLocation. Request
 * outcomes come back through requestSuccessWork, requestSuccessWork2 and the fail callbacks.
 * observer_list, start_type, send_event, mMap, DefaultLatlng and mLoadingMarker are shared by all
 * of these, and onDestroy unregisters the receiver and drops the references.
 */
package com.raldero.guardwatcherguardian.viewer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.raldero.guardwatcherguardian.GCMStackManager;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.common.Itemlist;
import com.raldero.guardwatcherguardian.common.LocationInfoManager;
import com.raldero.guardwatcherguardian.common.Observer;
import com.raldero.guardwatcherguardian.database.GuardianMemberManager;
import com.raldero.guardwatcherguardian.util.AlertDialog;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint({"NewApi","NewApi"})
public class MapViewer extends PeriodViewer {
	ArrayList<String> policeSearchList	= new ArrayList<String>();
	public static final String LOGTAG = "MapViewer";
	private static final double HUE_YELLOW = 60.0;
	// Stays null when the map fragment returns no map; most map calls check it first, and
	// terminate and removeObject set it back to null.
	private GoogleMap mMap;
	
	private Geocoder mGeocoder;
	// Fallback spot for the camera and for markers whose coordinates are both 0;
	// setDefaultLocation replaces it with the member's stored location when one is usable.
	LatLng DefaultLatlng = new LatLng(0,0);
	// Event code taken from the launching intent; requestViewerData forwards a positive value
	// together with content_id and sends its own default event code when it is 0.
	int send_event = 0;
	// Filled only when the intent's event is 0x43; for any other event it keeps its earlier value.
	String content_id = null;
	String content_address = null;
	Dialog dialog = null;
	ImageView obsvStatusView = null;
	// Kept as text and turned into numbers with Double.parseDouble where needed; the intent,
	// InitLocation and locationBR each overwrite them.
	String latitude = "0",longitude = "0",accuracy = "0", timestamp = "0", mprovider = "0";
	

	int gpsTypeMode = 0;
	double mLat = 0, mLon = 0;
	float mAcc = 0;
	String mTime = null;
	String mGps = null;
	Observer mobserver = null;
	String address = null;
	String reAddress = null;
	// True only while readIntent's placeholder marker is on the map, so the next setMarkerLocation
	// clears it away once.
	boolean mLoadingMarker = false;
	TextView mstatus_text;
	Button callBtn, ecallBtn;
	public SeekBar mUnlockBar;
	LinearLayout mUnlockLayout;
	Vibrator vibe;
	// Static handle that getContext returns; it is set only after the saved-state check in
	// onCreate and cleared in removeObject, so callers see null before and after this activity's
	// active life.
	private static Context mapContext;
	ImageView mlegendView;

	public static Context getContext() {
		return mapContext;
	}
	// Registered for six actions in onCreate but acts on only three; the location-service start,
	// end and abnormal-termination actions reach onReceive and match no branch.
	BroadcastReceiver locationBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(LocationInfoManager.GET_LOCATION)){
				String obs = intent.getStringExtra("sender_observer");
		  		// Accepts a location broadcast only when its sender_observer extra equals the
		  		// observer shown here, so replies meant for another observer's request are
		  		// ignored.
		  		if(observer_list != null && obs.equals(observer_list)) { //request 의 observer와  GET 일치 한는지 구분 
		  			latitude = LocationInfoManager.getCurrentLocation_latitude();
		  			longitude = LocationInfoManager.getCurrentLocation_longitude();
		  			timestamp = LocationInfoManager.getCurrentLocation_timestamp();
		  			mprovider = LocationInfoManager.getCurrentLocation_provider();
		  			address = intent.getStringExtra("address");
		  			// The broadcast carries only the address; the coordinates, time and provider
		  			// are read back from LocationInfoManager before the address text is rebuilt.
		  			reAddress = remakeAddressText(Double.parseDouble(latitude), Double.parseDouble(longitude), address);
		  			setInfoTextView(reAddress);
		  		}
			}else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
				Log.d(LOGTAG, "ACTION_SHUTDOWN ");
				
				// On device shutdown the current master observer, if any, is told to stop its
				// service.
				Observer master = GuardWatcherUtil.existIsMaster(MapViewer.this); // 현재 마스터인 서비스 객체 획득
				if(master != null){
					 String masterMail = master.getmEmail();
					 
					 Log.v(LOGTAG, "ACTION_SHUTDOWN / masterMail : "+masterMail);
					 commandStopMaster(mContext, masterMail);
				}
			}else if(intent.getAction().equals("com.raldero.guardwatcherguardian.ACTION_RECEIVE_MAPUPDATE")){
				// A map-update broadcast just repeats the request; the new data arrives through
				// the usual result path.
				requestViewerData();
			}
		}
	};
	
	// mContext is set before super.onCreate runs; when the activity is being recreated from saved
	// state, it only finishes the emergency flow and returns without building any UI.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(LOGTAG, "MapViewer::onCreate");
		mContext = this;
		
		super.onCreate(savedInstanceState);

		if(savedInstanceState != null){
			Log.v(LOGTAG, "MapViewer:: onEmergencyFinish() / savedInstanceState!=null");
			GuardWatcherUtil.onEmergencyFinish(this);
			// In a recreated instance the receiver was never registered, so unregisterReceiver can
			// throw; the catch nulls the field anyway so onDestroy does not try to unregister it
			// again.
			try {
		            if (locationBR != null) {
		            	unregisterReceiver(locationBR);
		            	locationBR = null;
		            }
		        } catch (Exception e) {
		        	locationBR = null;
		        }
			return;
		}
		mapContext = this;


		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GuardWatcherUtil.setMapContext(this);

		setContentView(R.layout.viewer_map);

		mManager = GuardianManager.getInstance(MapViewer.this);
		mManager.setResultGate(gate);

		mGeocoder = new Geocoder(this, Locale.getDefault());
		// If Play Services is missing the error is only printed, and getMap may then give null,
		// which later map code checks for.
		try {
			MapsInitializer.initialize(this);

		} catch (GooglePlayServicesNotAvailableException e){
			e.printStackTrace();
		}
		if(mMap == null){
			mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.audioMapView)).getMap();
			
		}
		
		// initComponent must come before readIntent, because readIntent writes to mstatus_text and
		// mservice_stop, which initComponent looks up.
		initComponent();
		readIntent(getIntent());

		initButton();

		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);// For vibration
		
		// Runs after readIntent has already drawn with the intent's values, so from here on the
		// strings hold LocationInfoManager's current fix.
		InitLocation();

		IntentFilter ifilter = new IntentFilter(LocationInfoManager.GET_LOCATION);
		ifilter.addAction("Observer_Location_Service_End");
		ifilter.addAction("Observer_Location_Service_Start");
		ifilter.addAction("Observer_Abnormal_termination");
		ifilter.addAction(Intent.ACTION_SHUTDOWN);
		ifilter.addAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_MAPUPDATE");

		registerReceiver(locationBR, ifilter);

		gpsTypeMode = 1;

	}

	public String getStartType(){
		return start_type;
	}
	public String getObserver_list(){
		return observer_list;
	}
	
	// Three cases: live_map and map_photo_live show a placeholder and a loading status, map_video
	// and map_video_live show only a status line, and any other start type draws the intent's fix
	// directly.
	private void readIntent(Intent intent){
		if(intent != null){
			if(mMap !=null){
				mMap.clear();
			}
			observer_list = intent.getStringExtra("observer_list");
			send_event = intent.getIntExtra("event", 0);
			start_type = intent.getStringExtra("start_type");
			latitude = intent.getStringExtra("latitude");
			longitude = intent.getStringExtra("longitude");
			accuracy = intent.getStringExtra("accuracy");
			timestamp = intent.getStringExtra("timestamp");
			
			// Only accuracy gets a default, so that Float.parseFloat in the direct-draw case has a
			// number to read when the extra is missing.
			if(accuracy == null || accuracy.equals(null) || accuracy.equals("")){
				accuracy = "0.0";
			}

			content_address = intent.getStringExtra("address");

			mprovider = intent.getStringExtra("provider");
			if(send_event == 0x43){
				content_id = intent.getStringExtra("content_id");
			}

			Log.d(LOGTAG , "readIntent::start_type = "+start_type+ "    send_event = " + send_event);
			if(start_type != null && (start_type.equals("live_map") || start_type.equals("map_photo_live") || start_type.equals("map_video")|| start_type.equals("map_video_live"))){
				// Live modes have no fix yet, so the loading text stands in as the marker's
				// address.
				if(start_type != null && (start_type.equals("live_map") || start_type.equals("map_photo_live"))){
					Log.d(LOGTAG , "readIntent::case 2");
					// Live modes have no fix yet. A placeholder marker is drawn at fixed
					// coordinates with the loading text, and the first fix that requestViewerData
					// brings replaces it.
					setMarkerLocation(Double.parseDouble("37.56356"), Double.parseDouble("126.9753777"),Float.parseFloat("0.0"),"","",getResources().getString(R.string.loading_getlocation));
					mLoadingMarker = true;
					mstatus_text.setText(String.format(getResources().getString(R.string.status8) ,GuardWatcherUtil.getInstance_reqObserver(this).getmName(),getResources().getString(R.string.location)));
				}else if(start_type != null && (start_type.equals("map_video") || start_type.equals("map_video_live"))){
					Log.d(LOGTAG , "readIntent::case 3");
					 // The name shown is the user's own "myname" from GuardianPrefs when
					 // getIsMain_clicked is true, and otherwise the requesting observer's name.
					 mstatus_text.setText(String.format(getResources().getString(R.string.status4),(GuardWatcherUtil.getIsMain_clicked() == true)?(getSharedPreferences("GuardianPrefs", MODE_PRIVATE).getString("myname", "")):GuardWatcherUtil.getInstance_reqObserver(this).getmName(),timestamp));
				}
			}else{
				Log.d(LOGTAG , "readIntent::case 1");
				setMarkerLocation(Double.parseDouble(latitude), Double.parseDouble(longitude),Float.parseFloat(accuracy),timestamp,mprovider,content_address);
				mstatus_text.setText(String.format(getResources().getString(R.string.status1) ,(GuardWatcherUtil.getIsMain_clicked() == true)?(getSharedPreferences("GuardianPrefs", MODE_PRIVATE).getString("myname", "")):GuardWatcherUtil.getInstance_reqObserver(this).getmName(),timestamp,getResources().getString(R.string.location) ));
			}
			
			setObserverHeader_savelist(start_type);
			if(observer_list !=null){
				mobserver = GuardWatcherUtil.getObserverItem(this, observer_list);
				// The stop icon appears only when the viewed observer is the master of the
				// location-list service, because its click handler stops that master.
				if(mobserver !=null && mobserver.ismIsMaster(this, "location-list")){
					// Is this the master location service?
					mservice_stop.setVisibility(View.VISIBLE);
				}else{
					mservice_stop.setVisibility(View.GONE);
				}
			}else{
				mservice_stop.setVisibility(View.GONE);
			}
		}
		// Runs even when the intent is null, using whatever start_type the activity already holds.
		if(start_type != null && (start_type.equals("live_map") || start_type.equals("map_photo_live") || start_type.equals("map_video") || start_type.equals("map_video_live"))){
			// The video types clear the map here, while the live types keep the placeholder marker
			// that setMarkerLocation removes later.
			if(mMap !=null && !(start_type.equals("live_map") || start_type.equals("map_photo_live"))){
				mMap.clear();
			}
			Log.d(LOGTAG , "readIntent::case 4/requestViewerData");
			double dlat=0;
			double dlng=0;
			// For example, a missing latitude extra makes parseDouble throw, both values become 0,
			// and the camera below falls back to DefaultLatlng.
			try {
				 dlat = Double.parseDouble(latitude);
				 dlng = Double.parseDouble(longitude);
			} catch (Exception e) {
				Log.d(LOGTAG, "Exception:"+e);
				dlng = 0;
				dlat = dlng;
			}

			// Must run before moveCamera so that the 0,0 fallback already points at the member's
			// stored location.
			setDefaultLocation(observer_list); // Initial setting of the default location
			// latitude, longitude data to check the validity of the variable
			if(mMap != null){
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(dlat == 0 && dlng == 0? DefaultLatlng:new LatLng(dlat, dlng), 17f));
			}
			requestViewerData();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	// Copies the latest fix known to LocationInfoManager; accuracy and provider are left as they
	// were.
	private void InitLocation(){
		latitude = LocationInfoManager.getCurrentLocation_latitude();
		longitude = LocationInfoManager.getCurrentLocation_longitude();
		timestamp = LocationInfoManager.getCurrentLocation_timestamp();
	}
	@Override
	protected void initComponent(){
		obsvStatusView = (ImageView)findViewById(R.id.guardian_status);
		myLocationText = (TextView)findViewById(R.id.textAddress);
		mservice_stop = (ImageView)findViewById(R.id.service_stop);
		mlegendView = (ImageView) findViewById(R.id.legend);
		mlegendView.setAlpha(0.7f);
		
		mservice_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Log.e(LOGTAG, "onObserverStop!!! = ");
				AlertDialog.Builder gsDialog = new AlertDialog.Builder(mContext);
				// Confirming calls commandStopMaster with mobserver's email; Cancel does nothing.
				gsDialog.setTitle(getString(R.string.txt_mapviewer_a00001));
				gsDialog.setMessage((start_type.equals("map_photo_live") ? 
						getString(R.string.txt_mapviewer_a00002):getString(R.string.txt_mapviewer_a00003)));
				gsDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 'YES'
						commandStopMaster(mContext, mobserver.getmEmail());
					}
				}).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// 'No'
					}
				}).create().show();
			}
		});
		
		mstatus_text = (TextView)findViewById(R.id.status_text);
		mstatus_text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A TextView marquee scrolls only while the view is selected.
		mstatus_text.setSelected(true);
		getObserverResHeader();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	protected boolean statusChangeImg() {
		return false;
	}
	
	// Drops the map and the view references and clears mRunning; unlike removeObject it leaves the
	// receiver registered and the static contexts set.
	public void terminate(){
		
		if(mMap != null){
			mMap.clear();
			mMap = null;
		}		
		mGeocoder = null;
		policeSearchList = null;
		mstatus_text = null;
		content_id = null;
		dialog = null;
		obsvStatusView = null;
		myLocationText = null;
		mobserver = null;
		callBtn = null;
		ecallBtn = null;
		mUnlockLayout = null;
		vibe = null;
		mlegendView = null;
		mRunning = false;
		
	}
	@Override
	protected void requestSuccessWork() {
		Log.d(LOGTAG, "MapViewer::requestSuccessWork");

		if (isClick) {
			onFinish(this);
		} else {
			if (mobserver.ismIsMaster(this, "location-list")) {
				mobserver.setmIsMaster(MapViewer.this, false, -1, ""); // End whether the master service from the observer's content type as the sender.
				Intent observer_periodStop = new Intent("com.raldero.guardwatcherguardian.SERVICE_PERIOD_STOP");
				Observer obs = GuardWatcherUtil.getObserverItem(MapViewer.this, observer_list);
				if(obs !=null){
					observer_periodStop.putExtra("observer_name", obs.getmName());
					observer_periodStop.putExtra("observer_list",obs.getmEmail());
					observer_periodStop.putExtra("service_content",GuardWatcherUtil.getContentNameforViewType(this, "location-list"));
					getApplicationContext().sendBroadcast(observer_periodStop);
				}
			}
		}

	}

	@Override
	protected void requestSuccessWork2(String... data) {
		GuardianDialog.removeMaster_dismissLoading();

		Log.d(LOGTAG, "MapViewer::requestSuccessWork2");
		if(isClick) {
			if (data != null && data.length > 0) {
				Log.d(LOGTAG, "MapViewer::requestSuccessWork2 / data[0].toString() : " + data[0].toString());
				String email = data[0].toString();
				Observer master = GuardWatcherUtil.existIsMaster(MapViewer.this);
				if (master != null) {
					String deleteServiceName = master.getMguardianServiceName(MapViewer.this);
					Log.e(LOGTAG, "AudioViewer::deleteServiceName : " + deleteServiceName);
					master.setmIsMaster(MapViewer.this, false, -1, "");
					GCMStackManager.getInstance(MapViewer.this).deleteGCM(mContext, email, deleteServiceName);
					master.setmLastEvent(deleteServiceName);
					master.setLive(false, "");
				}
			}
			onFinish(this);
		}else {
			if (data != null && data.length > 0) {
				String email = data[0].toString();
				Observer master = GuardWatcherUtil.existIsMaster(MapViewer.this);
				if (master != null) {
					master.setmIsMaster(MapViewer.this, false, -1, ""); // End whether the master service from the observer's content type as the sender.
				}
				// observer_list is switched to the reported email so the stop broadcast below
				// describes that observer and not the one first shown.
				observer_list = email;
			}

			Intent observer_periodStop = new Intent("com.raldero.guardwatcherguardian.SERVICE_PERIOD_STOP");
			Observer obs = GuardWatcherUtil.getObserverItem(MapViewer.this, observer_list);
			if (obs != null) {
				observer_periodStop.putExtra("observer_name", obs.getmName());
				observer_periodStop.putExtra("observer_list", obs.getmEmail());
				observer_periodStop.putExtra("service_content", GuardWatcherUtil.getContentNameforViewType(this, "location-list"));
				getApplicationContext().sendBroadcast(observer_periodStop);
			}
		}
	}

	@Override
	protected void requestFailWork() {
		Log.d(LOGTAG, "MapViewer::requestFailWork");
		GuardianDialog.showToast(this, getString(R.string.txt_mapviewer_a00004));
	}
	@Override
	protected void requestFailWork2() {
		GuardianDialog.showToast(this, getString(R.string.txt_mapviewer_a00004));
	}
	@Override
	public void onBackPressed() {
		Log.v(LOGTAG, "MapViewer::onBackPressed()");
		String masterMail = null;
		boolean isMaster = false;
		if (dlg != null)
			dlg = null;

		// map_video is left out here, so in that mode back closes the viewer directly.
		if(start_type != null && (start_type.equals("live_map") || start_type.equals("map_photo_live") || start_type.equals("map_video_live"))){
			Observer master = GuardWatcherUtil.existIsMaster(MapViewer.this); // Current master observer, if any
			if(master !=null){
				isMaster = true;
				masterMail = master.getmEmail();
			}

			Log.v(LOGTAG, "MapViewer::onBackPressed() / masterMail : "+masterMail);
			onBackkeyMsgPopup(getResources().getString(R.string.confirm_message),
					isMaster ? String.format(getResources().getString(R.string.end_of_master_message), GuardWatcherUtil.getObserverName(masterMail)) 
						: getResources().getString(R.string.out_message), 
					isMaster, this, masterMail);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mManager != null) {
			mManager.setResultGate(gate);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mUnlockLayout != null){
			mUnlockLayout.setVisibility(View.VISIBLE);
		}
		if(mUnlockBar != null){
			mUnlockBar.setProgress(0);
			mUnlockBar.setEnabled(true);
			mUnlockBar.setFocusable(true);
			mUnlockBar.setVisibility(View.VISIBLE);
		}
		if(callBtn != null){
			callBtn.setVisibility(View.GONE);
		}
		if(ecallBtn != null){
			ecallBtn.setVisibility(View.GONE);
		}
		if(mManager != null) {
			mManager.removeResultGate();
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(LOGTAG, "MapView::onDestroy");
		super.onDestroy();
		try {
            if (locationBR != null) {
            	unregisterReceiver(locationBR);
            	locationBR = null;
            }
        } catch (Exception e) {
        	locationBR = null;
        }
		removeObject();
	}
	// Dismisses the emergency dialog before dropping it so no shown window outlives the activity,
	// and clears both the static mapContext and GuardWatcherUtil's map context.
	private void removeObject(){
		if(mMap != null){
			mMap.clear();
			mMap = null;
		}
		mGeocoder = null;
		policeSearchList = null;
		
		if(dialog != null){
			dialog.dismiss();
		}
		dialog = null;
		obsvStatusView = null;
		mlegendView = null;
		myLocationText = null;
		mstatus_text = null;
		mlegendView =null;
		mGps = null;
		mobserver = null;
		callBtn = null;
		ecallBtn = null;
		mUnlockLayout = null;
		mUnlockBar = null;
		vibe = null;
		address = null;
		reAddress = null;
		mapContext = null;
		mContext = null;
		GuardWatcherUtil.setMapContext(null);
		
	}

	// Records the fix in mLat, mLon, mAcc, mTime and mGps, then has setMove draw it.
	public void setMarkerLocation(double latitude, double longitude, float accuracy, String timestamp, String provider, String address) {
		Log.d(LOGTAG, "MapView [ latitude : "+latitude+"     longitude : "+longitude+"   timestamp : "+timestamp+ "]" );
		mLat = latitude;
		mLon = longitude;
		mAcc = accuracy;
		mTime = timestamp;
		mGps = provider;
		// Only the first fix after the placeholder clears the map; later calls add markers on top
		// of the existing ones.
		if(mLoadingMarker && mMap != null){
			mMap.clear(); // the loading placeholder of readIntent
		}
		mLoadingMarker = false;
		setMove( latitude,  longitude,  accuracy,  timestamp,  provider, address);

	}
	
	// Moves the camera to the fix at zoom 17, adds one marker and opens its info window, and puts
	// the resolved address into the info text; nothing is drawn when the map is null.
	private void setMove(double lat, double lon, float acc, String timestamp, String provider ,String address){

		String time;
		String resultAddress;
		if(mMap !=null){
			// Removes the first 11 characters, so a timestamp shaped like the yyyy-MM-dd HH:mm:ss
			// text built by getCurrentDate and getCurrentTime keeps only the clock time; shorter
			// text, such as the placeholder's empty string, becomes empty.
			time = new StringBuilder(timestamp).delete(0, 11).toString();
			resultAddress = getAddress(lat, lon, address);
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lat == 0 && lon == 0? DefaultLatlng:new LatLng(lat, lon), 17f));
			String isProvider;
			// Only the exact text "GPS_PROVIDER" gets the GPS icon; any other provider, including
			// the placeholder's empty one, gets the base-station icon. The snippet shows the
			// accuracy when it is above 0 and otherwise a note about the provider.
			if(provider.equals("GPS_PROVIDER")){
				isProvider= "gps";
				// A 0,0 fix becomes a plain marker at DefaultLatlng with only the address title,
				// with no snippet and no custom icon.
				mMap.addMarker((lat ==0 && lon == 0) ? new MarkerOptions()
							.position(DefaultLatlng)
							.title(resultAddress)
							:new MarkerOptions()
								.position(new LatLng(lat, lon))
								.title(resultAddress)
								.snippet("["+isProvider+"/" +time+"] "+( acc >0?getString(R.string.Location_accuracy) +" : "+acc:": "+getString(R.string.GPS_accurate_location_information_than_the_Network)))
								.draggable(false)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.large_gps_on))
				).showInfoWindow();
					Log.d("MapViewer" , "1111111111");
			}else{
				isProvider = "network";
				mMap.addMarker((lat ==0 && lon == 0) ? new MarkerOptions()
						.position(DefaultLatlng)
						.title(resultAddress)
						:new MarkerOptions()
						.position(new LatLng(lat, lon))
						.title(resultAddress)
						.snippet("["+isProvider+"/" +time+"] "+( acc >0?getString(R.string.Location_accuracy) +" : "+acc:": "+getString(R.string.Network_than_the_GPS_location_information_may_be_inaccurate)))
						.draggable(false)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.large_base_station_on))
				).showInfoWindow();
				Log.d("MapViewer" , "2222222222");
			}
			Log.d(LOGTAG, "!!!!!!!!!  reAddress : "+ resultAddress);
			setInfoTextView(resultAddress);
		}
	}

	// Calendar months start at 0, so 1 is added; the result has the form yyyy-MM-dd.
	private String getCurrentDate() {

		Calendar cal = Calendar.getInstance();

		String dateToString = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DATE));
		return dateToString;
	}

	// HOUR_OF_DAY gives a 24-hour clock, formatted as HH:mm:ss.
	private String getCurrentTime() {

		Calendar cal = Calendar.getInstance();

		String timeToString = String.format("%02d:%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND));

		return timeToString;

	}
	@Override
	protected void requestViewerData() {
		Bundle bundle = new Bundle();
		getSharedPreferences("GuardianPrefs", MODE_PRIVATE);
		bundle.putString("observer_list", observer_list);
		if(send_event > 0){
			bundle.putInt("event", send_event);
			bundle.putString("content_id", content_id);
		}else{
			bundle.putInt("event", 0x47);
		}
		mManager.requestEvent(MapViewer.this, bundle);
	}
	
	/*
	 * Sets up the call button, the emergency button and the slide-to-unlock bar.
	 */	
	public void initButton(){
		// Sets up the call button, the emergency button and the slide-to-unlock bar; the call
		// button starts hidden and is shown only once the bar is unlocked.
		callBtn = (Button) findViewById(R.id.buttonCall);
		callBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("LocationActivity", "Call request!!! = "+GuardWatcherUtil.getCallNumber());
				// With a stored number it calls at once with ACTION_CALL, which needs the call
				// permission; without one it opens the dialer empty.
				if(GuardWatcherUtil.getCallNumber() != null) { // Call the stored number
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +GuardWatcherUtil.getCallNumber()));
					startActivity(intent);
				}else{ // No stored number: open the dialer
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					startActivity(intent);
				}
			}
		});

		ecallBtn = (Button) findViewById(R.id.buttonEmergency);
		ecallBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EmergencyDialogDefault();
			}
		});

		// The unlock bar is taken as the first child of this layout, so the layout has to keep the
		// SeekBar in that position.
		mUnlockLayout = (LinearLayout) findViewById(R.id.test);
		mUnlockBar = (SeekBar)mUnlockLayout.getChildAt(0);
		mUnlockBar.setThumbOffset(5);// Add offset in order to adjust the horizontal position of the thumb.
		mUnlockBar.setMax(100);
		// This later call sets the thumb offset that stays in effect.
		mUnlockBar.setThumbOffset(GuardWatcherUtil.getThumbOffset(this));
		mUnlockBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing the thumb snaps it back to 0 and clears all three checkpoints, so the
				// unlock has to be finished in one drag.
				if(seekBar.getProgress() > 100){
				}else{
					seekBar.setProgress(0);
					mPoint1 = false;
					mPoint2 = false;
					mPoint3 = false;

				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
				// Checkpoints are the bands 16–24, 51–64 and 81–89. Reaching the first band clears
				// all flags and then sets only the first, so a drag back to it starts over.
				// Example: one steady drag from 0 to 100 sets all three in order and unlocks. Each
				// band needs at least one progress event inside it.
				if(seekBar.getProgress() > 15 && seekBar.getProgress() < 25 ){

					mPoint1 = false;
					mPoint2 = false;
					mPoint3 = false;
					
					 mPoint1  = true;
				}
				else if (seekBar.getProgress() > 50 && seekBar.getProgress() <65){
				
					mPoint2 = true;
				}
				else if (seekBar.getProgress() > 80 && seekBar.getProgress() <90){
					mPoint3 = true;
				}
				if (mPoint1 == true && mPoint2 == true && mPoint3 == true){
					
					// Unlocking pins the bar at 100, disables and hides it, shows the call button,
					// vibrates for 1000 ms and clears the flags for the next time.
					seekBar.setProgress(100);
					seekBar.setEnabled(false);
					seekBar.setFocusable(false);
					mUnlockBar.setVisibility(View.GONE);
					callBtn.setVisibility(View.VISIBLE);
					vibe.vibrate(1000);
					mPoint1 = false;
					mPoint2 = false;
					mPoint3 = false;
				
			}
			}
		});
		
	}
	/*
	 * Emergency Dial
	 */
	
	private void EmergencyDialogDefault(){
		// Asks for confirmation and places an ACTION_CALL to the fixed number only on OK; the
		// dialog is kept in the field so removeObject can dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.Emergency_Currency)
		.setMessage(R.string.Emergency_Currency_Intro)
		.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:112" ));
				startActivity(intent);
				
			}
		}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		dialog = builder.create();
		
		dialog.show();

	}
		
	// Centers the camera on the point without changing the zoom and adds a police-icon marker
	// titled with the trimmed address.
	private void setPoliceLocation(double lat, double lon, String mAddress) {
		mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lon)));
		mMap.addMarker(new MarkerOptions()
				.position(new LatLng(lat, lon))
				.title((mAddress.trim()))
				.draggable(false)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.police_map_icon))
						);
	}

	// Plots up to 30 items, taking the array from its end to its start, and numbers each placed
	// marker with a 1-based label. An item is skipped when it sits at 0,0 and its address is
	// missing, "null", "0" or contains either of two resource strings. Example: for three items
	// where item 0 is at 0,0 with an empty address, item 2 becomes [ 1 ], item 1 becomes [ 2 ],
	// lastInfoIndex ends at 1, and both the camera and the info text show item 1.
	public void setdisplayLocation(Itemlist[] itemlist) {
		String resultAddress = null;
		Log.d(LOGTAG, "setdisplayLocation");
		double lat, lon;
		int j = 0; //  info Index
		int lastInfoIndex = -1; // index of the last item placed on the map
		float acc;
		String provider, timestamp, time;
		if (itemlist != null) {
			if (itemlist.length == 0) {
				Toast.makeText(getApplicationContext(), getString(R.string.txt_mapviewer_a00005), Toast.LENGTH_SHORT).show();
			} else {
				if (mMap != null) {
					mMap.clear();
					// With 31 or more items nothing is plotted, so j stays 0 and the zero-position
					// message is shown over DefaultLatlng.
					if (itemlist.length < 31) {
						int max = itemlist.length - 1;
						double lat1 = 0;
						double lon1 = 0;
						float acc1 = 0;
						String address = "";
						for (int i = 0; i < itemlist.length; i++) {
							 lat1 = itemlist[i].getLatitude();
							 lon1 = itemlist[i].getLongitude();
							 acc1 = itemlist[i].getAccuracy();
							 address = itemlist[i].getAddress();
							 boolean existAddressTxt = false;
							 if((address == null || address.equals("") || address.equals("null") || address.equals("0"))
									 || address.contains(getString(R.string.txt_mapviewer_a00006))
									 || address.contains(getString(R.string.txt_mapviewer_a00007))){
								 existAddressTxt = true;
							 }else{
								 existAddressTxt = false;
							 }
							 if(lat1 == 0 && lon1 == 0 && existAddressTxt){
								 max--;
							 }
						}
						for (int i = itemlist.length - 1; i >= 0; i--) {

							 lat1 = itemlist[i].getLatitude();
							 lon1 = itemlist[i].getLongitude();
							 acc1 = itemlist[i].getAccuracy();
							 address = itemlist[i].getAddress();
							
							Log.d(LOGTAG, "lat["+i+"] : "+ lat1+ "     lon["+i+"] : "+ lon1+"        address["+i+"] : "+ address);
							 boolean existAddressTxt = false;
							 if((address == null || address.equals("") || address.equals("null") || address.equals("0"))
									 || address.contains(getString(R.string.txt_mapviewer_a00006))
									 || address.contains(getString(R.string.txt_mapviewer_a00007))){
								 existAddressTxt = true;
							 }else{
								 existAddressTxt = false;
							 }
							 if(lat1 == 0 && lon1 == 0 && existAddressTxt){
								 continue;
							 }
							
							
							 lat = lat1;
							 lon = lon1;
							
							 acc = acc1;
							 provider = itemlist[i].getProvider();
							timestamp = itemlist[i].getTimestamp();

							// Keeps the text from the twelfth character on, that is, the time part
							// of the timestamp.
							time = timestamp.substring(11, timestamp.length());
							lastInfoIndex = i;

							Log.d(LOGTAG, "lat : " + lat + "     lon : " + lon + "       time : " +time+"!!!");
							// Address when the reverse conversion
							resultAddress = "[ "+(j+1)+" ]"+getAddress(lat, lon, address);
							Log.d(LOGTAG, "resultAddress : " + resultAddress+"!!!");
							// network, gps value divides -> to set a different value for each marker
							MarkerOptions mkOption = new MarkerOptions();
							mkOption.position(new LatLng(lat, lon)).title(resultAddress);
							
							String isProvider;
							String snip;
							BitmapDescriptor bmp;
							if (provider.equals("GPS_PROVIDER")) {
								isProvider ="gps";
								snip = acc > 0 ? getString(R.string.Location_accuracy)+" : " + acc + "m" : ": " + getString(R.string.GPS_accurate_location_information_than_the_Network);
								// The icon is picked by adding j to the first drawable id, so
								// markers 1, 2, 3 use consecutive drawable resources; the network
								// icons follow the same scheme.
								bmp = BitmapDescriptorFactory.fromResource(R.drawable.ll_google_marekr_person_icon + j);
							} else {
								isProvider = "network";
								snip = acc > 0 ? getString(R.string.Location_accuracy)+" : " + acc + "m" : ": " + getString(R.string.Network_than_the_GPS_location_information_may_be_inaccurate);
								bmp = BitmapDescriptorFactory.fromResource(R.drawable.ll_base_station_marker_person_icon + j);
							}
							mkOption.snippet("["+isProvider+"/" +time+"] " + snip)
									.draggable(false)
									.icon(bmp);
								Log.e("MapViewer" , " addMarker ");
							mMap.addMarker(mkOption).showInfoWindow();
							max--;
							j++;
						}
					}
					// When every item was skipped, the info text reports zero positions in place
					// of an address.
					if(j==0){
						resultAddress = getResources().getString(R.string.receive_zero_position);
					}
					mMap.getUiSettings().setZoomControlsEnabled(true);
					// Every plotted item updates lastInfoIndex, and the loop runs downward, so the
					// camera lands on the plotted item with the lowest index, or on DefaultLatlng
					// if none was plotted.
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastInfoIndex == -1 ? DefaultLatlng:new LatLng(itemlist[lastInfoIndex].getLatitude(), itemlist[lastInfoIndex].getLongitude()), 17f));
					setInfoTextView(resultAddress);
				}
			}
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.txt_mapviewer_a00005), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sets the default map position from the member's stored location.
	 */
	private void setDefaultLocation(String email){
		// Reads the member's stored "lat,lon" text; for example "12.5,45.25" becomes LatLng(12.5,
		// 45.25), while "0,45.25" or text without a comma keeps the current default. A null email
		// changes nothing.
		if(email!=null&&getApplicationContext() != null) {
			String mLocation = GuardianMemberManager.getInstance(getApplicationContext()).getMember_location(getApplicationContext(), email);

			if (mLocation != null) {
				if (mLocation.indexOf(",") != -1) {
					String[] arrLocation = mLocation.split(",");

					if (arrLocation.length > 1) {
						// Only a part that is exactly "0" counts as unset; "0.0" would still be
						// parsed.
						if (arrLocation[0].equals("0") || arrLocation[1].equals("0")) {
							// No usable stored location: keep the current default
						} else {
							DefaultLatlng = new LatLng(Double.parseDouble(arrLocation[0]), Double.parseDouble(arrLocation[1]));
						}
					}
				}
			}
		}
	}

}

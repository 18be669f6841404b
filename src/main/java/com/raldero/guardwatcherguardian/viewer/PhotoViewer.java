/*
 * Shows one photo that is fetched from a URL, together with the place where it was taken and call
 * controls. onCreate reads the launching Intent and asks GuardianManager for viewer data, using
 * the event code from the Intent or 54 when there is none. Results come back through the
 * requestSuccess and requestFail callbacks, which clear the observer's master flag and either
 * finish or broadcast a period-stop. setPicture runs PhotoAsyncTask, which downloads and decodes
 * the image off the UI thread and shows it in the photo view. Location values come in through
 * setMarkerLocation and the GET_LOCATION broadcast, and the map button hands them to MapViewer.
 */
package com.raldero.guardwatcherguardian.viewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.GCMStackManager;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.common.LocationInfoManager;
import com.raldero.guardwatcherguardian.common.Observer;
import com.raldero.guardwatcherguardian.util.AlertDialog;
import com.raldero.guardwatcherguardian.util.DownLoadThread;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;
import com.raldero.guardwatcherguardian.util.ProgressDialog;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class PhotoViewer extends PeriodViewer {
	public static final String LOGTAG = "PhotoViewer";
	/**
	 * Static reference set in onCreate and cleared in removeObject, so getContext returns null
	 * before the first onCreate and after onDestroy.
	 */
	public static Context Ctx;
	Dialog dialog = null;
	ImageView obsvStatusView = null;
	
	Button buttonMapView = null;
	/**
	 * Event code from the Intent, 0 when the extra is absent; requestViewerData forwards it only
	 * when it is above 0.
	 */
	int send_event = 0;
	String content_id = null;

	/**
	 * These "0" strings and a null address mark "no location yet"; onMapView opens the map only
	 * when at least one of the five differs from its starting value.
	 */
	String latitude = "0";
	String longitude = "0";
	String timestamp = "0";
	String provider = "0";
	String address = null;

	Observer mobserver = null;
	Bitmap imgBitmap = null;
	ImageView map_btn;
	
	public AsyncTask<String, Integer, Bitmap> myAsyncTask;
	TextView mstatus_text;
	Button callBtn;
	Button ecallBtn;
	LinearLayout mUnlockLayout;
	public SeekBar mUnlockBar;
	Vibrator vibe;

	public static Context getContext() {
		Log.d(LOGTAG, "getContext() [" + Ctx + "]");
		return Ctx;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(LOGTAG, "PhotoViewer::onCreate");
		// Assigned before super.onCreate, so any code reached from the superclass already sees
		// this activity in mContext.
		mContext = this;		
		super.onCreate(savedInstanceState);
        
		// On re-creation from saved state the screen is not rebuilt: it ends through
		// onEmergencyFinish and returns before any view or receiver is set up. The receiver was
		// never registered in this instance, so unregisterReceiver throws, and the catch nulls
		// locationBR so onDestroy skips it.
		if( savedInstanceState != null)  {
			Log.v(LOGTAG,"PhotoViewer:: onEmergencyFinish() / savedInstanceState!=null");
			GuardWatcherUtil.onEmergencyFinish(this);
			try {
				if(locationBR != null) {
					unregisterReceiver(locationBR);
					locationBR = null;
				}
			}catch(Exception e) {
				locationBR = null;		
			}
			return;
		}

		// Each fresh creation resets the location fields to the "no data" markers before
		// InitLocation fills them.
		Ctx=this;
		latitude = "0";
		longitude = "0";
		timestamp = "0";
		provider = "0";
		address = null;;		
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GuardWatcherUtil.setPhotoContext(PhotoViewer.this);
		setContentView (R.layout.viewer_photo);
		// Replaces this thread's StrictMode policy with one that permits everything, so disk or
		// network calls made on the main thread raise no policy violation.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// Order matters: initComponent finds mstatus_text and mservice_stop and sets mManager, and
		// readIntent writes to those views and ends in requestViewerData, which calls mManager.
		initComponent();
		// get parameter value
		readIntent(getIntent());
		
		vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		// Runs after readIntent, so latitude, longitude and timestamp come from
		// LocationInfoManager; provider and address keep their "no data" values.
		InitLocation();
		initButton();
		
		// Three extra actions are registered, but onReceive acts only on GET_LOCATION.
		IntentFilter ifilter = new IntentFilter(LocationInfoManager.GET_LOCATION);
		ifilter.addAction("Observer_Picture_Service_End");	
		ifilter.addAction("Observer_Picture_Service_Start");
		ifilter.addAction("Observer_Abnormal_termination");		
		registerReceiver(locationBR, ifilter);		
	}

	@Override
	protected boolean statusChangeImg() {
		return false;
	}

	/**
	 * Stores observer_list, the event code and start_type in fields. content_id is read only for
	 * event 64, so for event 64 with an id both reach the request, and with no event extra the
	 * request uses 54.
	 */
	private void readIntent(Intent intent) {
		if (intent != null) {
			observer_list = intent.getStringExtra("observer_list");
			send_event = intent.getIntExtra("event", 0);
			start_type = intent.getStringExtra("start_type");
			
			if(send_event == 64)	//list 
			content_id = intent.getStringExtra("content_id");
			            
			Log.e(LOGTAG, "readIntent() send_event[" + send_event + "]"
					+ ", start_type[" + start_type + "]"
					+ ", content_id[" + content_id + "]");
			
			// For a live picture the status line names the requesting observer and the picture
			// content.
			if(start_type != null && start_type.equals("live_picture")) {
				mstatus_text .setText(String.format(getResources().getString(R.string.status8)
						,GuardWatcherUtil.getInstance_reqObserver(this).getmName()
						,getResources().getString(R.string.picture)));			
			}	
			
			setObserverHeader_savelist(start_type);
			
			// The stop button is shown only when the observer is found and holds master status for
			// "picture-list"; it is hidden in every other case, including a missing list.
			if(observer_list != null) {
				mobserver = GuardWatcherUtil.getObserverItem(PhotoViewer.this.mContext, observer_list);
				if(mobserver != null && mobserver.ismIsMaster(PhotoViewer.this, "picture-list"))
					mservice_stop.setVisibility(View.VISIBLE);
				else	
					mservice_stop.setVisibility(View.GONE);
			}
			else
				mservice_stop.setVisibility(View.GONE);
		}
		requestViewerData();
	}

	private void InitLocation() {
		latitude = LocationInfoManager.getCurrentLocation_latitude();
		longitude = LocationInfoManager.getCurrentLocation_longitude();
		timestamp = LocationInfoManager.getCurrentLocation_timestamp();
	}

	@Override
	protected void initComponent() {
		// The result gate is registered here and again in onResume, and onPause removes it, so
		// request results reach this screen only while it is in the foreground.
		mManager = GuardianManager.getInstance(this);
		mManager.setResultGate(gate);
		obsvStatusView = (ImageView)findViewById(R.id.guardian_status);
		myLocationText = (TextView)findViewById(R.id.textAddress);
		mstatus_text = (TextView)findViewById(R.id.status_text);
		mstatus_text.setEllipsize(TextUtils.TruncateAt.MARQUEE) ;
		mstatus_text.setSelected(true);
		
		mservice_stop = (ImageView) findViewById(R.id.service_stop);
		// Asks for confirmation first; on OK the icon changes and a stop-master command goes out
		// with the observer's email. The button is visible only when readIntent found mobserver,
		// which this handler dereferences.
		mservice_stop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.e(LOGTAG,"onObserverStop!!! = ");
				AlertDialog.Builder gsDialog = new AlertDialog.Builder(PhotoViewer.this.mContext);
				gsDialog.setTitle(getResources().getString(R.string.menu_photoview));
				gsDialog.setMessage(getResources().getString(R.string.cancel_service_photo));
				gsDialog.setPositiveButton(getString(R.string.OK),
				        new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            	
				            	mservice_stop.setImageDrawable(PhotoViewer.this.getResources().getDrawable(R.drawable.button_turn_on2));
								commandStopMaster(PhotoViewer.this.mContext, mobserver.getmEmail());
				            }
				        })
				    .setNegativeButton(getString(R.string.Cancel),
				        new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int whichButton) {
				            }
				        })
				    .create()
				    .show();	
 				
			}
		});
		
		map_btn = (ImageView) findViewById(R.id.map_btn);
		map_btn.setVisibility(View.VISIBLE);
		
		map_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				onMapView();
			}
		});

		getObserverResHeader();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.view_map: 
			onMapView();
			break;

		case R.id.view_download: 
			// pictureUrl is set only by setPicture, so before any picture has loaded the thread
			// receives null.
			DownLoadThread mythread = new DownLoadThread(this,pictureUrl,"pictures/", content_id);
			mythread.start();
			break;
			
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	String pictureUrl;

	/**
	 * A new task is made on each call because an AsyncTask instance can be executed only once; the
	 * URL is also kept for the download menu item.
	 */
	public void setPicture(String url) {
		myAsyncTask = new PhotoAsyncTask(this);
		myAsyncTask.execute(url);
		Log.i(LOGTAG, "setPicture : url[" + url + "]");		
		pictureUrl = url;
	}

	/**
	 * Recycles the decoded bitmap so its pixel memory is freed at once, then drops view and data
	 * references and sets mRunning to false.
	 */
	public void terminate() {
		if (imgBitmap != null) {
			imgBitmap.recycle();
			imgBitmap = null;
		}
		dialog = null;
		obsvStatusView = null;
		map_btn = null;
		buttonMapView = null;
		content_id = null;
		myLocationText = null;
		mstatus_text = null;
		mobserver = null;
		callBtn = null;
		ecallBtn = null;
		mUnlockLayout = null;
		vibe = null;		
		mRunning = false;
	}
	
	// request response call back method
	@Override
	protected void requestSuccessWork() {
		Log.d(LOGTAG, "PhotoViewer::requestSuccessWork" );
	   
		// mobserver must be non-null here. On a user click the master flag for "picture-list" is
		// cleared and the screen finishes; otherwise the flag is cleared and a SERVICE_PERIOD_STOP
		// broadcast carries the observer's name, email and content name.
		if(isClick == true) {
			if(mobserver.ismIsMaster(this,"picture-list"))
				mobserver.setmIsMaster(this,false, -1,"");
			onFinish(this);
		}
		else {
			if(mobserver.ismIsMaster(this,"picture-list"))
			{
				mobserver.setmIsMaster(this,false, -1,"");
				
				Intent observer_periodStop = new Intent("com.raldero.guardwatcherguardian.SERVICE_PERIOD_STOP");
				Observer obs = GuardWatcherUtil.getObserverItem(PhotoViewer.this, observer_list);
				if(obs != null)	{
					observer_periodStop.putExtra("observer_name",obs.getmName());
					observer_periodStop.putExtra("observer_list",obs.getmEmail());
					observer_periodStop.putExtra("service_content",GuardWatcherUtil.getContentNameforViewType(PhotoViewer.this, "picture-list"));
					getApplicationContext().sendBroadcast(observer_periodStop);
				}			
			}
		}
	}

	@Override
	protected void requestSuccessWork2(String... data) {
		Log.d(LOGTAG, "PhotoViewer::requestSuccessWork2" );
		if(isClick == true) {
			if(data != null && data.length > 0) {
				Log.d(LOGTAG, "PhotoViewer::requestSuccessWork2 / data[0].toString() : " + data[0].toString());
				String email = data[0].toString();
				Observer master = GuardWatcherUtil.existIsMaster(this);
				if( master != null ) {	
					String deleteServiceName = master.getMguardianServiceName(this);
					Log.e(LOGTAG, "AudioViewer::deleteServiceName : " + deleteServiceName );			
					master.setmIsMaster(this,false, -1,"");
					
		            GCMStackManager gcmManager = GCMStackManager.getInstance(this);	
		            gcmManager.deleteGCM(mContext,email, deleteServiceName);
					master.setmLastEvent(deleteServiceName);
					master.setLive(false, "");
				}					
			}
			onFinish(this);
		}
		else {	
			if(data != null && data.length > 0) {
				String email = data[0].toString();
				Observer master = GuardWatcherUtil.existIsMaster(this);
				if( master != null )
					master.setmIsMaster(this,false, -1,"");	
    			// Switches observer_list to the returned email, so the broadcast below and later
    			// getObserver calls use it.
    			observer_list = email;
			}

			Intent observer_periodStop = new Intent("com.raldero.guardwatcherguardian.SERVICE_PERIOD_STOP");
			Observer obs = GuardWatcherUtil.getObserverItem(PhotoViewer.this, observer_list);
			if(obs != null) {
				observer_periodStop.putExtra("observer_name",obs.getmName());
			    observer_periodStop.putExtra("observer_list",obs.getmEmail());
			    observer_periodStop.putExtra("service_content",GuardWatcherUtil.getContentNameforViewType(PhotoViewer.this, "picture-list"));
			    getApplicationContext().sendBroadcast(observer_periodStop);
			}
		}
	}
	
	@Override
	protected void requestFailWork() {
		Log.d(LOGTAG, "PhotoViewer::requestFailWork" );
		GuardianDialog.showToast(this, "서버응답에 실패했습니다.");
	}
	@Override
	protected void requestFailWork2() {
		GuardianDialog.showToast(this, "서버응답에 실패했습니다.");
	}
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public void onBackPressed()
	{
		Log.v(LOGTAG, "PhotoViewer::onBackPressed()");
		boolean isMaster = false;
		String masterMail = null;
		if(dlg != null) {
			dlg = null;
		}
		
		// For a live picture, back does not leave at once: a confirmation pops up, naming the
		// master observer when one exists and showing the plain exit message otherwise.
		if(start_type != null && start_type.equals("live_picture")) {
			Observer master = GuardWatcherUtil.existIsMaster(this);
			if( master != null ) {
				isMaster = true;
				masterMail = master.getmEmail();
			}			
			Log.v(LOGTAG, "PhotoViewer::onBackPressed() / masterMail : " + masterMail );
			onBackkeyMsgPopup(getResources().getString(R.string.confirm_message),isMaster?String.format(getResources().getString(R.string.end_of_master_message),GuardWatcherUtil.getObserverName(masterMail)):getResources().getString(R.string.out_message), isMaster, this, masterMail);
		}
		else 
			super.onBackPressed();
	}

	public String getObserver() {
		return observer_list;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event ){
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
	protected void onPause(){
		super.onPause();
		// Resets the unlock slider to 0, enabled and visible, and hides both call buttons, so
		// after returning the user must slide again to reach the call button.
		if(mUnlockLayout != null) {
			mUnlockLayout.setVisibility(LinearLayout.VISIBLE);
		}
		
		if(mUnlockBar != null) {
			mUnlockBar.setProgress(0);
			mUnlockBar.setEnabled(true);
			mUnlockBar.setFocusable(true);
			
			mUnlockBar.setVisibility(LinearLayout.VISIBLE);
		}
		
		if(callBtn != null) {
			callBtn.setVisibility(View.GONE);
		}
		
		if(ecallBtn != null) {
			ecallBtn.setVisibility(View.GONE);
		}
		
		if(mManager != null) {
			mManager.removeResultGate();
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(LOGTAG, "PhotoViewer::onDestroy" );
		super.onDestroy();
		// unregisterReceiver throws when the receiver is not registered, so the catch still clears
		// locationBR and lets removeObject run.
		try {
			if(locationBR != null) {
				unregisterReceiver(locationBR);
				locationBR = null;
			}
		}catch(Exception e) {
			locationBR = null;		
		}		
		removeObject();			
	}
	
	/**
	 * Dismisses the emergency dialog if it exists and clears view references and the static Ctx so
	 * the destroyed activity is no longer reachable through them.
	 */
	private void removeObject() {
		if (dialog != null)
			dialog.dismiss();
		dialog = null;
		obsvStatusView = null;
		map_btn = null;
		buttonMapView = null;
		mstatus_text = null;
		address = null;
		mobserver = null;		
		
		callBtn = null;
		ecallBtn = null;
		mUnlockLayout = null;
		mUnlockBar = null;
		vibe = null;		
		imgBitmap = null;		
		myLocationText = null;
		Ctx = null;
		mContext = null;
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread around the download; doInBackground runs
	 * on a worker thread and stores its result in the outer imgBitmap as well.
	 */
	public class PhotoAsyncTask extends AsyncTask<String, Integer, Bitmap> {
		private ProgressDialog m_ProgressDialog;
		private Context UIContext = null;

		PhotoAsyncTask(Context context) {
			UIContext = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			m_ProgressDialog = new ProgressDialog(UIContext);
			m_ProgressDialog.setMessage(getResources().getString(R.string.photo_info_receving));
			// Not cancelable, so the progress dialog stays up until onPostExecute dismisses it.
			m_ProgressDialog.setCancelable(false);
			m_ProgressDialog.show();
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			try {
	
				// GetImageFromURL catches its own errors and returns null, so a failed download
				// leaves imgBitmap null and the photo view unchanged.
				imgBitmap = GetImageFromURL(params[0]);

			} catch (Exception e) {
			}
			return imgBitmap;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result != null) {
					// 정상적으로 받아온 파일을 보기 위한 루틴 부분
					PhotoImageTouchView imgView = (PhotoImageTouchView) findViewById(R.id.photoview);
						imgView.setImageBitmap(result);
				
				}
			}	
			// The dismiss is skipped once the activity is finishing, because dismissing a dialog
			// whose window is gone can throw.
			if (m_ProgressDialog != null && !((Activity) UIContext).isFinishing()) {
				if (m_ProgressDialog.isShowing())
					m_ProgressDialog.dismiss();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * Opens a URLConnection, wraps the stream and decodes it at half size in each dimension
	 * (inSampleSize 2), so a 2000x1500 image becomes 1000x750, a quarter of the pixels. It returns
	 * null when any step throws or the data cannot be decoded.
	 */
	private Bitmap GetImageFromURL(String strImageURL) {
		URL url = null;
		Bitmap imgBitmap = null;
		InputStream is = null;
		try {
			url = new URL(strImageURL);
			URLConnection conn = url.openConnection();
			conn.connect();
			// A server that sends no length gives -1 here. The BufferedInputStream constructor
			// rejects a size of 0 or less, so its default buffer size is used then.
			int nSize = conn.getContentLength();
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = 2; // 이미지 사이즈 조절
	
			is = conn.getInputStream();
			// With a Content-Length of 150000 the buffer is 150000 bytes; with -1 or 0 the default
			// size is used.
			BufferedInputStream bis = nSize > 0 ? new BufferedInputStream(is, nSize) : new BufferedInputStream(is);
			imgBitmap = BitmapFactory.decodeStream(bis, null, option);
			bis.close();
	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the raw stream even when decoding threw before bis.close was reached.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return imgBitmap;
	}

	public void initButton() {
		callBtn = (Button)findViewById(R.id.buttonCall);
		// With a stored call number a CALL Intent dials it; without one the dialer opens empty.
		callBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("LocationActivity", "Call request!!! = "
						+ GuardWatcherUtil.getCallNumber());
				if (GuardWatcherUtil.getCallNumber() != null) {
					Intent intent = new Intent(
							"android.intent.action.CALL",
							Uri.parse("tel:"
									+ GuardWatcherUtil.getCallNumber()));
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.DIAL");
					startActivity(intent);
				}
			}
		});

		ecallBtn = (Button)findViewById(R.id.buttonEmergency);
		ecallBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EmergencyDialogDefault();
			}
		});

		mUnlockLayout = (LinearLayout) findViewById(R.id.test);
		// The SeekBar must be the first child of the R.id.test layout, or this cast fails.
		mUnlockBar = (SeekBar) mUnlockLayout.getChildAt(0);
		mUnlockBar.setThumbOffset(5);
		mUnlockBar.setMax(100);
		// Overrides the offset of 5 set just above with the value from GuardWatcherUtil.
		mUnlockBar.setThumbOffset(GuardWatcherUtil.getThumbOffset(this));
		// Slide-to-unlock: the bar must pass three checkpoints in order to reveal the call button
		mUnlockBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// Progress 16–24 clears all flags and sets point 1; 51–64 sets point 2;
						// 81–89 sets point 3. A drag through 20, 60 and 85 unlocks, but a fast
						// drag that reports no value inside a window never sets that flag.
						if (seekBar.getProgress() > 15
								&& seekBar.getProgress() < 25) {
							mPoint1 = false;
							mPoint2 = false;
							mPoint3 = false;
							mPoint1 = true;

						} else if (seekBar.getProgress() > 50
								&& seekBar.getProgress() < 65) {
							mPoint2 = true;
						} else if (seekBar.getProgress() > 80
								&& seekBar.getProgress() < 90) {
							mPoint3 = true;
						}

						// Once all three flags are set the bar is pinned at 100, disabled and
						// hidden, the call button appears, the phone vibrates for 1000 ms, and the
						// flags reset for the next time.
						if (mPoint1 && mPoint2 && mPoint3) {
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

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

						// Progress never exceeds the max of 100, so every release puts the bar
						// back to 0 and clears the flags; unlocking must happen within one drag.
						if (seekBar.getProgress() <= 100) {
							seekBar.setProgress(0);
							mPoint1 = false;
							mPoint2 = false;
							mPoint3 = false;

						}

					}
				});
	}
	
	/**
	 * The built dialog is kept in the dialog field so removeObject can dismiss it when the
	 * activity is destroyed.
	 */
	private void EmergencyDialogDefault() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.Emergency_Currency)
				.setMessage(R.string.Emergency_Currency_Intro)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										"android.intent.action.CALL",
										Uri.parse("tel:112"));
								// Dials the fixed number in this URI straight away, without
								// showing the dialer.
								startActivity(intent);
							}
						})
				.setNegativeButton(R.string.Cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
		dialog = builder.create();
		dialog.show();
	}

	public void onMapView() {

		// The map is skipped only when all five fields still hold their starting values; after
		// InitLocation gives a real latitude the map opens even though provider is still "0".
		if(latitude.equals("0") && longitude.equals("0") && timestamp.equals("0") && provider.equals("0") && address == null) {
			Log.d(LOGTAG,"onMapView() No data : No Call MapViewer ");
		}
		else {
			Intent intent = new Intent(this, MapViewer.class);
			// A "list_picture" start opens the map as "photo_map"; any other start_type, including
			// null, gives "map_photo_live".
			intent.putExtra("start_type", "list_picture".equals(start_type)?"photo_map":"map_photo_live");	
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtra("timestamp", timestamp);
			intent.putExtra("observer_list", observer_list);
			intent.putExtra("address", address);
			intent.putExtra("provider", provider);
			
			Log.d(LOGTAG,"onMapView() Call MapViewer [lat : " + latitude + ", long : " + longitude + ", times : " + timestamp + "]" + ", start_type[" + start_type + "]" + ", observer_list[" + observer_list + "]");			
			startActivity(intent);
			// This viewer finishes, so the map screen replaces it instead of stacking above it.
			finish();
		}

	}
	
    @Override
	protected void requestViewerData() {
		    Bundle bundle = new Bundle();
		    bundle.putString("observer_list", observer_list);
		    if(send_event > 0) {
		    	bundle.putInt("event", send_event);
		    	bundle.putString("content_id", content_id);
		    }
		    else {
			    	    bundle.putInt("event", 54);
		    }
		    mManager.requestEvent(this, bundle);
	}	    

	/**
	 * The doubles become strings through concatenation, so 37.5 becomes "37.5", and a null
	 * timestamp or provider becomes the string "null".
	 */
	public void setMarkerLocation(double latitude, double longitude, String timestamp, String provider, String address) {

		Log.d(LOGTAG, "setMarkerLocation [ latitude : " + latitude + "\t  longitude : "	+ longitude + "   timestamp : " + timestamp + "]");
		
		this.latitude = "" + latitude;
		this.longitude = "" + longitude;
		this.timestamp = "" + timestamp;
		this.provider = ""+provider;
		this.address = remakeAddressText(latitude, longitude,address);
	}
	
	/**
	 * The sender_observer extra is only logged. The address text is refreshed on every
	 * GET_LOCATION, and for "list_picture" the status line shows a name and the stored timestamp.
	 * The name is the user's own from GuardianPrefs when the main screen was clicked, and
	 * otherwise the requesting observer's name.
	 */
	BroadcastReceiver locationBR = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals(LocationInfoManager.GET_LOCATION)) {
				// location information broadcast > text.
                String obs = intent.getStringExtra("sender_observer");
				Log.d(LOGTAG, "GET_LOCATION:" +observer_list +"," + obs);					
					setInfoTextView(address);
					if(start_type != null && start_type.equals("list_picture")) {						
						mstatus_text .setText(String.format(getResources().getString(R.string.status1)
								,GuardWatcherUtil.getIsMain_clicked()?getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE).getString("myname", ""):GuardWatcherUtil.getInstance_reqObserver(context).getmName()
								,timestamp
								,getResources().getString(R.string.picture)));							
					}
			}
		}
	};
}

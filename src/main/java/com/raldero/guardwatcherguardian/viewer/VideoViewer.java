/*
 * Plays one observer's recorded or live video in an activity built on PeriodViewer, choosing the
 * stream URI from the intent's filepath and the stored streaming type. onCreate checks for a data
 * connection and then sets up views through initComponent, initButton and readIntent. It then
 * registers locationBR for location, stop, shutdown, error and connectivity broadcasts and calls
 * setDataSrc, whose prepared listener captures the MediaPlayer and attaches buffering, seek and
 * completion handlers. start_type ("video_live", "video_file" or "video_fileview") decides which
 * controls show and how pause, resume, completion and back behave. Stop requests go out through
 * commandStopMaster, and requestSuccessWork/requestSuccessWork2 clear master flags, delete queued
 * GCM entries and finish; lifecycle callbacks stop playback, release the player and drop held
 * references.
 */
package com.raldero.guardwatcherguardian.viewer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.GCMStackManager;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.BackKeyController;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.common.LocationInfoManager;
import com.raldero.guardwatcherguardian.common.Observer;
import com.raldero.guardwatcherguardian.util.AlertDialog;
import com.raldero.guardwatcherguardian.util.DownLoadThread;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;

/**
 * Implements OnTouchListener so that the video surface itself consumes touches. Much of the state
 * it works with lives in PeriodViewer fields such as observer_list, start_type, isClick, dlg,
 * networkChanged and mManager, which this class reads and writes directly.
 */
public class VideoViewer extends PeriodViewer implements View.OnTouchListener {

   public static final String LOGTAG = "VideoViewer";

   /**
    * Argument values for mediaplayer_check. 0 asks whether a prepared player exists while the view
    * is not playing, and 1 asks whether it is playing.
    */
   private static final int MEDIAPLAYER_IS_PLAYING_FALSE = 0;
   private static final int MEDIAPLAYER_IS_PLAYING_TRUE = 1;

   /**
    * Assigned only in the prepared listener inside setDataSrc, so it is null until the first
    * stream is prepared and again after releaseMediaPlayer or removeObject. stopPlayBack does not
    * clear it, so it can still point at the view's stopped player.
    */
   MediaPlayer mMediaPlayer;
   /**
    * Created only in readIntent for non-live start types, so during live playback it stays null;
    * each use here checks for null first.
    */
   private PlayerSkinControl m_SkinControl = null;
   /**
    * Counts consecutive buffering updates that report 0 percent and is reset by any nonzero
    * update; the twentieth zero in a row ends playback with an error.
    */
   private int endCount = 0;
   /**
    * The custom video surface; the prepared and error listeners are attached to it in setDataSrc,
    * and its loading callbacks come through loadlistener.
    */
   VideoViewCustom mVideoView;
   ImageView mLoadingBar;
   Button callBtn;
   Button ecallBtn;
   /**
    * content_id, filepath and downpath come straight from the intent. filepath is never rewritten
    * here, because setDataSrc only changes its own parameter.
    */
   String content_id = null;
   String filepath = null;
   String downpath = null;
   Dialog dialog = null;
   ImageView obsvStatusView = null;
   /**
    * Kept as strings because they go straight into intent extras; they are parsed with
    * Double.parseDouble only when the address text is rebuilt, so they must hold numeric text at
    * that point.
    */
   String mlatitude = "0";
   String mlongitude = "0";
   String mtimestamp = "0";
   String address = null;
   /**
    * Static, so the last rebuilt address text is shared by every VideoViewer instance until
    * removeObject clears it.
    */
   static String reAddress = null;
   String camera_direct = null;
   TextView live_text;
   /**
    * Only ever dismissed and cleared here, in the VIDEO_STOP branch and in removeObject.
    */
   private android.app.AlertDialog callfinishDlg = null;
   private BackKeyController mBackKeyController;
   boolean ismapview = false;
   Observer mobserver = null;
   /**
    * Snapshot taken in onCreate of whether the requested observer was master for the video-list
    * service. The VIDEO_STOP handler uses it to choose between hiding the stop button and
    * dismissing callfinishDlg.
    */
   boolean rememberIsMaster_onlyRinging = false;
   /**
    * Set by the first VIDEO_STOP broadcast for the requested observer. Later stops then only clear
    * the GCM entry, and onResume will not restart a live stream once it is set.
    */
   boolean aleadyStopStatus = false;
   private android.app.AlertDialog endStreaming = null;
   TextView mstatus_text;
   android.app.AlertDialog serverErrorDlg = null;
   ImageView map_btn;
   TextView textAddress;
   RelativeLayout layout_Controller;
   LinearLayout mUnlockLayout;
   public SeekBar mUnlockBar;
   Vibrator vibe;

   android.app.AlertDialog networkChangeDlg = null;
   /**
    * Network types from NetworkInfo.getType, with -1 for none. onCreate sets both to the same
    * value; the connectivity broadcast updates the current one and compares, and only the reload
    * dialog's OK moves the previous one forward.
    */
   private int conneted_type = -1;
   private int conneted_type_previous = -1;
   /**
    * Read in onCreate from GuardianPrefs key streaming_type, with rtsp as the default. Any other
    * value makes setDataSrc rewrite rtsp paths ending in sdp or mp4 into HLS playlist URLs for
    * non-live playback.
    */
   private String mStreamingType = null;

   AnimationDrawable mLoadingAni;
   /**
    * Timestamp extra of the recording; it goes into the file status text, into the map intent for
    * non-live types and into relaunch intents.
    */
   String file_timestamp;

   /**
    * windowHandler delays the keep-screen-on flag changes by 3 seconds; setDataSrcRunnable re-runs
    * setDataSrc with whatever filepath holds when it runs.
    */
   private Handler windowHandler = new Handler();
   private Handler setDataSrcHandler = new Handler();
   private DataSrcRunnable setDataSrcRunnable = new DataSrcRunnable();

   /**
    * Lets the screen turn off again; posted 3 seconds after a VIDEO_STOP arrives for the requested
    * observer.
    */
   private Runnable windowClearRunnable = new Runnable() {

      @Override
      public void run() {
         getWindow().clearFlags(
               WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
   };

   /**
    * Keeps the screen on while video is shown; posted 3 seconds after each setDataSrc call with a
    * non-null path. onDestroy clears the flag directly.
    */
   private Runnable windowAddRunnable = new Runnable() {

      @Override
      public void run() {
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
   };

   /**
    * Registered in onCreate for six actions and unregistered in onDestroy. The field is set to
    * null once the receiver is unregistered or abandoned, so later teardown skips a second
    * unregister.
    */
   BroadcastReceiver locationBR = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
         // Only a location sent for the observer this viewer shows updates the coordinates. They
         // are read from LocationInfoManager's shared current location, not from the intent, while
         // the address text comes from the extra.
         if (intent.getAction().equals(LocationInfoManager.GET_LOCATION)) {
            String obs = intent
                  .getStringExtra("sender_observer");
            if (observer_list != null && obs.equals(observer_list)) {

               mlatitude = LocationInfoManager.getCurrentLocation_latitude();
               mlongitude = LocationInfoManager.getCurrentLocation_longitude();
               mtimestamp = LocationInfoManager.getCurrentLocation_timestamp();
               address = intent
                     .getStringExtra("address");
               // remakeAddressText is inherited. Both coordinate strings must parse as doubles
               // here, or Double.parseDouble throws NumberFormatException inside the receiver.
               reAddress = remakeAddressText(
                     Double.parseDouble(mlatitude),
                     Double.parseDouble(mlongitude), address);
               setInfoTextView(reAddress);
            }

         } else if (intent.getAction().equals(
               "com.raldero.guardwatcherguardian.VIDEO_STOP")) {

            Log.e(LOGTAG, "ACTION_RECEIVE_LIVE_VIEDO_STOP");
            String obsEmail = intent
                  .getStringExtra("observer_list");

            // A stop counts only if the observer is known locally and its email matches the
            // observer returned by getInstance_reqObserver, the one this viewer was opened for.
            Observer obs = GuardWatcherUtil.getObserverItem(context,
                  obsEmail);

            if (obs != null) {
               Log.e(LOGTAG, "ACTION_RECEIVE_LIVE_VIEDO_STOP case 1");
               if (obsEmail.equals(GuardWatcherUtil
                     .getInstance_reqObserver(context).getmEmail())) {
                  Log.e(LOGTAG, "ACTION_RECEIVE_LIVE_VIEDO_STOP case 2");
                  // The first stop for this viewer builds the end dialog and tears down playback
                  // and the loading state. Later stops fall through to the else branch and only
                  // drop the queued video-list GCM entry and refresh the list.
                  if (!aleadyStopStatus) {
                     Log.e(LOGTAG, "ACTION_RECEIVE_LIVE_VIEDO_STOP case 3");

                     aleadyStopStatus = true;
                     Log.e(LOGTAG, "ACTION_RECEIVE_LIVE_VIEDO_STOP:"
                           + aleadyStopStatus);
                     // The dialog cannot be cancelled, so the user must press OK, which stops
                     // playback and finishes through onFinish.
                     endStreaming = new AlertDialog.Builder(
                           VideoViewer.this)
                           .setTitle(R.string.notice_message)
                           .setMessage(
                                 obs.getmName()
                                       + getResources()
                                             .getString(
                                                   R.string.stop_reponse_noti_video))
                           .setCancelable(false)
                           .setPositiveButton(
                                 getResources().getString(R.string.OK),
                                 new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                          int id) {

                                       stopPlayBack();
                                       onFinish(VideoViewer.this);
                                    }
                                 }).create();
                     windowHandler.postDelayed(windowClearRunnable, 3000);
                     // Shown for live and video_fileview playback; for video_file, or when
                     // start_type is null, the dialog is built but never shown.
                     if (start_type != null && !start_type.equals("video_file")) {
                        endStreaming.show();
                     }

                     // Removes the queued push for this observer's video-list service, then
                     // refreshes the observer tab list if its adapter exists.
                     GCMStackManager.getInstance(context).deleteGCM(context, obsEmail, "video-list");

                     if (obsTabAdt != null) {
                        obsTabAdt.notifyDataSetChanged();
                     }

                     stopPlayBack();
                     // Complete_noti in live_text works as a marker: setDataSrc and the live
                     // buffering handler check it and will not start the loading animation again.
                     live_text.setText(getResources().getString(
                           R.string.Complete_noti));

                     if (mLoadingBar.getVisibility() == View.VISIBLE) {
                        mLoadingBar.setVisibility(ProgressBar.INVISIBLE);
                        mLoadingBar.invalidate();
                        mLoadingAni.stop();
                     }

                     // If the observer was master when the viewer opened, isClick is set so a
                     // later requestSuccessWork finishes the viewer, and the stop button is
                     // hidden. Otherwise any call-finish dialog is dismissed.
                     if (rememberIsMaster_onlyRinging) {
                        isClick = true;
                        Log.v(LOGTAG, "[5]isClick=" + isClick);
                        mservice_stop.setVisibility(View.GONE);
                     }

                     if (!rememberIsMaster_onlyRinging) {
                        if (callfinishDlg != null) {
                           callfinishDlg.dismiss();
                           callfinishDlg = null;
                        }
                     }
                  }

                  else {
                     Log.e(LOGTAG, "ACTION_RECEIVE_LIVE_VIEDO_STOP case 4");
                     GCMStackManager.getInstance(context).deleteGCM(
                           context, obsEmail, "video-list");

                     if (obsTabAdt != null) {
                        obsTabAdt.notifyDataSetChanged();
                     }
                  }

               }
            }

         } else if (intent.getAction().equals(
               "com.raldero.guardwatcherguardian.VIDEO_LOCATION_LIST")) {

            // A location-list push for the observer this viewer shows is forwarded to
            // GuardianManager, which opens the video-location-list viewer with push_call as its
            // start reason.
            if (intent.getStringExtra("sender_observer").equals(
                  mManager.getObserver_list())) {
               mManager.onStartViewer(mContext,
                     "video-location-list",
                     intent.getStringExtra("sender_observer"), "push_call");
            }

         } else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
            Log.d(LOGTAG, "ACTION_SHUTDOWN ");
            // On device shutdown, if any observer is master, commandStopMaster is sent with that
            // observer's email.
            Observer master = GuardWatcherUtil.existIsMaster(VideoViewer.this);

            if (master != null) {
               String masterMail = master.getmEmail();
               Log.v(LOGTAG, "VideoViewer::ACTION_SHUTDOWN / masterMail : "
                     + masterMail);
               Log.e("[dev_log]", "commandStopMaster[3]");
               commandStopMaster(mContext, masterMail);
            }

         }

         else if (intent
               .getAction()
               .equals("com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_FAIL_SKINCONTROL")) {

            // Sent by mediaplayer_start and mediaplayer_pause when the player throws; it shows
            // fail_videoplay and finishes the viewer.
            setErrorDisplayAndFinish(getResources().getString(
                  R.string.fail_videoplay));

         } else if (intent
               .getAction()
               .equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            // Without a data connection the viewer shows nonetwork_noti and finishes.
            // conneted_type then keeps its last value, so the comparison below usually finds no
            // change.
            boolean connected = isDataConnected();
            Log.d("NEO", "isDataConnected " + connected);
            if (connected)
               conneted_type = isConnectedType();
            else
               setErrorDisplayAndFinish(getResources().getString(
                     R.string.nonetwork_noti));

            // A change of network type stops playback. For example, previous 1 (TYPE_WIFI) and
            // current 0 (TYPE_MOBILE) differ, so one reload dialog appears; networkChanged keeps
            // further broadcasts from showing another dialog until OK is pressed, although
            // stopPlayBack still runs for each of them.
            if (conneted_type != conneted_type_previous) {

               stopPlayBack();

               if (!networkChanged) {
                  networkChanged = true;

                  new AlertDialog.Builder(VideoViewer.this)
                        .setTitle(getText(R.string.notice_message))
                        .setMessage(
                              getResources().getString(
                                    R.string.reload_by_networkchanged))
                        .setNeutralButton(getText(R.string.OK),
                              new DialogInterface.OnClickListener() {

                                 @Override
                                 public void onClick(DialogInterface dialog,
                                       int which) {

                                    // OK makes the new type the baseline and clears networkChanged
                                    // before deciding whether a relaunch is possible.
                                    conneted_type_previous = conneted_type;
                                    networkChanged = false;
                                    if (isNetWork()) {

                                       // Restarts this activity with the same extras so playback
                                       // begins fresh on the new network. first_start is not
                                       // passed, so readIntent does not mark the observer live
                                       // again, and cameratype keeps the rotation.
                                       Intent intent = new Intent(mContext,
                                             VideoViewer.class);
                                       intent.putExtra(
                                             "observer_list",
                                             observer_list);
                                       intent.putExtra(
                                             "filepath",
                                             filepath);
                                       intent.putExtra(
                                             "downpath",
                                             downpath);
                                       intent.putExtra(
                                             "start_type",
                                             start_type);
                                       intent.putExtra(
                                             "content_id",
                                             content_id);
                                       intent.putExtra(
                                             "timestamp",
                                             file_timestamp);
                                       intent.putExtra(
                                             "latitude",
                                             mlatitude);
                                       intent.putExtra(
                                             "longitude",
                                             mlongitude);
                                       intent.putExtra(
                                             "address",
                                             address);
                                       intent.putExtra("cameratype",
                                             camera_direct);

                                       stopPlayBack();
                                       finish();
                                       startActivity(intent);
                                       dlg = null;
                                    } else {
                                       new AlertDialog.Builder(VideoViewer.this)
                                             .setTitle(getText(R.string.notice_message))
                                             .setMessage(
                                                   getText(R.string.nonetwork_noti))
                                             .setNeutralButton(
                                                   getText(R.string.OK), null)
                                             .setCancelable(false).create().show();
                                    }
                                 }
                              }).setCancelable(false).create().show();
               }
            }
         }
      }
   };

   /**
    * VideoViewCustom reports loading state through this listener. The visibility checks keep the
    * animation from being restarted while already shown or stopped while already hidden.
    */
   private VideoViewCustom.LoadingBarListener loadlistener = new VideoViewCustom.LoadingBarListener() {

      @Override
      public void isLoadingbar(boolean state) {
         if (mLoadingBar != null && mLoadingAni != null) {
            if (state) {
               if (mLoadingBar.getVisibility() == View.INVISIBLE) {
                  mLoadingBar.setVisibility(View.VISIBLE);
                  mLoadingBar.invalidate();
                  mLoadingAni.start();
               }
            } else if (mLoadingBar.getVisibility() == View.VISIBLE) {
               mLoadingBar.setVisibility(View.INVISIBLE);
               mLoadingBar.invalidate();
               mLoadingAni.stop();
            }
         }
      }
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      Log.v(LOGTAG, "VideoViewer:: onCreate()");
      // mContext is assigned before anything else because dialogs, GuardianManager calls and
      // commandStopMaster below all use it.
      mContext = this;
      super.onCreate(savedInstanceState);

      // A saved state means the system is recreating the activity. Instead of resuming playback,
      // the viewer ends through onEmergencyFinish and the receiver is dropped; unregisterReceiver
      // throws IllegalArgumentException for a receiver never registered in this instance, and the
      // catch absorbs it.
      if (savedInstanceState != null) {
         Log.v(LOGTAG, "VideoViewer:: onEmergencyFinish() / savedInstanceState!=null");
         GuardWatcherUtil.onEmergencyFinish(VideoViewer.this);

         try {
            if (locationBR != null) {
               unregisterReceiver(locationBR);
               locationBR = null;
            }
         } catch (Exception e) {
            locationBR = null;
         }
      } else
      {

      // requestWindowFeature has to come before setContentView, which follows.
      requestWindowFeature(Window.FEATURE_NO_TITLE);

      GuardWatcherUtil.setVideoContext(this);

      setContentView(R.layout.viewer_video);

      // Everything in the first branch needs a data connection; without one, only the no-network
      // dialog is shown.
      boolean isConnected = isDataConnected();
      Log.e(LOGTAG, "000000000000000000");

      if (isConnected) {
         conneted_type = isConnectedType();
         conneted_type_previous = conneted_type;

         Log.e(LOGTAG, "11111111111111111111");

         // When there is no requested observer, initComponent triggers onEmergencyFinish and
         // returns early. mobserver is then null, so the rest of onCreate is skipped and the
         // receiver is never registered.
         initComponent();
         if (mobserver == null)
            return;

         // Coordinates are first taken from LocationInfoManager; readIntent replaces them when the
         // intent carries latitude or longitude. readIntent must follow initComponent because it
         // changes views found there.
         InitLocation();
         initButton();
         readIntent(getIntent());

         mVideoView.setOnLoadingBarListener(loadlistener);

         try {
            // address here may already be the text rebuilt by readIntent. A NumberFormatException
            // from setInfoTextView is only printed, so the viewer keeps starting.
            setInfoTextView(address);
         } catch (NumberFormatException e) {
            e.printStackTrace();
         }

         vibe = (Vibrator) VideoViewer.this
               .getSystemService(Context.VIBRATOR_SERVICE);

         IntentFilter ifilter = new IntentFilter(
               LocationInfoManager.GET_LOCATION);
         ifilter.addAction("com.raldero.guardwatcherguardian.VIDEO_STOP");
         ifilter.addAction("com.raldero.guardwatcherguardian.VIDEO_LOCATION_LIST");
         ifilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
         ifilter.addAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_FAIL_SKINCONTROL");
         ifilter.addAction(Intent.ACTION_SHUTDOWN);

         // From API 33, a receiver registered at runtime must declare whether it is exported;
         // RECEIVER_NOT_EXPORTED accepts broadcasts only from the system and this app.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(locationBR, ifilter, Context.RECEIVER_NOT_EXPORTED);
         } else {
            registerReceiver(locationBR, ifilter);
         }

         Log.e(LOGTAG, "2222222222222222222");
         // getObserverItem must find observer_list here. The master state is remembered once, for
         // later use by the VIDEO_STOP branch.
         rememberIsMaster_onlyRinging = GuardWatcherUtil.getObserverItem(
               VideoViewer.this, observer_list).ismIsMaster(
               VideoViewer.this, "video-list");

         SharedPreferences prefsPrivate = getSharedPreferences(
               "GuardianPrefs", Context.MODE_PRIVATE);

         mStreamingType = prefsPrivate.getString("streaming_type", "rtsp");

         getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
               WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

         // Starts playback with the path read from the intent; mStreamingType is already set,
         // which setDataSrc needs for non-live paths.
         setDataSrc(filepath);
         Log.e(LOGTAG, "33333333333333333333");

      }

      else {
         // If an observer is master, OK sets isClick, sends a stop for it and stops playback,
         // leaving the success callback to finish the viewer. Without a master, OK stops and
         // finishes right away.
         new AlertDialog.Builder(VideoViewer.this)
               .setTitle(getText(R.string.notice_message))
               .setMessage(getText(R.string.nonetwork_noti))
               .setNeutralButton(getText(R.string.OK),
                     new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                              int which) {
                           Observer master = GuardWatcherUtil
                                 .existIsMaster(VideoViewer.this);

                           if (master != null) {
                              isClick = true;
                              Log.v(LOGTAG, "[3]isClick=" + isClick);
                              String masterMail = master.getmEmail();
                              Log.v(LOGTAG,
                                    "VideoViewer::onBackPressed() / masterMail : "
                                          + masterMail);
                              Log.e(LOGTAG, "commandStopMaster[5]");
                              commandStopMaster(mContext, masterMail);
                              stopPlayBack();
                           } else {
                              stopPlayBack();
                              onFinish(mContext);
                           }

                        }
                     }).setCancelable(false).create().show();
      }
   }}

   /**
    * Shows the stop button only while the requested observer is master for video-list; it needs
    * mobserver and mservice_stop, both set in initComponent before the call.
    */
   private void ifmasterInit()
   {
      if (mobserver.ismIsMaster(this, "video-list")) {
         mservice_stop.setVisibility(View.VISIBLE);
      } else {
         mservice_stop.setVisibility(View.GONE);
      }
   }

   /**
    * Binds views and click handlers and must run before readIntent, which changes visibility on
    * these views. It also hands this activity's gate to GuardianManager; onPause removes the gate
    * and onResume sets it again.
    */
   @Override
   protected void initComponent() {
      mManager = GuardianManager.getInstance(this);
      mManager.setResultGate(this.gate);
      mBackKeyController = new BackKeyController(mContext);
      this.ismapview = false;
      mLoadingBar = (ImageView) findViewById(R.id.video_loading);
      mLoadingBar.setVisibility(ProgressBar.VISIBLE);
      mLoadingBar.requestLayout();
      // The loading image's background must be an AnimationDrawable. setOneShot(false) makes it
      // loop until stop is called.
      mLoadingAni = (AnimationDrawable) mLoadingBar.getBackground();
      mLoadingAni.setOneShot(false);

      myLocationText = (TextView) findViewById(R.id.textAddress);

      mVideoView = (VideoViewCustom) findViewById(R.id.video_play);
      mVideoView.setOnTouchListener(VideoViewer.this);

      // The cameratype extra must be present. "rear" rotates the view by 90 degrees and any other
      // value by 270.
      camera_direct = getIntent().getStringExtra("cameratype");
      if (camera_direct.equals("rear")) {
         mVideoView.setRotation(90);
      } else {
         mVideoView.setRotation(270);
      }

      mstatus_text = (TextView) findViewById(R.id.status_text);
      // Marquee scrolling only runs while the text view is selected.
      mstatus_text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      mstatus_text.setSelected(true);

      mservice_stop = (ImageView) findViewById(R.id.service_stop);
      // Without a requested observer the activity ends at once. locationBR is set to null so that
      // onDestroy skips unregistering a receiver that was never registered.
      mobserver = GuardWatcherUtil.getInstance_reqObserver(this);
      if(mobserver == null){
         Log.d(LOGTAG, "VideoViewer::onEmergencyFinish() - GuardWatcherUtil.getInstance_reqObserver == null");
         GuardWatcherUtil.onEmergencyFinish(VideoViewer.this);
         locationBR = null;
         return;
      }
      mservice_stop.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View view) {

            Log.e(LOGTAG, "onObserverStop!!! = " + isClick);

            // Any open dialog is closed first so that only one confirmation shows at a time; the
            // null check after it therefore always passes.
            if (dlg != null) {
               dlg.dismiss();
               dlg = null;
            }

            if (dlg == null) {
               dlg = new AlertDialog.Builder(mContext)
                     .setTitle(getResources().getString(R.string.confirm_message))
                     .setMessage(
                           String.format(
                                 getResources().getString(R.string.stop_message),
                                 GuardWatcherUtil.getInstance_reqObserver(
                                       mContext).getmName()))
                     .setNegativeButton(getResources().getString(R.string.no),
                           new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface di, int i) {
                                 dlg.cancel();
                                 dlg = null;
                              }
                           })
                     .setPositiveButton(getResources().getString(R.string.yes),
                           new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialoginterface,
                                    int i) {
                                 Log.e(LOGTAG, "commandStopMaster[6]");
                                 // Yes sends commandStopMaster with mobserver's email and clears
                                 // dlg, so the next tap builds a fresh dialog.
                                 commandStopMaster(mContext,
                                       mobserver.getmEmail());
                                 dlg = null;
                              }
                           }).create();

               dlg.setCancelable(false);

               synchronized (dlg) {
                  dlg.show();
               }
            }
         }

      });

      // Shown for live video. Confirming relaunches the whole activity with the current extras
      // when a network is available; otherwise it only shows the no-network notice.
      mservice_reload_onview = (ImageView) findViewById(R.id.service_reload_onview);
      mservice_reload_onview.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View view) {

            if (dlg != null) {
               dlg.dismiss();
               dlg = null;
            }

            if (dlg == null) {
               dlg = new AlertDialog.Builder(mContext)
                     .setTitle(getResources().getString(R.string.confirm_message))
                     .setMessage(
                           getResources().getString(R.string.service_reload_noti))
                     .setNegativeButton(getResources().getString(R.string.no),
                           new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface di, int i) {
                                 dlg.cancel();
                                 dlg = null;
                              }
                           })
                     .setPositiveButton(getResources().getString(R.string.yes),
                           new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialoginterface,
                                    int i) {

                                 // The relaunch carries the same extras as the network-change
                                 // reload. The filepath field still holds the original path,
                                 // because setDataSrc never writes it back.
                                 if (isNetWork()) {
                                    final Intent intent = new Intent(mContext,
                                          VideoViewer.class);
                                    intent.putExtra(
                                          "observer_list",
                                          observer_list);
                                    intent.putExtra(
                                          "filepath",
                                          filepath);
                                    intent.putExtra(
                                          "downpath",
                                          downpath);
                                    intent.putExtra(
                                          "start_type",
                                          start_type);
                                    intent.putExtra(
                                          "content_id",
                                          content_id);
                                    intent.putExtra(
                                          "timestamp",
                                          file_timestamp);
                                    intent.putExtra(
                                          "latitude",
                                          mlatitude);
                                    intent.putExtra(
                                          "longitude",
                                          mlongitude);
                                    intent.putExtra(
                                          "address",
                                          address);
                                    intent.putExtra("cameratype", camera_direct);

                                    stopPlayBack();
                                    finish();
                                    startActivity(intent);
                                    dlg = null;
                                 } else {
                                    new AlertDialog.Builder(VideoViewer.this)
                                          .setTitle(
                                                getText(R.string.notice_message))
                                          .setMessage(
                                                getText(R.string.nonetwork_noti))
                                          .setNeutralButton(
                                                getText(R.string.OK), null)
                                          .setCancelable(false).create().show();
                                 }
                              }
                           }).create();

               dlg.setCancelable(false);

               synchronized (dlg) {
                  dlg.show();
               }
            }
         }

      });

      // Unlike the other two buttons, this one does not dismiss an existing dialog, so a tap while
      // dlg is set builds nothing. Confirming restarts only the stream, through stopPlayBack and
      // setDataSrc.
      mservice_reload = (ImageView) findViewById(R.id.service_reload);
      mservice_reload.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View view) {

            if (dlg == null) {
               dlg = new AlertDialog.Builder(mContext)
                     .setTitle(getResources().getString(R.string.confirm_message))
                     .setMessage(
                           getResources().getString(R.string.service_reload_noti))
                     .setNegativeButton(getResources().getString(R.string.no),
                           new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface di, int i) {
                                 dlg.cancel();
                                 dlg = null;
                              }
                           })
                     .setPositiveButton(getResources().getString(R.string.yes),
                           new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialoginterface,
                                    int i) {

                                 stopPlayBack();
                                 setDataSrc(filepath);
                                 dlg = null;
                              }
                           }).create();
               dlg.setCancelable(false);
               synchronized (dlg) {
                  dlg.show();
               }
            }
         }

      });

      // Runs after mobserver and mservice_stop are both set above.
      ifmasterInit();

      // Made visible for every type here; readIntent hides it again for live video.
      map_btn = (ImageView) findViewById(R.id.map_btn);
      map_btn.setVisibility(View.VISIBLE);
      map_btn.setOnClickListener(
            new View.OnClickListener() {

               @Override
               public void onClick(View v) {
                  onMapView();

               }
            });

      // The positive button calls changeFlashMode(0), which sends flashmode on, and the negative
      // button calls changeFlashMode(1), which sends off.
      mFlashControl = (ImageView) findViewById(R.id.flash_control);
      mFlashControl.setOnClickListener(
            new View.OnClickListener() {

               @Override
               public void onClick(View v) {

                  new AlertDialog.Builder(VideoViewer.this)
                        .setTitle(getResources().getString(R.string.camera_flash))
                        .setMessage(
                              getResources().getString(
                                    R.string.flash_mode_change_noti))
                        .setPositiveButton(getString(R.string.flash_mode_change_on),
                              new DialogInterface.OnClickListener() {

                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                    changeFlashMode(0);
                                 }
                              })
                        .setNegativeButton(
                              getString(R.string.flash_mode_change_off),
                              new DialogInterface.OnClickListener() {

                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                    changeFlashMode(1);
                                 }
                              }).create().show();

               }

            });

      live_text = (TextView) findViewById(R.id.live_text);
      layout_Controller = (RelativeLayout) findViewById(R.id.controllerlayer);

      obsvStatusView = (ImageView) findViewById(R.id.guardian_status);
      getObserverResHeader();
   }

   /**
    * Resets isClick, copies the intent extras into fields and sets up the controls for start_type.
    * When either the latitude or the longitude extra is present, both are read, and both must
    * parse as doubles for the address to be rebuilt.
    */
   private void readIntent(Intent intent) {
      isClick = false;
      Log.d(LOGTAG, "[0]isClick=" + isClick);
      if (intent != null) {

         observer_list = intent
               .getStringExtra("observer_list");
         Log.d(LOGTAG, "VideoViewer::observer_list : " + observer_list);
         filepath = intent.getStringExtra("filepath");
         downpath = intent.getStringExtra("downpath");
         start_type = intent
               .getStringExtra("start_type");
         content_id = intent
               .getStringExtra("content_id");
         file_timestamp = intent
               .getStringExtra("timestamp");
         address = intent.getStringExtra("address");

         if ((intent.getStringExtra("latitude") != null)
               || (intent.getStringExtra("longitude") != null)) {

            mlatitude = intent
                  .getStringExtra("latitude");
            mlongitude = intent
                  .getStringExtra("longitude");
            address = remakeAddressText(Double.parseDouble(mlatitude),
                  Double.parseDouble(mlongitude), address);

         }

         // Only a launch flagged first_start marks the observer live for video; relaunches built
         // in this class leave the flag out.
         if (intent.getBooleanExtra("first_start", false)) {
            GuardWatcherUtil.getObserverItem(this, observer_list).setLive(
                  true, "video");

            if (obsTabAdt != null) {
               obsTabAdt.notifyDataSetChanged();
            }
         }

         Log.e(LOGTAG, "VideoViewer :: mlatitude : " + mlatitude);

         // Live video hides the map button and playback controls and shows reload-on-view and
         // flash. The status2 text names the requested observer.
         if (start_type != null
               && start_type.equals("video_live")) {

            map_btn.setVisibility(View.GONE);
            layout_Controller.setVisibility(View.GONE);
            mservice_reload_onview.setVisibility(View.VISIBLE);
            mFlashControl.setVisibility(View.VISIBLE);

            mstatus_text.setText(String.format(getResources().getString(
                  R.string.status2), GuardWatcherUtil.getInstance_reqObserver(
                  VideoViewer.this).getmName(), getResources().getString(
                  R.string.video)));
         }

         else {
            // File playback gets a PlayerSkinControl over the controller layout. The status1 text
            // names the user from GuardianPrefs "myname" when getIsMain_clicked is set, and the
            // requested observer otherwise.
            live_text.setText(getResources().getString(R.string.File_noti));
            m_SkinControl = new PlayerSkinControl(layout_Controller, this,
                  true);

            mstatus_text.setText(String.format(
                  getResources().getString(R.string.status1),
                  GuardWatcherUtil.getIsMain_clicked() ? this
                        .getSharedPreferences("GuardianPrefs",
                              MODE_PRIVATE).getString("myname", "") : GuardWatcherUtil
                        .getInstance_reqObserver(this).getmName(),
                  file_timestamp, getResources().getString(R.string.video)));

            // start_type must be non-null here. video_fileview clears the observer's video-list
            // master flag, and the stop button is hidden for every non-live type.
            if (start_type.equals("video_fileview"))
               GuardWatcherUtil.getObserverItem(this, observer_list)
                     .setmIsMaster(VideoViewer.this, false, 0,
                           "video-list");
            mservice_stop.setVisibility(View.GONE);

         }

         setObserverHeader_savelist(start_type);
      }
   }

   /**
    * Seeds the coordinates from the shared current location, so they hold values even when the
    * intent carries none.
    */
   private void InitLocation() {
      mlatitude = LocationInfoManager.getCurrentLocation_latitude();
      mlongitude = LocationInfoManager.getCurrentLocation_longitude();
      mtimestamp = LocationInfoManager.getCurrentLocation_timestamp();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);

      return true;
   }

   /**
    * The download item starts a DownLoadThread for downpath under "video/" with content_id; every
    * item is still passed on to the base class.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         case R.id.view_download:
            DownLoadThread mythread = new DownLoadThread(VideoViewer.this,
                  downpath, "video/", content_id);
            mythread.start();
            break;
      }
      return super.onOptionsItemSelected(item);
   }

   /**
    * Puts back the result gate that onPause removed. Live video was stopped in onPause, so it is
    * prepared again from filepath unless a stop arrived; file playback simply resumes the existing
    * stream.
    */
   @Override
   protected void onResume() {
      super.onResume();
      Log.v(LOGTAG, "VideoViewer :: onResume()");

      if (mManager != null) {
         mManager.setResultGate(gate);
      }

      if (start_type != null && start_type.equals("video_live")) {

         // mediaplayer_check(0) needs mMediaPlayer to be set, so nothing restarts before the first
         // prepare. Because stopPlayBack leaves the field set, a live stream stopped in onPause
         // passes this check.
         if (mediaplayer_check(MEDIAPLAYER_IS_PLAYING_FALSE)
               && !aleadyStopStatus) {
            Log.d(LOGTAG, "media re play!!" + aleadyStopStatus);
            setDataSrc(filepath);
         } else {
            Log.d(LOGTAG, "mediaplayer is null!! " + mMediaPlayer);
            Log.d(LOGTAG, "[Resume]else mVideoView.isPlaying()== "
                  + mVideoView.isPlaying());

            Log.d(LOGTAG, "[Resume]else aleadyStopStatus == "
                  + aleadyStopStatus);
         }
      } else if (!isFinishing()
            && mediaplayer_check(MEDIAPLAYER_IS_PLAYING_FALSE)) {
         Log.d(LOGTAG, "media re play!!!");
         mVideoView.start();
      }

   }

   /**
    * Live streams are stopped rather than paused, while files are paused so that onResume can
    * continue from the same position. The slide bar is reset and the call buttons hidden, so the
    * lock shows again on return.
    */
   @Override
   protected void onPause() {
      super.onPause();
      Log.v(LOGTAG, "VideoViewer :: onPause()");
      if (start_type != null && start_type.equals("video_live")) {
         if (!isFinishing()) {
            try {
               if (mediaplayer_check(MEDIAPLAYER_IS_PLAYING_TRUE)) {
                  Log.d(LOGTAG, "media pause!!" + aleadyStopStatus);
                  stopPlayBack();
               }
            } catch (Exception e) {
            }
         }
      } else if (!isFinishing()
            && mediaplayer_check(MEDIAPLAYER_IS_PLAYING_TRUE)) {
         mVideoView.pause();
      }
      if (mUnlockLayout != null)
         mUnlockLayout.setVisibility(View.VISIBLE);
      if (mUnlockBar != null) {
         mUnlockBar.setProgress(0);
         mUnlockBar.setEnabled(true);
         mUnlockBar.setFocusable(true);
         mUnlockBar.setVisibility(View.VISIBLE);
      }
      if (callBtn != null)
         callBtn.setVisibility(View.GONE);
      if (ecallBtn != null)
         ecallBtn.setVisibility(View.GONE);

      // Only while finishing, the end-of-stream dialog is dismissed so that it is not left
      // attached to a closing activity.
      if (isFinishing() && endStreaming != null && endStreaming.isShowing()) {
         endStreaming.dismiss();
         endStreaming = null;
      }
      if (mManager != null) {
         this.mManager.removeResultGate();
      }
      // serverErrorDlg is cleared either way; mediaServerErrorDialog creates a new one when
      // needed.
      if(serverErrorDlg != null)
         serverErrorDlg.dismiss();
      serverErrorDlg = null;
   }

   /**
    * Opens the map only when onMapView set ismapview. The flag is cleared first, so a second call
    * does nothing.
    */
   public void videofilePlayStop(boolean map_click) {
      if (this.ismapview) {
         this.ismapview = false;
         startmapview();
      }
   }

   /**
    * Teardown order: clear keep-screen-on, release the player and the skin control, unregister the
    * receiver, then drop every held reference through removeObject.
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();
      Log.v(LOGTAG, "VideoViewer :: onDestroy()");

      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      releaseMediaPlayer();

      if (m_SkinControl != null)
         m_SkinControl.releaseResource();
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

   /**
    * Stops the player if it is playing, then releases it. VideoView.stopPlayback releases the
    * view's player, after which isPlaying can throw IllegalStateException; the catch then just
    * drops the reference.
    */
   private void releaseMediaPlayer() {
      Log.d(LOGTAG, "releaseMediaPlayer");
      if (mMediaPlayer != null) {
         try {
            if (mMediaPlayer.isPlaying()) {
               mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
         } catch (IllegalStateException e) {
            mMediaPlayer = null;
         }

      }
   }

   /**
    * Drops references to views, dialogs and strings and resets endCount, so the destroyed activity
    * holds nothing. It also clears the static reAddress and the video context registered in
    * onCreate.
    */
   private void removeObject() {
      mMediaPlayer = null;
      m_SkinControl = null;
      mVideoView = null;
      mLoadingBar = null;
      map_btn = null;
      mLoadingAni = null;
      layout_Controller = null;
      textAddress = null;
      endCount = 0;
      content_id = null;
      filepath = null;
      downpath = null;
      dialog = null;
      obsvStatusView = null;
      myLocationText = null;
      mstatus_text = null;
      live_text = null;
      address = null;
      reAddress = null;
      camera_direct = null;
      callfinishDlg = null;
      mBackKeyController = null;
      mobserver = null;
      callBtn = null;
      ecallBtn = null;
      mUnlockLayout = null;
      vibe = null;
      endStreaming = null;
      ismapview = false;
      mContext = null;
      GuardWatcherUtil.setVideoContext(null);
   }

   /**
    * Only a finishing activity is torn down here. An activity that is merely hidden keeps its
    * player, which onPause already paused or stopped.
    */
   @Override
   protected void onStop() {
      Log.d(LOGTAG, "onStop()");
      super.onStop();
      if (isFinishing()) {
         Log.d(LOGTAG, "onStop() isFinishing()");
         stopPlayBack();
         if (m_SkinControl != null)
            m_SkinControl.releaseResource();
         releaseMediaPlayer();
      }
   }

   @Override
   protected void requestSuccessWork() {
      Log.d("[dev_log]", "VideoViewer::requestSuccessWork =" + isClick);
      if (isClick) {
         if (mobserver.ismIsMaster(this, "video-list")) {
            mobserver.setmIsMaster(VideoViewer.this, false, -1, "");
         }

         GCMStackManager.getInstance(VideoViewer.this).deleteGCM(mContext, observer_list, "video-list");

         stopPlayBack();

         onFinish(VideoViewer.this);
      } else {
         if (mobserver.ismIsMaster(this, "video-list")) {
            mobserver.setmIsMaster(VideoViewer.this, false, -1, "");
            mobserver.setmLastEvent("video-stop");
            mobserver.setLive(false, "");

            Intent intent = new Intent();
            intent.setAction("com.raldero.guardwatcherguardian.VIDEO_STOP");
            intent.putExtra("observer_list", observer_list);
            getApplicationContext().sendBroadcast(intent);
            Intent intent02 = new Intent();
            intent02
                  .setAction("com.raldero.guardwatcherguardian.OBSERVERTAB_INFO_CHANGE");
            getApplicationContext().sendBroadcast(intent02);
         }
      }
   }

   @Override
   protected void requestSuccessWork2(String... data) {
      Log.d(LOGTAG, "VideoViewer::requestSuccessWork2=" + isClick);

      GuardianDialog.removeMaster_dismissLoading();
      // This is the same networkChanged flag that the connectivity branch of locationBR sets.
      // Apart from the reload dialog's OK, only this branch resets it, and only when data has an
      // entry.
      if (networkChanged) {
         if (data != null) {
            if (data.length > 0) {
               Log.e(LOGTAG, "remove master ~!!!");
                  String email = data[0].toString();
                  Observer obs = GuardWatcherUtil.getObserverItem(this, email);
                  if (obs != null && obs.ismIsMaster(this, "video-list")) {
                     obs.setmIsMaster(VideoViewer.this, false, -1, "");
                     GCMStackManager.getInstance(VideoViewer.this).deleteGCM(mContext, observer_list, "video-list");
                     obs.setmLastEvent("video-stop");
                     obs.setLive(false, "");

                     Intent refresh = new Intent();
                     refresh
                           .setAction("com.raldero.guardwatcherguardian.OBSERVERTAB_INFO_CHANGE");
                     getApplicationContext().sendBroadcast(refresh);
                  }
                  networkChanged = false;
            }
         }
      } else {
         if (isClick) {

            Log.v(LOGTAG, "VideoViewer :: requestSuccessWork2 / data : " + data
                  + " data.lenght : " + data.length);

            Log.v(LOGTAG, "VideoViewer :: requestSuccessWork2 / data : " + data
                  + " data.lenght : " + data.length);
            if (data != null) {
               if (data.length > 0) {
                  Log.d(LOGTAG,
                        "VideoViewer::requestSuccessWork2 / data[0].toString() : "
                              + data[0].toString());
                  String email = data[0].toString();

                  Observer master = GuardWatcherUtil
                        .existIsMaster(VideoViewer.this);

                  if (master != null) {
                     // The master may be on a service other than video-list, so its own service
                     // name is used both for the GCM deletion and as its last event.
                     String deleteServiceName = master
                           .getMguardianServiceName(this);
                     Log.e(LOGTAG, "VideoViewer::deleteServiceName : "
                           + deleteServiceName);
                     master.setmIsMaster(VideoViewer.this, false, -1, "");
                     GCMStackManager.getInstance(VideoViewer.this).deleteGCM(mContext, email, deleteServiceName);
                     master.setmLastEvent(deleteServiceName);
                     master.setLive(false, "");
                  } else {
                     GCMStackManager.getInstance(VideoViewer.this).deleteGCM(mContext, email, "video-list");
                  }
               }
            }
            stopPlayBack();

            onFinish(VideoViewer.this);
         } else {
            if (data != null) {
               if (data.length > 0) {
                  String email = data[0].toString();
                  Observer obs = GuardWatcherUtil.getObserverItem(this, email);
                  // Any master is cleared here, even one that is not the observer named in
                  // data[0].
                  Observer master = GuardWatcherUtil
                        .existIsMaster(VideoViewer.this);
                  if (master != null)
                     master.setmIsMaster(VideoViewer.this, false, -1, "");
                  if (obs != null) {
                     obs.setmLastEvent("video-stop");
                     obs.setLive(false, "");
                  }
                  Intent intent = new Intent();
                  intent.setAction("com.raldero.guardwatcherguardian.VIDEO_STOP");
                  intent.putExtra("observer_list", email);
                  getApplicationContext().sendBroadcast(intent);
                  Intent refresh = new Intent();
                  refresh.setAction("com.raldero.guardwatcherguardian.OBSERVERTAB_INFO_CHANGE");
                  getApplicationContext().sendBroadcast(refresh);
               }
            }
         }
      }
   }

   @Override
   protected void requestFailWork() {
      Log.d(LOGTAG, "VideoViewer::requestFailWork");
      GuardianDialog.showToast(this, getResources().getString(R.string.no_response));
   }

   @Override
   protected void requestFailWork2() {
      GuardianDialog.showToast(this, getResources().getString(R.string.no_response));
   }

   @Override
   protected void requestViewerData() {
   }

   /**
    * For live and video_fileview playback, back opens a confirmation instead of leaving. With a
    * master present, the message names it and masterMail is passed on, so the popup can act on
    * that observer; video_file or a null start_type leaves normally.
    */
   @Override
   public void onBackPressed() {
      Log.v(LOGTAG, "VideoViewer::onBackPressed()");
      boolean isMaster = false;
      String masterMail = null;

      if (dlg != null) {
         dlg.dismiss();
         dlg = null;
      }

      if (start_type != null
            && (start_type.equals("video_live") || start_type
                  .equals("video_fileview"))) {

         Observer master = GuardWatcherUtil.existIsMaster(VideoViewer.this);
         if (master != null) {
            isMaster = true;
            masterMail = master.getmEmail();
         }
         Log.v(LOGTAG, "VideoViewer::onBackPressed() / masterMail : "
               + masterMail);

         this.onBackkeyMsgPopup(
               getResources().getString(R.string.confirm_message),
               isMaster ? String.format(getResources().getString(
                     R.string.end_of_master_message), GuardWatcherUtil
                     .getObserverName(masterMail)) : getResources()
                     .getString(R.string.out_message), isMaster,
               VideoViewer.this, masterMail);

      } else {

         super.onBackPressed();
      }
   }

   /**
    * Re-reads the requested observer from the stored list, replacing mobserver with it. The stop
    * button shows, and true is returned, only while that observer is master for video-list.
    */
   @Override
   protected boolean statusChangeImg() {
      boolean ret = false;
      mobserver = GuardWatcherUtil.getObserverItem(this, GuardWatcherUtil
            .getInstance_reqObserver(this).getmEmail());
      if (mobserver != null && mobserver.ismIsMaster(this, "video-list")) {
         mservice_stop.setVisibility(View.VISIBLE);
         ret = true;
      } else {
         mservice_stop.setVisibility(View.GONE);
      }
      return ret;
   }

   /**
    * The parameter hides the field, so rewriting it into an HLS URL leaves the filepath field
    * unchanged, and reloads and relaunches start from the original path. A null path ends the
    * viewer with fail_videoplay, and logging its first four characters needs a path of at least
    * four characters.
    */
   public void setDataSrc(String filepath)
   {
      if (filepath != null) {

         Log.v(LOGTAG, "setDataSrc...:" + filepath.substring(0, 4));

         // Live streams are always played from the path as given, whatever streaming_type holds.
         if (start_type != null && start_type.equals("video_live")) {
            Log.v(LOGTAG, "start live video!!!!");

            mVideoView.setVideoURI(Uri.parse(filepath));
         }
         else
            {
               // With the rtsp type, every non-live path is played as given.
               if ( mStreamingType.equals("rtsp") == true) {
                  Log.v(LOGTAG, "setDataSrc... :" + filepath);
                  Log.e(LOGTAG,
                        "VideoViewer :: setVideoURI() RTSP");
                  mVideoView.setVideoURI(Uri.parse(filepath));
               }
               // rtsp file paths are served as HLS playlists when HLS streaming is set
               else if ( filepath.substring(0, 4).equals("rtsp") && filepath.substring(filepath.length() - 3,
                  filepath.length()).equals("sdp")) {
                  filepath = "http"
                        + filepath.substring(4, filepath.length())
                        + "/playlist.m3u8";

                  Log.v(LOGTAG, "setDataSrc... :" + filepath);
                  Log.e(LOGTAG,
                        "VideoViewer :: setVideoURI() HLS");
                  mVideoView.setVideoURI(Uri.parse(filepath));
               }

               else if ( filepath.substring(0, 4).equals("rtsp") && filepath.substring(filepath.length() - 3,
                  filepath.length()).equals("mp4")) {
                  // Same rewrite as the sdp case; only the mp4 suffix test differs.
                  filepath = "http"
                        + filepath.substring(4, filepath.length())
                        + "/playlist.m3u8";

                  Log.v(LOGTAG, "setDataSrc... :" + filepath);
                  Log.e(LOGTAG,
                        "VideoViewer :: setVideoURI() HLS");
                  mVideoView.setVideoURI(Uri.parse(filepath));
               }

               else {
                  // Any other path, including schemes other than rtsp, is played unchanged.
                  Log.v(LOGTAG, "setDataSrc... :" + filepath);
                  Log.e(LOGTAG, "VideoViewer :: setVideoURI() RTSP");
                  mVideoView.setVideoURI(Uri.parse(filepath));
               }
            }

         // Keep-screen-on is applied 3 seconds after each new source is set.
         windowHandler.postDelayed(windowAddRunnable, 3000);

         // Only file playback has a skin control, and its panel is shown again for each new
         // source.
         if (start_type != null
               && !start_type.equals("video_live")
               && m_SkinControl != null) {
            m_SkinControl.setShowControlPanel();
         }

         // Skipped once playback has completed or a stop has arrived, since live_text then holds
         // Complete_noti.
         if (!live_text
               .getText()
               .toString()
               .equals(getResources().getString(R.string.Complete_noti))) {
            mLoadingBar.setVisibility(ProgressBar.VISIBLE);
            mLoadingAni.start();
            mVideoView.requestFocus();
         }

         Log.v(LOGTAG, "setDataSrc...:" + mVideoView.canPause());

         // The listeners are attached again on every call. The player reaches this class only
         // through this callback, so mediaplayer_check and the skin control have no player before
         // the first prepare.
         mVideoView
               .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                  @Override
                  public void onPrepared(MediaPlayer mp) {
                     Log.v(LOGTAG, "ready to play");

                     mLoadingAni.stop();
                     mLoadingBar
                           .setVisibility(ProgressBar.INVISIBLE);

                     mMediaPlayer = mp;

                     if (m_SkinControl != null) {
                        m_SkinControl.setMediaPlayer(mMediaPlayer);
                     }

                     mp.start();
                     // After prepare, the view is given fill-parent layout params so it takes the
                     // whole parent area.
                     mVideoView.setLayoutParams(new LinearLayout.LayoutParams(
                           LinearLayout.LayoutParams.FILL_PARENT,
                           LinearLayout.LayoutParams.FILL_PARENT));

                     mVideoView.invalidate();

                     // The pause button is enabled for everything except live video, including a
                     // null start_type.
                     if ((start_type == null)
                           || !(start_type
                                 .equals("video_live"))) {
                        if (m_SkinControl != null) {
                           m_SkinControl.setPauseBtnVisible();
                        }
                     }

                     // A finished seek hides the loading animation if it is showing.
                     mMediaPlayer
                           .setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                              @Override
                              public void onSeekComplete(MediaPlayer mp) {
                                 Log.v(LOGTAG, "seek complte");

                                 if (mLoadingBar
                                       .getVisibility() == View.VISIBLE) {
                                    mLoadingBar
                                          .setVisibility(ProgressBar.INVISIBLE);
                                    mLoadingBar.invalidate();
                                    mLoadingAni.stop();
                                 }
                              }
                           });

                     mMediaPlayer
                           .setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                              @Override
                              public void onBufferingUpdate(MediaPlayer mp,
                                    int percent) {
                                 Log.v(LOGTAG,
                                       "GuardWatcher setOnBufferingUpdateListener : "
                                             + percent + "%");

                                 // playback fails after 20 consecutive updates without buffered data
                                 if (percent == 0) {
                                    endCount++;

                                    // For example, 19 zero-percent updates followed by 5 percent
                                    // reset endCount to 0. Only the twentieth zero in a row calls
                                    // setErrorDisplayAndFinish, and later zeros push the count
                                    // past 20 without calling it again.
                                    if (endCount == 20)
                                       setErrorDisplayAndFinish(getResources()
                                             .getString(
                                                   R.string.fail_videoplay));
                                 }

                                 else
                                    endCount = 0;

                                 if (start_type != null
                                       && start_type
                                             .equals("video_live")) {

                                    // For live streams, a value under 10 percent shows the loading
                                    // animation unless playback was marked complete, and exactly
                                    // 100 hides it; values from 10 to 99 leave it as it is.
                                    if (percent < 10) {
                                       if (mLoadingBar
                                             .getVisibility() == View.INVISIBLE
                                             && !live_text
                                                   .getText()
                                                   .toString()
                                                   .equals(getResources()
                                                         .getString(
                                                               R.string.Complete_noti))) {
                                          Log.v(LOGTAG, "loading on");
                                          mLoadingBar
                                                .setVisibility(
                                                      ProgressBar.VISIBLE);
                                          mLoadingBar.invalidate();
                                          mLoadingBar
                                                .requestLayout();

                                          mLoadingAni.start();
                                       }
                                    } else if (percent == 100) {
                                       Log.v(LOGTAG, "loading off");
                                       if (mLoadingBar
                                             .getVisibility() == View.VISIBLE) {
                                          mLoadingBar
                                                .setVisibility(
                                                      ProgressBar.INVISIBLE);
                                          mLoadingBar.invalidate();
                                          mLoadingAni.stop();
                                       }
                                    }
                                 }
                              }
                           });

                     mMediaPlayer
                           .setOnInfoListener(new MediaPlayer.OnInfoListener() {

                              @Override
                              public boolean onInfo(MediaPlayer mp, int what,
                                    int extra) {
                                 Log.v(LOGTAG, "what " + what + " extra "
                                       + extra);
                                 // Returning false reports every info event as not handled by this
                                 // listener.
                                 return false;
                              }

                           });

                     // Marks playback complete. When the network type still matches the one from
                     // start, video_file closes with finish() and video_fileview with onFinish;
                     // after a network change, or for live and null types, it only stops and stays
                     // open.
                     mMediaPlayer
                           .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                              @Override
                              public void onCompletion(MediaPlayer mp) {
                                 Log.v(LOGTAG, "onCompletion()   mMediaPlayer stop");
                                 stopPlayBack();

                                 if (mLoadingBar.getVisibility() == View.VISIBLE) {
                                    mLoadingBar.setVisibility(ProgressBar.INVISIBLE);
                                    mLoadingBar.invalidate();
                                    mLoadingAni.stop();
                                 }

                                 live_text.setText(getResources().getString(R.string.Complete_noti));

                                 if (start_type != null && start_type.equals("video_file")) {
                                    if (isConnectedType() == conneted_type) {

                                       stopPlayBack();

                                       finish();
                                    } else
                                       stopPlayBack();

                                 } else if (start_type != null && start_type
                                       .equals("video_fileview")) {
                                    if (isConnectedType() == conneted_type) {
                                       stopPlayBack();
                                       onFinish(mContext);
                                    } else
                                       stopPlayBack();
                                 } else {
                                    stopPlayBack();
                                 }

                                 Log.v(LOGTAG, "[2]isClick=" + isClick);
                              }
                           });
                  }
               });

         // Server-died and unknown errors stop playback and show the media error dialog. Returning
         // false leaves VideoView's own error handling to run as well.
         mVideoView
               .setOnErrorListener(new MediaPlayer.OnErrorListener() {
                  @Override
                  public boolean onError(MediaPlayer mp, final int what,
                        int extra) {
                     Log.v(LOGTAG,
                           "Error : " + what + ", extra : " + extra);
                     if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                        Log.v(LOGTAG,
                              "Media Error, Server Died " + extra);
                        stopPlayBack();
                        mediaServerErrorDialog();
                     } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        Log.v(LOGTAG,
                              "Media Error, Error Unknown " + extra);
                        stopPlayBack();
                        mediaServerErrorDialog();
                     }
                     return false;
                  }
               });
      } else {
         setErrorDisplayAndFinish(getResources().getString(R.string.fail_videoplay));
      }

   }

   /**
    * Reads the filepath field when it runs, not when it is created.
    */
   private class DataSrcRunnable implements Runnable {
      public void run() {
         setDataSrc(filepath);
      }
   }

   protected boolean isRouteDisplayed() {
      return false;
   }

   /**
    * Shows the message as a toast, or a fixed fallback text when it is null, then stops playback
    * and finishes through onFinish.
    */
   public void setErrorDisplayAndFinish(String errString) {
      Log.v(LOGTAG, "setErrorDisplayAndFinish...:(" + errString + ")");

      if (errString != null)
         GuardianDialog.showToast(this, errString);
      else
         GuardianDialog.showToast(this, "VideoViewer Response Error");

      stopPlayBack();
      onFinish(VideoViewer.this);
   }

   /**
    * Down and up touches on the video view return true so they stop there; other actions, such as
    * moves, return false.
    */
   @Override
   public boolean onTouch(View v, MotionEvent event) {
      boolean ret = false;

      Log.v(LOGTAG, "onTouch...:( " + event.getAction());

      switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:

            ret = true;
            break;

         case MotionEvent.ACTION_UP:

            ret = true;
            break;

      }
      return ret;
   }

   /**
    * Called from many paths, often more than once. The skin control is first flagged for release,
    * and exceptions from stopPlayback are only logged, so a failure does not reach the caller.
    */
   private void stopPlayBack() {
      Log.e(LOGTAG, "stopPlayBack = " + mVideoView);
      if (m_SkinControl != null) {
         m_SkinControl.setReleaseFlag(true);
      }

      try {
         if (mVideoView != null)
            mVideoView.stopPlayback();
      } catch (Exception e) {
         Log.e(LOGTAG, "stopPlayBack Exception");
         e.printStackTrace();
      }
   }

   /**
    * Needs a prepared player, since mMediaPlayer is assigned only in the prepared listener.
    */
   public void onStartplay(View view) {
      Log.e(LOGTAG, "onStartplay!!! = ");

      mMediaPlayer.start();
      Log.d("[Guardian-VideoViewer]", "startButton");
   }

   /**
    * Only video_file playback sends a request, carrying content_id and event 72, through
    * GuardianManager; other types do nothing.
    */
   public void onStopplay(View view) {
      Log.e(LOGTAG, "onStopplay!!! = ");

      if (start_type != null && start_type.equals("video_file")) {
         Bundle param = new Bundle();
         param.putString("content_id", content_id);
         param.putInt("event", 72);
         mManager.requestEvent(this, param);
         Log.d("[Guardian-VideoViewer]", "stopButton");
      }
   }

   /**
    * Starts only a player that exists and is not playing. Any exception becomes the
    * NETWORK_ERROR_FAIL_SKINCONTROL broadcast, which locationBR handles by showing fail_videoplay
    * and finishing.
    */
   public void mediaplayer_start() {
      try {
         if (mMediaPlayer != null && (!mMediaPlayer.isPlaying())) {
            Log.v(LOGTAG, "mediaplayer_start()");
            mMediaPlayer.start();
         }
      } catch (Exception e) {
         Log.d(LOGTAG,
               "mediaplayer_start() Exception : sendBroadcast ACTION_RECEIVE_NETWORK_ERROR_FAIL_SKINCONTROL");
         getApplicationContext()
               .sendBroadcast(
                     new Intent(
                           "com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_FAIL_SKINCONTROL"));
      }
   }

   /**
    * Pauses only a player that is playing; failures are reported through the same broadcast as
    * mediaplayer_start.
    */
   public void mediaplayer_pause() {
      try {
         if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            Log.v(LOGTAG, "mediaplayer_pause()");
            mMediaPlayer.pause();
         }
      } catch (Exception e) {
         Log.d(LOGTAG,
               "mediaplayer_pause() Exception : sendBroadcast ACTION_RECEIVE_NETWORK_ERROR_FAIL_SKINCONTROL");
         getApplicationContext()
               .sendBroadcast(
                     new Intent(
                           "com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_FAIL_SKINCONTROL"));
      }
   }

   /**
    * Returns true for 0 when a player was prepared and the view is not playing, and for 1 when the
    * view is playing. Any other argument, or an exception, gives false; both checks need
    * mMediaPlayer to be set, not only the view.
    */
   public boolean mediaplayer_check(int isPlaying_type) {
      boolean ret = false;
      try {
         if (isPlaying_type == MEDIAPLAYER_IS_PLAYING_FALSE) {
            if (mMediaPlayer != null && mVideoView != null && !mVideoView.isPlaying())
               ret = true;

         } else if (isPlaying_type == MEDIAPLAYER_IS_PLAYING_TRUE) {
            if (mMediaPlayer != null && mVideoView != null && mVideoView.isPlaying())
               return true;
         }
      } catch (Exception e) {
         Log.d(LOGTAG, "mediaplayer_check() Exception : media player is null ");
      }
      return ret;
   }

   /**
    * With no active network, getActiveNetworkInfo returns null, the call on it throws, and the
    * catch turns that into false.
    */
   private boolean isDataConnected() {

      try {
         ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

         return connMgr.getActiveNetworkInfo().isConnectedOrConnecting();
      } catch (Exception e) {
         return false;
      }

   }

   /**
    * Returns NetworkInfo.getType of the active network, or -1 when there is none, which matches
    * the starting value of conneted_type.
    */
   private int isConnectedType() {
      ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

      int ret = -1;
      if (networkInfo != null) {
         ret = networkInfo.getType();
      }

      return ret;
   }

   // Wi-Fi link speed, or the mobile network type
   private int isHighBandwidth() {
      // Also stores the active type in conneted_type. Network types other than Wi-Fi and mobile
      // return 0, and there must be an active network, since info is used without a null check.
      ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo info = connMgr.getActiveNetworkInfo();
      Log.d("NEO", "info.getType() " + info.getType());

      conneted_type = info.getType();

      int ret = 0;
      if (info.getType() == ConnectivityManager.TYPE_WIFI) {

         WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
         Log.d("NEO",
               "getSupplicantState() " + wm.getConnectionInfo()
                     .getSupplicantState().toString());
         // WifiInfo reports the link speed in Mbps.
         int linkSpeed = wm.getConnectionInfo().getLinkSpeed();
         ret = linkSpeed;
      }

      else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
         TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
         int networkType = tm.getNetworkType();
         ret = networkType;
      }
      return ret;
   }

   /**
    * Sets up the call and emergency buttons and a slide-to-unlock SeekBar. The call button stays
    * hidden until the bar is slid through its checkpoints, and onPause puts the locked state back.
    */
   public void initButton() {
      callBtn = (Button) findViewById(R.id.buttonCall);
      callBtn.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            Log.d("LocationActivity", "Call request!!! = "
                  + GuardWatcherUtil.getCallNumber());

            // With a stored number, ACTION_CALL dials it directly, which needs the CALL_PHONE
            // permission; without one, an empty dialer opens.
            if (GuardWatcherUtil.getCallNumber() != null) {
               Intent intent = new Intent(Intent.ACTION_CALL, Uri
                     .parse("tel:" + GuardWatcherUtil.getCallNumber()));
               startActivity(intent);
            } else {
               Intent dial = new Intent();
               dial.setAction("android.intent.action.DIAL");
               startActivity(dial);
            }

         }
      });

      ecallBtn = (Button) findViewById(R.id.buttonEmergency);
      ecallBtn.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            EmergencyDialogDefault();
         }
      });

      mUnlockLayout = (LinearLayout) findViewById(R.id.test);

      // The SeekBar must be the first child of the test layout. The second setThumbOffset replaces
      // the fixed 5 with a value from GuardWatcherUtil.
      mUnlockBar = (SeekBar) mUnlockLayout.getChildAt(0);
      mUnlockBar.setThumbOffset(5);
      mUnlockBar.setMax(100);
      mUnlockBar.setThumbOffset(GuardWatcherUtil.getThumbOffset(this));

      // slide unlock: passing through all three checkpoints reveals the call button
      mUnlockBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress,
               boolean fromUser) {
            // Entering 16 to 24 clears all three flags and sets the first, so one drag must pass
            // 16 to 24, then 51 to 64, then 81 to 89. For example, progress 20, 58 and 85 unlocks,
            // while going back to 20 starts over; a fast drag that skips a range leaves its flag
            // unset.
            if (seekBar.getProgress() > 15 && seekBar.getProgress() < 25) {
               mPoint1 = false;
               mPoint2 = false;
               mPoint3 = false;
               mPoint1 = true;

            } else if (seekBar.getProgress() > 50 && seekBar.getProgress() < 65) {
               mPoint2 = true;
            } else if (seekBar.getProgress() > 80 && seekBar.getProgress() < 90) {
               mPoint3 = true;

            }

            // On unlock, the bar is filled, disabled and hidden, the call button appears, the
            // device vibrates for 1000 ms and the flags are cleared for next time.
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
            // Progress never exceeds the maximum of 100, so every release resets the bar to 0 and
            // clears the flags; after an unlock the bar is already hidden.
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
    * OK places a call to the fixed number through ACTION_CALL, and Cancel does nothing. The dialog
    * is kept in the dialog field, which removeObject clears.
    */
   private void EmergencyDialogDefault() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);

      builder.setTitle(R.string.Emergency_Currency)
            .setMessage(R.string.Emergency_Currency_Intro)
            .setPositiveButton(R.string.OK,
                  new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                              .parse("tel:112"));
                        startActivity(intent);
                     }
                  })
            .setNegativeButton(R.string.Cancel,
                  new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {

                     }
                  });
      dialog = builder.create();
      dialog.show();

   }

   /**
    * 0 sends flashmode on and 1 sends off, both with event 264 and the observer email; any other
    * value sends nothing.
    */
   private void changeFlashMode(int on) {
      if (on == 0) {
         Bundle param = new Bundle();
         param.putString("flashmode", "on");
         param.putString("observer_list",
               observer_list);
         param.putInt("event", 264);
         mManager.requestEvent(mContext, param);
      } else if (on == 1) {
         Bundle param = new Bundle();
         param.putString("flashmode", "off");
         param.putString("observer_list",
               observer_list);
         param.putInt("event", 264);
         mManager.requestEvent(mContext, param);
      }
   }

   /**
    * Skipped while the end-of-stream dialog is showing, so a server error after a stop does not
    * add a second dialog. If the master is this viewer's observer, OK sends a stop and leaves
    * finishing to the success callback; a different master, or none, finishes right away.
    */
   private void mediaServerErrorDialog() {
      if (endStreaming == null || !endStreaming.isShowing()) {
         serverErrorDlg = new AlertDialog.Builder(this)
               .setTitle(R.string.error)
               .setMessage(R.string.error_mediaplay)
               .setPositiveButton(R.string.OK,
                     new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                           Observer master = GuardWatcherUtil
                                 .existIsMaster(VideoViewer.this);

                           if (master != null) {
                              isClick = true;
                              Log.v(LOGTAG, "[3]isClick=" + isClick);
                              String masterMail = master.getmEmail();
                              if (masterMail != null && 
                                    observer_list != null &&
                                    masterMail
                                          .equals(observer_list)) {
                                 Log.v(LOGTAG,
                                       "VideoViewer::onBackPressed() / masterMail : "
                                             + masterMail);
                                 Log.e(LOGTAG, "commandStopMaster[7]");
                                 commandStopMaster(mContext,
                                       masterMail);
                                 stopPlayBack();
                              } else {
                                 Log.v(LOGTAG, "masterMail : " + masterMail
                                       + "      observer_list : "
                                       + observer_list);
                                 releaseMediaPlayer();
                                 onFinish(mContext);
                              }
                           } else {
                              stopPlayBack();
                              onFinish(VideoViewer.this);
                           }
                        }
                     }).setCancelable(false).create();
         serverErrorDlg.show();
      }
   }

   /**
    * Only file types open the map, and live video has the map button hidden. ismapview is set
    * before playback stops and startmapview runs.
    */
   public void onMapView() {
      Log.v(LOGTAG, "VideoViewer :: onMapView()");
      if (start_type != null
            && (start_type.equals("video_file") || start_type
                  .equals("video_fileview"))) {
         this.ismapview = true;
         try {
            if (mediaplayer_check(MEDIAPLAYER_IS_PLAYING_TRUE)) {
               stopPlayBack();
            }
         } catch (Exception e) {
            Log.d(LOGTAG, "onMapView() Exception : media player is null");
         }
         startmapview();
      }
   }

   /**
    * Passes map_video_live for live and video_fileview and map_video otherwise, and adds the
    * timestamp only for non-live types. Playback stops and this activity finishes, so returning
    * from the map does not come back to this viewer.
    */
   private void startmapview() {
      Intent intentMapView = new Intent(this, MapViewer.class);
      intentMapView.putExtra("event", 67);

      intentMapView.putExtra("content_id", content_id);
      if (start_type != null
            && (start_type.equals("video_live") || start_type
                  .equals("video_fileview"))) {
         intentMapView.putExtra("start_type",
               "map_video_live");
      } else
         intentMapView.putExtra("start_type",
               "map_video");
      intentMapView.putExtra("latitude", mlatitude);
      intentMapView.putExtra("longitude", mlongitude);

      intentMapView.putExtra("observer_list",
            observer_list);

      if((start_type == null) || !(start_type.equals("video_live")))
         intentMapView.putExtra("timestamp", file_timestamp);
      Log.d(LOGTAG, "Call MapViewer [ content_id : " + content_id);

      stopPlayBack();
      startActivity(intentMapView);
      finish();
   }
}

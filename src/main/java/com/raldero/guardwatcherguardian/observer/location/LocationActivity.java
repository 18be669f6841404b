/*
 * Shows the device's position on a Google map and sends that position to guardians, either once or
 * on a repeating cycle that an alarm ends after one hour. onCreate builds the screen and binds
 * LocManager; when its connection callback fires, init seeds a first position and starts
 * gpsThread, which posts GPS_START to gpsHnalder about once a second on the main thread. Each tick
 * updates the wifi banner and follows the map's my-location fix, and a 60-second Timer raises
 * gpsUiTimer so the marker and address text are redrawn at most once per minute. initButton wires
 * the start, stop, call, map-type and police buttons, and LocationReceiver handles location
 * results, timer expiry, transaction cancel and stop broadcasts. State is shared through static
 * fields of GuardWatcherUtil, and teardown in mServcieStop and onDestroy stops updates, unbinds
 * and stops the service, cancels the alarm and notification and releases the wake lock.
 */
package com.raldero.guardwatcherguardian.observer.location;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.MapActivity;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.ContentsRunnigManager;
import com.raldero.guardwatcherguardian.guardian.ViewPagerMainActivity;
import com.raldero.guardwatcherguardian.observer.common.ObserverManager;
import com.raldero.guardwatcherguardian.observer.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.AlertDialog;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.Log;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends the legacy MapActivity, which requires isRouteDisplayed, but the map actually drawn on
 * is the GoogleMap taken from the MapFragment in the layout.
 */
public class LocationActivity extends MapActivity {

    /**
     * Set to this in onCreate so anonymous listeners and runnables can build intents for
     * ViewPagerMainActivity without qualifying the outer class.
     */
    Context mContext;
    private SharedPreferences mPreferences;
    /**
     * Broadcast intent built by contentsServcieTimer; sender wraps it for the alarm.
     */
    Intent intent_stop;

    /**
     * sender stays null until contentsServcieTimer runs, and every am.cancel call in this class
     * passes whatever sender currently holds, so only the most recently scheduled stop alarm is
     * cancelled.
     */
    AlarmManager am;
    PendingIntent sender;
    /**
     * Seed coordinates chosen by init or by the handler's fallback path; they feed setMove when no
     * fresher fix exists.
     */
    double mLat = 0, mLon = 0;
    private LocManager mLocationManager;
    /**
     * Loop condition for gpsThread and gate for GPS_START work; it turns false only when the
     * handler processes GPS_STOP, which onDestroy posts.
     */
    private boolean mUpdate = true;
    private NotificationManager noti;
    /**
     * Constructed during field initialisation on the thread that creates the activity, so the
     * Handler binds to the main Looper and handleMessage runs on the UI thread even though
     * gpsThread sends the messages.
     */
    private gpsHnalder mHandler = new gpsHnalder();

    private PowerManager powerManger;
    private PowerManager.WakeLock wakeLock;
    private ObserverManager mManager;
    private ContentsRunnigManager runManager;

    private Geocoder mGeocoder;
    /**
     * Address text shown in the address view; setMove and setMoveBroadcast declare locals of the
     * same name, so only init and the handler write this field.
     */
    private String mAddress;
    /**
     * Address from the most recent location broadcast; null when the broadcast failed and
     * getAddress2 could not geocode the point.
     */
    String mBroadAddress;
    /**
     * One row per guardian token from the shared guardian list, filled by getGuardianInfo; only
     * column 0 is written here, columns 1 and 2 are allocated but left null.
     */
    public String[][] guardianInfomation;

    StringTokenizer stok;
    /**
     * Both are set when the activity is opened with the "start" guardian request; the handler
     * reads isTemp on its next GPS_START and clears it, so the request is acted on once.
     */
    boolean isTemp = false;
    boolean isReqTemp = false;
    Dialog dialog = null;
    UiSettings settings = null;
    float mAcc;

    Button loCallBtn, loEmergencyCallBtn;
    LinearLayout mUnlockLayout;
    /**
     * False until setMove has reached the map once; it limits the initial zoom to 15 and the
     * map-type reset to that first call.
     */
    boolean locationStart = false;
    public SeekBar mUnlockBar;
    Vibrator vibe;
    Spinner camera_repeat;
    ImageButton startBtn = null;
    ImageButton mLocationButton;
    /**
     * wifi_info banner; wifiStringMode rewrites or hides it on every tick when the observer opened
     * the screen.
     */
    TextView status_text, mWifi;
    /**
     * Choice index from selectDialog; the paths that start updates reset it to 0 afterwards.
     */
    int mSelect;
    LinearLayout mprogressBar;
    ProgressBar mprogressBarDlg, mprogressBarDlg2;

    /**
     * Value of the "guaurdianReqeust" extra; null means the observer opened the screen, non-null
     * means a guardian request, and "start" additionally triggers the one-time isexcute call.
     */
    private String isGuardian = null;
    /**
     * Passed straight to GoogleMap.setMapType, where 1 is MAP_TYPE_NORMAL and 2 is
     * MAP_TYPE_SATELLITE; the gps_mode button flips between them.
     */
    int gpsTypeMode = 1;
    /**
     * The same id is used for every notify and cancel, so each new ongoing notification replaces
     * the previous one and a single cancel removes it.
     */
    private final int NOTI_IDENTIFIER = 885906;
    /**
     * Label of the selected cycle spinner item; the code picks one-shot versus periodic sending by
     * comparing it with the once and Repeat string resources.
     */
    String camera_repeatStr = null;
    /**
     * True while periodic sending is running; it selects the start button image, changes back-key
     * handling and makes onDestroy report event 265.
     */
    private boolean mRepeatButton = false;
    /**
     * Fires every 60000 ms to raise gpsUiTimer; cancelled in onDestroy.
     */
    public Timer timer = null;
    /**
     * Set when a broadcast already reported event 265 and stopped the service, so onDestroy does
     * not send the event a second time.
     */
    boolean isKillStop = false;
    /**
     * Raised by the timer (first at delay 0, then every minute) and cleared by the handler after a
     * redraw, limiting map redraws to one per minute.
     */
    boolean gpsUiTimer = false;
    /**
     * One-shot flag that lets the handler swap the progress spinner for the start button on the
     * first usable fix.
     */
    boolean isTansButton = true;
    GoogleMap mMap;
    /**
     * Flat list read in triples: name at i, latitude at i+1, longitude at i+2.
     */
    ArrayList<String> policeSearchList = new ArrayList<String>();
    /**
     * True only during a handler tick that obtained a non-null map my-location fix; setMove then
     * takes its coordinates from the map instead of its arguments.
     */
    public boolean ismMapLocation = false;
    /**
     * Set by the back key when GuardWatcherUtil.backPopUp returns false; the delayed runnable in
     * the servicestop branch sends FORCE_LOCATION_STOP only while it is false.
     */
    boolean iskey = false;
    /**
     * Counter passed to setmMapLocation; it runs 1 to 10 and the handler resets it to 0 after
     * reaching 10.
     */
    int mNum = 0;
    /**
     * Number of guardian rows written by getGuardianInfo; bounds the name-joining loop in
     * onCreate.
     */
    int XcallIndex = 0;
    int YcallIndex = 0;
    String gName = null;
    /**
     * Marks the first iteration of that loop so the comma separator is only added before the
     * second and later names.
     */
    boolean isName = true;
    /**
     * Three checkpoints of the unlock slider; the call button appears only when all three are set
     * within one drag.
     */
    boolean mPoint1 = false;
    boolean mPoint2 = false;
    boolean mPoint3 = false;
    String mName = null;
    SharedPreferences mPreferences_guardian_info = null;
    /**
     * Main transaction id captured at creation; onDestroy clears the shared id only if it is still
     * this same String object.
     */
    String localTrID = "";

    /**
     * Snapshot of the map's my-location at the moment a one-shot send is started; logged only.
     */
    double mMaplatTemp;
    double mMaplonTemp;
    WifiManager wifi = null;

    /**
     * Posted with a 2000 ms delay by several paths so a toast or result stays visible briefly
     * before the activity closes.
     */
    private Handler finishHandler = new Handler();
    /**
     * Stops the location service, reopens the guardian main screen when GuardWatcherUtil reports
     * its package activity running, then finishes.
     */
    private Runnable finishRunnable = new Runnable() {
        public void run() {
            mServcieStop();
            if (GuardWatcherUtil.isGuardianPackageActivityIsRunning()) {
                Intent intent = new Intent(mContext, ViewPagerMainActivity.class);
                startActivity(intent);
            }
            finish();
        }
    };

    /**
     * Called once from onCreate after the layout is set; onDestroy unregisters it and nulls the
     * field so a second unregister is skipped.
     */
    private void registerLocationReceiver() {
        Log.d("LocationActivity", "registerLocationReceiver()...");
        IntentFilter filter = new IntentFilter("com.raldero.guardwatcherguardian.servicestop");
        filter.addAction("LOCATION_SERVICE_TIMER_STOP_SECOND");
        filter.addAction("CONTENTS_SERVICE_TIMER_STOP");
        filter.addAction("com.raldero.guardwatcherguardian.location.sender");
        filter.addAction("TIMEOVER_TRANSACTION_CANCEL");
        filter.addAction("com.raldero.guardwatcherguardian.location.activity.stop");
        filter.addAction("POINT_REJECT");
        registerReceiver(LocationReceiver, filter);
    }

    private BroadcastReceiver LocationReceiver = new BroadcastReceiver() {

        // Dispatches on the action string; all branches run on the main thread, so they can touch
        // views and the map directly.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // transaction_id is needed only by the TIMEOVER_TRANSACTION_CANCEL branch, which calls
            // equals on it, so that broadcast must carry the extra.
            String appLive = intent.getStringExtra("service_type");
            String trID = intent.getStringExtra("transaction_id");
            Log.d("LocationActivity", "Intent action : " + action);
            Log.d("LocationActivity", "Intent appLive : " + appLive);
            Log.d("LocationActivity", "Intent trID : " + trID);
            Log.d("LocationActivity", "Intent getMainTrID : " + GuardWatcherUtil.getMainTrID());

            // Full stop requested from outside: reports event 265, saves the requester's name,
            // returns to the main screen, schedules a forced service stop, tears down and
            // finishes.
            if (action.equals("com.raldero.guardwatcherguardian.servicestop")) {
                Bundle bundle = new Bundle();
                bundle.putInt("event", 265);
                mManager.requestEvent(LocationActivity.this, bundle);

                Log.d("LocationActivity", "Location Acivity finish...");
                // Setting isKillStop before finish keeps onDestroy from reporting event 265 again.
                isKillStop = true;

                Log.d("LocationActivity", "mName = " + mName);

                mPreferences = getApplicationContext().getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE);

                // The edit goes through mPreferences_guardian_info, which onCreate opened on the
                // same ObserverPrefs file that mPreferences is reassigned to just above.
                SharedPreferences.Editor ed = mPreferences_guardian_info.edit();
                ed.putString("request_name", mName);

                ed.commit();

                Intent Mainintent = new Intent(LocationActivity.this, ViewPagerMainActivity.class);
                Mainintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(Mainintent);

                Handler mainStartHandler = new Handler();
                // Runs 1000 ms later on the main thread, after this activity has started
                // finishing, and reads iskey at that time rather than now.
                mainStartHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (!iskey) {
                            String forceAction = "FORCE_LOCATION_STOP";
                            Intent forceServiceStop = new Intent();
                            forceServiceStop.setAction(forceAction);
                            sendBroadcast(forceServiceStop);
                        }
                    }
                }, 1000);
                mServcieStop();
                if (GuardWatcherUtil.isGuardianPackageActivityIsRunning()) {
                    Intent tintent = new Intent(mContext, ViewPagerMainActivity.class);
                    startActivity(tintent);
                }
                finish();
            } else if (action.equals("LOCATION_SERVICE_TIMER_STOP_SECOND") || action.equals("CONTENTS_SERVICE_TIMER_STOP")) {
                if (am != null) {
                    am.cancel(sender);
                }
                Toast.makeText(LocationActivity.this, R.string.location_stop_msg_01, Toast.LENGTH_LONG).show();

                Bundle bundle = new Bundle();
                bundle.putInt("event", 265);
                mManager.requestEvent(LocationActivity.this, bundle);

                Log.d("LocationActivity", "Location Acivity finish...");
                isKillStop = true;
                mServcieStop();
                if (GuardWatcherUtil.isGuardianPackageActivityIsRunning()) {
                    Intent tintent = new Intent(mContext, ViewPagerMainActivity.class);
                    startActivity(tintent);
                }
                finish();

            } else if (action.equals("com.raldero.guardwatcherguardian.location.sender")) {
                Log.d("LocationActivity", "ObserverManager.ACTION_LOCATION_SENDER");
                if (mprogressBar != null) {
                    mprogressBar.setVisibility(View.GONE);
                    mprogressBarDlg = null;
                }
                String sLat = intent.getStringExtra("location_lat");
                String sLon = intent.getStringExtra("location_lon");
                String sAcc = intent.getStringExtra("location_acc");
                String sProvider = intent.getStringExtra("location_provider");

                String sGuardianList = intent.getStringExtra("guardian_list");
                String sType = intent.getStringExtra("type");
                String sBroad = intent.getStringExtra("isbBroadcast_req");
                String sForce = intent.getStringExtra("isbForce_req");
                boolean sSucess = intent.getBooleanExtra("isSucess", false);
                String sAddress = intent.getStringExtra("serToAdd");
                Log.d("LocationActivity", "Location sLat = " + sLat);
                Log.d("LocationActivity", "Location sLon = " + sLon);
                Log.d("LocationActivity", "Location sProvider = " + sProvider);
                Log.d("LocationActivity", "Location sGuardianList = " + sGuardianList);
                Log.d("LocationActivity", "Location sType = " + sType);
                Log.d("LocationActivity", "Location sBroad = " + sBroad);
                Log.d("LocationActivity", "Location sForce = " + sForce);
                Log.d("LocationActivity", "Location sSucess = " + sSucess);
                Log.d("LocationActivity", "Location sAddress = " + sAddress);
                // The lat, lon and acc extras are parsed without checks, so a broadcast missing
                // any of them or carrying non-numeric text throws here and ends the receiver
                // before the result is handled.
                setMoveBroadcast(Double.parseDouble(sLat), Double.parseDouble(sLon), Float.parseFloat(sAcc), sProvider, sSucess, sAddress);
                // On success the address view is overwritten with mBroadAddress, which
                // setMoveBroadcast just set from serToAdd, or with the raw latitude and longitude
                // strings when that is null.
                if (sSucess) {
                    Log.d("LocationActivity", "Location sSucess!!!");
                    TextView mText = (TextView) findViewById(R.id.address);
                    if (mBroadAddress != null) {
                        mText.setText(mBroadAddress);
                    } else {
                        mText.setText(getString(R.string.latitude) + sLat + " / " + getString(R.string.longitude) + sLon);
                        Log.d("LocationActivity", "null Point");
                    }
                } else {
                    Log.d("LocationActivity", "Location sFail!!!");
                    Log.d("LocationActivity", "getLocationLifeCycle() == true");
                    // On failure the whole fix is forwarded to ObserverManager as event 41, with
                    // the address re-geocoded by setMoveBroadcast in place of the broadcast's
                    // serToAdd.
                    Bundle bundle = new Bundle();
                    bundle.putInt("event", 41);
                    bundle.putString("latitude", sLat);
                    bundle.putString("longitude", sLon);
                    bundle.putString("accuracy", sAcc);
                    bundle.putString("provider", sProvider);

                    bundle.putString("guardian_list", sGuardianList);
                    bundle.putString("type", sType);
                    bundle.putString("isbBroadcast_req", sBroad);
                    bundle.putString("isbForce_req", sForce);
                    bundle.putString("serToAdd", mBroadAddress);
                    mManager.requestEvent(LocationActivity.this, bundle);
                    // Closes two seconds later only for a one-shot send not started by the
                    // observer: sBroad "nocycle" with sForce "observerself" keeps the screen open,
                    // while "nocycle" with any other force value closes it; both extras must be
                    // present because equals is called on them.
                    if (sBroad.equals("nocycle") && !sForce.equals("observerself")) {
                        finishHandler.postDelayed(finishRunnable, 2000);
                    }
                }
            } else if (action.equals("TIMEOVER_TRANSACTION_CANCEL")) {
                // The shared cancel flag is reset before the id check, so it is cleared even when
                // the cancel belongs to another transaction.
                GuardWatcherUtil.isTransactionIDCancel = false;
                // Only a cancel for the transaction this screen is serving stops it; other
                // transaction ids are ignored.
                if (trID.equals(GuardWatcherUtil.getMainTrID())) {
                    if (am != null) {
                        am.cancel(sender);
                    }
                    Toast.makeText(LocationActivity.this, getString(R.string.Transaction_Is_Canceled_Service_Launch), Toast.LENGTH_LONG).show();
                    finishHandler.postDelayed(finishRunnable, 2000);

                    // Polling for the listed guardians is stopped right away, while the activity
                    // itself closes after the 2000 ms delay.
                    String sGuardianList = intent.getStringExtra("guardian_list");
                    ((GuardWatcherApp) getApplicationContext()).stopPolling_O(sGuardianList);
                }
            } else if (action.equals("com.raldero.guardwatcherguardian.location.activity.stop") || action.equals("POINT_REJECT")) {

                mServcieStop();
                if (GuardWatcherUtil.isGuardianPackageActivityIsRunning()) {
                    Intent tintent = new Intent(mContext, ViewPagerMainActivity.class);
                    startActivity(tintent);
                }
                finish();
            }
        }
    };

    /**
     * Required by MapActivity; no route is drawn, so it reports false.
     */
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Two paths: a restored instance only unregisters and hands off to onEmergencyFinish, while a
     * fresh start builds the whole screen and begins location tracking.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // finish() only requests closing, so the rest of onCreate still runs for an intent
        // carrying isDeath.
        if (getIntent().getBooleanExtra("isDeath", false)) {
            finish();
        }

        // The orientation is locked before super.onCreate so the activity is laid out in portrait
        // from the start.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        mContext = this;
        // In a restored instance the receiver was never registered, so unregisterReceiver throws
        // and the catch nulls the field; either way LocationReceiver ends null and onDestroy skips
        // unregistering it.
        if (savedInstanceState != null) {
            try {
                if (LocationReceiver != null) {
                    unregisterReceiver(LocationReceiver);
                    LocationReceiver = null;
                }
            } catch (Exception e) {
                LocationReceiver = null;
            }
            GuardWatcherUtil.onEmergencyFinish(this);
        } else {

            Log.d("LocationActivity", "LocationActivity OnCreat");
            // Marks the screen as alive for GuardWatcherUtil; onPause and onDestroy set it back to
            // false and onResume sets it true again.
            GuardWatcherUtil.setLocationLifeCycle(true);
            localTrID = GuardWatcherUtil.getMainTrID();
            Log.d("LocationActivity", "LocationActivity localTrID = " + localTrID);

            // Publishes the captured transaction id as the one this location request belongs to.
            GuardWatcherUtil.trIdLocationRequest = localTrID;

            wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // Canceling notification
            noti = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (noti != null) {
                // Removes any ongoing notification left by an earlier periodic run before the
                // screen is rebuilt.
                noti.cancel(NOTI_IDENTIFIER);
            }
            // The requester name is copied here because setRequestName(null) near the end of
            // onCreate clears the shared value.
            mName = GuardWatcherUtil.getRequestName();

            // The no-title feature must be requested before setContentView, otherwise the platform
            // rejects it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.observer_location_main);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Registered only after the layout exists, since several branches of the receiver look
            // up views.
            registerLocationReceiver();

            mprogressBar = (LinearLayout) findViewById(R.id.request_progress);
            mprogressBarDlg = (ProgressBar) findViewById(R.id.progressBar1);
            mprogressBarDlg2 = (ProgressBar) findViewById(R.id.progressBar2);
            ImageView mLegend = (ImageView) findViewById(R.id.legend);
            ImageButton button = (ImageButton) findViewById(R.id.location_start);

            // Initialising the maps library makes BitmapDescriptorFactory usable for the marker
            // icons; a failure is only printed and setup continues.
            try {
                MapsInitializer.initialize(this);
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
            // Static reference used by isexcute to check that the screen still exists; onDestroy
            // sets it back to null.
            GuardWatcherUtil.LocationActivity = this;

            // Default mode is one-shot; cameraUiInit reads this value to choose the spinner's
            // initial selection, so it must be set first.
            camera_repeatStr = getString(R.string.once);

            mManager = ObserverManager.getInstance(this);
            runManager = ContentsRunnigManager.getInstance(this);
            am = (AlarmManager) getSystemService(ALARM_SERVICE);
            vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            isGuardian = getIntent().getStringExtra("guaurdianReqeust");
            Log.d("LocationActivity", "++++=====isGuardian = " + isGuardian);
            Log.d("LocationActivity", "++++=====isName = " + isName);

            mPreferences_guardian_info = getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE);
            // A guardian request leaves the banner as the layout defines it; the observer sees it
            // hidden when wifi is on, or showing the Wifi_on text when wifi is off, and
            // wifiStringMode adjusts it on later ticks.
            if (isGuardian != null) {
                mWifi = (TextView) findViewById(R.id.wifi_info);
                mWifi.setSelected(true);
            } else {
                if (wifi.isWifiEnabled()) {
                    Log.d("LocationActivity", "LocationActivity OnCreat wifi.isWifiEnabled() true");
                    mWifi = (TextView) findViewById(R.id.wifi_info);
                    mWifi.setVisibility(View.GONE);
                } else {
                    Log.d("LocationActivity", "LocationActivity OnCreat wifi.isWifiEnabled() false");
                    mWifi = (TextView) findViewById(R.id.wifi_info);
                    mWifi.setText(R.string.Wifi_on);
                }
                mWifi.setSelected(true);

            }
            Log.d("LocationActivity", "%%%%%%%%%%%%%%% mWifi.getVisibility() = " + mWifi.getVisibility());

            // getGuardianInfo must run before the loop, which walks guardianInfomation up to
            // XcallIndex rows.
            getGuardianInfo();
            if (isGuardian == null) {
                status_text = (TextView) findViewById(R.id.status_text);
                // Joins guardian names with ", ": tokens T1 and T2 that resolve to N1 and N2 give
                // gName "N1, N2"; with no guardian list XcallIndex is 0 and gName stays null.
                for (int i = 0; i < XcallIndex; i++) {

                    if (isName) {
                        gName = GuardWatcherUtil.getFindGuardianName(mPreferences_guardian_info.getString("guardian_list", ""),
                                guardianInfomation[i][0], ";");
                        isName = false;
                    } else {
                        gName = gName + "," + " " + GuardWatcherUtil.getFindGuardianName(mPreferences_guardian_info.getString("guardian_list", ""),
                                guardianInfomation[i][0], ";");

                    }
                }
                // A null name or the NOT_NAME result falls back to the generic Location_send text
                // instead of naming recipients.
                if (gName == null || gName.equals("NOT_NAME")) {
                    status_text.setText(getString(R.string.Location_send));
                } else {
                    status_text.setText(String.format(getResources().getString(R.string.txt_Send_Locaiton_to), gName));
                }
            } else {
                status_text = (TextView) findViewById(R.id.status_text);
                status_text.setText(String.format(getResources().getString(R.string.location_request_msg), GuardWatcherUtil.getRequestName()));
            }
            status_text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            status_text.setSelected(true);

            mGeocoder = new Geocoder(this, Locale.getDefault());

            powerManger = (PowerManager) getSystemService(POWER_SERVICE);
            // A full wake lock keeps the screen and CPU on while tracking; onPause releases it,
            // onResume reacquires it and onDestroy releases it if still held.
            wakeLock = powerManger.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeAlways");
            wakeLock.acquire();
            // Binding is asynchronous: init, which seeds the map and starts gpsThread, runs only
            // when the callback's onConnected fires.
            mLocationManager = LocManager.getInstance(getApplicationContext());
            mLocationManager.bindService();
            LocManager.CallbackEvent callbackEvent = new LocManager.CallbackEvent() {
                @Override
                public void onConnected() {
                    init();
                }
            };
            mLocationManager.setOnCallbackEvent(callbackEvent);

            MapFragment maps = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

            // getMap may return null; later code checks mMap in some places before using it.
            mMap = maps.getMap();
            // initButton must run before cameraUiInit, which hides startBtn for a one-shot
            // guardian request and would find it null otherwise.
            initButton();

            mLegend.setAlpha((float) 0.7);
            if (isGuardian != null) {
                if (mprogressBar != null) {
                    mprogressBar.setVisibility(View.VISIBLE);
                }
                // A "start" request sets isTemp and isReqTemp so the next GPS_START tick calls
                // isexcute once, and tells GuardWatcherUtil a request is running.
                if (isGuardian.equals("start")) {
                    GuardWatcherUtil.isRequestStart = true;
                    isTemp = true;
                    isReqTemp = true;
                }
            } else {
                // The observer's start button stays hidden behind progressBar2 until the handler
                // sees the first usable fix and swaps them.
                mLocationButton = (ImageButton) findViewById(R.id.location_start);
                mLocationButton.setVisibility(View.GONE);
                mprogressBarDlg2.setVisibility(View.VISIBLE);
            }

            cameraUiInit();
            GuardWatcherUtil.setLocationAppStart(true);

            if (savedInstanceState != null) {
                Bundle appState = savedInstanceState.getBundle("DESTROY_SAVE_KEY");
                if (appState != null) {
                    Log.d("LocationActivity", "Activity Destroy save key = " + appState.getString("STATE"));
                }
            }

            if (GuardWatcherUtil.mMainActivity != null) {
            }
            // Clears the shared requester name now that it has been copied into mName.
            GuardWatcherUtil.setRequestName(null);

            // A reservation launch replays the chosen send mode 3000 ms later on the main thread,
            // using the alarm_contents_cycle extra as the cycle.
            if (getIntent().getBooleanExtra("isReservationWork", false)) {
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {

                    public void run() {
                        doReservationTransmission(getIntent().getStringExtra("alarm_contents_cycle"));
                    }
                }, 3000);
            }
        }
    }

    /**
     * Splits the shared guardian list on ";" into guardianInfomation, one row per token with the
     * token in column 0, and counts rows in XcallIndex.
     */
    public void getGuardianInfo() {
        // A null list makes the StringTokenizer constructor throw; the catch then returns, leaving
        // guardianInfomation null and XcallIndex unchanged.
        try {
            stok = new StringTokenizer(GuardWatcherUtil.getLocationGuardianList(), ";");
        } catch (Exception e) {
            if (GuardWatcherUtil.getLocationGuardianList() == null)
                return;
            else {
                stok = new StringTokenizer(GuardWatcherUtil.getLocationGuardianList(), ";");
            }
        }
        // Rows equal the token count and each row has three slots; for "a;b;c" this allocates a
        // 3-by-3 array.
        int[] size = {
                stok.countTokens(),3
        };

        guardianInfomation = (String[][]) Array.newInstance(String.class, size);

        // Writes rows starting at the current XcallIndex, which is 0 when onCreate calls this; for
        // "a;b;c" rows 0 to 2 get a, b and c in column 0 and XcallIndex ends at 3.
        while (stok.hasMoreTokens()) {
            guardianInfomation[XcallIndex++][0] = stok.nextToken();
        }
    }

    /**
     * Stores a small marker bundle under DESTROY_SAVE_KEY alongside the framework's saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("LocationActivity", "__1__runManager.setAppRunPrefer(location_stop) = " + runManager.getAppRunPrefer("location_stop"));
        outState.putBundle("DESTROY_SAVE_KEY", saveState());
    }

    /**
     * saveInstanceState메소드가 호출될때 저장할 정보를 담기 위한
     * 편이 메소드
     */
    private Bundle saveState() {
        // The bundle holds only the STATE entry "Kill".
        Bundle appState = new Bundle();
        appState.putString("STATE", "Kill");
        return appState;
    }

    /**
     * Re-obtains and binds LocManager with the same onConnected callback as onCreate; callers
     * invoke LocManager methods right after this returns, without waiting for onConnected.
     */
    public void getLocationManager() {
        mLocationManager = LocManager.getInstance(getApplicationContext());
        mLocationManager.bindService();
        LocManager.CallbackEvent callbackEvent = new LocManager.CallbackEvent() {
            @Override
            public void onConnected() {
                init();
            }
        };
        mLocationManager.setOnCallbackEvent(callbackEvent);
    }

    /**
     * Fills the cycle spinner from R.array.cycle_setting, where position 0 means once and any
     * other position means Repeat, and keeps camera_repeatStr in step with the selection.
     */
    public void cameraUiInit() {

        camera_repeat = (Spinner) findViewById(R.id.cycle_stting_selector);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.cycle_setting, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        camera_repeat.setAdapter(adapter);

        // The initial selection comes from camera_repeatStr, which onCreate sets to once before
        // calling this.
        if (camera_repeatStr.equals(getResources().getString(R.string.once))) {
            camera_repeat.setSelection(0);
        } else {
            camera_repeat.setSelection(1);
        }

        camera_repeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs after layout, so a selection made through setSelection updates
                // camera_repeatStr only on a later main-thread pass, not at the moment
                // setSelection returns.
                if (view != null) {
                    if (position == 0) {
                        // Hardcoded fallback labels are used only when getResources() returns
                        // null.
                        if (getResources() != null) {
                            camera_repeatStr = getResources().getString(R.string.once);
                        } else {
                            camera_repeatStr = "한번";
                        }
                        ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.spinner_text_color));
                    } else {
                        if (getResources() != null) {
                            camera_repeatStr = getResources().getString(R.string.Repeat);
                        } else {
                            camera_repeatStr = "반복";
                        }
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // For a guardian request the mode is fixed by the requester: one-shot hides the start
        // button, periodic shows the stop image and marks repeating; in both cases the spinner is
        // disabled.
        if (isGuardian != null) {
            if (GuardWatcherUtil.getLocationCycle().equals("nocycle")) {
                startBtn.setVisibility(View.GONE);
            } else {
                mRepeatButton = true;
                camera_repeat.setSelection(1);
                camera_repeatStr = getResources().getString(R.string.Repeat);
                ImageButton mButton = (ImageButton) findViewById(R.id.location_start);
                mButton.setImageDrawable(getResources().getDrawable(R.drawable.location_off));
            }
            camera_repeat.setEnabled(false);
        }
    }

    /**
     * Back-key handling: a guardian "start" request that is one-shot or not repeating swallows the
     * key; while repeating, backPopUp decides; otherwise the default back behaviour runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isGuardian != null && ((GuardWatcherUtil.getLocationCycle().equals("nocycle") && isGuardian.equals("start"))
                        || ((mRepeatButton == false) && isGuardian.equals("start")))) {
                    // back key is consumed while a guardian request is running
                } else {
                    // When backPopUp returns true the method returns false and clears iskey; when
                    // it returns false the key counts as handled and iskey becomes true, which
                    // suppresses the delayed FORCE_LOCATION_STOP in the servicestop branch.
                    if (mRepeatButton) {
                        if (GuardWatcherUtil.backPopUp(LocationActivity.this, "LOCATION")) {
                            result = false;
                            iskey = false;
                        } else {
                            iskey = true;
                        }
                    } else {
                        result = super.onKeyDown(keyCode, event);
                    }
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     * Teardown order: release the transaction and the receiver, stop timers and the map, cancel
     * the alarm, report the stop if needed, clear the notification and wake lock, stop the thread
     * and then the location service.
     */
    @Override
    protected void onDestroy() {
        Log.d("LocationActivity", "LocationActivity OnDestroy");
        // This compares String references, so the shared id is cleared only when it is still the
        // same object captured in onCreate.
        if (localTrID == GuardWatcherUtil.getMainTrID()) {
            GuardWatcherUtil.setMainTrID("");
        }
        GuardWatcherUtil.setLocationLifeCycle(false);
        // Nulling the field after unregistering lets any later path skip a second unregister,
        // which would throw.
        try {
            if (LocationReceiver != null) {
                unregisterReceiver(LocationReceiver);
                LocationReceiver = null;
            }
        } catch (Exception e) {
            LocationReceiver = null;
        }
        // Clears the static flags and the activity reference so no other component sees a request
        // running or reaches this finished screen.
        GuardWatcherUtil.isRequestStart = false;
        GuardWatcherUtil.LocationActivity = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Broadcasts com.raldero.guardwatcherguardian.location.fused.stop to stop the fused
        // location updates.
        Intent locationFusedStop = new Intent();
        locationFusedStop.setAction("com.raldero.guardwatcherguardian.location.fused.stop");
        sendBroadcast(locationFusedStop);

        if (mMap != null) {
            mMap.clear();
            mMap = null;
        }

        if (am != null) {
            am.cancel(sender);
        }

        // Event 265 is reported here only when periodic sending was active and no stop broadcast
        // already reported it (isKillStop).
        if (mRepeatButton && !isKillStop) {
            Bundle bundle = new Bundle();
            bundle.putInt("event", 265);
            mManager.requestEvent(this, bundle);
        }

        if (runManager != null) {
            runManager.setAppRunPrefer("location_stop");
            Log.d("LocationActivity", "__2__runManager.setAppRunPrefer(location_stop) = " + runManager.getAppRunPrefer("location_stop"));
        }

        if (noti != null) {
            // Canceling the notification (pop up)
            noti.cancel(NOTI_IDENTIFIER);
        }

        if (wakeLock.isHeld())
            wakeLock.release();
        // GPS_STOP is delivered through the handler so mUpdate is cleared on the main thread;
        // gpsThread leaves its loop after its current sleep.
        if (this.mHandler != null) {
            mHandler.sendEmptyMessageDelayed(mHandler.GPS_STOP, 1);
        }

        // Same stop sequence as mServcieStop: each step is retried once on a fresh LocManager
        // instance if the first attempt throws, and a second failure is only printed.
        if (mLocationManager != null) {
            try {
                mLocationManager.updateStop();
            } catch (Exception e) {
                mLocationManager = LocManager.getInstance(getApplicationContext());
                try {
                    mLocationManager.updateStop();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }

            try {
                mLocationManager.gpsupdateStop();
            } catch (Exception e) {
                mLocationManager = LocManager.getInstance(getApplicationContext());
                try {
                    mLocationManager.gpsupdateStop();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
            GuardWatcherUtil.setLocationAppStart(false);

            try {
                mLocationManager.unbindService();
                mLocationManager.stopService();
            } catch (Exception e) {
                mLocationManager = LocManager.getInstance(getApplicationContext());
                try {
                    mLocationManager.unbindService();
                    mLocationManager.stopService();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
        // Dropping these references and clearing the shared guardian list and map-location flag
        // keeps a later screen from inheriting this run's state.
        mLocationManager = null;
        mGeocoder = null;
        GuardWatcherUtil.setLocationGuardianList(null);
        GuardWatcherUtil.isLocationMapLocation = false;

        // Stops LocationService directly as well, in addition to the stopService call made through
        // LocManager.
        Intent LocationService = new Intent(this, LocationService.class);
        stopService(LocationService);

        super.onDestroy();

    }

    /**
     * Marks the screen alive again and reacquires the wake lock released in onPause, recreating it
     * first if it was never created.
     */
    @Override
    protected void onResume() {
        Log.d("LocationActivity", "LocationActivity OnResume");
        GuardWatcherUtil.setLocationLifeCycle(true);
        if (wakeLock == null || powerManger == null) {
            powerManger = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManger.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeAlways");
        }

        if (!wakeLock.isHeld())
            wakeLock.acquire();
        super.onResume();
        if (mMap != null) {
            mMap.getUiSettings().setCompassEnabled(true);
        }
    }

    /**
     * Shows the Location_transmission_of_cycle message when the screen goes to the background
     * without finishing.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d("LocationActivity", "LocationActivity onStop");
        if (!isFinishing()) {
            Toast.makeText(this, getString(R.string.Location_transmission_of_cycle), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Releases the wake lock and re-locks the call area: the slider is reset and shown and both
     * call buttons are hidden, so returning to the screen requires unlocking again.
     */
    @Override
    protected void onPause() {
        Log.d("LocationActivity", "LocationActivity OnPause");
        GuardWatcherUtil.setLocationLifeCycle(false);
        if (wakeLock != null)
            wakeLock.release();
        super.onPause();
        if (mUnlockLayout != null) {
            mUnlockLayout.setVisibility(View.VISIBLE);
        }
        if (mUnlockBar != null) {
            mUnlockBar.setProgress(0);
            mUnlockBar.setEnabled(true);
            mUnlockBar.setFocusable(true);
            mUnlockBar.setVisibility(View.VISIBLE);
        }

        if (loEmergencyCallBtn != null && loCallBtn != null) {

            loEmergencyCallBtn.setVisibility(View.GONE);
            loCallBtn.setVisibility(View.GONE);
        }
        if (mMap != null) {
            mMap.getUiSettings().setCompassEnabled(true);
        }
    }

    /**
     * Stops location updates, then GPS updates, clears the app-start flag, then unbinds and stops
     * the service; each step is retried once on a fresh LocManager if it throws, and nothing
     * happens when mLocationManager is null.
     */
    public void mServcieStop() {
        if (mLocationManager != null) {
            try {
                mLocationManager.updateStop();
            } catch (Exception e) {
                mLocationManager = LocManager.getInstance(getApplicationContext());
                try {
                    mLocationManager.updateStop();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
            try {
                mLocationManager.gpsupdateStop();
            } catch (Exception e) {
                mLocationManager = LocManager.getInstance(getApplicationContext());
                try {
                    mLocationManager.gpsupdateStop();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
            GuardWatcherUtil.setLocationAppStart(false);
            try {
                mLocationManager.unbindService();
                mLocationManager.stopService();
            } catch (Exception e) {
                mLocationManager = LocManager.getInstance(getApplicationContext());
                try {
                    mLocationManager.unbindService();
                    mLocationManager.stopService();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks a first position: shared coordinates when both latitude and longitude are non-zero,
     * otherwise the main screen's saved strings, otherwise fixed fallback coordinates with the
     * "receiving location" placeholder.
     */
    private void init() {
        try {
            if (GuardWatcherUtil.getLat() == 0 || GuardWatcherUtil.getlon() == 0) {
                // For example, getLat() returning 0 with both main-screen strings null gives the
                // fixed coordinates, accuracy 0 and the placeholder address.
                if (GuardWatcherUtil.mainAciativity_Latitude == null && GuardWatcherUtil.mainAciativity_Longitude == null) {
                    mLat = 37.56356;
                    mLon = 126.9753777;
                    mAcc = 0;
                    mAddress = getString(R.string.Receive_gps_location_information_two);
                    Log.d("LocationActivity", "__2__mAddress = " + mAddress);
                } else {
                    mLat = Double.parseDouble(GuardWatcherUtil.mainAciativity_Latitude);
                    mLon = Double.parseDouble(GuardWatcherUtil.mainAciativity_Longitude);
                    mAcc = Float.parseFloat(GuardWatcherUtil.mainAciativity_Accuracy);
                    Log.d("LocationActivity", "mLat = " + mLat);
                    Log.d("LocationActivity", "mLon = " + mLon);
                    mAddress = getAddress(mLat, mLon);
                    Log.d("LocationActivity", "__1__mAddress = " + mAddress);
                }

            } else {
                mLat = GuardWatcherUtil.getLat();
                mLon = GuardWatcherUtil.getlon();
                mAcc = GuardWatcherUtil.getAcc();
                mAddress = getAddress(mLat, mLon);
                Log.d("LocationActivity", "__3__mAddress = " + mAddress);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setMyStatusImg(false);
        }


        TextView mLocationText = (TextView) findViewById(R.id.address);
        mLocationText.setText(mAddress.trim());

        // The placeholder address means no real fix yet, so setMove recenters the map without
        // adding a marker.
        if (mAddress.equals(getString(R.string.Receive_gps_location_information_two))) {
            setMove(mLat, mLon, mAcc, mAddress, false);
        } else {
            setMove(mLat, mLon, mAcc, mAddress, true);
        }
        Log.d("LocationActivity", "---1---");
        // Each call of init starts a new gpsThread that keeps posting GPS_START until mUpdate
        // becomes false.
        gpsThread mgpsThread = new gpsThread();
        mgpsThread.start();
        // The timer is rebuilt only while gpsUiTimer is false; its first run comes at delay 0, so
        // the first handler tick with a fix redraws the map right away.
        if (!gpsUiTimer) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    gpsUiTimer = true;
                }
            }, 0, 60000);
        }
    }

    /**
     * Replays the send mode chosen for a reserved launch: "nocycle" follows the start button's
     * one-shot path and then closes after 2000 ms, any other value follows its periodic path;
     * cycle must not be null.
     */
    private void doReservationTransmission(String cycle) {
        if (cycle.equals("nocycle")) {
            camera_repeat.setSelection(0);
        } else {
            camera_repeat.setSelection(1);
        }

        if (cycle.equals("nocycle")) {
            GuardWatcherUtil.setLocationCycle("nocycle");
            GuardWatcherUtil.setLocationForce("observerself");
            try {
                if (mLocationManager == null) {
                    getLocationManager();
                    mLocationManager.oneShotCurrentLocation();
                } else {
                    Log.d("TEST", "mLocationManager.getIsService() = " + mLocationManager.getIsService());
                    // If the bound service reports it is not running, the one-shot send is
                    // abandoned with a retry message and the screen closes.
                    if (mLocationManager.getIsService() == false) {
                        Toast.makeText(getApplicationContext(), R.string.location_try_msg, Toast.LENGTH_LONG).show();
                        if (GuardWatcherUtil.isGuardianPackageActivityIsRunning()) {
                            Intent tintent = new Intent(mContext, ViewPagerMainActivity.class);
                            startActivity(tintent);
                        }
                        finish();
                    } else {
                        mLocationManager.oneShotCurrentLocation();
                        if (mMap != null && mMap.isMyLocationEnabled() && mMap.getMyLocation() != null) {
                            mMaplatTemp = mMap.getMyLocation().getLatitude();
                            mMaplonTemp = mMap.getMyLocation().getLongitude();
                            Log.d("LocationActivity", "++++++mMaplatTemp =" + mMaplatTemp + "   ++++++mMaplonTemp =" + mMaplonTemp);
                        }
                    }
                }
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
            // The one-shot path closes the screen two seconds later whether or not the send was
            // started.
            finishHandler.postDelayed(finishRunnable, 2000);
        } else {
            // 서비스 타이머 시작
            GuardWatcherUtil.setIsObserverSelf_CycleServiceFirstWork(true);
            // Periodic path: an alarm ends the run after one hour, the button shows the stop
            // image, the spinner is locked, an ongoing notification reopens this screen and
            // updateCurrentLocation begins the cycle.
            GuardWatcherUtil.setLocationForce("observerself");
            runOnUiThread(new Runnable() {
                public void run() {
                    contentsServcieTimer("location");
                    mRepeatButton = true;
                    ImageButton mButton = (ImageButton) findViewById(R.id.location_start);
                    mButton.setImageDrawable(getResources().getDrawable(R.drawable.location_off));
                    camera_repeat.setEnabled(false);
                    status_text.setText(String.format(getResources().getString(R.string.txt_Send_Locaiton_to), gName));
                    try {
                        runManager.setAppRunPrefer("location_start");
                        Log.d("LocationActivity", "__4__runManager.setAppRunPrefer(location_start) = " + runManager.getAppRunPrefer("location_start"));
                        noti = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        PendingIntent pintent = PendingIntent.getActivity(LocationActivity.this, 0,
                                new Intent(LocationActivity.this, LocationActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

                        Notification notification = new Notification.Builder(LocationActivity.this)
                                .setContentTitle(getString(R.string.Location_noti))
                                .setContentText(getString(R.string.Location_transmission_of_cycle))
                                .setSmallIcon(R.drawable.location2)
                                .setContentIntent(pintent)
                                .setOngoing(true).getNotification();
                        noti.notify(NOTI_IDENTIFIER, notification);
                        mSelect = 0;
                        if (mLocationManager == null) {
                            getLocationManager();
                            mLocationManager.updateCurrentLocation();
                        } else {
                            mLocationManager.updateCurrentLocation();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Looks up the buttons, slider and map controls in the layout and wires their listeners;
     * onCreate calls it once after the map is obtained.
     */
    private void initButton() {

        startBtn = (ImageButton) findViewById(R.id.location_start);
        startBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no shared guardian list, the saved block_selfsending_guardian_list is split
                // on ";" and each token is passed to setLocationGuardianList in turn.
                if (GuardWatcherUtil.getLocationGuardianList() == null) {
                    mPreferences = getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE);
                    String sendList = mPreferences.getString("block_selfsending_guardian_list", null);
                    if (sendList != null) {
                        StringTokenizer stok = new StringTokenizer(sendList, ";");
                        while (stok.hasMoreTokens()) {
                            GuardWatcherUtil.setLocationGuardianList(stok.nextToken());
                        }
                    }
                }

                // One-shot send: marks the cycle "nocycle" and the force "observerself", then
                // requests a single fix, binding LocManager first when it is null.
                if (camera_repeatStr.equals(getResources().getString(R.string.once))) {

                    GuardWatcherUtil.setLocationCycle("nocycle");
                    GuardWatcherUtil.setLocationForce("observerself");
                    try {
                        if (mLocationManager == null) {
                            getLocationManager();
                            mLocationManager.oneShotCurrentLocation();
                        } else {
                            Log.d("TEST", "mLocationManager.getIsService() = " + mLocationManager.getIsService());
                            if (mLocationManager.getIsService() == false) {
                                Toast.makeText(getApplicationContext(), R.string.location_try_msg, Toast.LENGTH_LONG).show();
                                if (GuardWatcherUtil.isGuardianPackageActivityIsRunning()) {
                                    Intent tintent = new Intent(mContext, ViewPagerMainActivity.class);
                                    startActivity(tintent);
                                }
                                finish();
                            } else {
                                mLocationManager.oneShotCurrentLocation();
                                if (mMap != null && mMap.isMyLocationEnabled() && mMap.getMyLocation() != null) {
                                    mMaplatTemp = mMap.getMyLocation().getLatitude();
                                    mMaplonTemp = mMap.getMyLocation().getLongitude();
                                    Log.d("LocationActivity", "++++++mMaplatTemp =" + mMaplatTemp + "   ++++++mMaplonTemp =" + mMaplonTemp);
                                }
                            }
                        }
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }

                } else if (camera_repeatStr.equals(getResources().getString(R.string.Repeat))) {
                    GuardWatcherUtil.setLocationCycle("cycle");
                    if (mRepeatButton) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog.Builder gsDialog = new AlertDialog.Builder(LocationActivity.this);
                                gsDialog.setTitle(getString(R.string.Exit));
                                gsDialog.setMessage(getString(R.string.Please_Select_The_OK_Button_For_Termination));
                                gsDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                    // For a guardian request OK also finishes the screen, but the
                                    // rest of this handler still runs: alarm cancel, button reset,
                                    // notification cancel, updateStop and event 265.
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (isGuardian != null) {
                                            if (GuardWatcherUtil.isGuardianPackageActivityIsRunning()) {
                                                Intent tintent = new Intent(mContext, ViewPagerMainActivity.class);
                                                startActivity(tintent);
                                            }
                                            finish();
                                        }
                                        if (am != null) {
                                            am.cancel(sender);
                                        }
                                        if (isGuardian != null) {
                                            isGuardian = null;
                                        }
                                        mRepeatButton = false;
                                        ImageButton mButton = ((ImageButton) findViewById(R.id.location_start));
                                        mButton.setImageDrawable(getResources().getDrawable(R.drawable.location_on));
                                        camera_repeat.setEnabled(true);
                                        if (gName == null) {
                                            status_text.setText(String.format(getResources().getString(R.string.txt_Send_Locaiton_to), GuardWatcherUtil.getRequestName()));
                                        } else {
                                            status_text.setText(String.format(getResources().getString(R.string.txt_Send_Locaiton_to), gName));
                                        }
                                        try {
                                            if (noti != null) {
                                                noti.cancel(NOTI_IDENTIFIER);
                                            }
                                            runManager.setAppRunPrefer("location_stop");
                                            Log.d("LocationActivity", "__3__runManager.setAppRunPrefer(location_stop) = " + runManager.getAppRunPrefer("location_stop"));
                                            mLocationManager.updateStop();

                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("event", 265);
                                        mManager.requestEvent(LocationActivity.this, bundle);
                                    }
                                }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create().show();

                            }

                        });
                    } else {
                        // 서비스 타이머 시작
                        GuardWatcherUtil.setIsObserverSelf_CycleServiceFirstWork(true);
                        // Start of a periodic run; same sequence as the periodic branch of
                        // doReservationTransmission, with the first-work flag telling the cycle
                        // service that this run was started by the observer.
                        GuardWatcherUtil.setLocationForce("observerself");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                contentsServcieTimer("location");
                                mRepeatButton = true;
                                ImageButton mButton = (ImageButton) findViewById(R.id.location_start);
                                mButton.setImageDrawable(getResources().getDrawable(R.drawable.location_off));
                                camera_repeat.setEnabled(false);
                                status_text.setText(String.format(getResources().getString(R.string.txt_Send_Locaiton_to), gName));
                                try {
                                    runManager.setAppRunPrefer("location_start");
                                    Log.d("LocationActivity", "__4__runManager.setAppRunPrefer(location_start) = " + runManager.getAppRunPrefer("location_start"));
                                    noti = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    PendingIntent pintent = PendingIntent.getActivity(LocationActivity.this, 0,
                                            new Intent(LocationActivity.this, LocationActivity.class)
                                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                                            0);

                                    Notification notification = new Notification.Builder(LocationActivity.this)
                                            .setContentTitle(getString(R.string.Location_noti))
                                            .setContentText(getString(R.string.Location_transmission_of_cycle))
                                            .setSmallIcon(R.drawable.location2).setContentIntent(pintent)
                                            .setOngoing(true).getNotification();
                                    noti.notify(NOTI_IDENTIFIER, notification);
                                    mSelect = 0;
                                    if (mLocationManager == null) {
                                        getLocationManager();
                                        mLocationManager.updateCurrentLocation();
                                    } else {
                                        mLocationManager.updateCurrentLocation();
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }

                            }

                        });
                    }

                }
            }
        });
        // Stops updates and clears the notification but leaves the alarm and mRepeatButton as they
        // are; the start button is re-enabled.
        ImageButton stopBtn = (ImageButton) findViewById(R.id.location_stop);
        stopBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try {
                    if (noti != null) {
                        // Canceling the notification (pop up)
                        noti.cancel(NOTI_IDENTIFIER);
                    }
                    runManager.setAppRunPrefer("location_stop");
                    Log.d("LocationActivity", "__5__runManager.setAppRunPrefer(location_stop) = " + runManager.getAppRunPrefer("location_stop"));
                    startBtn.setEnabled(true);
                    mLocationManager.updateStop();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        });
        // Dials the first guardian's number with ACTION_CALL, which needs the CALL_PHONE
        // permission, or opens the empty dialer when there is no guardian list; the screen
        // finishes in both cases.
        loCallBtn = (Button) findViewById(R.id.call_start_lo);
        loCallBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GuardWatcherUtil.getLocationGuardianList() != null) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + GuardWatcherUtil.getFindGuardianCallNumber(LocationActivity.this,
                            guardianInfomation[0][0], ";")));
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.DIAL");
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Shows the emergency confirmation; the call happens only after OK.
        loEmergencyCallBtn = (Button) findViewById(R.id.emergencycall_start_lo);
        loEmergencyCallBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EmergencyDialogDefault();
            }
        });
        // The slider is the first child of the R.id.test layout; setMax(100) fixes the scale the
        // checkpoint bands refer to.
        mUnlockLayout = (LinearLayout) findViewById(R.id.test);

        mUnlockBar = (SeekBar) mUnlockLayout.getChildAt(0);
        mUnlockBar.setThumbOffset(5);
        mUnlockBar.setMax(100);

        // Overwrites the offset of 5 set just above with the value from
        // GuardWatcherUtil.getThumbOffset.
        mUnlockBar.setThumbOffset(GuardWatcherUtil.getThumbOffset(this));

        mUnlockBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress cannot exceed the max of 100, so this test holds on every release:
                // lifting the finger returns the thumb to 0 and clears the checkpoints, and an
                // unlock must finish within one drag.
                if (seekBar.getProgress() <= 100) {
                    seekBar.setProgress(0);
                    mPoint1 = false;
                    mPoint2 = false;
                    mPoint3 = false;
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The bar unlocks only after passing all three checkpoints in order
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
                // On unlock the bar jumps to 100, is disabled and hidden, the call button appears,
                // the device vibrates for 1000 ms and the checkpoints are cleared for the next
                // time.
                if (mPoint1 && mPoint2 && mPoint3) {
                    seekBar.setProgress(100);
                    seekBar.setEnabled(false);
                    seekBar.setFocusable(false);
                    mUnlockBar.setVisibility(View.GONE);
                    loCallBtn.setVisibility(View.VISIBLE);
                    vibe.vibrate(1000);
                    mPoint1 = false;
                    mPoint2 = false;
                    mPoint3 = false;
                }
            }

        });
        ImageButton gpsMode = (ImageButton) findViewById(R.id.gps_mode);
        gpsMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Normal becomes satellite (2); any other map type becomes normal (1).
                if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    gpsTypeMode = 2;
                    mMap.setMapType(gpsTypeMode);

                } else {
                    gpsTypeMode = 1;
                    mMap.setMapType(gpsTypeMode);

                }
            }
        });
        Button policeLocation = (Button) findViewById(R.id.safe_area);
        policeLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Markers are added for each triple; the list's size must be a multiple of 3, or
                // get(i + 1) or get(i + 2) runs past the end.
                policeSearchList = null;
                policeSearchList = GuardWatcherUtil.getPoliceList();
                for (int i = 0; i < policeSearchList.size(); i += 3) {
                    setPoliceLocation(Double.parseDouble(policeSearchList.get(i + 1)), Double.parseDouble(policeSearchList.get(i + 2)), policeSearchList.get(i));
                    Log.d("LocationActivity", i + " = address = " + policeSearchList.get(i));
                }
                // After the police markers the camera returns to the shared own position with a
                // marker and zooms to 14, overriding setMove's first-call zoom of 15.
                setMove(GuardWatcherUtil.getLat(), GuardWatcherUtil.getlon(), GuardWatcherUtil.getAcc(), GuardWatcherUtil.getaddress(), true);
                Log.d("LocationActivity", "---2---");
                mMap.moveCamera(CameraUpdateFactory.zoomTo(14));
            }
        });
    }

    /**
     * Schedules a one-shot stop broadcast: "picture" and "location" both get 3600 seconds, e.g. a
     * start at 10:00:00 fires at 11:00:00; any other value leaves time 0 and a null action.
     */
    public void contentsServcieTimer(String contents) {
        int time = 0;
        String actionStr = null;

        if (contents.equals("picture") || contents.equals("location")) {
            time = 3600;
            if (contents.equals("picture")) {
                actionStr = "PICTURE_SERVICE_TIMER_STOP_SECOND";
            } else if (contents.equals("location")) {
                actionStr = "LOCATION_SERVICE_TIMER_STOP_SECOND";
            }
        }
        intent_stop = new Intent();
        intent_stop.setAction(actionStr);
        // Request code 0 and flags 0 make repeated calls return a PendingIntent matching an
        // existing one for the same action, and the field keeps the latest for am.cancel.
        sender = PendingIntent.getBroadcast(this, 0, intent_stop, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, time);
        // RTC does not wake a sleeping device, so the stop broadcast may arrive later than the
        // hour if the device is asleep.
        am.set(AlarmManager.RTC, calendar.getTimeInMillis(), sender);
    }

    /**
     * OK starts an ACTION_CALL to the fixed number in the dialog and then kills this app's process
     * right away; Cancel just closes the dialog.
     */
    private void EmergencyDialogDefault() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Emergency_Currency).setMessage(R.string.Emergency_Currency_Intro)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:112"));
                        startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog = builder.create();
        dialog.show();

    }

    /**
     * Offers one-shot (index 0) or periodic (index 1) sending; mSelect follows the radio choice
     * and OK starts the matching LocManager request.
     */
    private void selectDialog() {
        final String[] items = new String[]{
                getString(R.string.Transferred_once),
                getString(R.string.Periodic_transmission)
        };

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(getString(R.string.Transmission_system_selection));
        ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mSelect = whichButton;
            }
        }).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.e("LocationActivity", "__*********__mSelect = " + mSelect);
                switch (mSelect) {
                    case 0:
                        try {
                            if (mLocationManager == null) {
                                getLocationManager();
                                mLocationManager.oneShotCurrentLocation();
                            } else {
                                mLocationManager.oneShotCurrentLocation();
                            }
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }

                        break;
                    case 1:

                        try {
                            noti = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            PendingIntent pintent = PendingIntent.getActivity(LocationActivity.this, 0,
                                    new Intent(LocationActivity.this, LocationActivity.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                                    0);

                            Notification notification = new Notification.Builder(LocationActivity.this)
                                    .setContentTitle(getString(R.string.Location_noti))
                                    .setContentText(getString(R.string.Location_transmission_of_cycle))
                                    .setSmallIcon(R.drawable.location2).setContentIntent(pintent)
                                    .setOngoing(true).getNotification();
                            noti.notify(NOTI_IDENTIFIER, notification);
                            // For periodic sending the start button is disabled until the stop
                            // button re-enables it.
                            startBtn.setEnabled(false);

                            mSelect = 0;
                            if (mLocationManager == null) {
                                getLocationManager();
                                mLocationManager.updateCurrentLocation();
                            } else {
                                mLocationManager.updateCurrentLocation();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        ab.show();

    }

    /**
     * True when either coordinate is positive: (0, 0) gives false, (-33, 151) gives true, (-33,
     * -70) gives false.
     */
    private boolean checkMyStatus(double lat, double lon) {
        if (lat > 0 || lon > 0)
            return true;
        else
            return false;
    }

    private void setMyStatusImg(boolean status) {
        ImageView myStatus = (ImageView) findViewById(R.id.my_status);
        if (status)
            myStatus.setImageResource(R.drawable.status_online);
        else
            myStatus.setImageResource(R.drawable.status_busy);
    }

    /**
     * Draws a fix from a location broadcast: recenters, chooses the broadcast's address on success
     * or a fresh reverse geocode on failure, writes the address text and adds a marker whose icon
     * and label depend on the provider.
     */
    private void setMoveBroadcast(double lat, double lon, float acc, String bProvider, boolean bSucess, String bAddress) {
        String time = getCurrentTime();
        mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lon)));
        if (bSucess) {
            mBroadAddress = bAddress;
        } else {
            mBroadAddress = getAddress2(lat, lon);
        }
        Log.d("LocationActivity", "++++++setMoveBroadcast mAddress = " + mBroadAddress);
        String mAddress;
        // With no address the text becomes the formatted lat_long_position string built from the
        // coordinates.
        if (mBroadAddress == null) {
            Log.d("LocationActivity", "mBroadAddress is null");
            mAddress = String.format(getResources().getString(R.string.lat_long_position), lat, lon);
        } else {
            mAddress = mBroadAddress;
        }
        Log.d("LocationActivity", "++++++setMoveBroadcast bProvider = " + bProvider);
        TextView mText = (TextView) findViewById(R.id.address);
        mText.setText(mAddress);
        // Only the exact value "GPS_PROVIDER" gets the GPS icon; any other non-null provider is
        // drawn as network. A snippet reads e.g. "[gps/14:05:09] " then the accuracy label and ":
        // 12.5m" for acc 12.5, while acc 0 shows the provider note instead.
        if (bProvider.equals("GPS_PROVIDER")) {
            mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title(mAddress)
                    .snippet("[gps/" + time + "]" + " " + ((acc > 0) ? (getString(R.string.Location_accuracy) + " : " + acc + "m") : (": " + getString(R.string.GPS_accurate_location_information_than_the_Network))))
                    .draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.large_gps_on))).showInfoWindow();
        } else {
            mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title(mAddress)
                    .snippet("[network/" + time + "]" + " " + ((acc > 0) ? (getString(R.string.Location_accuracy) + " : " + acc + "m") : (": " + getString(R.string.Network_than_the_GPS_location_information_may_be_inaccurate))))
                    .draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.large_base_station_on))).showInfoWindow();
        }

    }

    /**
     * Reverse-geocodes to at most one Address and joins all its lines, each followed by a space;
     * one address with lines L0 and L1 gives "L0 L1 ".
     */
    private String getAddress(double lat, double lon) {

        List<Address> addresses = null;
        String addressString = null;
        Geocoder gc = new Geocoder(this, Locale.getDefault());
        try {
            addresses = gc.getFromLocation(lat, lon, 1);
            StringBuffer address = new StringBuffer();
            for (Address addr : addresses) {
                int index = addr.getMaxAddressLineIndex();
                for (int i = 0; i <= index; i++) {
                    address.append(addr.getAddressLine(i));
                    address.append(" ");
                }
            }
            addressString = address.toString();
        } catch (IOException e) {
            e.printStackTrace();
            addressString = null;
            Log.e("LocationActivity", "###getAddress IOException lat:" + lat + ",lon:" + lon);
        }
        Log.d("LocationActivity", "addressString1..." + addressString);
        if (addressString == null) {
            addressString = String.format(getResources().getString(R.string.lat_long_position), lat, lon);
        }
        return addressString;
    }

    /**
     * Same lookup as getAddress but returns null on IOException, leaving the fallback to
     * setMoveBroadcast.
     */
    private String getAddress2(double lat, double lon) {

        String addressString = null;
        Geocoder gc = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = null;
            addresses = gc.getFromLocation(lat, lon, 1);
            StringBuffer address = new StringBuffer();
            for (Address addr : addresses) {
                int index = addr.getMaxAddressLineIndex();
                for (int i = 0; i <= index; i++) {
                    address.append(addr.getAddressLine(i));
                    address.append(" ");
                }
            }
            addressString = address.toString();

        } catch (IOException e) {
            e.printStackTrace();
            addressString = null;
            Log.e("LocationActivity", "###getAddress2 IOException lat:" + lat + ",lon:" + lon);
        }
        Log.d("LocationActivity", "addressString2..." + addressString);
        return addressString;
    }

    /**
     * 24-hour clock with zero padding, e.g. 9:05:03 becomes "09:05:03"; used in the broadcast
     * marker snippet.
     */
    private String getCurrentTime() {
        Calendar cal = Calendar.getInstance();
        String timeToString = String.format("%02d:%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND));
        return timeToString;
    }

    /**
     * Central map update: recenters on the position, adds a provider-specific marker when isMark
     * is true, writes the address text and, on its first successful call, zooms to 15 and enables
     * the map's zoom controls and my-location layer.
     */
    private void setMove(double lat, double lon, float acc, String mAddress, boolean isMark) {
        String time = null;
        String isProvider = GuardWatcherUtil.getIsProvider_Location();
        String mLocationAddress = mAddress;
        Log.d("LocationActivity", "__4__mAddress = " + mLocationAddress);
        Log.d("LocationActivity", "__5__mAddress = " + lat);
        Log.d("LocationActivity", "__6__mAddress = " + lon);

        // The marker time comes from LocManager; any exception, including a null mLocationManager,
        // gives "unknown".
        try {
            mLocationManager.getCurrentDate();
            time = mLocationManager.getCurrentTime();

        } catch (Exception e) {
            e.printStackTrace();
            time = "unknown";
        }
        Log.d("LocationActivity", "__7__mAddress = " + ismMapLocation);

        // ismMapLocation is true only during a handler tick that has already checked
        // getMyLocation() for null, so the arguments are replaced by the map's own fix and its
        // address.
        if (ismMapLocation) {
            lat = mMap.getMyLocation().getLatitude();
            lon = mMap.getMyLocation().getLongitude();
            acc = mMap.getMyLocation().getAccuracy();

            mLocationAddress = getAddress(lat, lon);
            Log.d("LocationActivity", "__8__mAddress = " + mLocationAddress);

        }
        if (mMap != null) {

            try {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lon)));
                Log.d("LocationActivity", "__9__mAddress = " + lat);
                Log.d("LocationActivity", "__10__mAddress = " + lon);

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            Log.d("LocationActivity", "++++++isProvider =" + isProvider);
            if (mLocationAddress == null) {
                mLocationAddress = getString(R.string.Receive_gps_location_information_two);
                Log.d("LocationActivity", "__11__mAddress LocationAddress == null");

            }
            // Provider "gps" gets the GPS icon; any other value gets the base-station icon.
            if (isMark) {
                if (isProvider.equals("gps")) {
                    mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title(mLocationAddress.trim())
                            .snippet("[" + isProvider + "/" + time + "]" + " " + ((acc > 0) ? (getString(R.string.Location_accuracy) + " : " + acc + "m") : (": " + getString(R.string.GPS_accurate_location_information_than_the_Network))))
                            .draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.large_gps_on))).showInfoWindow();
                } else {
                    mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title(mLocationAddress.trim())
                            .snippet("[" + isProvider + "/" + time + "]" + " " + ((acc > 0) ? (getString(R.string.Location_accuracy) + " : " + acc + "m") : (": " + getString(R.string.Network_than_the_GPS_location_information_may_be_inaccurate))))
                            .draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.large_base_station_on))).showInfoWindow();
                }
            }

            Log.d("LocationActivity", "++++++LocationAddress =" + mLocationAddress);
            TextView mLocationText = (TextView) findViewById(R.id.address);
            mLocationText.setText(mLocationAddress.trim());

            // Later calls keep the user's zoom and map type; only the first forces zoom 15 and
            // normal type.
            if (!locationStart) {
                mMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                gpsTypeMode = 1;
            }
            mMap.setMapType(gpsTypeMode);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            // Enabling the my-location layer is what lets the handler read getMyLocation(), so the
            // map-fix path in gpsHnalder works only after the first setMove.
            mMap.setMyLocationEnabled(true);
            locationStart = true;
        }
    }

    /**
     * Adds a police marker with its name as title and recenters on it; no snippet or info window
     * is shown.
     */
    private void setPoliceLocation(double lat, double lon, String mAddress) {
        mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lon)));
        mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title(mAddress.trim()).draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.police_map_icon)));
    }

    /**
     * Receives what=1 (GPS_START) from gpsThread about once a second and what=2 (GPS_STOP) from
     * onDestroy.
     */
    public class gpsHnalder extends Handler {
        public final int GPS_START = 1;
        public final int GPS_STOP = 2;
        public boolean isAddress = false;

        /**
         * GPS_START updates the wifi banner, follows the map fix, redraws once per timer period
         * and handles a pending guardian "start" request; GPS_STOP ends the loop.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GPS_START:
                    if (mUpdate) {
                        wifiStringMode();
                        ismMapLocation = false;
                        // A map fix is shared with GuardWatcherUtil along with the counter and
                        // accuracy, and the camera follows it on every tick.
                        if (mMap != null && mMap.isMyLocationEnabled() && mMap.getMyLocation() != null) {

                            mNum++;

                            GuardWatcherUtil.setmMapLocation(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude(), mNum, mMap.getMyLocation().getAccuracy());

                            try {
                                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude())));
                            } catch (Exception e) {
                                Log.e("LocationActivity", "moveCamera Error");
                                e.printStackTrace();
                            }

                            // Keeps the counter in 1..10: after a tick passes 10 it becomes 0, so
                            // the next tick sends 1.
                            if (mNum >= 10) {
                                mNum = 0;
                            }
                            Log.d("LocationActivity", "mMap.getMyLocation() != null");
                            ismMapLocation = true;
                            GuardWatcherUtil.isLocationMapLocation = true;
                        }

                        // Work continues only when the service flagged a new location state or the
                        // map supplied a fix this tick.
                        if (GuardWatcherUtil.getlocationState() || ismMapLocation) {
                            Log.d("LocationActivity", "GuardWatcherUtil.getlocationState() = " + GuardWatcherUtil.getlocationState());
                            Log.d("LocationActivity", "isTansButton = " + isTansButton);
                            Log.d("LocationActivity", "ismMapLocation = " + ismMapLocation);
                            Log.d("LocationActivity", "isGuardian = " + isGuardian);

                            // First usable fix in observer mode: hide progressBar2 and show the
                            // start button, only once.
                            if ((isTansButton) && (isGuardian == null)) {
                                if (mprogressBarDlg2 != null && mLocationButton != null) {
                                    mprogressBarDlg2.setVisibility(View.GONE);
                                    mLocationButton.setVisibility(View.VISIBLE);
                                }
                                isTansButton = false;
                            }
                            // Redraw once per timer period and only when not sending periodically,
                            // choosing the map fix, then non-zero shared coordinates, then the
                            // main screen's saved strings, then the fixed fallback without a
                            // marker.
                            if (gpsUiTimer) {
                                if (!mRepeatButton) {
                                    if (ismMapLocation) {
                                        setMove(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude(), mMap.getMyLocation().getAccuracy(), getAddress(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude()), true);
                                        Log.d("LocationActivity", "---3---");
                                    } else {

                                        if (GuardWatcherUtil.getLat() != 0 && GuardWatcherUtil.getlon() != 0) {
                                            // A shared address is reused when present; otherwise
                                            // the shared coordinates are geocoded.
                                            if (GuardWatcherUtil.getLat() != 0 && GuardWatcherUtil.getlon() != 0 && GuardWatcherUtil.getaddress() == null) {

                                                mAddress = getAddress(GuardWatcherUtil.getLat(), GuardWatcherUtil.getlon());
                                            } else {
                                                mAddress = GuardWatcherUtil.getaddress();
                                            }
                                            setMove(GuardWatcherUtil.getLat(), GuardWatcherUtil.getlon(), GuardWatcherUtil.getAcc(), mAddress, true);
                                            Log.d("LocationActivity", "---5---");
                                        } else {

                                            if (GuardWatcherUtil.mainAciativity_Latitude == null && GuardWatcherUtil.mainAciativity_Longitude == null) {
                                                mLat = 37.56356;
                                                mLon = 126.9753777;
                                                mAcc = 0;
                                                mAddress = getString(R.string.Receive_gps_location_information_two);
                                                setMove(mLat, mLon, mAcc, mAddress, false);
                                            } else {
                                                mLat = Double.parseDouble(GuardWatcherUtil.mainAciativity_Latitude);
                                                mLon = Double.parseDouble(GuardWatcherUtil.mainAciativity_Longitude);
                                                mAcc = Float.parseFloat(GuardWatcherUtil.mainAciativity_Accuracy);
                                                mAddress = getAddress(mLat, mLon);

                                                setMove(mLat, mLon, mAcc, mAddress, true);
                                            }
                                            Log.d("LocationActivity", "---4---");
                                        }
                                    }
                                }
                                gpsUiTimer = false;
                            }
                            // The status icon follows the shared coordinates, and resetting the
                            // location state makes the next redraw wait for a fresh report.
                            setMyStatusImg(checkMyStatus(GuardWatcherUtil.getLat(), GuardWatcherUtil.getlon()));
                            GuardWatcherUtil.setlocationState(false);
                            ismMapLocation = false;
                        }

                    }

                    // Runs once after a guardian "start" request: a one-shot cycle passes true and
                    // isexcute does nothing, while a periodic cycle records location_start and
                    // isexcute posts the notification and starts updates.
                    if (isTemp) {
                        boolean temp = false;
                        if (GuardWatcherUtil.getLocationCycle().equals("nocycle")) {
                            temp = true;
                        } else {
                            runManager.setAppRunPrefer("location_start");
                            Log.d("LocationActivity", "__6__runManager.setAppRunPrefer(location_start) = " + runManager.getAppRunPrefer("location_start"));
                        }
                        if (temp == false) {
                            mSelect = 0;
                        }
                        isexcute(temp);
                        isTemp = false;
                    }
                    break;
                // Only clears mUpdate; gpsThread notices on its next loop check and any GPS_START
                // already queued skips the mUpdate-gated part.
                case GPS_STOP:
                    Log.w("LocationActivity", "Thread location_STOP");
                    mUpdate = false;
                    break;
            }

        }
    }

    /**
     * Observer mode only: wifi on with once hides the banner; wifi on with Repeat shows
     * Wifi_on_off; wifi off with once shows Wifi_on; wifi off with Repeat shows Wifi_on_off.
     */
    public void wifiStringMode() {
        if (isGuardian == null) {
            try {
                if (wifi.isWifiEnabled()) {
                    Log.d("LocationActivity", "wifiStringMode() wifi on");
                    if (camera_repeatStr.equals(getResources().getString(R.string.once))) {
                        Log.d("LocationActivity", "wifiStringMode() wifi on__1__");
                        if (mWifi.getVisibility() == View.VISIBLE) {
                            Log.d("LocationActivity", "wifiStringMode() wifi on__2__");
                            mWifi.setVisibility(View.GONE);
                        }
                    } else {
                        Log.d("LocationActivity", "wifiStringMode() wifi on__3__");
                        if (mWifi.getVisibility() == View.VISIBLE) {
                            Log.d("LocationActivity", "wifiStringMode() wifi on__4__");
                            if (mWifi.getText().equals(getResources().getString(R.string.Wifi_on))) {
                                Log.d("LocationActivity", "wifiStringMode() wifi on__5__");
                                mWifi.setText(R.string.Wifi_on_off);
                            }
                        } else {
                            Log.d("LocationActivity", "wifiStringMode() wifi on__6__");
                            mWifi.setText(R.string.Wifi_on_off);
                            mWifi.setVisibility(View.VISIBLE);
                            // When the banner is made visible it is set up as a single focused
                            // marquee line so long text scrolls.
                            mWifi.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            mWifi.setSingleLine(true);
                            mWifi.setFocusable(true);

                            mWifi.setMarqueeRepeatLimit(100);
                            mWifi.setSelected(true);
                        }
                    }
                } else {
                    Log.d("LocationActivity", "wifiStringMode() wifi off__1__");
                    if (camera_repeatStr.equals(getResources().getString(R.string.once))) {
                        Log.d("LocationActivity", "wifiStringMode() wifi off__2__");
                        Log.d("LocationActivity", "mWifi.getVisibility() = " + mWifi.getVisibility());
                        if (mWifi.getVisibility() == View.VISIBLE) {
                            Log.d("LocationActivity", "wifiStringMode() wifi off__3__");

                            if (!mWifi.getText().equals(getResources().getString(R.string.Wifi_on))) {
                                Log.d("LocationActivity", "wifiStringMode() wifi off__4__");

                                mWifi.setText(R.string.Wifi_on);
                            }
                        } else {
                            Log.d("LocationActivity", "wifiStringMode() wifi off__5__");

                            mWifi.setText(R.string.Wifi_on);
                            mWifi.setVisibility(View.VISIBLE);
                            mWifi.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            mWifi.setSingleLine(true);
                            mWifi.setFocusable(true);

                            mWifi.setMarqueeRepeatLimit(100);
                            mWifi.setSelected(true);
                        }
                    } else {
                        Log.d("LocationActivity", "wifiStringMode() wifi off__6__");
                        if (mWifi.getVisibility() == View.VISIBLE) {
                            Log.d("LocationActivity", "wifiStringMode() wifi off__7__");
                            if (mWifi.getText().equals(getResources().getString(R.string.Wifi_on))) {
                                Log.d("LocationActivity", "wifiStringMode() wifi off__8__");
                                mWifi.setText(R.string.Wifi_on_off);
                            }
                        } else {
                            Log.d("LocationActivity", "wifiStringMode() wifi off__9__");
                            mWifi.setText(R.string.Wifi_on_off);
                            mWifi.setVisibility(View.VISIBLE);
                            mWifi.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            mWifi.setSingleLine(true);
                            mWifi.setFocusable(true);

                            mWifi.setMarqueeRepeatLimit(100);
                            mWifi.setSelected(true);

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns false after showing the GPS notice dialog, true when "gps" does not appear in the
     * allowed-providers string; the check is a plain substring search.
     */
    private boolean chkGpsService() {
        String gs = android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        // Shows the GPS notice when "gps" is among the allowed providers
        if (gs.indexOf("gps", 0) >= 0) {

            AlertDialog.Builder gsDialog = new AlertDialog.Builder(this);
            gsDialog.setTitle(getString(R.string.GPS_notice));
            gsDialog.setMessage(getString(R.string.GPS_notice_description));
            gsDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
            return false;
        } else {
            return true;
        }
    }

    public class gpsThread extends Thread {
        /**
         * Each pass sleeps 1000 ms and then posts what=1 with a further 1000 ms delay, so ticks
         * arrive about once a second, each about a second after it was posted.
         */
        @Override
        public void run() {
            while (mUpdate) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    /**
     * Starts periodic updates only when the activity is still published in GuardWatcherUtil and
     * isOne is false: records location_start, posts the ongoing notification that reopens this
     * screen and calls updateLocation, binding LocManager first if it is null.
     */
    public void isexcute(boolean isOne) {
        if (GuardWatcherUtil.LocationActivity != null && isOne != true) {
            try {
                runManager.setAppRunPrefer("location_start");
                Log.d("LocationActivity", "__7__runManager.setAppRunPrefer(location_start) = " + runManager.getAppRunPrefer("location_start"));
                noti = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                PendingIntent pintent = PendingIntent.getActivity(LocationActivity.this, 0,
                        new Intent(LocationActivity.this, LocationActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

                Notification notification = new Notification.Builder(LocationActivity.this)
                        .setContentTitle(getString(R.string.Location_noti))
                        .setContentText(getString(R.string.Location_transmission_of_cycle))
                        .setSmallIcon(R.drawable.location2).setContentIntent(pintent)
                        .setOngoing(true).getNotification();
                noti.notify(NOTI_IDENTIFIER, notification);
                mSelect = 0;
                if (mLocationManager == null) {
                    getLocationManager();
                    mLocationManager.updateLocation();
                } else {
                    mLocationManager.updateLocation();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

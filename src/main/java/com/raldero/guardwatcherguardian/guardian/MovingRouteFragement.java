package com.raldero.guardwatcherguardian.guardian;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.common.Itemlist;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.Log;
import com.raldero.guardwatcherguardian.util.ProgressDialog;
import com.raldero.guardwatcherguardian.viewer.PhotoViewer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MovingRouteFragement extends Fragment implements View.OnClickListener {
	private static final String TAG = "MovingRouteFragement";
	private static final int DAY_TYPE_PREV = 0;
	private static final int DAY_TYPE_NEXT = 1;
	private static final int DAY_TYPE_HOLD = 2;

	private static final long TIME_ONE_HOUR = (1000) * (60) * (60);
	private static final long TIME_ONE_MIN = (1000) * (60);

	private static final String ERROR_FUTUREDAY = "future";
	private static final String ERROR_MAX_DAY = "maxday";

	private static int INIT_MAP_ZOOM_LEVEL = 16;

	private static final int POINT_DISTANCE_STANDARD = 100;

	private static final long TIME_GAP = (1000) * (60) * (60);
	private static final float LARGE_ICON_TEXT_SIZE = 30.0f;

	private static final String CONTENT_TYPE_LOCATION = "LOCATION";
	private static final String CONTENT_TYPE_BACKGROUND = "BACKGROUND";
	private static final String CONTENT_TYPE_VIDEO = "VIDEO";
	private static final String CONTENT_TYPE_PHOTO = "PICTURES";
	private static final String CONTENT_TYPE_AUDIO = "VOICE";

	private static final String MOVING_ROUTE_LEFT_MIN = "1";

	private ArrayList<PointInfo> mPointInfoArray;

	private HorizontalScrollView mContentListView = null;

	private Map<String, Marker> markerMap; // marker Map
	private int mSelectedMarkerIndex = -1;

	private GoogleMap mMap = null;
	private LinearLayout mContentListLayout = null; // layout content list
	private LinearLayout mControlPanel = null; // bottom control panel
	private LinearLayout mMovingRouteSeek = null;

	private Button mBtnWatchContent = null;

	private ImageButton mBtnPrevDay = null;
	private ImageButton mBtnNextDay = null;

	private Button movingroute_left = null;
	private Button movingroute_right = null;

	private SeekBar mSeekbar = null;
	private Spinner mDaySpinner = null;

	private Handler mHandler_left, mHandler_right;
	private Runnable mRunnable_left, mRunnable_right;

	private boolean mSpinnerFirst = false;
	private int mSpinnerIndex = -1;

	private GuardianManager mManager;

	private String mDayString;

	private String mUserEmail;

	private String mUserName;

	private String mRequestEventTime;
	private static ProgressDialog m_ProgressDialog = null;

	private static final int MAX_DAY = 7;
	private int mDayIndex;

	private String mCheckInsertContent = "";

	private boolean overlap = false;

	private CountDownTimer touchtimer = new CountDownTimer(500, 250) {
		@Override
		public void onTick(long millisUntilFinished) {
			overlap = true;
		}

		@Override
		public void onFinish() {
			overlap = false;
		}
	};

	private ImageButton imgbtn_map_type;

	private static class TIME_MAXIMUM {
		public static final int DAY = 24 * 60 * 60 * 1000;
		public static final int HOUR = 60 * 60 * 1000;
		public static final int MIN = 60 * 1000;
		public static final int SEC = 1000;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initClass();
		initUI();
		requestUserData(6);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() !!!");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy() !!!");
		
		if(mManager != null){
			mManager.removeResultGate();
		}
		DestroyProgressDialogEx();
		
		super.onDestroy();
		GuardWatcherUtil.setIsMain_clicked(false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.moving_route_layout, container, false);
		return view;
	}

	private void initClass() {
		mManager = GuardianManager.getInstance(getActivity());
		mPointInfoArray = new ArrayList<PointInfo>();
		markerMap = new HashMap<String, Marker>();

		// email is email for checking observe or guardian
		mUserEmail = getActivity().getIntent().getStringExtra("email");
		// name for displaying on UI
		mUserName = getActivity().getIntent().getStringExtra("name");

		mCheckInsertContent = "";

		mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mainMapView)).getMap();

		mMap.getUiSettings().setZoomControlsEnabled(false);

		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker arg0) {
				View popup = getActivity().getLayoutInflater().inflate(R.layout.moving_markerinfo, null);
				String[] snippet = arg0.getSnippet().split("\u000B");
				Log.d(TAG, "getInfoWindow() snippet.length" + snippet.length);
				TextView Time = (TextView) popup.findViewById(R.id.info_timestamp);
				TextView accuracy = (TextView) popup.findViewById(R.id.info_accuracy);
				TextView address = (TextView) popup.findViewById(R.id.info_address);
				

				// snippet: time, accuracy, address (falls through)
				switch (snippet.length) {
				case 4:
				case 3: {
					address.setText(snippet[2]);
				}
				case 2: {
					accuracy.setText(getString(R.string.Location_accuracy) + " : " + snippet[1]);
				}
				case 1: {
					Time.setText(getString(R.string.viewer_time) + " " + snippet[0]);
				}
					break;
				default:
					break;
				}

				if (snippet.length < 3)
					address.setVisibility(View.GONE);

				return popup;

			}

			@Override
			public View getInfoContents(Marker arg0) {
				return null;
			}

		});
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				String sIndex = getIndexfromMakermap(marker);
				Log.d(TAG, "onMarkerClick:" + sIndex);
				if (sIndex != null) {
					int index = Integer.parseInt(sIndex);
					PointInfo selPoint = mPointInfoArray.get(index);
					String address = selPoint.getAddress();
					if (address == null || address.equals("0")) {
						address = getAddressData(marker.getPosition().latitude, marker.getPosition().longitude);
						if (address != null) {
							selPoint.mAddress = address;
							Log.d(TAG, "getSnippet:" + marker.getSnippet());
							marker.setSnippet(marker.getSnippet() + "\u000B" + address);
						}
					}

					if (index >= 0) {
						if (markerMap != null && markerMap.size() > 0) {
							Log.d(TAG, "mSeekbar.getMax():" + mSeekbar.getMax() + "markerMap.size():"
									+ markerMap.size());
							if (index == 0 || markerMap.size() <= 1) {
								mSeekbar.setProgress(0);

							} else if (markerMap.size() >1 && index == markerMap.size()-1) {
								mSeekbar.setProgress(mSeekbar.getMax());

							} else if (markerMap.size() >1 ) {
								Log.d(TAG, "[3]mSeekbar.setProgress..." + mSeekbar.getMax() / (markerMap.size() - 1)
										* index);
								mSeekbar.setProgress((mSeekbar.getMax() / (markerMap.size() - 1)) * (index));
							}else{
								mSeekbar.setProgress(0);
							}
						}
						selectMarker(index);
					}
				}
				return false;
			}
		});

		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				marker.hideInfoWindow();
			}
		});

		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(37.389334, 126.942561),
				INIT_MAP_ZOOM_LEVEL);
		mMap.moveCamera(cameraUpdate);

		GuardWatcherUtil.setMyObserverContext(getActivity());

	}

	private void initUI() {
		Log.d(TAG, "initUI");

		TextView t_user_name = (TextView) getView().findViewById(R.id.moving_user_name);
		t_user_name.setText(mUserName);

		mContentListLayout = (LinearLayout) getView().findViewById(R.id.moving_content_list_layout); // layout_contentlist
		mContentListLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;

			}
		});

		mControlPanel = (LinearLayout) getView().findViewById(R.id.moving_control_pannel);
		mMovingRouteSeek = (LinearLayout) getView().findViewById(R.id.movingroute_seek_layout);
		mMovingRouteSeek.setVisibility(View.GONE);

		mContentListView = (HorizontalScrollView) getView().findViewById(R.id.moving_content_list);
		mBtnWatchContent = (Button) getView().findViewById(R.id.moving_content_btn);// btn
		mBtnWatchContent.setOnClickListener(this);

		mDaySpinner = (Spinner) getView().findViewById(R.id.moving_day_info_spinner); // day info
		mDaySpinner.setAdapter(getDayArray());
		
		
		mDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if(arg1 != null){
					Log.d(TAG, "onItemSelected " + arg2 + " " + ((TextView)arg1).getText());
				}
				// the initial selection of position 0 does not trigger a request
				if (!mSpinnerFirst && arg2 == 0) {
					mSpinnerFirst = true;
				} else {
					mSpinnerFirst = true;
					mSpinnerIndex = arg2;
					Log.d(TAG, "mSpinnerIndex " + mSpinnerIndex);
					if(arg1 != null){
						requestUserData(((TextView)arg1).getText().toString());
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		movingroute_left = (Button) getView().findViewById(R.id.movingroute_left);
		movingroute_left.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				
				if(markerMap.size() > 1){
					if (action == MotionEvent.ACTION_DOWN) {
						Log.v(TAG, "safezone_radius_left : onTouch() ->  ACTION_DOWN");
						int progress = mSeekbar.getProgress();
						if (progress < (mSeekbar.getMax() / (markerMap.size() - 1))) {
							mSeekbar.setProgress(mSeekbar.getMax());
							startHndler_Left();
						} else {
							mSeekbar.setProgress(progress - (mSeekbar.getMax() / (markerMap.size() - 1)));
							startHndler_Left();
						}
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						Log.v(TAG, "safezone_radius_left : onTouch() -> ACTION_UP");
						if (mHandler_left != null)
							mHandler_left.removeCallbacks(mRunnable_left);
					}
				}
				return false;
			}
		});

		movingroute_right = (Button) getView().findViewById(R.id.movingroute_right);
		movingroute_right.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				
				if(markerMap.size() > 1){
					if (action == MotionEvent.ACTION_DOWN) {
						Log.v(TAG, "safezone_radius_right : onTouch() ->  ACTION_DOWN");
						int progress = mSeekbar.getProgress();
						if (progress >= mSeekbar.getMax()) {
							mSeekbar.setProgress(0);
							startHndler_Right();

						} else {
							mSeekbar.setProgress(progress + (mSeekbar.getMax() / (markerMap.size() - 1)));
							startHndler_Right();
						}

					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						Log.v(TAG, "safezone_radius_right : onTouch() -> ACTION_UP");
						if (mHandler_right != null)
							mHandler_right.removeCallbacks(mRunnable_right);

					}
				}

				return false;
			}
		});

		mSeekbar = (SeekBar) getView().findViewById(R.id.moving_seekbar); // seek bar
		mSeekbar.setMax(1000);
		mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
					
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				checkSeekBarData(progress);
			}

		});

		imgbtn_map_type = (ImageButton) getView().findViewById(R.id.moving_map_type);
		imgbtn_map_type.setOnClickListener(this);

	}

	// Steps the seek bar backwards while the left button is held, wrapping to the end
	private void startHndler_Left() {
		mHandler_left = new Handler();

		mRunnable_left = new Runnable() {

			@Override
			public void run() {

				int progress = mSeekbar.getProgress();
				Log.i(TAG, "startHndler_Left() mRunnable_left -> run() progress[" + progress + "]");

				if (progress < (mSeekbar.getMax() / (markerMap.size() - 1))) {
					mSeekbar.setProgress(mSeekbar.getMax());
					mHandler_left.postDelayed(mRunnable_left, 50);
				} else {
					mSeekbar.setProgress(progress - (mSeekbar.getMax() / (markerMap.size() - 1)));
					mHandler_left.postDelayed(mRunnable_left, 50);
				}

			}
		};
		mHandler_left.postDelayed(mRunnable_left, 400);
	}

	// Steps the seek bar forwards while the right button is held, wrapping to the start
	private void startHndler_Right() {
		mHandler_right = new Handler();

		mRunnable_right = new Runnable() {

			@Override
			public void run() {

				int progress = mSeekbar.getProgress();
				Log.i(TAG, "startHndler_Left() mRunnable_left -> run() progress[" + progress + "]");

				if (progress >= mSeekbar.getMax()) {
					mSeekbar.setProgress(0);
					mHandler_right.postDelayed(mRunnable_right, 50);
				} else {
					mSeekbar.setProgress(progress + (mSeekbar.getMax() / (markerMap.size() - 1)));
					mHandler_right.postDelayed(mRunnable_right, 50);
				}

			}
		};
		mHandler_right.postDelayed(mRunnable_right, 400);
	}

	private void checkSeekBarData(int progress) {

		int markSize = markerMap.size();
		if (markSize > 1) {
			int compareValue = mSeekbar.getMax() / (markSize - 1);
			int index = progress / compareValue;
			if (index < markSize) {
				selectMarker(index);
			}
		}

	}

	private void displayThumb(int progress) {
		if (mSeekbar != null && getActivity() != null) {
			Log.e(TAG, "displayThumb:" + progress);
			mSeekbar
					.setThumb(new BitmapDrawable(getResources(), createDrawableFromView(getActivity(), createSeekbarThumbView(progress))));
		}
	}

	private void requestUserData(int index) {
		Log.d(TAG, "requestUserData " + index);
		if (index >= MAX_DAY) {
			Toast.makeText(getActivity(), getString(R.string.txt_movingroute_a00001), Toast.LENGTH_SHORT).show();
		} else if (index < 0) {
			Toast.makeText(getActivity(), getString(R.string.txt_movingroute_a00002), Toast.LENGTH_SHORT).show();
		} else {
			Log.d(TAG, "requestUserData success" + index);
			mDaySpinner.setSelection(index);
		}

	}

	private void requestUserData(String day) {
		Log.d(TAG, "requestUserData [day] =[" + day + "]");
		Bundle bundle = new Bundle();
		bundle.putInt("event", 262);
		bundle.putString("email", mUserEmail);

		bundle.putString("date", calculateLocalTimeToKorTime(day));
		mRequestEventTime = String.valueOf(System.currentTimeMillis());

		bundle.putString("requesttime", mRequestEventTime);

		mManager.setResultGate(new ResultGate());

		if (mManager.requestEvent(getActivity(), bundle)) {
			ProgressDialogEx();
		}

	}

	// Converts local midnight of the given day to the corresponding time in UTC+9
	private String calculateLocalTimeToKorTime(String date) {
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdFormatTimezone = new SimpleDateFormat("Z");
		Date startDate = new Date();
		Date convertedDate = null;
		String resultDate = null;

		try {
			convertedDate = sdFormat.parse(date+" 00:00:00");
		} catch (ParseException e) {
			Log.e(TAG, "date eror:" + e.getMessage());
			return date+" 00:00:00";
		}

		resultDate = sdFormat.format(convertedDate);
		Log.d(TAG,"calculateLocalTimeToKorTime(date=>"+date+") : convertedDate[" 
				+ convertedDate + "] resultDate[" + resultDate +"]");
		String timeZone = sdFormatTimezone.format(convertedDate);
		Log.d(TAG,"calculateLocalTimeToKorTime() :  timeZone["
						+ timeZone +"] timeZone.substring(1,3)[" + timeZone.substring(1,3) 
								+ "] timeZone.substring(3)[" + timeZone.substring(3) + "]");

		long calCurrentTime=0;
		if (timeZone.charAt(0) == '-') {
			calCurrentTime = convertedDate.getTime() + Integer.parseInt(timeZone.substring(1,3)) * TIME_ONE_HOUR + Integer.parseInt(timeZone.substring(3)) * TIME_ONE_MIN + (9 * TIME_ONE_HOUR);
		} else if (timeZone.charAt(0) == '+') {
			calCurrentTime = convertedDate.getTime() - Integer.parseInt(timeZone.substring(1,3)) * TIME_ONE_HOUR - Integer.parseInt(timeZone.substring(3)) * TIME_ONE_MIN + (9 * TIME_ONE_HOUR);
		} else {
			calCurrentTime = convertedDate.getTime();
		}

		Date KorStartTime = new Date(calCurrentTime);
		resultDate = sdFormat.format(KorStartTime);
		Log.d(TAG, "calculateLocalTimeToKorTime() : resultDate["+resultDate+"]");

		return resultDate;
	}

	private void initializePointInfo(Itemlist[] array) {

		int length = array.length;
		ArrayList<Itemlist> tempArray = new ArrayList<Itemlist>();

		if (length > 0) {
			for (int i = 0; i < length; i++) {
				if (i == 0) {
					if (array[i].getLatitude() == 0.0 && array[i].getLongitude() == 0.0) {
						Log.e(TAG, "1st tempArray not add because location is empty");
					} else if (!(array[i].getAddress().equals("null"))) {
						Log.e(TAG, "tempArray.add(array[" + i + "]):" + array[i].getAddress() + ",guardian:"+ array[i].getGuardian());
						tempArray.add(array[i]);
					}else{
						Log.e(TAG, "tempArray not add");
					}
				} else {
					if (!(array[i].getAddress().equals("null"))) {
						Log.e(TAG, "tempArray.add(array[" + i + "]):" + array[i].getAddress() + ",guardian:"
								+ array[i].getGuardian());
						tempArray.add(array[i]);
					} else {
						Log.e(TAG, "tempArray not add");
					}
				}
			}

			length = tempArray.size();
			if (length != 0) {
				mCheckInsertContent = "";

				if (mPointInfoArray.size() >= 0) {
					mPointInfoArray.clear();
					clearMarker();
				}

				// group consecutive items within POINT_DISTANCE_STANDARD meters into one point
				Itemlist first = tempArray.get(0);
				int pointInfoIndex = 0;
				mPointInfoArray.add(new PointInfo(pointInfoIndex, first));
				for (int i = 1; i < length; i++) {

					if (tempArray.get(i).getLatitude() == 0.0 && tempArray.get(i).getLongitude() == 0.0) {
						Log.e(TAG, "mPointInfoArray is skipped because location is empty");
						mPointInfoArray.get(pointInfoIndex).putItem(tempArray.get(i));
					} else if (checkDistance(first, tempArray.get(i)) > POINT_DISTANCE_STANDARD) {
						first = tempArray.get(i);
						pointInfoIndex += 1;
						mPointInfoArray.add(new PointInfo(pointInfoIndex, first));
					} else {
						mPointInfoArray.get(pointInfoIndex).putItem(tempArray.get(i));
					}
				}
				mPointInfoArray.get(pointInfoIndex).setLargeIconType();
			} else {
				mPointInfoArray.clear();
				clearMarker();
			}

		} 

	}

	private int checkDistance(Itemlist first, Itemlist second) {
		float[] results = new float[1];
		Location.distanceBetween(first.getLatitude(), first.getLongitude(), second.getLatitude(), second.getLongitude(),
				results);
		return Math.round(results[0]);
	}

	private void selectMarker(int index) {
		Log.d(TAG, "selectMarker index:" + index + ",mSelectedMarkerIndex:"
				+ mSelectedMarkerIndex);
		if (index >= 0 && mSelectedMarkerIndex != index) {
			if (mSelectedMarkerIndex >= 0) {
				listViewOff();
				PointInfo selPoint = mPointInfoArray.get(mSelectedMarkerIndex);
				selPoint.setSeleted(false);
				Marker selMarker = getMarker(String.valueOf(mSelectedMarkerIndex));
				if (selMarker != null) {
					View markerView = createMarkerView(selPoint);
					selMarker.setIcon(createMarkerIcon(markerView));
				}
				
				displayThumb(index);
				
			}

			mSelectedMarkerIndex = index;
			Log.d(TAG, "mSelectedMarkerIndex " + mSelectedMarkerIndex);
			if(markerMap.size() > 0){
				PointInfo selPoint = mPointInfoArray.get(index);
				selPoint.setSeleted(true);
				Marker selMarker = getMarker(String.valueOf(index));
				if (selMarker != null) {
					View markerView = createMarkerView(selPoint);
					selMarker.setIcon(createMarkerIcon(markerView));
				}
				selMarker.showInfoWindow();
				setContentList(selPoint);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void drawMarker() {
		Log.d(TAG, "drawMarker");
		int padding = 200; // offset from edges of the map in pixels
		int index = 0;
		int size = mPointInfoArray.size();
		if (size != 0) {
			movingroute_left.setText(MOVING_ROUTE_LEFT_MIN); // min
			movingroute_right.setText(String.valueOf(size)); // max

			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			PolylineOptions polyOptions = new PolylineOptions();

			LatLng location = null;
			for (index = 0; index < size; index++) {
				MarkerOptions tempOption = new MarkerOptions();
				PointInfo point = mPointInfoArray.get(index);
				location = new LatLng(point.getPointLatitude(), point.getPointLongitude());
				polyOptions.add(location);
				polyOptions.width(3);

				tempOption.position(location);
				Marker tempMarker = mMap.addMarker(tempOption);

				builder.include(tempMarker.getPosition());
				String time = calculateTime(point.getFirstTimeStamp(), point.getLastTimeStamp(), index);
				float accuracy = point.getAccuracy();
				String address = point.getAddress();
				if (address != null && !address.equals("0") && !address.equals("")) {
					tempMarker.setSnippet(time + "\u000B" + accuracy + "m" + "\u000B" + address);
				} else {
					tempMarker.setSnippet(time + "\u000B" + accuracy + "m");
				}
				tempMarker.hideInfoWindow();

				markerMap.put(Integer.toString(index), tempMarker); // store marker to map

				View markerView = createMarkerView(point);
				tempMarker.setIcon(createMarkerIcon(markerView));

			}
			if (size > 1) {
				CameraUpdate cm = null;
				
				try{
					cm = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
					mMap.moveCamera(cm);	
				}catch(Exception e){
					// camera update failures are ignored
				}
				
				
			} else {

				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, INIT_MAP_ZOOM_LEVEL);
				mMap.moveCamera(cameraUpdate);
			}

			selectMarker(0);
			Marker selMarker = getMarker("0");
			selMarker.showInfoWindow();
			mMap.addPolyline(polyOptions);
		}

	}

	private View createMarkerView(PointInfo point) {
		Log.e(TAG, "createMarkerView:" + point.getPointIndex());
		View markerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.moving_route_custom_marker_layout, null);
		LinearLayout bglayout = (LinearLayout) markerView.findViewById(R.id.moving_marker_bg);
		if (point.isHavingContent()) {
			bglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.marker1_rec_path_green));
		}
		if (point.getSelected()) {
			bglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.marker1_rec_path_red));
		}

		TextView text = (TextView) markerView.findViewById(R.id.moving_marker_index);
		text.setText(String.valueOf(point.getPointIndex() + 1));
		if (point.isLargeIcon()) {
			text.setTextSize(LARGE_ICON_TEXT_SIZE);
		}
		return markerView;
	}

	private View createSeekbarThumbView(int index) {
		View markerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.moving_route_custom_seekbarthumb_layout, null);
		LinearLayout bglayout = (LinearLayout) markerView.findViewById(R.id.moving_seekbarthumb_bg);

		TextView text = (TextView) markerView.findViewById(R.id.moving_seekbarthumb_index);
		text.setText(String.valueOf(index+1));
		return markerView;
	}

	private BitmapDescriptor createMarkerIcon(View viewOption) {
		return BitmapDescriptorFactory.fromBitmap(createDrawableFromView(getActivity(), viewOption));
	}

	public Bitmap createDrawableFromView(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	private void clearMarker() {
		if (mMap != null)
			mMap.clear();
		if (markerMap != null)
			markerMap.clear();
		mSelectedMarkerIndex = -1;

	}

	private String getDayString(int date) {
		String s;
		if (date > 0) {
			Toast.makeText(getActivity(), getString(R.string.txt_movingroute_a00001), Toast.LENGTH_SHORT).show();
			s = ERROR_FUTUREDAY;
		} else if (date < (0 - MAX_DAY)) {
			Toast.makeText(getActivity(), getString(R.string.txt_movingroute_a00002), Toast.LENGTH_SHORT).show();
			s = ERROR_MAX_DAY;
		} else {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, date);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			s = format.format(cal.getTime());
		}
		return s;
	}

	private ArrayAdapter<String> getDayArray() {

		ArrayAdapter<String> dayArray = new ArrayAdapter<String>(getActivity(), R.layout.moving_day_spinner_item);
		dayArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		for (int i = MAX_DAY - 1; i >= 0; i--) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -i);
			dayArray.add(format.format(cal.getTime()));
		}
		return dayArray;
	}

	private boolean calculateTimeGap(String firstTime, String secondTime, long timeGap) {
		boolean result = false;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date firstDate = null;
		Date secondDate = null;
		try {
			firstDate = format.parse(firstTime);
			secondDate = format.parse(secondTime);
		} catch (Exception e) {
			return result;
		}
		if (secondDate.getTime() - firstDate.getTime() > timeGap) {
			result = true;
		}
		return result;
	}

	private String calculateTime(String firstTime, String secondTime, int index) {
		
		Log.d(TAG,"calculateTime("+index+") firstTime [" + firstTime + "], secondTime["+secondTime+"]");

		String resultStr = null;
				
		if (firstTime == null) {
			resultStr = getString(R.string.txt_no_time_info);
		} else {

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date firstDate = null;
			Date secondDate = null;
			try {
				firstDate = format.parse(firstTime);
				secondDate = format.parse(secondTime);
			} catch (ParseException e) {
				resultStr = getString(R.string.txt_no_time_info);
				return resultStr;
			}
			long curTime = firstDate.getTime();
			long diffTime = (secondDate.getTime()-curTime);

			if(diffTime < 0){
				resultStr = getString(R.string.txt_no_time_info);
			}else{
				Calendar FirstCal = Calendar.getInstance();
				Calendar SecondCal = Calendar.getInstance();
				FirstCal.setTime(firstDate);
				SecondCal.setTime(secondDate);

				StringBuffer buffer = new StringBuffer();
				
				int hour;
				int min;
				if(index == 0){
					int fmonth = FirstCal.get(Calendar.MONTH);
					
					if(fmonth + 1 < 10){
						buffer.append("0");
					}
					buffer.append(fmonth+1);
					buffer.append(".");
					int fday = FirstCal.get(Calendar.DAY_OF_MONTH);	
					if(fday<10){
						buffer.append("0");
					}
					buffer.append(fday);
					buffer.append(" ");
					Log.i(TAG,"calculateTime("+index+") fmonth ["+ fmonth +"], fday["+ fday +"]");
					
					hour = FirstCal.get(Calendar.HOUR_OF_DAY);
					if(hour<10){
						buffer.append("0");
					}
					buffer.append(hour);
					buffer.append(":");
					min = FirstCal.get(Calendar.MINUTE);
					if(min<10){
						buffer.append("0");
					}
					buffer.append(min);
				}else{
					hour = FirstCal.get(Calendar.HOUR_OF_DAY);
					if(hour<10){
						buffer.append("0");
					}
					buffer.append(hour);
					buffer.append(":");
					min = FirstCal.get(Calendar.MINUTE);
					if(min<10){
						buffer.append("0");
					}
					buffer.append(min);	
				}
		
				if(diffTime == 0){
					
					Log.i(TAG,"calculateTime("+index+") #01-1 : index ["+index+"]");
					// first point with a single timestamp: end at the next point or at the end of the selected day
					if(index == 0){
						SimpleDateFormat spformat = new SimpleDateFormat("MM.dd HH:mm");
						Date spDate = null;
						if(mPointInfoArray.size() > 1 ){
		
							String secondPoint = mPointInfoArray.get(1).getFirstTimeStamp();
							if(secondPoint != null){
								try {
									spDate = format.parse(secondPoint);
								} catch (ParseException e) {
									Log.i(TAG,"calculateTime("+index+") #01 : ParseException e["+e+"]");
									resultStr = buffer.toString();
									return resultStr;
								}
							}
						}else{
		
							Date currentDate = new Date(System.currentTimeMillis());
							String curDate = format.format(currentDate);
							Log.i(TAG, "calculateTime("+index+") : curDate["+curDate+"] (0~10)[" + curDate.substring(0, 10)+"] (10~19)[" + curDate.substring(10, 19)+"]");
		
							String secondPoint = (String)mDaySpinner.getAdapter().getItem(mDaySpinner.getSelectedItemPosition());
							if(secondPoint != null){
								try {
									if(curDate.substring(0,10).equals(secondPoint)){
										spDate = format.parse(secondPoint+curDate.substring(10, 19));
									}else{
										spDate = format.parse(secondPoint+" 23:59:59");
									}
								} catch (ParseException e) {
									Log.i(TAG,"calculateTime("+index+") #02 : ParseException e["+e+"]");
									resultStr = buffer.toString();
									return resultStr;
								}
							}
						}
						Log.i(TAG,"calculateTime("+index+") : spDate [" + spformat.format(spDate)+"]");
						
						buffer.append(" - ");
						buffer.append(spformat.format(spDate));
		
						long spDiffTime = spDate.getTime() - curTime;
		
						String buffer2 = makebuffer2(spDiffTime);
						if(buffer2 != null){
							buffer.append(buffer2);
						}					
					}
					
					resultStr = buffer.toString();
				}else{

					buffer.append(" - ");
					if(index == 0){
						
						int smonth = SecondCal.get(Calendar.MONTH);
						if(smonth + 1 < 10){
							buffer.append("0");
						}
						buffer.append(smonth+1);
						buffer.append(".");
						int sday = SecondCal.get(Calendar.DAY_OF_MONTH);
						if(sday<10){
							buffer.append("0");
						}
						buffer.append(sday);
						buffer.append(" ");
					}
					
					hour = SecondCal.get(Calendar.HOUR_OF_DAY);
					if(hour<10){
						buffer.append("0");
					}
					buffer.append(hour);
					buffer.append(":");
					min = SecondCal.get(Calendar.MINUTE);
					if(min<10){
						buffer.append("0");
					}
					buffer.append(min);
	
					String buffer2 = makebuffer2(diffTime);
					if(buffer2 != null){
						buffer.append(buffer2);
					}					
					resultStr = buffer.toString();
				}		
			}
		}
		return resultStr;
	}

	// Builds the " ( d h m ... )" duration text, or null if shorter than a minute
	private String makebuffer2(long diffTime) {
		String result = null;
		StringBuffer buffer2 = new StringBuffer();
		buffer2.append(" ( ");
		int day = 0;
		int diffhour = 0;
		int diffmin = 0;
		boolean addBuffer2 = false;
		if(diffTime >= TIME_MAXIMUM.DAY){
			day = (int)(diffTime / (TIME_MAXIMUM.DAY));
			buffer2.append(day);
			buffer2.append(getString(R.string.txt_movingroute_a00008));
			buffer2.append(" ");
			diffTime -= day * TIME_MAXIMUM.DAY;
			addBuffer2 = true;
		}

		if(diffTime >= TIME_MAXIMUM.HOUR){
			diffhour = (int)(diffTime / TIME_MAXIMUM.HOUR);
			buffer2.append(diffhour);
			buffer2.append(getString(R.string.txt_movingroute_a00009));
			buffer2.append(" ");
			diffTime -= diffhour * TIME_MAXIMUM.HOUR;
			addBuffer2 = true;
		}
		diffmin =(int)(diffTime / TIME_MAXIMUM.MIN);
		if(diffmin > 0 ){
			buffer2.append(diffmin);
			buffer2.append(getString(R.string.txt_movingroute_a00010));
			buffer2.append(" ");
			addBuffer2 = true;
		}
		buffer2.append(getString(R.string.txt_movingroute_a00011));
		buffer2.append(" )");

		Log.d(TAG, "calculateTime() buffer2[" + buffer2 + "]");

		if(addBuffer2){
			result = buffer2.toString();
		}
		return result;
	}

	private boolean checkInsertContentInfo(Itemlist content) {
		boolean result = false;
		if (content.getAddress().equals("null")) {
		} else {
			String myEmail = getActivity().getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE).getString("account_email", null);
			Log.e(TAG, "checkInsertContentInfo getType():" + content.getType());
			Log.e(TAG, "checkInsertContentInfo getGuardian:" + content.getGuardian());
			if (myEmail != null && !content.getType().equals(CONTENT_TYPE_BACKGROUND)
					&& !content.getType().equals(CONTENT_TYPE_LOCATION)) {
				if (mUserEmail == null || mUserEmail.equals(myEmail)) {
					String contentInfo = content.getType() + content.getContent_id();
					Log.d(TAG, "contentInfo " + contentInfo);
					Log.d(TAG, "mCheckInsertContent " + mCheckInsertContent);
					if (!mCheckInsertContent.equals(contentInfo)) {
						mCheckInsertContent = contentInfo;
						result = true;
					}
				} else {
					if (content.getGuardian() == null || content.getGuardian().equals("null")
							|| content.getGuardian().contains(myEmail)) {
						String contentInfo = content.getType() + content.getContent_id();
						Log.d(TAG, "contentInfo " + contentInfo);
						Log.d(TAG, "mCheckInsertContent " + mCheckInsertContent);
						if (!mCheckInsertContent.equals(contentInfo)) {
							mCheckInsertContent = contentInfo;
							result = true;
						}
					}
				}
			}
		}

		return result;
	}

	@Override
	public void onClick(View v) {

		if (!overlap) {
			overlap = true;
			touchtimer.start();
			int view_id = v.getId();

			Log.d(TAG, "pressed " + view_id);

			switch (view_id) {
			case R.id.moving_map_type: {

				if (mMap != null) {
					if (mMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
						mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						imgbtn_map_type.setBackgroundResource(R.drawable.map_satellite);
					} else {
						mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						imgbtn_map_type.setBackgroundResource(R.drawable.map_earth);
					}
				}
			}
				break;

			case R.id.moving_content_btn: {
				listViewOn();
			}
				break;
			default: {
			}
				break;
			}
		}

	}

	private void listViewOn() {
		if (mSelectedMarkerIndex >= 0
				&& !(mSelectedMarkerIndex >= 0 && !mPointInfoArray.get(mSelectedMarkerIndex).isHavingContent())) {
			mControlPanel.setVisibility(View.GONE);
			mContentListLayout.setVisibility(View.VISIBLE);
			
		} else {
			Toast.makeText(getActivity(), getString(R.string.txt_movingroute_a00005), Toast.LENGTH_SHORT).show();
		}
	}

	private void listViewOff() {
		mContentListLayout.setVisibility(View.GONE);
		mControlPanel.setVisibility(View.VISIBLE);
		
		PointInfo selPoint = mPointInfoArray.get(mSelectedMarkerIndex);
		if (selPoint.isHavingContent()) {

			contentBtnVisible(true);
		} else {
			contentBtnVisible(false);
		}
	}

	private void setContentList(PointInfo point) {
		if (point.isHavingContent()) {
			mContentListView.removeAllViewsInLayout();
			int size = point.getContentArray().size();
			LayoutInflater lf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			LinearLayout scroll_child = new LinearLayout(getActivity());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (int i = 0; i < size; i++) {
				PointContent d = point.getContentArray().get(i);
				View scroll_item = lf.inflate(R.layout.moving_content_list_item, null);
				ImageView img = (ImageView) scroll_item.findViewById(R.id.moving_content_item_image);

				String contentType = d.getContentType();

				if (contentType.equals(CONTENT_TYPE_VIDEO)) {
					img.setImageResource(R.drawable.noti_video2);
				} else if (contentType.equals(CONTENT_TYPE_AUDIO)) {
					img.setImageResource(R.drawable.noti_voice2);
				} else if (contentType.equals(CONTENT_TYPE_PHOTO)) {
					img.setImageResource(R.drawable.noti_photo2);
				}

				TextView t_data1 = (TextView) scroll_item.findViewById(R.id.moving_content_time);
				String timeInfo = d.getTimeStamp();
				StringBuilder builder = new StringBuilder();
				try {
					format.parse(timeInfo);
					int hour = format.getCalendar().get(Calendar.HOUR_OF_DAY);
					int min = format.getCalendar().get(Calendar.MINUTE);
					
					if(hour<10)
						builder.append("0");
					builder.append(hour);
					builder.append(":");
					
					if(min<10)
						builder.append("0");
					builder.append(min);
					timeInfo = builder.toString();
					
				} catch (ParseException e) {

				}
				t_data1.setText(timeInfo.trim());
				t_data1.setSelected(true);
         

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.leftMargin = 30;
				scroll_item.setLayoutParams(params);

				scroll_child.addView(scroll_item);
				scroll_item.setTag(Integer.valueOf(d.getItemIndex()));
				scroll_item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						openContentsViewer(index);
					}
				});
			}
			mContentListView.addView(scroll_child);

			contentBtnVisible(true);
		} else {

			mContentListView.removeAllViewsInLayout();
			contentBtnVisible(false);
		}
	}

	private void openContentsViewer(int index) {
		Log.d(TAG, "openContentsViewer " + index);
		PointInfo selPoint = mPointInfoArray.get(mSelectedMarkerIndex);
		Itemlist clickedData = selPoint.getItem(index);

		String myEmail = getActivity().getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE).getString("account_email", "");

		if (myEmail.equals(mUserEmail)) {
			GuardWatcherUtil.setIsMain_clicked(true);
		}

		Bundle bundle = new Bundle();
		bundle.putString("observer_list", mUserEmail);

		if (clickedData.getType().equals("VIDEO")) {
			bundle.putString("start_type", "video_file");
			bundle.putString("list_latitude", clickedData.getLatitude() + "");
			bundle.putString("list_longitude", clickedData.getLongitude() + "");
			bundle.putString("list_accuracy", clickedData.getAccuracy() + "");
			bundle.putString("content_id", clickedData.getContent_id());
			bundle.putString("timestamp", clickedData.getTimestamp());
			bundle.putString("provider", clickedData.getProvider());
			bundle.putString("address", clickedData.getAddress());
			bundle.putInt("event", 66);
			mManager.requestEvent(getActivity(), bundle);

		} else if (clickedData.getType().equals("VOICE")) {
			bundle.putString("start_type", "list_voice");
			bundle.putString("content_id", clickedData.getContent_id());
			bundle.putString("latitude", clickedData.getLatitude() + "");
			bundle.putString("longitude", clickedData.getLongitude() + "");
			bundle.putString("accuracy", clickedData.getAccuracy() + "");
			bundle.putString("timestamp", clickedData.getTimestamp());
			bundle.putString("provider", clickedData.getProvider());
			bundle.putString("address", clickedData.getAddress());
			bundle.putInt("event", 65);
			mManager.requestEvent(getActivity(), bundle);
		} else if (clickedData.getType().equals("PICTURES") || clickedData.getType().equals("pictures")) {
			Intent intent = new Intent(getActivity(), PhotoViewer.class);
			intent.putExtra("content_id", clickedData.getContent_id());
			intent.putExtra("start_type", "list_picture");
			intent.putExtra("observer_list", mUserEmail);
			intent.putExtra("timestamp", clickedData.getTimestamp());
			intent.putExtra("provider", clickedData.getProvider());
			intent.putExtra("address", clickedData.getAddress());
			intent.putExtra("event", 64);

			// no network connection
			if (!mManager.isConnectNetwork()) {
				Toast.makeText(getActivity(), getActivity().getResources().getText(R.string.network_noti),
						Toast.LENGTH_LONG).show();

				// Send Broadcast to close activities on network error
				Intent intent_NetWorkError = new Intent();
				intent_NetWorkError.setAction("com.raldero.guardwatcherguardian.NETWORK_ERROR_CLOSE_ACTIVITY");
				getActivity().sendBroadcast(intent_NetWorkError);

			} else {
				getActivity().startActivity(intent);
			}
		}

	}

	private void contentBtnVisible(boolean view) {
		if (view) {
			mBtnWatchContent.setVisibility(View.VISIBLE);
			mBtnWatchContent.invalidate();
			mBtnWatchContent.requestLayout();
		} else {
			mBtnWatchContent.setVisibility(View.INVISIBLE);
		}
	}

	public boolean backKeyPressed() {
		boolean result = false;
		if (mContentListLayout.getVisibility() == View.VISIBLE) {
			listViewOff();
			result = true;
		}
		return result;
	}

	class ResultGate implements ResultGateInterface {

		@Override
		public void workResult(int order, boolean result, String... data) {
			Log.e(TAG, "[workResult] order [" + order + "], result [" + result + "]");
			if (order == 262) {
				mMovingRouteSeek.setVisibility(View.GONE);
				if (result) {
					initializePointInfo(mManager.getmItemlist());

					if (mPointInfoArray.size() == 0) {
						Log.d(TAG, "no draw");
						Toast.makeText(getActivity(), getString(R.string.txt_movingroute_a00003), Toast.LENGTH_SHORT)
								.show();
						contentBtnVisible(false);

					} else {
						mMovingRouteSeek.setVisibility(View.VISIBLE);

						mSeekbar.setProgress(0);

						displayThumb(0);
						drawMarker(); // marker on Map / PointInfoArray draw

					}

				} else {

					if (Integer.parseInt(data[0]) == 803) {
						Toast.makeText(getActivity(), getString(R.string.txt_movingroute_a00003), Toast.LENGTH_SHORT)
								.show();
						clearMarker();
						contentBtnVisible(false);

					} else {
						Toast.makeText(getActivity(), getString(R.string.txt_movingroute_a00004), Toast.LENGTH_SHORT)
								.show();
						clearMarker();
						contentBtnVisible(false);
					}

				}

			}else if (order == -255) {
				Toast.makeText(getActivity(), getString(R.string.nonetwork_noti), Toast.LENGTH_SHORT).show();
				clearMarker();
				contentBtnVisible(false);
				
			}
			mManager.removeResultGate();
			DestroyProgressDialogEx();

		}
	}

	private void ProgressDialogEx() {
		if (m_ProgressDialog == null) {
			Log.i(TAG, "ProgressDialogEx CREATE new Dialog");
			// set ProgressDialog
			m_ProgressDialog = new ProgressDialog(getActivity());

			// set Cancel button
			m_ProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.Cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Log.i(TAG, "ProgressDialogEx CREATE new Dialog (CANCEL Button) =" + mRequestEventTime);

							mManager.removeResultGateFromMovingRoute(mRequestEventTime);

							clearMarker();

							DestroyProgressDialogEx();

							mMovingRouteSeek.setVisibility(View.GONE);
							contentBtnVisible(false);

						}
					});

			m_ProgressDialog.setMessage(getResources().getString(R.string.txt_please_waiting));
			// set popup non cancelable
			m_ProgressDialog.setCancelable(false);

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// update UI
					m_ProgressDialog.show();
				}
			});
		}
	}

	public void DestroyProgressDialogEx() {
		Log.i(TAG, "Destroy Dialog");
		
		if (getActivity().isFinishing())
		{
			// Activity is no longer running so don't do anything with it.
			m_ProgressDialog = null;
		}
		else
		{
			if (m_ProgressDialog != null) {
				if (m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
				}

				m_ProgressDialog = null;
			}
		}
	}

	private String getAddressData(double lat, double lon) {
		Context context = getActivity();
		Geocoder gc = null;
		String addressString = null;
		if (context != null) {
			gc = new Geocoder(context, Locale.getDefault());
		}
		if (gc != null) {
			try {
				List<Address> addresses = gc.getFromLocation(lat, lon, 1);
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
				Log.e(TAG, "###getAddress IOException lat:" + lat + ",lon:" + lon);
			}	
			Log.d(TAG, "Locale:"+ Locale.getDefault() + ",addressString..."
					+ addressString);
		}
		return addressString;
	}

	private class PointInfo {
		private ArrayList<Itemlist> mItemArray;
		private ArrayList<PointContent> mContentArray;
		private LatLng mLocation = null;
		private int mMarkerType = -1;
		private int mIndex = 0;
		private boolean mLargeIcon = false;

		private double mLatitude;
		private double mLongitude;
		private String mFirstTimeStamp;
		private String mLastTimeStamp;

		private boolean mSelected = false;

		private float mAccuracy;

		private String mAddress;

		public PointInfo(int index, Itemlist item) {
			setPreviousPointInfo(index);
			mItemArray = new ArrayList<Itemlist>();
			mContentArray = new ArrayList<PointContent>();
			mIndex = index;
			mLatitude = item.getLatitude();
			mLongitude = item.getLongitude();

			mFirstTimeStamp = item.getTimestamp();

			mAccuracy = item.getAccuracy();
			mAddress = item.getAddress();
			Log.d(TAG, "PointInfo mAddress[" + index + "]" + mAddress);
			// only the first point is geocoded up front; others are resolved on marker click
			if (mAddress == null || mAddress.equals("0") || mAddress.equals("")) {
				if(mIndex == 0){
					mAddress = getAddressData(mLatitude, mLongitude);
				}else{
					mAddress = null;
				}
			}

			putItem(item);

		}

		public void setPreviousPointInfo(int index) {
			if (index > 0) {
				PointInfo prePinfo = mPointInfoArray.get(index - 1);
				prePinfo.setLargeIconType();
			}
		}

		public void setLargeIconType() {
			mLargeIcon = calculateTimeGap(mFirstTimeStamp, mLastTimeStamp, TIME_GAP);
		}

		public void putItem(Itemlist content) {
			mItemArray.add(content);
			mLastTimeStamp = content.getTimestamp();

			String type = content.getType();
			if (type.equals(CONTENT_TYPE_BACKGROUND) || type.equals(CONTENT_TYPE_LOCATION)) {

			} else {
				if(checkInsertContentInfo(content)){
					putContent(new PointContent(type, content.getTimestamp(), mItemArray.indexOf(content)));	
				}
				
			}
		}

		private void putContent(PointContent content) {
			mContentArray.add(content);
		}

		public LatLng getPointLocation() {
			return mLocation;
		}

		public int getPointIndex() {
			return mIndex;
		}

		public int getPointMarkerType() {
			return mMarkerType;
		}

		public double getPointLatitude() {
			return mLatitude;
		}

		public double getPointLongitude() {
			return mLongitude;
		}

		public String getFirstTimeStamp() {
			return mFirstTimeStamp;
		}

		public String getLastTimeStamp() {
			return mLastTimeStamp;
		}

		public boolean isLargeIcon() {
			return mLargeIcon;
		}

		public boolean isHavingContent() {
			boolean result = false;
			if (mContentArray.size() > 0) {
				result = true;
			}
			return result;
		}

		public Itemlist getItem(int index) {
			return mItemArray.get(index);
		}

		public ArrayList<PointContent> getContentArray() {
			return mContentArray;
		}

		public void setSeleted(boolean select) {
			mSelected = select;
		}

		public boolean getSelected() {
			return mSelected;
		}

		public float getAccuracy() {
			return mAccuracy;
		}

		public String getAddress() {
			return mAddress;
		}
	}

	private class PointContent {
		private String mContentType;
		private String mTimeStamp;
		private int mItemIndex;

		public PointContent(String type, String time, int index) {
			mContentType = type;
			mTimeStamp = time;
			mItemIndex = index;
		}

		public String getContentType() {
			return mContentType;
		}

		public String getTimeStamp() {
			return mTimeStamp;
		}

		public int getItemIndex() {
			return mItemIndex;
		}

	}
	
	public Marker getMarker(String index) {
		Marker marker = null;
		if (index != null && !index.equals("")) {
			if (markerMap != null) {
				if (markerMap.containsKey(index)) {
					marker = markerMap.get(index);
				}
			}
		}

		return marker;
	}
	
	public String getIndexfromMakermap(Marker marker) {
		String index = null;
		if (markerMap != null) {
			if (markerMap.containsValue(marker)) {
				Iterator<?> it = markerMap.entrySet().iterator();
				while (it.hasNext()) {
					@SuppressWarnings("unchecked")
					Map.Entry<String, Marker> pairs = (Map.Entry<String, Marker>) it.next();
					if (marker.getId().equals(pairs.getValue().getId())) {
						index = pairs.getKey();
					}
				}
			}
		}
		return index;
	}
}

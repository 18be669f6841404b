/*
 * Lets the user place a circular safe zone on a Google map, size it in 50 m steps, and return the
 * title, radius, center and chosen members to the calling activity as a result. onCreate reads the
 * intent to choose add or edit mode and whether the screen was opened from member addition, then
 * restores or seeds the circle and attaches every listener. Seekbar progress p is the single
 * source of the radius, (p + 1) * 50 m, and setSafezone_Radius copies it into radius_value, the
 * label and the live circle. A circle is placed by a long press on the map, by picking a geocoded
 * address, or from a stored member location, and each path goes through createRadius, which clears
 * the map so only one circle and one marker exist. Titles are checked against existing safe zones
 * in the content provider before use, and saving either opens the member chooser (plain add) or
 * calls gotoSafezoneSetting and then finish.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.database.GuardianMemberManager;
import com.raldero.guardwatcherguardian.observer.database.ObserverDB;
import com.raldero.guardwatcherguardian.observer.util.GWCustomListCheckBoxStyle;
import com.raldero.guardwatcherguardian.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class SafeZoneRadius extends FragmentActivity {
	public static final String TAG = "SafeZoneRadius";
	/**
	 * Meters added per seekbar step. With DEFAULT_RADIUS the radius is (progress + 1) * 50, so
	 * progress 0 is 50 m and progress 59, the highest the step buttons allow, is 3000 m.
	 */
	private static final int STEP_RADIUS = 50;
	/**
	 * Offset added to progress before scaling, so progress 0 still gives a nonzero radius.
	 */
	private static final int DEFAULT_RADIUS = 1;
	/**
	 * Zoom used by moveCamera when centering on a stored location. createRadius later replaces it
	 * with a zoom fitted to the radius.
	 */
	private static int INIT_SAFEZONE_ZOOM_LEVEL = 16;
	/**
	 * Upper bound on the number of geocoder results shown in the address list.
	 */
	private static int SEARCH_ADDRESS_MAX_COUNT = 10;
    /**
     * Handler and runnable pairs for hold-to-repeat on the minus and plus buttons. Each
     * ACTION_DOWN replaces them, and ACTION_UP or ACTION_CANCEL removes the pending runnable.
     */
    private Handler mHandler_left;
    private Handler mHandler_right;
    private Runnable mRunnable_left;
    private Runnable mRunnable_right;
	
	InputMethodManager mInputMethod;
	public Context mContext;
	private GoogleMap mMap = null;
	public LatLng mLocation = null;
	private CameraUpdate cameraUpdate;
	/**
	 * The only circle on the map, or null until a location is placed. Its center is what
	 * gotoSafezoneSetting returns as coordinates and what chageSafezone_MapZoomLevel zooms to.
	 */
	private Circle myCircle = null;
	/**
	 * Intent flags: isAdd (default true) selects add versus edit mode, and isMemberAdd (default
	 * false) marks entry from member addition, which changes the header, the save button text and
	 * the save path.
	 */
	public Boolean isSafezone_add;
	public Boolean isSafezone_MemberAdd;

    private TextView safezone_main;
    private EditText safezone_address;
    private Button safezone_address_search;
    private Button safezone_address_delete;
    private Button safezone_searchbtn;
    private ImageButton safezone_mylocation;
    private SeekBar safezone_seekbar;
    private Button safezone_radius_left;
    private Button safezone_radius_right;
    private TextView safezone_radiusvalue;
    private Button safezone_radiussavebtn;
    
    List<Address> listAddress;
    Address AddrAddress;
    GeoPoint location;
    Geocoder geocoer;
    String strAddress;
    /**
     * Member emails and names as ';'-terminated lists, e.g. "a@x;b@y;". They are read from the
     * intent in member-add mode or rebuilt by the member chooser, and are returned only in add
     * mode.
     */
    public String return_safezone_memberemail = "";
    public String return_safezone_membername = "";
    
    /**
     * Current radius in meters, written by setSafezone_Radius from the seekbar progress. The zoom
     * fit, the radius dialog and the result intent all read it.
     */
    public int radius_value;
    
    private SharedPreferences mPreferencesObserver;
    private SharedPreferences mPreferencesGuardian;
    
    /**
     * Parallel arrays filled by getSafezoneMemberList from the guardian list. Index i of the
     * names, the emails and isCheck describe the same member.
     */
    String[] safezoneNameList;
    String[] safezoneEmailList;
    String account_email;
    
    /**
     * Edit-mode values taken from the intent as strings. safezone_title is also set in add mode
     * and whenever a new name is chosen.
     */
    String safezone_list_id;
    String safezone_title;
    String safezone_longitude;
    String safezone_latitude;
    String safezone_radius;
  
    //true : 실패 , false : 성공
    boolean isServiceAvailable = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG,TAG + "::onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_safezone_radius);
        mContext = this;
        
        isSafezone_add = getIntent().getBooleanExtra("isAdd", true);
        isSafezone_MemberAdd = getIntent().getBooleanExtra("isMemberAdd",false);
        
        // ObserverPrefs supplies the account email and the guardian list. GuardianPrefs supplies
        // the user's own name, which is used in member-add titles.
        mPreferencesObserver = this.getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE);
        mPreferencesGuardian = this.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
        
        account_email = mPreferencesObserver.getString("account_email", "");
        mInputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
		// The map is fetched once from the layout fragment and reused by every map operation
		// below.
		mMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.safezone_mainmap)).getMap();
		
        //현재화면에 콘트롤들 보여주기
        safezone_main = (TextView)findViewById(R.id.safezone_main);
        safezone_address = (EditText)findViewById(R.id.safezone_address);
        safezone_address_search = (Button)findViewById(R.id.safezone_address_search);
        safezone_address_delete = (Button)findViewById(R.id.safezone_address_delete);
        safezone_searchbtn = (Button)findViewById(R.id.safezone_searchbtn);
        safezone_mylocation = (ImageButton)findViewById(R.id.safezone_mylocation);
        safezone_seekbar = (SeekBar)findViewById(R.id.safezone_seekbar);
        safezone_radius_left = (Button)findViewById(R.id.safezone_radius_left);
        safezone_radius_right = (Button)findViewById(R.id.safezone_radius_right);
        safezone_radiusvalue = (TextView)findViewById(R.id.safezoen_radiusvalue);
        safezone_radiussavebtn = (Button)findViewById(R.id.safezone_radiussavebtn);
        
        //멤버 추가로 진입한 경우
        if(isSafezone_MemberAdd){
        	return_safezone_membername = getIntent().getStringExtra("safezone_member_list");
        	return_safezone_memberemail = getIntent().getStringExtra("safezone_member_emaillist");
        	
        	// With exactly one member the header names that member. With zero or several,
        	// checkMemberListEmailnName returns null and a generic member-add header is shown.
        	String tempName = checkMemberListEmailnName(return_safezone_membername);
    	    if(tempName != null){
    	    	safezone_main.setText(tempName+ " " + getResources().getString(R.string.txt_setting_safezone));
    	    }else{
    	    	safezone_main.setText(getResources().getString(R.string.txt_safezone_member_addbtn));
    	    }
        }else{
            safezone_main.setText(getResources().getString(R.string.txt_safezone_addbtn));
        }
        
        // Add mode: saving stays disabled until a circle exists, because createRadius enables it.
        // Progress 1 starts the radius at (1 + 1) * 50 = 100 m.
        if(isSafezone_add){//등록일경우
        	safezone_title = getIntent().getStringExtra("safezone_title");
       		safezone_radiussavebtn.setEnabled(false);
       		safezone_seekbar.setProgress(1);
       		
       		LatLng mylocation = null;
       		// In member-add mode, a single member whose stored location is known gets a circle
       		// drawn there right away. Otherwise the camera falls back to the account's own stored
       		// location and no circle is drawn.
       		if(isSafezone_MemberAdd){//멤버등록인 경우
       			
       			safezone_radiussavebtn.setText(getResources().getString(R.string.send_sms));
            	String tempEmail = checkMemberListEmailnName(return_safezone_memberemail);
            	String tempName = checkMemberListEmailnName(return_safezone_membername);
            	
            	Log.e(TAG,TAG + "::onCreate()  => tempEmail["+tempEmail+"] tempName["+tempName+"]");
            	if(tempEmail != null){
            		mylocation = myLocationInDB(tempEmail);
 
            		if(mylocation != null){
            			createRadius(mylocation);
            			safezone_radiussavebtn.setEnabled(true);
            		}else{//멤버 location을 못받은 경우
            			mylocation = myLocationInDB(account_email);
            		}
        		}else{//멤버가 하나가 아닐 경우
        			mylocation = myLocationInDB(account_email);
        		}
 
        	}else{//일반내 안심구역설정 등록일 경우
        		mylocation = myLocationInDB(account_email);
        		safezone_radiussavebtn.setText(getResources().getString(R.string.txt_safezone_radius_save_setting));
        	}
       		
       		// Only centers the camera. No circle is drawn here unless the single-member branch
       		// above already drew one.
       		if(mylocation != null){
   		    	moveCamera(mylocation,false);
   		    }
       		
           }else{//수정일 경우
        	// Edit mode: the stored zone is restored from intent strings. Latitude and longitude
        	// are parsed as doubles and the radius is converted back to a progress step.
        	safezone_list_id = getIntent().getStringExtra("safezone_list_id");
            safezone_title = getIntent().getStringExtra("safezone_title");
            safezone_longitude = getIntent().getStringExtra("safezone_longitude");
            safezone_latitude = getIntent().getStringExtra("safezone_latitude");
            safezone_radius = getIntent().getStringExtra("safezone_radius");
            safezone_radiussavebtn.setText(getResources().getString(R.string.txt_safezone_radius_save));
            safezone_radiussavebtn.setEnabled(true);
            
            mLocation = new LatLng(Double.parseDouble(safezone_latitude), Double.parseDouble(safezone_longitude));
            if(mLocation != null){
		    	moveCamera(mLocation, false);
		    	// createRadius sizes the circle from the seekbar's progress at this moment. The
		    	// progress restored just below and the call at the end of onCreate then resize it
		    	// to the saved radius.
		    	createRadius(mLocation);
		    }
            
            //seekbar 값 설정하기*****************
            int progress = getSafezone_progressFromRadius(safezone_radius);
            safezone_seekbar.setProgress(progress);      
           }
        
       // The seekbar listener is attached only after this point, so the setProgress calls above
       // did not update anything. This call syncs the label, radius_value and any circle (with its
       // zoom) to the current progress.
       setSafezone_Radius(safezone_seekbar.getProgress());
       
       mMap.getUiSettings().setZoomControlsEnabled(false);
       mMap.getUiSettings().setMyLocationButtonEnabled(false);
       // Shows the device location layer while the built-in button and zoom controls stay hidden.
       // The custom my-location button recenters the map instead.
       mMap.setMyLocationEnabled(true);
       
       //맵 클릭 대응 처리
       mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
		  @Override
		public void onMapClick(LatLng arg0) {
			// A tap on the map only dismisses the keyboard; it never moves the circle.
			Log.e(TAG,"onMapClick() function : arg0["+arg0+"]");
			mInputMethod.hideSoftInputFromWindow(safezone_address.getWindowToken(), 0);
		}
	 });
	   
	   //맵 롱클릭 대응 처리 
	   mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
		@Override
		public void onMapLongClick(LatLng arg0){
			Log.e(TAG,"onMapLongClick() function : arg0["+arg0+"] safezone_title["+safezone_title+"]");
			// In add mode the current title is checked for a clash before placing. A clash opens
			// the rename dialog, which places the circle at the pressed point once a free name is
			// given. Edit mode places the circle directly.
			if(isSafezone_add && checkSameSefezoneName(safezone_title)){
    	    	 Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_title_reject), Toast.LENGTH_LONG).show();
    	    	 editSafezoneName(safezone_title,arg0);
             }else createRadius(arg0);
			}
       });
		    
       //주소검색란 엔터키 대응처리
       safezone_address.setOnEditorActionListener(new EditText.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The Search and Done keys run the same search as the button. Returning false leaves
			// the default IME handling in place.
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
			case EditorInfo.IME_ACTION_DONE:
				safezone_searchbtn.performClick();
				break;
			}
			return false;
		}
	});
      
	   //주소검색아이콘 대응 처리
       safezone_address_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				safezone_searchbtn.performClick();
			}
		});
	   
	   //주소삭제아이콘 대응 처리
       safezone_address_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				safezone_address.setText(null);
			}
		});
 	   
	   //검색버튼 대응처리
	   safezone_searchbtn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty query shows a hint. Otherwise the geocoder is called on this thread and its
			// results fill a dialog list.
			String address = safezone_address.getText().toString();
        	mInputMethod.hideSoftInputFromWindow(safezone_address.getWindowToken(), 0);
        	if(address.isEmpty()){
        		Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_address_hint), Toast.LENGTH_LONG).show();
        	}else{
        		View linear = View.inflate(mContext, R.layout.safezone_addresslist_settingpopup, null);
        		final ListView safezone_addresslist = (ListView)linear.findViewById(R.id.safezone_addresslist);
    		    final TextView safezone_noaddresslist = (TextView)linear.findViewById(R.id.safezone_noaddress_info);
    		    Button safezoneaddress_cancel = (Button)linear.findViewById(R.id.safezoneaddresscancel_btn);
        		// Returns null when the geocoder threw IOException (isServiceAvailable is then
        		// true) or when no geocoder could be made. An empty list means there were no
        		// matches.
        		listAddress = searchAddressFromLocationName(address);
        		
        		// The no-address text is shown for null or empty results. Its wording switches to
        		// the service-unavailable message only after an IOException, and the flag is then
        		// reset so the next search starts clean.
        		if((listAddress == null) || (listAddress.size() == 0)){
        			safezone_noaddresslist.setVisibility(View.VISIBLE);
        			if(isServiceAvailable){
        			safezone_noaddresslist.setText(getResources().getString(R.string.txt_safezone_service_not_available));
        			isServiceAvailable = false;
        		}
        	  } else  	safezone_noaddresslist.setVisibility(View.GONE);
        
        	  final SafezoneSearchAddressAdapter address_adapter = new SafezoneSearchAddressAdapter(mContext, 
        			  listAddress);
        	  safezone_addresslist.setAdapter(address_adapter);
        	  final AlertDialog fdlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(mContext)
		      .setTitle(mContext.getResources().getString(R.string.txt_safezone_address))
		      .setView(linear)
		      .setCancelable(false)
		      .create();
		      fdlg.show();
		      
        	  safezone_addresslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			      @Override
			      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			      Log.w(TAG,"safezone_addresslist[fdlg : "+String.valueOf(fdlg)+"] -> onItemClick("+position+") function : ");
			      String myName = mPreferencesGuardian.getString("myname", "");
			      
			      //선택시 입력된 타이틀 대응 처리
			      final String safezone_temptitle = address_adapter.getFeatureName(position);
			      final LatLng mlocation = new LatLng(address_adapter.getLatitude(position), 
			                                          address_adapter.getLongitude(position));
			         
			      //동일한 안심구역이름 검색하는 부분
			      if(checkSameSefezoneName(safezone_temptitle)){
	    	    	 Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_title_reject), Toast.LENGTH_LONG).show();
			    	 editSafezoneName(safezone_temptitle,mlocation);
			      }else{
			      if(isSafezone_MemberAdd){
  	    	    	  safezone_title = getString(R.string.txt_safezone_title_temp_request2,myName,safezone_temptitle);
  	    	      }else safezone_title = safezone_temptitle;
  	    	    	  
  	    	      createRadius(mlocation);
  	    	      }
  	    	    	  
			      // The address dialog closes in both branches, so a rename dialog, if one was
			      // opened, stays on screen by itself.
			      if(fdlg != null){
						Log.w(TAG,"safezone_addresslist[fdlg : "+String.valueOf(fdlg)+"] -> fdlg.dismiss() ");
						fdlg.dismiss();
					}
			   	   }
		          });
        
        		safezoneaddress_cancel.setOnClickListener(new View.OnClickListener() {
			     @Override
			     public void onClick(View v) {
				     if (fdlg != null) {
					   fdlg.dismiss();
				       }
			      }
		         });          
        	   }
           }
          });
	   //내위치 대응처리
	   safezone_mylocation.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Re-reads the account's stored location on each press and animates to it at zoom 16.
			// Nothing happens when no location is stored.
			LatLng mylocation = myLocationInDB(account_email);
			if(mylocation != null){
		    	moveCamera(mylocation,true);
		    }
		}
	});
	   
	   //seekbar 대응 처리
       safezone_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
		   @Override
		   public void onStopTrackingTouch(SeekBar seekBar) {
		   }
		   @Override
		   public void onStartTrackingTouch(SeekBar seekBar) {
		   }
		   @Override
		   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			   Log.e(TAG,"onProgressChanged() function : progress["+progress+"]");
		       setSafezone_Radius(progress);
		     }
	       });
       
       //안심구역 반경 처리#1
       safezone_radius_left.setOnTouchListener(new View.OnTouchListener() {
       @Override
       public boolean onTouch(View v, MotionEvent event) {
        int eventAction = event.getAction();
        // One step happens right away on press. Holding then repeats through the handler until
        // ACTION_UP or ACTION_CANCEL removes the runnable.
        if(eventAction == MotionEvent.ACTION_DOWN){
        	Log.v(TAG,"safezone_radius_left : onTouch() ->  ACTION_DOWN");
        	// At progress 0 (50 m) a further decrease is refused with a message, and no repeat
        	// starts.
        	int progress = safezone_seekbar.getProgress();
        	if(progress <= 0){
        		Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_radius_reject), Toast.LENGTH_LONG).show();
        	}else{
        		safezone_seekbar.setProgress(progress-1);
            	setSafezone_Radius(progress-1);
              
        		startHndler_Left();
        	}
        }else if(eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL){
        	Log.v(TAG,"safezone_radius_left : onTouch() -> ACTION_UP");
        	 if( mHandler_left != null){
        		mHandler_left.removeCallbacks(mRunnable_left);
        	  }
          }
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	   }
	});
       
     //안심구역 반경 처리#2
     safezone_radius_right.setOnTouchListener(new View.OnTouchListener() {
     @Override
     public boolean onTouch(View v, MotionEvent event) {
      int eventAction = event.getAction();
      if(eventAction == MotionEvent.ACTION_DOWN){
        Log.v(TAG, "safezone_radius_right : onTouch() ->  ACTION_DOWN");
        int progress = safezone_seekbar.getProgress();
        // Mirror of the minus button. 59 is the top step, (59 + 1) * 50 = 3000 m, which matches
        // the 3000 m limit in checkRadiusValue.
        if(progress >= 59){
           Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_radius_reject), Toast.LENGTH_LONG).show();
        }else{
           safezone_seekbar.setProgress(progress+1);
           setSafezone_Radius(progress+1);
           startHndler_Right();
          }
       }else if(eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL){
            	Log.v(TAG, "safezone_radius_right : onTouch() -> ACTION_UP");
            	 if(mHandler_right != null){
            		mHandler_right.removeCallbacks(mRunnable_right);
            	  }
             }
		return false;
	   }
	});
       
    //안심구역 radius 설정부분
    safezone_radiusvalue.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		View linear = View.inflate(mContext, R.layout.safezone_radius_settingpopup, null);
	    final EditText safezone_radius_set = (EditText)linear.findViewById(R.id.safezone_radius_set);
	    Button safezonradius_ok = (Button)linear.findViewById(R.id.safezonradius_ok);
	    Button safezoneradius_cancel = (Button)linear.findViewById(R.id.safezoneradius_cancel);
	    // The dialog starts with the current radius in meters, e.g. 100.
	    safezone_radius_set.setText(String.valueOf(radius_value));
	    
	    final AlertDialog fdlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(mContext)
        .setTitle(mContext.getResources().getString(R.string.txt_safezone_title))
        .setView(linear)
        .setCancelable(false)
        .create();
        fdlg.show();
    
        //확인 버튼 처리부분
		safezonradius_ok.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.v(TAG,"safezone_title : safezone_ok -> onClick() function START~~~~~~:safezone_title_set["
							+ safezone_radius_set.getText().toString()+"] ");
			
			//반경 수치제한 처리
			if((checkRadiusValue(safezone_radius_set.getText().toString()))){
				Toast.makeText(mContext,mContext.getResources().getString(R.string.txt_safezone_radius_value_info), Toast.LENGTH_LONG).show();
            }else{
            	Log.v(TAG,"checkRadiusValue() function START~~~~~~: Integer.parseInt(radius)["+Integer.parseInt(safezone_radius_set.getText().toString())+"]");
            	// A valid entry such as 750 becomes progress 750 / 50 - 1 = 14. setSafezone_Radius
            	// is also called directly because setProgress notifies the listener only when the
            	// value changes.
            	safezone_seekbar.setProgress(getSafezone_progressFromRadius(safezone_radius_set.getText().toString()));
            	setSafezone_Radius(safezone_seekbar.getProgress());
            	if (fdlg != null) fdlg.dismiss();
                }
			}
		  });
		
		  safezoneradius_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
        	    public void onClick(View v) {
            	if (fdlg != null) fdlg.dismiss();
                }
            });
		}
	 });
    
    //radius 확인버튼(저장) 대응처리
	safezone_radiussavebtn.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		// Plain add goes through the member chooser before returning. Member-add and edit return
		// right away.
		if(isSafezone_add && !isSafezone_MemberAdd) gotoChoiceMemberlist();
		else{
			gotoSafezoneSetting();
			finish();
			}
		}
	 });
	}
	
	
/**
 * The first repeat runs 400 ms after the press, then every 50 ms, one step each time, until
 * progress reaches 0 or the touch ends.
 */
private void startHndler_Left(){
	mHandler_left = new Handler(); 
	mRunnable_left = new Runnable() {
	  @Override 
	  public void run(){	    
		  int progress = safezone_seekbar.getProgress();
		  Log.i(TAG,"startHndler_Left() mRunnable_left -> run() progress["+progress+"]");
		  
		  //반경제한 처리
		  if(progress <= 0){
			  Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_radius_reject), Toast.LENGTH_LONG).show();
			  mHandler_left.removeCallbacks(mRunnable_left);
		  }else{
			  safezone_seekbar.setProgress(progress-1);
			  setSafezone_Radius(progress-1);
			  mHandler_left.postDelayed(mRunnable_left, 50); 
		  }
		}
	  }; 
	  mHandler_left.postDelayed(mRunnable_left, 400);
	}
	
/**
 * Same timing as startHndler_Left, but stepping up and stopping at progress 59.
 */
private void startHndler_Right(){
	mHandler_right = new Handler(); 
	mRunnable_right = new Runnable() {
	  @Override 
	  public void run(){	    
		  int progress = safezone_seekbar.getProgress();
		  Log.i(TAG,"startHndler_Left() mRunnable_left -> run() progress["+progress+"]");
		  
		  //반경제한 처리
		  if(progress >= 59){
			  Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_radius_reject), Toast.LENGTH_LONG).show();
			  mHandler_right.removeCallbacks(mRunnable_right);
		  }else{
			  safezone_seekbar.setProgress(progress+1);
			  setSafezone_Radius(progress+1);
			  mHandler_right.postDelayed(mRunnable_right, 50); 
		  }
		}
	  }; 
	  mHandler_right.postDelayed(mRunnable_right, 400);
	}

/**
 * Radius 숫자제한 체크
 */
private boolean checkRadiusValue(String radius) {
	boolean result = false;
	
	if(radius.isEmpty()) result = true;
	else{
		if(radius.contains(".")) result = true;
		else try{
			// A negative multiple such as -50 passes the modulo test but is caught by the lower
			// bound.
			if(((Integer.parseInt(radius))%50) !=0) result = true;
			else if((Integer.parseInt(radius)) < 50 || (Integer.parseInt(radius)) > 3000) result = true;
		}catch(NumberFormatException e){
			result = true;
		}
	}
	return result;
}

/*
 * 안심구역이름 중복 처리
 */
private boolean checkSameSefezoneName(String safezoneName){
	boolean result = false;
	Cursor c= mContext.getContentResolver().query(ObserverDB.SAFEZONE_URI, null, "safezone_title=?", new String[]{safezoneName}, null);
	if(c != null){
		if(c.getCount() != 0){
			result = true;
		}
		c.close();
	}
	return result;
}

/**
 * 중복된 안심구역 이름 처리
 */
private void editSafezoneName(String mSafezoneName,final LatLng mlocation){
	View linear = View.inflate(mContext, R.layout.safezone_title_settingpopup, null);
    final EditText safezone_title_set = (EditText)linear.findViewById(R.id.safezone_title_set);
    safezone_title_set.setText(mSafezoneName);
    Button safezone_ok = (Button)linear.findViewById(R.id.safezontitle_ok);
    Button safezone_cancel = (Button)linear.findViewById(R.id.safezonetitle_cancel);
    final AlertDialog fdlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(mContext)
    .setTitle(mContext.getResources().getString(R.string.txt_safezone_title))
    .setView(linear)
    .setCancelable(false)
    .create();
    fdlg.show();

    //확인버튼 대응처리
    safezone_ok.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        Log.v(TAG,"safezone_ok -> onClick() function START~~~~~~:safezone_title_set["
        + safezone_title_set.getText().toString()+"] ");
        if(safezone_title_set.getText().toString().isEmpty()){
           Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_titlehint), Toast.LENGTH_LONG).show();
        }else{
           if(checkSameSefezoneName(safezone_title_set.getText().toString())){
	    	  Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_title_reject), Toast.LENGTH_LONG).show();
           }else {
	    	   safezone_title = safezone_title_set.getText().toString();
	    	   createRadius(mlocation);
	    	   Log.w(TAG,"editSafezoneName() safezone_ok ->  onClick[fdlg : "+String.valueOf(fdlg)+"] -> fdlg.dismiss() ");
	    	   if(fdlg != null)  fdlg.dismiss();
               }
             }
           }
         });

    //취소버튼 대응처리
	 safezone_cancel.setOnClickListener(new View.OnClickListener() {
    @Override
	public void onClick(View v) {
    	if (fdlg != null) {
		fdlg.dismiss();
			}
		}
	});
  }

//돌아가는 처리 부분
private void gotoSafezoneSetting(){
	Intent resultIntent = new Intent();
	resultIntent.putExtra("safezone_title", safezone_title);
	resultIntent.putExtra("safezone_radius", Integer.toString(radius_value));
	if(myCircle != null){
 		resultIntent.putExtra("safezone_longitude", Double.toString(myCircle.getCenter().longitude));
 	    resultIntent.putExtra("safezone_latitude", Double.toString(myCircle.getCenter().latitude));
    }
	if(isSafezone_add){
		resultIntent.putExtra("safezone_member_list",return_safezone_membername);
		resultIntent.putExtra("safezone_member_emaillist",return_safezone_memberemail);
	}else resultIntent.putExtra("safezone_list_id",safezone_list_id);
	setResult(RESULT_OK,resultIntent);
	}


/**
 * Check state per member, parallel to safezoneNameList. It is recreated by getSafezoneMemberList
 * and cleared when the chooser opens.
 */
boolean[] isCheck;

/*추가시 멤버 리스트 처리부분*/
private void gotoChoiceMemberlist(){
 View linear = View.inflate(mContext, R.layout.safezone_memberlist_settingpopup, null);
	     
 //멤버 이름데리오기
  	 final ListView safezoneList = (ListView)linear.findViewById(R.id.safezone_memberlist_set);
     final EditText safezone_title_set2 = (EditText)linear.findViewById(R.id.safezone_title_set2);
     safezone_title_set2.setText(safezone_title);
     TextView safezone_memberpopup_title = (TextView)linear.findViewById(R.id.safezone_memberpopup_title);
     TextView safezone_memberinfo_title = (TextView)linear.findViewById(R.id.safezone_memberinfo_title);
     final TextView safezone_nomemberlist = (TextView)linear.findViewById(R.id.safezone_nomemberlist_info);
     Button safezonemember_ok = (Button)linear.findViewById(R.id.safezonememberok_btn);
     Button safezonemember_cancel = (Button)linear.findViewById(R.id.safezonemembercancel_btn);
     if(isSafezone_MemberAdd){
    	 safezone_memberpopup_title.setText(getResources().getString(R.string.txt_safezone_member2));
    	 safezone_memberinfo_title.setText(getResources().getString(R.string.txt_safezone_member_info2));
     }else{
    	 safezone_memberpopup_title.setText(getResources().getString(R.string.txt_safezone_member));
    	 safezone_memberinfo_title.setText(getResources().getString(R.string.txt_safezone_member_info));
     }
     
     SharedPreferences mPreferences = mContext.getSharedPreferences("ObserverPrefs",Context.MODE_PRIVATE);
     String tempGuardianList = mPreferences.getString("guardian_list", "");
     // Must run before the loop below, because it allocates safezoneNameList, safezoneEmailList
     // and isCheck with matching lengths.
     getSafezoneMemberList(tempGuardianList);
     
     Log.i(TAG,"safezone_member_list -> onClick() function : safezoneNameList["+safezoneNameList.toString()+"]");
     final ArrayList<String> list = new ArrayList<String>();
     for( int i = 0 ; i<=safezoneNameList.length-1; i++){
   	  list.add(safezoneNameList[i]);
   	  isCheck[i] = false;
      }
     
     if(list.size() == 0) safezone_nomemberlist.setVisibility(View.VISIBLE);
 	 else safezone_nomemberlist.setVisibility(View.GONE);
     
     //리스트 부분 처리
  	 final GWCustomListCheckBoxStyle adapter_checkbox = 
  	 new GWCustomListCheckBoxStyle(mContext , R.layout.safezone_member_listview, list, isCheck);
  	 safezoneList.setAdapter(adapter_checkbox);
  	 safezoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's checkbox state is flipped in both the adapter and isCheck, so the OK
			// handler sees the same selection as the screen.
			GWCustomListCheckBoxStyle.MyviewHolder vh = (GWCustomListCheckBoxStyle.MyviewHolder) view.getTag();
			CheckBox checkbox = vh.checkbox;
			boolean click = checkbox.isChecked();
			Log.i(TAG,"safezoneList -> onItemClick("+position+") : click["+click+"]");
			
			((GWCustomListCheckBoxStyle)safezoneList.getAdapter()).setCheck(position, !click);
            isCheck[position] = !click;
          }
        });
  	
  	 final AlertDialog fdlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(mContext)
     .setTitle(mContext.getResources().getString(R.string.txt_safezone_member))
     .setView(linear)
     .setCancelable(false)
     .create();
     fdlg.show();
   
    //확인클릭 버튼 처리부분
    safezonemember_ok.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
    boolean check = false;
    return_safezone_membername = "";
    return_safezone_memberemail = "";
    // Builds ';'-terminated strings in list order. For example, checking rows 0 and 2 of Ann, Bob
    // and Cid gives the names "Ann;Cid;".
    for(int i = 0; i < isCheck.length; i++){
    	if(isCheck[i]) {
    		check = true;
    		return_safezone_memberemail += safezoneEmailList[i]+";";
    		return_safezone_membername += safezoneNameList[i]+";";
     	}
    }
    
    Log.e(TAG,"safezonemember_ok -> onClick() function : return_safezone_memberemail["+return_safezone_memberemail+"]"+
    			"return_safezone_membername["+return_safezone_membername+"]");
    // Checks run in this order: empty title, title clash (skipped in member-add mode), no members
    // at all, nothing checked. Only when all pass is the title taken and the result returned.
    if(safezone_title_set2.getText().toString().isEmpty()){
       Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_titlehint), Toast.LENGTH_LONG).show();
    }else if(!isSafezone_MemberAdd && (checkSameSefezoneName(safezone_title_set2.getText().toString()))){
    	Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_title_reject), Toast.LENGTH_LONG).show();
    }else {
	    if(list.size() == 0){
	    	Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_nomemberlist_info), Toast.LENGTH_LONG).show();
	    }else if(!check){
	    	Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_memberhint), Toast.LENGTH_LONG).show();
	    }else{
	    	safezone_title = safezone_title_set2.getText().toString();
	    	gotoSafezoneSetting();
    		// finish runs before dismiss, and the result set just above is delivered to the
    		// caller.
    		finish();
	    	if (fdlg != null){
	    	fdlg.dismiss();
	    	}
	   }
     }
   }
 });
 
  //취소버튼
 safezonemember_cancel.setOnClickListener(new View.OnClickListener() {
 @Override
 public void onClick(View v) {
 if (fdlg != null) {
    fdlg.dismiss();
 }
 }
});
}

/**
 * 멤버 이메일 , 이름 받았을 때 처리부분
 */
public String checkMemberListEmailnName(String tempMemberlist){
    String Member = null;
	
	String[] mMemberList;
	StringTokenizer stok = new StringTokenizer(tempMemberlist,";");
    Log.i(TAG,"getSafezoneMemberList("+stok.countTokens()+") function : tempMemberlist["+tempMemberlist+"]");
    mMemberList = new String[stok.countTokens()];
     
    int i = 0;
    while(stok.hasMoreTokens()){
        Member = stok.nextToken();
        mMemberList[i] = Member;
        i++;
      }
    
    if(mMemberList.length == 1) Member = mMemberList[0];
    else Member = null;
    return Member;
}

/**
 * 멤버 리스트 처리부분
 */
public void getSafezoneMemberList(String guardianList){
    StringTokenizer stok = new StringTokenizer(guardianList,";");
    Log.i(TAG,"getSafezoneMemberList("+stok.countTokens()+") function : guardianList["+guardianList+"]");
    safezoneEmailList = new String[stok.countTokens()];
    safezoneNameList = new String[stok.countTokens()];
    isCheck = new boolean[stok.countTokens()];
      
    int i = 0;
    while(stok.hasMoreTokens()){
        String Guardian = stok.nextToken();
        
        StringTokenizer stok2 = new StringTokenizer(Guardian, ",");
        safezoneEmailList[i] = stok2.nextToken();
        stok2.nextToken();
        safezoneNameList[i] = stok2.nextToken();
        i++;
    }
 }


/**
 * Geocodes free text into at most 10 addresses using the default locale. It resets
 * isServiceAvailable first and sets it only when the geocoder throws IOException, in which case
 * null is returned.
 */
private List<Address> searchAddressFromLocationName(String locationName) {
	Geocoder gc = null;
	List<Address> addresses = null;
	isServiceAvailable = false;
	
    Log.e(TAG, "searchAddressFromLocationName() function : locationName[" + locationName + "]");
	if(mContext != null) gc = new Geocoder(mContext, Locale.getDefault());
    if(gc != null){
     if(locationName != null){
      try{
        addresses = gc.getFromLocationName(locationName, SEARCH_ADDRESS_MAX_COUNT);
      }catch(IOException e) {
        Log.e(TAG, "###searchAddress IOException:"+e);
        isServiceAvailable = true;
       }
	  }
    }
	return addresses;
 }

    /**
     * 검색 레디우스 생성이후 처리 부분
     */
	public void createRadius(LatLng location){
	 safezone_radiussavebtn.setEnabled(true);
	 mMap.clear();
  	 mMap.animateCamera(CameraUpdateFactory.newLatLng(location));
	 CircleOptions circleOptions = new CircleOptions()
  	.center(location)   // 원점
    .radius(getSafezone_radius())   // 반지름 단위 : m
    .strokeColor(0xFF709000)
    .strokeWidth(3.0f)
    .fillColor(0x80C0D0A0);
 
 	myCircle = mMap.addCircle(circleOptions);
  	mMap.addMarker(new MarkerOptions()
 	 .position(location)
  	 .title(safezone_title)
  	 .icon(BitmapDescriptorFactory.fromResource(R.drawable.safezone_radius_icon)));
	
 	Log.e(TAG, "createRadius(mMap:"+mMap+" lat/lng:"+ location +") function : myCircle.getId()["+myCircle.getId()+"]");
 	chageSafezone_MapZoomLevel();
  }
	
	/**
     * 카메라 이동처리 부분
     */
	public void moveCamera(LatLng location, boolean isanimated){
		if(location != null){
			cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, INIT_SAFEZONE_ZOOM_LEVEL);
			if(isanimated) mMap.animateCamera(cameraUpdate);
			else mMap.moveCamera(cameraUpdate);
	   }
	}
	
	/**
     * 멤버 location DB 처리부분 
     */
	public LatLng myLocationInDB(String email){
		LatLng location = null;
		
		String myLocation = GuardianMemberManager.getInstance(getApplicationContext()).
		getMember_location(getApplicationContext(), email);
		Log.d(TAG, "myLocationInDB() function => email["+email+"] myLocation["+myLocation+"]");
		if (myLocation != null) {
			if (myLocation.indexOf(",") != -1) {
				String[] arrLocation = myLocation.split(",");
				if (arrLocation.length > 1) {
					if(arrLocation[0].equals("0") || arrLocation[1].equals("0")){
					}else{
						location = new LatLng(Double.parseDouble(arrLocation[0]), Double.parseDouble(arrLocation[1]));
						Log.d(TAG, "myLocationInDB() function => location["+location+"] latitude["+location.latitude+"] longitude["+location.longitude+"]");
					}
				}
			}
		}
		return location;
	 }

   /**
    * seek radius 데이터 값 받기
    */
   public int getSafezone_progressFromRadius(String radius){
   	int intRadius = Integer.parseInt(radius);
   	return ((intRadius/50)-1);
   	}
   
   /**
    * seekbar 반경 처리부분
    */
   public Double getSafezone_radius(){
	   Double radius_value = (double) (safezone_seekbar.getProgress() + DEFAULT_RADIUS);
       radius_value = radius_value * STEP_RADIUS;
       Log.w(TAG,"getSafezone_radius() function : radius_value["+radius_value+"] " +
   		 "safezone_seekbar.getProgress()["+safezone_seekbar.getProgress()+"]");
       return (radius_value);
   }

   /**
    * 안심구역 라디우스 값 세팅처리부분
    */
   public void setSafezone_Radius(int progress){        
     // For example, progress 29 gives (29 + 1) * 50 = 1500, shown as "1.5 km", and progress 5
     // gives 300, shown as "300 m".
     radius_value = (progress + DEFAULT_RADIUS) * STEP_RADIUS;
     if (radius_value >= 1000) {
    	Log.e(TAG, "setSafezone_Radius() function : up 1000 radius_value["+radius_value/1000.f+"]");
       	safezone_radiusvalue.setText((radius_value/1000.f)+" km");
     }else{
   	    Log.e(TAG, "setSafezone_Radius() function : down 1000 radius_value["+radius_value+"]");
   	    safezone_radiusvalue.setText(radius_value+" m");
      }
     
   	// With no circle yet, only the label and radius_value change. A later createRadius takes its
   	// size from the seekbar.
   	if(myCircle != null){
    	Log.w(TAG, "setSafezone_Radius(getId:"+myCircle.getId()+") function : myCircle != null => true #001");
    	myCircle.setRadius(radius_value);
    	chageSafezone_MapZoomLevel();
            
   		}else{
   			Log.w(TAG, "setSafezone_Radius() function : myCircle != null => false #002");
       	}
   }

    /**
     * 안심구역 맵상 줌레벨 변화 처리
     */
	public void chageSafezone_MapZoomLevel(){
		for (int i=0; i <= 6; i++) {
			Log.e(TAG, "chageSafezone_MapZoomLevel("+i+") function : radius_value["+radius_value+"] => ZoomLevel["+(18 - i)+"]");
		if (radius_value <= (75.0 * Math.pow(2 , i))){
		  mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myCircle.getCenter(), 18 - i));
		  break;
		 }
		}
	}
	
	/**
	 * The lifecycle overrides from here on only log around the superclass calls; no state is saved
	 * or released.
	 */
	@Override
	public void onResume() {
		Log.e(TAG, "onResume");  
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "OnPause");  
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "OnPause");  
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");  
	}

}

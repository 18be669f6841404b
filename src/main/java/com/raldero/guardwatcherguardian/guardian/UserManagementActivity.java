/*
 * Shows a guardian management list and submits requests to add an observer by email or phone
 * number. setListStyle re-reads guardian_list from the "ObserverPrefs" preferences and parses it
 * with getGuardianList into parallel name, email and flag arrays, then installs the adapter for
 * the chosen mode; onListItemClick then acts according to nowProgressingMode. Toggling a row
 * stores ';'-terminated email lists in preferences, and each self-send change also recomputes
 * observerself_guardian_list. ExeNotiDialog collects input, validates it with isAvailableString
 * and sends event 260 through GuardianManager.requestEvent, setting mAddObserver. The receiver
 * registered in onCreate turns the response into toasts or a reopened dialog, and onDestroy
 * unregisters it.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.observer.util.GWCustomListCheckBoxStyle;
import com.raldero.guardwatcherguardian.setting.MyInfoActivity;
import com.raldero.guardwatcherguardian.util.AlertDialog;
import com.raldero.guardwatcherguardian.util.CountryCodeHeadNumberUtil;
import com.raldero.guardwatcherguardian.util.Log;
import com.raldero.guardwatcherguardian.util.RecommendManager;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One ListActivity list view serves every mode, so row positions in the check-box modes index
 * straight into the guardian arrays and must follow guardian_list order.
 */
public class UserManagementActivity extends ListActivity {


    // DB
    private SharedPreferences mPreferences;
    /**
     * Singleton from GuardianManager.getInstance, used only to send the add request built in the
     * OK handler of ExeNotiDialog.
     */
    public GuardianManager mManager;
    public Context mContext;

    // list
	public String guardianList;
	/**
	 * guardianNameList, guardianEmailList, blockCheck and selfSendCheck are parallel arrays, each
	 * sized to the number of entries in guardian_list, so index i in each refers to the same
	 * guardian.
	 */
	public String[] guardianNameList;
	/**
	 * Passed by reference to the check-box adapter in force-request mode; the click handler
	 * updates this array together with the adapter and the stored block list.
	 */
	public boolean[] blockCheck;
	private ArrayAdapter<String> adapter;    
	
	private LinearLayout infoTextLayout;
	private LinearLayout infoTextLayout2;
	
	private LinearLayout memberShip_maintitle;
	

	// new guardian
    private Dialog notiDialog;
	public String allGuardianEmailList = ""; 
	public String guardianEmailList[]; 
	/**
	 * Set by isAvailableString to the digits of its phone argument; the email branch of the OK
	 * handler sends this value as "phone".
	 */
	public String phone = null; 
	/**
	 * Last text taken from the input field, or the email chosen in ExeChoiceDialog; a dialog
	 * reopened with reset true puts it back into the field.
	 */
	public String inputData = null; 
	/**
	 * Forced to "no_name" in the OK handler and copied back into the name field when the dialog is
	 * rebuilt.
	 */
	public String name = null; 
	

	private static final int GUARDIAN_REG_MAX_NUM = 3;

	public Button numberSearchBtn = null;
	
    public EditText inputEditData = null;
    public TextView inputTextView = null;
    /**
     * True while the dialog is in phone-number mode; it selects the bundle fields sent and which
     * dialog type reopens after a failure.
     */
    public boolean s_isPhoneInput = false;
    public String fixedcharge = null;
    public LinearLayout inputMethodButton = null;
    public Button inputEmailBtn = null;
    public Button inputPhoneBtn = null;
	
	
	// Setting MODE
	private static final int STYLE_MAIN = 0;
	/**
	 * Mode values stored in nowProgressingMode; onListItemClick and onBackPressed both switch on
	 * them.
	 */
	private static final int STYLE_FORCEREQUEST_MULTI_CHECK = 1;
	private static final int STYLE_DELETE_MULTI_CHECK = 2;
    private static final int STYLE_SELFSEND_MULTI_CHECK = 3;

	public int nowProgressingMode;
    private GWCustomListCheckBoxStyle adapter_checkbox;
    private ArrayList<String> list;
    /**
     * True for an email found in block_selfsending_guardian_list, as reported by isSendable;
     * passed to the adapter in self-send mode.
     */
    public boolean[] selfSendCheck;
	
    private static final boolean INCLUDE_NAME_FOR_ADD_OBSERBER = false;


    //	EXE DIALOG TYPE
    private static final int EXE_DIALOG_DEFAULT_TYPE = 0;
    /**
     * In ExeNotiDialog the default type builds the email-input form, and any other value builds
     * the phone-input form with the country and contact controls.
     */
    private static final int EXE_DIALOG_CHOICE_TYPE = 1;

    private static final String TAG = "UserManagementActivity";

    // set while an observer add request is pending
    private boolean mAddObserver = false;

    private LinearLayout inputCountryCode = null;
    private TextView textCountryCode = null;

    /**
     * These static fields outlive the activity instance and are rewritten whenever ExeNotiDialog
     * builds a dialog; an index of -1 means the network country ISO had no entry in the country
     * table.
     */
    private static  String phoneNumber = null;
    private static String mCountryIso = null;
    private static String mCountryPhoneNumber = null;
    private static int mCountryIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = this;
        mManager = GuardianManager.getInstance(this);
        
        // requestWindowFeature has to run before setContentView, because the Android framework
        // rejects window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       
        setContentView(R.layout.guardian_usermanagement);

		memberShip_maintitle = (LinearLayout)findViewById(R.id.membership_maintitle);
		infoTextLayout = (LinearLayout)findViewById(R.id.guardian_check);
		infoTextLayout2 = (LinearLayout)findViewById(R.id.guardian_check2);

		// Open share preferences to read the guardian list
        mPreferences = getSharedPreferences("ObserverPrefs", MODE_PRIVATE);

		// Runs after the title layouts and preferences are assigned, since setListStyle uses both.
		setListStyle(STYLE_MAIN);
       
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("com.raldero.guardwatcherguardian.WITHDRAW_REP");
        ifilter.addAction("com.raldero.guardwatcherguardian.MEMBER_O_GUARDIAN_RELATIONSHIP_RES");
        ifilter.addAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_MEMBER_G_OBSERVER_RELATIONSHIP_RES");
        // The receiver flag argument exists from API 33; RECEIVER_NOT_EXPORTED accepts only
        // broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver( UserMngBR, ifilter, Context.RECEIVER_NOT_EXPORTED );
        } else {
            registerReceiver( UserMngBR, ifilter );
        }
    }
    
    
    @Override
    public void onBackPressed() {
    	{
    		// From the force-request and self-send lists, Back returns to the main list instead of
    		// closing the screen; in any other mode it finishes the activity.
    		if((nowProgressingMode == STYLE_FORCEREQUEST_MULTI_CHECK) || (nowProgressingMode == STYLE_SELFSEND_MULTI_CHECK)) {
    			// 초기화면으로 Setting
    			setListStyle(STYLE_MAIN);
    		} else {
    			super.onBackPressed();
    		}
    	}    	


    }

	// List Style ( main / Force Request / Delete Guardian / Self Send )
	public void setListStyle(int num){

		// Preferences are re-read on every style change, so the arrays always reflect stored state
		// before the new adapter is built.
		ListView lv = getListView();
		// The guardian list and every per-guardian array are rebuilt from preferences on each
		// style change, before the mode switches. guardian_list is copied from GuardianPrefs
		// observer_list first, so observers accepted since the app started are listed too.
		com.raldero.guardwatcherguardian.util.GuardWatcherUtil.copyGuardiaPrefToObserverPref(this);
		// Expected format, as parsed by getGuardianList: entries separated by ';', each
		// "email,<unused field>,name"; a missing key yields "" and empty arrays.
		guardianList =  mPreferences.getString("guardian_list", "");
		getGuardianList(guardianList);
		// Drops the previous mode's row views before the new adapter replaces the old one.
		lv.removeAllViewsInLayout();
		
		// Assigned only after the arrays are rebuilt, so click handlers for the new mode index
		// up-to-date arrays.
		nowProgressingMode = num;
		
		switch(num){
		
		case STYLE_MAIN:
		{
			memberShip_maintitle.setVisibility(View.VISIBLE);
			infoTextLayout.setVisibility(View.GONE);
			infoTextLayout2.setVisibility(View.GONE);
			
			// Row order here must match the position cases in onListItemClick: 0 my info, 1
			// force-request list, 2 add-observer dialog.
			list = new ArrayList<String>();
			list.add(getResources().getString(R.string.myinfo));
	        list.add(getResources().getString(R.string.force_request_setting));
	        list.add(getResources().getString(R.string.add_new_observer));
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_selectable_list_item, list);
			setListAdapter(adapter);

			break;
		}
		     
		case STYLE_FORCEREQUEST_MULTI_CHECK:
			
			memberShip_maintitle.setVisibility(View.GONE);
			infoTextLayout.setVisibility(View.VISIBLE);
			infoTextLayout2.setVisibility(View.VISIBLE);
			
			// Adapter 설정
			list =  new ArrayList<String>();
			// One row per guardian name, with the checked state taken from blockCheck at the same
			// index.
			for(int i = 0 ; i < guardianNameList.length ; i++){
				list.add(guardianNameList[i]);
			}
			adapter_checkbox = new GWCustomListCheckBoxStyle(this,R.layout.gw_custom_list_item_checkbox_style, list, blockCheck);
			setListAdapter(adapter_checkbox);
 
			break;

		// Uses fixed labels and the platform multiple-choice layout rather than the stored
		// guardian list.
		case STYLE_DELETE_MULTI_CHECK:
		{
			list = new ArrayList<String>();
			list.add("가디언 1");
			list.add("가디언 2");
			list.add("가디언 3");
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, list);
			setListAdapter(adapter);
			getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			break;
		}
			
		case STYLE_SELFSEND_MULTI_CHECK:
			// Adapter 설정
			list =  new ArrayList<String>();
			// Same rows as force-request mode, but the check marks come from selfSendCheck.
			for(int i = 0 ; i < guardianNameList.length ; i++){
				list.add(guardianNameList[i]);
			}

			adapter_checkbox = new GWCustomListCheckBoxStyle(this,R.layout.gw_custom_list_item_checkbox_style, list, selfSendCheck);
			setListAdapter(adapter_checkbox);

			break;

		default: break;
		}			
		
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		switch(nowProgressingMode)
		{
		case STYLE_MAIN:
			switch(position){
			 	case 0:
			 		Intent intent = new Intent(this, MyInfoActivity.class);
			 		startActivity(intent);
			 		break;
				case 1: 
					setListStyle(STYLE_FORCEREQUEST_MULTI_CHECK);
					break;
			 	case 2: 

                    // Opens the add dialog in phone-input mode with reset false, so the name and
                    // input fields start empty.
                    ExeNotiDialog(this, getResources().getString(R.string.add_new_observer),false, EXE_DIALOG_CHOICE_TYPE, null);
                    
			 		break;
				
				case 3:
			        // GUARDIAN SELF SENDING LIST 수정
			        setListStyle(STYLE_SELFSEND_MULTI_CHECK);
        			break;
			 			 	
				default: break;
				}
			break;
			
		// Toggle block state of the selected guardian
		case STYLE_FORCEREQUEST_MULTI_CHECK:
			// The row's current check state is read from its view holder and the new state is its
			// inverse; adapter, blockCheck and stored list are all set to that same value so they
			// stay consistent.
			GWCustomListCheckBoxStyle.MyviewHolder holder = (GWCustomListCheckBoxStyle.MyviewHolder) v.getTag();
            CheckBox checkbox = holder.checkbox;
            boolean click = checkbox.isChecked();
    		((GWCustomListCheckBoxStyle)getListView().getAdapter()).setCheck(position, !click);
    		
    		blockCheck[position] = (!click);
        	// The method returns true only when blocking, so the toast shows the blocked message
        	// when checking and the unblocked message when unchecking.
        	if(setBlockGuardian_forSingleUser(position, !click)) {
	    		Toast.makeText(mContext, 
						String.format(getResources().getString(R.string.txt_member_blocked), guardianNameList[position]),
							Toast.LENGTH_SHORT).show();
					
        	} else {
        		Toast.makeText(mContext, 
						String.format(getResources().getString(R.string.txt_member_unblocked), guardianNameList[position]),
							Toast.LENGTH_SHORT).show();
        	}	
    		break;

		case STYLE_DELETE_MULTI_CHECK:
    		break;
    		
        case STYLE_SELFSEND_MULTI_CHECK:
            // Same toggle pattern as force-request mode, stored in the self-send list; the return
            // value is not used here.
            GWCustomListCheckBoxStyle.MyviewHolder holder2 = (GWCustomListCheckBoxStyle.MyviewHolder) v.getTag();
            CheckBox checkbox2 = holder2.checkbox;
            boolean click2 = checkbox2.isChecked();
            ((GWCustomListCheckBoxStyle)getListView().getAdapter()).setCheck(position, !click2);
            
            selfSendCheck[position] = (!click2);
            setSendGuardian_forSingleUser(position, !click2);
             
            break;
		}	

	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws if the receiver is no longer registered; the field is nulled
        // in both paths so no second unregister is attempted.
        try {
            if( UserMngBR != null ) {
            	unregisterReceiver(UserMngBR);
            	UserMngBR = null;
            }
        } catch( Exception e ) {
        	UserMngBR = null;
	    }
    }
    
    /**
     * Handles the three app-specific actions registered in onCreate; mContext is this activity, so
     * the isFinishing checks stop toasts and dialogs on a closing screen.
     */
    BroadcastReceiver UserMngBR = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			// A withdraw broadcast simply closes this screen.
			if( "com.raldero.guardwatcherguardian.WITHDRAW_REP".equals(action) ) {
				Log.d(TAG, "onReceive : ACTION_RECEIVE_WITHDRAW_REP");
				finish();
				
			} else if( "com.raldero.guardwatcherguardian.MEMBER_O_GUARDIAN_RELATIONSHIP_RES".equals(action) ) {
				if(!((Activity) mContext).isFinishing()) {
					Log.d(TAG, "onReceive : ACTION_MEMBER_O_GUARDIAN_RELATIONSHIP_RES");
					String result = intent.getStringExtra("result");
					String detail = intent.getStringExtra("detail_code");
					
					// On failure the detail code picks the reaction: "0602" and unknown codes show
					// a toast and reopen the dialog with the previous input (reset true) in the
					// same input mode, and "0605" with an email array offers those emails to
					// choose from.
					if("success".equals(result)){
						Toast.makeText(mContext, mContext.getResources().getString(R.string.guardian_add_success),
								Toast.LENGTH_LONG).show();
					 	
					} else {
		
						if("0602".equals(detail)){  // 이미 가디언 등록	
							
								Toast.makeText(mContext, mContext.getResources().getString(R.string.guardian_add_failed2),
								Toast.LENGTH_LONG).show();

								ExeNotiDialog(mContext, getResources().getString(R.string.add_new_guardian),
										true, s_isPhoneInput ? EXE_DIALOG_CHOICE_TYPE : EXE_DIALOG_DEFAULT_TYPE, null);
														
						} else if( "0605".equals(detail) && intent.getStringArrayExtra("email") != null ) {
							
		                    String[] email = intent.getStringArrayExtra("email");
		                    
							// The title is formatted with the number of candidate emails, for
							// example 2 when the array holds two addresses.
							ExeChoiceDialog(mContext, String.format(getResources().getString(R.string.sel_for_add_new_guardian), email.length), email);
					 	
						} else {
							Toast.makeText(mContext, mContext.getResources().getString(R.string.guardian_add_failed),
									Toast.LENGTH_LONG).show();
											
											
							ExeNotiDialog(mContext, getResources().getString(R.string.add_new_guardian),
									true, s_isPhoneInput ? EXE_DIALOG_CHOICE_TYPE : EXE_DIALOG_DEFAULT_TYPE, null);
						}		
					}
				}
				
			} else if( "com.raldero.guardwatcherguardian.ACTION_RECEIVE_MEMBER_G_OBSERVER_RELATIONSHIP_RES".equals(action) ) {
								 
				if(!((Activity) mContext).isFinishing()) {
					Log.d(TAG, "onReceive : ACTION_RECEIVE_MEMBER_G_OBSERVER_RELATIONSHIP_RES");
		    		String result = intent.getStringExtra("result");
		    		String detail = intent.getStringExtra("detail_code");
		    		Log.d(TAG, "onReceive : result[" + result + "], detail[" + detail + "], s_isPhoneInput[" + s_isPhoneInput + "], mAddObserver[" + mAddObserver + "]");
		    		
		    		// Only a response to a request sent from this screen's dialog produces UI;
		    		// otherwise it is just logged.
		    		if(mAddObserver) {
			            if("success".equals(result)){
		
			                Toast.makeText(mContext, mContext.getResources().getString(R.string.observer_add_success),
			                		Toast.LENGTH_LONG).show();
			                
			            } else {	
			                
			            	// "0504" and "0506" each show their own toast and reopen the dialog
			            	// with the kept input; "0507" with an email array opens the email
			            	// chooser; any other failure offers the recommendation dialog.
			            	if ("0504".equals(detail)) {
			            		Toast.makeText(mContext, mContext.getResources().getString(R.string.observer_add_failed2),
			            				Toast.LENGTH_LONG).show();
			            		
			            		ExeNotiDialog(mContext, getResources().getString(R.string.add_new_observer),
			            				true, s_isPhoneInput ? EXE_DIALOG_CHOICE_TYPE : EXE_DIALOG_DEFAULT_TYPE, null);
			            		
			            	} else if ("0506".equals(detail)) {
			            		
			            		Toast.makeText(mContext, mContext.getResources().getString(R.string.observer_add_failed3),
			            				Toast.LENGTH_LONG).show();
			            		
			            		ExeNotiDialog(mContext, getResources().getString(R.string.add_new_observer),
			            				true, s_isPhoneInput ? EXE_DIALOG_CHOICE_TYPE : EXE_DIALOG_DEFAULT_TYPE, null);
			            		
			            	} else if("0507".equals(detail) && intent.getStringArrayExtra("email") != null){ 
			            		String[] email = intent.getStringArrayExtra("email");
			            		
			            		ExeChoiceDialog(mContext, String.format(getResources().getString(R.string.sel_for_add_new_guardian), email.length), email);
			            		
			            	} else {

									// Built with the app's own AlertDialog builder; each of its
									// two buttons creates a RecommendManager and calls one of its
									// recommend requests.
									new AlertDialog.Builder(mContext)
			                        .setTitle(UserManagementActivity.this.getResources().getString(R.string.txt_observer_add_failed_title))
			                        .setMessage(UserManagementActivity.this.getResources().getString(R.string.txt_observer_add_failed_and_recommend))
			                        .setPositiveButton(UserManagementActivity.this.getResources().getString(R.string.txt_recommend_mms), new DialogInterface.OnClickListener() {
			                            public void onClick(DialogInterface dialog, int whichButton) {
			                                RecommendManager mRecommend = new RecommendManager(mContext);
			                                mRecommend.requestSmsRecommend();
			                            }
			                        })
			                        .setNeutralButton(UserManagementActivity.this.getResources().getString(R.string.txt_recommend_kakao), new DialogInterface.OnClickListener() {
			                            public void onClick(DialogInterface dialog, int whichButton) {
			                                RecommendManager mRecommend = new RecommendManager(mContext);
			                                mRecommend.requestKakaoRecommend();
			                            }
			                        }).create().show();
			            	}               
			            }  
		    		}
				}
		         // Cleared after every observer response, including one received while finishing,
		         // so later responses are ignored until the OK button sends a new request.
		         mAddObserver = false;
			}
			    		                	
		}    	
    };

    /**
     * Lists candidate emails with the first preselected; nothing happens until an item is tapped,
     * which reopens the add dialog in email mode with reset true and that email filled in.
     */
    public void ExeChoiceDialog( Context context, String msg, final String[] items )
    {
        new android.app.AlertDialog.Builder(this).setTitle(msg)
        .setSingleChoiceItems(items, 0, 
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    
                    String choiceEmail = items[which];
                    
                    Log.e(TAG, "choiceEmail : " + choiceEmail);
                    
                    ExeNotiDialog(mContext, 
                            getResources().getString(R.string.add_new_observer), true,
                            EXE_DIALOG_DEFAULT_TYPE, choiceEmail);
                    
                    dialog.dismiss();    
                }
            }
           )
            .setNeutralButton(R.string.Cancel,  null).create().show();

    }

    /**
     * Builds and shows the non-cancelable add dialog: type picks email or phone input, reset
     * decides whether the name and input fields are restored from the name and inputData fields or
     * cleared, and onlyChoiceTypeEmail prefills email mode.
     */
    public void ExeNotiDialog(Context context,String msg, boolean reset, int type, String onlyChoiceTypeEmail){

        Log.e(TAG, "ExeNotiDialog : type" + type + ",reset=" + reset + ",email[" + onlyChoiceTypeEmail + "]");

        // Both arrays are sized from CountryCodeHeadNumberUtil.getSize and filled by the loop
        // below, so index i is the same country in each.
        final String[] mArrayCountryName = new String[CountryCodeHeadNumberUtil.getSize()];
        final String[] mArrayCountryPhoneNumber = new String[CountryCodeHeadNumberUtil.getSize()];

        View linear = View.inflate(context, R.layout.observer_add_dialog, null);

        inputEditData = (EditText)linear.findViewById(R.id.add_guardian_edittext);
        inputTextView = (TextView)linear.findViewById(R.id.add_guardian_info_edit_txtview);
        numberSearchBtn = (Button) linear.findViewById(R.id.add_guardian_seach_contact);
        numberSearchBtn.setVisibility(View.GONE);
        inputTextView.setText(R.string.Email);

        inputCountryCode = (LinearLayout) linear.findViewById(R.id.search_countrycode);
        inputCountryCode.setVisibility(View.GONE);
        textCountryCode = (TextView)linear.findViewById(R.id.txtCountryCode);

        // The network country ISO selects both the default dial prefix sent in phone mode and the
        // country label shown in the dialog.
        TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        phoneNumber =  mTelephonyMgr.getLine1Number();
        mCountryIso = mTelephonyMgr.getNetworkCountryIso();
        mCountryPhoneNumber = CountryCodeHeadNumberUtil.getContryPhoneNumber(mCountryIso);
        mCountryIndex = -1;

        Log.e(TAG, "TELEPHONY : getLine1Number()[" + phoneNumber + "],ISO[" + mCountryIso + "],mCountryPhoneNumber[" + mCountryPhoneNumber + "]");

        for(int i=0;  i < CountryCodeHeadNumberUtil.getSize(); i++)
        {
            mArrayCountryName[i] = CountryCodeHeadNumberUtil.getEnglishCountryNameForIndex(i);
            mArrayCountryPhoneNumber[i] = CountryCodeHeadNumberUtil.getEnglishCountryPhoneNumberForIndex(i);
        }

        // With no countries, or an ISO missing from the table, the label stays empty while
        // mCountryPhoneNumber keeps whatever getContryPhoneNumber returned.
        if( mArrayCountryName.length > 0 )
        {
            mCountryIndex = CountryCodeHeadNumberUtil.getContryIndex(mCountryIso);

            if( mCountryIndex != -1 ) {
                textCountryCode.setText(mArrayCountryName[mCountryIndex]);
            } else {
                textCountryCode.setText("");
            }
            Log.e(TAG, "TELEPHONY : country Index[" + mCountryIndex + "]");
        } else {
            textCountryCode.setText("");
        }

        // Picking a country updates the label, the index and the prefix; opening with index -1
        // shows the chooser with no item checked.
        textCountryCode.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new android.app.AlertDialog.Builder(UserManagementActivity.this).setTitle(R.string.txt_countrycode)
                .setSingleChoiceItems(mArrayCountryName, mCountryIndex,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            textCountryCode.setText(mArrayCountryName[which]);

                            mCountryIndex = which;
                            mCountryPhoneNumber = mArrayCountryPhoneNumber[mCountryIndex];

                            Log.e(TAG, "OnClick : country Index[" + mCountryIndex + "], countryPhoneNumber[" + mArrayCountryPhoneNumber[mCountryIndex] + "]");

                            dialog.dismiss();
                        }
                    }
                   )
                    .setNeutralButton(R.string.Cancel,  null).create().show();

            }

        });

        // Opens a phone-contact picker with request code 1; onActivityResult writes the chosen
        // number into inputEditData.
        numberSearchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intentContact = new Intent(Intent.ACTION_GET_CONTENT);
                intentContact.setType("vnd.android.cursor.item/phone_v2");
                startActivityForResult(intentContact, 1);
            }
        });

        inputEmailBtn = (Button) linear.findViewById(R.id.input_email);
        inputPhoneBtn = (Button) linear.findViewById(R.id.input_phone);

        // Email mode hides the contact search and country picker; the phone branch below shows
        // both and limits the keyboard to numbers.
        if(type == EXE_DIALOG_DEFAULT_TYPE)
        {
            s_isPhoneInput = false;

            inputTextView.setText(R.string.Email);
            numberSearchBtn.setVisibility(View.GONE);
            inputEditData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            inputEmailBtn.setVisibility(View.VISIBLE);
            inputPhoneBtn.setVisibility(View.INVISIBLE);

            ((EditText)linear.findViewById(R.id.add_guardian_name)).setText(name);

            // The chosen email is stored in inputData as well, because the reset step near the end
            // of this method refills the field from inputData and would otherwise overwrite it.
            if(onlyChoiceTypeEmail != null)
            {
                inputEditData.setText(onlyChoiceTypeEmail);
                inputData = onlyChoiceTypeEmail;
            }
            inputCountryCode.setVisibility(View.GONE);

        } else {
            s_isPhoneInput = true;

            numberSearchBtn.setVisibility(View.VISIBLE);
            inputTextView.setText(R.string.PhoneNumber);
            inputEditData.setInputType(InputType.TYPE_CLASS_NUMBER);
            inputEmailBtn.setVisibility(View.INVISIBLE);
            inputPhoneBtn.setVisibility(View.VISIBLE);

            ((EditText)linear.findViewById(R.id.add_guardian_name)).setText(name);
            inputCountryCode.setVisibility(View.VISIBLE);

        }

        // The toggle reads the email button's visibility as the current mode (INVISIBLE means
        // phone mode), switches to the other mode and clears the input.
        inputMethodButton = (LinearLayout)linear.findViewById(R.id.toggle_input_method);
        if(inputMethodButton != null){

            inputMethodButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Email Input Method Setting
                    if( inputEmailBtn.getVisibility() == View.INVISIBLE ) {

                        inputTextView.setText(R.string.Email);
                        numberSearchBtn.setVisibility(View.GONE);
                        inputEditData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        inputEmailBtn.setVisibility(View.VISIBLE);
                        inputPhoneBtn.setVisibility(View.INVISIBLE);
                        inputEditData.setText("");
                        s_isPhoneInput = false;
                        inputCountryCode.setVisibility(View.GONE);
                    // Phone Input Method Setting
                    } else {
                        numberSearchBtn.setVisibility(View.VISIBLE);
                        inputTextView.setText(R.string.PhoneNumber);
                        inputEditData.setInputType(InputType.TYPE_CLASS_NUMBER);
                        inputEmailBtn.setVisibility(View.INVISIBLE);
                        inputPhoneBtn.setVisibility(View.VISIBLE);
                        inputEditData.setText("");
                        s_isPhoneInput = true;
                        inputCountryCode.setVisibility(View.VISIBLE);
                    }

                }

            });
        }

        // The previous dialog reference is simply dropped and replaced; it is not dismissed here.
        if(notiDialog != null){
            notiDialog = null;
        }

        notiDialog  = new AlertDialog.Builder(context)
        .setCustomView(linear)
        .setVisibilityContentPanel(View.GONE)
        .setTitle(msg)
        .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

                // The fixed name passes the name checks in isAvailableString, being 7 characters
                // and so between 1 and 12.
                name = "no_name";

                inputData = inputEditData.getText().toString();

                // The phone argument "000-0000-0000" strips to 11 digits, inside the 1 to 20
                // range, so only the entered email or number can fail validation.
                String msg = isAvailableString(name, "000-0000-0000", inputData, s_isPhoneInput);

                if(msg == null)
                {
                    Bundle bundle = new Bundle();
                    // Phone mode sends the raw input plus the dial prefix and no email; email mode
                    // sends the input as email and the phone field set during validation, with no
                    // country code.
                    bundle.putInt("event", 260);
                    bundle.putString("name", name);
                    if(s_isPhoneInput)
                    {
                        bundle.putString("email", null);
                        bundle.putString("phone", inputData);
                        bundle.putString("countrycode", mCountryPhoneNumber);
                    }
                    else
                    {
                        bundle.putString("email", inputData);
                        bundle.putString("phone", phone);
                        bundle.putString("countrycode", null);
                    }
                    mManager.requestEvent(mContext, bundle);

                    notiDialog.dismiss();
                    notiDialog = null;

                    // Set after sending, so the observer-relationship broadcast knows a request
                    // from this screen is pending.
                    mAddObserver = true;

                    Log.e(TAG, "2222222222222-0  s_isPhoneInput : " + s_isPhoneInput );

                } else {
                    // On a validation failure the dialog is rebuilt with reset true, so the text
                    // just read into inputData reappears in the same input mode.
                    Toast.makeText(mContext, msg + " " + getResources().getString(R.string.need_retry), 1000).show();

                    notiDialog.dismiss();
                    notiDialog = null;

                    ExeNotiDialog(mContext, getResources().getString(R.string.add_new_observer),
                            true, s_isPhoneInput ? EXE_DIALOG_CHOICE_TYPE : EXE_DIALOG_DEFAULT_TYPE, null);


                }

            }

        })

        .setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                notiDialog.dismiss();
                notiDialog = null;
            }
        }).create();



        // Runs after the type branch, so with reset false it clears any email prefilled by
        // onlyChoiceTypeEmail.
        if(reset)
        {	((EditText)linear.findViewById(R.id.add_guardian_name)).setText(name);
            inputEditData.setText(inputData);

        } else {
            ((EditText)linear.findViewById(R.id.add_guardian_name)).setText("");
            inputEditData.setText("");
        }

        // Only the OK and Cancel buttons can close the dialog, and both clear notiDialog.
        notiDialog.setCancelable(false);
        notiDialog.show();

    }




    /**
     * Returns null when valid, otherwise a message; name and the phone digits are checked first,
     * then email as an address, or as a phone number when TypeEmail is true; name and phone fields
     * are set only when every check passes.
     */
    public String isAvailableString(String name, String phone, String email, boolean TypeEmail){

        String msg = null;

        Pattern p = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
        Matcher m = p.matcher(email);
        // Keeps only digits, for example "000-0000-0000" becomes "00000000000".
        String s = phone.replaceAll("[^0-9]","").trim();

        if( name.length() < 1)
        {
            msg = getResources().getString(R.string.empty_name);

        } else if( s.length() < 1) {
            msg = getResources().getString(R.string.empty_phone);

        } else if( name.length() > 12 ) {
            msg = getResources().getString(R.string.exceed_name);

        } else if( s.length() > 20 ) {
            msg = getResources().getString(R.string.exceed_phone);

        } else {

            if( !TypeEmail ) {
                if( email.length() < 1 )  {
                    return getResources().getString(R.string.empty_email);

                } else if( email.length() > 50 ) {
                    return getResources().getString(R.string.exceed_email);

                } else if( !m.matches() ) {
                    return getResources().getString(R.string.violation_email);
                }

            } else {

                // Lengths count the raw entered text: "1234567" (7) is too short, "0101234567"
                // (10) passes, and anything over 20 characters fails.
                if( email.length() < 1 )  {
                    return getResources().getString(R.string.empty_phone);

                } else if( email.length() < 8 ) {
                    return getResources().getString(R.string.txt_error_minimum_phonenumber);

                } else if( email.length() > 20 ) {
                    return getResources().getString(R.string.exceed_phone);
                }

            }

            Log.i(TAG, "name : " + name + " phone : " + s + " email : " + email);
            this.name = name;
            this.phone = s;

        }

        return msg;
    }




    // DB Processing
	public void getGuardianList(String guardianList){
		int i = 0;

		StringTokenizer stok = new StringTokenizer(guardianList,";");
		guardianNameList = new String[stok.countTokens()];
		guardianEmailList = new String[stok.countTokens()];
		blockCheck = new boolean[stok.countTokens()];
        selfSendCheck = new boolean[stok.countTokens()];

        allGuardianEmailList = "";

		while(stok.hasMoreTokens()){
			String Guardian = stok.nextToken();
			StringTokenizer stok2 = new StringTokenizer(Guardian,",");
			
			guardianEmailList[i] = stok2.nextToken();
            allGuardianEmailList += guardianEmailList[i] + ";";
			stok2.nextToken();
			guardianNameList[i] = stok2.nextToken();
			i++;
		}
		
	    // Each flag is a fresh preferences lookup per email, so the arrays match what is stored at
	    // the time of parsing.
	    for(i = 0; i < blockCheck.length ; i++) {
	    	blockCheck[i] = isBlocked(guardianEmailList[i]);
            selfSendCheck[i] = isSendable(guardianEmailList[i]);
    	}
	}
	
	// Whole Save
	public void setBlockGuardian(){
		// Rebuilds the whole block list from blockCheck; with nothing checked it stores null,
		// which SharedPreferences treats as removing the key.
		String blockList = null;
		
	    for(int i = 0; i < blockCheck.length ; i++) {
	    	if(blockCheck[i]) {
	    		if(blockList == null) {
	    			blockList = guardianEmailList[i] + ";";
	    		} else {
	    			blockList = blockList + guardianEmailList[i] + ";";
	    		}
	    		
	    	}
	    }
	   
		SharedPreferences.Editor ed= mPreferences.edit();
		ed.putString("block_guardian_list", blockList);
		ed.commit();

	}
	
	
	// Single Save
	public boolean setBlockGuardian_forSingleUser(int position, boolean Check){
	     
	    String PrevBlock = getBlockGuardian();
	    boolean result = true;
	    SharedPreferences.Editor ed= mPreferences.edit();
	    
	    if(Check == true) {
	        if(isBlocked(guardianEmailList[position]) == false) {
	            if(PrevBlock == null) {

	                PrevBlock = guardianEmailList[position] + ";";
	            } else {

	                PrevBlock = PrevBlock + guardianEmailList[position] + ";";
	            }
	        
	            ed.putString("block_guardian_list", PrevBlock);
	            ed.commit();
	        }
	        
	    } else {
	        if(isBlocked(guardianEmailList[position]) == true) {

	            // PrevBlock is non-null here because isBlocked found the email in it; the
	            // lookbehind lets a match begin only at the start or after ';', so removing "a@x"
	            // from "ba@x;a@x;" leaves "ba@x;".
	            PrevBlock = PrevBlock.replaceAll("(?<![^;])" + Pattern.quote(guardianEmailList[position]) + ";", "");
	            ed.putString("block_guardian_list", PrevBlock);
	            ed.commit();
	            
	            result = false;
	        } else {
	            
	            result = false;
	        }
	    }
	     
	    return result;
   
	}
	
	
   // Single Save
    public boolean setSendGuardian_forSingleUser(int position, boolean Check) {
         
        String PrevSend = getSelfSendingGuardian();
        boolean result = true;
        SharedPreferences.Editor ed= mPreferences.edit();
        
        if(Check){
            if(isSendable(guardianEmailList[position]) == false) {
                if(PrevSend == null) {

                    PrevSend = guardianEmailList[position] + ";";
                } else {

                    PrevSend = PrevSend + guardianEmailList[position] + ";";
                }
            
                ed.putString("block_selfsending_guardian_list", PrevSend);
                ed.commit();
                
                setLastSendingGuardian();
            }
            
        } else {
            if(isSendable(guardianEmailList[position]) == true) {

                PrevSend = PrevSend.replaceAll("(?<![^;])" + Pattern.quote(guardianEmailList[position]) + ";", "");
                ed.putString("block_selfsending_guardian_list", PrevSend);
                ed.commit();
                
                setLastSendingGuardian();
                
                result = false;
                
            } else {
                
                result = false;
            }
        }
         
        return result;
   
    }
    
    
    /**
     * Stores allGuardianEmailList minus every email in block_selfsending_guardian_list, for
     * example "a@x;b@y;" minus "b@y;" gives "a@x;"; this relies on getGuardianList having filled
     * allGuardianEmailList, and stores null when the list key is absent.
     */
    public void setLastSendingGuardian() {
        
        String EmailList = null;
        String reportSendGuardianList = allGuardianEmailList;
        
        EmailList = mPreferences.getString("block_selfsending_guardian_list", null);
        SharedPreferences.Editor ed = mPreferences.edit();
        
        if(EmailList != null) {
            
            StringTokenizer stok = new StringTokenizer(EmailList, ";");

            while(stok.hasMoreTokens()){
                String checkmail = stok.nextToken();
                if(checkmail != null){
                    // Same start-or-after-';' anchoring as the block removal, so one email never
                    // strips the tail of a longer one.
                    reportSendGuardianList = reportSendGuardianList.replaceAll("(?<![^;])" + Pattern.quote(checkmail) + ";", "");
                }   
            } 
            
            reportSendGuardianList = reportSendGuardianList.trim();
            ed.putString("observerself_guardian_list", reportSendGuardianList);
            ed.commit();
            
            Log.i(TAG, "observerself_guardian_list : " + mPreferences.getString("observerself_guardian_list", null));
            Log.i(TAG, "block_selfsending_guardian_list : " + mPreferences.getString("block_selfsending_guardian_list", null));
        } else {
            
            ed.putString("observerself_guardian_list", null);
            ed.commit();
            
            Log.i(TAG, "observerself_guardian_list : " + mPreferences.getString("observerself_guardian_list", null));
            Log.i(TAG, "block_selfsending_guardian_list : " + mPreferences.getString("block_selfsending_guardian_list", null));
        }
        
    }
	
	
	public String getBlockGuardian(){
	    
	    String result = null;
	    
		result = mPreferences.getString("block_guardian_list", null);
		
		return result;
	}
	

    public String getSelfSendingGuardian(){
        
        String result = null;
        
        result = mPreferences.getString("block_selfsending_guardian_list", null);
        
        return result;
    }


	/**
	 * Exact match against the ';'-separated block list; an absent list returns false.
	 */
	public boolean isBlocked(String Email) {

		boolean ret = false;
		String blockedList = getBlockGuardian();
		
		if(blockedList != null){

			StringTokenizer stok = new StringTokenizer(blockedList, ";");
			
			while(stok.hasMoreTokens()){
				String checkmail = stok.nextToken();
				if(checkmail != null){
					if(checkmail.equals(Email)) {
						ret = true; 
						break;	
					}
				}		
			}
		}
		return ret;
	}


    /**
     * Same exact-match lookup as isBlocked, against block_selfsending_guardian_list.
     */
    public boolean isSendable(String Email) {

        boolean ret = false;
        String sendList = getSelfSendingGuardian();
        
        if(sendList != null){

            StringTokenizer stok = new StringTokenizer(sendList, ";");
            
            while(stok.hasMoreTokens()){
                String checkmail = stok.nextToken();
                if(checkmail != null){
                    if(checkmail.equals(Email)) {
                        ret = true; 
                        break;  
                    }
                }       
            }
        }
        return ret;
    }

	
	// Contact Info
	String[] proj = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DATA1,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
            };
    
    
    /**
     * The request and result codes are not checked, so any returned Intent with a data URI is
     * treated as a picked phone contact.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 
        if(data != null) { // Get Contact Phone Number
            
            Uri uri = data.getData();
            
            if( uri != null) 
            {
                Cursor c = null;
                String number = null;
                String name = null;
                try {
                    c = getContentResolver().query(uri, new String[]{
                            ContactsContract.CommonDataKinds.Phone._ID },
                            null, null, null);
                    
                    // The first query only confirms that the URI resolves to a row and reads its
                    // id; the number and name come from the second query using proj.
                    if (c != null && c.moveToFirst())
                    {
                        int id = c.getInt(0);
                        Cursor cs = getContentResolver().query(uri,
                                proj, null, null ,null);
  
                        // If several rows come back, the number and name of the last row are the
                        // ones kept.
                        while(cs != null &&  cs.moveToNext())
                        {
                            
                            cs.getLong( cs.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                            number = cs.getString(cs.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.DATA1));
                            name = cs.getString(cs.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            
                            Log.e(TAG, "onActivityResult : number : " + cs.getString(cs.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.DATA1)));
                            Log.e(TAG, "onActivityResult : name : " + cs.getString(cs.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                        }
                        if (cs != null) {
                            cs.close();
                        }
 
                        String s = uri + "\n" + "id: " + id + "\n" + 
                        	"number : " + number + "\n" + "name : " + name;
                        
                        // inputEditData belongs to the most recently built dialog, so the number
                        // lands in the dialog that opened the picker unless another was built
                        // since.
                        if(inputEditData != null)
                        {
                            inputEditData.setText(number);
                        }         
                    }
                } finally {
                    
                  // Closed in finally so the first cursor is released even if reading the second
                  // query throws.
                  if (c != null) {
                      c.close();
                  }
                }
            }
        }
    }
}

/*
 * Shows the signed-in guardian's account screen: name, email, point balance and phone number read
 * from the "GuardianPrefs" preferences, an expandable observer list backed by MyInfoAdapter, and a
 * profile picture. User actions (withdrawal, nickname change, picking, shooting, choosing or
 * deleting a profile image) build a Bundle with an "event" code and pass it to GuardianManager or
 * ObserverManager. Replies come back as broadcasts that MyinfoBR handles, updating preferences,
 * the local member store and the views. Profile images go through onActivityResult, are written
 * under the profile directory by storeCropImage and sent by requestProfileImage. The file and
 * bitmap stay in fields until the PROFILEIMAGE_REP reply stores or discards them. The point label
 * is refreshed in onResume and by mPointGate, which is registered in onResume and removed in
 * onPause.
 */
package com.raldero.guardwatcherguardian.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.billing.GWBillingManager;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.database.GuardianMemberManager;
import com.raldero.guardwatcherguardian.guardian.BillingActivity;
import com.raldero.guardwatcherguardian.observer.common.ObserverManager;
import com.raldero.guardwatcherguardian.util.CountryCodeHeadNumberUtil;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;
import com.raldero.guardwatcherguardian.util.ProgressDialog;
import com.raldero.guardwatcherguardian.util.RecommendManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The activity itself is the click listener for the profile image, its edit label and the phone
 * number text; every other button gets its own anonymous listener in initbtnUI.
 */
public class MyInfoActivity extends Activity implements OnClickListener {
	public static final String TAG = "MyInfoActivity";
	private static final boolean FEATURE_NO_CROP_IMAGE = false;
	private GuardianManager mManager;
	private MyInfoAdapter mAdapter;
	private float mPreY;
	/**
	 * Several listeners reassign this to the same "GuardianPrefs" file before reading it, so it
	 * always points at that one preferences file.
	 */
	private SharedPreferences mPreferences;
	private ExpandableListView mListView;
	/**
	 * Holds -1 until onCreate reads the cached balance; onResume reads it again each time the
	 * screen returns.
	 */
	private int mMyPoint = -1;
	/** Points and billing: the held points the server answers (137) replace the shown ones. */
	private final com.raldero.guardwatcherguardian.observer.observer.BillingResultGateInterface mPointGate =
			new com.raldero.guardwatcherguardian.observer.observer.BillingResultGateInterface() {
		public void workResult(int order, boolean result, String... data) {
			// Only a successful result for order 137 touches the label, and the text is read again
			// from the billing manager, so the data varargs are not used.
			if (order == 137 && result)
				((TextView) findViewById(R.id.info_shieldpoint)).setText(GWBillingManager.getManager(mContext).getMyPoint()
						+ " " + getResources().getString(R.string.title_point));
		}
	};
	/**
	 * Set to this activity in onCreate; the receiver, the dialogs and the waiting messages all use
	 * it as their context.
	 */
	private Context mContext;
	private static ProgressDialog m_ProgressDialog;
	private static final int BIRTHDAY_DATE_DIALOG = 1;
	/**
	 * Rebound to a freshly inflated field on every tap of the nickname button; the OK handler
	 * reads whichever field was bound last.
	 */
	EditText mNickName;
	/**
	 * Holds the nickname dialog while it is open, so a second tap does not build another one; both
	 * dialog buttons set it back to null.
	 */
	AlertDialog dlg;

	/**
	 * The failed-withdrawal branch of the receiver clears these fields only when memail is set.
	 */
	EditText memail;
	EditText mpw;
	EditText mname;
	EditText mphonenum;
	EditText mbirthday;
	/**
	 * Keeps the entered nickname between the dialog's OK and the CHANGENICKNAME_RESP broadcast,
	 * which writes it to preferences only on success.
	 */
	String mChangeNickName;
	TextView msg;
	TextView info_fixedcharge;

	/**
	 * These phone fields are static, so every instance of the activity shares them; each
	 * checkUSIMPhoneNumber call overwrites them.
	 */
	private static String phoneNumber = null;
	private static String mCountryIso = null;
	private static String mCountryCode = null;
	private static String e164_phoneNumber = "";
	private static String international_phoneNumber = "";
	private static String national_phoneNumber = "";
	/**
	 * Filled in onCreate from TelephonyManager, or with the no_usim string when the line number is
	 * null.
	 */
	String devicePhoneNumber = null;
	String memberjoinPhoneNumber = null;

	/**
	 * Request codes for startActivityForResult; onActivityResult routes on these values, so they
	 * must stay distinct.
	 */
	public final int SELECT_GALLERY = 10; 
	public final int SELECT_CAMERA = 20;
	public final int RESULT_CROP = 30;
	public final int SELECT_NOCROP_GALLERY = 40; 
	public final int SELECT_NOCROP_CAMERA = 50;

	/**
	 * Set by the camera button to a file inside the profile directory, or by a gallery result; the
	 * crop and no-crop camera cases read it back and then delete the file behind it.
	 */
	public Uri mImageCaptureUri;
	/**
	 * The last bitmap written for upload; a successful PROFILEIMAGE_REP hands this bitmap to
	 * setMember, so it must not be replaced before that reply arrives.
	 */
	public Bitmap resized;

	/**
	 * The file sent in the latest profile request; a successful reply stores its name and then
	 * deletes it.
	 */
	public File tempProfileimage;
	public Bitmap selPhoto;
	public Bitmap tempCrop_selPhoto;

	/**
	 * Evaluated when the instance is constructed, so the directory is created before onCreate
	 * runs.
	 */
	public File profilepath = setProfileimage_directory(Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/GuardWatcher/profile");
	public ImageView myprofile_image;
	public TextView mEdit_profile;
	/**
	 * Set to true only by the delete button; the PROFILEIMAGE_REP success branch uses it to choose
	 * deleting over storing, then resets it.
	 */
	public boolean isProfileDelete = false;

	/**
	 * The avatar grid, its adapter and the source of avatar resource ids are rebuilt each time
	 * startAvataChoice opens the picker.
	 */
	GridView profileavata_gridview = null;
	MyAvataAdapter myAvataAdapter = null;
	MyAvataVariable myAvataimage = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()~~~~");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_myinfo);
		mContext = this;
		mManager = GuardianManager.getInstance(this);
		// The phone checks, the labels and every listener read this preferences file, so it is
		// loaded before anything else that uses it.
		mPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);

		// Shows the cached balance at once; requestHavingPoint asks for a fresh value, which
		// reaches the label through mPointGate once onResume has registered it.
		mMyPoint = GWBillingManager.getManager(this).getMyPoint();
		GWBillingManager.getManager(this).requestHavingPoint();
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mTelephonyMgr.getLine1Number() != null) {
			// String.replace swaps every "+82" in the number, not only a leading one, e.g.
			// "+821012345678" becomes "01012345678".
			devicePhoneNumber = mTelephonyMgr.getLine1Number().replace("+82", "0");
		} else {
			devicePhoneNumber = getResources().getString(R.string.no_usim);
		}

		((TextView) findViewById(R.id.name_text)).setText(mPreferences.getString(
				"myname", ""));
		((TextView) findViewById(R.id.email_text)).setText(mPreferences.getString(
				"account_email", ""));
		((TextView) findViewById(R.id.info_shieldpoint)).setText(mMyPoint + " "
				+ getResources().getString(R.string.title_point));
		((TableRow) findViewById(R.id.fixed_charge)).setVisibility(View.GONE);

		// Needs mPreferences set above, because the number and country code come from preferences,
		// not from the SIM.
		checkPhoneNumber();

		// One receiver covers six reply actions; it stays registered until onDestroy.
		IntentFilter ifilter = new IntentFilter("com.raldero.guardwatcherguardian.PASSWORD_CHANGED_SUCCESS");
		ifilter.addAction("com.raldero.guardwatcherguardian.WITHDRAW_REP");
		ifilter.addAction("com.raldero.guardwatcherguardian.OBSERVER_DELETE_REP");
		ifilter.addAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_ECHO_TOAST");
		ifilter.addAction("com.raldero.guardwatcherguardian.PROFILEIMAGE_REP");
		ifilter.addAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_CHANGENICKNAME_RESP");
		registerReceiver(MyinfoBR, ifilter);

		// initbtnUI binds myprofile_image, which initProfileImage draws into, and initObserverList
		// creates mAdapter, which onResume uses, so this order matters.
		initbtnUI();
		initObserverList();

		initProfileImage();
	}

	/**
	 * Deletes every file in the profile directory and then the directory itself; File.delete does
	 * not remove a non-empty directory, so the files go first.
	 */
	private void tempProfileImage_Delete() {
		File profile_dir = new File(profilepath.getPath());
		File[] filelist = profile_dir.listFiles();
		// the directory may already have been removed by an earlier call
		if (filelist != null) {
			for (File file : filelist) {
				if (file.exists()) {
					file.delete();
				}
			}
		}
		// Removing the directory succeeds only because its files were just deleted; a subdirectory
		// inside it would keep it in place.
		if (profile_dir.exists()) {
			profile_dir.delete();
		}
	}

	/**
	 * Pattern with a four-digit year and two-digit month and day, joined by hyphens; used only by
	 * updateLabel.
	 */
	SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog DDlg = null;
		switch (id) {
		case BIRTHDAY_DATE_DIALOG:
			DDlg = new DatePickerDialog(this, DDate, dateAndTime.get(Calendar.YEAR),
					dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
			return DDlg;
		}
		return DDlg;
	}

	/**
	 * Starts at the current time and then holds the last date picked; it also seeds the next
	 * picker.
	 */
	Calendar dateAndTime = Calendar.getInstance();
	DatePickerDialog.OnDateSetListener DDate = new DatePickerDialog.OnDateSetListener() {

		// monthOfYear from the picker is zero-based like Calendar.MONTH, so it is stored
		// unchanged.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabel();
		}
	};

	private void initbtnUI() {
		Button shieldPointBtn = (Button) findViewById(R.id.shieldpointbtn);
		shieldPointBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the billing screen; when the user comes back, onResume refreshes the point
				// label.
				Intent intent = new Intent(mContext, BillingActivity.class);
				startActivity(intent);
			}
		});

		/* 회원 탈퇴 */
		Button WithdrawBtn = (Button) findViewById(R.id.withdrawbtn);
		WithdrawBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The confirmation cannot be dismissed with back; only OK sends the withdrawal.
				new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(MyInfoActivity.this)
						.setTitle(getResources().getString(R.string.withdraw_title))
						.setMessage(getResources().getString(R.string.withdraw_ask))
						.setPositiveButton(getResources().getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										mPreferences = getSharedPreferences(
												"GuardianPrefs", Context.MODE_PRIVATE);
										String account_email = mPreferences.getString(
												"account_email", "");
										String encryption_pw = mPreferences.getString(
												"account_password", "");
										String encryption_key = mPreferences.getString(
												"enc_key", "");
										// Stays empty unless the key branch below fills it.
										String prefPWstr = "";

										// With a key present, the stored password is decrypted
										// with it; a null or empty result, or an exception, falls
										// back to the stored value as read.
										if (encryption_key != null && encryption_key != "") {
											try {
												String dec_pw = null;
												dec_pw = GuardWatcherUtil.DecryptionPW(encryption_pw,
														encryption_key);
												Log.e(TAG, "[Withdraw DECRIPTION] account_password decrypted");
												if (dec_pw != null && dec_pw != "") {
													prefPWstr = dec_pw;
												} else {
													prefPWstr = mPreferences.getString(
															"account_password", "");
												}
											} catch (Exception e) {
												e.printStackTrace();
											} finally {
												if (prefPWstr == null || prefPWstr == "") {
													prefPWstr = mPreferences.getString(
															"account_password", "");
												}
											}
										}

										// Event 102 carries the email and password to
										// GuardianManager; the outcome comes back as the
										// WITHDRAW_REP broadcast.
										Bundle bundle = new Bundle();
										bundle.putInt("event", 102);
										bundle.putString("email", account_email);
										bundle.putString("password", prefPWstr);
										Log.e(TAG, "EVENT_GUARDIAN_WITHDRAW");
										mManager.requestEvent(MyInfoActivity.this, bundle);

										// Posts MSG_WAITING to the application handler with the
										// withdraw_progress text; unlike the nickname path, this
										// is sent without checking what requestEvent returned.
										Message sendMessage = ((GuardWatcherApp) mContext
												.getApplicationContext()).makeMessage(
												GuardWatcherApp.MSG_WAITING,
												0,
												0,
												((GuardWatcherApp) mContext.getApplicationContext())
														.getRequestStruct(
																mContext,
																mContext.getResources().getString(
																		R.string.withdraw_progress)));
										((GuardWatcherApp) mContext.getApplicationContext()).getHandler()
												.sendMessage(sendMessage);

									}
								})
						.setNegativeButton(getResources().getString(R.string.Cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).setCancelable(false).create().show();
			}
		});

		Button recommend = (Button) findViewById(R.id.recommendbutton);
		recommend.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// Each button creates its own RecommendManager for this activity and calls the
				// matching request; the dialog has no negative button.
				new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(MyInfoActivity.this)
						.setTitle(getResources().getString(R.string.recommend_guardian))
						.setMessage(
								getResources().getString(R.string.txt_recommend_guardian_noti))
						.setPositiveButton(
								getResources().getString(R.string.txt_recommend_mms),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										new RecommendManager(MyInfoActivity.this).requestSmsRecommend();
									}
								})
						.setNeutralButton(
								getResources().getString(R.string.txt_recommend_kakao),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										new RecommendManager(MyInfoActivity.this).requestKakaoRecommend();
									}
								}).create().show();
			}
		});

		// The activity's own onClick handles both of these views.
		myprofile_image = (ImageView) findViewById(R.id.myprofile_image);
		mEdit_profile = (TextView) findViewById(R.id.txt_editPhoto);

		mEdit_profile.setOnClickListener(this);
		myprofile_image.setOnClickListener(this);
		findViewById(R.id.phonenumber_text).setOnClickListener(this); // opens PhonenumberChange

		Button editNicknameBtn = (Button) findViewById(R.id.btneditNickname);
		editNicknameBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A new content view is inflated on every tap, but it is placed in a dialog only
				// when none is open.
				LinearLayout linear = (LinearLayout) View.inflate(MyInfoActivity.this, R.layout.edit_nickname_dlg, null);
				mNickName = (EditText) linear.findViewById(R.id.editNickName);
				mPreferences = getSharedPreferences("GuardianPrefs",
						Context.MODE_PRIVATE);
				mNickName.setText(mPreferences.getString("myname", ""));
				// The dialog is not cancelable, so only its two buttons close it, and both clear
				// dlg so the next tap builds a fresh one.
				if (dlg == null) {
					dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(MyInfoActivity.this)
							.setTitle(
									getResources().getString(R.string.txt_edit_nickname))
							.setCustomView(linear)
							.setVisibilityContentPanel(View.GONE)
							.setPositiveButton(getResources().getString(R.string.OK),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

											mChangeNickName = mNickName.getText().toString();
											Log.e(TAG, "editNicknameBtn ->  Check mChangeNickName["
													+ mChangeNickName
													+ "],myname["
													+ mPreferences.getString(
															"myname",
															"") + "]");
											// An empty name or one containing ",", "+", ";" or "|"
											// is rejected with a toast, e.g. "Ann;B" fails;
											// nothing is sent in either case.
											if (mChangeNickName.equals("")) {
												GuardianDialog.showToast(MyInfoActivity.this, getResources()
														.getString(R.string.no_name));
											} else if (mChangeNickName.contains(",")
													|| mChangeNickName.contains("+")
													|| mChangeNickName.contains(";")
													|| mChangeNickName.contains("|")) {
												GuardianDialog.showToast(MyInfoActivity.this, getResources()
														.getString(R.string.txt_nickname_input_error));
											} else {
												// A name equal to the stored one sends nothing.
												if (mChangeNickName
														.equals(mPreferences.getString(
																"myname", ""))) {

												} else {
													// The name label is reset to the stored name, not
													// the new one; preferences change only when
													// CHANGENICKNAME_RESP reports success.
													mPreferences = getSharedPreferences(
															"GuardianPrefs",
															Context.MODE_PRIVATE);

													((TextView) findViewById(R.id.name_text))
															.setText(mPreferences
																	.getString(
																			"myname",
																			""));
													((TextView) findViewById(R.id.email_text))
															.setText(mPreferences
																	.getString(
																			"account_email",
																			""));

													String email = mPreferences
															.getString(
																	"account_email", "");
													String phone = mPreferences
															.getString(
																	"myphonenumber",
																	"");
													String name = mChangeNickName;
													String countrycode = mPreferences
															.getString(
																	"mycountrycode",
																	"");

													Log.e(TAG,
															"Change Nickname   mChangeNickName["
																	+ mChangeNickName + "],email[" + email
																	+ "],phonenum[" + phone + "],countrycode["
																	+ countrycode + "]");

													// Event 121 reuses the stored email, phone and
													// country code; only "name" carries new data, while
													// "pass" and "birthday" are fixed literals.
													Bundle bundle = new Bundle();
													bundle.putString("email", email);
													bundle.putString("name", name);
													bundle.putString("phone", phone);
													bundle.putString("pass",
															"passwordnone");
													bundle.putString("birthday",
															"1900-01-01");
													bundle.putString("countrycode",
															countrycode);
													bundle.putInt("event",
															121);

													// The waiting message is posted only when
													// requestEvent returns true.
													if (mManager.requestEvent(MyInfoActivity.this, bundle)) {
														Message sendMessage = ((GuardWatcherApp) mContext
																.getApplicationContext()).makeMessage(
																GuardWatcherApp.MSG_WAITING, 0, 0,
																((GuardWatcherApp) mContext
																		.getApplicationContext())
																		.getRequestStruct(
																				mContext,
																				mContext.getResources()
																						.getString(
																								R.string.txt_change_nickname_progress)));

														((GuardWatcherApp) mContext
																.getApplicationContext()).getHandler()
																.sendMessage(sendMessage);
													}

													dlg.dismiss();
													((TextView) findViewById(R.id.name_text))
															.setText(mPreferences
																	.getString(
																			"myname",
																			""));
												}
											}
											// Cleared after every OK path, including rejected
											// input, so the next tap rebuilds the dialog.
											dlg = null;
										}
									})
							.setNegativeButton(getResources().getString(R.string.Cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dlg.cancel();
											dlg = null;
										}
									}).create();
					dlg.setCancelable(false);
					dlg.show();
				}
			}
		});

	}

	/**
	 * Opens a grid of built-in avatars; a tap decodes that avatar's resource, writes it as a PNG
	 * under the profile directory and sends it like any other profile image.
	 */
	private void startAvataChoice() {
		View linear = View.inflate(this, R.layout.profileimage_avatapopup, null);
		Button avata_cancle = (Button) linear.findViewById(R.id.avatacancle_btn);
		profileavata_gridview = (GridView) linear.findViewById(R.id.profileavata_gridview);

		myAvataimage = new MyAvataVariable(mContext);
		myAvataAdapter = new MyAvataAdapter(mContext, myAvataimage);
		profileavata_gridview.setAdapter(myAvataAdapter);

		// This local dlg shadows the nickname dialog field, so the avatar picker never touches the
		// nickname dialog's state.
		final AlertDialog dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.profileavata_setting)).setView(linear)
				.setCancelable(false).create();
		dlg.show();
		final AlertDialog fdlg = dlg;
		profileavata_gridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Log.i(TAG, " onItemClick : INDEX : " + position);

				// The file name carries the one-based position and the time, e.g. position 0 gives
				// a name starting "gwavata[1]_".
				String avataimage_fullpath = profilepath.getPath() + "/gwavata[" + (position + 1) + "]_"
						+ String.valueOf(System.currentTimeMillis()) + ".png";

				resized = BitmapFactory.decodeResource(getResources(),
						myAvataimage.getAvata_resource(position));

				// isAvata true makes storeCropImage write PNG instead of JPEG.
				tempProfileimage = storeCropImage(resized, avataimage_fullpath, true);
				requestProfileImage(tempProfileimage);

				if (fdlg != null) {
					fdlg.dismiss();
				}

			}
		});

		avata_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (fdlg != null) {
					fdlg.dismiss();
				}

			}
		});

	}

	/**
	 * The mkdirs result is not checked; the File is returned whether or not the directory could be
	 * made.
	 */
	private File setProfileimage_directory(String dir_path) { 
		File dir = new File(dir_path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i(TAG,
				"onActivityResult : resultCode[" + resultCode + "], requestCode[" + requestCode
						+ "], data[" + data + "]");

		// Cancelled or failed pickers return here with nothing sent and no temporary files
		// removed.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case SELECT_GALLERY:
			mImageCaptureUri = data.getData();
			Log.i(TAG, "case SELECT_GALLERY: image capture uri[" + mImageCaptureUri.getPath().toString() + "]");
			// the picked image goes through the same crop request as a camera shot
		case SELECT_CAMERA:
			if (mImageCaptureUri != null) {
				Log.i(TAG, "case SELECT_CAMERA: image capture uri#00[" + mImageCaptureUri.getPath().toString()
						+ "]");
				// Requests a 1:1 crop scaled to 120x120 with return-data set, so the cropped
				// bitmap comes back in the "data" extra that RESULT_CROP reads.
				Intent intent = new Intent("com.android.camera.action.CROP");

				intent.setDataAndType(mImageCaptureUri, "image/*");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 120); 
				intent.putExtra("outputY", 120);
				intent.putExtra("scale", true);
				intent.putExtra("scaleUpIfNeeded", true);
				intent.putExtra("return-data", true);

				// The crop answer arrives as RESULT_CROP, which uses mImageCaptureUri again to
				// delete the source file.
				startActivityForResult(intent, RESULT_CROP);
			} else {
				Log.e(TAG, "case SELECT_CAMERA: mImageCaptureUri is null ~~~~~~~~~");
				GuardianDialog.showToast(mContext,
						getResources().getString(R.string.txt_fail_get_profile));
				tempProfileImage_Delete();
			}
			break;
		// Decodes the picked image, writes it to a temporary JPEG to get a file path for
		// getDegreeBitmap, then rotates, square-crops and scales it to 120x120 before sending.
		case SELECT_NOCROP_GALLERY:
			Log.i(TAG, "case SELECT_NOCROP_GALLERY: profilepath.getPath()()[" + profilepath.getPath()
					+ "] [" + profilepath + "]");
			// The two names come from separate currentTimeMillis calls and are told apart by their
			// prefixes.
			String tempfile = profilepath.getPath() + "/" + "gwprofilealbumtemp_"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg";
			String tempfile_album = profilepath.getPath() + "/" + "gwprofilealbum_"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg";

			if (data != null) {
				mImageCaptureUri = data.getData();
				Log.e(TAG, "case SELECT_NOCROP_GALLERY: mImageCaptureUri.getpath()["
						+ mImageCaptureUri.getPath() + "] [" + mImageCaptureUri + "]");

				try {
					selPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);

					Log.e(TAG, "case SELECT_NOCROP_GALLERY: selPhoto.getWidth[" + selPhoto.getWidth()
							+ "] selPhoto.getHeight[" + selPhoto.getHeight() + "]");

					File templastfile = storeCropImage(selPhoto, tempfile, false);
					String temp = templastfile.getPath();
					int mdegree = getDegreeBitmap(temp);

					selPhoto = getRotatedBitmap(selPhoto, mdegree);

					// For example, a 3000x4000 portrait is cut to its central 3000x3000 square
					// (top at y=500) and then scaled to 120x120.
					resized = Bitmap.createScaledBitmap(calculation_CropImage(selPhoto), 120, 120, true);

					tempProfileimage = storeCropImage(resized, tempfile_album, false);
					requestProfileImage(tempProfileimage);

				} catch (FileNotFoundException e) {
					Log.e(TAG, "case SELECT_NOCROP_GALLERY: FileNotFoundException[" + e + "]");
				} catch (IOException e) {
					Log.e(TAG, "case SELECT_NOCROP_GALLERY: IOException[" + e + "]");
				} catch (NullPointerException e) {
					Log.e(TAG, "case SELECT_NOCROP_GALLERY: NullPointerException[" + e + "]");
				}

			} else {
				Log.e(TAG, "case SELECT_NOCROP_GALLERY: data is null ~~~~~~~~~");
				GuardianDialog.showToast(mContext,
						getResources().getString(R.string.txt_fail_get_profile));
				tempProfileImage_Delete();
			}
			break;
		case SELECT_NOCROP_CAMERA:
			Log.i(TAG, "case SELECT_NOCROP_CAMERA: profilepath.getPath()()[" + profilepath.getPath()
					+ "] [" + profilepath + "]");
			// The camera wrote straight to the file behind mImageCaptureUri, so its EXIF
			// orientation is read from that path without an extra copy.
			String tempfile_camera = profilepath.getPath() + "/" + "gwprofilecamera_"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg";

			if (mImageCaptureUri != null) {
				try {
					selPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);

					Log.e(TAG, "case SELECT_NOCROP_CAMERA: selPhoto.getWidth[" + selPhoto.getWidth()
							+ "] selPhoto.getHeight[" + selPhoto.getHeight() + "]");

					String temp = mImageCaptureUri.getPath();
					int mdegree = getDegreeBitmap(temp);

					selPhoto = getRotatedBitmap(selPhoto, mdegree);

					resized = Bitmap.createScaledBitmap(calculation_CropImage(selPhoto), 120, 120, true);

					tempProfileimage = storeCropImage(resized, tempfile_camera, false);
					requestProfileImage(tempProfileimage);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The camera's full-size file is deleted even when decoding threw, leaving only
				// the resized upload.
				File file = new File(mImageCaptureUri.getPath());
				if (file.exists()) {
					Log.v(TAG,
							"case SELECT_NOCROP_CAMERA: file delete[" + file.toString() + ","
									+ file.getName() + "]");
					file.delete();
				}

			} else {
				Log.e(TAG, "case SELECT_NOCROP_CAMERA: mImageCaptureUri is null ~~~~~~~~~");
				GuardianDialog.showToast(mContext,
						getResources().getString(R.string.txt_fail_get_profile));
				tempProfileImage_Delete();
			}
			break;
		case RESULT_CROP:
			// The crop activity returns the bitmap in the extras under "data", because return-data
			// was set on the crop request.
			Bundle extras = data.getExtras();

			String cropProfile_filePath = profilepath.getPath() + "/" + "gwprofilecrop_"
					+ System.currentTimeMillis() + ".jpg";
			if (mImageCaptureUri != null) {
				Log.i(TAG, "case RESULT_CROP: image capture uri[" + mImageCaptureUri.getPath().toString()
						+ "]");
				Log.i(TAG, "case RESULT_CROP: getAbsolutePath()["
						+ Environment.getExternalStorageDirectory().getAbsolutePath() + "]");
				Log.i(TAG, "case RESULT_CROP: profilepath.getPath()()[" + profilepath.getPath() + "] ["
						+ profilepath + "]");

				// Without extras no image is sent, but the source file below is still deleted.
				if (extras != null) {
					resized = extras.getParcelable("data");
					tempProfileimage = storeCropImage(resized, cropProfile_filePath, false);
					requestProfileImage(tempProfileimage);
				}

				// Removes the file behind mImageCaptureUri when that path exists, which holds for
				// the camera's capture.
				File file = new File(mImageCaptureUri.getPath());
				if (file.exists()) {
					Log.v(TAG,
							"case RESULT_CROP: file delete[" + file.toString() + "," + file.getName()
									+ "]");
					file.delete();
				}

			} else {
				Log.e(TAG, "case RESULT_CROP: mImageCaptureUri is null ~~~~~~~~~");
				GuardianDialog.showToast(mContext,
						getResources().getString(R.string.txt_fail_get_profile));
				tempProfileImage_Delete();
			}

			break;
		}
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270 degrees; a missing file, a missing tag or any
	 * other orientation value yields 0.
	 */
	private int getDegreeBitmap(String filepath) {

		int resultdegree = 0;
		ExifInterface exif = null;

		Log.e(TAG, "getDegreeBitmap() function => filepath : [" + filepath + "]");

		try {
			exif = new ExifInterface(filepath);

		} catch (IOException e) {
			Log.e(TAG, "getDegreeBitmap() function => IOExeption : e[" + e + "]");
		}
		if (exif != null) {
			// -1 is the default when the tag is absent, which is handled as no rotation.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			Log.e(TAG, "getDegreeBitmap() function => exif != null  => true #01 ");
			if (orientation != -1) {
				Log.e(TAG, "getDegreeBitmap(" + orientation
						+ ") function => orientation != -1  => true #01-1");
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					resultdegree = 90;

					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					resultdegree = 180;

					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					resultdegree = 270;

					break;
				}
			} else {
				Log.e(TAG, "getDegreeBitmap() function => orientation != -1  => false #02-1");
			}
		} else {
			Log.e(TAG, "getDegreeBitmap() function => exif != null  => false #02 ");
		}

		Log.e(TAG, "getDegreeBitmap() function => resultdegree[" + resultdegree + "]");

		return resultdegree;
	}

	/**
	 * Rotates about the bitmap's centre; a null bitmap or a zero angle comes back unchanged.
	 */
	private Bitmap getRotatedBitmap(Bitmap bitmap, int degree) {
		if (bitmap != null) {
			if (degree != 0) {
				Matrix matrix = new Matrix();
				matrix.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

				try {
					Bitmap changeRotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
							bitmap.getHeight(), matrix, true);
					// The source is recycled only when createBitmap returned a new object, so the
					// caller never gets back a recycled bitmap.
					if (bitmap != changeRotateBitmap) {
						bitmap.recycle();
						bitmap = changeRotateBitmap;
					}
				} catch (OutOfMemoryError e) {
					Log.e(TAG, "getRotatedBitmap() function => OutOfMemoryError : e[" + e + "]");
				}
			}
		}
		return bitmap;
	}

	/**
	 * Cuts the central square whose side is the shorter dimension, e.g. a 4000x3000 image gives a
	 * 3000x3000 square starting at x=500.
	 */
	private Bitmap calculation_CropImage(Bitmap tempImage) {
		int startX;
		int startY;
		int mWidth;
		int mHeight;
		if (tempImage.getWidth() <= tempImage.getHeight()) {
			mWidth = tempImage.getWidth();
			mHeight = tempImage.getWidth();
			startX = 0;
			// Integer division rounds the offset down, e.g. a 100x101 image starts at y=0.
			startY = (tempImage.getHeight() - tempImage.getWidth()) / 2;
		} else {
			mWidth = tempImage.getHeight();
			mHeight = tempImage.getHeight();
			startX = (tempImage.getWidth() - tempImage.getHeight()) / 2;
			startY = 0;
		}
		Bitmap resultBitmap = Bitmap.createBitmap(tempImage, startX, startY, mWidth, mHeight);
		return resultBitmap;
	}

	/**
	 * Sends event 357 to ObserverManager; a null file sends a null filename, which the delete
	 * button uses. The reply arrives as PROFILEIMAGE_REP.
	 */
	private void requestProfileImage(File cropProfileimage) {
		Bundle bundle = new Bundle();
		bundle.putInt("event", 357);
		if (cropProfileimage != null) {
			bundle.putString("filename", cropProfileimage.toString());
			Log.v(TAG,
					"requestProfileImage() funciton  cropProfileimage != null true #01 cropProfileimage.toString()["
							+ cropProfileimage.toString() + "] ~~~~~~~~~");
		} else {
			bundle.putString("filename", null);
			Log.v(TAG,
					"requestProfileImage() funciton  cropProfileimage != null false #02 ~~~~~~~~~");
		}
		ObserverManager.getInstance(this).requestEvent(this, bundle);
	} 

	/**
	 * Writes the bitmap at quality 100 (PNG ignores the quality value); on any exception it prints
	 * the stack trace and still returns the File, which callers pass on without checking.
	 */
	private File storeCropImage(Bitmap bitmap, String filePath, boolean isAvata) {
		File copyFile = new File(filePath);
		BufferedOutputStream out = null;

		try {
			copyFile.createNewFile();
			out = new BufferedOutputStream(new FileOutputStream(copyFile));
			if (isAvata) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return copyFile;
	}

	BroadcastReceiver MyinfoBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every branch except the network-error toast reads the "result" extra and compares it
			// with "success".
			if (intent.getAction().equals("com.raldero.guardwatcherguardian.OBSERVER_DELETE_REP")) {
				if (intent.getStringExtra("result").equals(
						"success")) {
					GuardianDialog.showToast(
							mContext,
							getResources().getString(
									R.string.txt_relation_release_success));
					mAdapter.notifyDataSetChanged();
				} else {
					GuardianDialog.showToast(
							mContext,
							getResources().getString(
									R.string.txt_relation_release_fail));
				}
			} else if (intent.getAction().equals("com.raldero.guardwatcherguardian.WITHDRAW_REP")) {
				if (intent.getStringExtra("result").equals(
						"success")) {
					GuardianDialog.showToast(mContext,
							getResources().getString(R.string.txt_withdraw_success));
					mAdapter.notifyDataSetChanged();
					// A successful withdrawal closes this screen after the toast.
					finish();
				} else {
					GuardianDialog.showToast(mContext,
							getResources().getString(R.string.txt_withdraw_fail));
					if (memail != null) { // the entry fields exist only on a form this screen does not show
					memail.setText("");
					mpw.setText("");
					mname.setText("");
					mphonenum.setText("");
					mbirthday.setText("");
					}
				}
			} else if (intent.getAction().equals("com.raldero.guardwatcherguardian.PASSWORD_CHANGED_SUCCESS")) {
				String tmp_password_result = intent.getStringExtra("result");
			} else if (intent.getAction().equals(
					"com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_ECHO_TOAST")) {
				Log.d(TAG, "onReceive / ACTION_RECEIVE_NETWORK_ERROR_ECHO_TOAST ");
				GuardianDialog.showToast(MyInfoActivity.this,
						getResources().getString(R.string.nonetwork_noti));
			} else if (intent.getAction().equals("com.raldero.guardwatcherguardian.PROFILEIMAGE_REP")) {
				String result = intent.getStringExtra("result");
				Log.e(TAG, "MyInfoBR onReceive() ACTION_RECEIVE_PROFILEIMAGE_REP ");
				if (result.equals("success")) {
					Log.e(TAG,
							"MyInfoBR onReceive() function start ~~~~~success~~~~~  isProfileDelete["
									+ isProfileDelete + "]");

					// The delete reply removes the stored picture for the account email and
					// redraws, which shows the default drawable.
					if (isProfileDelete) {
						GuardianMemberManager.getInstance(mContext).deleteMemberPicture(mContext,
								mPreferences.getString("account_email", ""));
						initProfileImage();
						isProfileDelete = false;
					} else {
						// Stores the uploaded file's name and the resized bitmap for the account,
						// redraws from the store, then deletes the local upload file.
						GuardianMemberManager.getInstance(mContext).setMember(
								mContext,
								mPreferences.getString("account_email", ""),
								null, null, null, null, tempProfileimage.getName(), resized);
						 initProfileImage();
						if (tempProfileimage.exists()) {
							Log.v(TAG, "MyInfoBR : ACTION_RECEIVE_PROFILEIMAGE_REP => file delete["
									+ tempProfileimage.toString() + ","
									+ tempProfileimage.getName() + "]");
							tempProfileimage.delete();
						}
					}

					// Tells other receivers through the MYPROFILEIMAGE_MAINMAP broadcast that the
					// profile image changed, after both a delete and an update.
					Intent updateMyprofile = new Intent();
					updateMyprofile.setAction("com.raldero.guardwatcherguardian.MYPROFILEIMAGE_MAINMAP");
					mContext.sendBroadcast(updateMyprofile);

				} else {
					Log.e(TAG, "MyInfoBR onReceive() function start ~~~~~fail~~~~~ ");

					// A failed upload removes the whole profile directory, including any pending
					// upload, and shows the nonetwork_noti notice.
					tempProfileImage_Delete();
					new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(MyInfoActivity.this)
							.setTitle(MyInfoActivity.this.getText(R.string.notice_message))
							.setMessage(MyInfoActivity.this.getText(R.string.nonetwork_noti))
							.setNeutralButton(MyInfoActivity.this.getText(R.string.OK), null)
							.setCancelable(false).create().show();
				}
			} else if (intent.getAction().equals(
					"com.raldero.guardwatcherguardian.ACTION_RECEIVE_CHANGENICKNAME_RESP")) {
				Log.e(TAG, "MyInfoBR onReceive() ACTION_RECEIVE_CHANGENICKNAME_RESP ["
						+ mChangeNickName + "]");
				if (intent.getStringExtra("result").equals(
						"success")) {

					// Only a successful reply saves the nickname from mChangeNickName and updates
					// the label.
					mPreferences = getSharedPreferences("GuardianPrefs",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = mPreferences.edit();
					ed.putString("myname", mChangeNickName);
					ed.commit();

					((TextView) findViewById(R.id.name_text)).setText(mPreferences.getString(
							"myname", ""));
					GuardianDialog.showToast(mContext,
							getResources().getString(R.string.txt_change_nickname_success));
				} else {
					GuardianDialog.showToast(mContext,
							getResources().getString(R.string.txt_change_nickname_fail));
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()~~~~");
		super.onDestroy();

		// Unregisters once and nulls the field, so a second call skips it; an exception from
		// unregisterReceiver is swallowed and the field is still cleared.
		try {
			if (MyinfoBR != null) {
				unregisterReceiver(MyinfoBR);
				MyinfoBR = null;
			}
		} catch (Exception e) {
			MyinfoBR = null;
		}
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()~~~~");
		super.onResume();
		// mAdapter exists because onCreate built it, and onResume always runs after onCreate.
		mAdapter.notifyDataSetChanged();

		mMyPoint = GWBillingManager.getManager(this).getMyPoint();
		((TextView) findViewById(R.id.info_shieldpoint)).setText(mMyPoint + " "
				+ getResources().getString(R.string.title_point));
		// The gate receives point results only while this screen is in the foreground; onPause
		// removes it.
		GWBillingManager.getManager(this).setBillingGate(mPointGate);

		// Runs the phone check again so a number changed in PhonenumberChange shows when the user
		// returns.
		checkPhoneNumber();

	}

	@Override
	protected void onPause() {
		// The gate is removed before super.onPause, so no point result updates the label once the
		// screen is leaving the foreground.
		GWBillingManager.getManager(this).removeBillingGate();
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs the new orientation; the layout is not rebuilt here.
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged()~~~~orientation[" + newConfig.orientation + "]");
	}

	/**
	 * Shows the formatted international number when parsing succeeds and gives a non-empty result,
	 * otherwise "+" plus the country code, a space and the raw number; with both preferences empty
	 * that gives "+ ".
	 */
	private void checkPhoneNumber() {

		if (checkUSIMPhoneNumber() == true && international_phoneNumber.equals("") == false) {
			memberjoinPhoneNumber = international_phoneNumber;
		} else {

			memberjoinPhoneNumber = "+"
					+ mPreferences.getString("mycountrycode", "") + " "
					+ mPreferences.getString("myphonenumber", "");

		}
		((TextView) findViewById(R.id.phonenumber_text)).setText(memberjoinPhoneNumber);
	}

	/**
	 * Parses the number stored in preferences using the region derived from the stored country
	 * code, upper-cased. On success it fills the three static formats and returns true; on failure
	 * it clears them and returns false.
	 */
	private boolean checkUSIMPhoneNumber() {

		phoneNumber = mPreferences.getString("myphonenumber", "");
		mCountryCode = mPreferences.getString("mycountrycode", "");
		mCountryIso = CountryCodeHeadNumberUtil.getContryISO(mCountryCode);

		Log.e(TAG, "TELEPHONY : [" + phoneNumber + "],Countrycode[" + mCountryCode + "], ISO[" + mCountryIso
				+ "]");

		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		PhoneNumber numberProto = null;
		String regionCode = mCountryIso.toUpperCase();

		try {
			// A NumberParseException leaves numberProto null, which takes the clearing branch
			// below.
			numberProto = phoneUtil.parse(phoneNumber, regionCode);
		} catch (NumberParseException e) {
			e.printStackTrace();
		}

		if (numberProto != null) {
			e164_phoneNumber = phoneUtil.format(numberProto, PhoneNumberFormat.E164);
			international_phoneNumber = phoneUtil.format(numberProto, PhoneNumberFormat.INTERNATIONAL);
			national_phoneNumber = phoneUtil.format(numberProto, PhoneNumberFormat.NATIONAL);

			Log.e(TAG, "TELEPHONY : e164[" + e164_phoneNumber + "],International[" + international_phoneNumber
					+ "],national[" + national_phoneNumber + "]");

			// The national form loses all spaces, hyphens and parentheses, e.g. "(0) 12-34"
			// becomes "01234".
			national_phoneNumber = national_phoneNumber.replaceAll(" ", "");
			national_phoneNumber = national_phoneNumber.replaceAll("[-\\(\\)]", "");

			phoneNumber = national_phoneNumber;
			Log.e(TAG, "TELEPHONY : After replace[" + phoneNumber + "]");
			return true;

		} else {
			e164_phoneNumber = "";
			international_phoneNumber = "";
			national_phoneNumber = "";
			return false;
		}

	}

	private void updateLabel() {
		// Writes the picked date into the birthday field in the yyyy-MM-dd pattern.
		mbirthday.setText(formater.format(dateAndTime.getTime()));
		return;
	}

	private void initObserverList() {
		mListView = (ExpandableListView) findViewById(R.id.observer_infolist);

		mAdapter = new MyInfoAdapter(this);
		mListView.setAdapter(mAdapter);

		// Records Y on ACTION_DOWN; during a move it refreshes the adapter when the finger leaves
		// the view horizontally or drifts more than 20px vertically, e.g. down at 100 then 121
		// refreshes but 119 does not. Returning false keeps normal list scrolling.
		mListView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mPreY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					if (event.getX() < 0 || event.getX() > v.getWidth()
							|| event.getY() > mPreY + 20 || event.getY() < mPreY - 20) {
						mAdapter.notifyDataSetChanged();
					}
					break;
				}

				return false;
			}
		});
		// Both click listeners return false, so the list keeps its default expand and collapse
		// behaviour.
		mListView.setOnGroupClickListener(new OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return false;
			}
		});
		mListView.setOnChildClickListener(new OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				return false;
			}
		});
		mListView.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {
			}
		});
		mListView.setOnGroupExpandListener(new OnGroupExpandListener() {

			public void onGroupExpand(int groupPosition) {
				// Tells the adapter which group expanded; the returned value is ignored.
				mAdapter.getGroupIndex(groupPosition);
			}

		});
	}

	/**
	 * Shows the picture stored for the account email, or the default drawable when the store
	 * returns null; myprofile_image must already be bound.
	 */
	private void initProfileImage() {

		Bitmap myBitmap = GuardianMemberManager.getInstance(mContext).getMember_picture(mContext,
				mPreferences.getString("account_email", ""));

		Log.e(TAG, "initProfileImage() function START ~~~~~~~~~~~~~~~");

		if (myBitmap != null) {
			Log.e(TAG, "initProfileImage() function myBitmap != null is true #01");
			myprofile_image.setImageBitmap(myBitmap);
		} else {
			Log.v(TAG, "initProfileImage() function myBitmap != null is false #02");
			myprofile_image.setImageResource(R.drawable.profileimage_default);
		}

	}

	@Override
	public void onClick(View v) { // ProfileImage Click
		switch (v.getId()) {
		// The edit label and the image itself open the same five-button dialog, which cannot be
		// cancelled with back.
		case R.id.txt_editPhoto:
		case R.id.myprofile_image:
			View linear = View.inflate(this, R.layout.profileimage_settingpopup, null);
			Button profile_album = (Button) linear.findViewById(R.id.profilealbum_btn);
			Button profile_camera = (Button) linear.findViewById(R.id.profilecamera_btn);
			Button profile_delete = (Button) linear.findViewById(R.id.profiledelete_btn);
			Button profile_avata = (Button) linear.findViewById(R.id.profileavata_btn);
			Button profile_cancle = (Button) linear.findViewById(R.id.profilecancle_btn);

			AlertDialog dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.profileimage_setting)).setView(linear)
					.setCancelable(false).create();
			dlg.show();
			final AlertDialog fdlg = dlg;

			profile_album.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picks an image from the gallery; the result goes to SELECT_GALLERY and then
					// through the crop request.
					Intent intent = new Intent(Intent.ACTION_PICK);

					intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
					isProfileDelete = false;
					startActivityForResult(intent, SELECT_GALLERY);

					fdlg.dismiss();
				}
			});

			profile_camera.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					String tempfile = "gwprofilecameratemp_"
							+ String.valueOf(System.currentTimeMillis()) + ".jpg";

					isProfileDelete = false;
					// The camera writes its full image to this file in the profile directory, and
					// SELECT_CAMERA reads the same URI back.
					mImageCaptureUri = Uri.fromFile(new File(profilepath.getPath(), tempfile));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
					Log.e(TAG,
							"profile_camera : onClick() ExternalStorageDirectory["
									+ Environment.getExternalStorageDirectory() + "]");
					Log.e(TAG, "profile_camera : onClick() mImageCaptureUri.getpath()["
							+ mImageCaptureUri.getPath() + "] [" + mImageCaptureUri + "]");
					intent.putExtra("return-data", true);
					startActivityForResult(intent, SELECT_CAMERA);

					fdlg.dismiss();
				}
			});

			profile_avata.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Closes this dialog before opening the avatar grid.
					isProfileDelete = false;

					if (fdlg != null) {
						fdlg.dismiss();
					}
					startAvataChoice();

				}
			});

			profile_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag must be set before the request so that its reply takes the delete
					// branch in the receiver.
					isProfileDelete = true;
					requestProfileImage(null);
					fdlg.dismiss();
				}
			});

			profile_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					isProfileDelete = false;
					if (fdlg != null) {
						fdlg.dismiss();
					}

				}
			});
			break;
		case R.id.phonenumber_text:
			// On return, onResume runs the phone check again and shows the updated number.
			startActivity(new Intent(this, PhonenumberChange.class));
			break;
		}
	}

}

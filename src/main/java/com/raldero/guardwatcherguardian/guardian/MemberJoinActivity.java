/*
 * Runs the sign-up form for a guardian account and sends the entered details to GuardianManager as
 * event 121. The e-mail comes from a picker of the device's accounts that pass checkEmailType, or
 * from MemberEmailInputActivity. The phone number is prefilled from the SIM, and an optional
 * birthday steers minors through a confirmation activity before ConfirmJoinInformation asks the
 * user to confirm. The outcome returns through the inner ResultGate, which is registered with the
 * shared manager in onCreate and onResume and removed in onPause. The overlap flag and a
 * two-second CountDownTimer block repeated Join presses until a result, an error or the timer ends
 * them.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.util.CountryCodeHeadNumberUtil;
import com.raldero.guardwatcherguardian.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class MemberJoinActivity extends Activity {
    
    public static final String TAG = "MemberJoinActivity";
    /**
     * Result codes this activity sets for its caller; onActivityResult also compares the
     * minor-check activities' results against GUARDIAN_REGISTER_SUCCESS, so those screens must
     * return 1 to continue, and a plain cancel (0) leaves the form unchanged.
     */
    public static final int GUARDIAN_REGISTER_FAIL = 0;
    public static final int GUARDIAN_REGISTER_SUCCESS = 1;
    /**
     * Result codes expected back from MemberEmailInputActivity; only 1 copies the returned address
     * into the e-mail field.
     */
    public static final int EMAIL_DIRECT_INPUT_FAIL = 0;
    public static final int EMAIL_DIRECT_INPUT_SUCCESS = 1;
    /**
     * Request code for MemberEmailInputActivity, told apart in onActivityResult from the
     * minor-check codes 300 and 400.
     */
    public static final int EMAIL_DIRECT_INPUT_CERT = 5000;

    /**
     * Position of the typed-address entry in the account picker, equal to the number of matching
     * accounts; with two accounts, indexes 0 and 1 are accounts and 2 opens
     * MemberEmailInputActivity.
     */
    private int user_input_email_index = 0;
    
    private static final int BIRTHDAY_DATE_DIALOG = 1;

    SharedPreferences mPreferences;
    private GuardianManager mManager;
    EditText txtUserEmail;
    EditText txtPassword;
    EditText txtPassword2;
    EditText textuserName;
    EditText textPhoneNumber;
    TextView txtBirthday;
    Button btnJoin;
    /**
     * Kept as a field so onResume can register the same instance again after onPause has removed
     * it.
     */
    private ResultGate gate;
    
    
    private static final int REQ_MINOR_14_UNDER_CHECK = 300;
    private static final int REQ_MINOR_19_UNDER_CHECK = 400;
    /**
     * Age classes returned by checkMinorData and used to pick the confirmation screen; the values
     * only need to be distinct.
     */
    private static final int AGE_14_UNDER = 1;
    private static final int AGE_19_OVER = 0;
    private static final int AGE_FROM_14_TO_19 = 2;
    /**
     * Gives the birthday label its yyyy-MM-dd text, so an empty label means no date has been
     * picked.
     */
    private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holds the picked birthday and is shared by the date picker's start value, updateLabel and
     * checkMinorData; until a date is picked it holds the time the activity was created.
     */
    private Calendar dateAndTime = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener DDate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DATE, dayOfMonth);
            // The calendar is updated before the label, so the text always shows the stored date.
            updateLabel();
        }
    };
    /**
     * Runs for 2000 ms; both callbacks only drive overlap, so Join presses within two seconds of
     * an accepted press are ignored unless a result handler clears the flag first.
     */
    private CountDownTimer timer = new CountDownTimer(2000, 1000) {
        
        @Override
        public void onTick(long millisUntilFinished) {
            overlap = true;

        }
        
        @Override
        public void onFinish() {
            overlap = false;
        }
    };
    /**
     * True while a Join press is being handled; set in the Join listener and cleared by the
     * timer's end, by every result or error handler, by the typed-email request and in onDestroy.
     */
    private boolean overlap = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        setContentView(R.layout.guardian_memberjoin);
        
        Log.e(TAG, "::onCreate()~~~");
        mManager = GuardianManager.getInstance(this);
        gate = new ResultGate();
        // The manager reports results through this gate, so it must be set before any request is
        // sent.
        mManager.setResultGate(gate);
        
        txtUserEmail = (EditText) findViewById(R.id.txtEmail);
        txtPassword = (EditText) findViewById(R.id.txtPwd);
        txtPassword2 = (EditText) findViewById(R.id.txtPwd2);
        textuserName = (EditText) findViewById(R.id.txtname);
        textPhoneNumber = (EditText) findViewById(R.id.txtphonenumber);
        txtBirthday = (TextView) findViewById(R.id.txtbirthday);
        txtBirthday.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showDialog(BIRTHDAY_DATE_DIALOG);
                
            }
        });
        
        btnJoin = (Button) findViewById(R.id.btnjoin);
        
        // 등록된 계정중 이메일계정만 추려내기
        AccountManager mgr = AccountManager.get(this);
        // Account names are trimmed, kept only when they look like e-mail addresses and added
        // once, so two accounts with the same address give one picker entry.
        Account[] member = mgr.getAccounts();
        
        Vector<String> memberTemp = new Vector<String>();
        boolean check = false;
        for (int i = 0; i < member.length; i++) {
            check = checkEmailType(member[i].name.trim());
            if (check) {
                if (!memberTemp.contains(member[i].name.trim())) {
                    memberTemp.add(member[i].name.trim());
                }
            }
        }
        
        // One slot more than the matching accounts so the last slot can hold the typed-address
        // entry.
        final CharSequence membername[] = new CharSequence[memberTemp.size() + 1];
        
        for (int i = 0; i < memberTemp.size(); i++) {
            membername[i] = memberTemp.get(i);
        }
        // The last item types an address in, checked by e-mail (MemberEmailInputActivity).
        user_input_email_index = memberTemp.size();
        membername[user_input_email_index] = getString(R.string.input_user_email);
        
        // The picker keeps its own array, so the temporary vector can be emptied.
        memberTemp.removeAllElements();
        
        // TYPE_NULL keeps the keyboard from opening; the address can only be set through the
        // picker or the returned extras.
        txtUserEmail.setInputType(InputType.TYPE_NULL);
        txtUserEmail.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AlertDialog.Builder adb = new AlertDialog.Builder(MemberJoinActivity.this);
                adb.setTitle(R.string.joinmember_dialog_title)
                        .setSingleChoiceItems(membername, 0,
                                new DialogInterface.OnClickListener() {
                                    
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.e(TAG,
                                                "[txtUserEmail] onClick ["
                                                        + which
                                                        + "], index="
                                                        + user_input_email_index);
                                        // Choosing a row acts at once without an OK button; the
                                        // last row hands off to MemberEmailInputActivity and the
                                        // others copy the account name into the field.
                                        if (which == user_input_email_index) {
                                            dialog.dismiss();
                                            requestEmainInputACertification();
                                            return;
                                        }
                                        txtUserEmail.setText(membername[which]);
                                        dialog.dismiss();
                                    }
                                })
                        .setNeutralButton(R.string.Cancel, null).create().show();
                
            }
        });
        
        TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number can return null; only that case reaches the branch that enables the field
        // for typing.
        String phoneNumber = mTelephony.getLine1Number();
        CountryCodeHeadNumberUtil mUtility = new CountryCodeHeadNumberUtil();
        String header = mUtility.getContryPhoneNumber(mTelephony.getNetworkCountryIso());
        
        if (phoneNumber != null) {
            // A number that contains "+" followed by the header has that prefix replaced by "0";
            // with header "12", "+12345" becomes "0345".
            if (phoneNumber.contains("+" + header)) {
                phoneNumber = phoneNumber.replace("+" + header, "0");
            }
            textPhoneNumber.setText(phoneNumber);
        } else {
            textPhoneNumber.setEnabled(true);
        }
        // MemberEmailCodeActivity passes the e-mail and the number it checked by SMS.
        if (getIntent().getStringExtra("email") != null) {
            txtUserEmail.setText(getIntent().getStringExtra("email"));
            textPhoneNumber.setText(getIntent().getStringExtra("sms"));
        }
        
        btnJoin.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                boolean checkText = true;
                
                // The checks run in order and stop at the first failure, so at most one toast is
                // shown per press; e-mail and password are not checked here.
                if (checkText) {
                    if (textuserName.getText().toString().isEmpty()) {
                        Toast.makeText(MemberJoinActivity.this,
                                getResources().getString(R.string.no_name), Toast.LENGTH_LONG)
                                .show();
                        checkText = false;
                    }
                }
                if (checkText) {
                    if (textPhoneNumber.getText().toString().isEmpty()) {
                        Toast.makeText(MemberJoinActivity.this,
                                getResources().getString(R.string.no_phonenumber),
                                Toast.LENGTH_LONG).show();
                        checkText = false;
                    }
                }
                if (checkText) {
                    // A second press while overlap is true falls through silently, so the minor
                    // check or confirmation opens only once per accepted press.
                    if (!overlap) {
                        overlap = true;
                        timer.start();
                        // With no birthday picked the flow goes straight to ConfirmJoinInformation.
                        int check_minor = txtBirthday.getText().length() == 0 ? AGE_19_OVER : checkMinorData();
                        
                        if (check_minor == AGE_14_UNDER) { // 14세 미만 미성년자
                            Intent intent = new Intent(MemberJoinActivity.this,
                                    ConfirmGuardianInfo14UnderActivity.class);
                            startActivityForResult(intent, REQ_MINOR_14_UNDER_CHECK);
                        } else if (check_minor == AGE_FROM_14_TO_19) { // 14세~19세 미성년자
                            Intent intent = new Intent(MemberJoinActivity.this,
                                    ConfirmGuardianInfo19UnderActivity.class);
                            startActivityForResult(intent, REQ_MINOR_19_UNDER_CHECK);
                        } else { // 19세 이상
                            ConfirmJoinInformation();
                        }
                    }
                }
                
            }
        });
    }
    
    /**
     * Clears the repeat-press guard before leaving, so Join works right away when the user returns
     * from typing an address.
     */
    private void requestEmainInputACertification() {
        timer.cancel();
        overlap = false;
        Intent intent = new Intent(MemberJoinActivity.this, MemberEmailInputActivity.class);
        startActivityForResult(intent, EMAIL_DIRECT_INPUT_CERT);
    }

    /**
     * Reads the form fields, shows them in a confirmation dialog, and on OK sends event 121 to the
     * manager; the reply reaches ResultGate with order 121.
     */
    private void ConfirmJoinInformation() {
        final String email = txtUserEmail.getText().toString();
        final String phone = textPhoneNumber.getText().toString();
        final String name = textuserName.getText().toString();
        final String pass = txtPassword.getText().toString();
        final String birthday = txtBirthday.getText().toString();
        
        String msg = String.format(
                getResources().getString(R.string.login_check_notice_simple), email, name, phone);
        // Join stays disabled while the dialog is open and the request is pending; Cancel and the
        // failure handlers enable it again, and success finishes the activity.
        btnJoin.setEnabled(false);
        new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(MemberJoinActivity.this)
                .setTitle(getResources().getString(R.string.notice_message))
                .setMessage(msg)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        
                        bundle.putString("email", email);
                        bundle.putString("name", name);
                        bundle.putString("phone", phone);
                        bundle.putString("pass", "passwordnone");
                        bundle.putString("birthday", "1900-01-01");
                        // Must match the order value that ResultGate checks, or the reply is never
                        // routed to the success or failure handler.
                        bundle.putInt("event", 121);
                        
                        mManager.requestEvent(MemberJoinActivity.this, bundle);
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        btnJoin.setEnabled(true);
                    }
                })
                .setCancelable(false)
                .create().show();
        
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "::onResume");
        if (mManager != null) {
            // Puts the gate back after onPause removed it, so replies sent while a child activity
            // was on top reach this screen once it resumes.
            mManager.setResultGate(gate);
        }
        
        super.onResume();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // showDialog builds this once and reuses it; the picker opens on the calendar's value
            // at that time.
            case BIRTHDAY_DATE_DIALOG: {
                dialog = new DatePickerDialog(MemberJoinActivity.this, DDate,
                        dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
                        dateAndTime.get(Calendar.DAY_OF_MONTH));
            }
                break;
        }
        return dialog;
    }

    private void updateLabel() {
        txtBirthday.setText(formater.format(dateAndTime.getTime()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Log.e(TAG, "[onActivityResult] requestCode [" + requestCode + "], resultCode ["
                + resultCode + "]");
        // Both minor checks continue to the same confirmation dialog only on result 1; any other
        // result leaves the form as it was.
        if (requestCode == REQ_MINOR_14_UNDER_CHECK) {
            if (resultCode == GUARDIAN_REGISTER_SUCCESS) {
                ConfirmJoinInformation();
            }
        } else if (requestCode == REQ_MINOR_19_UNDER_CHECK) {
            if (resultCode == GUARDIAN_REGISTER_SUCCESS) {
                ConfirmJoinInformation();
            }
        } else if (requestCode == EMAIL_DIRECT_INPUT_CERT) {
            // A success without an address, or with no data intent, clears the e-mail field
            // instead of keeping the old text.
            if (resultCode == EMAIL_DIRECT_INPUT_SUCCESS) {
                String join_email = null;
                if (data != null) {
                    join_email = data.getStringExtra("join_email");
                }
                // if email is null, set empty ~~
                Log.e(TAG, "[onActivityResult] EMAIL_DIRECT_INPUT_SUCCESS, email [" + join_email
                        + "]");
                if (join_email != null) txtUserEmail.setText(join_email);
                else txtUserEmail.setText("");
            }
        }
    }

    /**
     * Shows the success dialog; only its OK button returns result 1 with the e-mail under
     * "join_email" and closes the screen.
     */
    private void requestSuccessWork() {
        timer.cancel();
        overlap = false;
        new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(MemberJoinActivity.this)
                .setTitle(getResources().getString(R.string.notice_message))
                .setMessage(
                        String.format(
                                getResources().getString(R.string.success_reg_member),
                                textuserName.getText().toString(), txtUserEmail.getText()
                                        .toString()))
                .setNeutralButton(getResources().getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent email_intent = new Intent();
                                String email = txtUserEmail.getText().toString();
                                email_intent.putExtra("join_email", email);
                                setResult(GUARDIAN_REGISTER_SUCCESS, email_intent);
                                dialog.dismiss();
                                MemberJoinActivity.this.finish();
                            }
                        }).setCancelable(false).create().show();
    }

    /**
     * Generic failure: frees Join and the repeat-press guard so the user can edit and try again.
     */
    private void requestFailWork() {
        Log.e(TAG, "[requestFailWork]");
        timer.cancel();
        overlap = false;
        btnJoin.setEnabled(true);
        new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(MemberJoinActivity.this)
                .setTitle(getResources().getString(R.string.error))
                .setMessage(getResources().getString(R.string.fail_reg_member))
                .setNeutralButton(getResources().getString(R.string.OK), null)
                .setCancelable(false)
                .create().show();
    }

    /**
     * Uses the first value the manager passed as a detail message; when it is null the generic
     * failure dialog is shown instead.
     */
    private void requestFailWork(String[] data) {
        String detailcode = data[0];
        if (detailcode == null) {
            requestFailWork();
        } else {
            Log.e(TAG, "[requestFailWork (data)] = " + detailcode);
            timer.cancel();
            overlap = false;
            btnJoin.setEnabled(true);
            String mEmail = txtUserEmail.getText().toString();
            new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(MemberJoinActivity.this)
                    .setTitle(getResources().getString(R.string.error))
                    .setMessage(mEmail + "님은 " + detailcode)
                    .setNeutralButton(getResources().getString(R.string.OK), null)
                    .setCancelable(false).create().show();
        }
    }

    @Override
    public void onBackPressed() {
        // Reports failure to the caller and closes without calling the superclass method.
        setResult(GUARDIAN_REGISTER_FAIL);
        finish();
    }
    
    @Override
    protected void onDestroy() {
        timer.cancel();
        overlap = false;
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        Log.e(TAG, "::onPause()");
        if (mManager != null) {
            // While paused the manager holds no gate for this screen; onResume sets it again.
            mManager.removeResultGate();
        }
        super.onPause();
    }
    
    /**
     * Unlike the other failures this closes the screen, returning result 0 with no data once OK is
     * tapped.
     */
    private void netWorkError() {
        timer.cancel();
        overlap = false;
        new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(MemberJoinActivity.this)
                .setTitle(getResources().getString(R.string.notice_message))
                .setMessage(getResources().getString(R.string.nonetwork_noti))
                .setNeutralButton(getResources().getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                setResult(GUARDIAN_REGISTER_FAIL, null);
                                MemberJoinActivity.this.finish();
                            }
                        }).setCancelable(false).create().show();
    }

    /**
     * Sorts the picked birthday into three classes by full years of age: under 14 (including a
     * future date), 14 to 19, and 20 or more, returned as AGE_FROM_14_TO_19 or AGE_19_OVER.
     */
    private int checkMinorData() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        // Formatting both dates to yyyy-MM-dd and parsing them back drops the time of day, so a
        // birthday of today compares equal, not later.
        String toDay = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
        String inputDay = new SimpleDateFormat("yyyy-MM-dd").format(dateAndTime.getTime());
        
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date dateNow = null;
        Date dateToday = null;
        try {
            dateNow = formatter.parse(inputDay);
            dateToday = formatter.parse(toDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long inputday = dateNow.getTime();
        long today = dateToday.getTime();
        
        int today_Year = cal.get(Calendar.YEAR);
        int today_Month = cal.get(Calendar.MONTH) + 1;
        int today_Day_of_Month = cal.get(Calendar.DAY_OF_MONTH);
        
        int input_Year = dateAndTime.get(Calendar.YEAR);
        int input_Month = dateAndTime.get(Calendar.MONTH) + 1;
        int input_Day_of_Month = dateAndTime.get(Calendar.DAY_OF_MONTH);
        int result = -1;
        Log.d(TAG, "[checkMinorData] expire [" + inputday + "], today [ " + today + "]");
        Log.d(TAG, "[checkMinorData] today [" + today_Year + ", " + today_Month + ", "
                + today_Day_of_Month + "]");
        Log.d(TAG, "[checkMinorData] inputday [" + input_Year + ", " + input_Month + ", "
                + input_Day_of_Month + "]");

        // A negative difference means the birthday is after today, which is treated as under 14.
        if ((today - inputday) < 0) {
            result = AGE_14_UNDER;
        } else if (((today_Year - input_Year) >= 14)
                && !((today_Year - input_Year) == 14 && (today_Month - input_Month) < 0)
                && !((today_Year - input_Year) == 14 && (today_Month - input_Month) == 0 && (today_Day_of_Month - input_Day_of_Month) < 0)) {
            // A year gap of 20 still counts as 19 when the birthday is yet to come this year; for
            // example, today in month 3 and birth in month 5 gives a month difference of -2, so
            // the result is AGE_FROM_14_TO_19, while the same month and day gives AGE_19_OVER.
            if (((today_Year - input_Year) <= 20)
                    && !((today_Year - input_Year) == 20 && (today_Month - input_Month) > 0)
                    && !((today_Year - input_Year) == 20 && (today_Month - input_Month) == 0 && (today_Day_of_Month - input_Day_of_Month) >= 0)) {
                result = AGE_FROM_14_TO_19;
            }
            else {
                result = AGE_19_OVER;
            }
        } else {
            result = AGE_14_UNDER;
        }
        Log.e(TAG, "[checkMinorData] result [" + result + "]");
        return result;
    }
    
    private boolean checkEmailType(String data) {
        boolean result = true;
        final String EMAIL_CHECK = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
                + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(\\."
                + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+";
        
        Pattern p = Pattern.compile(EMAIL_CHECK);
        Matcher m = p.matcher(data);
        if (!m.matches()) {
            result = false;
        }
        
        return result;
    }
    
    /**
     * Receives the manager's replies: order 121 is this screen's registration result, and -255 is
     * handled as a network error; any other order is ignored.
     */
    class ResultGate implements ResultGateInterface {
        
        @Override
        public void workResult(int order, boolean result, String... data) {
            Log.e(TAG, "[workResult] order [" + order + "], result [" + result + "]");
            if ((order == 121)) {
                if (result) {
                    requestSuccessWork();
                } else {
                    // The failure data is handed on unchanged; requestFailWork reads its first
                    // value as the detail message.
                    requestFailWork(data);
                }
            } else if (order == -255) {
                netWorkError();
            }
        }
    }
}

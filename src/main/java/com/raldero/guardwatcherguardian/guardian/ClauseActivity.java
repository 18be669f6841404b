/*
 * Shows the terms screen and returns RESULT_OK when the user presses agree in the final agreement
 * dialog. For a "ko" locale the user must tick both checkboxes before the confirm button opens
 * that dialog, and cancelling only closes it. For any other language the checkbox sections and
 * confirm button are hidden, the dialog opens at once, and cancelling finishes with
 * RESULT_CANCELED. The two detail buttons open read-only dialogs showing the full provision texts.
 * mDialog tracks the most recent agreement dialog, which is closed on agree, cancel, back and
 * destroy.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.BackKeyController;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.Locale;

public class ClauseActivity extends Activity {
    public final static String TAG = "ClauseActivity";

    /**
     * Handles back presses in place of the default finish whenever it exists.
     */
    private BackKeyController mBackKeyController;

    private LinearLayout mLayout1, mLayout2;
    Button btnDetail1, btnDetail2;
    Button btnConfirm;
    CheckBox cb1, cb2;
    /**
     * Holds the latest agreement dialog. It stays null for "ko" until confirm succeeds, which
     * setDismiss tolerates.
     */
    private AlertDialog mDialog = null;

    private String language = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate~~");
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A fresh LayoutParams replaces the window attributes, dimming whatever lies behind the
        // window to 70%.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.7f;


        this.getWindow().setAttributes(layoutParams);

        this.setContentView(R.layout.guardian_clause);

        mBackKeyController = new BackKeyController(this);

        Locale locale = getResources().getConfiguration().locale;
        language = locale.getLanguage();
        Log.d(TAG, "onCreate~~ : language[" + language + "]");

         // Outside "ko" the checkbox flow is skipped and agreement happens only through the dialog
         // shown immediately.
         if (language != null && !language.equals("ko")) {
            mLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
            mLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
            btnConfirm = (Button) findViewById(R.id.btnconfirm);

            mLayout1.setVisibility(View.GONE);
            mLayout2.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.GONE);

            mDialog = createInflaterDialog();
            mDialog.show();
        }

        btnDetail1 = (Button) findViewById(R.id.btnDetail1);
        btnDetail1.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                View view = getLayoutInflater().inflate(R.layout.guardian_dlgview, null);

                String strtitle = getResources().getString(R.string.clause_use);
                TextView message = (TextView) view.findViewById(R.id.message);
                String strcontent = getResources().getString(R.string.provision1);
                message.setTextSize(15);
                message.setText(strcontent);

                // The project's builder yields an android.app.AlertDialog. Its single OK button
                // only closes the dialog, leaving agreement state unchanged.
                final com.raldero.guardwatcherguardian.util.AlertDialog.Builder alt = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(ClauseActivity.this);
                alt.setTitle(strtitle).setCustomView(view).setPositiveButton(getResources().getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = alt.create();
                alert.show();

            }
        });

        btnDetail2 = (Button) findViewById(R.id.btnDetail2);
        btnDetail2.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                View view = getLayoutInflater().inflate(R.layout.guardian_dlgview, null);

                String strtitle = getResources().getString(R.string.clause_private);
                TextView message = (TextView) view.findViewById(R.id.message);
                String strcontent = getResources().getString(R.string.provision2);
                message.setTextSize(15);
                message.setText(strcontent);

                final com.raldero.guardwatcherguardian.util.AlertDialog.Builder alt = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(ClauseActivity.this);
                alt.setTitle(strtitle).setCustomView(view).setPositiveButton(getResources().getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = alt.create();
                alert.show();
            }
        });

        cb1 = (CheckBox) findViewById(R.id.checkBox1);
        cb2 = (CheckBox) findViewById(R.id.checkBox2);

        // Looked up again because the non-"ko" branch may not have run; in that branch the button
        // is hidden, so this listener cannot fire.
        btnConfirm = (Button) findViewById(R.id.btnconfirm);
        btnConfirm.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both terms must be ticked; otherwise a short warning toast appears and nothing
                // else changes.
                if (cb1.isChecked() && cb2.isChecked()) {
                    // Each valid press builds a new dialog and overwrites mDialog.
                    mDialog = createInflaterDialog();
                    mDialog.show();
                } else {
                    Toast toast = Toast.makeText(ClauseActivity.this, getResources().getString(R.string.clause_warning),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause~~");
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy~~");
        super.onDestroy();

        setDismiss(mDialog);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume~~");
        super.onResume();
    }

    /**
     * Builds the agreement dialog without showing it; callers must call show().
     */
    private AlertDialog createInflaterDialog() {
        Log.d(TAG, "createInflaterDialog()~~~");

        View view = getLayoutInflater().inflate(R.layout.guardian_dlgview, null);

        TextView message = (TextView) view.findViewById(R.id.message);
        String strcontent = getResources().getString(R.string.provision4);
        message.setTextSize(15);
        message.setText(strcontent);

        final com.raldero.guardwatcherguardian.util.AlertDialog.Builder alt = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this);
        alt.setTitle(getResources().getString(R.string.clause_info)).setCustomView(view)
                .setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        setDismiss(mDialog);

                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }).setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        setDismiss(mDialog);

                        // For "ko" the user stays on the checkbox screen after cancelling.
                        // Elsewhere that screen is hidden, so cancelling ends the activity.
                        if (language != null && !language.equals("ko")) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    }
                });

        AlertDialog alert = alt.create();

        return alert;
    }

    /**
     * Dismisses only a dialog that exists and is showing, so it is safe to call repeatedly or
     * before any dialog was made.
     */
    private void setDismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The controller is set in onCreate, so the plain super call applies only if a back press
        // arrives before then.
        if (mBackKeyController != null) {
            mBackKeyController.back();
        } else
            super.onBackPressed();

        // Runs after either branch so that an agreement dialog left open does not outlive the
        // screen.
        setDismiss(mDialog);
    }

}

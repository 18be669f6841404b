/*
 * Builds themed custom dialogs and manages two app-wide loading spinners. Builder stores a title,
 * a message or content view, and up to three button texts with listeners. create() then inflates
 * the guardiandialog layout, hides each button whose text was never set, and arms a 3000 ms
 * auto-dismiss when no button text is set at all. The two showLoading overloads and dismissLoading
 * share m_loadingDialog and timer t under the class monitor: each show replaces the previous
 * spinner and starts a timer that, if still current when it fires, dismisses the spinner and
 * broadcasts a network-error action. showLoading_removeMaster and removeMaster_dismissLoading keep
 * a separate spinner and timer for the remove-master flow.
 */
package com.raldero.guardwatcherguardian.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.Observer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Adds no behavior of its own; the constructors only forward to Dialog, so create() can pass the
 * R.style.Dialog theme.
 */
public class GuardianDialog extends Dialog {
    
    public GuardianDialog(Context context)
    {
        super(context);
    }
    
    public GuardianDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }
    
    public GuardianDialog(Context context, int theme)
    {
        super(context, theme);
    }
    
    /**
     * Each setter stores one value and returns this, so calls chain; nothing is inflated until
     * create(). create() writes the default title back into mTitle, so a second create() on the
     * same builder keeps "Notice" rather than a null title.
     */
    public static class Builder
    {
        private Context                         mContext;
        private String                          mTitle;
        private String                          mMessage;
        private View                            mContentView;
        
        private String                          mPositiveButtonText;
        private String                          mNegativeButtonText;
        private String                          mNeutralButtonText;
        
        /**
         * new Handler() binds to the Looper of the thread that constructs the Builder, so the
         * builder must be created on a Looper thread such as the UI thread, or construction
         * throws.
         */
        private Handler                         dismissHandler  = new Handler();
        /**
         * One runnable per builder: each create() with no buttons points it at the newest dialog
         * before posting it again.
         */
        private DismissRunnable                 dismissRunnable = new DismissRunnable();
        
        /**
         * The anonymous click handlers in create() read these fields when the button is clicked,
         * not when it is built, so a later change on the builder changes what a click calls.
         */
        OnClickListener                         mPositiveButtonListener;
        OnClickListener                         mNegativeButtonListener;
        OnClickListener                         mNeutralButtonListener;
        
        public Builder(Context context)
        {
            mContext = context;
        }
        
        public Builder setTitle(String title)
        {
            mTitle = title;
            
            return this;
        }
        
        public Builder setMessage(String message)
        {
            mMessage = message;
            
            return this;
        }
        
        public Builder setContentView(View v)
        {
            mContentView = v;
            
            return this;
        }
        
        /**
         * Context.getText returns a CharSequence; the cast to String requires a plain-text
         * resource, because a styled resource is not a String and the cast would throw
         * ClassCastException.
         */
        public Builder setPositiveButton(int positivetext,
                OnClickListener listener)
        {
            mPositiveButtonText = (String) mContext.getText(positivetext);
            mPositiveButtonListener = listener;
            
            return this;
        }
        
        public Builder setPositiveButton(String positivetext,
                OnClickListener listener)
        {
            mPositiveButtonText = positivetext;
            mPositiveButtonListener = listener;
            
            return this;
        }
        
        /**
         * Same resource lookup and String cast as setPositiveButton(int, OnClickListener).
         */
        public Builder setNegativeButton(int negativetext,
                OnClickListener listener)
        {
            mNegativeButtonText = (String) mContext.getText(negativetext);
            mNegativeButtonListener = listener;
            
            return this;
        }
        
        public Builder setNegativeButton(String negativetext,
                OnClickListener listener)
        {
            mNegativeButtonText = negativetext;
            mNegativeButtonListener = listener;
            
            return this;
        }
        
        /**
         * Same resource lookup and String cast as setPositiveButton(int, OnClickListener).
         */
        public Builder setNeutralButton(int neutraltext, OnClickListener listener)
        {
            mNeutralButtonText = (String) mContext.getText(neutraltext);
            mNeutralButtonListener = listener;
            
            return this;
        }
        
        public Builder setNeutralButton(String neutraltext,
                OnClickListener listener)
        {
            mNeutralButtonText = neutraltext;
            mNeutralButtonListener = listener;
            
            return this;
        }
        
        /**
         * Returns a new, unshown dialog on each call; the caller must call show(). The message,
         * title and button state come from the builder fields as they are at this moment.
         */
        public GuardianDialog create()
        {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            // instantiate the dialog with the custom Theme
            final GuardianDialog dialog = new GuardianDialog(mContext,
                    R.style.Dialog);
            // Inflated with a null root, so the layout is attached afterwards with explicit
            // parameters: full width and content-sized height.
            View layout = inflater.inflate(R.layout.guardiandialog, null);
            dialog.addContentView(layout,
                    new LayoutParams(LayoutParams.FILL_PARENT,
                            LayoutParams.WRAP_CONTENT));
            
            // A missing title falls back to the literal "Notice" instead of leaving the title view
            // empty.
            if (mTitle == null)
            {
                mTitle = "Notice";
            }
            
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(mTitle);
            
            // A dialog with no button text is treated as a notice. The 3000 ms count starts at
            // create(), not at show(). If the dialog is shown 1000 ms after create(), it stays up
            // for about 2000 ms; run() does nothing if the dialog is not showing by then.
            if (mPositiveButtonText == null && mNegativeButtonText == null
                    && mNeutralButtonText == null)
            {
                dismissRunnable.setDialog(dialog);
                dismissHandler.postDelayed(dismissRunnable, 3000);
            }
            
            // Unlike the negative and neutral buttons, a positive button with text but no listener
            // gets no click handler here, so clicking it neither calls anything nor dismisses.
            if (mPositiveButtonText != null)
            {
                ((Button) layout.findViewById(R.id.dialog_positiveButton))
                        .setText(mPositiveButtonText);
                if (mPositiveButtonListener != null)
                {
                    ((Button) layout.findViewById(R.id.dialog_positiveButton))
                            .setOnClickListener(new View.OnClickListener()
                            {
                                public void onClick(View v)
                                {
                                    // The listener receives the dialog and BUTTON_POSITIVE;
                                    // nothing here dismisses the dialog, so the listener must call
                                    // dismiss() itself if it should close.
                                    mPositiveButtonListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            }
            else
            {
                // GONE removes the button from layout, so the remaining buttons take up its space.
                layout.findViewById(R.id.dialog_positiveButton)
                        .setVisibility(View.GONE);
            }
            
            if (mNegativeButtonText != null)
            {
                ((Button) layout.findViewById(R.id.dialog_negativeButton))
                        .setText(mNegativeButtonText);
                if (mNegativeButtonListener != null)
                {
                    ((Button) layout.findViewById(R.id.dialog_negativeButton))
                            .setOnClickListener(new View.OnClickListener()
                            {
                                public void onClick(View v)
                                {
                                    // As with the positive button, the dialog stays open unless
                                    // the listener dismisses it.
                                    mNegativeButtonListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
                else
                {
                    ((Button) layout.findViewById(R.id.dialog_negativeButton))
                            .setOnClickListener(new View.OnClickListener()
                            {
                                // A negative button without a listener falls back to simply
                                // closing the dialog.
                                public void onClick(View v)
                                {
                                    dialog.dismiss();
                                }
                            });
                }
                
            }
            else
            {
                layout.findViewById(R.id.dialog_negativeButton).setVisibility(
                        View.GONE);
            }
            
            // The neutral button is made VISIBLE explicitly before its text is set, whatever
            // visibility the layout gives it.
            if (mNeutralButtonText != null)
            {
                ((Button) layout.findViewById(R.id.dialog_neutralButton))
                        .setVisibility(View.VISIBLE);
                ((Button) layout.findViewById(R.id.dialog_neutralButton))
                        .setText(mNeutralButtonText);
                if (mNeutralButtonListener != null)
                {
                    ((Button) layout.findViewById(R.id.dialog_neutralButton))
                            .setOnClickListener(new View.OnClickListener()
                            {
                                public void onClick(View v)
                                {
                                    mNeutralButtonListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEUTRAL);
                                }
                            });
                }
                else
                {
                    ((Button) layout.findViewById(R.id.dialog_neutralButton))
                            .setOnClickListener(new View.OnClickListener()
                            {
                                public void onClick(View v)
                                {
                                    // A neutral button without a listener also falls back to
                                    // closing the dialog.
                                    dialog.dismiss();
                                }
                            });
                }
                
            }
            else
            {
                ((Button) layout.findViewById(R.id.dialog_neutralButton))
                        .setVisibility(View.GONE);
            }
            
            // A message takes precedence: when both a message and a content view are set, the
            // content view is ignored. A content view replaces every child of R.id.content,
            // including the message view.
            if (mMessage != null)
            {
                ((TextView) layout.findViewById(R.id.dialog_message))
                        .setText(mMessage);
            }
            else if (mContentView != null)
            {
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(
                        mContentView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT));
            }
            
            // Dialog.setContentView replaces any content added before, so the same layout ends up
            // as the single content view.
            dialog.setContentView(layout);
            return dialog;
        }
        
        private class DismissRunnable implements Runnable
        {
            GuardianDialog dialog;
            
            public void setDialog(GuardianDialog dl)
            {
                dialog = dl;
            }
            
            public void run()
            {
                // The check covers both a dialog that was never shown and one that was already
                // closed, so a late post does nothing instead of dismissing twice.
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        }
    }
    
    /**
     * Shared spinner state. m_loadingDialog and t belong to the showLoading overloads and
     * dismissLoading; the Master pair belongs to the remove-master methods. Each show dismisses
     * the previous spinner of its kind first, so at most one of each is open through these
     * methods.
     */
    public static ProgressDialog m_loadingDialog   = null;
    public static Timer          t                 = null;
    public static ProgressDialog m_loadingDialogMaster   = null;
    public static Timer          tMaster                 = null;
    
    /**
     * Replaces any current spinner with a non-cancelable one showing msg, and arms a non-daemon
     * timer. For example, two calls with delay 5000 made 2 s apart cancel the first timer, so only
     * one timeout fires, 5 s after the second call.
     */
    public static synchronized void showLoading(final Context context, String msg, long delay){
        if (m_loadingDialog != null) {
            m_loadingDialog.dismiss();
            m_loadingDialog = null;
        }
        if (t != null) {
            t.cancel();
            t = null;
        }
        // After the reset above this is always true, so every call shows a new spinner.
        if (m_loadingDialog == null) {
            m_loadingDialog = new ProgressDialog(context);
            m_loadingDialog.setMessage(msg);
            m_loadingDialog.setCancelable(false);
            m_loadingDialog.show();
            
            // The timer is kept in a final local so the task can later tell whether it still owns
            // the shared field t.
            final Timer timer = new Timer(false);
            t = timer;
            TimerTask tTask = new TimerTask() {
                
                @Override
                public void run() {
                    synchronized (GuardianDialog.class) {
                        // A task from a replaced or dismissed timer can still reach this point.
                        // Comparing t with its own timer under the class monitor makes it return
                        // without closing the newer spinner or sending the broadcast.
                        if (t != timer) {
                            return;
                        }
                        // dismissLoading is synchronized on the same class monitor, which this
                        // thread already holds, so the call re-enters without blocking.
                        dismissLoading();
                    }
                    // The broadcast is sent outside the lock, only when this timer was still
                    // current. It runs on the timer thread, not the UI thread.
                    Intent i = new Intent();
                    i.setAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_ECHO_TOAST");
                    context.sendBroadcast(i);
                    
                }
            };
            t.schedule(tTask, delay);
            
        }
        
    }
    /**
     * Not synchronized. While tMaster is still set, a second call dismisses the open master
     * spinner and then shows nothing and arms no timer, because the condition below requires
     * tMaster to be null. Only removeMaster_dismissLoading clears tMaster.
     */
    public static void showLoading_removeMaster(final Context context, final String obsEmail, final String msg, long delay){
        if (m_loadingDialogMaster != null) {
            m_loadingDialogMaster.dismiss();
            m_loadingDialogMaster = null;
        }
        if (m_loadingDialogMaster == null && tMaster == null ) {
            m_loadingDialogMaster = new ProgressDialog(context);
            m_loadingDialogMaster.setMessage(msg);
            m_loadingDialogMaster.setCancelable(false);
            m_loadingDialogMaster.show();
            
            tMaster = new Timer(false);
            TimerTask tTask = new TimerTask() {
                
                @Override
                public void run() {
                    Log.e("GuardianDialog", "showLoading_removeMaster::run");
                	// Runs on the timer thread. The spinner and timer are cleared before the
                	// check, so the failure broadcast is sent only when
                	// GuardWatcherUtil.existIsMaster still returns a master observer after the
                	// delay.
                	removeMaster_dismissLoading();
                	
                	Observer master = GuardWatcherUtil.existIsMaster(context);
                	if(master != null){
                        Intent i = new Intent();
                        i.setAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_FAIL_REMOVE_MASTER");
                        // obsEmail is passed on unchanged under the "observer_list" extra for the
                        // receiver.
                        i.putExtra("observer_list", obsEmail);
                        context.sendBroadcast(i);
                	}
                }
            };
            tMaster.schedule(tTask, delay);
            
        }
        
    }

    /**
     * An exception from dismiss() is printed, and the field is still cleared. A spinner that
     * exists but is not showing stays in m_loadingDialogMaster. tMaster is nulled in every case,
     * which lets the next showLoading_removeMaster start a new spinner.
     */
    public static void removeMaster_dismissLoading() {
        Log.e("GuardianDialog", "showLoading_removeMaster::dismissLoading");
        if (m_loadingDialogMaster != null && m_loadingDialogMaster.isShowing()) {
        	try {
        	    m_loadingDialogMaster.dismiss();
            } catch (Exception e) {
	            e.printStackTrace();
            }
            m_loadingDialogMaster = null;
        }
        if(tMaster != null){
        	tMaster.cancel();
        }
        tMaster = null;
    }
    
    /**
     * Same flow as showLoading(Context, String, long), but with the txt_please_waiting string and
     * a fixed 20000 ms timeout.
     */
    public static synchronized void showLoading(final Context context){
        if (m_loadingDialog != null) {
            m_loadingDialog.dismiss();
            m_loadingDialog = null;
        }
        if (t != null) {
            t.cancel();
            t = null;
        }
        if (m_loadingDialog == null) {
            m_loadingDialog = new ProgressDialog(context);
            m_loadingDialog.setMessage(context.getResources().getString(R.string.txt_please_waiting));
            m_loadingDialog.setCancelable(false);
            m_loadingDialog.show();
            
            final Timer timer = new Timer(false);
            t = timer;
            TimerTask tTask = new TimerTask() {
                
                @Override
                public void run() {
                	synchronized (GuardianDialog.class) {
                	    if (t != timer) {
                	        return;
                	    }
                	    dismissLoading();
                	}
                    Intent i = new Intent();
                    i.setAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_ECHO_TOAST");
                    context.sendBroadcast(i);
                    
                }
            };
            t.schedule(tTask, 20000);
            
        }

    }

    /**
     * Setting t to null also invalidates any task still queued on the old timer: its identity
     * check then fails and it returns silently. A spinner that exists but is not showing is left
     * in m_loadingDialog.
     */
    public static synchronized void dismissLoading() {
    	Log.e("GuardianDialog", "showLoading::dismissLoading");
        if (m_loadingDialog != null && m_loadingDialog.isShowing()) {
            m_loadingDialog.dismiss();
            m_loadingDialog = null;
        }
        if(t != null){
        	t.cancel();
        }
        t = null;
    }

    /**
     * Shows a short toast immediately, on the caller's thread.
     */
    public static void showToast(Context context, String str) {
        Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        toast.show();
        
        return;
    }
    
    /**
     * time is passed straight to Toast.makeText as the duration, which expects Toast.LENGTH_SHORT
     * or Toast.LENGTH_LONG.
     */
    public static void showToast(Context context, String str, int time) {
        Toast toast = Toast.makeText(context, str, time);
        toast.show();
        
        return;
    }
    
}

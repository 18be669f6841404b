/*
 * Builds alert dialogs around a custom layout. Builder extends the platform AlertDialog.Builder,
 * sets an inflated view as the dialog content and keeps references to its title, message, icon and
 * divider views. The setTitle, setMessage and setIcon overloads therefore write into those views
 * rather than into the platform's own title and message areas. Each new builder starts with a
 * green title and divider and the launcher icon, which callers can override by chaining.
 */
package com.raldero.guardwatcherguardian.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.R;

public class AlertDialog {

	public AlertDialog(Context context) {

	}
	public static Builder dialogBuilder = null;
	public static class Builder extends android.app.AlertDialog.Builder {		
		private View mDialogView;
		private TextView mTitle;
		private TextView mMessage;
		private ImageView mIcon;
		private View mDivider;
		private Context mContext;
		/**
		 * Hex colour string handed to Color.parseColor, which throws IllegalArgumentException for
		 * a string it cannot parse.
		 */
		private final String GUARDWATCHER_TITLE_COLOR = "#74AC16";
		
		
		public Builder(Context context) {
			super(context);
			mContext = context;
			mDialogView = View.inflate(context, R.layout.custom_alert_dialog, null);
			setView(mDialogView);
						
			mTitle = (TextView)mDialogView.findViewById(R.id.alertTitle);
			mMessage = (TextView)mDialogView.findViewById(R.id.message);
			mIcon = (ImageView)mDialogView.findViewById(R.id.dialog_icon);
			mDivider = mDialogView.findViewById(R.id.titleDivider);
			setTitleColor(GUARDWATCHER_TITLE_COLOR);
			setDividerColor(GUARDWATCHER_TITLE_COLOR);
			setIcon(context.getResources().getDrawable(R.drawable.ic_launcher));
			
		}

		public Builder setDividerColor(String color){
			mDivider.setBackgroundColor(Color.parseColor(color));
			return this;
		}
		
		public Builder setTitle(CharSequence text) {
            mTitle.setText(text);
            return this;
        }
		
		public Builder setTitle(int resid) { 
	        mTitle.setText(resid);
	        return this;
	    }
		
		public Builder setTitleColor(String color){
			mTitle.setTextColor(Color.parseColor(color));
			return this;
		}
		
	    public Builder setMessage(int resid) {
			mMessage.setText(resid);  
			return this;
        }
		
        public Builder setMessage(CharSequence text) {
            mMessage.setText(text);
            return this;
        }
        
	    public Builder setIcon(int d) {
	        mIcon.setImageResource(d);
	        return this;
	    }
        
	    public Builder setIcon(Drawable icon) {
	        mIcon.setImageDrawable(icon);
	        return this;
	    }
	    
	    /**
	     * Each call adds another child to the customPanel frame, so repeated calls stack views
	     * instead of replacing one.
	     */
	    public Builder setCustomView(int layoutRes, Context context){
	    	View customView = View.inflate(context, layoutRes, null);
	    	((FrameLayout)mDialogView.findViewById(R.id.customPanel)).addView(customView);
	    	return this;
	    }
	    
	    public Builder setCustomView(View linear){
	    	((FrameLayout)mDialogView.findViewById(R.id.customPanel)).addView(linear);
	    	return this;
	    }
	    
	    /**
	     * Takes a View visibility constant such as View.GONE and applies it to the whole content
	     * panel.
	     */
	    public Builder setVisibilityContentPanel(int visibility){
	    	((LinearLayout)mDialogView.findViewById(R.id.contentPanel)).setVisibility(visibility);
	    	return this;
	    }
	    
	    /**
	     * Hides the top panel when the title is empty, so an untitled dialog shows no blank
	     * header. This only runs when show is called on the builder, not when create() is used and
	     * the dialog is shown directly.
	     */
	    public android.app.AlertDialog show(){
	    	if(mTitle.getText().equals("")){
	    		mDialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);
	    	}			
	        return super.show();
	    }
		
	}
}

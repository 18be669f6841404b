/*
 * Builds toasts that show the given text in the app's toast_layout view, centered on screen.
 * makeText hides Toast.makeText, so calls made through GWCustomToast get this layout, and
 * makeText_2 does the inflation.
 */
package com.raldero.guardwatcherguardian.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.R;

public class GWCustomToast extends Toast {
	/**
	 * This static method hides, rather than overrides, Toast.makeText, so calls made through Toast
	 * still get the platform look.
	 */
	public static Toast makeText(Context context, CharSequence text, int duration) {
		return makeText_2(context, text, duration);
	}

	public GWCustomToast(Context context) {
		super(context);
	}

	public static GWCustomToast makeText_2(Context context, CharSequence text, int duration) {
		GWCustomToast customToast = null; 
		View layout;
		LayoutInflater inflater;
		TextView txtView = null;

		customToast = new GWCustomToast(context);

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout must contain a toast_text TextView, or the next
		// line fails.
		layout = inflater.inflate(R.layout.toast_layout, null);

		txtView = (TextView) layout.findViewById(R.id.toast_text);
		txtView.setText(text);

		customToast.setGravity(Gravity.CENTER, 0, 0);
		customToast.setView(layout);
		customToast.setDuration(duration);

		return customToast;
	}

}

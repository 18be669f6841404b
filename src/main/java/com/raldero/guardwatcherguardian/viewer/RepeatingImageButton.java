package com.raldero.guardwatcherguardian.viewer;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * An ImageButton that keeps calling its RepeatListener while it is held (the player's fast-forward
 * and rewind). A long press starts the repeats: the listener gets count 0 at once, then 1, 2, ...
 * every interval ms while the button stays pressed, and -1 when it is released. A short tap stays
 * an ordinary click.
 */
public class RepeatingImageButton extends ImageButton {

	public interface RepeatListener {
		/**
		 * @param v the button
		 * @param duration ms since the hold started
		 * @param repeatcount 0, 1, 2, ... while held; -1 on release
		 */
		void onRepeat(View v, long duration, int repeatcount);
	}

	private long mStartTime = 0;
	private int mRepeatCount = 0;
	private RepeatListener mListener = null;
	private long mInterval = 500;

	public RepeatingImageButton(Context context) {
		this(context, null);
	}

	public RepeatingImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.imageButtonStyle);
	}

	public RepeatingImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
		setLongClickable(true);
	}

	/**
	 * Sets the listener called while the button is held, and the time between calls. A null
	 * listener stops the repeats.
	 */
	public void setRepeatListener(RepeatListener l, long interval) {
		mListener = l;
		mInterval = interval;
	}

	@Override
	public boolean performLongClick() {
		if (mListener == null) {
			return super.performLongClick();
		}
		mStartTime = SystemClock.elapsedRealtime();
		mRepeatCount = 0;
		post(mRepeater);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			endRepeat();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// The platform turns a held key into a long click, which starts the repeats.
			super.onKeyDown(keyCode, event);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			endRepeat();
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mRepeater);
		mStartTime = 0;
		super.onDetachedFromWindow();
	}

	private void endRepeat() {
		removeCallbacks(mRepeater);
		if (mStartTime != 0) {
			doRepeat(true);
			mStartTime = 0;
		}
	}

	private final Runnable mRepeater = new Runnable() {
		@Override
		public void run() {
			doRepeat(false);
			if (isPressed()) {
				postDelayed(this, mInterval);
			}
		}
	};

	private void doRepeat(boolean last) {
		long now = SystemClock.elapsedRealtime();
		if (mListener != null) {
			mListener.onRepeat(this, now - mStartTime, last ? -1 : mRepeatCount++);
		}
	}
}

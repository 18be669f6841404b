/*
 * Activity that only runs the base onCreate, setting no layout or state.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.app.Activity;
import android.os.Bundle;

public class RegisterActivity extends Activity{ 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

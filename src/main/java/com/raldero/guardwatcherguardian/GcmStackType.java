/*
 * Pairs an intent with an integer type code in two public fields.
 */
package com.raldero.guardwatcherguardian;

import android.content.Intent;

public class GcmStackType{

	public Intent intent;
	public int type;
	
	
	public GcmStackType(Intent insert,int type) {
		
		this.intent=insert;
		this.type=type;
	}

}

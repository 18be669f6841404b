/*
 * Immutable-by-convention pair of a message type and description text.
 */
package com.raldero.guardwatcherguardian.datatype;

public class GwMessage {
	public String mType;
	public String mDesc;
	
	public GwMessage( String type, String desc )
	{
		mType = type;
		mDesc = desc;
	}
}

/*
 * Shares one elapsed-time value and one sent-size value across the process through a lazily
 * created instance; only the instance creation is synchronized, while the setters and getters are
 * not.
 */
package com.raldero.guardwatcherguardian.observer.novalive;

public class RtpStreamInfo {
	private static RtpStreamInfo mInfo = null;
	private long mTime;
	private long mSize;
	
	public static synchronized RtpStreamInfo getInstance() {
		if (mInfo == null)
		{
			mInfo = new RtpStreamInfo();
		}
		
		return mInfo;
	}
	
	public void setElepsedTime(long time) {
		mTime = time;
	}
	
	public void setSendSize(long size) {
		mSize = size;
	}
	
	public long getElepsedTime() {
		return mTime;
	}
	
	public long getSendSize() {
		return mSize;
	}
}

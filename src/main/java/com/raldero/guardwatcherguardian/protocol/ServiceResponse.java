package com.raldero.guardwatcherguardian.protocol;

/**
 * The answer to one request: the body text the server sent (or the text of the exception that
 * stopped the request), the HTTP status code (-2 when the read timed out, 0 when no answer came),
 * and the servicetimeindex the request carried.
 */
public class ServiceResponse {

	private String mResult = null;
	private int mResponseCode = 0;
	private String mTimeIndex = null;

	public ServiceResponse() {
	}

	public String getResult() {
		return mResult;
	}

	public void setResult(String result) {
		mResult = result;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public void setResponseCode(int responseCode) {
		mResponseCode = responseCode;
	}

	public String getTimeIndex() {
		return mTimeIndex;
	}

	public void setTimeIndex(String timeIndex) {
		mTimeIndex = timeIndex;
	}
}

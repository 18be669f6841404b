/*
 * Callback for a finished event: its code, success flag and string parameters.
 */
package com.raldero.guardwatcherguardian.observer.observer;

public interface ResultGateInterface {

	/** 결과처리 콜백 */
	public void workResult(final int event, final boolean result, final String... params);

}

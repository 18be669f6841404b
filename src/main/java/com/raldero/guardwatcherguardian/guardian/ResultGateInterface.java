/*
 * Callback for an operation's outcome: event type, error flag, optional result strings.
 */
package com.raldero.guardwatcherguardian.guardian;

public interface ResultGateInterface {
	public void workResult(int eventType, boolean error, String ... result);
}

/*
 * Declares one callback, workResult, taking an int, a continue flag and optional strings.
 */
package com.raldero.guardwatcherguardian.observer.observer;

public interface BillingResultGateInterface {
	void workResult(int toPurchase, boolean nextStep, String... str);
}

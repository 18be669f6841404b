/*
 * Pairs a notice title with its description in public mutable fields.
 */
package com.raldero.guardwatcherguardian.common;

public class NoticeItem {
	public String title;
	public String description;

	public NoticeItem(String title, String description) {
		this.title = title;
		this.description = description;
	}
}

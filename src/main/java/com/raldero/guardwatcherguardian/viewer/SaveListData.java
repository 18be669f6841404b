/*
 * Plain holder for one saved list entry's text fields, coordinates and accuracy, filled once by a
 * constructor and then read and written directly through public fields. The two constructors
 * differ only in guardianList, which the shorter one leaves null.
 */
package com.raldero.guardwatcherguardian.viewer;

public class SaveListData {

	public String id, content_id, iconType, timeStampText, addressText,
			locationInfo, provider, keep, guardianList;
	public double latitude, longitude;
	public float accuracy;

	/**
	 * Every argument is stored as given, with no checks, so null strings stay null.
	 */
	public SaveListData(String tmpID, String tmpContent_id, String tmpIconType,
			String tmpTimeStampText, String tmpAddressText, String tmpLocationInfo, double tmpLatitude,
			double tmpLongitude, float tmpAccuracy, String tmpProvider, String tmpKeep) {
		id = tmpID;
		content_id = tmpContent_id;
		iconType = tmpIconType;
		timeStampText = tmpTimeStampText;
		addressText = tmpAddressText;
		locationInfo = tmpLocationInfo;
		latitude = tmpLatitude;
		longitude = tmpLongitude;
		accuracy = tmpAccuracy;
		provider = tmpProvider;
		keep = tmpKeep;
		guardianList = null;
	}

	/**
	 * Same as the shorter constructor, plus the guardian list string.
	 */
	public SaveListData(String tmpID, String tmpContent_id, String tmpIconType,
			String tmpTimeStampText, String tmpAddressText, String tmpLocationInfo, double tmpLatitude,
			double tmpLongitude, float tmpAccuracy, String tmpProvider, String tmpKeep,
			String list) {
		id = tmpID;
		content_id = tmpContent_id;
		iconType = tmpIconType;
		timeStampText = tmpTimeStampText;
		addressText = tmpAddressText;
		locationInfo = tmpLocationInfo;
		latitude = tmpLatitude;
		longitude = tmpLongitude;
		accuracy = tmpAccuracy;
		provider = tmpProvider;
		keep = tmpKeep;
		guardianList = list;
	}
}

/*
 * A plain holder for one requestor's contact details and, optionally, a location fix with its
 * time, accuracy and country code, all kept as strings in public fields.
 */
package com.raldero.guardwatcherguardian.common;

public class Requestor 
{
	public String email;
	public String pnumber;
	public String name;
	public String profile_path;
	public String latitude;
	public String longitude;
	public String timestamp;
	public String acurracy;
	public String countrycode;
	
	public Requestor(String email, String pnumber, String name,
			String profile_path, String latitude, String longitude, String timestamp, String acurracy, String countrycode) 
	{
		this.email = email;
		
		// Spaces are stripped from the phone number before it is stored, so "12 34 56" becomes
		// "123456". Only the space character is removed, and a null number stays null.
		if (pnumber != null) {
			pnumber = pnumber.replaceAll(" ", "");
		}
		this.pnumber = pnumber;
		this.name = name;
		this.profile_path = profile_path;
		this.latitude = latitude;
		this.longitude = longitude;
		this.timestamp = timestamp;
		this.acurracy = acurracy;
		this.countrycode = countrycode;
		
	}
	/**
	 * Takes only the contact details; the profile path and every location field are set to null.
	 */
	public Requestor(String email, String pnumber, String name) 
	{
		this.email = email;
		if (pnumber != null) {
			pnumber = pnumber.replaceAll(" ", "");
		}
		this.pnumber = pnumber;
		this.name = name;
		this.profile_path = null;
		this.latitude = null;
		this.longitude = null;
		this.timestamp = null;
		this.acurracy = null;
		this.countrycode = null;
	}

}

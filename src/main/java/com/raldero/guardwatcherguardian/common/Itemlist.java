/*
 * Holds one location record as a plain mutable bean: latitude, longitude and accuracy as numbers,
 * and the id, timestamp, type, content id, provider, map id, address, keep and guardian values as
 * strings. Callers fill a record through the setters and read it back through the getters, and
 * clear() lets one instance be reused.
 */
package com.raldero.guardwatcherguardian.common;

public class Itemlist {
	private String Id;
	private double Latitude;
	private double Longitude;
	private float Accuracy;
	private String Timestamp;
	private String Type;
	private String Content_id;
	private String Provider;
	private String MapId;
	private String Address;
	private String keep;
	private String Guardian;

	
	/**
	 * Each setter just overwrites its field without any check, so nulls and out-of-range
	 * coordinates are stored exactly as given.
	 */
	public void setLongitude(double resId) {
        Longitude = resId;
    }
	public void setId(String resId) {
        Id = resId;
    }
	public void setLatitude(double resId) {
        Latitude = resId;
    }
	public void setAccuracy(float resId) {
        Accuracy = resId;
    }
	public void setTimestamp(String resId) {
        Timestamp = resId;
    }
	public void setType(String resId) {
        Type = resId;
    }
	public void setContent_id(String resId) {
        Content_id = resId;
    }
	public void setProvider(String resId) {
        Provider = resId;
    }
	public void setMapId(String resId) {
        MapId = resId;
    }
	public void setAddress(String resId) {
        Address = resId;
    }
	public void setKeep(String resId) {
        keep = resId;
    }
	public void setGuardian(String resId) {
        Guardian = resId;
    }
	   public String getId() {
	        return Id;
	    }
	    public double getLatitude() {
	        return Latitude;
	    }
	    public double getLongitude() {
	        return Longitude;
	    }
	    public float getAccuracy() {
	        return Accuracy;
	    }
	    public String getTimestamp() {
	        return Timestamp;
	    }
	    public String getType() {
	        return Type;
	    }
	    public String getContent_id() {
	        return Content_id;
	    }
	    public String getProvider() {
	        return Provider;
	    }
	    public String getMapId() {
	        return MapId;
	    }
	    public String getAddress() {
	        return Address;
	    }
	    public String getKeep() {
	        return keep;
	    }
	    public String getGuardian() {
	        return Guardian;
	    }
	    
	    
	    /**
	     * Only the String fields are set to null. Latitude, Longitude and Accuracy are primitives
	     * and keep their last values, so after clear() the getters still return the old
	     * coordinates rather than zero.
	     */
	    public void clear() {
	        Id = null; 
	        Timestamp = null; 
	        Type = null; 
	        Content_id = null;
	        Provider = null;
	        MapId = null;
	        Address = null;
	        keep = null;
	        Guardian = null;
	    }
}

package com.raldero.guardwatcherguardian.observer.observer;

/**
 *  파일명  : gRequet.java
 *
 *  설  명: 소유권을 요청한 보호자에 대한 정보
 *
 */
class gRequet
{ 
	String iName;
	String iNumber;
	String iEmail;
	/**
	 * Arguments are name, number, email. This is the reverse of the stored order email,phone,name.
	 */
	gRequet(String mName,String mNumber, String mEamil)
	{    iName=mName;    
	     iNumber=mNumber;  
	     iEmail = mEamil;
	}    
}

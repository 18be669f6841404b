package com.raldero.guardwatcherguardian.observer.observer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 *  파일명  : requestFromGuardian.java
 *  
 *  기  능: 보호자의 받은 소유권 요청 리스트
 */

public class requestFromGuardian extends Activity
{

	MyListAdapter MyAdapter; // list adapter
	gRequet guardianRequest; 
	ArrayList<gRequet> mRequestList; // 소유권 요청의 대한 정보를 갖음

	SharedPreferences mPreferences; // preference 객체
	String rGuardianList ="";

	String action =""; //broadcasting action field
	String TAG = "list";

	/* 보호자 추가가 되는지 확인 */
	private BroadcastReceiver addGuardianReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			action = intent.getAction();
			
			String delGuardian = intent.getStringExtra("deleteGuardian");
	
			Log.d(TAG, "Intent action : " + action);
			if(delGuardian != null)
			{
				Log.d(TAG, "Intent delGuardian : " + delGuardian);
			}
			if(action.equals("com.raldero.guardwatcherguardian.ADD_GUARDIAN"))
			{
				if(delGuardian != null)
				{
					Log.d(TAG, "mRequestList.size() : " + mRequestList.size());
					for(int i=0; i<mRequestList.size(); i++)
					{
						gRequet ob = mRequestList.get(i);
						
						Log.d(TAG, "ob.iEmail : " + ob.iEmail);
						Log.d(TAG, "ob.iEmail : " + ob.iName);
						Log.d(TAG, "ob.iEmail : " + ob.iNumber);
						
						if(ob.iEmail.equals(delGuardian))
						{
							mRequestList.remove(i--);
						}
					}
					/* 목록 새로고침 해주기 */
					MyAdapter.notifyDataSetChanged();
					
					/* 만약에 사이즈를 0으로 만들었다면! 이 액티비티를 종료한다!*/
					if(mRequestList.size() == 0)
					{
						// An empty list means nothing is left to answer, so the screen closes.
						finish();
					}

				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{        
		super.onCreate(savedInstanceState);		

		// On recreation this new instance's receiver was never registered, so unregistering throws;
		// the receiver is kept and registered below.
		if(savedInstanceState != null)
		{
			try
			{
				if(addGuardianReceiver != null)
				{
					unregisterReceiver(addGuardianReceiver);
					addGuardianReceiver = null;
				}
			}
			catch (Exception e)
			{
				Log.d(TAG, "receiver of the new instance kept");
			}

		}	

		/* 타이틀바 없애 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/*portrait 화면 고정 */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The window feature above must be requested before this call, or the framework throws.
		setContentView(R.layout.observer_request_from_guardian);   
		
		// Must exist before saveGuardianName runs, because parsing appends to it.
		mRequestList = new ArrayList<gRequet>();
		
		/* 소유권 주기 위해 요청한 보호자의 대한 리스트 값을 preference 에서 로드한다. */
        mPreferences = getSharedPreferences("ObserverPrefs",Context.MODE_PRIVATE);
		// Stored as entries split by ';', each "email,phone,name". For example,
		// "e1,p1,n1;e2,p2,n2" gives two rows.
		rGuardianList = mPreferences.getString("request_of_guardian", "not_request");
       
		Log.d("list", "++++++ rGuardianList +++++++ = " + rGuardianList);
		
		/* 받아온 결과 값을 팔러메터 함수를 통해서 넘기고 gRequet class에서 param 을 셋해준다.
		 * 그리고 mRequestList에 담아준다.
		 * */
		if(!rGuardianList.equals("not_request"))
		{
			saveGuardianName(rGuardianList,";");
		}
		

		// The adapter shares mRequestList, so the receiver's removals reach the list view.
		MyAdapter = new MyListAdapter(this,R.layout.guardianlist_item_addrequestor, mRequestList);   
		ListView MyList=(ListView)findViewById(R.id.guardinalistView);  
		MyList.setAdapter(MyAdapter);

		/* 브로드캐스트 등록 */
		registeraddGuardianReceiver();
		
	}
	
	private void registeraddGuardianReceiver()
	{
		Log.d(TAG, "registeraddGuardianReceiver()...");
		IntentFilter filter = new IntentFilter("com.raldero.guardwatcherguardian.ADD_GUARDIAN");
		registerReceiver(addGuardianReceiver, filter);
	}

	/**
	 * Clears the field, so a second call does nothing. If unregistering throws, the field is still
	 * cleared.
	 */
	private void unRegisteraddGuardianReceiver()
	{
		
		Log.d(TAG, "unRegisteraddGuardianReceiver()...");
		try
		{
			if(addGuardianReceiver != null)
			{
				unregisterReceiver(addGuardianReceiver);
				addGuardianReceiver = null;
			}
		}		
		catch (Exception e)
		{
			addGuardianReceiver = null;
		}

	}
	

	/**
	 * Appends one gRequet per three comma-separated fields to mRequestList. Returns "" for null
	 * input and null otherwise. Empty ';' entries are skipped by StringTokenizer.
	 */
	public String saveGuardianName(String allGuardian, String separtor)    
	{       
		String phoneNum ;       
		String pEmail;
		String guardianListTemp;
		String guardianName = "";        

		guardianListTemp = null;
		 /* 
         * null 이 들어왔으면 빈 스트링을 리턴 해준다.
         */
        if (allGuardian == null)
            guardianListTemp = guardianName;
        else {
        	StringTokenizer stok = new StringTokenizer(allGuardian, separtor);
            while (stok.hasMoreTokens()) 
            {
            	/* 한 항목은 이메일,전화번호,이름 형식이다. */
            	String guardianListTempCompare = "";
            	guardianListTempCompare = stok.nextToken();
            
            	StringTokenizer stokName = new StringTokenizer(guardianListTempCompare, ",");        	
            	// An entry with six fields adds two rows. A field count that is not a multiple of
            	// three throws NoSuchElementException.
            	while(stokName.hasMoreTokens())
            	{
            		pEmail = stokName.nextToken();
            		
            		phoneNum = stokName.nextToken();
            
            		guardianName = stokName.nextToken();

            		guardianRequest = new gRequet(guardianName,phoneNum,pEmail);
            		mRequestList.add(guardianRequest);
            	}

            }
		}
		
		return guardianListTemp;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
	}
		
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		// Unregisters the receiver so it cannot touch the list after it has been set to null
		// below.
		super.onDestroy();
		
		/* 브로드캐스트 해제 */
		unRegisteraddGuardianReceiver();
		
		MyAdapter = null;
		mRequestList = null;
	}
	

}

/*
 * Fills each list row with one gRequet entry's phone number and name, and connects the row's two
 * buttons to confirmation dialogs. Choosing yes in either dialog writes the entry's email, a
 * request flag and event 356 into one Bundle shared by the adapter. The flag is true for the OK
 * button and false for the cancel button. The bundle then goes to ObserverManager.requestEvent.
 * The adapter reads the caller's list directly, so the list's owner must call notifyDataSetChanged
 * after removing entries.
 */
package com.raldero.guardwatcherguardian.observer.observer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.observer.common.ObserverManager;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.ArrayList;

/**
 *  파일명  : MyListAdapter.java
 *
 *  설  명: 소유권 요청에 대한 리스트 어댑터, 확인, 취소 메세지 보냄
 *
 */
class MyListAdapter extends BaseAdapter
{  
	Context maincon;  
	LayoutInflater Inflater;  
	ArrayList<gRequet> arSrc;  
	int layout;
	/**
	 * Every row and both buttons reuse this bundle; each confirmed choice overwrites the same
	 * three keys before the bundle is sent.
	 */
	Bundle bundle = new Bundle();
	private ObserverManager mManager;
	AlertDialog.Builder gsDialogAccept = null; // 사용자 확인 알림창
	AlertDialog.Builder gsDialogRefusal = null; // 사용자 확인 알림창

	/**
	 * Stores the caller's list reference, not a copy, so removals made by requestFromGuardian's
	 * receiver show up here once it calls notifyDataSetChanged.
	 */
	public MyListAdapter(Context context,int alayout, ArrayList<gRequet> aarSrc)
	{    maincon=context;   
		Inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arSrc=aarSrc;    
		layout=alayout;   
		this.mManager = ObserverManager.getInstance(maincon);
	}    
	public int getCount()
	{    return arSrc.size(); }    
	/**
	 * Returns the entry's phone number string rather than the gRequet itself; getItemId is just
	 * the position.
	 */
	public String getItem(int position)
	{    return arSrc.get(position).iNumber; }    
	public long getItemId(int position)
	{    return position; }   
	public View getView(final int position, View convertView, ViewGroup parent)  
	{     

		Log.d("list", "++++++ pre position = " + position);
		
		// A recycled row is reused as it is; only a null convertView is inflated, with
		// attachToRoot false so the ListView adds the row itself.
		if(convertView == null) 
		{    convertView=Inflater.inflate(layout, parent, false);    }
			
		TextView pNumber=(TextView)convertView.findViewById(R.id.call_num);     
		pNumber.setText(arSrc.get(position).iNumber); 
		
		TextView pName=(TextView)convertView.findViewById(R.id.who_name);     
		pName.setText(arSrc.get(position).iName); 
		
		/* 확인 버튼 */
		final Button btn_ok = (Button)convertView.findViewById(R.id.observerlist_ok_request);
		// A new listener is set on every bind and captures this call's final position, so a
		// recycled row acts on the entry it currently shows.
		btn_ok.setOnClickListener(new View.OnClickListener()
				{
			@Override
			public void onClick(View v)
			{
				Log.d("list", "++++++ position = " + position);
				Log.d("list", "++++++ arSrc.get(position).iName = " + arSrc.get(position).iName);
				Log.d("list", "++++++ arSrc.get(position).iName = " + arSrc.get(position).iEmail);
				Log.d("list", "++++++ arSrc.get(position).iName = " + arSrc.get(position).iNumber);
				
				// Builds the dialog with the app's util AlertDialog.Builder, held in a local
				// variable that shadows the field of the same name.
				com.raldero.guardwatcherguardian.util.AlertDialog.Builder gsDialogAccept = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(maincon);
				gsDialogAccept.setTitle(R.string.OK);
				gsDialogAccept.setMessage(maincon.getString(R.string.are_you_sure_you_want_to_accept));
				gsDialogAccept.setIcon(R.drawable.intro_icon);
				gsDialogAccept.setPositiveButton(maincon.getString(R.string.yes), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						/* 수락으로 값을 준다용 */
						bundle.putString("RequestGuardian_list", arSrc.get(position).iEmail);
						// true marks acceptance; the reject dialog sends the same keys and event
						// code with false.
						bundle.putBoolean("request",true);
						bundle.putInt("event", 356);
						mManager.requestEvent(maincon, bundle);
					}
				}).setNegativeButton(maincon.getString(R.string.no), new DialogInterface.OnClickListener() { 
					// No only closes the dialog, so nothing is sent.
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				}).create().show();
			}
		});
		
		/* 취소 버튼 */
		final Button btn_cancel = (Button)convertView.findViewById(R.id.observerlist_cancel_request);
		btn_cancel.setOnClickListener(new View.OnClickListener()
				{
			@Override
			public void onClick(View v)
			{


				Log.d("list", "++++++ cancel position = " + position);
				Log.d("list", "++++++ cancel arSrc.get(position).iName = " + arSrc.get(position).iName);
				Log.d("list", "++++++ cancel arSrc.get(position).iName = " + arSrc.get(position).iEmail);
				Log.d("list", "++++++ cancel arSrc.get(position).iName = " + arSrc.get(position).iNumber);
								
				com.raldero.guardwatcherguardian.util.AlertDialog.Builder gsDialogRefusal = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(maincon);
				gsDialogRefusal.setTitle(R.string.OK);
				gsDialogRefusal.setMessage(maincon.getString(R.string.are_you_sure_you_want_to_reject));
				gsDialogRefusal.setIcon(R.drawable.intro_icon);
				gsDialogRefusal.setPositiveButton(maincon.getString(R.string.yes), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						/* 거부으로 값을 준다용 */
						bundle.putString("RequestGuardian_list", arSrc.get(position).iEmail);
						bundle.putBoolean("request",false);
						bundle.putInt("event", 356);
						mManager.requestEvent(maincon, bundle);


					}
				}).setNegativeButton(maincon.getString(R.string.no), new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				}).create().show();
			}
		});
		
		return convertView;    
	}
}

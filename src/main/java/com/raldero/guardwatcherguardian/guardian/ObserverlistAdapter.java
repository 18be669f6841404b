/*
 * Drives a two-group expandable list in which group 0 lists pending requestors with accept and
 * reject buttons, and group 1 lists observers with event icons, request buttons, a force-request
 * switch, and clear and disconnect actions. Clicks leave the adapter through
 * GuardianManager.requestEvent bundles, GCMStackManager calls, broadcast intents and calls on the
 * main fragment of the hosting ViewPagerMainActivity. Shared state lives in the "GuardianPrefs"
 * preferences and in the two lists handed to the constructor, which the adapter edits in place.
 * Each notifyDataSetChanged first prunes and persists the requestor list and closes open dialogs,
 * then rebinds. Two countdown timers block repeated taps.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.GCMStackManager;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.common.Observer;
import com.raldero.guardwatcherguardian.common.Requestor;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;
import com.raldero.guardwatcherguardian.viewer.SaveListViewer;

import java.util.ArrayList;

public class ObserverlistAdapter extends BaseExpandableListAdapter{
	public static final String TAG="ObserverlistAdapter";
    Context context;	
	/**
	 * dlg holds the requestor accept/reject dialog and gsDialog holds the clear-events or
	 * disconnect dialog; each field keeps only the most recent one, which notifyDataSetChanged
	 * closes.
	 */
	AlertDialog dlg,gsDialog = null;
	LayoutInflater Inflater;
    ArrayList<Observer> obsitem;
    ArrayList<Requestor> requestoritem;
    int layout,requestorlayout;
    
    /**
     * Used only by getGroupView; getChildView declares its own local holder of the same name.
     */
    ViewHolder viewHolder;
    public Group mGroup;
    private GuardianManager mManager;
    /**
     * Keys read and written here are relationship_cutoff, req_relationship_list,
     * request_to_observer and request_to_observer_name.
     */
    SharedPreferences mPreferences;
    NotificationManager notificationManager;
    /**
     * One flag for the four event icons of every observer row, so a tap on any row blocks event
     * taps on all rows until touchtimer finishes.
     */
    private boolean overlap = false; 
    private boolean requestor_overlap = false; 
    /**
     * onFinish clears the flag three seconds after start; the click handlers set the flag
     * themselves before start so the block applies at once.
     */
    private CountDownTimer touchtimer = new CountDownTimer(3000, 500) { // 3sec, tick every 0.5sec
		public void onTick(long millisUntilFinished) {
			overlap = true;
		}
		public void onFinish() {		
			overlap = false;
		}
	};
	/**
	 * Same pattern with a one second window for the requestor accept and reject buttons, which
	 * return silently instead of showing a toast.
	 */
	private CountDownTimer requestor_touchtimer = new CountDownTimer(1000, 500) { // 1sec, tick every 0.5sec
		public void onTick(long millisUntilFinished) {
			requestor_overlap = true;
		}
		public void onFinish() {		
			requestor_overlap = false;
		}
	};
	
    /**
     * The lists are stored by reference, so the caller's lists see the removals this adapter
     * makes. The context is later cast to ViewPagerMainActivity, so it must be that activity or
     * the request buttons throw ClassCastException.
     */
    public ObserverlistAdapter(Context con, int lay,int lay2, ArrayList<Observer> obs,ArrayList<Requestor> reqobs) {
    	mManager = GuardianManager.getInstance(con);
    	mGroup = new Group();
    	context = con;
	    Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    obsitem = obs;	 
	    requestoritem = reqobs;
	    layout = lay;
	    requestorlayout = lay2;
	    mPreferences = con.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
	    Log.d(TAG,"ObserverlistAdapter: obsitem.size() : "+obsitem.size());
	    notificationManager = (NotificationManager)con.getSystemService(Context.NOTIFICATION_SERVICE);
	}
    
    /**
     * Adds group headers and rows of both groups; for example 3 observers, 2 groups and 1
     * requestor give 6.
     */
    public int getCount() {
    	return obsitem.size() + mGroup.mGroupList.length + requestoritem.size();
    }
    
    public int getRequestorCount(){
    	return requestoritem.size();
    }
    
    /**
     * Returns null only when there are no observers; an out-of-range position on a non-empty list
     * throws IndexOutOfBoundsException from ArrayList.get.
     */
    public Observer getItems(int position) {
    	return (obsitem.size()>0) ? obsitem.get(position) : null;
    }
    
    /**
     * Before the base class refreshes the list, this prunes requestors who are already observers
     * and closes any open dialog. An open dialog's button handlers hold a childPos from before
     * the change, and that position may point to a different item after the rebuild.
     */
    public void notifyDataSetChanged() {
    	// Pruning runs before super.notifyDataSetChanged so the child counts and rows read during
    	// the rebuild already reflect the shortened requestor list.
    	removeRequestorlist();

    	if(dlg != null && dlg.isShowing())
    		dlg.dismiss();

    	// Nulling the field as well as dismissing it lets the next clear or disconnect click build
    	// a fresh dialog.
    	if(gsDialog != null)
	    {
	        if(gsDialog.isShowing())
	        	gsDialog.dismiss();
	        
	        gsDialog = null;
	    }
    	
    	super.notifyDataSetChanged();
    }
    
    class Group { // Group names
	
		/**
		 * Index order is relied on elsewhere: index 0 is the requestor group and index 1 the
		 * observer group, as getChildrenCount, getGroupView and getChildView branch on that
		 * position.
		 */
		String[] mGroupList = { "새식구 등록요청", 
				                "내식구들",
		};
	}
    
    /**
     *  each groups' number
     * 
     */
	public int getGroupCount() {
		return mGroup.mGroupList.length;
	}
	
	/**
	 *  each children
	 */
	public int getChildrenCount(int groupPosition) {
		// Any position other than 0 maps to the observer list, which covers group 1.
		return (groupPosition == 0) ? requestoritem.size() : obsitem.size();
	}
	
	public String getGroup(int groupPosition) {
		return mGroup.mGroupList[groupPosition];
	}
	
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}
	
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain row positions, which shift when lists change; hasStableIds returning false
		// matches that.
		return childPosition;
	}
	
	public long getGroupId(int groupPosition) {
		return 0;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}	
	
	/** 
	 *		@see ViewHolder
	 */
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled header keeps its ViewHolder in the view tag, so the findViewById lookups run
		// only when the header is first inflated.
		View v = convertView;
		final int gPos = groupPosition;
		final boolean expand = isExpanded;
		if (v == null) {
			viewHolder = new ViewHolder();
			v = Inflater.inflate(R.layout.observerlist_item_separator, parent, false);
			viewHolder.vh_groupName = (TextView)v.findViewById(R.id.title_name);
			viewHolder.vh_groupSetting = (LinearLayout)v.findViewById(R.id.observerlist_setting);
			viewHolder.vhc_childExpendVisible = (RelativeLayout)v.findViewById(R.id.observer_sellayer1);
			viewHolder.vh_groupSettingButton = (ImageView)v.findViewById(R.id.observerlist_setting_icon);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		// The count shown in the title, e.g. title "(3)" for three observers, is read from the
		// same list getChildrenCount uses.
		int num =0;
		if(groupPosition==0) num = requestoritem.size();
		else num = obsitem.size();
		
		viewHolder.vh_groupName.setText(getGroup(groupPosition)+" ("+num+")");
		// The settings icon is hidden for the requestor group, and the click handler below also
		// ignores group 0.
		viewHolder.vh_groupSettingButton.setVisibility(groupPosition==0?View.GONE:View.VISIBLE);
		
		/**
		 *  Setting  button action
		 */
		viewHolder.vh_groupSetting.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Only the observer header toggles the cut-off mode; taps on the requestor
				// header's settings area do nothing.
				if (gPos == 1) {
					SharedPreferences.Editor ed = mPreferences.edit();
					// Flips the stored flag, false when absent, and commits synchronously so the
					// loop below reads the new value.
					ed.putBoolean("relationship_cutoff", mPreferences.getBoolean("relationship_cutoff", false)?false:true);
					ed.commit();
						
					// Copies the new flag onto every observer, because each row's settings layer
					// is shown from its observer's own isCutoffVisible.
					for(int i = 0; i < obsitem.size(); i++) {
						obsitem.get(i).setCutoffVisible(mPreferences.getBoolean("relationship_cutoff", false));
					}
					// Rebinding the child rows makes each row's setting_layout follow the new
					// flag.
					notifyDataSetChanged();
					
				}	
			}
		});
		
		viewHolder.vhc_childExpendVisible.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_OBSERVER_EXPAND_LIST");
				// The adapter does not expand or collapse the group itself; it broadcasts the
				// opposite of the state at bind time together with the group position.
				intent.putExtra("expand", !expand);
				intent.putExtra("position", gPos);
				context.sendBroadcast(intent);				
			}
		});
		return v;
	}
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}
	
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}
	
	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;		
		final int childPos = childPosition;
		// Each call inflates a fresh row and a fresh holder, so the convertView passed in is never
		// reused and the two row layouts never get mixed.
		ViewHolder viewHolder = new ViewHolder();
		final int logPosition = groupPosition;

		if(groupPosition==0) {
			v = Inflater.inflate(R.layout.observerlist_item_addrequestor, null);
			viewHolder.vhc_childName = (TextView)v.findViewById(R.id.who_name);
			viewHolder.vhc_childPhonenumber = (TextView)v.findViewById(R.id.call_num);
			viewHolder.vhc_childrequestorok = (Button)v.findViewById(R.id.observerlist_ok);
		    viewHolder.vhc_childrequestorcancel = (Button)v.findViewById(R.id.observerlist_cancel);
		    v.setTag(viewHolder);
		}
		else{
			v = Inflater.inflate(R.layout.observerlist_item, null);
			viewHolder.vh_eventview_layer = (LinearLayout) v.findViewById(R.id.event_view_layer);				
			viewHolder.vhc_childName = (TextView)v.findViewById(R.id.who);
			viewHolder.vhc_childPhonenumber = (TextView)v.findViewById(R.id.email);
		    viewHolder.vhc_childphoto = (ImageView)v.findViewById(R.id.photoview);
		    viewHolder.vhc_childmap = (ImageView)v.findViewById(R.id.mapview);
		    viewHolder.vhc_childvideo = (ImageView)v.findViewById(R.id.videoview);
		    viewHolder.vhc_childaudio = (ImageView)v.findViewById(R.id.audioview);
		    viewHolder.vhc_childselobs = (ImageView)v.findViewById(R.id.observerlist_itemview);
			viewHolder.vhc_childclearEvent = (ImageView)v.findViewById(R.id.wastebasket);
			viewHolder.vhc_childselobsLayout = (LinearLayout)v.findViewById(R.id.observer_sellayer);
			viewHolder.vhc_childcutoff = (Button)v.findViewById(R.id.cutoff);
		    v.setTag(viewHolder);
		}
		
		if(groupPosition==0) {
			// childPos indexes requestoritem here because group 0 children come from that list.
			Log.d(TAG,"getChildView : requestoritem.get(childPos).name : "+requestoritem.get(childPos).name);
			viewHolder.vhc_childName.setText(requestoritem.get(childPos).name);
			viewHolder.vhc_childPhonenumber.setText(requestoritem.get(childPos).pnumber);
			viewHolder.vhc_childrequestorok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// While the one second window is open, further taps on accept or reject do
					// nothing.
					if(requestor_overlap)
					{
						return;
					}
					else
					{
						requestor_overlap = true;
						requestor_touchtimer.start();
						
						// Replaces dlg with a new dialog; the positive handler reads requestoritem
						// at click time, not at bind time.
						dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.OK))
								.setMessage("수락하시겠습니까?")
								.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {		
											dlg.cancel();
										}			
								})
								.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											Log.d(TAG,"email : "+requestoritem.get(childPos).email+"     childPos : "+childPos+"        groupPosition :  "+ logPosition);
											Bundle bundle = new Bundle();
											bundle.putInt("event", 100);
											// Accept and reject send the same event code 100 with
											// the requestor's email; only the boolean "result"
											// differs, true here.
											bundle.putString("email", requestoritem.get(childPos).email);
											bundle.putBoolean("result", true);
											mManager.requestEvent(context, bundle);
											dlg.dismiss();
											// After answering, a posted notification with this
											// fixed id is cancelled.
											notificationManager.cancel(9257);
										}
								}).create();
										
						dlg.show();
					}
				}
		    });
			// Mirrors the accept handler, but the confirmed answer is sent with result false.
			viewHolder.vhc_childrequestorcancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(requestor_overlap)
					{
						return;
					}
					else
					{
						requestor_overlap = true;
						requestor_touchtimer.start();
						
						dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.OK))
								.setMessage("거절하시겠습니까?")
								.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {		
											dlg.cancel();
										}			
								})
								.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {	
											Bundle bundle = new Bundle();
											bundle.putInt("event", 100);
											bundle.putString("email", requestoritem.get(childPos).email);
											bundle.putBoolean("result", false);
											mManager.requestEvent(context, bundle);
											dlg.dismiss();
											notificationManager.cancel(9257);
										}
								}).create();
										
						dlg.show();
					}
				}
		    });
		}
		else{

			// Skipped only when the observer list is empty; the request buttons and toggle below
			// are still wired in that case.
			if(getItems(childPos) != null)
			{
				viewHolder.vhc_childName.setText(getItems(childPos).getmName());
				viewHolder.vhc_childPhonenumber.setText(getItems(childPos).getmPNumber());
				
				Switch request_toggle = (Switch) v.findViewById(R.id.request_toggle);
				// The switch state is restored before its listener is attached further down, so
				// this setChecked does not write back into the observer.
				request_toggle.setChecked(obsitem.get(childPos).mIsforceRequestmode);

				//set the main observer icon
				if(GuardWatcherUtil.getInstance_reqObserver(context) != null)
				{
					// The row that matches the current request observer by email gets the
					// highlighted icon and rounded background. When no request observer is set,
					// this block is skipped and the icon and background keep their layout defaults.
					boolean mainObserver = GuardWatcherUtil.getInstance_reqObserver(context).getmEmail().equals(getItems(childPos).getmEmail());
					
					// The selected-request icon marks the matching observer, and the plain icon
					// marks every other row.
					viewHolder.vhc_childselobs.setImageResource(mainObserver ? R.drawable.observer_request :  R.drawable.observer_normal_blind1);
					
					RelativeLayout  ri = (RelativeLayout) v.findViewById(R.id.observer_itemlayout);
					ri.setBackgroundDrawable(mainObserver ? context.getResources().getDrawable(R.drawable.observeritem_rounded_edges) : context.getResources().getDrawable(R.color.whitewmoke));				
				}

				// Show or hide button by recent event about key
				viewHolder.vhc_childphoto.setVisibility(obsitem.get(childPos).getRecentEventaboutKey("picture-list") ? View.VISIBLE : View.INVISIBLE);
				viewHolder.vhc_childmap.setVisibility(obsitem.get(childPos).getRecentEventaboutKey("location-list") ? View.VISIBLE : View.INVISIBLE);
				viewHolder.vhc_childvideo.setVisibility(obsitem.get(childPos).getRecentEventaboutKey("video-list") ? View.VISIBLE : View.INVISIBLE);
				viewHolder.vhc_childaudio.setVisibility(obsitem.get(childPos).getRecentEventaboutKey("audio-list") ? View.VISIBLE : View.INVISIBLE);
				
				
				/**
				 * Show the cut-off setting layer by the status of the setting
				 */
				LinearLayout settingLayer = (LinearLayout) v.findViewById(R.id.setting_layout);
				// The flag is set for all observers at once by the group header's settings button.
				settingLayer.setVisibility(obsitem.get(childPos).isCutoffVisible() ? View.VISIBLE : View.GONE);					

				/**
				 *  Show the clear button and event layer when any event icon is visible
				 */
				if (viewHolder.vhc_childphoto.getVisibility() 
						+ viewHolder.vhc_childmap.getVisibility() 
						+ viewHolder.vhc_childvideo.getVisibility() 
						+ viewHolder.vhc_childaudio.getVisibility() < View.INVISIBLE*4) {
					// The test relies on View.VISIBLE being 0 and View.INVISIBLE 4; the icons are
					// set only to those two values, so the sum is 16 only when all four are
					// invisible, and one visible icon gives 12, which passes.
					viewHolder.vhc_childclearEvent.setVisibility(View.VISIBLE);
					viewHolder.vh_eventview_layer.setVisibility(View.VISIBLE);
				} else {
					viewHolder.vhc_childclearEvent.setVisibility(View.GONE);
					viewHolder.vh_eventview_layer.setVisibility(View.GONE);
				}
				
				/**
				 *	change object for event action
				 */
				final ImageView photo = viewHolder.vhc_childphoto;
				// Final copies let the click handlers and the clear dialog hide these exact icon
				// views later.
				final ImageView map = viewHolder.vhc_childmap;
				final ImageView video = viewHolder.vhc_childvideo;
				final ImageView auido = viewHolder.vhc_childaudio;
				final ImageView cleaer = viewHolder.vhc_childclearEvent;
				viewHolder.vhc_childphoto.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						
						// Inside the three second window the tap is refused with a delay toast
						// rather than ignored silently.
						if(overlap)
						{
							GuardianDialog.showToast(context, context.getResources().getString(R.string.delay_msg));							
							return;
						}
						else
						{
							overlap = true;
							touchtimer.start();
							// The icon hides immediately, while excuteNewEvent also clears the
							// observer's recent flag, so a rebind keeps it hidden.
							photo.setVisibility(View.INVISIBLE);
							// excuteNewEvent also makes this observer the request target before
							// handing the event to GCMStackManager.
							excuteNewEvent(childPos, "picture-list", getItems(childPos).getmEmail());
						}
						
					}
				});
				viewHolder.vhc_childmap.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						if(overlap)
						{
							GuardianDialog.showToast(context, context.getResources().getString(R.string.delay_msg));							
							return;
						}
						else
						{
							overlap = true;
							touchtimer.start();
							map.setVisibility(View.INVISIBLE);
							excuteNewEvent(childPos, "location-list", getItems(childPos).getmEmail());
						}
					}
				});
				viewHolder.vhc_childvideo.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						if(overlap)
						{
							GuardianDialog.showToast(context, context.getResources().getString(R.string.delay_msg));							
							return;
						}
						else
						{
							overlap = true;
							touchtimer.start();
							video.setVisibility(View.INVISIBLE);
							excuteNewEvent(childPos, "video-list", getItems(childPos).getmEmail());
						}
					}
				});
				viewHolder.vhc_childaudio.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						if(overlap)
						{
							GuardianDialog.showToast(context, context.getResources().getString(R.string.delay_msg));							
							return;
						}
						else
						{
							overlap = true;
							touchtimer.start();
							auido.setVisibility(View.INVISIBLE);
							excuteNewEvent(childPos, "audio-list", getItems(childPos).getmEmail());
						}
					}
				});
				viewHolder.vhc_childselobsLayout.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						// Selecting the row makes this observer the request target and persists
						// it, and the broadcast asks for the observer list to be refreshed.
						setMainObserver(childPos);	
						
						Intent intent = new Intent("com.raldero.guardwatcherguardian.SET_OBSERVER_LIST");
						context.sendBroadcast(intent);
					}
				});
				viewHolder.vhc_childclearEvent.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						// Any earlier clear or disconnect dialog is closed first, so the null
						// check below always builds a new one.
						if(gsDialog != null)
					    {
					        if(gsDialog.isShowing())
					        	gsDialog.dismiss();
					        
					        gsDialog = null;
					    }
					    
					    if(gsDialog == null)
					    {            
						    gsDialog = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(context)
						            .setTitle(context.getResources().getString(R.string.delete))
						            .setMessage(context.getResources().getString(R.string.delete_warning))
						            .setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {            	
						                public void onClick(DialogInterface dialog, int whichButton) {				                	
						                	// Hides the clear button and all four event icons on
						                	// this row right away; the event layer itself is left
						                	// as it is.
						                	cleaer.setVisibility(View.INVISIBLE);
						    				photo.setVisibility(View.INVISIBLE);
						    				map.setVisibility(View.INVISIBLE);
						    				auido.setVisibility(View.INVISIBLE);
						    				video.setVisibility(View.INVISIBLE);
						                	
						    				// Resets the model's recent-event flags so a later
						    				// rebind also shows no icons.
						    				obsitem.get(childPos).setForceRecentEventClear();						    				

						    				// Removes stored GCM entries for each of the four
						    				// event keys of this observer's email.
						    				GCMStackManager.getInstance(context).deleteGCM(context, getItems(childPos).getmEmail(), "video-list");
						    				GCMStackManager.getInstance(context).deleteGCM(context, getItems(childPos).getmEmail(), "audio-list");
						    				GCMStackManager.getInstance(context).deleteGCM(context, getItems(childPos).getmEmail(), "picture-list");
						    				GCMStackManager.getInstance(context).deleteGCM(context, getItems(childPos).getmEmail(), "location-list");
						    				
						    				// Two broadcasts follow: one to refresh the observer
						    				// list and one to refresh GCM events.
						    				Intent intent = new Intent();
						    				intent.setAction("com.raldero.guardwatcherguardian.SET_OBSERVER_LIST");
						    				context.sendBroadcast(intent); 
						    				
						    				Intent refresh = new Intent();
						    				refresh.setAction("com.raldero.guardwatcherguardian.GCM_REFESH_EVENT");
						    				context.sendBroadcast(refresh);      
						    				
						    				// Dismissing and nulling leaves the field ready for
						    				// the next dialog.
						    				gsDialog.dismiss();
		                            		gsDialog = null;
						                }
					            })
					            .setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int whichButton) {
					                	
					                	gsDialog.dismiss();
		                            	gsDialog = null;
					                }
					            })
					            .create();
					    
					    gsDialog.show();
					    }	
						
					}
				});
				
				viewHolder.vhc_childcutoff.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						if(gsDialog != null)
					    {
					        if(gsDialog.isShowing())
					        	gsDialog.dismiss();
					        
					        gsDialog = null;
					    }
					    
					    if(gsDialog == null)
					    {
					    	// The confirmation message embeds the observer's name read at click
					    	// time.
					    	gsDialog = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(context)
		            	.setTitle("등록인원 삭제")
		            	.setMessage(getItems(childPos).getmName()+" 님을 등록인원에서 연결해제 하시겠습니까?")
		            	.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {            	
		                	public void onClick(DialogInterface dialog, int which) {
		                		// Event code 103 carries the observer's email, name and phone
		                		// number to GuardianManager.
		                		Bundle bundle = new Bundle();
		                		bundle.putInt("event", 103);
		                		bundle.putString("email", getItems(childPos).getmEmail());
		                		bundle.putString("name", getItems(childPos).getmName());
		                		bundle.putString("phonenum", getItems(childPos).getmPNumber());
		                		mManager.requestEvent(context, bundle);
		                		// Shows a loading indicator with a 5000 ms timeout while the
		                		// disconnect request runs.
		                		GuardianDialog.showLoading(context, context.getResources().getString(R.string.txt_relation_release_request), 5000L);
		                		
		                		gsDialog.dismiss();
                            	gsDialog = null;
		                	}
		            	})
			            .setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int whichButton) {
	
			                	gsDialog.dismiss();
                            	gsDialog = null;
			                }
			            })
			            .create();
	
					    gsDialog.show();
					}
					}
				});
			}	
			
			// Each of the four request buttons first makes this row's observer the request target,
			// then asks the main fragment for one request type, passing mode 5 when the row's
			// force switch is on and 4 when it is off.
			Button request1 = (Button)v.findViewById(R.id.request1);
			request1.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) {
						GuardWatcherUtil.setInstance_reqObserver(context,obsitem.get(childPos));
						((ViewPagerMainActivity) context).mPagerAdt.MainFragmentInstance.
						contents_requestWork(R.id.request_video, obsitem.get(childPos).mIsforceRequestmode ? 5 : 4);
					}
					});

			Button request2 = (Button)v.findViewById(R.id.request2);
			request2.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) {
						GuardWatcherUtil.setInstance_reqObserver(context,obsitem.get(childPos));
						((ViewPagerMainActivity) context).mPagerAdt.MainFragmentInstance.
						contents_requestWork(R.id.request_voice, obsitem.get(childPos).mIsforceRequestmode ? 5 : 4);
					}
					});
			
			Button request3 = (Button)v.findViewById(R.id.request3);
			request3.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) {
						GuardWatcherUtil.setInstance_reqObserver(context,obsitem.get(childPos));
						((ViewPagerMainActivity) context).mPagerAdt.MainFragmentInstance.
						contents_requestWork(R.id.request_picture, obsitem.get(childPos).mIsforceRequestmode ? 5 : 4);
					}
					});
			
			Button request4 = (Button)v.findViewById(R.id.request4);
			request4.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) {
						GuardWatcherUtil.setInstance_reqObserver(context,obsitem.get(childPos));
						((ViewPagerMainActivity) context).mPagerAdt.MainFragmentInstance.
						contents_requestWork(R.id.request_gps, obsitem.get(childPos).mIsforceRequestmode ? 5 : 4);
					}
					});
			
			Switch request_toggle = (Switch) v.findViewById(R.id.request_toggle);
			request_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Writes the switch state straight into the observer, which the request
					// buttons read when clicked.
					obsitem.get(childPos).mIsforceRequestmode = isChecked;
				}
			});
						
			ImageView setting = (ImageView) v.findViewById(R.id.savelist_request);
			setting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The observer is set first and then read back, so the else branch runs only
					// if the stored target comes back null.
					GuardWatcherUtil.setInstance_reqObserver(context,obsitem.get(childPos));
					if(GuardWatcherUtil.getInstance_reqObserver(context) != null) {					
						// GuardianManager is pointed at this observer's email before the save list
						// opens, so the list shows that observer's data.
						mManager.setObserver_list(GuardWatcherUtil.getInstance_reqObserver(context).getmEmail());					
						Bundle args = new Bundle();
						Intent setting = new Intent(context, SaveListViewer.class);
						((ViewPagerMainActivity) context).mPagerAdt.MainFragmentInstance.openSaveList(setting);
					} else {
						((ViewPagerMainActivity) context).mPagerAdt.MainFragmentInstance.serviceNotused();
					}
				}
			});
		}
		return v;
	}
	
	
	/**
	 * Fields come in two sets: vh_ names belong to group headers and vhc_ names to child rows, and
	 * only the fields matching a row's layout are filled.
	 */
	class ViewHolder {
		/**
		 *	group header title
		 *
		 */
		public TextView vh_groupName;
		/**
		 *	group header setting layer, main observer select layer
		 *
		 */
		public LinearLayout vh_groupSetting,vhc_childselobsLayout;
		/**
		 * Gear icon in the header, hidden for the requestor group.
		 */
		public ImageView vh_groupSettingButton;
		/**
		 *	Main observer item's delete all event
		 * 
		 */		
		public ImageView vhc_childclearEvent;
		
		/**
		 *	Main observer item's name
		 * 
		 */
		public TextView vhc_childName;
		
		/**
		 *	Main observer item's email address
		 * 
		 */
		public TextView vhc_childEmail;
		
		/**
		 *	Main observer item's phone number
		 * 
		 */
		public TextView vhc_childPhonenumber;
		
		/**
		 *	Main observer item's incoming events' visibility
		 * 
		 */
		public ImageView vhc_childphoto,vhc_childmap,vhc_childvideo,vhc_childaudio,vhc_childselobs;

		/**
		 *	Main observer item's event icon layer
		 * 
		 */
		public LinearLayout vh_eventview_layer;

		/**
		 *	group header expand/collapse area
		 * 
		 */		
		public RelativeLayout vhc_childExpendVisible;
		
		/**
		 * Accept and reject belong to requestor rows, and cutoff to observer rows.
		 */
		public Button vhc_childrequestorok,vhc_childrequestorcancel,vhc_childcutoff;


	}
	
	/**
	 * Serializes every other requestor as email,pnumber,name records joined by ';' and removes the
	 * entry at the last index whose email matches the one at childPos. For example, with
	 * requestors A, B, C and childPos 1, the stored string becomes A's record followed by ';' and
	 * then C's record.
	 */
	private void removeRequestorlist(int childPos) {
		StringBuilder newReqList = new StringBuilder();
		
		int deleteIndex = -1;
		for(int i = 0; i < requestoritem.size() ; i++) {
			Requestor freq = requestoritem.get(i);
			if(freq.email.equals(requestoritem.get(childPos).email)){
				deleteIndex = i;
			}else{
				String data = freq.email + "," + freq.pnumber + "," + freq.name;
				if(i!=requestoritem.size() -1){
					data += ";";
				}
				newReqList.append(data);
			}			
		}
		
		// The entry is removed only after the loop, so the index into requestoritem stays valid
		// while it is scanned.
		if(requestoritem.size() > 0 && deleteIndex!=-1){
			requestoritem.remove(deleteIndex);
		}
		// This refresh also runs the no-argument removeRequestorlist, which writes the preference
		// too, before this method's own write below.
		this.notifyDataSetChanged();
		
		SharedPreferences.Editor ed = mPreferences.edit();
		Log.d(TAG,"removeRequestorlist::newReqList.toString() : "+newReqList.toString());
		ed.putString("req_relationship_list", newReqList.toString());
		ed.commit();
	}
	
	private void removeRequestorlist() {
		// With either list empty nothing is pruned, and the stored preference is left untouched.
		if(obsitem.size() <= 0 || requestoritem.size() <= 0)
			return;
			
		for(int pos = 0; pos < obsitem.size(); pos++) {
			for(int i = 0; i < requestoritem.size(); i++){
				if(requestoritem.get(i).email.equals(obsitem.get(pos).getmEmail())){
					requestoritem.remove(i);
					// Removal shifts later entries left, so stepping back makes the next check
					// read the entry that moved into slot i; for example [x, y, x] against
					// observer x becomes [y].
					i--;
				}						
			}
		}
		
		// Rebuilds the stored requestor list from what remains, e.g. two entries give
		// "a,1,A;b,2,B", with no separator after the last record.
		StringBuilder newReqList = new StringBuilder();
		for(int j = 0; j < requestoritem.size(); j++){
			Requestor freq = requestoritem.get(j);
			String data = freq.email + "," + freq.pnumber + "," + freq.name;
			if(j!=requestoritem.size() -1){
				data += ";";
			}
			newReqList.append(data);
		}
								
		SharedPreferences.Editor ed = mPreferences.edit();
		Log.d("[dbg_log]","removeRequestorlist::newReqList.toString() : "+newReqList.toString());
		ed.putString("req_relationship_list", newReqList.toString());
		ed.commit();
	}
	
    /**
     * Clears the chosen recent-event flag, makes this observer the request target, runs the stored
     * GCM event for its email and key, then asks for the observer list to be refreshed.
     */
    private void excuteNewEvent(int position, String event, String request_observer){
    	getItems(position).setRecentEventaboutKey(event, false);
		setMainObserver(position);

		// The email is read from obsitem again after setMainObserver has run.
		GCMStackManager.getInstance(context).excuteGCM(context, getItems(position).getmEmail(), event);
		
		Intent intent = new Intent();
		intent.setAction("com.raldero.guardwatcherguardian.SET_OBSERVER_LIST");
		context.sendBroadcast(intent);
    }
    
    private void setMainObserver(int position) {
		// The observer is looked up by position in GuardWatcherUtil's list rather than in obsitem,
		// then its email and name are committed to the preferences.
		GuardWatcherUtil.setInstance_reqObserver(context,GuardWatcherUtil.getObserverItem(position));
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putString("request_to_observer",GuardWatcherUtil.getInstance_reqObserver(context).getmEmail());
		ed.putString("request_to_observer_name",GuardWatcherUtil.getInstance_reqObserver(context).getmName());
    	ed.commit();			
    }
    
	/**
	 * These five overrides only call the superclass implementation and add no behavior.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		return super.toString();
	}
}

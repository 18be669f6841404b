/*
 * Backs the member-info screen's expandable list: one group row per observer, titled with the
 * observer's name, and one child row with that observer's email, phone number, profile picture and
 * delete, block and gift buttons. makeArrayList copies GuardWatcherUtil.getObserversArrlist() into
 * parallel lists indexed by group position, and it also loads the ObserverPrefs preferences, which
 * hold a ';'-separated list of blocked emails. The child-row buttons post a release request
 * through GuardianManager, toggle the email in that block list, or open BillingGiftActivity.
 * notifyDataSetChanged rebuilds the lists before redrawing, and the block button calls it after
 * each toggle.
 */
package com.raldero.guardwatcherguardian.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.common.Observer;
import com.raldero.guardwatcherguardian.database.GuardianMemberManager;
import com.raldero.guardwatcherguardian.guardian.BillingGiftActivity;
import com.raldero.guardwatcherguardian.util.CountryCodeHeadNumberUtil;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;
import com.raldero.guardwatcherguardian.util.ProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class MyInfoAdapter extends BaseExpandableListAdapter
{
	/***********************************************************************
	  * Variables
	  ***********************************************************************/
	 private MyInfoActivity mActivity;
	 /**
	  * Entry i of mGroupList is the name of the same observer whose data sits at entry i of the
	  * three child lists below.
	  */
	 private Group mGroup;
	 private ArrayList<String> mChildListEmail = null;
	 private ArrayList<String> mChildListPhonenumber = null;
	 private ArrayList<String> mChildListCountryCode = null;
	 private LayoutInflater mInflater = null;
	 /**
	  * Scratch reference reassigned on every getGroupView and getChildView call; each holder
	  * itself lives in its row view's tag.
	  */
	 private ViewHolder viewHolder = null;
	 /**
	  * The release confirmation that is open, if any; it is kept here so notifyDataSetChanged can
	  * close it when the data it points at is rebuilt.
	  */
	 AlertDialog dlg;
	 GuardianManager mManager;
	 private SharedPreferences mPreferences;
	 private static ProgressDialog m_ProgressDialog;
	 /**
	  * Static, so these six fields are shared by every instance of this adapter; in this class
	  * only checkUSIMPhoneNumber writes them.
	  */
	 private static String phoneNumber = null;
	 private static String mCountryIso = null;
	 private static String mCountryCode = null;
	 private static String e164_phoneNumber = "";
	 
	 private static String international_phoneNumber = "";
	 private static String national_phoneNumber= "";

	/***********************************************************************
	  * MyInfoAdapter Constructor
	  ***********************************************************************/
	 public MyInfoAdapter(MyInfoActivity activity)
	 {
		mActivity = activity;
		mInflater = mActivity.getLayoutInflater();
		mGroup = new Group();
		mGroup.mGroupList = new ArrayList<String>();
		mGroup.index = new ArrayList<Integer>();
		mChildListEmail = new ArrayList<>();
		mChildListPhonenumber = new ArrayList<>();
		mChildListCountryCode = new ArrayList<>();
		mManager = GuardianManager.getInstance(mActivity);
		// Fills the lists and sets mPreferences; the block-state lookups in getChildView need
		// mPreferences, so this must run before the first row is drawn.
		makeArrayList();
	 }

	 /***********************************************************************
	  * notifyDataSetChanged
	  ***********************************************************************/
	 @Override
	 public void notifyDataSetChanged() {
		 // The data is rebuilt first so the super call redraws from the new observer list; any
		 // open release dialog is then dropped because its group position may no longer point at
		 // the same observer.
		 makeArrayList();
		if (dlg != null) {
			if (dlg.isShowing()) {
				dlg.dismiss();
			}
			dlg = null;
		}
		super.notifyDataSetChanged();

	 }

	 /***********************************************************************
	  * Implement Methods inherited from BaseExpandableListAdapter
	  ***********************************************************************/
	 @Override
	public String getGroup(int groupPosition) {
		return mGroup.mGroupList.get(groupPosition);
	 }

	 @Override
	public int getGroupCount() {
		return mGroup.mGroupList.size();
	 }

	 @Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	 }
	 
	public int getGroupIndex(int groupPosition) {
		return mGroup.index.get(groupPosition);
	 }

	 @Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
	    ViewGroup parent)
	{
		View v = convertView;

		if (v == null) {
			viewHolder = new ViewHolder();
			v = mInflater.inflate(R.layout.setting_myinfo_group, parent, false);

			viewHolder.tv_groupName = (TextView) v.findViewById(R.id.tv_myinfo_group);
			viewHolder.tv_groupArrow = (ImageView) v.findViewById(R.id.tv_myinfo_group_arrow);
			
			
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		// Both branches set the arrow and the background (light gray 248,248,248 when expanded,
		// white when collapsed) because a recycled view still carries the previous row's state.
		if (isExpanded) {
			viewHolder.tv_groupArrow.setImageResource(R.drawable.arrow02_g);
			((LinearLayout) v).setBackgroundColor(Color.argb(255, 248, 248, 248));
		} else {
			viewHolder.tv_groupArrow.setImageResource(R.drawable.arrow_g);
			((LinearLayout) v).setBackgroundColor(Color.argb(255, 255, 255, 255));
		}
		
		viewHolder.tv_groupName.setText(getGroup(groupPosition));

		// The listener always returns false, so touches fall through to the list's own expand and
		// collapse handling.
		v.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView tvName = (TextView) v.findViewById(R.id.tv_myinfo_group);
				switch (event.getAction()) {
				default:
					return false;
				}
			}
		});
		
		return v;
	 }

	 @Override
	public String getChild(int groupPosition, int childPosition) {
		// childPosition is not used: each group has exactly one child, so its data is looked up by
		// group position alone.
		return mChildListEmail.get(groupPosition);
	 }
	 
	 public String getChildEmail(int groupPosition)
	 {
		 return mChildListEmail.get(groupPosition);
	 }
	 
	 public String getChildPhonenumber(int groupPosition)
	 {
		 return mChildListPhonenumber.get(groupPosition);
	 }
	 public String getChildCountrycode(int groupPosition)
	 {
		 return mChildListCountryCode.get(groupPosition);
	 }

	 @Override
	public int getChildrenCount(int groupPosition) {
		// One detail row per observer; all the child getters index by groupPosition.
		return 1;
	 }

	 @Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	 }
	 
	 /**
	  * Parses this observer's stored number with libphonenumber, using the ISO region mapped from
	  * its country code; mCountryIso must be non-null here, since toUpperCase is called on it
	  * directly. On success it stores the E.164, international and national forms in the static
	  * fields and sets phoneNumber to the national form with spaces, '-', '(' and ')' removed, so
	  * "(02) 123-4567" becomes "021234567". On a parse failure the exception is only printed, the
	  * three formatted fields are cleared and false is returned.
	  */
	 private boolean checkUSIMPhoneNumber(final int groupPosition){
			
			phoneNumber = getChildPhonenumber(groupPosition);
			mCountryCode = getChildCountrycode(groupPosition);
			mCountryIso = CountryCodeHeadNumberUtil.getContryISO(mCountryCode);

			Log.e("MyInfoAdapter", "member : ["+phoneNumber+"],Countrycode["+mCountryCode+"], ISO["+mCountryIso+"]");
			
			// Invoke Google PhoneNumber Library
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			Phonenumber.PhoneNumber  numberProto = null;

			String regionCode = mCountryIso.toUpperCase();
			
			try {
				numberProto = phoneUtil.parse(phoneNumber, regionCode);
				
			} catch (NumberParseException e) {
				e.printStackTrace();
			}
			
			if(null != numberProto)
			{
				e164_phoneNumber = phoneUtil.format(numberProto,PhoneNumberUtil.PhoneNumberFormat.E164);
				international_phoneNumber = phoneUtil.format(numberProto,PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
				national_phoneNumber = phoneUtil.format(numberProto,PhoneNumberUtil.PhoneNumberFormat.NATIONAL);

				Log.e("MyInfoAdapter", "member : e164["+e164_phoneNumber +"],International["+international_phoneNumber+"],national["+national_phoneNumber+"]");
				national_phoneNumber = national_phoneNumber.replaceAll(" ", "");
				national_phoneNumber = national_phoneNumber.replaceAll("[-\\(\\)]", "");
				phoneNumber = national_phoneNumber;

				Log.e("MyInfoAdapter", "member : After replace["+phoneNumber+"]");
				return true;
			}else
			{	e164_phoneNumber = "";
				international_phoneNumber = "";
				national_phoneNumber = "";
				return false;
			}

		}
	 @Override
	public View getChildView(final int groupPosition, final int childPosition, boolean

	   isLastChild, View convertView, ViewGroup parent)
	   {
	      // A new view is inflated and its widgets cached in a ViewHolder tag only when no
	      // recycled view is passed in.
	      View v = convertView;
	      
	      if (v == null) {
	    	  viewHolder = new ViewHolder();
	    	  v = mInflater.inflate(R.layout.setting_myinfo_child, null);
	    	  
	    	  viewHolder.tv_childEmail = (TextView) v.findViewById(R.id.tv_myinfo_email_text);	    	  
	    	  viewHolder.tv_childPhonenumber = (TextView) v.findViewById(R.id.tv_myinfo_phonenumber_text);
	    	  viewHolder.tv_memberdelete = (Button) v.findViewById(R.id.delete_btn);
	    	  viewHolder.tv_sheldpoint_gift = (Button) v.findViewById(R.id.shieldpointbtn_gift);
	    	  viewHolder.tv_memberprofile_image = (ImageView) v.findViewById(R.id.memberprofile_image);
	    	  viewHolder.tv_memberblock = (Button) v.findViewById(R.id.member_block);
	    	  v.setTag(viewHolder);
	      } else {
	    	  viewHolder = (ViewHolder) v.getTag();
	      }

	      viewHolder.tv_childEmail.setText(getChildEmail(groupPosition));
	      viewHolder.tv_childPhonenumber.setText(getChildPhonenumber(groupPosition));
	      // The picture is looked up by email; when it is missing, the default drawable must be
	      // set explicitly because a recycled view still shows the last member's image.
	      Bitmap memberBitmap = GuardianMemberManager.getInstance(mActivity).getMember_picture(mActivity, getChildEmail(groupPosition));
	      if(memberBitmap != null)
	      {
	    	  Log.e("MyInfoAdapter","getChildView(groupPosition:"+groupPosition+") function => memberBitmap != null is true #01");
	    	  viewHolder.tv_memberprofile_image.setImageBitmap(memberBitmap);
	      }else
	      {
	    	  Log.e("MyInfoAdapter","getChildView(groupPosition:"+groupPosition+") function => memberBitmap != null is false #02");
	    	  viewHolder.tv_memberprofile_image.setImageResource(R.drawable.profileimage_default);
	      }
	      // Final copy of the position for the listeners below; all three listeners are set again
	      // on every bind, so a recycled row acts on the observer it currently shows.
	      final int gp = groupPosition;
	      viewHolder.tv_memberdelete.setOnClickListener(new View.OnClickListener() { 
	    	   public void onClick(View v) 
	    	   { 
	    	    { 
	    	    	 // Confirmation for releasing the relation; it is stored in dlg so both
	    	    	 // buttons and notifyDataSetChanged can close it.
	    	    	 com.raldero.guardwatcherguardian.util.AlertDialog.Builder builder = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(mActivity);
	    		      dlg = builder
	    		    		  .setTitle(mActivity.getResources().getString(R.string.notice_message))
	    		    		  .setMessage(String.format(mActivity.getResources().getString(R.string.txt_relation_release_question),getGroup(gp)))
	    		    		  .setNegativeButton(mActivity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
	    		    		     
						    		      @Override
						    		      public void onClick(DialogInterface dialog, int which) {
						    		      dlg.cancel();
						    		      }
						    		  })  
						    		  .setPositiveButton(mActivity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
	    		    		     
						    		      @Override
						    		      public void onClick(DialogInterface dialog, int which) {
					    		    	    // Event 103 sends the observer's email, name and phone
					    		    	    // number to GuardianManager as the release request.
					    		    	    Bundle bundle = new Bundle();
						  					bundle.putInt("event",  103);
						  					bundle.putString("email", getChildEmail(gp));
						  					bundle.putString("name", getGroup(gp));
						  					bundle.putString("phonenum", getChildPhonenumber(gp));
						  					Log.e("MyInfoAdapter", "EVENT_OBSERVER_DELETE");
						  					mManager.requestEvent(mActivity, bundle);
						  					GuardianDialog.showLoading(mActivity, mActivity.getResources().getString(R.string.txt_relation_release_request),5000L);
				        			      	dlg.dismiss();
				        			      	dlg = null;
						    		      }
						    		  }).create();
					    		  
		    		  dlg.show();
	    	   }
	    	  
	    	   } 
	    	}); 
	      // The label comes from whether the email is in the stored block list, and it is
	      // recomputed on every bind, so it updates after the toggle below calls
	      // notifyDataSetChanged.
	      boolean isBlock = isBlocked(getChildEmail(groupPosition));
	      viewHolder.tv_memberblock.setText(isBlock? mActivity.getResources().getString(R.string.txt_request_block) : mActivity.getResources().getString(R.string.txt_request_unblock));
	      viewHolder.tv_memberblock.setOnClickListener(new View.OnClickListener() {
	    	  public void onClick(View v) { 
	    		  // The state is read again at click time instead of reusing isBlock, so the
	    		  // toggle follows the stored list even if the row was bound earlier.
	    		  // setBlockGuardian_forSingleUser returns true only when asked to block, and that
	    		  // choice picks between the blocked and unblocked toast.
	    		  boolean isDoBlock = isBlocked(getChildEmail(gp));
	  			Log.e("MyInfoAdapter", "Block Button, gp["+gp+"], Email["+getChildEmail(gp)+"], block["+isDoBlock+"]");
	  			if(setBlockGuardian_forSingleUser(getChildEmail(gp), !isDoBlock)){
	  				Toast.makeText(mActivity, String.format(mActivity.getResources().getString(R.string.txt_member_blocked), getGroup(gp)), Toast.LENGTH_SHORT).show();
	  			}else{
	  				Toast.makeText(mActivity, String.format(mActivity.getResources().getString(R.string.txt_member_unblocked), getGroup(gp)), Toast.LENGTH_SHORT).show();
	  			}
	  			notifyDataSetChanged();
	    	  }
	      });
	      
	      viewHolder.tv_sheldpoint_gift.setOnClickListener(new View.OnClickListener() { 
	  	   public void onClick(View v) { 
	  	    // The gift screen gets the receiver's email and name as extras.
	  	    Intent intent = new Intent(mActivity, BillingGiftActivity.class); 
	  	    intent.putExtra("gift_receiver_email", getChildEmail(gp)); 
	  	    intent.putExtra("gift_receiver_name", getGroup(gp));
	  	    mActivity.startActivity(intent); 
	  	   } 
	  	}); 
	      return v; 
	   }
	 

	 @Override
	public boolean hasStableIds() {
		// Ids are plain positions, the same values that getGroupId and getChildId return.
		return true;
	 }

	 @Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
	  // Child rows are not selectable; their buttons handle taps instead.
	  return false;
	 }
	 /***********************************************************************
	  * getBlockGuardian
	  ***********************************************************************/
	 private String getBlockGuardian() {
		// Null when nothing has been stored under this key. mPreferences is set in makeArrayList,
		// so this cannot run before the first rebuild.
		return mPreferences.getString("block_guardian_list", null);
	 }
	 
	 /***********************************************************************
	  * isBlocked
	  ***********************************************************************/
	 private boolean isBlocked(String Email) {
		 // Splits the stored list on ';' and compares each entry exactly with the email. For
		 // "a@x;b@x;" the entries are "a@x" and "b@x", because StringTokenizer skips the empty
		 // text after the trailing ';'. A null list means nothing is blocked.
		 boolean isBlocked = false;
		 String blockedList = getBlockGuardian();
		 if (blockedList != null) {
			 StringTokenizer stok = new StringTokenizer(blockedList, ";");
			 String checkmail;
			 while (stok.hasMoreTokens()) {
				 checkmail = stok.nextToken();
				 if (checkmail == null)
					 break;
				 if (checkmail.equals(Email)) {
					 isBlocked = true;
					 break;
				 }
			 }
		 }
		 return isBlocked;
	 }
	 
	 /***********************************************************************
	  * setBlockGuardian_forSingleUser
	  ***********************************************************************/
	 private boolean setBlockGuardian_forSingleUser(String Email, boolean isDoBlock) {
		 // Returns true for a block request, whether or not the email was already listed, and
		 // false for an unblock request. The list is written only when it actually changes, and
		 // commit stores it before the caller rebuilds the rows.
		 boolean result = true;
		 String PrevBlock = getBlockGuardian();
		 SharedPreferences.Editor editor = mPreferences.edit();
		 Log.e("MyInfoAdapter", "setBlockGuardian: Email["+Email+"], block["+isDoBlock+"]");

		 if (isDoBlock) {
			 if (!isBlocked(Email)) {
				 // Each entry ends with ';': starting from null, blocking a@x gives "a@x;", and
				 // then blocking b@x gives "a@x;b@x;".
				 if (PrevBlock == null)
					 PrevBlock = Email + ";";
				 else
					 PrevBlock = PrevBlock + Email + ";";
				 
				 Log.e("MyInfoAdapter", "setBlockGuardian(Block): PrevBlock["+PrevBlock+"]");
				 editor.putString("block_guardian_list", PrevBlock);
				 editor.commit();

				
			 }
		 } else {
			 if (isBlocked(Email)) {
				 // Literal replacement: addresses may contain regex characters such as '+' or '.'
				 PrevBlock = (";" + PrevBlock).replace(";" + Email + ";", ";").substring(1);
				 Log.e("MyInfoAdapter", "setBlockGuardian(unBlock): PrevBlock["+PrevBlock+"]");
				 editor.putString("block_guardian_list", PrevBlock);
				 editor.commit();
				 result = false;
				
			 } else
				 result = false;
		 }
		 return result;
	 }
	 
	 /********************************************************************** 
	 * makeArrayList 
	 ***********************************************************************/ 
	 public void makeArrayList() 
	 {
		 // Rebuilds the name, email, phone and country-code lists in observer order, so that
		 // position i in each one refers to the same observer.
		 int i = 0;
		 ArrayList<Observer> observerList;
		 mGroup.mGroupList.removeAll(mGroup.mGroupList);
	     mChildListEmail.removeAll(mChildListEmail);
	     mChildListPhonenumber.removeAll(mChildListPhonenumber);
	     mChildListCountryCode.removeAll(mChildListCountryCode);
	     observerList = GuardWatcherUtil.getObserversArrlist();
	     
	     Iterator<Observer> iter = observerList.iterator();
	     Observer obsv;
		 while (iter.hasNext())
		 {
			 obsv = iter.next();
			 mGroup.mGroupList.add(obsv.getmName());
			 mChildListEmail.add(obsv.getmEmail());
			 mChildListPhonenumber.add(obsv.getmPNumber());
			 mChildListCountryCode.add(obsv.getmCountrycode());
			 mGroup.index.add(i++);
	    	}
		// This is the same store the block list is read from.
		mPreferences = mActivity.getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE);
	 }
	 
	 /***********************************************************************
	      * Private Classes
	      ***********************************************************************/
	     class Group {
	       /**
	        * Group titles and their index values, which getGroup and getGroupIndex read by
	        * position.
	        */
	       ArrayList<String> mGroupList = null;
	       ArrayList<Integer> index = null;
	   }
	     
	/***********************************************************************
	 * ViewHolder
	 ***********************************************************************/
	class ViewHolder {
		/**
		 * One holder class serves both row layouts: group views fill only the first two fields and
		 * child views fill the rest.
		 */
		public TextView tv_groupName;
		public ImageView tv_groupArrow;
		public TextView tv_childEmail;
		public TextView tv_childPhonenumber;
		public Button tv_memberdelete;
		public Button tv_sheldpoint_gift;
		public ImageView tv_memberprofile_image;
		public Button tv_memberblock;
	}
}

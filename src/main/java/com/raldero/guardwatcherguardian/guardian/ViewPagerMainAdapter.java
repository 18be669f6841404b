/*
 * Pager adapter whose pages depend on a mode chosen by setFragmentMode. In MODE_UX2 position 0 is
 * a MainMapFragment; in MODE_BASIC positions 0 and 1 are MainActivity fragments, and the last one
 * created is kept in a public field. Page count and mode are static, so every instance shares
 * them.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raldero.guardwatcherguardian.util.Log;

public class ViewPagerMainAdapter extends FragmentPagerAdapter {
	
	public final static int MODE_UX2 = 1;
	public final static int MODE_BASIC = 2;
	
	//***********************************************
    //  필요한 View Type 만 남기고 NUM_ITEMS 갯수를 조정할것!
    //************************************************
	public static int NUM_ITEMS = 2;
	/**
	 * Starts at 0, which matches neither mode, so getItem returns null for every position until
	 * setFragmentMode sets a known mode.
	 */
	public static int MODE_CURRENT = 0;
	
	public MainActivity MainFragmentInstance = null;
	public MainMapFragment MainMapFragmentInstance = null;
	
    public ViewPagerMainAdapter(FragmentManager fm) { super(fm); }

    @Override
    public int getCount() { return NUM_ITEMS; }

    @Override
    public Fragment getItem(int position) {
    	Fragment newFr = null;
    	Log.d("ViewPagerMainAdapter", "getItem(), position="+position+", MODE="+MODE_CURRENT);
    	
    	// Positions without a case fall through and return null.
    	if(MODE_CURRENT == MODE_UX2) //UX2
        { 
   			switch (position) {
			case 0: // Map
				newFr = MainMapFragment.newInstance(position);
				MainMapFragmentInstance = (MainMapFragment)newFr;
				break;			
			}    		    		
        }
        else if(MODE_CURRENT == MODE_BASIC) //BASIC
        {
        	switch (position) {
        	case 0:
        	case 1: 
        		newFr = MainActivity.newInstance(position);  
        		MainFragmentInstance = (MainActivity)newFr;
        		break;
        	}
        }

    	return newFr;
    }
   
    
	public void setFragmentMode(int mode) {		
		Log.d("ViewPagerMainAdapter", "setFragmentMode =" + mode);
		
		// Both modes set the count to 1, so only position 0 is requested; an unknown mode changes
		// nothing, yet the pager is still told to refresh.
		switch(mode){
		case MODE_UX2:			
			NUM_ITEMS = 1;	            
			MODE_CURRENT = MODE_UX2;	   
			break;
		
		case MODE_BASIC:
			MODE_CURRENT = MODE_BASIC;
			NUM_ITEMS = 1;
			break;
		}
		        
		notifyDataSetChanged();
	}

}

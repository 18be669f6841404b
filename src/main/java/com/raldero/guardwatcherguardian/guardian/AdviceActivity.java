/*
 * Shows a swipeable series of full-screen advice images with a row of tappable dot indicators, and
 * closes with a fade when the finish button is tapped. The inner adapter supplies one stretched
 * ImageView per drawable. A page-change listener stores the selected page in currunt_page,
 * rebuilds the dots through setPagerIndex and shows the finish button only on the last page. When
 * the activity is destroyed it writes false for advice_enable in the private GuardianPrefs
 * preferences.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldero.guardwatcherguardian.R;

public class AdviceActivity extends Activity {
    
    private ViewPager               mViewPager;
    private ImageButton             advice_finish;
    private LinearLayout            mViewPagerIndexLayout;

    /**
     * Shared by the page listener and setPagerIndex; it must be updated before the dots are
     * rebuilt so the right dot is highlighted.
     */
    public int currunt_page = 0;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.advice_viewpager);
        
        mViewPager 					= (ViewPager)findViewById(R.id.advice_pager);
        mViewPagerIndexLayout		= (LinearLayout)findViewById(R.id.pager_index_layout);
        
        advice_finish = (ImageButton)findViewById(R.id.advice_finish);
        advice_finish.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		
		});
        // setting adapter and listener
        setAdapter(new AdviceAdapter(this));
        
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				
				currunt_page = position;
				setPagerIndex();
				
				// With five pages, the button is visible only when position is 4.
				if(mViewPager.getAdapter().getCount() - 1 == currunt_page)
					advice_finish.setVisibility(View.VISIBLE);
				else
					advice_finish.setVisibility(View.INVISIBLE);
			}
        	
        });
        
        // Add index number
        setPagerIndex();
    }
    
    @Override
    public void finish()
    {
    	super.finish();
    	// The transition override takes effect only when called right after finish.
    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	
    	// Runs on every destroy, including configuration changes, not only after the finish
    	// button; commit writes synchronously.
    	SharedPreferences mPreferences = getSharedPreferences("GuardianPrefs", MODE_PRIVATE);
    	SharedPreferences.Editor ed = mPreferences.edit();
    	ed.putBoolean("advice_enable", false);
    	ed.commit();
    }
    
    public class AdviceAdapter extends PagerAdapter {
        private Context mContext;
        public int ADVICE_PAGE_COUNT = 5;
        /**
         * Sized from ADVICE_PAGE_COUNT, so the count and the drawable assignments below must
         * change together.
         */
        public int[] ADVICE_PAGE_DRAWABLE_ID = new int[ADVICE_PAGE_COUNT];

        public AdviceAdapter(Context context) {
            mContext = context;
            
            ADVICE_PAGE_DRAWABLE_ID[0] = R.drawable.advice_page0;
            ADVICE_PAGE_DRAWABLE_ID[1] = R.drawable.advice_page1;
            ADVICE_PAGE_DRAWABLE_ID[2] = R.drawable.advice_page2;
            ADVICE_PAGE_DRAWABLE_ID[3] = R.drawable.advice_page3;
            ADVICE_PAGE_DRAWABLE_ID[4] = R.drawable.advice_page4;
        }
        
        @Override
        public Object instantiateItem(View collection, int position)
        {
        	// Each page is a new ImageView stretched to fill the pager. The view itself is the
        	// returned key, which is why isViewFromObject compares by identity and destroyItem
        	// removes that same object.
        	ImageView item = new ImageView(mContext);
        	item.setScaleType(ImageView.ScaleType.FIT_XY);
            // position stays within 0..4 because getCount returns the array length.
            item.setImageResource(ADVICE_PAGE_DRAWABLE_ID[position]);
            ((ViewPager) collection).addView(item);
            return item;    
            
        }
        @Override
        public int getCount() 
        {
            return ADVICE_PAGE_COUNT;
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) 
        {
            return view == (View) object;
        }
        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }
    }
    
    public void setPagerIndex()
    {
    	// Clearing first keeps dots from piling up, since this runs on every page change.
    	mViewPagerIndexLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
        // The dot margin is 80 split by the page count. For example, 5 pages give 80/5 = 16 px on
        // each side, and more than 80 pages fall back to 1.
        params.leftMargin = (80/mViewPager.getAdapter().getCount()==0?1:80/mViewPager.getAdapter().getCount());
        params.rightMargin = (80/mViewPager.getAdapter().getCount()==0?1:80/mViewPager.getAdapter().getCount());

        for( int i=0; i<mViewPager.getAdapter().getCount(); i++ )
        {
        	ImageView myview = new ImageView(AdviceActivity.this);
            // The tag keeps the dot's page index for the click handler. Jumping there fires
            // onPageSelected, which redraws the dots.
            myview.setTag(i);
            myview.setOnClickListener(new OnClickListener() 
            {
                public void onClick(View v) 
                {
                    mViewPager.setCurrentItem((Integer) myview.getTag());
                }
            });
            if( currunt_page == i )    // index number on
            {
                myview.setBackgroundDrawable(getResources().getDrawable(R.drawable.scrubber_control_focused_holo));
            }
            else	// index number off
            {
                myview.setBackgroundDrawable(getResources().getDrawable(R.drawable.scrubber_control_disabled_holo));
            }
            mViewPagerIndexLayout.addView(myview, params);
        }
    }
    
    public void setAdapter(PagerAdapter adapter ) {
        mViewPager.setAdapter(adapter);

        // Guards against selecting a page when the adapter is empty.
        if (adapter.getCount() > 0) {
            mViewPager.setCurrentItem(0);
        }
    }
}

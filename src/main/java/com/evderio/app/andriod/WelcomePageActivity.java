/*
 * Shows four welcome fragments in a ViewPager with four dot indicators. The selected page index is
 * used directly as the dot index, so the fragment list and the points array must stay the same
 * length. An offscreen limit of 3 keeps all four pages in memory at once.
 */
package com.evderio.app.andriod;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.evderio.app.andriod.adapter.MyFragmentPagerAdapter;
import com.evderio.app.andriod.fragment.ui.BaseFragment;
import com.evderio.app.andriod.fragment.ui.startup.WelcomeFragment;
import com.evderio.app.andriod.fragment.ui.startup.WelcomeFragment2;
import com.evderio.app.andriod.fragment.ui.startup.WelcomeFragment3;
import com.evderio.app.andriod.fragment.ui.startup.WelcomeFragment4;

import java.util.ArrayList;
import java.util.List;

public class WelcomePageActivity extends BaseActivity {
	
	private ViewPager mWelcomeViewPager ;
	/**
	 * Sized to match points, because onPageSelected indexes this array with the pager position.
	 */
	private final ImageView[] imageViews = new ImageView[4];
	private static final int[] points = {R.id.welcome_point_1,R.id.welcome_point_2,R.id.welcome_point_3,R.id.welcome_point_4};
	
	private  List<BaseFragment> mFragments;
	private MyFragmentPagerAdapter mMyFragmentPagerAdapter; 
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.startup_welcome);
		mWelcomeViewPager  = (ViewPager) findViewById(R.id.welcome_container);
		init();
	}
    

    private void init(){
    	for(int i=0;i<points.length;i++){
        	imageViews[i] = (ImageView) findViewById(points[i]);
        }
    
    	
        //初始化自定义的fragments  
        mFragments = new ArrayList<BaseFragment>();  
        mFragments.add(new WelcomeFragment());  
        mFragments.add(new WelcomeFragment2());  
        mFragments.add(new WelcomeFragment3());
        mFragments.add(new WelcomeFragment4());
        
        mMyFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),mFragments);  
        // Three pages on each side of the current one means none of the four fragments is ever
        // destroyed during swiping.
        mWelcomeViewPager.setOffscreenPageLimit(3);
        mWelcomeViewPager.setAdapter(mMyFragmentPagerAdapter);   

        mWelcomeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int selectedPosition) {
				// Resets every dot, then marks only the selected one, so exactly one dot is
				// highlighted after each page change.
				for(int i=0;i<imageViews.length;i++){
	        		imageViews[i].setImageResource(R.drawable.icon_dot);
	        	}
				imageViews[selectedPosition].setImageResource(R.drawable.icon_dot2);
			}});
        
        mWelcomeViewPager.setCurrentItem(0);
    }

    @Override
    public void resumeData() {
        
    }
}

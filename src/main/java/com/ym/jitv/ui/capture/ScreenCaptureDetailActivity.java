/*
 * Shows all saved capture paths from MediaUtils in a swipeable pager with one
 * ScreenCaptureDetailFragment per image. It opens at the page index passed in EXTRA_IMAGE.
 */
package com.ym.jitv.ui.capture;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.ym.jitv.Common.util.MediaUtils;
import com.ym.jitv.R;

import java.util.ArrayList;

public class ScreenCaptureDetailActivity extends FragmentActivity {
    /**
     * Intent key for the int page index to open; ScreenCaptureFragment puts its own position here
     * when its image is tapped.
     */
    public static final String EXTRA_IMAGE = "extra_image";
    private DetailPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_capture_detail_pager);
        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager(), MediaUtils.getImagePaths());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        int pageMargin=(int)getResources().getDimension(R.dimen.horizontal_page_margin);
        viewPager.setPageMargin(pageMargin);
        // Keeps two pages on each side of the current one alive, so nearby images do not reload on
        // each swipe.
        viewPager.setOffscreenPageLimit(2);
        // -1 marks a missing extra, which leaves the pager on page 0.
        int position=getIntent().getIntExtra(EXTRA_IMAGE,-1);
        if(position!=-1)
        {
            viewPager.setCurrentItem(position);
        }
    }

    private class DetailPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<String> items;

        public DetailPagerAdapter(FragmentManager fm, ArrayList<String> itemsources) {
            super(fm);
            items = itemsources;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ScreenCaptureDetailFragment.newInstance(items.get(position),position);
        }
    }
}

/*
 * Hands two prebuilt views to a ViewPager by position; the caller creates the views, and here they
 * are only added to and removed from the container.
 */
package com.cyvitro.hudlite.offlinemap;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * The two pages of the offline-map screen: 0 the province list, 1 the downloaded cities.
 */
public class OfflinePagerAdapter extends PagerAdapter {
    private View[] pages;

    public OfflinePagerAdapter(ViewPager pager, View allCities, View downloadManager) {
        pages = new View[]{allCities, downloadManager};
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so comparing identity is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is added when the pager asks for this page and removed again in destroyItem.
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

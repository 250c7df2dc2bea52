/*
 * ViewPager adapter that builds an ImageView per drawable id as a page comes into use and removes
 * it when the page is dropped.
 */
package com.zenribex.airdiskhdd.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One page per drawable, each shown whole in an ImageView.
 */
public class QRBannerAdapter extends PagerAdapter {

    private final Context context;
    private final List<Integer> images;

    public QRBannerAdapter(Context context, List<Integer> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The page count is taken from the list each time, so it follows the list passed in.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the view itself, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        // FIT_CENTER scales the whole drawable to fit the page without cropping.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(images.get(position));
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes only this page's view; the next instantiateItem builds a new one.
        container.removeView((View) object);
    }
}

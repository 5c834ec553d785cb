/*
 * Builds pager pages, one per entry, each showing a picture or a video thumbnail, with a small
 * play icon for videos. instantiateItem inflates a page and asks ThumbnailLoader for a bitmap at
 * the size given to the constructor. It shows the direct result or a placeholder, and the loader's
 * callback can replace it later. Because getItemPosition always answers POSITION_NONE, a data
 * change makes the pager destroy and rebuild every page.
 */
package com.ym.jitv.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ym.jitv.Common.util.ThumbnailLoader;
import com.ym.jitv.Model.IconifiedText;
import com.ym.jitv.R;

import java.util.ArrayList;

public class ShowPictureViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * The list passed in is kept by reference, and setData clears and refills this same list, so
     * the caller's list changes too.
     */
    private ArrayList<IconifiedText> items;
    private int width;
    private int height;

    private android.graphics.Point imageSize = new android.graphics.Point();

    public ShowPictureViewPagerAdapter(Context context, ArrayList<IconifiedText> items, int width, int height) {
        mContext = context;
        this.items = items;
        this.width = width;
        this.height = height;
    }

    public void setData(ArrayList<IconifiedText> items){
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = null;
        // Inflated with no parent; the page is added to the pager by hand further down.
        v = LayoutInflater.from(mContext).inflate(R.layout.layout_viewpager, null);

        final ImageView imageView = (ImageView) v.findViewById(R.id.iv_viewpager);
        final ImageView miniPlayIcon = (ImageView) v.findViewById(R.id.iv_viewpager_miniPlay);
        Bitmap currentBitmap;
        // Reused Point that carries the constructor's size to the image loader; the video loader
        // takes width and height directly.
        imageSize.set(width, height);

        if (items.get(position).getMimeType().equals("video/mp4")) {
            miniPlayIcon.setVisibility(View.VISIBLE);
            currentBitmap = ThumbnailLoader.getInstance().loadVideoThumbnail(items.get(position).getPath(), width, height, new ThumbnailLoader.ThumbnailCallback() {

                @Override
                public void onThumbnailLoaded(Bitmap bitmap, String path) {
                    // No tag check is needed here: each page has its own image view, captured by
                    // this callback, and a page view is never reused for another entry.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setImageResource(R.drawable.shape_upnp_image_bg);
                    }
                }
            });
        } else {
            miniPlayIcon.setVisibility(View.INVISIBLE);
            currentBitmap = ThumbnailLoader.getInstance().load(items.get(position).getPath(), imageSize, new ThumbnailLoader.ThumbnailCallback() {

                @Override
                public void onThumbnailLoaded(Bitmap bitmap, String path) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setImageResource(R.drawable.shape_upnp_image_bg);
                    }
                }
            });
        }
        // A null direct result shows the placeholder until a callback delivers a bitmap.
        if (currentBitmap != null) imageView.setImageBitmap(currentBitmap);
        else imageView.setImageResource(R.drawable.shape_upnp_image_bg);

        ((ViewPager) container).addView(v, 0);//添加page到ViewPager
        // The page view is added at index 0 and returned as its own key, which isViewFromObject
        // matches by identity.
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is removed only while the position lies inside the current list. A page whose
        // position is past the end after the list shrinks keeps its view.
        if (position <= items.size() - 1)
            ((ViewPager) container).removeView((View) object);
    }

    /**
     * Answering POSITION_NONE for every page makes notifyDataSetChanged discard and re-instantiate
     * all pages, so new content shows even at unchanged positions.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

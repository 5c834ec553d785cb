/*
 * Narrows Universal Image Loader's SimpleImageLoadingListener to one abstract completion callback.
 * Start, failure and cancel keep the parent's empty bodies, so a failed load calls nothing here.
 */
package com.ym.jitv.Common.util.image;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载监听：只关心加载完成，其余回调为空实现
 */
public abstract class ImageLoadListener extends SimpleImageLoadingListener {

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        onLoadComplete(imageUri, view, loadedImage);
    }

    /**
     * 图片加载完成
     *
     * @param imageUri 图片地址
     * @param view     显示图片的控件
     * @param bitmap   加载到的图片
     */
    public abstract void onLoadComplete(String imageUri, View view, Bitmap bitmap);
}

package com.ym.jitv.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ym.jitv.Common.ActivityUtils;
import com.ym.jitv.Common.base.BaseActivity;
import com.ym.jitv.View.ZoomImageView;

public class ImageDetailActivity extends BaseActivity {
    ZoomImageView imageView;
    boolean isSender;
    int locationX;
    int locationY;
    int position, mWidth, mHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String image = getIntent().getStringExtra("image");
        position = getIntent().getIntExtra("position", 0);
        locationX = getIntent().getIntExtra("locationX", 0);
        locationY = getIntent().getIntExtra("locationY", 0);
        mWidth = getIntent().getIntExtra("width", 0);
        mHeight = getIntent().getIntExtra("height", 0);
        isSender = getIntent().getBooleanExtra("sender", true);
        imageView = new ZoomImageView(this);
        // The start rectangle is set before playEnterAnimation so that the animation begins from
        // the caller's bounds; any missing extra defaults to 0.
        imageView.setStartRect(mWidth, mHeight, locationX, locationY);
        imageView.playEnterAnimation();
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        if (!isSender) {
            image = "file://" + image;
        }
        ImageLoader.getInstance().displayImage(image, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.finishToRoot(ImageDetailActivity.this, true);
            }
        });
    }

    @Override
    public View createTitleView() {
        // No title view is supplied for this screen.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

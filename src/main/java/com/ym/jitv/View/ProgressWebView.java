/*
 * Adds a 3 dp horizontal ProgressBar as a child of the WebView and installs its own
 * WebChromeClient to drive it: the bar shows while progress is below 100 and hides at 100. The
 * same client forwards progress and received titles to the optional ProgressListener.
 * onScrollChanged moves the bar with the scroll offset so it stays at the top of the visible area.
 */
package com.ym.jitv.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.ym.util.DensityUtil;

/**
 * 带加载进度条的WebView：顶部一条横向进度条，加载完成后隐藏。
 * Progress and title changes are passed on to the ProgressListener.
 */
public class ProgressWebView extends WebView {

    private ProgressBar progressBar;
    private ProgressListener progressListener;

    public interface ProgressListener {
        /** 加载进度变化，0 - 100 */
        void onProgressChanged(WebView view, int newProgress);

        /** 收到页面标题；isLoading 表示此时页面是否仍在加载 */
        void onTitleChanged(WebView view, String title, boolean isLoading);
    }

    public ProgressWebView(Context context) {
        super(context);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // AbsoluteLayout.LayoutParams place the bar at x,y 0,0 inside the WebView, which lays out
        // its children by these coordinates; onScrollChanged updates the same x and y.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 3), 0, 0));
        progressBar.setVisibility(View.GONE);
        addView(progressBar);

        // A WebView holds one WebChromeClient, so setting another one from outside replaces this
        // one, and the bar and listener stop getting updates.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                if (progressListener != null) {
                    progressListener.onProgressChanged(view, newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (progressListener != null) {
                    // isLoading is read from the view's current progress, so a title that arrives
                    // before the page finishes reports true.
                    progressListener.onTitleChanged(view, title, view.getProgress() < 100);
                }
                super.onReceivedTitle(view, title);
            }
        });
    }

    /**
     * Pass null to stop the callbacks; both callbacks check for null.
     */
    public void setProgressChanged(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // 进度条固定在可见区域顶部；构造完成前 progressBar 还是 null
        if (progressBar != null) {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
            // Setting x,y to the scroll offsets l,t keeps the bar at the top left of the visible
            // area; after scrolling 500 px down it sits at y 500 in content coordinates.
            params.x = l;
            params.y = t;
            progressBar.setLayoutParams(params);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
}

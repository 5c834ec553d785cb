/*
 * Generic title bar assembled through its Builder, with a back icon on the left, an optional
 * title, and any number of caller-supplied views stacked from the right edge leftward. The
 * constructor copies the builder's views, filter, background and connection icon, and only then
 * inflates and lays out children, so a bar created without a builder stays empty. Clicks on the
 * back icon and on added views pass through the optional ClickFilter; only the back icon has
 * built-in behaviour, which is finishing the host activity. While attached, the bar listens to
 * Notifier and swaps the supplied connection icon between success and error images.
 */
package com.ym.jitv.View.titlebar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ym.util.Logger;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.observer.DataListener;
import com.ym.jitv.Common.observer.Notifier;
import com.ym.jitv.R;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.a.d.message.AckMessage;

import java.util.ArrayList;
import java.util.List;

public class TitleBar extends RelativeLayout implements View.OnClickListener, DataListener {

    /**
     * The constructor replaces this with the builder's list. The view at index i gets the id
     * baseViewId + i.
     */
    private List<View> views = new ArrayList<>();
    private Context mContext;
    private TextView titleView;
    private ImageView leftImageView, connStateImage;
    private RelativeLayout container;
    private ClickFilter clickFilter;

    private Builder builder;

    /**
     * lastClickTime and clickCount track rapid taps on the title for the hidden connection reset.
     */
    private long lastClickTime;
    private int clickCount;

    /**
     * VIEW_ID_100 to VIEW_ID_104 equal the ids that the first five added views receive (baseViewId
     * + index), so a ClickFilter can match them.
     */
    public static final int VIEW_ID_100 = 100;
    public static final int VIEW_ID_101 = 101;
    public static final int VIEW_ID_102 = 102;
    public static final int VIEW_ID_103 = 103;
    public static final int VIEW_ID_104 = 104;
    public static final String TV_TAG = "TV";
    /**
     * Fixed id given to the back icon. It lies below the 100-based range of added views, so it
     * never collides with them.
     */
    public static final int BACK_BUTTON_ID = 53;
    private final int baseViewId = 100;
    private int titleBarBackground;


    public TitleBar(Context context) {
        this(context, null, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    public TitleBar(Context context, Builder builder) {
        this(context, null, builder);
    }

    /**
     * With a null builder nothing is inflated and mContext stays null, so setLeftImage,
     * hideLeftImage and onConnectStateChanged need a bar made by the builder. The context must be
     * a FragmentActivity for the back action and an Activity for connection updates.
     */
    public TitleBar(final Context context, AttributeSet attrs,
                    Builder builder) {
        super(context, attrs);
        this.builder = builder;
        if (this.builder != null) {
            mContext = context;
            views = this.builder.views;
            connStateImage = this.builder.connStateImage;
            clickFilter = this.builder.clickFilter;
            titleBarBackground = this.builder.titleBarBackground;
            initViews(context);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.d("NewTitleBar", "onAttachedToWindow");
        Notifier.getInstance().registerObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Notifier.getInstance().unregisterObserver(this);
        Logger.d("NewTitleBar", "onDetachedFromWindow");
    }

    private void initViews(Context context) {
        if (connStateImage != null) {
            // The icon starts from AppConfig.isConnected and changes on the first
            // onConnectStateChanged.
            connStateImage.setImageResource(AppConfig.isConnected ? R.mipmap.conn_state_success : R.mipmap.conn_state_error);
        }
        container = (RelativeLayout) View.inflate(context, R.layout.titlebar,
                this);
        // 0 is the builder field's unset default and selects the standard titlebar_bg color.
        if (titleBarBackground == 0) {
            container.setBackgroundResource(R.color.titlebar_bg);
        } else {
            container.setBackgroundResource(titleBarBackground);
        }
        // Relative start and end padding of 10dp is applied only when SDK_INT is above 17; older
        // devices keep the layout's own padding.
        if (Build.VERSION.SDK_INT > 17) {
            container.setPaddingRelative(dpToPx(mContext, 10), 0,
                    dpToPx(mContext, 10), 0);
        }

        leftImageView = (ImageView) findViewById(R.id.iv_break_new_titleBar);
        // Replacing the layout id with BACK_BUTTON_ID lets onClick and any ClickFilter recognise
        // the back icon by a public constant.
        leftImageView.setId(BACK_BUTTON_ID);
        leftImageView.setOnClickListener(this);

        // -1 is the builder's unset value and means the default back icon.
        if (builder.leftImageRes == -1) {
            leftImageView.setImageResource(R.mipmap.play_detail_break);
        } else {
            leftImageView.setImageResource(builder.leftImageRes);
        }

        // title defaults to an empty string, so the title listeners are attached unless
        // withTitle(null) was called.
        if (builder.title != null) {
            titleView = (TextView) findViewById(R.id.tv_title_new_titleBar);
            titleView.setText(builder.title);
            //开启关闭入口
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    long downTime = SystemClock.elapsedRealtime();
                    // Trace: each tap within 300 ms of the previous one adds one, and a slower tap
                    // resets the count to 0. The count reaches 9 on the tenth rapid tap, which
                    // resets all connections and starts counting again.
                    if (downTime - lastClickTime < 300) {
                        clickCount++;
                    } else {
                        clickCount = 0;
                    }
                    lastClickTime = downTime;
                    if (clickCount > 8) {
                        clickCount = 0;
                        ConnectionManager.getInstance().resetAll();
                        Toast.makeText(mContext, "开启彩蛋关闭连接", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            titleView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Sends an AckMessage over the connection and shows a toast. Returning false
                    // leaves the long press unconsumed, so lifting the finger also delivers a
                    // normal click to the tap counter.
                    AckMessage message = new AckMessage();
                    ConnectionManager.getInstance().send(message);
                    Toast.makeText(mContext, "开启一键清理电视端所有APK文件", Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
        }

        for (int i = 0; i < views.size(); i++) {
            RelativeLayout.LayoutParams lp;
            // 标记为TV的视图按内容宽度布局
            if (TV_TAG.equals(views.get(i).getTag())) {
                lp = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            } else {
                lp = new RelativeLayout.LayoutParams(
                        dpToPx(mContext, 28), LayoutParams.MATCH_PARENT);
            }
            View view = views.get(i);
            view.setPadding(dpToPx(mContext, 6), 0, dpToPx(mContext, 6), 0);
            // Example with three views: id 100 is pinned to the right edge, 101 sits left of 100,
            // and 102 sits left of 101. Each LEFT_OF rule refers to the id set on the previous
            // pass, so the order of adding fixes the order counted from the right.
            view.setId(baseViewId + i);
            view.setOnClickListener(this);
            if (i == 0) {
                // -1 equals RelativeLayout.TRUE, which turns the rule on.
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                container.addView(view, lp);
            } else {
                lp.addRule(RelativeLayout.LEFT_OF, baseViewId + i - 1);
                container.addView(view, lp);
            }
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; at density 0.75, 6dp gives 4.5
     * + 0.5 = 5px.
     */
    public static int dpToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public void setTitle(String titles) {
        if (titleView != null) {
            titleView.setText(titles);
        }
    }

    public void hideTitle() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    public void setLeftImage(int resId) {
        leftImageView.setImageResource(resId);
    }

    public void hideLeftImage() {
        leftImageView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // A missing filter lets every click through; otherwise the filter decides by view id. Only
        // BACK_BUTTON_ID has an action here, so clicks on added views do nothing beyond the filter
        // call.
        if (clickFilter == null || clickFilter.allowClick(v.getId())) {
            switch (v.getId()) {
                case BACK_BUTTON_ID:
                    ((FragmentActivity) mContext).finish();
                    break;
            }
        }
    }

    public static class Builder {

        /**
         * Defaults are an empty title, -1 for the default back icon and 0 for the default
         * background color.
         */
        private String title = "";
        private List<View> views = new ArrayList<>();
        private int leftImageRes = -1;
        private Context mContext;
        private ClickFilter clickFilter;
        private ImageView connStateImage;
        private int titleBarBackground;

        public static final int MODE_ONE = 1;
        public static final int MODE_TWO = 2;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withLeftImage(int leftImageRes) {
            this.leftImageRes = leftImageRes;
            return this;
        }

        public Builder addView(View view) {
            return addTaggedView(view, "");
        }

        /**
         * The tag stored on the view decides its width in initViews, and only TV_TAG gives content
         * width. The order of adding sets each view's position from the right.
         */
        public Builder addTaggedView(View view, String tag) {
            view.setTag(tag);
            views.add(view);
            return this;
        }

        public Builder withClickFilter(ClickFilter clickFilter) {
            this.clickFilter = clickFilter;
            return this;
        }

        public Builder withConnStateImage(ImageView connStateImage) {
            this.connStateImage = connStateImage;
            return this;
        }

        public Builder withBackground(int background) {
            this.titleBarBackground = background;
            return this;
        }

        /**
         * The TitleBar lays out from these settings once, in its constructor, so every setting
         * must be made before build.
         */
        public TitleBar build() {
            TitleBar titleBar = new TitleBar(mContext, this);
            return titleBar;
        }
    }

    @Override
    public void onConnectStateChanged(Object o) {
        // o must be a Boolean. runOnUiThread moves the image change onto the UI thread, and a bar
        // without a connection icon ignores the update.
        final boolean isConnected = (boolean) o;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connStateImage != null) {
                    connStateImage.setImageResource(isConnected ? R.mipmap.conn_state_success : R.mipmap.conn_state_error);
                }
            }
        });

    }
}

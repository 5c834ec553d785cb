/*
 * Wraps an inflated title bar layout holding a left area, title text, right button, search icon
 * and connection-state icon, and exposes setters and getters for them. init runs only outside the
 * layout editor. It hides both side areas and attaches a default left listener, which finishes the
 * activity passed to setActivity with a slide transition. Callers show the areas they need and may
 * replace the left or right listener. Every method other than the constructors relies on init
 * having run.
 */
package com.ym.jitv.View;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.R;

/**
 * 标题栏封装类.
 */
public class TitleBar extends LinearLayout {
    public static final int STYLE_DEFAULT = 1;
    private Context mContext;
    private View rootView;
    private ImageView connStateIcon;
    private LinearLayout titleBarLayout;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private ImageView searchButton;
    private Activity activity;

    /**
     * Does nothing until setActivity has been called, because activity starts null.
     */
    private OnClickListener leftClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (activity != null) {
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        }
    };

    public void setContext(Context context) {
        mContext = context;
    }

    public TitleBar(Context context) {
        super(context);
        if (!isInEditMode()) {
            init();
        }
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init();
        }
    }

    public ImageView getSearchButton() {
        return searchButton;
    }

    private void init() {
        // Inflated without a parent, so the root's own size attributes are dropped. The view is
        // added below with MATCH_PARENT, and its height is corrected in the posted runnable.
        rootView = AppConfig.layoutInflater.inflate(R.layout.layout_titlebar, null);

        titleBarLayout = rootView.findViewById(R.id.rl_title);
        leftLayout = rootView.findViewById(R.id.layout_left);
        rightLayout = rootView.findViewById(R.id.layout_right);
        titleView = rootView.findViewById(R.id.tv_title);
        leftButton = rootView.findViewById(R.id.tv_left);
        rightButton = rootView.findViewById(R.id.tv_right);
        searchButton = rootView.findViewById(R.id.tv_search);
        connStateIcon = rootView.findViewById(R.id.iv_conn_state_titlebar);

        // Both side areas start INVISIBLE, so they keep their space in the layout.
        hideLeftLayout();
        hideRightLayout();

        leftLayout.setOnClickListener(leftClickListener);

        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Posted so it runs once the view is attached. The cast holds because rootView was added
        // to this LinearLayout, and the height is the titleBar_height dimension in pixels.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                layoutParams.height = (int) getResources().getDimension(R.dimen.titleBar_height);
                rootView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Only VISIBLE switches to INVISIBLE; a GONE area is left as it is. The show methods likewise
     * act only on INVISIBLE, so an area hidden some other way stays hidden.
     */
    public void hideLeftLayout() {
        if (leftLayout.getVisibility() == View.VISIBLE) {
            leftLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void showLeftLayout() {
        if (leftLayout.getVisibility() == View.INVISIBLE) {
            leftLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftButtonListener(OnClickListener listener) {
        // Replaces the default finish-the-activity listener on the whole left area, not only on
        // the button.
        leftLayout.setOnClickListener(listener);
    }

    public void setLeftButtonBackground(int res) {
        leftButton.setBackgroundResource(res);
    }

    public void hideLeftButton() {
        leftButton.setVisibility(INVISIBLE);
    }

    public void setTitleBarBackground(int backgroundResId) {
        titleBarLayout.setBackgroundResource(backgroundResId);
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Expects a color resource id, not a color value, and resolves it through the resources.
     */
    public void setTitleColor(int colorResId) {
        titleView.setTextColor(getResources().getColor(colorResId));
    }

    public TextView getTitle() {
        return titleView;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void hideRightLayout() {
        if (rightLayout.getVisibility() == View.VISIBLE) {
            rightLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void showRightLayout() {
        if (rightLayout.getVisibility() == View.INVISIBLE) {
            rightLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setRightButtonListener(OnClickListener listener) {
        // Unlike the left side, this listener goes on the button itself, while getRightButton
        // returns the surrounding right area.
        rightButton.setOnClickListener(listener);
    }

    public View getRightButton() {
        return rightLayout;
    }

    public ImageView getIvConnState() {
        return connStateIcon;
    }

    public void setRightButtonBackground(int res) {
        rightButton.setBackgroundResource(res);
    }

    public void setRightButtonText(int res) {
        rightButton.setText(res);
    }

    /**
     * TextView.setTextSize with one argument takes the size in sp.
     */
    public void setRightButtonTextSize(float size) {
        rightButton.setTextSize(size);
    }

    public void setRightButtonSize(int width, int height) {
        // The cast requires the button's parent in layout_titlebar to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightButton.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        rightButton.setLayoutParams(layoutParams);
    }

    public void hideRightButton() {
        // Uses GONE, so the button gives up its space, whereas hideLeftButton uses INVISIBLE.
        rightButton.setVisibility(GONE);
    }
}

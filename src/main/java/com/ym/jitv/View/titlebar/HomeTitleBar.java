/*
 * Home-screen title bar that shows the connected box's name with an arrow, opens a device-search
 * popup from that name, starts the play record screen, and drops down a more-menu. The constructor
 * inflates the layout and builds the search popup before setupMenu runs. setupMenu registers this
 * bar as the popup's state listener and fills in the name, using the same naming rule as
 * onConnectStateChanged. While attached, the bar listens to Notifier for connection changes and
 * rewrites the name text, and popup state callbacks swap the arrow icon.
 */
package com.ym.jitv.View.titlebar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ym.util.DensityUtil;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.observer.DataListener;
import com.ym.jitv.Common.observer.Notifier;
import com.ym.jitv.R;
import com.ym.jitv.View.BasePopupWindow;
import com.ym.jitv.View.MoreMenuPopup;
import com.ym.jitv.View.SearchControlPop;
import com.ym.jitv.ui.PlayRecordActivity;

public class HomeTitleBar extends RelativeLayout implements View.OnClickListener, DataListener, BasePopupWindow.PopupStateListener {

    private Builder builder;
    private Context mContext;
    private TextView connNameView;
    private String connDevName;
    private MoreMenuPopup moreMenu;
    private SearchControlPop connPopup;
    /**
     * Both arrow drawables are created in refreshConnName and reused by onStateChanged, so
     * onStateChanged relies on setupMenu having run first.
     */
    private Drawable arrowUpDrawable;
    private Drawable arrowDownDrawable;

    private HomeTitleBar(Context context) {
        this(context, null);
    }

    private HomeTitleBar(Context context, AttributeSet attr) {
        this(context, attr, null);
    }

    /**
     * initViews must run before setupMenu, because setupMenu uses connPopup and connNameView,
     * which only initViews creates.
     */
    public HomeTitleBar(final Context context, AttributeSet attr, Builder builder) {
        super(context, attr);
        mContext = context;
        setBuilder(builder);
        initViews(context);
        setupMenu();
    }

    private void setBuilder(Builder builder) {
        this.builder = builder;
    }

    private void initViews(Context context) {
        inflate(context, R.layout.titlebar_home, this);
        connNameView = (TextView) findViewById(R.id.tv_conn_name_home_title_bar);
        connNameView.setOnClickListener(this);
        findViewById(R.id.iv_play_history_home_title_bar).setOnClickListener(this);
        findViewById(R.id.iv_more_home_title_bar).setOnClickListener(this);

        connPopup = new SearchControlPop(context);
    }

    /**
     * 初始化更多菜单并刷新连接设备名
     */
    public void setupMenu() {
        moreMenu = new MoreMenuPopup(mContext);
        moreMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        moreMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Registers this bar as the popup's state listener under the tag homeTitle; onStateChanged
        // compares incoming tags with connPopup.getTag().
        connPopup.setListenerAndTag(this, "homeTitle");
        refreshConnName();
    }

    private static final String DefaultName = "Android Pad";

    @TargetApi(21)
    private void refreshConnName() {
        // Naming rule: SearchDeviceManager.currentBox must be non-null here. An empty box name
        // falls back to the no_conn_dev string. Any name longer than five characters, other than
        // exactly Android Pad, is cut to five characters plus an ellipsis, so LivingRoomBox (13
        // characters) becomes Livin... while Android Pad stays whole.
        connDevName = TextUtils.isEmpty(SearchDeviceManager.currentBox.getBoxName()) ? mContext
                .getString(R.string.no_conn_dev) : SearchDeviceManager.currentBox.getBoxName();
        if (!connDevName.equals(DefaultName)) {
            if (connDevName.length() > 5) {
                connDevName = connDevName.substring(0, 5) + "...";
            }
        }

        connNameView.setText(connDevName);

        int iconSize = DensityUtil.dp2px(mContext, 9);
        int iconMargin = DensityUtil.dp2px(mContext, 5);
        // getDrawable with a Theme argument exists from API 21; older devices take the
        // one-argument form.
        arrowUpDrawable = Build.VERSION.SDK_INT >= 21 ?
                getResources().getDrawable(R.mipmap.icon_control_search_dev_up, null) :
                getResources().getDrawable(R.mipmap.icon_control_search_dev_up);
        arrowDownDrawable = Build.VERSION.SDK_INT >= 21 ?
                getResources().getDrawable(R.mipmap.icon_control_search_dev_down, null) :
                getResources().getDrawable(R.mipmap.icon_control_search_dev_down);
        // setCompoundDrawables draws each drawable at the bounds already set on it, so the bounds
        // must be given first.
        arrowUpDrawable.setBounds(0, 0, iconSize, iconMargin);
        arrowDownDrawable.setBounds(0, 0, iconSize, iconMargin);
        // The name starts with the up arrow; onStateChanged switches it as the popup state
        // changes.
        connNameView.setCompoundDrawables(null, null, arrowUpDrawable, null);
    }

    public int dpToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_conn_name_home_title_bar:
                showConnPopup();
                break;
            case R.id.iv_play_history_home_title_bar:
                Intent intent = new Intent(mContext, PlayRecordActivity.class);
                intent.putExtra("url", "https://www.app.example/ui/page/my/record.html");
                mContext.startActivity(intent);
                break;
            case R.id.iv_more_home_title_bar:
                // Shifts the drop-down horizontally by the bar width less the menu's reported
                // width, which moves it toward the bar's right edge.
                int xOffset = getWidth() - moreMenu.getWidth();
                moreMenu.showAsDropDown(this, xOffset, 0);
                break;
        }
    }

    public static class Builder {

        private Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public HomeTitleBar build() {
            // Passes null attributes and this builder; the builder carries only the context.
            HomeTitleBar titleBar = new HomeTitleBar(mContext, null, this);
            return titleBar;
        }
    }

    public void setConnDevName(String connDevName) {
        this.connDevName = connDevName;
    }

    @Override
    public void onStateChanged(String tag, int state) {
        if (tag.equals(connPopup.getTag())) {
            // State 0 shows the down arrow and any other state shows the up arrow. Callbacks whose
            // tag differs from the popup's tag are ignored.
            if (state == 0) {
                connNameView.setCompoundDrawables(null, null, arrowDownDrawable, null);
            } else {
                connNameView.setCompoundDrawables(null, null, arrowUpDrawable, null);
            }
        }
    }

    @Override
    public void onConnectStateChanged(Object o) {
        // o must be a Boolean, since the cast-and-unbox throws for null or any other type. post
        // moves the text change onto the UI thread through the view's message queue.
        final boolean connected = (boolean) o;
        post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    // Uses the same naming rule as refreshConnName. When disconnected, the text is
                    // the plain no_conn_dev string, and the arrow is left as it was.
                    connDevName = TextUtils.isEmpty(SearchDeviceManager.currentBox.getBoxName()) ? mContext
                            .getString(R.string.no_conn_dev) : SearchDeviceManager.currentBox.getBoxName();
                    if (!connDevName.equals(DefaultName)) {
                        if (connDevName.length() > 5) {
                            connDevName = connDevName.substring(0, 5) + "...";
                        }
                    }
                    connNameView.setText(connDevName);
                } else {
                    connNameView.setText(R.string.no_conn_dev);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        // Pairs with the unregister in onDetachedFromWindow, so Notifier stops calling the bar
        // once it is removed.
        Notifier.getInstance().registerObserver(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Notifier.getInstance().unregisterObserver(this);
        // Clears the popup's listener so later popup state changes no longer reach this detached
        // bar.
        connPopup.setListenerAndTag(null, "");
        super.onDetachedFromWindow();
    }

    public void showConnPopup() {
        // Anchors the popup at this bar with zero offsets and passes whether Wi-Fi is currently
        // connected.
        connPopup.showAt(this, 0, 0, NetworkUtils.isWifiConnected(mContext));
    }
}

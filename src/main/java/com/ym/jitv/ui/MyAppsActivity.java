/*
 * Lists the apps installed on the connected TV box in a four-column grid and sends commands back
 * to the box. The list is fetched over HTTP from ApiUrls.cachedBaseUrl + "/applist/test" at start
 * when AppConfig.isConnected is set, and again whenever a connection-on notification arrives;
 * onSuccess replaces appList with the response. A tap sends an AppOpenRequest. A long press enters
 * batch-uninstall mode, where taps pick items and the title bar's uninstall icon confirms through
 * a dialog that sends one InstalledAppsMessage for all picked apps. APP_REMOVED packets drop the
 * matching entry. The mode flag canUninstall, each model's canUninstall pick flag and
 * selectedCount have to change together.
 */
package com.ym.jitv.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.a.j.b.e;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.JsonUtils;
import com.ym.jitv.Common.observer.DataListener;
import com.ym.jitv.Common.observer.Notifier;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Common.util.ImageLoaderUtils;
import com.ym.jitv.Common.util.image.ImageLoadListener;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.AppFromTvModel;
import com.ym.jitv.Model.AppInfoModel;
import com.ym.jitv.R;
import com.ym.jitv.View.ReRoundImageView;
import com.ym.jitv.View.SearchControlPop;
import com.ym.jitv.View.titlebar.ClickFilter;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.MessageListener;
import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;
import com.ym.jitv.a.d.download.AppRemovedEvent;
import com.ym.jitv.a.d.message.AppOpenRequest;
import com.ym.jitv.a.d.message.InstalledAppEntry;
import com.ym.jitv.a.d.message.InstalledAppsMessage;
import com.ym.jitv.ui.Dialog.ComDialog;
import com.ym.jitv.ui.adapter.BaseRecyclerAdapter;
import com.ym.jitv.ui.base.BaseActivity;
import com.ym.jitv.Common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAppsActivity extends BaseActivity implements DataListener, HttpCallback, ClickFilter, MessageListener {
    private AppAdapter adapter;

    /**
     * Backs the adapter, and click positions index into it, so it is changed only alongside a
     * notifyDataSetChanged.
     */
    private List<AppInfoModel> appList = new ArrayList<>();

    /**
     * Icon bitmaps keyed by icon URL; entries are added when the image loader finishes and are
     * reused on later binds for the activity's lifetime.
     */
    private Map<String, Bitmap> iconCache = new HashMap<>();

    private TextView statusText;
    private ImageView uninstallIcon;
    private RecyclerView appListView;
    /**
     * True while in batch-uninstall mode; a long press sets it and exitBatchMode clears it.
     */
    private boolean canUninstall;

    private ComDialog uninstallDialog;

    /**
     * Number of apps whose pick flag is set. The title shows it while in batch mode, and
     * allowClick checks it before opening the uninstall dialog.
     */
    private int selectedCount;
    private TitleBar titleBar;
    private RelativeLayout notConnectedLayout;
    private SearchControlPop devicePopup;
    private TextView searchDevText;

    @Override
    protected int getContentLayoutId() {
        return R.layout.my_apps_activity;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initView() {
        statusText = (TextView) findView(R.id.tv_status_my_apps_ac);
        statusText.setText(R.string.state_starup_app_my_apps_ac);
        notConnectedLayout = (RelativeLayout) findView(R.id.rl_not_conn_my_apps_ac);
        searchDevText = (TextView) findView(R.id.tv_show_search_dev_my_apps_ac);
        searchDevText.setOnClickListener(this);
        searchDevText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        findView(R.id.iv_show_ctrl_my_apps_ac).setOnClickListener(this);
        appListView = (RecyclerView) findView(R.id.rv_my_apps_ac);
        appListView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new AppAdapter();
        appListView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        ConnectionManager.getInstance().removeMessageListener((MessageListener) this);
        Notifier.getInstance().unregisterObserver(this);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        ConnectionManager.getInstance().addMessageListener((MessageListener) this);
        Notifier.getInstance().registerObserver(this);

        // The request code is the base URL's hash; onSuccess and onFailure compare against it to
        // recognise this response.
        if (AppConfig.isConnected) {
            HttpHelper.request(liteHttp,//
                    ApiUrls.cachedBaseUrl + "/applist/test", //
                    (e) null, ApiUrls.cachedBaseUrl.hashCode(), this);
        }

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder v, int position) {
                AppInfoModel model = appList.get(position);
                String pkg = model.packageName;
                if (canUninstall) {//批量卸载

                    AppAdapter.AppViewHolder viewHolder = (AppAdapter.AppViewHolder) v;

                    // In batch mode a tap flips the check box by hand, the background follows it,
                    // and setItemChecked updates the count and the model. For example, with 1
                    // picked, tapping an unpicked app makes selectedCount 2 and the title "已选中2项".
                    boolean checked = !viewHolder.checkBox.isChecked();
                    viewHolder.checkBox.setChecked(checked);
                    if (checked) {
                        viewHolder.itemBackground.setBackgroundResource(R.drawable.shape_uninstall_item_selected);
                    } else {
                        viewHolder.itemBackground.setBackgroundColor(Color.WHITE);
                    }
                    checked = viewHolder.checkBox.isChecked();
                    setItemChecked(checked, model);

                } else {//启动应用
                    launchApp(model);
                }
            }
        });

        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder v, int position) {
                // Batch mode is entered only once, with the pressed app already picked, so
                // selectedCount goes from 0 to 1. notifyDataSetChanged rebinds every item so the
                // check boxes appear.
                if (!canUninstall) {
                    canUninstall = true;
                    selectedCount++;
                    AppInfoModel model = appList.get(position);
                    model.canUninstall = true;
                    adapter.notifyDataSetChanged();
                    uninstallIcon.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.state_uninstall_my_apps_ac);
                    updateSelectedTitle(selectedCount);
                }
            }
        });

        uninstallDialog = new ComDialog.Builder(this).setTitle("卸载提示").setInfo("要卸载所选择的应用吗？").build();
        uninstallDialog.setListener(new ComDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                // Collects every picked app into one message, so a single packet asks the box to
                // remove them all. The control screen then opens and batch mode is left.
                InstalledAppsMessage message = new InstalledAppsMessage();
                List<InstalledAppEntry> list = new ArrayList<>();
                for (AppInfoModel model : appList) {
                    if (model.canUninstall) {
                        InstalledAppEntry entry = new InstalledAppEntry();
                        entry.packageName = model.packageName;
                        entry.appName = model.appName;
                        list.add(entry);
                    }
                }
                message.setList(list);
                ConnectionManager.getInstance().send(message);
                openControlPage();
                exitBatchMode();
            }
        });

        if (AppConfig.isConnected) {
            notConnectedLayout.setVisibility(View.GONE);
        } else {
            notConnectedLayout.setVisibility(View.VISIBLE);
        }

        devicePopup = new SearchControlPop(this);
    }

    private void requestUninstall(final AppInfoModel model) {
            // Sends a single InstalledAppEntry packet for one app.
            InstalledAppEntry entry = new InstalledAppEntry();
            entry.packageName = model.packageName;
            entry.appName = model.appName;
            ConnectionManager.getInstance().send(entry);
    }

    private void openControlPage() {
            startActivity(new Intent(this, NewControlActivity.class));
            overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
    }

    private void launchApp(AppInfoModel model) {
        // The app is launched on the box; only its package and app name are sent.
        AppOpenRequest request = new AppOpenRequest();
        request.packageName = model.packageName;
        request.appName = model.appName;
        ConnectionManager.getInstance().send(request);
    }

    @Override
    protected View createTitleBarView() {
        // Reads statusText, so initView must already have run when the title bar is built.
        uninstallIcon = new ImageView(this);
        uninstallIcon.setImageResource(R.mipmap.ic_uninstall_my_apps_ac);
        uninstallIcon.setVisibility(View.GONE);
        statusText.setText(R.string.state_starup_app_my_apps_ac);
        // withClickFilter routes title bar clicks to allowClick.
        titleBar = new TitleBar.Builder(this).addView(uninstallIcon).withClickFilter(this).withTitle("我的电视应用").build();
        return titleBar;
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected void onClick(View v, int id) {
        switch (id) {
            case R.id.iv_show_ctrl_my_apps_ac:
                openControlPage();
                break;

            case R.id.tv_show_search_dev_my_apps_ac:
                devicePopup.showAt(titleBarStub, 0, 0, NetworkUtils.isWifiConnected(this));
                break;
        }
    }

    @Override
    public boolean allowClick(int id) {
        // Id 53 acts like the back key; id 100 opens the uninstall confirmation if at least one
        // app is picked and otherwise asks the user to pick first. Returns false for every id.
        switch (id) {
            case 53:
                back();
                break;

            case 100:
                if (selectedCount > 0) {
                    uninstallDialog.show(getSupportFragmentManager(), "");
                } else {
                    Toast.makeText(this, "请先选择您要卸载的应用", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return false;
    }

    @Override
    public void onSuccess(int requestCode, String result) {
        if (requestCode == ApiUrls.cachedBaseUrl.hashCode()) {
            AppFromTvModel model = JsonUtils.fromJson(result, AppFromTvModel.class);
            appList.clear();
            appList.addAll(model.getData());
            // canUninstall marks the apps picked for batch uninstall here, while the box's list
            // sends it as "removable": a fresh list starts with nothing picked.
            for (AppInfoModel app : appList) {
                app.canUninstall = false;
            }
            // The pick flags were cleared just above, so the count restarts at 0. The title shows
            // the count only in batch mode, because outside it the title holds the page name.
            selectedCount = 0;
            if (canUninstall) {
                updateSelectedTitle(selectedCount);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(int requestCode, com.litesuits.a.d.c error, int code) {
        // Only the app list request shows a toast.
        if (requestCode == ApiUrls.cachedBaseUrl.hashCode()) {
            Toast.makeText(this, "请求电视端数据失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // In batch mode, back leaves the mode instead of closing the screen.
        if (canUninstall) {
            exitBatchMode();
        } else {
            finish();
        }
    }

    private void exitBatchMode() {
        // Clears the count and every pick flag, restores the page title and status text, and hides
        // the uninstall icon. notifyDataSetChanged hides the check boxes.
        selectedCount = 0;
        for (AppInfoModel model : appList) {
            model.canUninstall = false;
        }
        titleBar.setTitle("我的电视应用");
        canUninstall = false;
        adapter.notifyDataSetChanged();
        uninstallIcon.setVisibility(View.GONE);
        statusText.setText(R.string.state_starup_app_my_apps_ac);
    }

    @Override
    public void onMessage(BasePacket packet) {
        if (packet.getControlType() == PacketFactory.APP_REMOVED) {
            AppRemovedEvent event = (AppRemovedEvent) packet;
            String pkg = event.getPackageName();
            if (pkg != null) {
                // Removes the first entry whose package matches, and the loop breaks right after
                // the removal, so shifted indices are never read. If the removed app was picked,
                // the count drops by one and the title is refreshed.
                for (int i = 0; i < appList.size(); i++) {
                    if (pkg.equals(appList.get(i).packageName)) {
                        Toast.makeText(this, appList.get(i).appName + " 卸载成功！", Toast.LENGTH_SHORT).show();
                        boolean picked = appList.get(i).canUninstall;
                        appList.remove(i);
                        if (picked && selectedCount > 0) {
                            selectedCount--;
                            updateSelectedTitle(selectedCount);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onConnectStateChanged(Object value) {
        // The value is a Boolean. True fetches the list again and hides the not-connected layout;
        // false changes nothing.
        boolean on = (Boolean) value;
        if (on) {
            HttpHelper.request(liteHttp,//
                    ApiUrls.cachedBaseUrl + "/applist/test", //
                    (e) null, ApiUrls.cachedBaseUrl.hashCode(), this);

            // Sent through runOnUiThread so the view change runs on the main thread whichever
            // thread the Notifier calls from.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notConnectedLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    private void setItemChecked(boolean checked, AppInfoModel model) {
        // Keeps selectedCount and the model's pick flag in step; the caller has already set the
        // check box and background.
        if (checked) {
            selectedCount++;
            model.canUninstall = true;
        } else {
            selectedCount--;
            model.canUninstall = false;
        }
        updateSelectedTitle(selectedCount);
    }

    private void updateSelectedTitle(int selectedCount) {
        // For example, 3 gives "已选中3项".
        String titleStr = String.format("已选中%s项", selectedCount);
        titleBar.setTitle(titleStr);
    }

    /**
     * Adapter over appList whose item check boxes show only in batch mode.
     */
    private class AppAdapter extends BaseRecyclerAdapter<AppAdapter.AppViewHolder> {
        public class AppViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public ReRoundImageView iconView;
            public CheckBox checkBox;
            public RelativeLayout itemBackground;

            public AppViewHolder(View view) {
                super(view);

                nameText = (TextView) view.findViewById(R.id.tv_name_item_batch_uninstall);
                iconView = (ReRoundImageView) view.findViewById(R.id.iv_icon_item_batch_uninstall);
                checkBox = (CheckBox) view.findViewById(R.id.cb_item_batch_uninstall);
                itemBackground = (RelativeLayout) view.findViewById(R.id.view_item_batch_uninstall_bg);
            }
        }

        @Override
        public void bindItem(final RecyclerView.ViewHolder v, int position) {
            final AppViewHolder holder = (AppAdapter.AppViewHolder) v;
            final AppInfoModel appInfo = appList.get(position);
            holder.nameText.setText(appInfo.appName);
            // A cached bitmap is set directly. Otherwise the loader fetches the URL into the view,
            // and its callback stores the bitmap for later binds.
            final Bitmap iconBitmap = iconCache.get(appInfo.appIcon);
            if (iconBitmap == null) {
                ImageLoaderUtils.displayImageWithCallback(appInfo.appIcon, holder.iconView, false,
                        new ImageLoadListener() {
                            @Override
                            public void onLoadComplete(String imageUri, View view, Bitmap bitmap) {
                                iconCache.put(appInfo.appIcon, bitmap);
                            }
                        });
            } else {
                holder.iconView.setImageBitmap(iconBitmap);
            }


            // Both branches set visibility, check state and background, because holders are
            // recycled and would otherwise keep an earlier item's state.
            if (canUninstall) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            if (appInfo.canUninstall) {
                holder.checkBox.setChecked(true);
                holder.itemBackground.setBackgroundResource(R.drawable.shape_uninstall_item_selected);
            } else {
                holder.checkBox.setChecked(false);
                holder.itemBackground.setBackgroundColor(Color.WHITE);
            }

            // The check box has already toggled itself when this runs, so its new state is read
            // and passed on. A new listener is set on each bind so it refers to this position's
            // model.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    boolean checked = holder.checkBox.isChecked();
                    if (checked) {
                        holder.itemBackground.setBackgroundResource(R.drawable.shape_uninstall_item_selected);
                    } else {
                        holder.itemBackground.setBackgroundColor(Color.WHITE);
                    }

                    setItemChecked(checked, appInfo);
                }
            });

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            // Inflated without a parent view.
            return new AppViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.item_batch_uninstall, null));
        }

        @Override
        public int getItemCount() {
            return appList.size();
        }
    }

}

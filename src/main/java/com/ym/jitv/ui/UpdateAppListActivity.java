/*
 * Shows the list of apps that have updates and lets the user start, cancel, open or queue each
 * one, or start and cancel them all with one button. On creation it builds the list and title bar,
 * then posts the JSON passed in the intent to one of two server endpoints, chosen by EXTRA_FROM.
 * The response replaces appList and seeds per-package status in the shared UpdateAppManager. The
 * adapter draws each row from that manager's status and progress maps, and row clicks call back
 * into the manager. The manager also refreshes this adapter when connection messages arrive, while
 * it is registered between initView and onDestroy.
 */
package com.ym.jitv.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ym.util.DeviceIdUtil;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.JsonUtils;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Common.util.ImageLoader;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.UpdateAppInfoModel;
import com.ym.jitv.Model.bean.AppInfoBean;
import com.ym.jitv.R;
import com.ym.jitv.View.SearchControlPop;
import com.ym.jitv.View.titlebar.ClickFilter;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.a.d.message.AppOpenRequest;
import com.ym.jitv.ui.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own HTTP callback, click listener and title bar click filter, so responses,
 * button clicks and title bar clicks all come back to methods of this class.
 */
public class UpdateAppListActivity extends AppCompatActivity implements View.OnClickListener, HttpCallback , ClickFilter {


    private final String LOG_TAG = UpdateAppListActivity.class.getSimpleName();
    RecyclerView appListView;
    TextView oneKeyButton;

    private UpdateAppAdapter adapter;

    private SearchControlPop popupHelper;

    private UpdateAppManager updateManager;
    /**
     * Static, so the one-key mode survives the activity being closed and reopened. True means the
     * button offers to start all updates; false means it offers to cancel the waiting ones.
     */
    private static boolean isOneKeyUpdate = true;
    /**
     * Icon bitmaps keyed by adapter position, not by package name. loadIcon fills it from the
     * loader callback, and it lives as long as the activity.
     */
    private Map<Integer,Bitmap>bitmapCache=new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app_list);
        popupHelper = new SearchControlPop(this);

        updateManager=UpdateAppManager.getInstance();

        // initView must run before loadUpdateList: it creates the adapter and registers it with
        // the manager, and onSuccess later calls adapter.notifyDataSetChanged.
        initView();
        initTitleBar();
        loadUpdateList();
    }

    TitleBar titleBar;

    private void initTitleBar() {
        RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.rl_add_title_update_app_ac);

        ImageView ivConnect = new ImageView(this);
        // ivConnect is both added to the bar and passed as the connection state image, so the bar
        // can change it. withClickFilter(this) sends title bar clicks through allowClick.
        titleBar = new TitleBar.Builder(this)
                .withTitle("更新")
                .addView(ivConnect)
                .withConnStateImage(ivConnect)
                .withLeftImage(R.mipmap.play_detail_break)
                .withBackground(R.color.titlebar_bg)
                .withClickFilter(this)
                .build();
        rlTitle.addView(titleBar);

    }

    /**
     * Rows shown by the adapter. It starts empty, so getItemCount returns 0 until a response
     * arrives, and onSuccess replaces it as a whole rather than merging.
     */
    List<AppInfoBean>appList=new ArrayList<>();
    private void loadUpdateList(){
        Intent intent=getIntent();
        // postJson is sent unchanged as the single "data" form field. If EXTRA_FROM is missing
        // (-1) or is any other constant, such as FROM_HISTORY (3), no request is sent and the list
        // stays empty.
        String postJson=intent.getStringExtra(EXTRA_POST_JSON);
        int from=intent.getIntExtra(EXTRA_FROM,-1);
        if (from==FROM_APP) {
            // Both endpoints use request code ApiUrls.typeCode8, so onSuccess handles their
            // responses the same way.
            HttpHelper.post(BaseApplication.getInstance().getLiteHttp(),
                    "https://www.tvapp.example/jitvui/action/appliction/getUpdateAplication.action",
                    new String[]{"data"}, new String[]{postJson}, ApiUrls.typeCode8, this);
        }else if (from==FROM_GAME){
            HttpHelper.post(BaseApplication.getInstance().getLiteHttp(),
                    "https://www.tvapp.example/jitvui/action/appliction/getUpdateGame.action",
                    new String[]{"data"}, new String[]{postJson}, ApiUrls.typeCode8, this);
        }
    }

    private void initView() {

        oneKeyButton = (TextView) findViewById(R.id.tv_update_all_applist_ac);
        assert oneKeyButton != null;
        oneKeyButton.setOnClickListener(this);
        // The label follows the static flag, so reopening the screen after a one-key start shows
        // the cancel state.
        if (isOneKeyUpdate){
            oneKeyButton.setText("一键更新");
            oneKeyButton.setBackgroundResource(R.drawable.selector_tv_update_app_list_ac);
        }else {
            oneKeyButton.setText("一键取消");
            oneKeyButton.setBackgroundResource(R.drawable.selector_tv_onekey_cancel_update_app_list_ac);
        }


        appListView = (RecyclerView) findViewById(R.id.rv_update_applist_ac);

        appListView.setLayoutManager(new LinearLayoutManager(this));

        adapter=new UpdateAppAdapter();
        // The manager holds this adapter so that onMessage can refresh the rows while the screen
        // is open.
        updateManager.setAdapter(adapter);

        appListView.setAdapter(adapter);

        appListView.setItemAnimator(null);//去除动画效果。
    }

    @Override
    protected void onDestroy() {
        // Detaching matters because the adapter is an inner class that holds this activity.
        // Without it, the singleton manager would keep both alive and keep notifying them after
        // destruction.
        updateManager.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onSuccess(int requestCode, String response) {

        Log.e(LOG_TAG,"update Applist: "+response);
        if (requestCode==ApiUrls.typeCode8) {
            UpdateAppInfoModel infoModel = JsonUtils.fromJson(response, UpdateAppInfoModel.class);

            // A result of "0" leaves the current list and statuses as they are. Any other result,
            // including null, takes the else branch.
            if ("0".equals(infoModel.getResult())){

            }else {
                // Order matters. Finished items (3) go back to 1 first, then initStatus adds
                // status 1 only for packages it has not seen, so items in progress (2) or waiting
                // (4) keep their state across reloads.
                updateManager.resetPendingStatus();
                appList = infoModel.getData();
                updateManager.initStatus(appList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFailure(int requestCode, com.litesuits.a.d.c e, int state) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_update_all_applist_ac:
                view.setEnabled(false);
                // In cancel mode, resumeQueued returns only waiting (4) items to 1; downloads
                // already running keep going. Otherwise startAllUpdates queues every status-1 app.
                // For example, with an empty queue and five such apps, three get status 2 and a
                // download message, and two get 4.
                if (!isOneKeyUpdate){
                    updateManager.resumeQueued();
                    oneKeyButton.setText("一键更新");
                    oneKeyButton.setBackgroundResource(R.drawable.selector_tv_update_app_list_ac);

                }else {
                    updateManager.startAllUpdates(appList);
                    oneKeyButton.setText("一键取消");
                    oneKeyButton.setBackgroundResource(R.drawable.selector_tv_onekey_cancel_update_app_list_ac);
                }
                // Many rows can change at once here, so the whole list is refreshed instead of
                // single items.
                adapter.notifyDataSetChanged();

                // The flag flips after the manager call, so the next click performs the opposite
                // action.
                isOneKeyUpdate=!isOneKeyUpdate;
                view.setEnabled(true);
                break;
        }
    }


    /**
     * Rows come from the enclosing activity's appList and bitmapCache. Each row's state comes from
     * the manager's maps.
     */
    public class UpdateAppAdapter extends BaseRecyclerAdapter<UpdateAppAdapter.AppViewHolder> {

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, final int position) {

            final AppViewHolder appHolder = (AppViewHolder) holder;
            final AppInfoBean appBean=appList.get(position);
            final String packageName = appBean.getPackageName();
            String appIcon=appBean.getAppIcon();

            appHolder.actionButton.setBackgroundResource(R.drawable.shape_tv_update_applist_item);
            // The Integer from the map is unboxed, so every package in appList needs an entry.
            // initStatus provides one for each loaded package.
            int status=updateManager.getStatusMap().get(packageName);
            // Status codes: 1 offers update, 2 shows cancel and progress, 3 shows "更新中..." on
            // white, 4 is waiting, 5 offers open. The status is stored as the button tag, so the
            // click listener acts on the state from bind time.
            if (status==1){
                appHolder.actionButton.setText("更新");
                appHolder.actionButton.setTag(1);
                appHolder.progressBar.setVisibility(View.GONE);

            }else if (status==2){
                appHolder.actionButton.setText("取消");
                appHolder.actionButton.setTag(2);
                appHolder.progressBar.setVisibility(View.VISIBLE);
                // A progress entry may be missing, so it is checked before unboxing.
                if (updateManager.getProgressMap().get(packageName)!=null) {
                    int progress = updateManager.getProgressMap().get(packageName);
                    appHolder.progressBar.setProgress(progress);
                }
            }else if (status==3){
                appHolder.actionButton.setText("更新中...");
                appHolder.actionButton.setTag(3);
                appHolder.actionButton.setBackgroundResource(R.color.white);
                appHolder.progressBar.setVisibility(View.GONE);
            }else if (status==4){
                appHolder.actionButton.setText("等待下载");
                appHolder.actionButton.setTag(4);
                appHolder.progressBar.setVisibility(View.GONE);
            }else if (status==5){
                appHolder.actionButton.setText("打开");
                appHolder.actionButton.setTag(5);
                appHolder.progressBar.setVisibility(View.GONE);
            }

            loadIcon(position,appHolder, appIcon);

            // Both values arrive as strings and are parsed here; a non-numeric value throws
            // NumberFormatException.
            int downloads=Integer.valueOf(appBean.getAppDownloadVolume());
            long appSizeLong= Long.valueOf(appBean.getAppSize());

            //先对大小进行格式化
            String appSize= Formatter.formatFileSize(UpdateAppListActivity.this,appSizeLong);
            //然后是下载量.

            String appDownload=downloads+"";
            // Counts of 10000 or more are shown in units of 万 with two decimals. For example,
            // 123456 becomes 12.3456 and then "12.35万", while 9999 stays "9999".
            if (downloads>=10000){
                double downloadM=downloads/10000.0;
                appDownload= String.format("%.2f",downloadM)+"万";
            }
            appHolder.appName.setText(appBean.getAppName());
            appHolder.appInfo.setText(appBean.getAppInfo());

            // The resource format receives the score, the download text and the formatted size, in
            // that order.
            appHolder.appScore.setText(String.format(getString(R.string.tv_data_update_applist_item),appBean.getAppScore(),appDownload,appSize));

            appHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Status 3 (tag 3) ignores clicks.
                    switch ((int)view.getTag()){
                        case 1:
                            // Starting touches only this row, so a single-item refresh is enough.
                            // Cancelling can promote another queued package anywhere in the list,
                            // so case 2 refreshes everything.
                            updateManager.startUpdate(packageName,appBean);
                            refreshItem(position);//局部刷新.
                            break;
                        case 2://取消更新
                            updateManager.cancelUpdate(packageName,appBean);
                            notifyDataSetChanged();
                            break;
                        case 4://等待下载，点击后恢复成更新
                            // A waiting item goes back to 1 and leaves the queue, and no message
                            // is sent.
                            updateManager.resetStatus(packageName);
                            refreshItem(position);//局部刷新.
                            break;
                        case 3:
                            break;
                        case 5://打开
                            // Opening is requested from the connected device through
                            // ConnectionManager, not by launching anything locally.
                            AppOpenRequest request=new AppOpenRequest();
                            request.packageName=packageName;
                            ConnectionManager.getInstance().send(request);
                            break;
                    }

                }
            });
        }

        private void loadIcon(final int position, final AppViewHolder holder, String appIcon) {
            // The position tag lets a late loader callback draw only if this holder still shows
            // the same position. A recycled holder carries a different tag, so the bitmap is only
            // cached.
            holder.appIcon.setTag(position);
            // With an empty icon URL, the view's current image is left as it is.
            if (!TextUtils.isEmpty(appIcon)){
                Bitmap tempBmp=bitmapCache.get(position);
                if (tempBmp==null) {
                    holder.appIcon.setImageResource(R.mipmap.ic_launcher);
                    ImageLoader.withMemoryCache(UpdateAppListActivity.this).load(appIcon,
                            new ImageLoader.LoadCallback() {
                                @Override
                                public void onBitmapLoaded(Bitmap result) {
                                    // The bitmap is cached even when the holder has moved on, so
                                    // the next bind of this position skips the loader.
                                    bitmapCache.put(position,result);
                                    if (Integer.valueOf(position).equals(holder.appIcon.getTag())) {
                                        holder.appIcon.setImageBitmap(result);
                                    }
                                }
                            });
                }else {
                    holder.appIcon.setImageBitmap(tempBmp);
                }
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_update_applist,parent,false);
            return new AppViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // The count follows appList, which onSuccess replaces before calling
            // notifyDataSetChanged.
            return appList.size();
        }

        /**
         * Row views are looked up once when the row is inflated and reused on every bind.
         */
        public class AppViewHolder extends RecyclerView.ViewHolder {
            ImageView appIcon;
            TextView appName;
            TextView appScore;
            TextView appInfo;
            TextView actionButton;
            ProgressBar progressBar;

            public AppViewHolder(View itemView) {
                super(itemView);
                appIcon=(ImageView) itemView.findViewById(R.id.iv_icon_update_applist_item);
                appName=(TextView) itemView.findViewById(R.id.tv_name_update_applist_item);

                appScore=(TextView) itemView.findViewById(R.id.tv_score_update_applist_item);
                appInfo=(TextView) itemView.findViewById(R.id.tv_info_update_applist_item);
                actionButton=(TextView) itemView.findViewById(R.id.tv_start_update_applist_item);
                progressBar = (ProgressBar) itemView.findViewById(R.id.pb_update_applist_item);

            }
        }
    }

    @Override
    public boolean allowClick(int viewId) {
        switch (viewId) {
            case 53:
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("controlType", "24");
                    jsonObject.put("deviceId", DeviceIdUtil.getDeviceId(AppConfig.mContext));
                    jsonObject.put("deviceName", DeviceIdUtil.getDeviceName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 100:
                popupHelper.showAt(titleBar, 0, 0, NetworkUtils.isWifiConnected(UpdateAppListActivity.this));
                break;
        }
        return true;
    }

    /**
     * Values for EXTRA_FROM. Only FROM_APP and FROM_GAME cause loadUpdateList to send a request.
     */
    public static final int FROM_GAME=1;
    public static final int FROM_APP=2;
    public static final int FROM_HISTORY=3;
    public static final int FROM_HOME=4;
    public static final int FROM_SEARCH=5;

    /**
     * Intent extra keys that loadUpdateList reads.
     */
    public static final String EXTRA_FROM="extra_from";
    public static final String EXTRA_POST_JSON="extra_post_json";
}

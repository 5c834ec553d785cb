/*
 * Lists apps from an HTTP reply so the user can pick one to uninstall. A tap sends an uninstall
 * request for that app over ConnectionManager and opens NewControlActivity, and an APP_REMOVED
 * packet naming a package drops that app from the list. The activity registers as a message
 * listener in onCreate and removes itself in onDestroy. appList is the list handed to
 * UninstallAdapter and is changed in place before each notifyDataSetChanged.
 */
package com.ym.jitv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.litesuits.a.c_2;
import com.litesuits.a.d.c;
import com.litesuits.a.j.b.e;
import com.ym.jitv.Common.JsonUtils;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.AppFromTvModel;
import com.ym.jitv.Model.AppInfoModel;
import com.ym.jitv.R;
import com.ym.jitv.View.SearchControlPop;
import com.ym.jitv.View.titlebar.ClickFilter;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.MessageListener;
import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;
import com.ym.jitv.a.d.download.AppRemovedEvent;
import com.ym.jitv.a.d.message.InstalledAppEntry;
import com.ym.jitv.ui.adapter.UninstallAdapter;
import com.ym.jitv.ui.adapter.BaseRecyclerAdapter;
import com.ym.jitv.Common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class UninstallActivity extends AppCompatActivity implements HttpCallback, ClickFilter, MessageListener, BaseRecyclerAdapter.OnItemClickListener {

    private TitleBar titleBar;
    private List<AppInfoModel> appList;
    private UninstallAdapter appAdapter;
    private SearchControlPop popupMenu;
    private boolean popupShown;
    private View popAnchor;

    public UninstallActivity() {
        // Created here so initView can give the adapter a non-null, empty list before any reply
        // arrives.
        appList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall);
        popupMenu = new SearchControlPop(this);
        initView();
        initTitleBar();
        c_2 httpClient = BaseApplication.getInstance().getLiteHttp();
        // The reply comes back to onSuccess under typeCodeAppList; the null body is cast to e, the
        // body type the call takes.
        HttpHelper.requestWithBody(httpClient, ApiUrls.cachedBaseUrl + "/applist/test?uninstall=1", (e) null, ApiUrls.typeCodeAppList, this);
        ConnectionManager.getInstance().addMessageListener(this);
    }

    private void initTitleBar() {
        ImageView connState = new ImageView(this);
        RelativeLayout addLayout = (RelativeLayout) findViewById(R.id.rl_add_title_uninstall_app_ac);
        titleBar = new TitleBar.Builder(this)
                .withTitle("卸载")
                .addView(connState)
                .withConnStateImage(connState)
                .withBackground(R.color.titlebar_bg)
                .withClickFilter(this)
                .build();
        addLayout.addView(titleBar);
    }

    @Override
    protected void onDestroy() {
        ConnectionManager.getInstance().removeMessageListener(this);
        super.onDestroy();
    }

    private void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_uninstall_ac);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        appAdapter = new UninstallAdapter(appList);
        recyclerView.setAdapter(appAdapter);
        appAdapter.setOnItemClickListener(this);
        popAnchor = findViewById(R.id.view_show_pop_uninstall_ac);
    }

    @Override
    public void onSuccess(int requestCode, String data) {
        // Appends the parsed entries to appList. onFailure does nothing, so a failed request
        // leaves the list empty with no message.
        if (requestCode == ApiUrls.typeCodeAppList) {
            AppFromTvModel model = JsonUtils.fromJson(data, AppFromTvModel.class);
            appList.addAll(model.getData());
            appAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(int requestCode, c exception, int statusCode) {

    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        // position indexes appList directly, so it must follow the adapter's order. The screen
        // switches to NewControlActivity right away, without waiting for the removal to be
        // confirmed.
        AppInfoModel appInfoModel = appList.get(position);
        InstalledAppEntry req = new InstalledAppEntry();
        req.packageName = appInfoModel.packageName;
        req.appName = appInfoModel.appName;
        ConnectionManager.getInstance().send(req);
        Toast.makeText(this, "正在请求卸载" + appInfoModel.appName, Toast.LENGTH_SHORT).show();
        // 跳转到手控界面
        Intent intent = new Intent(this, NewControlActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
    }

    @Override
    public boolean allowClick(int location) {
        // Location 100 opens the search-control popup at popAnchor with the current Wi-Fi state;
        // returning true lets every click proceed.
        if (location == 100) {
            popupMenu.showAt(popAnchor, 0, 0,
                    NetworkUtils.isWifiConnected(this));
        }
        return true;
    }

    @Override
    public void onMessage(BasePacket packet) {
        // Only the first entry whose packageName matches is removed, and the method returns at
        // once, so index i stays valid after remove. Other packet types and a null package name
        // are ignored.
        if (packet.getControlType() == PacketFactory.APP_REMOVED) {
            String packageName = ((AppRemovedEvent) packet).getPackageName();
            if (packageName != null){
                for (int i = 0; i < appList.size(); i++) {
                    if (packageName.equals(appList.get(i).packageName)){
                        Toast.makeText(this, appList.get(i).appName+" 卸载成功！", Toast.LENGTH_SHORT).show();
                        appList.remove(i);
                        appAdapter.setApps(appList);
                        appAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

}

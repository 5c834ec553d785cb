/*
 * Keeps per-package update state for the update list and drives downloads by sending messages over
 * the shared connection. statusMap holds codes 1 to 5 and progressMap holds percentages.
 * downloadQueue orders started packages, and beanMap keeps their info. Only queue positions 0 to 2
 * are sent for download; later packages wait with status 4 until a completion or a cancel promotes
 * the entry at index 2. handleEvent applies incoming DownloadRequest and DownloadTask packets to
 * these maps, and onMessage then refreshes any registered adapter.
 */
package com.ym.jitv.ui;

import android.os.Handler;
import android.util.Log;

import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Model.CoolStartPoint;
import com.ym.jitv.Model.bean.AppInfoBean;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.MessageListener;
import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;
import com.ym.jitv.a.d.download.DownloadRequest;
import com.ym.jitv.a.d.download.DownloadTask;
import com.ym.jitv.a.d.message.AppDetailMessage;
import com.ym.jitv.a.d.message.PackageVersionMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UpdateAppManager implements MessageListener {


    private final String LOG_TAG = UpdateAppManager.class.getSimpleName();
    /**
     * Limit on active downloads; queue indexes 0 to 2 are the active ones.
     */
    private final int MAX_ACTIVE_COUNT=3;

    Handler mHandler;
    /**
     * Download percentage per package, from 0 to 100.
     */
    Map<String,Integer>progressMap;
    /**
     任务状态，1：更新，2：正在更新，3：完成更新,4:等待更新,5:打开.
     */
    Map<String,Integer>statusMap ;

    /**
     * 下载任务队列.
     */
    private LinkedList<String> downloadQueue;

    private static UpdateAppManager instance;
     /**
      * Holds the info for each queued package, so a promoted package can be sent by name alone.
      */
     private Map<String,AppInfoBean>beanMap;
    private UpdateAppManager(){
        mHandler=new Handler();
        progressMap=new HashMap<>();
        statusMap=new HashMap<>();
        downloadQueue=new LinkedList<>();
        beanMap=new HashMap<>();
        // The single instance registers itself as a listener once, when getInstance first creates
        // it.
        ConnectionManager.getInstance().addMessageListener(this);
    }

    @Override
    public void onMessage(BasePacket message) {
        // The maps are updated even when no screen is attached; only the refresh depends on the
        // adapter.
        handleEvent(message);
        if (adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }

    public static UpdateAppManager getInstance(){
        if (instance==null)
            instance=new UpdateAppManager();
        return instance;
    }

    public Map<String, Integer> getStatusMap() {
        return statusMap;
    }

    public void setStatusMap(Map<String, Integer> statusMap) {
        // The adapter reads through the getters, so a replaced map takes effect on its next bind.
        this.statusMap = statusMap;
    }

    public Map<String, Integer> getProgressMap() {
        return progressMap;
    }

    public void setProgressMap(Map<String, Integer> progressMap) {
        this.progressMap = progressMap;
    }

    private UpdateAppListActivity.UpdateAppAdapter adapter;

    public UpdateAppListActivity.UpdateAppAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(UpdateAppListActivity.UpdateAppAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Adds status 1 only for packages not yet known; existing states are kept. A package listed
     * twice gets a single entry.
     */
    public void initStatus(List<AppInfoBean>appList){
        for (AppInfoBean bean :appList){
            String packageName=bean.getPackageName();
            int status=1;
            if (statusMap.get(packageName)==null){
                status=1;
                statusMap.put(bean.getPackageName(),status);
            }
        }
    }

    /**
     * 开始单项更新.
     * @param packageName 包名
     */
    public void startUpdate(String packageName,AppInfoBean bean) {
        // Enqueuing first means the size includes this package. With three already queued, the
        // size becomes 4, which is over the limit, so the status is 4. With two queued, the size
        // becomes 3, so the status is 2 and a download message is sent. enqueue also resets
        // progress to 0.
        enqueue(packageName,bean);
        if (downloadQueue.size()>MAX_ACTIVE_COUNT){
            statusMap.put(packageName,4);
        }else {
            statusMap.put(packageName, 2);
            Log.e(LOG_TAG,"appinfo click: "+packageName);
            postDownloadEvent(bean);
        }
    }
    /**
     * 取消单项更新.
     * @param packageName 包名
     */
    public void cancelUpdate(String packageName,AppInfoBean bean) {


        // Removes the package from both the queue and beanMap, then resets its status to 1 and its
        // progress to 0.
        removeFromQueue(packageName);

        statusMap.put(packageName, 1);
        progressMap.put(packageName,0);

        // After cancelling, the connected side is sent the package's version code.
        postInstallEvent(bean);


        // After removal, if three or more remain, the entry at index 2 becomes active. For
        // example, cancelling b from [a,b,c,d] leaves [a,c,d], so d gets status 2 and a download
        // message.
        if (downloadQueue.size()>=MAX_ACTIVE_COUNT){

            String packageName2beStart=downloadQueue.get(MAX_ACTIVE_COUNT-1);
            statusMap.put(packageName2beStart,2);
            progressMap.put(packageName2beStart,0);
            Log.e(LOG_TAG,"appinfo clickCancel: "+packageName2beStart);
            // If beanMap has no entry, postDownloadEvent receives null and sends nothing.
            postDownloadEvent(beanMap.get(packageName2beStart));
        }
    }

    private void postInstallEvent(AppInfoBean bean){
        PackageVersionMessage message=new PackageVersionMessage();
        message.packageName=bean.getPackageName();
        message.versionCode=bean.getVersionCode();
        ConnectionManager.getInstance().send(message);
    }


    /**
     * 重置状态
     */
    public void resetStatus(String packageName) {
        // Used for waiting items: the package leaves the queue and is reset without sending any
        // message.
        removeFromQueue(packageName);
        statusMap.put(packageName, 1);
        progressMap.put(packageName,0);
    }



    private void removeFromQueue(String packageName){
        // LinkedList.remove(Object) drops only the first occurrence and does nothing if the name
        // is absent.
        downloadQueue.remove(packageName);
        beanMap.remove(packageName);
    }

    private void enqueue(String packageName,AppInfoBean bean){
        downloadQueue.add(packageName);
        beanMap.put(packageName,bean);
        progressMap.put(packageName,0);
    }


    private void postDownloadEvent(AppInfoBean bean){
        // A null bean is ignored, so no message is sent.
        if (bean!=null) {
            AppDetailMessage message = new AppDetailMessage();

            message.appId = bean.getAppId();
            message.appName = bean.getAppName();
            message.packageName = bean.getPackageName();
            message.versionCode = bean.getVersionCode();
            message.versionName = bean.getVersionName();
            message.appSize = bean.getAppSize();

            message.downloadUrl = bean.getDownloadUrl();
            ConnectionManager.getInstance().send(message);
        }
    }

    public void handleEvent(BasePacket message) {
        int controlType=message.getControlType();
        switch (controlType){
            case PacketFactory.DOWNLOAD_REQUEST:
                DownloadRequest request=(DownloadRequest)message;

                // For type 32, status 0 marks the download finished: progress 100, status 3, and
                // the next queued entry is promoted. Status 1 sets status 5. For other types,
                // status 1 reports an install start to the server.
                if (request.type==32){
                    if (request.status==0){//下载完成
                        removeFromQueue(request.packageName);
                        progressMap.put(request.packageName,100);
                        statusMap.put(request.packageName,3);

                        //开启之后的任务.
                        if (downloadQueue.size()>=MAX_ACTIVE_COUNT){
                            String packageName2beStart=downloadQueue.get(MAX_ACTIVE_COUNT-1);
                            statusMap.put(packageName2beStart,2);
                            progressMap.put(packageName2beStart,0);
                            postDownloadEvent(beanMap.get(packageName2beStart));
                        }
                    }else if (request.status==1){
                        statusMap.put(request.packageName,5);
                    }
                }else {
                    if (request.status==1){//安装开始
                        reportInstallStart(request);
                    }
                }

                break;
            case PacketFactory.DOWNLOAD_TASK:
                DownloadTask task=(DownloadTask)message;
                if (task.type==32){//应用
                    if (task.status==1){//正在下载.
                        // Progress is stored only for packages still queued, so late reports after
                        // a cancel or a finish do not overwrite the 0 or 100 already set.
                        if (downloadQueue.contains(task.packageName)) {
                            progressMap.put(task.packageName, task.progress);
                        }
                    }
                }
                break;
        }
    }

    private void reportInstallStart(DownloadRequest request) {
        // The static fields are assigned before getKeys and getParams are called. No callback is
        // passed, so the response is not handled.
        CoolStartPoint.appName=request.appName;
        CoolStartPoint.packName=request.packageName;

        HttpHelper.post(BaseApplication.getInstance().getLiteHttp(),
                "https://www.tvapp.example/jitvui/action/behavior/installApp.action",
                CoolStartPoint.getKeys(),
                CoolStartPoint.getParams("updata"), ApiUrls.typeCode12, null);
        Log.e("updata","updata====");
    }

    public void startAllUpdates(List<AppInfoBean>appList) {

        for (AppInfoBean bean:appList){
            String packageName=bean.getPackageName();
            // equals on the stored Integer means each bean must already have a status, which
            // initStatus provides for the loaded list. Only packages at status 1 are queued.
            if (statusMap.get(packageName).equals(1)) {
                enqueue(packageName,bean);
                if (downloadQueue.size()>MAX_ACTIVE_COUNT){//直接设置成等待下载
                    statusMap.put(packageName,4);
                }else {
                    statusMap.put(packageName,2);
                    Log.e(LOG_TAG,"appinfo onekey: "+packageName);
                    postDownloadEvent(bean);
                }
            }
        }
    }


    public void resumeQueued() {
        Iterator<Map.Entry<String, Integer>>iterator=statusMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, Integer> entry=iterator.next();
            // The Integer is unboxed for the comparison, so this compares values, not references.
            if (entry.getValue()==4){
                String packageName =entry.getKey();
                downloadQueue.remove(packageName);
                // put on an existing key changes only the value, not the map's structure, so the
                // loop's iterator stays valid.
                statusMap.put(packageName,1);
            }
        }
    }

    /**
     * 将完成更新的项恢复为可更新状态.
     */
    public void resetPendingStatus() {
        // Items at 3 go back to 1 so a reloaded list lets them be updated again; their progress
        // stays at 100.
        Log.e(LOG_TAG,"start");
        Iterator<Map.Entry<String, Integer>>iterator=statusMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, Integer> entry=iterator.next();
            if (entry.getValue()==3){
                String packageName=entry.getKey();
                statusMap.put(packageName,1);
            }
        }
        Log.e(LOG_TAG,"end");
    }
}

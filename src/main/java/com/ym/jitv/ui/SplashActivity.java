/*
 * Start-up screen that prepares device, storage and server state and then moves on to the next
 * screen. onCreate starts a permission chain: phone state, then location, then storage. Each step
 * moves on whether the permission is granted or denied, and the last step calls gotoNextPage,
 * which opens MainActivity or TiroRecommendActivity after a delay. Alongside the chain it starts a
 * UdpGameReceiver and JIService, adds a GLSurfaceView whose renderer reports GPU info, and
 * requests the box list. Both HTTP replies come back through onSuccess and onFailure, told apart
 * by request code.
 */
package com.ym.jitv.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.litesuits.a.d.c;
import com.ym.jitv.Common.ActivityUtils;
import com.ym.jitv.Common.BoxRegistry;
import com.ym.jitv.Common.DeviceInfo;
import com.ym.jitv.Common.PhoneInfo;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.SoundPlayer;
import com.ym.jitv.Common.base.AppInfoUploader;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.base.BaseHttpActivity;
import com.ym.jitv.Common.cache.UserLoginCache;
import com.ym.jitv.Common.device.BoxInfoManager;
import com.ym.jitv.Common.storage.FileManager;
import com.ym.jitv.Common.util.AppStorage;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Http.net.UdpGameReceiver;
import com.ym.jitv.Model.BoxListServer;
import com.ym.jitv.R;
import com.ym.jitv.ui.Service.JIService;
import com.ym.jitv.ui.tiro.TiroRecommendActivity;
import com.ym.util.Logger;
import com.ym.a.a.render.GlInfoListener;
import com.ym.a.a.render.SurfaceInfoRenderer;

import java.io.File;

public class SplashActivity extends BaseHttpActivity implements GlInfoListener, HttpCallback {

    private final String LOG_TAG = "SplashActivity";
    SurfaceInfoRenderer renderer = new SurfaceInfoRenderer();
    GLSurfaceView glView;
    private RelativeLayout rootLayout;

    /**
     * Request codes for the three permission prompts; onRequestPermissionsResult switches on them
     * to pick which step of the chain comes next.
     */
    private final int requestCodeLocation = 1;
    private final int requestCodePhoneState = 2;
    private final int requestCodeStorage = 3;

    /**
     * Created with the activity on the UI thread; it delays the navigation in gotoNextPage.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateStub(R.layout.activity_splash);

        rootLayout = (RelativeLayout) findView(R.id.layout);
        // The chain starts before initData. When every permission is already granted, the delayed
        // navigation is queued before the GL view and the box-list request are set up.
        checkPhonePermission();

        UdpGameReceiver.getInstance(10033).startReceiving();

        Intent intentService = new Intent(this, JIService.class);
        this.startService(intentService);
        initData();
    }

    /**
     * The GL view exists so the renderer runs and reports its info. setEGLConfigChooser(false)
     * asks for a config without a depth buffer, and onRendererInfo removes the view again.
     */
    private void initGlView() {
        renderer.setCallback(this);
        glView = new GLSurfaceView(this);
        glView.setEGLConfigChooser(false);
        glView.setRenderer(renderer);
        rootLayout.addView(glView);
    }

    private void initData() {
        BaseApplication.launchFlag = 0;
        initGlView();
        bindUserMobile();
        SoundPlayer.getInstance(this).refreshSoundEnabled();
        // 预加载
        requestGet("https://www.tvservice.example/jitvui/action/mobile/box/list.action",
                ApiUrls.typeCode7,
                SplashActivity.this);
    }

    /**
     * A logged-in mobile sets up per-user storage paths. With a null or empty mobile, only the
     * common directories are created.
     */
    private void bindUserMobile() {
        String bindMobile = UserLoginCache.getInstance().getCurrentLogin().mobile;

        if (!TextUtils.isEmpty(bindMobile)) {
            AppStorage.getInstance().initPaths(bindMobile);
        } else {
            AppStorage.getInstance().createCommonDirs();
        }
    }

    /**
     * If granted, PhoneInfo and DeviceInfo are set up and the chain goes straight to location.
     * Otherwise it waits for onRequestPermissionsResult with requestCodePhoneState.
     */
    private void checkPhonePermission() {
        int hasPhoneReadState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (hasPhoneReadState == PackageManager.PERMISSION_GRANTED) {
            PhoneInfo.init(this);
            DeviceInfo.init(this);
            checkLocationPermission();
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    requestCodePhoneState
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An empty grantResults, as when a prompt is cancelled, counts as denied. Every case
        // continues the chain, so the user always reaches the next screen. Only grantResults[0] is
        // checked, which for the location prompt is ACCESS_FINE_LOCATION.
        switch (requestCode) {
            case requestCodeLocation: {
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "获取地理位置信息失败，请在权限设置中打开", Toast.LENGTH_SHORT).show();
                }
                checkStoragePermission();
            }
            break;

            case requestCodePhoneState: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhoneInfo.init(this);
                    DeviceInfo.init(this);
                    // The push SDK is initialized only here, after a granted phone-state prompt.
                    PushManager.getInstance().initialize(BaseApplication.getInstance());
                } else {
                    Toast.makeText(this, "读取手机信息失败，请在权限设置中打开", Toast.LENGTH_SHORT).show();
                }
                checkLocationPermission();
            }
            break;

            case requestCodeStorage:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gotoNextPage();
                } else {
                    Toast.makeText(this, "读写SD卡失败，请在权限设置中打开", Toast.LENGTH_SHORT).show();
                    gotoNextPage();
                }
                break;

            default:
                break;
        }
    }

    private void checkLocationPermission() {
        // app上报push推送设备信息: both phone-state paths come here once PhoneInfo is set up (or denied).
        String url = "https://www.tvservice.example/jitvui/action/DeviceRegister/addOrUpDeviceRegisterByDeviceId.action?deviceId=" + PhoneInfo.deviceId + "&deviceType=android";
        // The request code is the String.hashCode of the registration URL. onSuccess and onFailure
        // compare against the hashCode of the same literal, so the literals must stay identical or
        // replies go unmatched.
        requestGet(url, "https://www.tvservice.example/jitvui/action/DeviceRegister/addOrUpDeviceRegisterByDeviceId.action".hashCode(), this);
        int hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasLocationPermission == PackageManager.PERMISSION_GRANTED) {
            checkStoragePermission();
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    requestCodeLocation);
        }
    }

    @Override
    public void onSuccess(int requestCode, String data) {
        // Each box is stored twice: in BoxRegistry, and as a device BoxInfo keyed by id in
        // BoxInfoManager. The device search starts only after both are filled, and it also starts
        // when the list is null.
        if (requestCode == ApiUrls.typeCode7 /* 整体预加载 */) {
            BoxListServer boxListServer = new com.google.gson.Gson().fromJson(data, BoxListServer.class);
            Logger.debug("SplashActivity: 已获取盒子列表：" + boxListServer.toString());
            if (boxListServer.list != null) {
                for (int i = 0; i < boxListServer.list.size(); i++) {
                    BoxListServer.BoxInfo boxInfo = boxListServer.list.get(i);
                    BoxRegistry.registerBox(boxInfo);

                    com.ym.jitv.Common.device.BoxInfo info = new com.ym.jitv.Common.device.BoxInfo();
                    info.setBoxId(boxInfo.id);
                    info.setBoxName(boxInfo.name);
                    info.setCanPush(boxInfo.canPush);
                    info.setPort(boxInfo.port);
                    BoxInfoManager.setBoxInfo(boxInfo.id, info);
                }
            }
            SearchDeviceManager.getInstance(this).startSearch();

        } else if (requestCode == "https://www.tvservice.example/jitvui/action/DeviceRegister/addOrUpDeviceRegisterByDeviceId.action".hashCode()) {
            Logger.i(LOG_TAG, "上传push设备信息： " + data);
        }
    }

    @Override
    public void onFailure(int requestCode, c exception, int statusCode) {
        if (requestCode == ApiUrls.typeCode7) {
            // On a failed box-list request the stack trace is printed, and no device search is
            // started.
            exception.printStackTrace();
        } else if (requestCode == "https://www.tvservice.example/jitvui/action/DeviceRegister/addOrUpDeviceRegisterByDeviceId.action".hashCode()) {
            Logger.i(LOG_TAG, "上传push设备信息失败");
        }
    }

    private void checkStoragePermission() {
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
            gotoNextPage();
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCodeStorage
            );
        }
    }

    /**
     * tiro.txt is checked inside the runnable, 1500 ms after the call, not when the File is built.
     * If the file exists, MainActivity opens; otherwise TiroRecommendActivity opens.
     */
    private void gotoNextPage() {
        final File tiroFile = new File(FileManager.getNotesDir(BaseApplication.getInstance()),
                "tiro.txt");

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tiroFile.exists()) {
                    ActivityUtils.startActivity(SplashActivity.this, MainActivity.class, true);
                } else {
                    ActivityUtils.startActivity(SplashActivity.this, TiroRecommendActivity.class, true);
                }
            }
        }, 1500L);

    }

    @Override
    public void onRendererInfo(final String info) {
        try {
            // Removing the view and storing the GPU info both run on the UI thread through
            // runOnUiThread, since the renderer callback need not arrive there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rootLayout.removeView(glView);
                    AppInfoUploader.setGpuInfo(info);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

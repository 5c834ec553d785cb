/*
 * Settings screen with six on/off switches, each stored as a boolean in the default
 * SharedPreferences, plus a cache size row and a version check. onResume reads every key and
 * paints the matching toggle icon. Each tap in onClick reads the stored value again, saves its
 * negation and repaints, so the stored preference, not the boolean fields, decides the state. The
 * new-notice switch also reports push status to the server and shows or hides the shake and voice
 * rows. Version checks and cache cleaning report through DialogSeting dialogs made by showDialog,
 * which replaces the settingDialog field on every call.
 */
package com.ym.jitv.ui;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.a.c_2;
import com.litesuits.a.d.c;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.PhoneInfo;
import com.ym.jitv.Common.base.AppVersion;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.base.JsonUtils;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Common.util.SwitchPrefs;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.UpdateModel;
import com.ym.jitv.Model.VibratorManager;
import com.ym.jitv.R;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.ui.Dialog.DialogSeting;
import com.ym.jitv.ui.base.BaseActivity;
import com.ym.util.CacheUtil;

import java.util.ArrayList;
import java.util.List;

public class SetActivity extends BaseActivity implements View.OnClickListener {

    private ImageView shakeToggle;
    private ImageView voiceToggle;
    private ImageView newNoticeToggle;
    private ImageView vibratorToggle;
    private ImageView voiceRemindToggle;
    private ImageView lockScreenToggle;

    /**
     * Hold the values from the last read or tap; onClick reloads each one from preferences before
     * flipping it.
     */
    private boolean newNoticeOn;
    private boolean voiceRemindOn;
    private boolean vibratorOn;
    private boolean lockScreenOn;
    private boolean shakeOn;
    private boolean voiceOn;

    /**
     * Keys in the default SharedPreferences. A renamed key reads as unset, and getPrefBoolean
     * turns unset into true.
     */
    private String newNoticeKey = "NEWNOTICE";
    private String voiceRemindKey = "VOICEREMIND";
    private String vibratorKey = "VIBRATOR";
    private String lockScreenKey = "LOCKSCREEN";
    private String voiceKey = "VOICE";
    private String shakeKey = "SHAKE";

    private TextView versionText;
    private TextView cacheText;
    private RelativeLayout cleanCacheLayout;
    private RelativeLayout versionLayout;
    private DialogSeting settingDialog;

    private TextView voiceRemindTitle;
    private TextView vibratorTitle;
    private TextView lockScreenTitle;
    private TextView newNoticeTitle;
    private TextView voiceTitle;
    private TextView shakeTitle;
    private TextView cacheTitle;
    private TextView versionTitle;
    private RelativeLayout shakeLayout;
    private RelativeLayout voiceLayout;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_set;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    /**
     * Routes taps on the six toggles, the version text and the cache and version rows to this
     * activity. The shake and voice row layouts are kept so their visibility can follow the
     * new-notice switch.
     */
    @Override
    protected void initView() {
        this.cacheText = (TextView) findViewById(R.id.tv_cache);
        this.versionText = (TextView) findViewById(R.id.tv_version);
        this.cacheTitle = (TextView) findViewById(R.id.tv_cache_title);
        this.versionTitle = (TextView) findViewById(R.id.tv_version_title);
        this.lockScreenTitle = (TextView) findViewById(R.id.tv_lockScreen_title);
        this.voiceRemindTitle = (TextView) findViewById(R.id.tv_voiceRemind_title);
        this.voiceTitle = (TextView) findViewById(R.id.tv_voice_title);
        this.vibratorTitle = (TextView) findViewById(R.id.tv_vibrator_title);
        this.shakeTitle = (TextView) findViewById(R.id.tv_shake_title);

        this.shakeToggle = (ImageView) findViewById(R.id.iv_shake_tooggen);
        this.voiceToggle = (ImageView) findViewById(R.id.iv_voice_tooggen);
        this.newNoticeToggle = (ImageView) findViewById(R.id.iv_newNotice_tooggen);
        this.vibratorToggle = (ImageView) findViewById(R.id.iv_vibrator_tooggen);
        this.newNoticeTitle = (TextView) findViewById(R.id.tv_newNotice_title);
        this.voiceRemindToggle = (ImageView) findViewById(R.id.iv_voiceRemind_tooggen);
        this.lockScreenToggle = (ImageView) findViewById(R.id.iv_lockScreen_tooggen);
        shakeLayout = (RelativeLayout) findViewById(R.id.rlt_shake);
        voiceLayout = (RelativeLayout) findViewById(R.id.rlt_voice);

        this.cleanCacheLayout = (RelativeLayout) findViewById(R.id.rlt_set_cleanCache);
        this.versionLayout = (RelativeLayout) findViewById(R.id.rlt_set_version);

        shakeToggle.setOnClickListener(this);
        voiceToggle.setOnClickListener(this);
        newNoticeToggle.setOnClickListener(this);
        vibratorToggle.setOnClickListener(this);
        voiceRemindToggle.setOnClickListener(this);
        lockScreenToggle.setOnClickListener(this);
        versionText.setOnClickListener(this);
        cleanCacheLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
    }

    /**
     * Every switch is reloaded on each resume, so a value changed while the screen was hidden
     * shows again. A key never written reads as true, so a fresh install shows all six switches
     * on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        newNoticeOn = getPrefBoolean(newNoticeKey);
        setToggleImage(newNoticeToggle, newNoticeOn);
        // The shake and voice rows are visible only while new notices are on, the same rule
        // onClick applies when that switch flips.
        if(newNoticeOn){
            shakeLayout.setVisibility(View.VISIBLE);
            voiceLayout.setVisibility(View.VISIBLE);
        }else {
            shakeLayout.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
        }
        lockScreenOn = getPrefBoolean(lockScreenKey);
        setToggleImage(lockScreenToggle, lockScreenOn);

        vibratorOn = getPrefBoolean(vibratorKey);
        setToggleImage(vibratorToggle, vibratorOn);

        voiceRemindOn = getPrefBoolean(voiceRemindKey);
        setToggleImage(voiceRemindToggle, voiceRemindOn);

        shakeOn = getPrefBoolean(shakeKey);
        setToggleImage(shakeToggle, shakeOn);

        voiceOn = getPrefBoolean(voiceKey);
        setToggleImage(voiceToggle, voiceOn);
    }

    /**
     * The loop bound 8 matches the eight add calls. Adding a title without raising the bound
     * leaves it plain, and removing one makes get throw IndexOutOfBoundsException.
     */
    private void boldTitles() {
        List<TextView> textList = new ArrayList<>();
        textList.add(voiceRemindTitle);
        textList.add(newNoticeTitle);
        textList.add(shakeTitle);
        textList.add(voiceTitle);
        textList.add(vibratorTitle);
        textList.add(lockScreenTitle);
        textList.add(versionTitle);
        textList.add(cacheTitle);
        for (int i = 0; i < 8; i++) {
            boldText(textList.get(i));
        }
    }

    private void boldText(TextView text) {
        text.getPaint().setFakeBoldText(true);
    }

    @Override
    protected View createTitleBarView() {
        return new TitleBar.Builder(this)
                .withTitle("设置")
                .withBackground(R.color.titlebar_bg)
                .build();
    }

    @Override
    protected void initData() {
        // If CacheUtil throws, the stack trace is printed and the cache text keeps its layout
        // value.
        versionText.setText(R.string.version_text);
        try {
            cacheText.setText(CacheUtil.getFolderSizeText(getCacheDir()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View view, int id) {
        // Each toggle case reads the stored flag, saves its negation, then paints the icon for the
        // negated value. Example: VIBRATOR stored as true, a tap saves false and shows
        // icon_seting_close. Reading from preferences rather than the field keeps the switch right
        // even if the value changed since onResume.
        switch (id) {
            case R.id.iv_voiceRemind_tooggen:
                // Set on every tap of this switch, before the flip, whichever way it goes.
                SwitchPrefs.voiceRemindHandled = true;
                voiceRemindOn = getPrefBoolean(voiceRemindKey);
                if (voiceRemindOn) {
                }
                savePrefBoolean(voiceRemindKey, !voiceRemindOn);
                setToggleImage(voiceRemindToggle, !voiceRemindOn);
                break;
            case R.id.iv_newNotice_tooggen:

                newNoticeOn = getPrefBoolean(newNoticeKey);
                c_2 httpClient = BaseApplication.getInstance().getLiteHttp();
                // The server is told the new state: "noPush" if notices are on now, "Push"
                // otherwise, both with PhoneInfo.deviceId and typeCode13. The callback is null, so
                // the preference is flipped and saved whatever the request's outcome.
                if (newNoticeOn) {
                    HttpHelper.requestWithParams(
                            httpClient,
                            "https://www.tvservice.example/jitvui/action/updateStatus.action",
                            new String[]{"deviceId", "status"},
                            new String[]{PhoneInfo.deviceId, "noPush"},
                            ApiUrls.typeCode13,
                            null
                    );
                    shakeLayout.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.GONE);
                } else {
                    HttpHelper.requestWithParams(
                            httpClient,
                            "https://www.tvservice.example/jitvui/action/updateStatus.action",
                            new String[]{"deviceId", "status"},
                            new String[]{PhoneInfo.deviceId, "Push"},
                            ApiUrls.typeCode13,
                            null
                    );
                    shakeLayout.setVisibility(View.VISIBLE);
                    voiceLayout.setVisibility(View.VISIBLE);
                }
                savePrefBoolean(newNoticeKey, !newNoticeOn);
                setToggleImage(newNoticeToggle, !newNoticeOn);
                break;
            case R.id.iv_voice_tooggen:
                voiceOn = getPrefBoolean(voiceKey);
                if (voiceOn) {
                }
                savePrefBoolean(voiceKey, !voiceOn);
                setToggleImage(voiceToggle, !voiceOn);
                break;
            case R.id.iv_shake_tooggen:
                shakeOn = getPrefBoolean(shakeKey);
                // vibrate(70) plays only when the switch goes from off to on; turning it off stays
                // silent. The vibrator switch below follows the same rule.
                if (!shakeOn) {
                    VibratorManager.getInstace(AppConfig.mContext).vibrate(70);
                }
                savePrefBoolean(shakeKey, !shakeOn);
                setToggleImage(shakeToggle, !shakeOn);
                break;
            case R.id.iv_vibrator_tooggen:
                vibratorOn = getPrefBoolean(vibratorKey);
                if (!vibratorOn) {
                    VibratorManager.getInstace(AppConfig.mContext).vibrate(70);
                }
                savePrefBoolean(vibratorKey, !vibratorOn);
                setToggleImage(vibratorToggle, !vibratorOn);
                break;
            case R.id.iv_lockScreen_tooggen:
                lockScreenOn = getPrefBoolean(lockScreenKey);
                if (lockScreenOn) {
                }
                savePrefBoolean(lockScreenKey, !lockScreenOn);
                setToggleImage(lockScreenToggle, !lockScreenOn);
                break;

            case R.id.rlt_set_version:
                // Shows a checking dialog. After 1000 ms on a Handler bound to the UI thread,
                // checkVersion runs unless the dialog then held in settingDialog has
                // updateRequested set. Because showDialog replaces the field, the flag checked
                // belongs to the newest dialog shown.
                showDialog("正在检查新版本..");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!settingDialog.updateRequested) {
                            checkVersion();
                        }
                    }
                }, 1000);
                break;
            case R.id.rlt_set_cleanCache:
                // The cache is cleared only when READ_EXTERNAL_STORAGE is granted, and the size
                // text is then recomputed from getCacheDir(). If the permission is denied, a toast
                // asks the user to allow storage access, and nothing is cleared.
                int hasReadPermission = ContextCompat.checkSelfPermission(AppConfig.mContext,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                if (hasReadPermission == PackageManager.PERMISSION_GRANTED) {
                    CacheUtil.clearAppCache(AppConfig.mContext);
                    showDialog("成功清理缓存！");
                    try {
                        cacheText.setText(CacheUtil.getFolderSizeText(getCacheDir()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(AppConfig.mContext, "权限不足，请到手机设置-权限管理-允许读写存储", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Fetches the latest version info with request code 1 and compares its versionCode to the
     * installed one. On success or failure, the checking dialog held in settingDialog is dismissed
     * before the result dialog replaces it. No download starts here.
     */
    private void checkVersion(){
        HttpHelper.request(BaseApplication.getInstance().getLiteHttp(),
                "https://www.tvservice.example/jitvui/version/getLatestVersion.action",
                1,
                new HttpCallback() {
                    @Override
                    public void onSuccess(int requestCode, String data) {
                        UpdateModel updateModel = JsonUtils.fromJson(data, UpdateModel.class);
                        String newestVersionName = updateModel.getInfo().getVersionName();
                        int newestVersionCode = updateModel.getInfo().getVersionCode();
                        settingDialog.dismissAllowingStateLoss();
                        // Equal or lower counts as current. Example: server 12 and installed 12
                        // gives "已经是最新版本"; server 13 gives "检查到最新版本" followed by the server's
                        // versionName.
                        if (newestVersionCode <= AppVersion.getVersionCode(AppConfig.mContext)) {
                            showDialog("已经是最新版本");
                        } else {
                            showDialog("检查到最新版本"+newestVersionName);
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, c exception, int statusCode) {
                        // Any failure gives the same retry message; the exception and status code
                        // are not used.
                        settingDialog.dismissAllowingStateLoss();
                        showDialog("检查更新失败,请稍后重试");
                    }
                });
    }

    private void setToggleImage(ImageView image, boolean status) {
        if (status) {
            image.setImageResource(R.mipmap.icon_seting_open);
        } else {
            image.setImageResource(R.mipmap.icon_seting_close);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Creates a fresh DialogSeting per message and stores it in settingDialog, so only the latest
     * dialog can be dismissed through the field. commitAllowingStateLoss lets the add go through
     * even after the activity state is saved, for example when the delayed check or the HTTP reply
     * arrives while the screen is closing. The cost is that the dialog is not restored.
     */
    public void showDialog(String text) {
        settingDialog = new DialogSeting();
        settingDialog.setText(text);
        getSupportFragmentManager().beginTransaction().add(settingDialog, "").commitAllowingStateLoss();
    }

    // 如果value为空，则返回true
    private boolean getPrefBoolean(String key) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        return defaultSharedPreferences.getBoolean(key, true);
    }

    /**
     * commit() writes synchronously, so a getPrefBoolean right after it sees the new value.
     */
    private void savePrefBoolean(String key, boolean b) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putBoolean(key, b);
        edit.commit();
    }

}

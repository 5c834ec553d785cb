/*
 * Shows screen captures from the connected box in a pager, takes new captures over HTTP, and
 * shares the current one. A tap on the capture button runs onClick, which checks the box IP,
 * storage permission, box id and isCapturing before starting CaptureScreenTask. The task asks the
 * box for a capture, downloads and saves it, then posts a refresh. Every view change goes through
 * mHandler by msg.what, and each CapturePagerAdapter constructor posts the message that enables or
 * disables sharing. Fragments report page moves through ObservableSubject into update, and the
 * hasNew preference keeps the new-capture marker shown until the gallery opens.
 */
package com.ym.jitv.ui.capture;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.b.c;
import com.umeng.socialize.media.i;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.util.DateFormatter;
import com.ym.jitv.Common.util.ImageLoader;
import com.ym.jitv.Common.util.MediaUtils;
import com.ym.jitv.Common.util.Observer;
import com.ym.jitv.Common.util.ObservableSubject;
import com.ym.jitv.Http.net.HttpUtils;
import com.ym.jitv.R;
import com.ym.jitv.ShareToastListener;
import com.ym.jitv.View.dialog.ConnectionTimeoutDialog;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.a.d.message.PingMessage;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Registers itself as an observer in onCreate and unregisters in onDestroy, so update only reaches
 * it while it exists.
 */
public class ScreenCaptureActivity extends FragmentActivity implements Observer {

    private String TAG = "ScreenCaptureActivity";
    private ViewPager viewPager;
    private View tipsView;
    private View captureTipsView;
    private ImageView sinaIcon;
    private ImageView wechatCircleIcon;
    private ImageView wechatIcon;
    private ImageView qqIcon;
    private Button galleryButton;
    private ImageView shareIcon;
    /**
     * Applies all view changes by msg.what: 0 rebuilds the pager at page 0, 1 rebuilds it at the
     * page in msg.obj, 2 shows the disconnected page, 3 disables sharing, 4 enables it, and 5
     * shows the unsupported-box dialog.
     */
    private Handler mHandler;
    /**
     * Replaced on every refresh; share reads the current image path from whichever adapter is
     * installed.
     */
    private CapturePagerAdapter pagerAdapter;
    private ShareAction shareAction;
    /**
     * Set in onPreExecute and cleared in onCaptureFinished, both on the main thread; onClick
     * checks it so a second tap cannot start a second task while one runs.
     */
    private volatile boolean isCapturing;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_capture_pager);
        shareAction = new ShareAction(this).withTitle("9i看点-截屏分享").withText("9i看点-截屏分享")
                .setCallback(new ShareToastListener());
        sinaIcon = (ImageView) findViewById(R.id.icon_sina);
        wechatCircleIcon = (ImageView) findViewById(R.id.icon_wechat_circle);
        wechatIcon = (ImageView) findViewById(R.id.icon_wechat);
        qqIcon = (ImageView) findViewById(R.id.icon_qq);
        galleryButton = (Button) findViewById(R.id.gallery);
        shareIcon = (ImageView) findViewById(R.id.icon_share);
        tipsView = findViewById(R.id.tips);
        captureTipsView = findViewById(R.id.capture_tips);
        // Paired with removeObserver in onDestroy; update then turns page numbers and refresh
        // requests into handler messages.
        ObservableSubject.getInstance().addObserver(this);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // A Handler built without a Looper binds to the thread running onCreate, the main thread,
        // so every case below touches views on the UI thread. It must exist before the first
        // CapturePagerAdapter is built, because the adapter constructor posts through it.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Reloads the saved image paths and always lands on the first page; used after
                    // a capture finishes, whether it succeeded or failed.
                    case 0:
                        // 刷新
                        pagerAdapter = new CapturePagerAdapter(getSupportFragmentManager(), MediaUtils
                                .getImagePaths());
                        viewPager.setAdapter(pagerAdapter);
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.setCurrentItem(0);
                        break;
                    // msg.obj is a boxed Integer from update or onActivityResult, unboxed by the
                    // cast below. For example, tapping next on page 2 notifies 3 and this case
                    // shows page 3; ViewPager clamps an index outside 0 to count-1.
                    case 1:
                        // 刷新
                        pagerAdapter = new CapturePagerAdapter(getSupportFragmentManager(), MediaUtils
                                .getImagePaths());
                        viewPager.setAdapter(pagerAdapter);
                        pagerAdapter.notifyDataSetChanged();
                        if (msg.obj != null) {
                            viewPager.setCurrentItem((int) msg.obj);
                        } else {
                            viewPager.setCurrentItem(0);
                        }
                        break;
                    // A one-item list whose only entry is "disconnected" makes the adapter post
                    // message 3 and makes ScreenCaptureFragment show its disconnected view instead
                    // of an image.
                    case 2:
                        // show disconnected
                        ArrayList<String> list = new ArrayList<>();
                        list.add("disconnected");
                        pagerAdapter = new CapturePagerAdapter(getSupportFragmentManager(), list);
                        viewPager.setAdapter(pagerAdapter);
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.setCurrentItem(0);
                        break;
                    // The gallery button stays visible and enabled here, so saved captures can
                    // still be browsed while sharing is off.
                    case 3:
                        // show tips, disable sharing
                        sinaIcon.setEnabled(false);
                        wechatCircleIcon.setEnabled(false);
                        wechatIcon.setEnabled(false);
                        qqIcon.setEnabled(false);
                        galleryButton.setEnabled(true);
                        shareIcon.setEnabled(false);
                        tipsView.setVisibility(View.VISIBLE);
                        galleryButton.setVisibility(View.VISIBLE);
                        break;
                    // Sent by the adapter whenever its first item is a real image path.
                    case 4:
                        // hide tips, enable sharing
                        tipsView.setVisibility(View.INVISIBLE);
                        galleryButton.setVisibility(View.VISIBLE);
                        sinaIcon.setEnabled(true);
                        wechatCircleIcon.setEnabled(true);
                        wechatIcon.setEnabled(true);
                        qqIcon.setEnabled(true);
                        galleryButton.setEnabled(true);
                        shareIcon.setEnabled(true);
                        break;
                    // Sent by onClick when the current box id is not 1; the positive button and
                    // cancelling both only dismiss the dialog.
                    case 5:
                        // box does not support screen capture
                        ConnectionTimeoutDialog.ConnectionTimeoutBuilder b = new ConnectionTimeoutDialog
                                .ConnectionTimeoutBuilder(ScreenCaptureActivity.this);
                        b.setTitle("提示")
                                .setMessage1("亲~目前只支持在小米盒子上进行截屏，以后我们会改进适配其他机型哦~")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        Dialog d = b.create();
                        // The window animation is set on the created dialog before show so it
                        // applies when the dialog is dismissed.
                        d.getWindow().setWindowAnimations(R.style.Update_Download_Dimiss);
                        d.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                        d.show();
                        break;
                    default:
                        break;
                }
            }

        };


        // An empty list makes the constructor add a "" placeholder and post message 3, so the
        // screen opens on one blank gray page with sharing disabled until a refresh.
        pagerAdapter = new CapturePagerAdapter(getSupportFragmentManager(), new ArrayList<String>());

        viewPager.setAdapter(pagerAdapter);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ObservableSubject.getInstance().removeObserver(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Passing 0 for both animations suppresses the transition animation when the activity
        // comes back.
        overridePendingTransition(0, 0);
        // hasNew is written true after a successful capture and false when the gallery opens, so
        // each resume shows the marker only while an unseen capture exists.
        boolean hasNew=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hasNew",false);
        if(hasNew)
        {
            captureTipsView.setVisibility(View.VISIBLE);
        }
        else
        {
            captureTipsView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Clears hasNew and hides the marker before leaving, then hands the current pager index to the
     * grid activity as "lastItemVisible".
     */
    public void startGallery(View view) {
        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(this).edit();
        settings.putBoolean("hasNew",false);
        settings.apply();
        captureTipsView.setVisibility(View.INVISIBLE);
        Intent intent = new Intent(this, ScreenCaptureGridActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("lastItemVisible", viewPager.getCurrentItem());
        intent.putExtras(bundle);
        startActivity(intent);

    }

    public void connected(View view) {
    }


    /**
     * The constructor keeps the caller's list rather than a copy and may add to it; the message it
     * posts is handled after the current handler case finishes.
     */
    private class CapturePagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<String> items;

        public ArrayList<String> getItems() {
            return items;
        }

        public CapturePagerAdapter(FragmentManager fm, ArrayList<String> list) {
            super(fm);
            items = list;
            Message msg = mHandler.obtainMessage();
            // Example: an empty list becomes [""], getCount returns 1, and message 3 disables
            // sharing.
            if (items.isEmpty()) {
                items.add("");
                msg.what = 3;
            } else {
                // A list starting with "disconnected" also disables sharing; any other first entry
                // counts as a real image and posts 4.
                if (items.get(0).equals("disconnected")) {
                    msg.what = 3;
                } else {
                    msg.what = 4;
                }
            }
            msg.sendToTarget();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The list size goes to each page so the fragment can hide its next arrow on the last
            // page.
            return ScreenCaptureFragment.newInstance(items.get(position), position,
                    items.size());
        }
    }


    /**
     * Run with the capture button as its only parameter. onPreExecute and onPostExecute run on the
     * main thread and doInBackground on a worker thread, so the network calls stay off the UI
     * thread.
     */
    class CaptureScreenTask extends AsyncTask<View, Void, String> {
        /**
         * The capture button passed to execute, kept so onCaptureFinished can re-enable it and
         * restore its label.
         */
        View targetView;

        @Override
        protected String doInBackground(View... params) {
            return captureScreen(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onCaptureFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isCapturing = true;
        }

        protected String captureScreen(View... params) {
            targetView = params[0];
            String url = null;
            try {
                // Asks the box at its current IP on port 6095 to take a capture; the JSON answer
                // must hold data.url, which is then downloaded.
                String httpUrl = String.format("http://%s:6095/controller?action=capturescreen", SearchDeviceManager
                        .currentBox.getIp());
                byte[] data = HttpUtils.post(httpUrl, null);
                JSONObject c = new JSONObject(new String(data));
                // Any failure (request, answer, download or save) throws and null is returned, so
                // only a saved capture counts as success.
                url = c.getJSONObject("data").getString("url");
                byte[] imgdata = HttpUtils.get(url);
                // The quoted IMG is a literal, followed by the date and time to the second, giving
                // names such as IMG_yyyyMMdd_HHmmss.
                String filename = DateFormatter.formatTime("'IMG'_yyyyMMdd_HHmmss", System.currentTimeMillis());
                // The save directory is made sure of first, and the path is registered before the
                // bytes are written.
                MediaUtils.ensureSaveDirectory();
                MediaUtils.addImagePath(filename);
                MediaUtils.saveImage(getContentResolver(), filename, System.currentTimeMillis(), null, 0,
                        imgdata, 0 ,0);

            } catch (Exception e) {
                e.printStackTrace();
                url = null;
            }
            return url;
        }

        /**
         * The order is: clear isCapturing, post refresh 0, restore the button, ping the box, then
         * report. The refresh and button restore happen on both success and failure.
         */
        protected void onCaptureFinished(String url) {
            super.onPostExecute(url);
            isCapturing = false;
            // after finished refresh.
            Message msg = mHandler.obtainMessage();
            msg.what = 0;
            msg.sendToTarget();

            targetView.setEnabled(true);
            ((TextView)targetView).setText("截 屏");
            //保持盒子在线状态
            ConnectionManager.getInstance().send(new PingMessage());
            // url is null when the request, the answer, the download or the save failed
            if (url == null) {
                Toast.makeText(AppConfig.mContext, "截屏失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // On success the marker is shown now and hasNew is persisted, so onResume keeps
            // showing it after the user leaves and returns.
            captureTipsView.setVisibility(View.VISIBLE);
            Toast.makeText(AppConfig.mContext, "截屏成功", Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(ScreenCaptureActivity.this).edit();
            settings.putBoolean("hasNew",true);
            settings.apply();
        }

    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Shares the image on the current page through the platform chosen by the tapped icon. Without
     * storage read permission it only shows a toast.
     */
    public void share(View view) {
        if(android.support.v4.content.ContextCompat.checkSelfPermission(AppConfig.mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
        final int id = view.getId();
        // The path comes from the installed adapter at the pager's current index. While the list
        // holds only "" or "disconnected", message 3 has disabled the platform icons.
        String item = pagerAdapter.getItems().get(viewPager.getCurrentItem());
        // A bitmap the loader has ready is shared at once; otherwise it is shared when the loader
        // delivers it.
        Bitmap bmp = ImageLoader.withDiskCache(this).load(item, new ImageLoader.LoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                shareImage(id, bitmap);
            }
        }, 1);
            // With a cached bitmap shareImage runs right away here, in addition to the callback
            // path.
            if (bmp != null) {
                shareImage(id, bmp);
            }
        }else{
            Toast.makeText(AppConfig.mContext,
                    "权限不足，请到手机设置-权限管理-允许读写存储",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Attaches the bitmap to the shared shareAction, then picks the target from the icon's view
     * id. Any other id only sets the media and shares nothing.
     */
    private void shareImage(int id, Bitmap bmp) {
        shareAction.withMedia(new i(this, bmp));
        switch (id) {
            case R.id.icon_sina:
                shareTo(c.SINA);
                break;
            case R.id.icon_wechat_circle:
                shareTo(c.WEIXIN_CIRCLE);
                break;
            case R.id.icon_wechat:
                shareTo(c.WEIXIN);
                break;
            case R.id.icon_qq:
                shareTo(c.QQ);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the platform on shareAction and then always calls share.
     */
    private void shareTo(c platform) {
        switch (platform) {
            case SINA:
                shareAction.setPlatform(c.SINA);
                break;
            case WEIXIN:
                shareAction.setPlatform(c.WEIXIN);
                break;
            case WEIXIN_CIRCLE:
                shareAction.setPlatform(c.WEIXIN_CIRCLE);
                break;
            case QQ:
                shareAction.setPlatform(c.QQ);
                break;
            default:
                break;
        }
        shareAction.share();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On request code 100 the pager is rebuilt from the saved paths and returned to page 0.
        if (requestCode == 100) {
            // after finished refresh.
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = 0;
            msg.sendToTarget();
        }
    }

    /**
     * Checks run in this order: an empty box IP shows the disconnected page; missing storage
     * permission shows a toast; a box id other than 1 shows the unsupported dialog; otherwise a
     * capture starts unless one is running.
     */
    public void onClick(View v) {
        if (TextUtils.isEmpty(SearchDeviceManager.currentBox.getIp())) {
            // show disconnected;
            Message msg = mHandler.obtainMessage();
            msg.what = 2;

            msg.sendToTarget();
        } else
        if(android.support.v4.content.ContextCompat.checkSelfPermission(AppConfig.mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
            if (SearchDeviceManager.currentBox.getBoxId() != 1) {
                // Box id 1 is the only value that leads on to a capture.
                mHandler.sendEmptyMessage(5);
            }else if (!isCapturing) {
                ((TextView) v).setText("截 屏 中");
                v.setEnabled(false);
                new CaptureScreenTask().execute(v);
            }
        }else{
            Toast.makeText(AppConfig.mContext,
                    "权限不足，请到手机设置-权限管理-允许读写存储",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void update(ObservableSubject subject, Object data) {
        if (data instanceof Integer) {
            System.err.println("update" + data);
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = data;
            msg.sendToTarget();
        } else if (data instanceof String && ((String) data).equals("screen_capture_refresh")) {
            System.err.println("update" + data);
            // after finished refresh.
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = 0;
            msg.sendToTarget();
        }

    }
}

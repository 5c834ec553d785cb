/*
 * Shares a titled link to a social platform from a bottom sheet, using the BaseBottomDialog hooks
 * for layout, view wiring and data loading. newInstance packs name, info, url and imgUrl into the
 * fragment arguments. loadShareData reads them on a worker thread, builds the image and the target
 * url, and publishes a finished ShareAction in a volatile field. onClick sets the platform from
 * the tapped view's id, starts the share and dismisses. onTouch only swaps icon art while a target
 * is pressed.
 */
package com.ym.jitv.ui.Dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.ym.jitv.Common.util.ImageLoaderUtils;
import com.ym.jitv.R;
import com.ym.jitv.ShareToastListener;

/**
 * Bottom sheet for choosing a share target. The ShareAction is built on a background thread, and
 * clicks made before it exists only show a toast. ShareToastListener toasts the share's result.
 */
public class ShareSelectDialog extends BaseBottomDialog implements View.OnClickListener, View.OnTouchListener {
    private final String LOG_TAG = "ShareSelectDialog";

    /**
     * Keys of the argument bundle, written in newInstance and read in loadShareData, so both
     * places must use the same constants.
     */
    private static final String EXTRA_NAME = "extra_name";
    private static final String EXTRA_INFO = "extra_info";
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_IMG_URL = "extra_img_url";

    /**
     * Written once by the worker thread and read on the main thread in onClick; volatile makes the
     * assignment, done after all builder calls, visible together with those settings.
     */
    private volatile ShareAction shareAction;

    /**
     * imgUrl may be null or not http; the launcher icon is then shared instead.
     */
    public static ShareSelectDialog newInstance(@NonNull String name, @NonNull String info, @NonNull String url, String imgUrl) {
        Bundle args = new Bundle();
        args.putString(EXTRA_NAME, name);
        args.putString(EXTRA_INFO, info);
        args.putString(EXTRA_URL, url);
        args.putString(EXTRA_IMG_URL, imgUrl);
        ShareSelectDialog fragment = new ShareSelectDialog();
        // Keeping the data in the arguments rather than in fields lets it come back when the
        // fragment is recreated.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Assigned in initView and only used by onTouch, so initView must run before any touch
     * arrives.
     */
    private ImageView qqIcon;
    private ImageView wechatIcon;
    private ImageView circleIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.select_share_dialog;
    }

    @Override
    protected void initView() {
        // The three targets share this dialog as their click and touch listener and are told apart
        // by view id in both methods.
        RelativeLayout qq = (RelativeLayout)findView(R.id.rl_qq_sel_share_dialog);
        qq.setOnClickListener(this);
        qq.setOnTouchListener(this);

        RelativeLayout wechat = (RelativeLayout)findView(R.id.rl_we_chat_sel_share_dialog);
        wechat.setOnClickListener(this);
        wechat.setOnTouchListener(this);

        RelativeLayout circle = (RelativeLayout)findView(R.id.rl_we_circle_sel_share_dialog);
        circle.setOnClickListener(this);
        circle.setOnTouchListener(this);

        qqIcon = (ImageView) findView(R.id.iv_qq_sel_share_dialog);
        wechatIcon  = (ImageView) findView(R.id.iv_wechat_sel_share_dialog);
        circleIcon  =  (ImageView)findView(R.id.iv_circle_sel_share_dialog);
    }

    @Override
    protected void loadShareData() {

        // name and info are read here and captured as finals; the Bundle itself is final too, so
        // the worker can read the rest.
        final Bundle arguments = getArguments();

        final String name = arguments.getString(EXTRA_NAME);
        final String info = arguments.getString(EXTRA_INFO);

        // The share image is fetched off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The arguments are read on the worker thread, which also downloads the image, so
                // the main thread is never blocked by it.
                String url = arguments.getString(EXTRA_URL);
                String imgUrl = arguments.getString(EXTRA_IMG_URL);

                UMImage image;
                if (isValidUrl(imgUrl)) {
                    Bitmap bitmap = com.umeng.socialize.utils.a.c(ImageLoaderUtils.downloadBitmap(imgUrl), 24000);
                    image = new UMImage(context, bitmap);
                } else {
                    image = new UMImage(context, R.mipmap.ic_launcher);
                }

                // Published to the field only after its title, text and media are set.
                ShareAction action = new ShareAction(context);
                String shareUrl ;
                // An invalid url is replaced by the fallback target, the setting jitv.shareUrl (default the file server address).
                if (!isValidUrl(url)) {
                    Log.e(LOG_TAG, "share Url is null or not right url !");
                    shareUrl = System.getProperty("jitv.shareUrl", "http://10.17.174.12:8820/jitvfileserver/action/img/MjAxNjA5MjYvXzE0NzQ4NTUyMTE0OTY=");
                }
                else
                {
                    shareUrl = url+"&isShare=1";
                }

                action
                        .withTitle(name)
                        .withText(info)
                        .withTargetUrl(shareUrl)
                        .withMedia(image)
                        .setCallback(new ShareToastListener());
                // Last step of the worker; until this assignment onClick sees null and only shows
                // the waiting toast.
                shareAction = action;
            }
        }).start();
    }

    private boolean isValidUrl(String url) {
        if (url == null)
            return false;
        if (url.indexOf("http") == 0 || url.indexOf("https") == 0) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onClick(View v) {
        // Stays null until the background thread in loadShareData has assigned it.
        if (shareAction == null) {
            Toast.makeText(getActivity(), "正在分享初始化,请稍后...", Toast.LENGTH_SHORT).show();
        } else {
            // The platform is chosen from the tapped container's id just before sharing.
            switch (v.getId()) {
                case R.id.rl_qq_sel_share_dialog:
                    shareAction.setPlatform(SHARE_MEDIA.QQ);
                    break;
                case R.id.rl_we_chat_sel_share_dialog:
                    shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.rl_we_circle_sel_share_dialog:
                    shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.rl_sina_sel_share_dialog:
                    shareAction.setPlatform(SHARE_MEDIA.SINA);
                    break;
                default:
                break;
            }

            // The share starts before the sheet is dismissed, and its outcome is reported by the
            // callback set in loadShareData.
            shareAction.share();
            dismiss();
        }
    }

    /**
     * Swaps each target's icon on press and again on release. Returning false lets the click
     * listener still receive the tap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // ACTION_DOWN shows the unselected art and ACTION_UP restores the selected art; any other
        // action leaves the icon as it is.
        int action= event.getAction();
        switch (v.getId()) {
            case R.id.rl_qq_sel_share_dialog:
                if(action == MotionEvent.ACTION_DOWN){
                    qqIcon.setImageResource(R.mipmap.share_qq_unselected);
                }
                else if(action == MotionEvent.ACTION_UP){
                    qqIcon.setImageResource(R.mipmap.share_qq_selected);
                }
                break;
            case R.id.rl_we_chat_sel_share_dialog:
                if(action == MotionEvent.ACTION_DOWN){
                    wechatIcon.setImageResource(R.mipmap.share_weixin_unselected);
                }
                else if(action == MotionEvent.ACTION_UP){
                    wechatIcon.setImageResource(R.mipmap.share_weixin_selected);
                }
                break;
            case R.id.rl_we_circle_sel_share_dialog:
                if(action == MotionEvent.ACTION_DOWN){
                    circleIcon.setImageResource(R.mipmap.share_weixin_circle_unselected);
                }
                else if(action == MotionEvent.ACTION_UP){
                    circleIcon.setImageResource(R.mipmap.share_weixin_circle_selected);
                }
                break;
            default:
                break;
        }
        return false;
    }
}

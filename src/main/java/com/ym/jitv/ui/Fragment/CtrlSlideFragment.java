/*
 * Shows the slide-gesture remote control with a hint line saying what swipes and taps do in the
 * TV's current playback state. While started, it listens for PLAYBACK_EVENT packets from
 * ConnectionManager, writes the playing flag and a play mode into the shared AppConfig fields, and
 * rewrites the hint. onStart also rebuilds the hint from those fields, so the text matches events
 * that arrived while this fragment was stopped. Creating the view records slide control as type 1
 * in RemindStatePrefs.
 */
package com.ym.jitv.ui.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.util.RemindStatePrefs;
import com.ym.jitv.R;
import com.ym.jitv.View.ControlSlide;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.MessageListener;
import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;
import com.ym.jitv.a.d.download.PlaybackEvent;

public class CtrlSlideFragment extends Fragment implements MessageListener{
    /**
     * These values are stored in the shared AppConfig.playMode; MODE_NONE is used when the
     * playback event carries no app id.
     */
    public static final int MODE_CHANNEL = 1;
    public static final int MODE_SEEK = 2;
    public static final int MODE_NONE = -1;
    private FragmentActivity activity;
    private static CtrlSlideFragment instance;
    private View rootView;
    private ControlSlide slideView;
    private TextView infoText;

    public static CtrlSlideFragment newInstance() {
        instance = new CtrlSlideFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ctrl_slide, container, false);
        activity = getActivity();
        infoText = (TextView) rootView.findViewById(R.id.tv_info_ctrl_slide_fr);
        // CtrlTraditionFragment saves 0 here, so whichever control fragment last created its view
        // decides the saved type.
        RemindStatePrefs.saveControlType(activity,1);
        initView();
        return rootView;
    }

    private void initView() {
        slideView = (ControlSlide) rootView.findViewById(R.id.iv_ctrl_ctrl_slide_fr);
    }

    @Override
    public void onStart() {
        updateHintText();
        // The listener is added here and removed in onStop, so packets update the hint only
        // between start and stop, after infoText has been bound in onCreateView.
        ConnectionManager.getInstance().addMessageListener(this);
        super.onStart();
    }

    /**
     * The default hint (swipe in four directions, tap to confirm) is kept when nothing is playing
     * or the mode is MODE_NONE. Channel mode hints at vertical swipes to change channel, and seek
     * mode at horizontal swipes for rewind or fast-forward.
     */
    private void updateHintText() {
        String hintText = "上下左右滑动选择，点击确定";
        if (AppConfig.isTvPlaying){
            if (MODE_CHANNEL == AppConfig.playMode){
                hintText = "上下滑动切换频道，点击查看菜单";
            }else if (MODE_SEEK == AppConfig.playMode){
                hintText = "左右滑动控制快退/快进，点击暂停";
            }
        }
        infoText.setText(hintText);
    }

    @Override
    public void onStop() {
        ConnectionManager.getInstance().removeMessageListener(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the slide view's repeat when the fragment pauses, so a held gesture does not carry
        // on in the background.
        slideView.stopRepeat();
    }

    @Override
    public void onMessage(BasePacket packet) {
        switch (packet.getControlType()) {
            case PacketFactory.PLAYBACK_EVENT:
                PlaybackEvent msg = (PlaybackEvent) packet;
                AppConfig.isTvPlaying = msg.isPlaying();
                String appId = msg.getAppId();
                if (!TextUtils.isEmpty(appId)){
                    // App id "4" selects channel mode and any other non-empty id selects seek
                    // mode; a null or empty id gives MODE_NONE.
                    if (appId.equals("4")){
                        AppConfig.playMode = MODE_CHANNEL;
                    }else {
                        AppConfig.playMode = MODE_SEEK;
                    }
                }else {
                    AppConfig.playMode = MODE_NONE;
                }
                updateHintText();
                break;
        }
    }
}

/*
 * Draws a directional-pad remote (up, down, left, right, OK) and turns touches into key codes sent
 * to the connected box through TvConnector. Each press goes through onTouch: an optional
 * vibration, a device-picker popup in NewControlActivity when no box is connected, a single-press
 * lock in the pressed field, a pressed-state background, and then either one OK key or a repeating
 * direction key. The repeat loop in startKeyRepeat polls the same pressed field, so either
 * ACTION_UP or ACTION_CANCEL stops the repeat and restores the plain background.
 */
package com.ym.jitv.ui.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.RemindStatePrefs;
import com.ym.jitv.Common.util.SwitchPrefs;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.Model.VibratorManager;
import com.ym.jitv.R;
import com.ym.jitv.ui.NewControlActivity;

public class CtrlTraditionFragment extends Fragment implements View.OnClickListener, View.OnTouchListener{
    private View rootView;
    private static CtrlTraditionFragment instance;

    private FragmentActivity activity;
    private RelativeLayout background;
    /**
     * Shared by onTouch and the repeat Runnable, this is true from the ACTION_DOWN of the accepted
     * key until its ACTION_UP or ACTION_CANCEL.
     */
    private boolean pressed;
    private boolean vibrateEnabled;

    public static CtrlTraditionFragment newInstance() {
        instance = new CtrlTraditionFragment();
        return instance;
    }

    @Override
    public void onStart() {
        // The setting is read on every start, so a change made elsewhere while this screen was
        // stopped takes effect.
        vibrateEnabled = SwitchPrefs.isVibratorEnabled();
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ctrl_tradition, container, false);
        activity = getActivity();
        // Records traditional control as type 0; CtrlSlideFragment records 1.
        RemindStatePrefs.saveControlType(activity,0);
        initView();
        return rootView;
    }

    private void initView() {
        TextView upView = (TextView) rootView.findViewById(R.id.tv_control_up_play_detail);
        upView.setOnTouchListener(this);
        TextView downView = (TextView) rootView.findViewById(R.id.tv_control_down_play_detail);
        downView.setOnTouchListener(this);
        TextView leftView = (TextView) rootView.findViewById(R.id.tv_control_lift_play_detail);
        leftView.setOnTouchListener(this);
        TextView rightView = (TextView) rootView.findViewById(R.id.tv_control_right_play_detail);
        rightView.setOnTouchListener(this);
        rootView.findViewById(R.id.iv_ok_play_detail_control).setOnTouchListener(this);
        background = (RelativeLayout) rootView.findViewById(R.id.rl_bg_play_detail_control);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (vibrateEnabled) {
                VibratorManager.getInstace(AppConfig.mContext).vibrate(70L);
            }
            // The device popup opens on the press, but handling continues; with no box connected,
            // sendKey and startKeyRepeat then send nothing, while the pressed background still
            // shows.
            if (!SearchDeviceManager.isBoxConnected() && BaseApplication.getInstance().getActivity() instanceof NewControlActivity) {
                ((NewControlActivity)BaseApplication.getInstance().getActivity()).showDevicePop();
            }
            // While one key is held, presses on any other key are ignored until ACTION_UP or
            // ACTION_CANCEL clears the flag.
            if (pressed){
                return true;
            }
            pressed = true;
            // The direction keys map to up 0, down 1, left 2 and right 3, and they repeat; OK
            // sends 4 once.
            switch (v.getId()){
                case R.id.tv_control_up_play_detail:
                    startKeyRepeat(0);
                    background.setBackgroundResource(R.mipmap.play_detail_control_view_up_press1);
                    break;
                case R.id.tv_control_down_play_detail:
                    startKeyRepeat(1);
                    background.setBackgroundResource(R.mipmap.play_detail_control_view_down_press1);
                    break;
                case R.id.tv_control_lift_play_detail:
                    startKeyRepeat(2);
                    background.setBackgroundResource(R.mipmap.play_detail_control_view_left_press1);
                    break;
                case R.id.tv_control_right_play_detail:
                    startKeyRepeat(3);
                    background.setBackgroundResource(R.mipmap.play_detail_control_view_right_press1);
                    break;
                case R.id.iv_ok_play_detail_control:
                    sendKey(4);
                    background.setBackgroundResource(R.mipmap.play_detail_control_view_ok_press1);
                    break;
            }
        }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            pressed = false;
            background.setBackgroundResource(R.mipmap.play_detail_control_bg);
        }
        return true;
    }

    /**
     * When no box is connected the key is silently dropped.
     */
    private void sendKey(int keyCode) {
        if (SearchDeviceManager.isBoxConnected()) {
            TvConnector.getInstance().sendKey(keyCode);
        }
    }

    // resends the key every 150 ms while the button stays pressed
    private void startKeyRepeat(final int keyCode) {
        // The connection is checked once before the loop starts; after that the loop only checks
        // pressed, while each sendKey checks the connection again.
        if (SearchDeviceManager.isBoxConnected()) {
            // The first send is posted rather than run inline. For example, a hold of 500 ms sends
            // at about 0, 150, 300 and 450 ms; the run at 600 ms sees pressed false and stops
            // rescheduling.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (pressed) {
                        sendKey(keyCode);
                        rootView.postDelayed(this, 150L);
                    }
                }
            });
        }
    }
}

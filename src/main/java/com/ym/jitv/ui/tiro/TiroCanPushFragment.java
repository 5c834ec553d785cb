/*
 * Waiting screen shown after a box is chosen: it shows the current box's name, runs an animation
 * on the init image, and after a 2 s worker-thread delay either opens a detail screen, returns to
 * MainActivity, or subscribes to the connection manager and routes once CONNECTED arrives. A
 * simulated progress bar starts at once for most boxes, but for box id 1 only after a "start_push"
 * broadcast. The running flag and the fragment's monitor coordinate the worker thread with
 * onDestroy.
 */
package com.ym.jitv.ui.tiro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Model.PhonePlayInfo;
import com.ym.jitv.R;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.SocketConnection;
import com.ym.jitv.connection.session.StateListener;
import com.ym.jitv.ui.MainActivity;
import com.ym.jitv.ui.MovieDetailActivity;
import com.ym.jitv.ui.NewControlActivity;
import com.ym.jitv.ui.PlayDetailActivity;

public class TiroCanPushFragment extends Fragment implements View.OnClickListener, StateListener {
    private static final String KEY_IP = "IP";
    private static final String KEY_PLAY_INFO = "playInfo";

    private AppCompatActivity hostActivity;

    private int mProgress;
    private ProgressBar progressBar;

    private Handler mHandler;
    {
        // Handler() binds to the Looper of whichever thread constructs the fragment; the progress
        // runnables are posted through it.
        mHandler = new Handler();
    }

    private TiroCanPushFragment.ConnReceiver connReceiver;

    private PhonePlayInfo playInfo;

    private ImageView initImage;

    /**
     * Cleared in onDestroy; the worker checks it after the sleep and again under the lock before
     * subscribing.
     */
    private boolean running = true;

    /**
     * Packs the play info and box IP as arguments so they survive fragment recreation.
     */
    public static Fragment newInstance(PhonePlayInfo playInfo, String boxIp) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_PLAY_INFO, playInfo);
        args.putString(KEY_IP, boxIp);
        Fragment fragment = new TiroCanPushFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Read before startPushWait runs, because the worker thread and onStateChanged both depend
        // on it.
        playInfo = (PhonePlayInfo) bundle.getSerializable(KEY_PLAY_INFO);

        // Kept in a field so the worker thread and the state callback can build intents without
        // calling getActivity.
        hostActivity = (AppCompatActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_tiro_can_push, container, false);
        TextView boxNameText = (TextView) view.findViewById(R.id.tv_box_name_tiro_can_push_fr);
        initImage = (ImageView) view.findViewById(R.id.iv_init_tiro_can_push_fr);
        // Relies on SearchDeviceManager.currentBox having been set before this screen opens.
        boxNameText.setText(String.format(getString(R.string.tv_box_tiro_can_push_fr), SearchDeviceManager.currentBox.getBoxName()));
        progressBar = (ProgressBar) view.findViewById(R.id.pb_update_tiro_can_push_fr);
        View can_play = view.findViewById(R.id.iv_control_tiro_can_push_fr);
        can_play.setOnClickListener(this);

        startInitAnimation();
        startPushWait();
        
        return view;
    }

    /**
     * After a fixed 2 s delay on a worker thread, routes on AppConfig.isSessionOpen. Open with a
     * URL opens the detail screen. Not open waits for a CONNECTED state. Open without a URL
     * returns to MainActivity.
     */
    private void startPushWait () {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(2000);
                if (running) {
                    // playInfo is null when no programme was picked (the skip path).
                    if (AppConfig.isSessionOpen && playInfo != null && playInfo.getUrl() != null) {
                        Intent newIntent = new Intent();
                        // A URL containing "selectchannel=zhibotai" goes to PlayDetailActivity and
                        // any other URL to MovieDetailActivity; onStateChanged uses the same rule.
                        if (playInfo.getUrl().contains("selectchannel=zhibotai")){
                            newIntent.setClass(hostActivity, PlayDetailActivity.class);
                        } else {
                            newIntent.setClass(hostActivity, MovieDetailActivity.class);
                        }
                        // Clearing the task makes the new screen replace the whole back stack,
                        // this host included.
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", playInfo.getUrl());
                        bundle.putBoolean("show", false);
                        bundle.putString("from", "homePlayDetailUrl");
                        bundle.putInt("new", 10086);
                        newIntent.putExtras(bundle);
                        startActivity(newIntent);
                    } else if (!AppConfig.isSessionOpen) {
                        // Holding the same lock as onDestroy means either onDestroy ran first and
                        // running is false, or the listener is added before onDestroy removes it,
                        // so it can't stay registered after teardown.
                        synchronized (TiroCanPushFragment.this) {
                            if (running) {
                                ConnectionManager.getInstance().addStateListener(TiroCanPushFragment.this);
                            }
                        }
                    } else {
                        Intent intent = new Intent(hostActivity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                }
            }
        }).start();
        // This runs right after the thread starts, not after the 2 s delay.
        if (SearchDeviceManager.currentBox.getBoxId() != 1) {
            startProgressAnimation();
        } else {
            connReceiver = new ConnReceiver();
            IntentFilter filter = new IntentFilter("start_push");
            // Registered on the host activity and unregistered in onDestroy, only when it was
            // created.
            getActivity().registerReceiver(connReceiver, filter);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_control_tiro_can_push_fr:
                Intent intent = new Intent(hostActivity, NewControlActivity.class);
                // Opens the control screen with "extra_init" set to true.
                intent.putExtra("extra_init", true);
                startActivity(intent);
                break;
        }
    }

    private void startInitAnimation() {
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.tiro_init_tvserver);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator makes the animation advance at a constant rate with no easing.
        operatingAnim.setInterpolator(lin);
        initImage.startAnimation(operatingAnim);
    }

    @Override
    public void onDestroy() {
        // Same monitor as the worker thread's subscribe step.
        synchronized (this) {
            running = false;
            ConnectionManager.getInstance().removeStateListener(this);
        }
        initImage.clearAnimation();
        if (connReceiver != null) {
            getActivity().unregisterReceiver(connReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onStateChanged(SocketConnection.ConnectionState state) {
        // Only CONNECTED is acted on; every other state is ignored.
        switch (state) {
            case CONNECTED:
                // TiroConnSuccessActivity, registered earlier, handles the same state and is
                // finishing by now: one screen is opened, not two.
                if (hostActivity.isFinishing()) {
                    break;
                }
                // Same routing as the worker thread's open-session branch, including the
                // MainActivity fallback when there is no URL.
                if (playInfo != null && playInfo.getUrl() != null) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (playInfo.getUrl().contains("selectchannel=zhibotai")) {
                        intent.setClass(hostActivity, PlayDetailActivity.class);
                    } else {
                        intent.setClass(hostActivity, MovieDetailActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("url", playInfo.getUrl());
                    bundle.putBoolean("show", false);
                    bundle.putString("from", "homePlayDetailUrl");
                    bundle.putInt("new", 10086);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(hostActivity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    public void startProgressAnimation() {
        progressBar.setVisibility(View.VISIBLE);
        // First step after 500 ms, then +1 every 130 ms until 90, roughly 0.5 + 90 × 0.13 = 12.2
        // s, after which the bar stays at 90.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mProgress != 90) {
                    mProgress++;
                    progressBar.setProgress(mProgress);
                    mHandler.postDelayed(this, 130);
                }
            }
        }, 500);
    }

    /**
     * Starts the progress bar when the "start_push" broadcast arrives, used only for box id 1.
     */
    private class ConnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            startProgressAnimation();
        }
    }
}

/*
 * Combines a playback seek bar, current-time and duration labels, and a volume button into one
 * view. Its children are found in onFinishInflate, so it must be inflated from XML that contains
 * those ids. Dragging the seek bar sends a seek to UPnPManager. updateProgress applies playback
 * reports in milliseconds but drops those that would move the bar back across a pending seek. The
 * volume button opens a popup with a VerticalSeekBar whose changes go to the TV as key codes while
 * a box is connected.
 */
package com.ym.jitv.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.R;
import com.ym.jitv.upnp.UPnPManager;

import java.util.Formatter;
import java.util.Locale;

//整合视频、音乐等seekbar为一个组件
public class UpnpSeekBar extends LinearLayout implements View.OnClickListener {
    private TextView currentTimeView;
    private TextView durationView;
    private SeekBar seekBar;
    private ImageView voiceButton;
    private PopupWindow popupWindow;
    private VerticalSeekBar verticalSeekBar;

    String TAG = UpnpSeekBar.class.getName();

    /**
     * True while the user drags the seek bar; updateProgress ignores every report during that
     * time.
     */
    private boolean tracking = false;
    private StringBuilder formatBuilder = new StringBuilder();
    private Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    /**
     * Both fields are static, so the pending seek is shared by every instance. seekStart is the
     * progress when a drag began and seekPosition is where it ended; both are 0 when no seek is
     * pending.
     */
    public static int seekPosition = 0;
    public static int seekStart = 0;

    public UpnpSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public UpnpSeekBar(Context context) {
        this(context, null);
    }

    public UpnpSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        currentTimeView = (TextView) findViewById(R.id.tv_upnp_current_time);
        durationView = (TextView) findViewById(R.id.tv_upnp_durition);
        seekBar = (SeekBar) findViewById(R.id.upnp_seekbar_video_music);
        voiceButton = (ImageView) findViewById(R.id.iv_upnp_voice);

        voiceButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBar.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
                seekStart = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                seekPosition = seekBar.getProgress();
                Log.e(TAG, "stopSeek=" + formatTime(seekPosition));
                // The progress, which updateProgress keeps in milliseconds, is sent as a plain
                // decimal string.
                UPnPManager.getInstance().seek(String.format("%d", seekPosition));
                currentTimeView.setText(formatTime(seekPosition));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_upnp_voice:
                showVolumePopup(v);
                break;
        }
    }


    private void showVolumePopup(View w) {

        View popView = BaseApplication.getInstance().getActivity().getLayoutInflater().inflate(R.layout.item_upnp_popo, null);
        popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // Zero specs are UNSPECIFIED, which gives the popup's natural size before it is shown.
        popView.measure(0, 0);
        int popupHeight = popView.getMeasuredHeight();
        int popupWidth = popView.getMeasuredWidth();
        int[] location = new int[2];
        w.getLocationOnScreen(location);

        // Puts the popup's bottom edge at the icon's top. For an icon at (100, 800) and a 60 × 200
        // popup, it shows at x = 100 + 30 − 20 = 110, y = 600.
        popupWindow.showAtLocation(w, Gravity.NO_GRAVITY, location[0] + popupWidth / 2 - 20, location[1] - popupHeight);

        // A touch that reaches the popup's root view dismisses the popup and clears the field, so
        // the next click builds a new popup.
        popView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });

        verticalSeekBar = (VerticalSeekBar) popView.findViewById(R.id.upnp_vertical_seekbar);
        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at 0 for each new popup and is only updated while a box is connected. Equal
            // progress also falls to the else branch, so the first change after opening always
            // sends 7.
            int lastProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                verticalSeekBar.setProgress(progress);
                if (SearchDeviceManager.isBoxConnected()) {
                    // 进度减小时发送8，增大时发送7
                    if (lastProgress > progress) {
                        TvConnector.getInstance().sendKey(8);
                    } else {
                        TvConnector.getInstance().sendKey(7);
                    }
                    lastProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
    }


    //更新进度和时间
    public void updateProgress(int currentTime, int duration) {
        if (tracking) {
            return;
        }
        // Reports under 3000 ms clear any pending seek, so the checks below let them through.
        if (currentTime < 3 * 1000) {
            seekPosition = 0;
            seekStart = 0;
        }

        // After a forward seek from 10000 to 60000, a report of 12000 is dropped and one of 60500
        // passes. After a backward seek from 60000 to 10000, only reports at or below 10000 pass.
        // With nothing pending, both values are 0 and every non-negative report passes.
        if (seekPosition >= seekStart && currentTime < seekPosition) {
            return;
        }

        if (seekPosition < seekStart && currentTime > seekPosition) {
            return;
        }

        seekPosition = 0;
        seekStart = 0;

        Log.e(TAG, "currentTime=" + currentTime + "Duration=" + duration);
        // A zero duration keeps the previous maximum, while the duration label still shows
        // 00:00:00.
        if (duration != 0) {
            seekBar.setMax(duration);
        }
        seekBar.setProgress(currentTime);
        currentTimeView.setText(formatTime(currentTime));
        durationView.setText(formatTime(duration));
    }


    //输入毫秒
    private String formatTime(int time) {
        // The Formatter appends to formatBuilder, so the builder is cleared first. For example,
        // 3725000 ms is 3725 s and is shown as 01:02:05; hours are not wrapped.
        int seconds = time / 1000;
        int second = seconds % 60;
        int minute = (seconds / 60) % 60;
        int hour = seconds / 3600;
        formatBuilder.setLength(0);
        return formatter.format("%02d:%02d:%02d", hour, minute, second).toString();
    }

    public void setDuration(int time){
        durationView.setText( formatTime(time));
    }
}

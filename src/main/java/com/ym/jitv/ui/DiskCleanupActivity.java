/*
 * Runs a memory-cleanup screen for the connected TV over ConnectionManager. onCreate registers
 * this activity as a message listener, starts a waiting animation and requests memory figures with
 * a MemoryInfoMessage. If no packet arrives within six seconds, an error icon and prompt replace
 * the animation. The memory reply fills the ring and prompt and reveals the start button, whose
 * tap sends a MemoryInfoPacket. The cleanup reply computes the remaining-memory percentage and
 * messages CleanupHandler, which animates the ring down to zero and back up before revealing the
 * result panel. Exits with results return resultCode plus the current time.
 */
package com.ym.jitv.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ym.jitv.R;
import com.ym.jitv.View.ColorRingProgressView;
import com.ym.jitv.View.titlebar.ClickFilter;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.MessageListener;
import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.MemoryInfoPacket;
import com.ym.jitv.packet.PacketFactory;
import com.ym.jitv.a.d.message.MemoryInfoMessage;

import java.text.DecimalFormat;

/**
 * to clean the TV memory
 */
public class DiskCleanupActivity extends FragmentActivity implements View.OnClickListener,
        ClickFilter, MessageListener {

    private RelativeLayout titleBar;

    /**
     * For id 53, sets resultCode with a time extra only if the result panel is visible, then
     * finishes; returns false for every id.
     */
    @Override
    public boolean allowClick(int id) {
        if (id  == 53) {
            if (resultPanel.getVisibility() == View.VISIBLE) {
                Intent intent = new Intent();
                intent.putExtra("time", System.currentTimeMillis());
                setResult(resultCode, intent);
            }
            finish();
        }
        return false;
    }

    /**
     * Result code set on each exit that reports a finished cleanup; public and static, so other
     * classes can read it to match the result.
     */
    public static int  resultCode = 321;

    private ImageView cleanIcon;
    private ColorRingProgressView ringProgress;
    private TextView percentText;
    private TextView cleanTotalText;
    private TextView lastMemText;
    private Button finishButton;
    private TextView promptText;
    private TextView startCleanView;
    private ViewGroup cleanTotalLayout;
    private ViewGroup lastMemLayout;
    private LinearLayout resultPanel;
    private int cleanItemCount;
    private int cleanFileCount;
    private long totalMemory;
    private long usedMemory;
    private long freeMemory;
    private long cleanTotalBytes;
    private long lastMemBytes;
    /**
     * memPercent is the value currently drawn on the ring and text; targetPercent is where the
     * post-cleanup animation stops.
     */
    private float memPercent;
    private float targetPercent;
    private Animation mAnimation;
    private Animation waitAnimation;
    /**
     * Set by any incoming packet and checked once by the six-second timeout in onCreate.
     */
    private boolean eventReceived;

    /**
     * Created on the main thread in onCreate, so everything posted to it updates views on that
     * thread.
     */
    private Handler mHandler;
    private final int updateMessageId = 1;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_disk_info);
        // Registered before the request is sent, so the reply has a listener when it arrives.
        ConnectionManager.getInstance().addMessageListener(this);
        titleBar = (RelativeLayout) findViewById(R.id.titleBar);
        mHandler = new CleanupHandler();
        initView();
        startWaitAnimation();
        MemoryInfoMessage message = new MemoryInfoMessage();
        ConnectionManager.getInstance().send(message);
        // After 6*1000 ms, if eventReceived is still false, the wait animation stops and the error
        // icon and text appear; a reply arriving later still updates the screen through onMessage.
        mHandler.postDelayed(new Runnable() {
            @Override public void run() {
                if(!eventReceived) {
                    waitAnimation.cancel();
                    cleanIcon.clearAnimation();
                    cleanIcon.setImageResource(R.mipmap.clean_error);
                    promptText.setText("跟电视的链接有点问题\n请稍后再清理");
                }
            }
        }, 6*1000);
    }

    /**
     * 动图
     */
    private void startWaitAnimation() {
        // mAnimation is loaded here but only used later, for the start button and result rows;
        // waitAnimation runs at a constant rate through LinearInterpolator.
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.clean_show_start);
        waitAnimation = AnimationUtils.loadAnimation(this, R.anim.clean_wait);
        LinearInterpolator lin = new LinearInterpolator();
        waitAnimation.setInterpolator(lin);
        cleanIcon.startAnimation(waitAnimation);
    }

    private void initView() {
        cleanIcon = (ImageView) findViewById(R.id.iv_tishi_clean_fg);

        ringProgress = (ColorRingProgressView) findViewById(R.id.rp_clean_fg);
        percentText = (TextView) findViewById(R.id.tv_percent_clean_fg);
        promptText = (TextView) findViewById(R.id.tv_prompt_clean_fg);
        startCleanView = (TextView) findViewById(R.id.tv_start_clean_fg);
        cleanTotalText = (TextView) findViewById(R.id.tv_clean_total_clean_fg);
        lastMemText = (TextView) findViewById(R.id.tv_last_mem_clean_fg);
        cleanTotalLayout = (ViewGroup) findViewById(R.id.rl_clean_total_clean_fg);
        lastMemLayout = (ViewGroup) findViewById(R.id.rl_last_mem_clean_fg);
        finishButton = (Button) findViewById(R.id.ok_finish);
        resultPanel = (LinearLayout) findViewById(R.id.view2);

        startCleanView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        TitleBar titleBar = new TitleBar.Builder(this)
                .withTitle("一键清理")
                .withBackground(R.color.titlebar_bg)
                .withClickFilter(this).build();
        // The built TitleBar goes into the layout's titleBar container, which this field holds;
        // the local variable shares its name.
        this.titleBar.addView(titleBar);
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    private class CleanupHandler extends Handler {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case updateMessageId:
                    // Two self-reposting runnables drive the ring. The first lowers memPercent by
                    // 1.3 every 20 ms until it is no longer positive, clamps it to 0 and starts
                    // the second. The second raises it by 1.3 every 20 ms until it reaches
                    // targetPercent and clamps it there. Example: from 65 the drop takes about 50
                    // steps (about 1 s); rising to 40 takes 31 steps (about 0.6 s).
                    post(new Runnable() {
                        @Override public void run() {
                            memPercent -= 1.3f;
                            if (memPercent > 0) {
                                postDelayed(this,20);
                            } else {
                                memPercent = 0;
                                post(new Runnable() {
                                    @Override public void run() {
                                        memPercent += 1.3f;
                                        if (memPercent < targetPercent) {
                                            postDelayed(this,20);
                                        } else  {
                                            memPercent = targetPercent;
                                            // Once the target is reached, the prompt shows
                                            // completion and the start button hides; 500 ms later
                                            // the result panel slides in with its two rows and the
                                            // finish button.
                                            promptText.setText("清理完成!");
                                            startCleanView.setVisibility(View.INVISIBLE);
                                            postDelayed(new Runnable() {
                                                @Override public void run() {
                                                    resultPanel.startAnimation(AnimationUtils.loadAnimation(DiskCleanupActivity.this, R.anim.push_up_in));
                                                    resultPanel.setVisibility(View.VISIBLE);
                                                    cleanTotalLayout.startAnimation(mAnimation);
                                                    lastMemLayout.startAnimation(mAnimation);
                                                    cleanTotalLayout.setVisibility(View.VISIBLE);
                                                    lastMemLayout.setVisibility(View.VISIBLE);
                                                    finishButton.setVisibility(View.VISIBLE);

                                                }
                                            }, 500);
                                        }
                                        ringProgress.setPercent(memPercent);
                                        // Formatted with #.##, so 45.678 shows as 45.68 and 45.0
                                        // as 45.
                                        percentText.setText("内存已用\n" + new DecimalFormat("#.##").format(memPercent) + "%");
                                    }
                                });
                            }
                            // Runs on every step of the first runnable, including the one that
                            // clamps memPercent to 0.
                            ringProgress.setPercent(memPercent);
                            percentText.setText("内存已用\n" + new DecimalFormat("#.##").format(memPercent) + "%");
                        }
                    });
                    break;
            }
        }
    }

    @Override public void onMessage(BasePacket packet) {
        // Set for any packet type; this is what keeps the timeout from showing its error.
        eventReceived = true;
        switch (packet.getControlType()) {
            case PacketFactory.MEMORY_INFO_MESSAGE:
                MemoryInfoMessage memoryInfoMessage = (MemoryInfoMessage) packet;

                totalMemory = memoryInfoMessage.totalMemory;
                usedMemory =  memoryInfoMessage.usedMemory;
                freeMemory =  memoryInfoMessage.availMemory;
                memPercent = Float.valueOf( memoryInfoMessage.usedPercent);
                // The UI changes go through mHandler so they run on the main thread.
                mHandler.post(new Runnable() {
                    @Override public void run() {
                        cleanIcon.setVisibility(View.INVISIBLE);
                        waitAnimation.cancel();
                        cleanIcon.clearAnimation();
                        ringProgress.setPercent(memPercent);
                        // Shows the unformatted float, unlike the animated updates, which use
                        // #.##.
                        percentText.setText("内存已用\n" + memPercent + "%");
                        startCleanView.startAnimation(mAnimation);
                        // Above 70 shows the strong warning, above 10 and below 70 the milder one;
                        // any other value keeps the prompt's current text.
                        if (memPercent > 70) {
                            promptText.setText("电视内存空间快被垃圾堆满了!");
                        } else if ( memPercent > 10 && memPercent < 70){
                            promptText.setText("电视产生了很多垃圾哦!");
                        }
                        startCleanView.setVisibility(View.VISIBLE);
                        percentText.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case PacketFactory.MEMORY_INFO_PACKET:
                MemoryInfoPacket cleanmemoryInfoMessage =  (MemoryInfoPacket) packet;
                cleanIcon.setVisibility(View.INVISIBLE);
                cleanItemCount = cleanmemoryInfoMessage.cleanProcess;
                cleanFileCount = cleanmemoryInfoMessage.totalProcess;
                cleanTotalBytes =  cleanmemoryInfoMessage.cleanMem;
                lastMemBytes =  cleanmemoryInfoMessage.lastMem;
                // The cast makes this a float division: 1 GB left of 2 GB total gives 50.
                // totalMemory comes from the earlier memory reply.
                targetPercent = (float) lastMemBytes / totalMemory * 100;
                // Starts the ring animation in CleanupHandler; the byte totals are posted
                // separately and shown through Formatter.formatFileSize.
                Message message = new Message();
                message.what = updateMessageId;
                mHandler.sendMessage(message);
                mHandler.post(new Runnable() {
                    @Override public void run() {

                        cleanTotalText.setText(Formatter.formatFileSize(DiskCleanupActivity.this ,cleanTotalBytes));
                        lastMemText.setText(Formatter.formatFileSize(DiskCleanupActivity.this, lastMemBytes));
                    }
                });
                break;
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so this activity stops receiving packets.
        ConnectionManager.getInstance().removeMessageListener(this);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_start_clean_fg:
                // Sending a MemoryInfoPacket starts the cleanup; its reply is handled in the
                // MEMORY_INFO_PACKET branch of onMessage.
                MemoryInfoPacket scInfoMessage = new MemoryInfoPacket();
                ConnectionManager.getInstance().send(scInfoMessage);
                startCleanView.setText("清理中");
                // Disabled and greyed out, so a second tap cannot send another request.
                startCleanView.setEnabled(false);
                startCleanView.setTextColor(this.getResources().getColor(R.color.tv_clean_start_press));
                startCleanView.setBackgroundColor(Color.parseColor("#e5e5e5"));
                break;
            case R.id.ok_finish:
                // Sets the result with the current time unconditionally, then closes.
                Intent intent = new Intent();
                intent.putExtra("time", System.currentTimeMillis());
                setResult(resultCode,intent);
                finish();
                break;
        }
    }

    @Override public void onBackPressed() {

        FragmentManager fm = DiskCleanupActivity.this.getSupportFragmentManager();
        // Any back-stack entries beyond the first are popped before the activity itself is closed.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            // As in allowClick, a result is set only once the result panel has been shown.
            if (resultPanel.getVisibility() == View.VISIBLE) {
                Intent intent = new Intent();
                intent.putExtra("time", System.currentTimeMillis());
                setResult(resultCode,intent);
            }
            finish();
        }
    }

}

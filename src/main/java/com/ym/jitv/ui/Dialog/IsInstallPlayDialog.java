/*
 * Shows a two-button confirm dialog whose title, message and button labels come from arguments.
 * The right button sends an AppNameMessage through ConnectionManager. It plugs into BaseDialog by
 * supplying a layout id, finding its views in initView and filling them in bindData. Either button
 * closes the dialog.
 */
package com.ym.jitv.ui.Dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ym.jitv.R;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.a.d.download.AppNameMessage;

public class IsInstallPlayDialog extends BaseDialog implements View.OnClickListener{


    @Override
    protected int getLayoutId() {
        return R.layout.is_install_player_dialog;
    }

    /**
     * Argument keys written by newInstance and read by bindData.
     */
    private static final String EXTRA_TITLE="extra_title";
    private static final String EXTRA_INFO= "extra_info";
    private static final String EXTRA_LEFT="extra_left";
    private static final String EXTRA_RIGHT="extra_right";

    /**
     * Null arguments are stored as given, and bindData replaces each with a default label.
     */
    public static IsInstallPlayDialog newInstance(String title,String info,String left,String right) {

        Bundle args = new Bundle();
        args.putString(EXTRA_TITLE,title);
        args.putString(EXTRA_INFO,info);
        args.putString(EXTRA_LEFT,left);
        args.putString(EXTRA_RIGHT,right);

        IsInstallPlayDialog fragment = new IsInstallPlayDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private TextView title_tv;
    private TextView info_tv;
    private TextView left_tv;
    private TextView right_tv;
    /**
     * Set through setCallback before the right button is tapped; this is the message that gets
     * sent.
     */
    private AppNameMessage calllBack;
    /**
     * Read and written only through getName and setName.
     */
    private String name="";
    @Override
    protected void initView() {
        title_tv = (TextView) findView(R.id.tv_title_dialog);
        info_tv= (TextView) findView(R.id.tv_info_dialog);
        left_tv= (TextView) findView(R.id.tv_left_com_dialog);
        right_tv= (TextView) findView(R.id.tv_right_com_dialog);


        left_tv.setOnClickListener(this);
        right_tv.setOnClickListener(this);
    }

    @Override
    protected void bindData() {

        // Relies on initView having already assigned the four TextViews.
        Bundle bundle = getArguments();
        String title= bundle.getString(EXTRA_TITLE);
        String info= bundle.getString(EXTRA_INFO);
        String left= bundle.getString(EXTRA_LEFT);
        String right= bundle.getString(EXTRA_RIGHT);


        // Each null argument falls back to a default: "title", "info", and 取消 / 确定 for the left
        // and right buttons.
        title_tv.setText(title == null ? "title" : title);
        info_tv.setText(info == null ? "info" : info);
        left_tv.setText(left == null ? "取消" : left);
        right_tv.setText(right == null ? "确定" : right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_right_com_dialog:
                // Only the right button sends; any other click skips the switch.
                ConnectionManager.getInstance().send(calllBack);
                break;

        }
        // Runs after the switch, so both buttons close the dialog.
        dismiss();
    }

    public void setCallback(AppNameMessage calllBack) {
        this.calllBack = calllBack;
    }

    public String getName() {
        // Returns an empty string rather than null.
        return name ==null ?"":name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

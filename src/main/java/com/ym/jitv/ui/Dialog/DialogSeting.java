/*
 * Shows one line of text with an OK button in an untitled dialog with a transparent background.
 * The text is kept in text so it can be set before the view exists and applied in onCreateView, or
 * pushed straight into the live TextView afterwards. Both ways of closing, the OK button and a
 * cancel, set updateRequested. onDestroyView drops the view reference so that later setText calls
 * only store the string.
 */
package com.ym.jitv.ui.Dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ym.jitv.R;

/**
 * 设置页的提示对话框：显示一行文字和"确定"按钮（正在检查新版本、检查结果、清理缓存结果）。
 */
public class DialogSeting extends DialogFragment {

    /**
     * 用户已经关掉了这个对话框（确定或返回）。SetActivity据此放弃还没发出的版本检查。
     */
    public boolean updateRequested = false;

    private String text;
    private TextView textView;

    /**
     * 显示前后都可以设置
     */
    public void setText(String text) {
        this.text = text;
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature must be requested before the dialog gets its content, which happens
        // after onCreateView returns.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.Transparent);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.dialog_seting, container, false);
        textView = (TextView) rootView.findViewById(R.id.tv_text_dialog_seting);
        textView.setText(text);
        rootView.findViewById(R.id.tv_ok_dialog_seting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRequested = true;
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press arrives here, not through the OK listener, so the flag is set here as well.
        updateRequested = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        textView = null;
    }
}

/*
 * Builder puts the title and info into the fragment's arguments. bindData reads them back after
 * initView has found the two text views and wired both buttons to onClick. A click calls the
 * matching ButtonListener method, if one is set, and then dismisses the dialog.
 */
package com.ym.jitv.ui.Dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ym.jitv.R;

/**
 * 通用提示对话框：标题、提示内容、左（取消）右（确定）两个按钮。
 * Built with Builder; button clicks go to the ButtonListener and then close the dialog.
 */
public class ComDialog extends BaseDialog implements View.OnClickListener {

    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_INFO = "extra_info";

    /**
     * Kept only as a field, not in the arguments, so it has to be set on each instance that is
     * shown.
     */
    private ButtonListener listener;

    public interface ButtonListener {
        void onLeftClick();

        void onRightClick();
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.com_dialog;
    }

    private TextView titleText;
    private TextView infoText;

    @Override
    protected void initView() {
        titleText = (TextView) findView(R.id.tv_title_dialog);
        infoText = (TextView) findView(R.id.tv_info_dialog);
        findView(R.id.tv_left_com_dialog).setOnClickListener(this);
        findView(R.id.tv_right_com_dialog).setOnClickListener(this);
    }

    @Override
    protected void bindData() {
        Bundle bundle = getArguments();
        // Without arguments the texts stay as the layout defines them.
        if (bundle != null) {
            // getString with a default also returns "" when the stored value is null, so a Builder
            // without setTitle shows an empty title.
            titleText.setText(bundle.getString(EXTRA_TITLE, ""));
            infoText.setText(bundle.getString(EXTRA_INFO, ""));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_com_dialog:
                if (listener != null) {
                    listener.onLeftClick();
                }
                break;
            case R.id.tv_right_com_dialog:
                if (listener != null) {
                    listener.onRightClick();
                }
                break;
        }
        // Runs after the listener for either button, so the dialog closes whichever button is
        // pressed.
        dismiss();
    }

    public static class Builder {
        private String title;
        private String info;

        public Builder(Context context) {
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setInfo(String info) {
            this.info = info;
            return this;
        }

        /**
         * The values travel in the argument Bundle, so they are available again if the fragment is
         * recreated.
         */
        public ComDialog build() {
            Bundle args = new Bundle();
            args.putString(EXTRA_TITLE, title);
            args.putString(EXTRA_INFO, info);
            ComDialog dialog = new ComDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }
}

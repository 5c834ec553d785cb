package com.ym.jitv.ui.Dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ym.jitv.R;

/**
 * Two-button prompt of the cast screens. Without setContent it asks to connect a TV first; the
 * right button is the confirm button and reports to the ConfirmListener, the left one only
 * closes. Set content, highlight and callback before show().
 */
public class DialogUpnpConnect extends DialogFragment implements View.OnClickListener {

    private String title = "连接电视";
    private String message = "还没有连接电视，连接电视后才能投屏";
    private String leftText = "取消";
    private String rightText = "去连接";
    private boolean highlightRight = false;
    private ConfirmListener callback;

    /**
     * true shows the right (confirm) button in its selected, highlighted state.
     */
    public void setHighlightRight(boolean highlightRight) {
        this.highlightRight = highlightRight;
    }

    public void setCallback(ConfirmListener callback) {
        this.callback = callback;
    }

    public void setContent(String title, String message, String left, String right) {
        this.title = title;
        this.message = message;
        this.leftText = left;
        this.rightText = right;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View rootView = inflater.inflate(R.layout.dialog_upnp_connect, container, false);
        ((TextView) rootView.findViewById(R.id.tv_upnp_connect_title)).setText(title);
        ((TextView) rootView.findViewById(R.id.tv_upnp_connect_message)).setText(message);
        TextView left = (TextView) rootView.findViewById(R.id.tv_upnp_connect_left);
        TextView right = (TextView) rootView.findViewById(R.id.tv_upnp_connect_right);
        left.setText(leftText);
        right.setText(rightText);
        right.setSelected(highlightRight);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_upnp_connect_right:
                // Closed first, so the listener may open the next window or finish its screen.
                dismiss();
                if (callback != null) {
                    callback.onDialogClick(v);
                }
                break;
            case R.id.tv_upnp_connect_left:
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface ConfirmListener {
        void onDialogClick(View view);
    }
}

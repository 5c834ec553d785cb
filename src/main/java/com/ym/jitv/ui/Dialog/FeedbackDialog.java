/*
 * Lets the user pick one reason for reporting a problem with a program, then posts it with the
 * program details from the arguments to a fixed feedback URL. onCreateView reads the four
 * arguments and preselects the first reason. The OK button builds a FeedbackParam and posts it,
 * using the URL's hash code as the request code and this fragment as the callback. Both callbacks
 * ignore replies with another code, log the result, and close the dialog. Cancel closes it without
 * sending anything.
 */
package com.ym.jitv.ui.Dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;

import com.litesuits.a.d.c;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.HttpParam.FeedbackParam;
import com.ym.jitv.R;

public class FeedbackDialog extends DialogFragment implements View.OnClickListener, HttpCallback{

    /**
     * Its hashCode doubles as the request code that ties replies to this request.
     */
    private static final String FEEDBACK_URL = "https://www.feedback.example/jitvui/action/feedback/getFeedback.action";

    /**
     * These defaults are replaced in onCreateView; Bundle.getString yields null for an absent key.
     */
    private String programId = "";
    private String playType = "";
    private String playAppName = "";
    private String programName = "";

    private FragmentActivity activity;
    private RadioButton removedRadio;
    private RadioButton errorRadio;
    private RadioButton posterRadio;
    private RadioButton updateRadio;
    private RadioButton moneyRadio;
    private RadioButton otherRadio;

    private String reason = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets a transparent background and removes the title bar on the dialog that
        // DialogFragment created.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.Transparent);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_feedback_dialog, container, false);
        rootView.findViewById(R.id.tv_cancel_dialog_feekback).setOnClickListener(this);
        rootView.findViewById(R.id.tv_ok_dialog_feekback).setOnClickListener(this);

        removedRadio= (RadioButton) rootView.findViewById(R.id.movie_removed);
        errorRadio= (RadioButton) rootView.findViewById(R.id.movie_error);
        posterRadio= (RadioButton) rootView.findViewById(R.id.movie_poster);
        updateRadio= (RadioButton) rootView.findViewById(R.id.movie_update);
        moneyRadio= (RadioButton) rootView.findViewById(R.id.movie_money);
        otherRadio= (RadioButton) rootView.findViewById(R.id.movie_other);

        // Preselects the first reason, so one is checked when OK is first tapped.
        removedRadio.setChecked(true);

        // getArguments must be non-null, so the dialog has to be given a Bundle with these four
        // keys.
        programId = getArguments().getString("programID");
        playType = getArguments().getString("playType");
        playAppName = getArguments().getString("playAppName");
        programName = getArguments().getString("programName");

        Log.e("FeedBack", "programID:"+programId +" playType:"+ playType+ " playAppName:"+playAppName+" programName:"+programName);
        return rootView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel_dialog_feekback:
                dismiss();
                break;
            case R.id.tv_ok_dialog_feekback:
                // Each check overwrites reason, so if several buttons were checked, the last one
                // in this order wins. If none is checked, reason stays empty.
                reason = "";
                if (removedRadio.isChecked()) {
                    reason = removedRadio.getText().toString();
                }
                if (errorRadio.isChecked()) {
                    reason = errorRadio.getText().toString();
                }
                if (posterRadio.isChecked()) {
                    reason = posterRadio.getText().toString();
                }
                if (updateRadio.isChecked()) {
                    reason = updateRadio.getText().toString();
                }
                if (moneyRadio.isChecked()) {
                    reason = moneyRadio.getText().toString();
                }
                if (otherRadio.isChecked()) {
                    reason = otherRadio.getText().toString();
                }
                // Strips plain spaces from the label, e.g. a label "A B" is sent as "AB"; other
                // whitespace is kept.
                reason = reason.replace(" ","");
                // The dialog stays open while the request runs; it is closed in onSuccess or
                // onFailure.
                HttpHelper.post(BaseApplication.getInstance().getLiteHttp(), FEEDBACK_URL, new FeedbackParam(playType, programId, programName, playAppName, reason), FEEDBACK_URL.hashCode(), this);
                break;
            default:
                break;
        }
    }


    @Override
    public void onSuccess(int code, String response) {
        // Accepts only replies carrying the request code chosen in onClick.
        if (code == FEEDBACK_URL.hashCode()) {
            Log.e("FeedbackDialog", "onSuccess" + response);
            // The reply may come after the screen was left or recreated: an instance that is no
            // longer added stays as it is, and one whose state was saved is still removed.
            if (isAdded()) dismissAllowingStateLoss();
        }
    }

    @Override
    public void onFailure(int code, c e, int state) {
        // A failure also closes the dialog after logging the error, and nothing is retried.
        if (code == FEEDBACK_URL.hashCode()) {
            Log.e("FeedbackDialog", "onFailure"+ e.toString());
            if (isAdded()) dismissAllowingStateLoss();
        }
    }
}

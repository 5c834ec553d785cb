/*
 * Shows a dialog that holds a progress bar and an optional tip line, as a DialogFragment that
 * wraps an AlertDialog built from the upnp_auto_connection layout. setContext and setTipText must
 * be called before the fragment creates its dialog, because onCreateDialog reads them only at that
 * point. getProgressBar returns null until onCreateDialog has run. onStart then runs on the
 * finished dialog and changes its window background.
 */
package com.ym.jitv.View.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ym.jitv.R;

public class CustomConnectionForUPnPDialog extends DialogFragment{

    private String         logTag =  "CustomConnectionForUPnPDialog";

    private View           dialogView = null;
    private CustomConnectionForUPnPDialog selfRef = null;
    private ProgressBar    progressBar = null ;
    private Context        context = null;
    private String         tipText = null;

    public void setContext(Context context){
        this.context = context;
    }

    public void setTipText(String tipText){
        this.tipText = tipText;
    }

    /**
     * Returns the bar found in the most recently inflated view, so callers can update it. It is
     * null before onCreateDialog runs, or if the layout has no autoConnect_progressBar.
     */
    public ProgressBar getProgressBar(){
        return this.progressBar;
    }

    private void prepareBuilder(AlertDialog.Builder builder) {

    }

    /*
     * dialog class override function
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.e(logTag,"inside the onCreateDialog");
        super.onCreate(savedInstanceState);

        // Without a prior setContext call, getActivity() supplies the context used for both the builder and
        // the inflater.
        if(this.context == null){
            this.context = getActivity();
        }

        // init the dialog window
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        // Each onCreateDialog call inflates a fresh view and replaces dialogView and progressBar.
        // A bar fetched earlier therefore belongs to the previous view.
        dialogView = LayoutInflater.from(context).inflate(R.layout.upnp_auto_connection,null);
        progressBar = (ProgressBar)this.dialogView.findViewById(R.id.autoConnect_progressBar);
        if(progressBar == null){
            Log.e(logTag,"m_progressBar is null in "+logTag);
        }
        else{
            Log.e(logTag,"m_progressBar is not null !!!!!!");
        }

        // set tip text
        if(this.tipText != null){
            TextView tipTextview = (TextView) this.dialogView.findViewById(R.id.autoConnect_tip);
            tipTextview.setText(this.tipText);
        }

        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public void onStart() {
        // getDialog() is available here because onCreateDialog runs before onStart. Color 0 is a
        // fully transparent ARGB value.
        super.onStart();
        // make the window background transparent
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }
}

/*
 * Builds a full-width list dialog pinned to the bottom edge from SECONDS, labelling each entry
 * with its count and 秒, and reports the chosen value through TimeSelectListener. The clicked
 * position indexes SECONDS directly, so labels and reported values stay aligned because the
 * adapter is built from the same array in the same order. The callback must be set before the user
 * taps; without one, a choice only closes the sheet.
 */
package com.ym.jitv.ui.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ym.jitv.R;

/**
 * Bottom sheet for the slideshow interval of the picture cast. A tap on an interval reports it in
 * seconds and closes the sheet; cancel only closes.
 */
public class DialogUpnpSelectTime extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The choices in seconds; UPnPManager starts with 5.
     */
    private static final int[] SECONDS = {3, 5, 10, 15, 30};

    private TimeSelectListener callback;

    public void setCallback(TimeSelectListener callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomFragmentDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_upnp_select_time, null);

        // Labels follow SECONDS index by index: index 2 shows 10秒, so a tap at position 2 reports
        // 10.
        String[] labels = new String[SECONDS.length];
        for (int i = 0; i < SECONDS.length; i++) {
            labels[i] = SECONDS[i] + "秒";
        }
        ListView listView = (ListView) contentView.findViewById(R.id.lv_upnp_select_time);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(this);
        contentView.findViewById(R.id.tv_upnp_select_time_cancel).setOnClickListener(this);
        dialog.setContentView(contentView);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full screen width, pinned to the bottom edge, like the play list sheet.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The sheet is dismissed before the callback runs, so the listener may open another dialog
        // without this one on top.
        dismiss();
        if (callback != null) {
            callback.onTimeSelected(SECONDS[position]);
        }
    }

    @Override
    public void onClick(View v) {
        // The id check keeps clicks from any other view that might share this listener from
        // closing the sheet.
        if (v.getId() == R.id.tv_upnp_select_time_cancel) {
            dismiss();
        }
    }

    public interface TimeSelectListener {
        void onTimeSelected(int seconds);
    }
}

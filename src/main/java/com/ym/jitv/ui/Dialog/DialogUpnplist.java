/*
 * Shows a full-width, bottom-anchored dialog listing IconifiedText entries, lets the adapter
 * remove entries, and reports the remaining list back. setData must run before the dialog is
 * shown, because it supplies the context, the entries and the index of the current entry, whose
 * path is remembered. Each removal updates the count label. On close, the list and a flag saying
 * whether the current entry's path was removed go to the ResultListener, then the dialog is
 * dismissed.
 */
package com.ym.jitv.ui.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ym.jitv.Model.IconifiedText;
import com.ym.jitv.R;
import com.ym.jitv.ui.adapter.UpnpListAdapter;

import java.util.ArrayList;

public class DialogUpnplist extends DialogFragment implements View.OnClickListener, UpnpListAdapter.ItemRemoveListener {

    private View contentView;
    private TextView countText;
    private TextView closeButton;

    private RecyclerView recyclerView;
    private UpnpListAdapter adapter;

    private Context mContext;
    private String path;
    private int position;

    /**
     * Set once any removed entry's path equals the path captured in setData, and never reset, so
     * it stays true after later removals.
     */
    private boolean currentRemoved;

    /**
     * The list handed to the adapter and to onResult; onItemRemove deletes from it by the index
     * the adapter reports.
     */
    private ArrayList<IconifiedText> items=new ArrayList<>();
    private ResultListener resultListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomFragmentDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题,必须放在setContentView前
        dialog.getWindow().setBackgroundDrawableResource(R.color.upnpDialog);

        contentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_upnp_list, null);

        countText= (TextView) contentView.findViewById(R.id.tv_upnp_dialog_count);
        closeButton= (TextView) contentView.findViewById(R.id.tv_upnp_dialog_close);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.upnp_music_video_list);
        // mContext comes from setData, so setData has to be called before the dialog is created.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        dialog.setContentView(contentView);
        closeButton.setOnClickListener(this);

        // Back presses and outside touches are disabled on both the fragment and the dialog, so
        // the user leaves through the close button, which reports through onResult.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Spans the full screen width and is pinned to the bottom edge.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        return dialog;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {}

    @Override
    public void onStart() {

        if (items!=null){
            // Shows the size in parentheses, e.g. five entries display as (5).
            countText.setText("("+items.size()+")");
        }
        if (items.size() != 0 && items != null) {
            // The adapter receives the index of the current entry, as given to setData.
            adapter = new UpnpListAdapter(mContext, items, position);
            recyclerView.setAdapter(adapter);
        }
        adapter.setOnItemRemoveListener(this);
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_upnp_dialog_close:
                // Reports before dismissing, so the listener gets the final list and flag.
                goBack();
                dismiss();
                break;
            default:
                break;
        }
    }

    private void goBack(){
        // setResultListener must have been called before the close button is tapped.
        resultListener.onResult(items, currentRemoved);
    }

    /**
     * Appends rather than replaces, so a second call adds the entries again. position must index
     * into the passed list, because its path is read at once.
     */
    public void setData(ArrayList<IconifiedText> items,int position,Context context){
        mContext=context;
        this.items.addAll(items);
        this.position=position;
        path = items.get(position).getPath();
    }

    @Override
    public void onItemRemove(int position) {
        // Checked before removing, because removal shifts later indices. Example: paths [a,b,c]
        // with position 1 give path b; removing index 1 sets currentRemoved and leaves [a,c], and
        // the count shows (2). Matching is by path, so another entry with the same path also sets
        // the flag.
        if (items.get(position).getPath().equals(path)){
            currentRemoved=true;
        }
        items.remove(position);
        if (items!=null){
            countText.setText("("+items.size()+")");
        }
    }


    public interface ResultListener {
        void onResult(ArrayList<IconifiedText> items, boolean currentRemoved);
    }

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }
}

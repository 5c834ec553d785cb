/*
 * Shows one page of a paged grid of apps and, on a tap, asks the connected TV to open the chosen
 * app. Each page fragment is created through newInstance with its page index. It shares the list
 * passed to setAppList with its adapter. A tapped cell is mapped back into that list by page
 * offset, then an AppOpenRequest is sent through ConnectionManager and the parent popup is
 * dismissed.
 */
package com.ym.jitv.ui.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ym.jitv.Model.AppInfoModel;
import com.ym.jitv.R;
import com.ym.jitv.View.AppListControlPop;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.a.d.message.AppOpenRequest;
import com.ym.jitv.ui.adapter.AppListAdapter;
import com.ym.jitv.ui.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends Fragment implements BaseRecyclerAdapter.OnItemClickListener{

    private static final String EXTRA_POSITION = "extar_position";
    private static AppListFragment instance;
    private AppListAdapter adapter;
    private List<AppInfoModel> appList = new ArrayList<>();
    private View rootView;
    private AppListControlPop controlPop;
    private int position;


    /**
     * The page index goes into the arguments bundle so it survives re-creation of the fragment;
     * onCreateView reads it back, with 0 as the default.
     */
    public static AppListFragment newInstance(int position){
        instance = new AppListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_POSITION,position);
        instance.setArguments(bundle);
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_app_list, container, false);
        // The cast throws ClassCastException unless this fragment is hosted inside an
        // AppListControlPop, which onItemClick later dismisses.
        controlPop = ((AppListControlPop) getParentFragment());
        Bundle bundle = getArguments();
        if (bundle!=null){
            position = bundle.getInt(EXTRA_POSITION,0);
        }
        RecyclerView rvAppList = (RecyclerView) rootView.findViewById(R.id.rv_app_list_control_pop);
        rvAppList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // The grid shows four columns per row, and the adapter also receives the page index.
        adapter = new AppListAdapter(position);
        adapter.setApps(appList);
        rvAppList.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        return rootView;
    }

    /**
     * This can be called before or after the view exists: before, onCreateView hands the list to
     * the new adapter; after, it is pushed straight to the adapter.
     */
    public void setAppList(List<AppInfoModel> list){
        appList = list;
        if (adapter!=null){
            adapter.setApps(appList);
        }
    }

    /**
     * The adapter position is relative to the page, so page 2, cell 3 maps to appList index 2*8+3
     * = 19; an index past the list's end throws IndexOutOfBoundsException.
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
        // each page shows 8 apps
        AppInfoModel model = appList.get(this.position * 8 + position);
        AppOpenRequest request = new AppOpenRequest();
        request.packageName = model.packageName;
        request.appName = model.appName;
        ConnectionManager.getInstance().send(request);
        Toast.makeText(getActivity(), "正在电视上打开" + model.appName, Toast.LENGTH_SHORT).show();
        // The request is sent without waiting for a reply, so the toast naming the app and the
        // dismissal happen at once.
        controlPop.dismiss();
    }
}

/*
 * Shown after connecting when the box does not allow push. It names the connected box and offers
 * three routes: the install guide for that box, the remote control, or skipping to the home
 * screen. The box data comes from the shared `SearchDeviceManager.currentBox`.
 */
package com.ym.jitv.ui.tiro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.R;
import com.ym.jitv.ui.MainActivity;
import com.ym.jitv.ui.NewControlActivity;

public class TiroNoPushFragment extends Fragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments();
        View view = inflater.inflate(R.layout.fragment_tiro_no_push, container, false);
        view.findViewById(R.id.tv_top6_tiro_conn_success_ac).setOnClickListener(this);
        view.findViewById(R.id.tv_ignore_tiro_no_push_fr).setOnClickListener(this);
        view.findViewById(R.id.tv_to_control_tiro_no_push_fr).setOnClickListener(this);
        TextView textView_boxName = (TextView) view.findViewById(R.id.tv_box_name_tiro_no_push_fr);
        // The string resource's format placeholder receives the connected box's name; `currentBox`
        // must be set before this view is built.
        textView_boxName.setText(String.format(getString(R.string.can_cantrol_tiro_no_push_suc_ac), SearchDeviceManager.currentBox.getBoxName()));

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_top6_tiro_conn_success_ac:
                // The connected box's id picks its install guide.
                startActivity(new Intent(getActivity(), TiroInstallForDevActivity.class)
                        .putExtra("boxId", SearchDeviceManager.currentBox.getBoxId()));
                break;
            case R.id.tv_to_control_tiro_no_push_fr:
                // 打开遥控器
                Intent intent = new Intent(getActivity(), NewControlActivity.class);
                // Launches the remote control with "extra_init" set to true.
                intent.putExtra("extra_init", true);
                startActivity(intent);
                break;
            case R.id.tv_ignore_tiro_no_push_fr:
                // Skipping starts home as the root of a new task, which clears the setup screens
                // from the back stack.
                startActivity(new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                break;
        }
    }

}

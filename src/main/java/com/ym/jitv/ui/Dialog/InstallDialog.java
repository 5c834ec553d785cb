/*
 * Asks the user to confirm installing or uninstalling an app on the TV side, and turns the answer
 * into key codes sent through TvConnector. newInstance packs the box id, app name and type into
 * arguments. onCreateView reads them, picks the prompt text and, for uninstall, relabels the OK
 * button. onClick sends keys chosen by type and box id, then dismisses.
 */
package com.ym.jitv.ui.Dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.R;

public class InstallDialog extends DialogFragment implements View.OnClickListener{

    /**
     * 确认安装的类型为安装
     */
    public static final int TYPE_INSTALL = 0;

    /**
     * 确认安装的类型为卸载
     */
    public static final int TYPE_UNINSTALL =1;
    /**
     * Argument keys shared by newInstance and onCreateView; their values only need to match each
     * other.
     */
    private static final String ARG_BOX_ID = "extar_boxId";
    private static final String ARG_APP_NAME = "extar_appName";
    private static final String ARG_TYPE = "extar_type";


    private int boxId;

    private int type;

    private String appName;

    private FragmentActivity activity;

    public static InstallDialog newInstance(int boxid,String fileName,int type){
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_BOX_ID,boxid);
        bundle.putString(ARG_APP_NAME,fileName);
        bundle.putInt(ARG_TYPE,type);


        InstallDialog fragment = new InstallDialog();
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.color.Transparent);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.activity = getActivity();

        Bundle bundle = getArguments();
        // Bundle.getInt returns 0 for a missing key, which equals TYPE_INSTALL.
        boxId = bundle.getInt(ARG_BOX_ID);
        type = bundle.getInt(ARG_TYPE);
        appName = bundle.getString(ARG_APP_NAME);

        View rootView = inflater.inflate(R.layout.fragment_install_dialog, container, false);

        rootView.findViewById(R.id.tv_cancle_install_dialog).setOnClickListener(this);
        TextView button = (TextView)rootView.findViewById(R.id.tv_ok_install_dialog);
        button.setOnClickListener(this);

        TextView tv = ((TextView)rootView.findViewById(R.id.tv_info_install_dialog));

        // A type other than the two constants leaves the layout's default prompt and button label.
        if(type == TYPE_INSTALL) {
            tv.setText(String.format("是否安装%s", appName));
        }
        else if(type == TYPE_UNINSTALL)
        {
            tv.setText(String.format("是否卸载电视端应用\"%s\"",appName));
            button.setText("卸载");
        }

        return rootView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancle_install_dialog:
                // Cancel sends key 6 for install and key 4 for uninstall; any other type sends
                // nothing. Every path dismisses.
                if(type == TYPE_INSTALL) {
                    TvConnector.getInstance().sendKey(6);
                }
                else if(type == TYPE_UNINSTALL)
                {
                    TvConnector.getInstance().sendKey(4);
                }
                dismiss();
                break;
            case R.id.tv_ok_install_dialog:
                if(type == TYPE_INSTALL) {
                    // For install, only box ids 1, 2 and 4 get key 4; other boxes just close the
                    // dialog.
                    if(boxId == 1 || boxId == 2 || boxId == 4)
                        TvConnector.getInstance().sendKey(4);
                }
                else if(type == TYPE_UNINSTALL){
                    // Uninstall sends 3 and then 4, in that order.
                    TvConnector.getInstance().sendKey(3);
                    TvConnector.getInstance().sendKey(4);
                }

                dismiss();
                break;
            default:
                break;
        }
    }
}

/*
 * Phone screen-off page that only inflates its layout and keeps no state.
 */
package com.ym.jitv.ui.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ym.jitv.R;

/**
 * 手机息屏界面
 */
public class ScreenBlankFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_screen_blank, container, false);

        return view;
    }
}

package com.ym.jitv.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.ad;
import android.support.v4.app.af;

import java.util.ArrayList;

public class FragmentAdapter extends af {
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    public FragmentAdapter(ad fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment aC(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

/*
 * Shows the static protocol layout inside the base activity's stub and provides no title view,
 * since createTitleView returns null.
 */
package com.ym.jitv.ui;

import android.os.Bundle;
import android.view.View;

import com.ym.jitv.Common.base.BaseActivity;
import com.ym.jitv.R;

public class ProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateStub(R.layout.activity_protocol);
    }

    @Override
    public View createTitleView() {
        return null;
    }
}

/*
 * Shows the install-method screen for one box model, titling it with the name `BoxRegistry` gives
 * for the box id from the intent. Both method text views send their clicks to this activity.
 */
package com.ym.jitv.ui.tiro;

import android.content.Intent;
import android.view.View;

import com.ym.jitv.Common.BoxRegistry;
import com.ym.jitv.R;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.ui.base.BaseActivity;

public class TiroInstallForDevActivity extends BaseActivity {


    /**
     * Box model id from the launching intent; the title bar uses it to look up the box name.
     */
    private int boxId;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_tiro_other;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Falls back to 1 when no "boxId" extra is given.
        boxId = getIntent().getIntExtra("boxId", 1);
    }

    @Override
    protected void initView() {
        // Clicks on both options arrive in `onClick(View, int)`, which returns for every id.
        findView(R.id.tv_one_tiro_install_ac).setOnClickListener(this);
        findView(R.id.tv_two_tiro_install_ac).setOnClickListener(this);
    }

    @Override
    protected View createTitleBarView() {
        // The title is the box name followed by "安装方式", shown on the `titlebar_bg` background.
        return new TitleBar.Builder(this).withTitle(BoxRegistry.getBoxName(boxId) + "安装方式")
                .withBackground(R.color.titlebar_bg).build();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View view, int id) {
        switch (id) {
            default:
                return;
        }
    }
}

/*
 * Lets the user type the brand of a device not in the list. The keyboard opens when data loads,
 * and the title bar sends its clicks through `allowClick`. The added "完成" view runs `complete`,
 * which insists on a non-empty brand before returning to a cleared home task; click id 53 hides
 * the keyboard and closes the screen. The brand text is not passed anywhere.
 */
package com.ym.jitv.ui.tiro;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ym.jitv.R;
import com.ym.jitv.View.titlebar.ClickFilter;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.ui.MainActivity;
import com.ym.jitv.ui.base.BaseActivity;
import com.ym.util.KeyboardUtil;

public class TiroOtherDevActivity extends BaseActivity implements ClickFilter {
    /**
     * Brand text field, looked up in `initView` and used by `initData`, `complete` and
     * `allowClick`.
     */
    private EditText brandInput;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_other_dev;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initView() {
        brandInput = (EditText) findView(R.id.ed_dev_other_ac);
    }

    @Override
    protected View createTitleBarView() {
        TextView text = new TextView(this);
        text.setText("完成");
        // The "完成" `TextView` is the title bar's first added view, and its clicks reach
        // `allowClick`.
        return new TitleBar.Builder(this).withTitle("其他品牌").withBackground(R.color.titlebar_bg).withClickFilter(this).addView(text).build();
    }

    @Override
    protected void initData() {
        //打开键盘
        KeyboardUtil.showKeyboard(brandInput, this);
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View view, int id) {
    }

    //检查品牌输入是否为空
    public void complete(View view) {
        // Only a zero-length string is rejected, so a brand of just spaces passes.
        String brand = brandInput.getText().toString();
        if (brand.isEmpty()) {
            Toast.makeText(this, "请添加您的设备品牌", Toast.LENGTH_SHORT).show();
            return;
        } else {
            //关闭键盘
            KeyboardUtil.hideKeyboard(brandInput, this);
            //返回首页
            Toast.makeText(this, "完成", Toast.LENGTH_SHORT).show();
            // Home becomes the root of a new task, so this screen and those before it leave the
            // back stack.
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    @Override
    public boolean allowClick(int clickId) {
        switch (clickId) {
            case 53:
                //关闭键盘
                KeyboardUtil.hideKeyboard(brandInput, this);
                finish();
                break;
            // 标题栏第一个附加视图"完成"的id是100
            case 100:
                // Passing null is fine because `complete` never reads its `view` parameter.
                complete(null);
                break;

        }
        // Always returns false, including after handling 53 and 100.
        return false;
    }
}

/*
 * A RelativeLayout that listens for clicks on itself and hides with GONE on any click, which
 * removes it from layout. Nothing here shows it again.
 */
package com.ym.jitv.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class TopConnView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private RelativeLayout rootLayout;

    public TopConnView(Context context) {
        this(context, null);
    }

    public TopConnView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setVisibility(View.GONE);
    }
}

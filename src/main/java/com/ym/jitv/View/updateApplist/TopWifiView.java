/*
 * A banner that inflates its layout into itself, underlines the link text and handles its own
 * clicks. Tapping the back icon hides the banner with GONE, and a tap anywhere else on it opens
 * the system Wi-Fi settings screen.
 */
package com.ym.jitv.View.updateApplist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ym.jitv.R;

public class TopWifiView extends RelativeLayout implements View.OnClickListener {

    private Context mContext;

    public TopWifiView(Context context) {
        this(context, null);
    }

    public TopWifiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.top_not_conn_wifi, this);
        TextView conWifi = (TextView) findViewById(R.id.tv_conn_not_conn_wifi);
        // setFlags replaces the whole paint flag set with the underline flag alone, which clears
        // anti-aliasing, so the next line turns it back on.
        conWifi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        conWifi.getPaint().setAntiAlias(true);
        findViewById(R.id.iv_back_top_not_wifi).setOnClickListener(this);
        // The root itself is the target for the settings link; clicks on the back icon reach
        // onClick with that icon's id instead.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back_top_not_wifi) {
            setVisibility(GONE);
        } else {
            mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }
}

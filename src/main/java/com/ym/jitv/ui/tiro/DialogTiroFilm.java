/*
 * Non-cancelable dialog that shows a seconds count; the host calls setSeconds to update it, which
 * works only once onCreateView has assigned countdownText.
 */
package com.ym.jitv.ui.tiro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ym.jitv.R;

public class DialogTiroFilm extends DialogFragment {
    private TextView countdownText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches don't dismiss it, so the host has to.
        setCancelable(false);
        setStyle(STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_dialog_tiro_film, container, false);
        countdownText = (TextView) view.findViewById(R.id.test);
        return view;
    }

    public void setSeconds(int seconds) {
        // Example: 5 shows as "5秒".
        countdownText.setText(seconds+"秒");
    }
}

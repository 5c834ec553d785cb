package com.ym.jitv.ui.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

import com.ym.jitv.Model.User.PlaySource;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择播放源. PlayDetailActivity hands it the page's play sources ("windowReady") and its WebView,
 * and shows it when the page asks ("clickVideoSource"). Choosing a source marks it selected (the
 * others not) and tells the page through javascript: selectVideoSource(appId, appName).
 */
public class DialogSelectPlaySource extends DialogFragment {

    private List<PlaySource> playSources = new ArrayList<>();
    private WebView webView;

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Never null: an empty list until the page has sent its sources.
     */
    public List<PlaySource> getPlaySources() {
        return playSources;
    }

    public void setPlaySources(List<PlaySource> playSources) {
        this.playSources = playSources != null ? playSources : new ArrayList<PlaySource>();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("选择播放源");
        if (playSources.isEmpty()) {
            builder.setMessage("暂无可用的播放源").setPositiveButton("确定", null);
            return builder.create();
        }
        String[] names = new String[playSources.size()];
        int checked = -1;
        for (int i = 0; i < playSources.size(); i++) {
            names[i] = playSources.get(i).getAppName();
            if (playSources.get(i).isSelected()) {
                checked = i;
            }
        }
        builder.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectSource(which);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", null);
        return builder.create();
    }

    private void selectSource(int position) {
        for (int i = 0; i < playSources.size(); i++) {
            playSources.get(i).setSelected(i == position);
        }
        PlaySource source = playSources.get(position);
        if (webView != null) {
            // quote() gives a JavaScript-safe string literal
            webView.loadUrl("javascript: selectVideoSource(" + JSONObject.quote(String.valueOf(source.getAppId()))
                    + "," + JSONObject.quote(String.valueOf(source.getAppName())) + ")");
        }
    }
}

/*
 * Small floating play window that shows the current title and reopens the page it came from. The
 * position argument decides the mode. At 0 the title is hidden and no click handlers are set. At
 * any other position the title comes from AppConfig.playName and the close icon hides the window.
 * Tapping the title opens PlayDetailActivity for live channels or MovieDetailActivity otherwise,
 * using AppConfig.playingPageUrl as read at tap time.
 */
package com.ym.jitv.ui.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ym.jitv.Common.ActivityUtils;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.R;
import com.ym.jitv.ui.MovieDetailActivity;
import com.ym.jitv.ui.PlayDetailActivity;

public class PlayingFragment extends Fragment {
    private static final String EXTRA_POSITION = "extra_position";
    private int position;
    private TextView playTextView;
    private ImageView closeButton;

    /**
     * The position is stored in the arguments and read back in onCreateView.
     */
    public static Fragment newInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_POSITION, position);
        PlayingFragment fragment = new PlayingFragment();
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        position = getArguments().getInt(EXTRA_POSITION);
        final View root = inflater.inflate(R.layout.fragment_playing, container, false);
        root.setBackgroundResource(R.mipmap.small_play_window);
        playTextView = (TextView) root.findViewById(R.id.tv_play);
        closeButton = (ImageView) root.findViewById(R.id.iv_mini_cancle);

        if (position == 0) {
            playTextView.setVisibility(View.INVISIBLE);
        } else {
            // Without a name the text keeps whatever the layout sets.
            if (AppConfig.playName != null) {
                playTextView.setText(AppConfig.playName);
            }
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only hides the view; the fragment itself stays attached.
                    root.setVisibility(View.GONE);
                }
            });
            playTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // playingPageUrl holds the URL to reopen; when it is null or empty the tap does
                    // nothing.
                    if (!TextUtils.isEmpty(AppConfig.playingPageUrl)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", AppConfig.playingPageUrl);
                        // Live-channel URLs also get showBigPlay false, alongside the show and
                        // from values.
                        if (AppConfig.playingPageUrl.contains("selectchannel=zhibotai")) {
                            bundle.putBoolean("show", false);
                            bundle.putString("from", "homePlayDetailUrl");
                            bundle.putBoolean("showBigPlay", false);
                            ActivityUtils.startActivityWithBundle(getActivity(),
                                    PlayDetailActivity.class,
                                    bundle, false);
                        } else {
                            ActivityUtils.startActivityWithBundle(getActivity(),
                                    MovieDetailActivity.class,
                                    bundle, false);
                        }
                    }
                }
            });
        }

        return root;
    }

}

/*
 * One page of the capture pager. The pager size and index arrive in the arguments bundle and are
 * read back in onCreate. onActivityCreated shows the "" placeholder as an empty gray page, shows
 * the disconnected notice for "disconnected", or otherwise loads the image and opens the detail
 * screen when it is tapped. The previous and next arrows notify ObservableSubject with the
 * neighbouring index, and the observing activity rebuilds its pager at that page.
 */
package com.ym.jitv.ui.capture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ym.jitv.Common.util.ImageLoader;
import com.ym.jitv.Common.util.ObservableSubject;
import com.ym.jitv.R;

public class ScreenCaptureFragment extends Fragment {
    /**
     * Factory method to generate a new instance of the fragment given image data, position and pager size.
     *
     * @param imageData The image url to load
     * @param position The position index to load
     * @return A new instance of ScreenCaptureFragment with imageData extras
     */
    public static ScreenCaptureFragment newInstance(String imageData, int position,int pagerSize) {
        final ScreenCaptureFragment f = new ScreenCaptureFragment();

        final Bundle args = new Bundle();
        args.putString(EXTRA_IMAGE_DATA, imageData);
        args.putInt(EXTRA_IMAGE_POSITION, position);
        args.putInt(EXTRA_IMAGE_PAGER_SIZE, pagerSize);
        f.setArguments(args);
        return f;
    }

    private static final String EXTRA_IMAGE_PAGER_SIZE = "extra_image_pagerSize";
    private static final String EXTRA_IMAGE_DATA = "extra_image_data";
    private static final String EXTRA_IMAGE_POSITION = "extra_image_position";
    private String imageData;
    private ImageView imageView;
    private RelativeLayout progressLayout;
    private int position;
    private int pagerSize;
    private View previousView;
    private View nextView;
    private View disconnectedView;

    /**
     * Empty constructor as per the Fragment documentation
     */
    public ScreenCaptureFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageData = getArguments() != null ? getArguments().getString(EXTRA_IMAGE_DATA) : null;
        position = getArguments() != null ? getArguments().getInt(EXTRA_IMAGE_POSITION) : 0;
        // Without arguments pagerSize is 0, so position 0 is not treated as the last page and the
        // next arrow stays visible.
        pagerSize=getArguments()!=null?getArguments().getInt(EXTRA_IMAGE_PAGER_SIZE):0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.screen_capture_fragment, container, false);
        imageView = (ImageView) v.findViewById(R.id.imageView);
        progressLayout = (RelativeLayout) v.findViewById(R.id.progressbar);
        previousView = v.findViewById(R.id.previous);
        nextView = v.findViewById(R.id.next);
        disconnectedView = v.findViewById(R.id.disconnected);
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The disconnected view is hidden first and shown again only for the "disconnected" item.
        disconnectedView.setVisibility(View.GONE);
        imageView.setBackgroundColor(Color.GRAY);
        // "" is the adapter's placeholder for an empty list: the spinner is hidden and no click
        // listener is set.
        if (imageData.equals("")) {
            progressLayout.setVisibility(View.GONE);
        } else if (imageData.equals("disconnected")) {
            progressLayout.setVisibility(View.GONE);
            disconnectedView.setVisibility(View.VISIBLE);
        } else {
            // Now a handle to the image view can be obtained and the image data applied to it asynchronously
            Bitmap bitmap = ImageLoader.withNoCache(this.getActivity()).load(imageData, new ImageLoader.LoadCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                    progressLayout.setVisibility(View.GONE);
                }
            }, 1);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                progressLayout.setVisibility(View.GONE);
            }
            // Only real images open the detail screen, at the same index, with the transition
            // animation turned off.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ScreenCaptureDetailActivity.class);
                    intent.putExtra(ScreenCaptureDetailActivity.EXTRA_IMAGE, position);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(0,0);
                }
            });
        }

        // Example with pagerSize 3: position 0 hides previous, position 2 hides next, and position
        // 1 shows both. With pagerSize 1 both arrows are hidden.
        if (position == 0) {
            previousView.setVisibility(View.GONE);
        } else {
            previousView.setVisibility(View.VISIBLE);
        }

        if (position == pagerSize - 1) {
            nextView.setVisibility(View.GONE);
        } else {
            nextView.setVisibility(View.VISIBLE);
        }
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity's update turns this index into message 1 and moves the pager there;
                // previous sends position - 1 the same way.
                ObservableSubject.getInstance().notifyObservers(position + 1);
            }
        });
        previousView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObservableSubject.getInstance().notifyObservers(position - 1);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the drawable so the destroyed page's view no longer holds the bitmap.
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }

}

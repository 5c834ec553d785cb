package com.ym.jitv.ui.capture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ym.jitv.Common.util.ImageLoader;
import com.ym.jitv.Common.util.ObservableSubject;
import com.ym.jitv.R;

/**
 * Picture display screen shooting fragment
 */
public class ScreenCaptureDetailFragment extends Fragment implements ImageLoader.LoadCallback{

    /**
     * Factory method to generate a new instance of the fragment given an image url and position.
     *
     * @param imageUrl The image url to load
     * @return A new instance of ScreenCaptureDetailFragment with imageUrl extras
     */
    public static ScreenCaptureDetailFragment newInstance(String imageUrl, int position) {
        final ScreenCaptureDetailFragment f = new ScreenCaptureDetailFragment();

        final Bundle args = new Bundle();
        args.putString(EXTRA_IMAGE_DATA, imageUrl);
        args.putInt(EXTRA_IMAGE_POSITION, position);
        f.setArguments(args);
        return f;
    }

    private static final String EXTRA_IMAGE_DATA = "extra_image_data";
    private static final String EXTRA_IMAGE_POSITION = "extra_image_position";
    private String imageData;
    private ImageView imageView;
    private ProgressBar progressBar;
    private int position;

    /**
     * Empty constructor as per the Fragment documentation
     */
    public ScreenCaptureDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave imageData null and position 0.
        imageData = getArguments() != null ? getArguments().getString(EXTRA_IMAGE_DATA) : null;
        position = getArguments() != null ? getArguments().getInt(EXTRA_IMAGE_POSITION) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.screen_capture_detail_fragment, container, false);
        imageView = (ImageView) v.findViewById(R.id.imageView);
        progressBar= (ProgressBar) v.findViewById(R.id.progressbar);
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Now a handle to the image view can be obtained and the image data applied to it asynchronously
        Bitmap bitmap = ImageLoader.withNoCache(this.getActivity()).load(imageData, this,1);
        if(bitmap!=null)
        {

            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Sends this page's index to the observers so the capture pager jumps to the same
                // image, then closes the detail screen.
                ObservableSubject.getInstance().notifyObservers(position);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageView != null) {
            // Drops the view's reference to the bitmap when the fragment goes away.
            imageView.setImageDrawable(null);
        }
    }

    public void onUserVisibilityChanged(boolean isVisible) {
        // do nothing
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // A null result keeps the progress bar visible.
        if(bitmap!=null)
        {
            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows screenshot paths in a GridView whose column count and square cell size are worked out on
 * the first usable layout pass. Data loads through mHandler on the main thread: each message
 * rescans MediaUtils' capture paths, replaces the adapter data and scrolls to lastVisiblePosition.
 * Between onResume and onPause it observes ObservableSubject, where a Boolean sets edit mode for
 * every bound cell and false also saves and reloads. A tapped cell's position is broadcast to the
 * observers and the host activity is closed.
 */
package com.ym.jitv.ui.capture;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ym.jitv.Common.util.ImageLoader;
import com.ym.jitv.Common.util.MediaUtils;
import com.ym.jitv.Common.util.ObservableSubject;
import com.ym.jitv.Common.util.Observer;
import com.ym.jitv.Model.ImageEntry;
import com.ym.jitv.R;
import com.ym.jitv.ui.adapter.BaseListAdapter;

import java.io.File;
import java.util.ArrayList;

public class ScreenCaptureGridFragment extends Fragment implements AdapterView.OnItemClickListener, Observer {
    private static final int VISIBLE_LIMIT = 20;
    private static final int LAYOUT_DELAY  = 200;

    /**
     * Comes from the host intent's "lastItemVisible" extra, defaults to 0, and is reapplied as the
     * selection after every load.
     */
    private int lastVisiblePosition;
    private int columnWidth;
    private int thumbnailHeight;
    private int thumbnailSpacing;

    private GridAdapter adapter;

    /**
     * Passed to each CaptureGridItem on bind; only update changes it.
     */
    private boolean editing = false;

    private Handler mHandler;

    public GridAdapter getAdapter() {
        return adapter;
    }

    /**
     * Holds one shared LayoutParams carrying the current cell height; until setItemHeight runs,
     * cells use MATCH_PARENT for both dimensions.
     */
    private class GridAdapter extends BaseListAdapter implements AbsListView.RecyclerListener {

        private int mItemHeight = 0;
        private int numColumns  = 0;
        private AbsListView.LayoutParams itemLayoutParams;
        private final Context mContext;

        public GridAdapter(Context context) {
            super(context);
            mContext = context;
            itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        }

        @Override
        public View newView(Context context, ViewGroup parent, int position) {
            // Inflating with a null parent drops the item root's layout params, so they are set
            // explicitly on the next line.
            View view = LayoutInflater.from(context).inflate(R.layout.screen_capture_grid_item, null);

            // Each new view gets its own copy of the current params.
            view.setLayoutParams(new AbsListView.LayoutParams(itemLayoutParams));
            return view;
        }

        @Override
        public void bindView(View view, Context context, int position) {
            // Views whose root is not a CaptureGridItem are left unbound.
            if(view instanceof  CaptureGridItem) {
                CaptureGridItem captureGridItem = (CaptureGridItem) view;

                // Cells created before the height was known are resized when they are rebound, by
                // taking the shared params object.
                if (captureGridItem.getLayoutParams().height != mItemHeight) {
                    captureGridItem.setLayoutParams(itemLayoutParams);
                }
                captureGridItem.bind(context, getItem(position), this, editing);
            }
        }

        @Override
        public void onMovedToScrapHeap(View view) {
            final CaptureGridItem item = (CaptureGridItem) view;
            item.recycle();
        }

        public void setItemHeight(int height) {
            // Equal heights return early, sparing a full rebind of the grid.
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            // Width fills the column and the height equals the column width, so cells come out
            // square.
            itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
            // Rebinds the visible cells so they pick up the new height.
            notifyDataSetChanged();
        }

        public void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
        }

        public int getNumColumns() {
            return numColumns;
        }

    }

    // The one and only view - the grid view
    GridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Determine initial scroll position
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null && bundle.containsKey("lastItemVisible")) {
            lastVisiblePosition = bundle.getInt("lastItemVisible");
        }
        Resources r = getResources();
        thumbnailHeight = r.getDimensionPixelSize(R.dimen.image_thumbnail_height_size);
        thumbnailSpacing = r.getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        // Created without a Looper argument in onCreate, so it runs on the main thread, and the
        // capture scan runs there too; the message contents are ignored.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                ArrayList<String> screenCaptures = MediaUtils.getScreenCapturePaths();
                ArrayList<ImageEntry> lists = new ArrayList<>();
                for(int i = 0;i < screenCaptures.size(); i++){
                    ImageEntry entry = new ImageEntry();
                    entry.setPath(screenCaptures.get(i));
                    lists.add(entry);
                }
                adapter.replaceData(lists);
                // Needs gridView, which exists because the first message is only sent from
                // onViewCreated.
                selectItem(lastVisiblePosition);
            }
        };

        // Created here so it exists before onCreateView attaches it to the grid.
        adapter = new ScreenCaptureGridFragment.GridAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_capture_grid_fragment, container, false);

        gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The grid width is 0 until it is laid out, so sizing waits for a layout pass.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (adapter.getNumColumns() == 0) {
                    // Integer division already floors. Example: width 1080, thumbnail 300, spacing
                    // 10 gives 1080 / 310 = 3 columns, and then 1080 / 3 - 10 = 350 px for each
                    // cell's width and height.
                    final int numColumns = (int) Math.floor(gridView.getWidth() / (thumbnailHeight + thumbnailSpacing));
                    if (numColumns > 0) {
                        final int columnWidth = (gridView.getWidth() / numColumns) - thumbnailSpacing;
                        adapter.setNumColumns(numColumns);
                        adapter.setItemHeight(columnWidth);
                        // Removed only after a non-zero column count, so narrower layouts keep
                        // retrying on later passes.
                        gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Queues the first load behind view creation so gridView is set when the handler selects
        // an item.
        mHandler.obtainMessage().sendToTarget();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Observing only while resumed; the rebind applies the current edit state to visible
        // cells.
        ObservableSubject.getInstance().addObserver(this);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        ObservableSubject.getInstance().removeObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is sent as an Integer for other observers to act on; this fragment's own
        // update ignores it.
        ObservableSubject.getInstance().notifyObservers(position);
        getActivity().finish();
    }

    @Override
    public void update(ObservableSubject observable, Object data) {
        // Strings such as "screen_capture_refresh" and Integer positions fall through here
        // unhandled.
        if(data instanceof Boolean) {
            editing = (boolean) data;
            adapter.notifyDataSetChanged();
            // false means leaving edit mode: save first, then queue a rescan of the captures from
            // disk.
            if(!(boolean)data) {
                save();
                mHandler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * Joins the adapter's paths in reverse order with single spaces (entries A, B, C give "C B
     * A"), and deletes the cache file named after ImageLoader's class when that text is empty;
     * otherwise the file is left as it is.
     */
    public void save() {
        File file = new File(getActivity().getCacheDir(), ImageLoader.class.getName() + ".txt");

        ArrayList<?> list = (ArrayList) adapter.getData();
        final int count = list.size();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = count - 1; i >= 0; i--) {
            stringBuffer.append(((ImageEntry) list.get(i)).getPath());
            if (i > 0) {
                stringBuffer.append(" ");
            }
        }

        if (stringBuffer.length() == 0) {
            file.delete();
        }
    }

    private void selectItem(int position) {
        gridView.setSelection(position);
    }

    /**
     * A missing adapter counts as empty; it is normally created in onCreate.
     */
    public boolean isEmpty() {
        return adapter == null ? true : adapter.isEmpty();
    }
}

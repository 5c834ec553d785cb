/*
 * Hosts the screenshot grid fragment and an edit toggle button, and talks to the fragment only
 * through the ObservableSubject singleton. onCreate adds the fragment only when read-storage
 * permission is granted, then scans the capture paths just to set hasImages. onClick flips edit
 * mode and broadcasts a Boolean, which the fragment turns into per-cell edit state. goBack and
 * onBackPressed have the fragment save its list and broadcast "screen_capture_refresh" whenever
 * changed was set, which any toggle does.
 */
package com.ym.jitv.ui.capture;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.util.MediaUtils;
import com.ym.jitv.Common.util.ObservableSubject;
import com.ym.jitv.Model.ImageEntry;
import com.ym.jitv.R;

import java.util.ArrayList;

public class ScreenCaptureGridActivity extends FragmentActivity {
    private static final String TAG = "ImageGridActivity";
    private ScreenCaptureGridFragment gridFragment;
    private boolean editing = false;
    private boolean hasImages;
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_screen_capture_grid_support);

        if (ContextCompat.checkSelfPermission(AppConfig.mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Looking the fragment up by tag first means that, after recreation, the instance the
            // fragment manager restored is reused rather than a second grid being added.
            gridFragment = (ScreenCaptureGridFragment) getSupportFragmentManager().findFragmentByTag(TAG);
            if(gridFragment == null)
            {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                gridFragment = new ScreenCaptureGridFragment();
                transaction.add(R.id.created, gridFragment, TAG);
                transaction.commit();
            }
        } else {
            Toast.makeText(AppConfig.mContext,"权限不足，请到手机设置-权限管理-允许读写存储",Toast.LENGTH_SHORT).show();
        }

        // The entries are built only to learn whether at least one capture exists; the list itself
        // is dropped after setting hasImages.
        ArrayList<String> screenCaptures = MediaUtils.getScreenCapturePaths();
        ArrayList<ImageEntry> lists = new ArrayList<>();
        for(int i = 0;i < screenCaptures.size(); i++){
            ImageEntry entry = new ImageEntry();
            entry.setPath(screenCaptures.get(i));
            lists.add(entry);
        }
        if(lists.size()>0){
            hasImages = true;
        }
    }

    public void onClick(View view) {
        // Does nothing when there are no captures, or when permission was denied and no fragment
        // was added.
        if(hasImages && gridFragment != null){
            Button button = (Button) view;
            editing = !editing;
            // Set on every toggle, so leaving later saves and refreshes even if nothing was
            // removed.
            changed = true;
            if(editing) {
                button.setText("完成");
                ObservableSubject.getInstance().notifyObservers(true);
            } else {
                button.setText("编辑");
                // Leaving edit mode with an empty grid saves, asks observers to refresh and closes
                // the screen; otherwise false is broadcast and the fragment saves and reloads
                // itself.
                if(gridFragment.isEmpty()) {
                    gridFragment.save();
                    ObservableSubject.getInstance().notifyObservers("screen_capture_refresh");
                    finish();
                }else {
                    ObservableSubject.getInstance().notifyObservers(false);
                }
            }
        }
    }
    public void goBack(View v) {
        if(changed) {
            // changed only becomes true inside onClick after its gridFragment null check, so the
            // fragment exists whenever this runs.
            gridFragment.save();
            ObservableSubject.getInstance().notifyObservers("screen_capture_refresh");
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity first; the save and refresh run after it.
        super.onBackPressed();
        if(changed) {
            gridFragment.save();
            ObservableSubject.getInstance().notifyObservers("screen_capture_refresh");
        }
    }
}

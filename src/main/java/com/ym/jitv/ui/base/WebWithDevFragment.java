/*
 * Adds a SearchControlPop to BaseWebFragment. readArguments, the first hook in BaseFragment's
 * setup, creates the popup and then lets the subclass configure it in createPopup. showPopup
 * anchors it to the title bar view, or to the title bar stub when no title bar was made, and
 * passes whether Wi-Fi is connected. dismissPopup closes it.
 */
package com.ym.jitv.ui.base;

import android.os.Bundle;
import android.view.View;

import com.ym.jitv.View.SearchControlPop;
import com.ym.jitv.Common.util.NetworkUtils;

public abstract class WebWithDevFragment extends BaseWebFragment {
	private SearchControlPop anchoredPopup;

	@Override
	protected void readArguments(Bundle savedInstanceState) {
		// activity is assigned in onCreateView just before readArguments, so the popup gets the
		// host activity.
		anchoredPopup = new SearchControlPop(activity);
		createPopup();
	}

	protected abstract void createPopup();

	/**
	 * The anchor falls back to titleBarStub when the caller passes null.
	 */
	private void showPopupAt(View anchor) {
		if (anchoredPopup != null) {
			if (anchor != null) {
				anchoredPopup.showAt(anchor, 0, 0, NetworkUtils.isWifiConnected(activity));
			} else {
				anchoredPopup.showAt(titleBarStub, 0, 0, NetworkUtils.isWifiConnected(activity));
			}
		}
	}

	public void showPopup() {
		if (anchoredPopup != null) {
			if (titleBarView != null) {
				// titleBarView is only set once addTitleBarView has run, at the end of
				// BaseFragment's setup.
				anchoredPopup.showAt(titleBarView, 0, 0, NetworkUtils.isWifiConnected(activity));
			} else {
				anchoredPopup.showAt(titleBarStub, 0, 0, NetworkUtils.isWifiConnected(activity));
			}
		}
	}

	protected void dismissPopup() {
		if (anchoredPopup != null) {
			anchoredPopup.dismiss();
		}
	}
}

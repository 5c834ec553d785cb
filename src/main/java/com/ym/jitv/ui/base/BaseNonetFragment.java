/*
 * Adds an offline overlay to BaseFragment. The content layout is fixed to base_nonet_fragment, and
 * the subclass layout from getSubLayoutId is inflated into a nested stub. If there is no
 * connection at inflation time, a no-net overlay is inflated that opens Wi-Fi settings on tap, and
 * a connectivity receiver is registered. When mobile or Wi-Fi connects, the receiver hides the
 * overlay, calls onNetworkRestored and unregisters itself. onDestroy unregisters it as well if it
 * is still registered.
 */
package com.ym.jitv.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.ym.jitv.R;
import com.ym.jitv.Common.util.NetworkUtils;

public abstract class BaseNonetFragment extends BaseFragment {
	private RelativeLayout noNetLayout;
	private ViewStub noNetStub;
	private NetworkReceiver networkReceiver;
	private Context mContext;

	@Override
	public void onAttach(Context context) {
		// Stored in onAttach, which runs before onCreateView, so the receiver can be registered
		// while layouts are being inflated.
		mContext = context;
		super.onAttach(context);
	}

	@Override
	protected int getBaseLayoutId() {
		return R.layout.base_nonet_fragment;
	}

	@Override
	protected void inflateLayouts() {
		super.inflateLayouts();
		ViewStub subStub = findView(R.id.vb_content_base_nonet_fr);
		subStub.setLayoutResource(getSubLayoutId());
		subStub.inflate();
		// Checked only once, after the subclass content exists, so the overlay is inflated only if
		// the device is offline at creation.
		showNoNetLayout();
	}

	@Override
	protected void onContentReady() {
		super.onContentReady();
	}

	protected abstract int getSubLayoutId();

	private void showNoNetLayout() {
		if (!NetworkUtils.isNetworkConnected(getActivity())) {
			noNetStub = findView(R.id.vb_nonet_base_nonet_fr);
			noNetLayout = (RelativeLayout) noNetStub.inflate();
			noNetLayout.setVisibility(View.VISIBLE);
			noNetLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);
				}
			});
			networkReceiver = new NetworkReceiver();
			IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			// Registered on the attached context, which must be the same context used to
			// unregister.
			mContext.registerReceiver(networkReceiver, intentFilter);
		}
	}

	private class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter only admits this action; the check repeats that guard.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo gprs = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// 无移动网络的设备上gprs为null
				if ((gprs != null && gprs.isConnected()) || (wifi != null && wifi.isConnected())) {
					// noNetStub is set just before the receiver is registered, so this holds
					// whenever the receiver is active.
					if (noNetStub != null) {
						noNetLayout.setVisibility(View.GONE);
						onNetworkRestored();
						// Unregistering after the first reconnect means onNetworkRestored fires
						// once per offline start.
						unregisterNetworkReceiver();
					}
				}
			}
		}
	}

	protected abstract void onNetworkRestored();

	private void unregisterNetworkReceiver() {
		if (networkReceiver != null) {
			try {
				mContext.unregisterReceiver(networkReceiver);
				// Clearing the field makes later calls, such as the one in onDestroy after a
				// restore, do nothing.
				networkReceiver = null;
			} catch (IllegalArgumentException e) {
				// Thrown when the receiver is not registered with that context; it is logged and
				// the field keeps its value.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Runs before super.onDestroy so the receiver does not outlive the fragment.
		unregisterNetworkReceiver();
		super.onDestroy();
	}
}

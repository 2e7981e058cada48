package com.tencent.open.base;

import com.tencent.open.adapter.CommonDataAdapter;

/**
 * The network the device is on now.
 */
public class NetworkMonitor {

	private static NetworkMonitor sInstance;

	/**
	 * Created on first use; the lock keeps two threads from making two instances.
	 */
	public static synchronized NetworkMonitor getInstance() {
		if (sInstance == null) {
			sInstance = new NetworkMonitor();
		}
		return sInstance;
	}

	/** The type APNUtil gives the network. */
	public int getNetworkType() {
		// Asked afresh at each call, so it follows changes of network.
		return APNUtil.getNetType(CommonDataAdapter.getInstance().getContext());
	}
}

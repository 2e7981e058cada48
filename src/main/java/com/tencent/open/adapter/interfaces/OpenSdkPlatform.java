package com.tencent.open.adapter.interfaces;

import com.tencent.open.adapter.datamodel.OpenWUserSigInfo;

/**
 * Open-platform tickets of the account signed in on the host. Each call returns true once its
 * request is sent; the answer reaches the listener.
 */
public interface OpenSdkPlatform {

	interface OnOpenGetSTicketsListener {
		void onGetSTicketsCompleted(int errorCode, String uin, OpenWUserSigInfo info);
	}

	interface OnOpenGetOpenKeyListener {
		void onGetOpenKeyListener(int errorCode, String uin, byte[] openId, byte[] openKey);
	}

	/**
	 * The uin is passed as a string. The tickets come only through the listener, never through the
	 * return value.
	 */
	boolean getSTickets(String uin, long appid, OnOpenGetSTicketsListener listener);

	boolean getOpenKey(String uin, long appid, OnOpenGetOpenKeyListener listener);
}

/*
 * Implements OpenSdkPlatform by requesting an app's credentials through authOpenPlatform and
 * reporting the result to the caller's listener in that call's callback. Both methods return true
 * at once, whatever the outcome. getSTickets copies the ticket into an OpenWUserSigInfo, while
 * getOpenKey passes on only the openid and the openkey. getInstance serves one instance, created
 * when the class loads.
 */
package com.tencent.open.adapter;

import com.qzonex.app.QzoneApi;
import com.tencent.open.adapter.datamodel.OpenWUserSigInfo;
import com.tencent.open.adapter.interfaces.OpenSdkPlatform;

/**
 * OpenPlatformImpl. 通过QzoneApi进行开放平台授权
 */
public class OpenPlatformImpl implements OpenSdkPlatform {

	public static final int SUCCESS = 0;
	
	private static OpenPlatformImpl instance = new OpenPlatformImpl();
	
	public static OpenPlatformImpl getInstance(){
		if ( instance == null )
			instance = new OpenPlatformImpl();
		return instance;
	}

	@Override
	public boolean getSTickets( String appid, long appopenid,
			OnOpenGetSTicketsListener listener) {
		OnOpenGetSTicketsListener callback = listener;

		QzoneApi.authOpenPlatform(appid, appopenid, new QzoneApi.AuthCallback() {

			@Override
			public void onAuthFinished(int ret, QzoneApi.AccountInfo account,
					QzoneApi.A2Ticket ticket) {
				// The account name is read before ret is checked, so the listener receives it on
				// failure as well. On failure the listener also gets the nonzero ret and an
				// OpenWUserSigInfo with no fields set.
				String msg = account.nameAccount;
				OpenWUserSigInfo map = new OpenWUserSigInfo();
				if ( ret == 0 ){
					map._A2 = ticket.a2;
					map._access_token=null;
					map._in_ksid=null;
					map._lsKey=null;
					// skey fills both _sKey and this field, and stKey fills _userSt_Key. Fields
					// with no matching ticket value are set to null.
					map._new_userSt_Key=ticket.skey;
					map._new_userStSig=null;
					map._openid=ticket.openid;
					map._openkey=ticket.openkey;
					map._sKey=ticket.skey;
					map._userA5=null;
					map._userA8=null;
					map._userPasswdSig=null;
					map._userSig64=null;
					map._userSt_Key=ticket.stKey;
					map._userStSig=null;
					map._userStWebSig=null;
					map._vkey=ticket.vkey;
					
					callback.onGetSTicketsCompleted(0, msg, map);

				}else{
					callback.onGetSTicketsCompleted(ret, msg, map);
				}
				
			}
		});

		return true;
	}

	@Override
	public boolean getOpenKey(String appid, long appopenid, OnOpenGetOpenKeyListener listener) {
		OnOpenGetOpenKeyListener callback = listener;
		
		QzoneApi.authOpenPlatform(appid, appopenid, new QzoneApi.AuthCallback() {

			@Override
			public void onAuthFinished(int ret, QzoneApi.AccountInfo account,
					QzoneApi.A2Ticket ticket) {
				if ( ret == 0 ){
					callback.onGetOpenKeyListener(0, account.nameAccount, ticket.openid, ticket.openkey);
				}else{
					// On failure the listener gets the nonzero ret code with all three strings
					// null.
					callback.onGetOpenKeyListener(ret, null, null, null);
				}
				
			}
		});
		return true;
	}
	
	

}

/*
 * Exchanges the current login for an open id, an open key and a signed login string for one app,
 * and reports the outcome to a Handler. changeTokenAfterLogin requests the open key; its callback
 * stores the id and key and then requests signature tickets under a fixed app id. That second
 * callback hex-encodes the tickets, builds the string through ComUtil and posts message 70001;
 * every failure path posts an empty 70002 instead. The handler, app id, open id and open key are
 * fields shared across callbacks, so an instance serves one request at a time.
 */
package com.tencent.open.business.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.adapter.OpenPlatformImpl;
import com.tencent.open.adapter.datamodel.OpenWUserSigInfo;
import com.tencent.open.adapter.interfaces.OpenSdkPlatform;

public class ChangeTokenAfterLoginHelper implements OpenSdkPlatform.OnOpenGetSTicketsListener,
        OpenSdkPlatform.OnOpenGetOpenKeyListener {
    /**
     * Fixed app id used only for the ticket request, not the caller's app id.
     */
    private static final long mWTLoginAppid = 681026901L;
    private Handler mHandler;
    private byte[] mOpenId;
    private byte[] mOpenKey;
    public String mOpenAppId;

    /**
     * A non-numeric oAppId makes parseLong throw, and the catch posts 70002. Any exception thrown
     * while the request starts is handled the same way.
     */
    public void changeTokenAfterLogin(Context context, Handler handler, String oAppId, String from) {
        this.mHandler = handler;
        this.mOpenAppId = oAppId;
        try {
            long l = Long.parseLong(oAppId);
            OpenPlatformImpl.getInstance().getOpenKey(String.valueOf(CommonDataAdapter.getInstance().getUin()), l, this);
        } catch (Exception e) {
            this.mHandler.sendEmptyMessage(70002);
        }
    }

    private void changeSTAfterLogin() {
        OpenPlatformImpl.getInstance().getSTickets(String.valueOf(CommonDataAdapter.getInstance().getUin()), mWTLoginAppid, this);
    }

    /**
     * Lower-case hex, two digits per byte. For example, -1 masks to 255 and gives "ff", while 10
     * gives "a", which is padded to "0a". Null or empty input returns null, not "".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src != null && src.length > 0) {
            for (int n = 0; n < src.length; ++n) {
                int v = src[n] & 255;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }

                stringBuilder.append(hv);
            }

            return stringBuilder.toString();
        } else {
            return null;
        }
    }

    @Override
    public void onGetSTicketsCompleted(int errorCode, String uin, OpenWUserSigInfo userSigInfo) {
        if (errorCode == 0) {
            String userSt_Key = bytesToHexString(userSigInfo._userSt_Key);
            String userStSig = bytesToHexString(userSigInfo._userStSig);
            String sKey = bytesToHexString(userSigInfo._sKey);
            // The bundle carries the raw open key and open id from the first callback and the
            // signed base string under "basestr".
            Message msg = this.mHandler.obtainMessage(70001);
            Bundle bundle = msg.getData();
            if (bundle == null) {
                bundle = new Bundle();
            }

            String uinSt = ComUtil.generateLoginBaseString(userSt_Key, sKey, userStSig, uin, this.mOpenAppId);
            bundle.putByteArray("openkey", this.mOpenKey);
            bundle.putByteArray("openid", this.mOpenId);
            bundle.putString("basestr", uinSt);
            msg.setData(bundle);
            this.mHandler.sendMessage(msg);
        } else {
            this.mHandler.sendEmptyMessage(70002);
        }

    }

    @Override
    public void onGetOpenKeyListener(int errorCode, String uin, byte[] openId, byte[] openKey) {
        if (errorCode == 0) {
            this.mOpenId = openId;
            this.mOpenKey = openKey;
            // The id and key are stored before the second request because its callback reads them.
            this.changeSTAfterLogin();
        } else {
            this.mHandler.sendEmptyMessage(70002);
        }

    }
}

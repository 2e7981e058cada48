/*
 * Works out the kind of the active network connection and reads fields of the preferred APN row
 * from the telephony content provider. getMProxyType turns the connection type and the mobile
 * network's extra-info string into one MPROXYTYPE value. getApnName and hasProxy turn that value
 * into a name or a proxy decision. Each getApn* reader queries the preferred-APN URI, moves to the
 * first row and reads one column. The other methods answer simpler questions about whether, and
 * which kind of, network is active.
 */
package com.tencent.open.base;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.Locale;

public class APNUtil {
    private static final String TAG = APNUtil.class.getName();

    protected static final byte APNTYPE_NONE = 0;
    protected static final byte APNTYPE_CMNET = 1;
    protected static final byte APNTYPE_CMWAP = 2;
    protected static final byte APNTYPE_WIFI = 3;
    protected static final byte APNTYPE_UNINET = 4;
    protected static final byte APNTYPE_UNIWAP = 5;
    protected static final byte APNTYPE_NET = 6;
    protected static final byte APNTYPE_WAP = 7;
    protected static final byte APNTYPE_CTNET = 8;
    protected static final byte APNTYPE_CTWAP = 9;
    protected static final byte APNTYPE_3GWAP = 10;
    protected static final byte APNTYPE_3GNET = 11;
    protected static final String ANP_NAME_NONE = "none";
    protected static final String ANP_NAME_CMNET = "cmnet";
    protected static final String ANP_NAME_CMWAP = "cmwap";
    protected static final String ANP_NAME_WIFI = "wifi";
    protected static final String ANP_NAME_UNINET = "uninet";
    public static final String ANP_NAME_UNIWAP = "uniwap";
    protected static final String ANP_NAME_NET = "net";
    protected static final String ANP_NAME_WAP = "wap";
    protected static final String ANP_NAME_CTNET = "ctnet";
    protected static final String ANP_NAME_CTWAP = "ctwap";

    protected static final String APN_PROP_APN = "apn";
    protected static final String APN_PROP_PROXY = "proxy";
    protected static final String APN_PROP_PORT = "port";

    /**
     * Single-bit values; getMProxyType returns exactly one of them, never a combination, and
     * callers compare with ==.
     */
    protected static final int MPROXYTYPE_DEFAULT = 0x0080;
    protected static final int MPROXYTYPE_CMWAP = 0x0001;
    protected static final int MPROXYTYPE_WIFI = 0x0002;
    protected static final int MPROXYTYPE_CMNET = 0x0004;
    protected static final int MPROXYTYPE_UNINET = 0x0008;
    protected static final int MPROXYTYPE_UNIWAP = 0x0010;
    protected static final int MPROXYTYPE_NET = 0x0020;
    protected static final int MPROXYTYPE_WAP = 0x0040;
    protected static final int MPROXYTYPE_CTWAP = 0x0200;// 中国电信WAP
    protected static final int MPROXYTYPE_CTNET = 0x0100;// 中国电信NET
    protected static final int MPROXYTYPE_3GWAP = 0x0400;// 3GWAP
    protected static final int MPROXYTYPE_3GNET = 0x0800;// 3GNET -- 不使用代理

    protected static final int JCE_APNTYPE_UNKNOWN = 0x00000000;// 未知类型
    protected static final int JCE_APNTYPE_DEFAULT = 0x00000001;// 正常网络类型
    protected static final int JCE_APNTYPE_CMNET = 0x00000002;// 移动公网
    protected static final int JCE_APNTYPE_CMWAP = 0x00000004;// 移动wap
    protected static final int JCE_APNTYPE_WIFI = 0x00000008;// WIFI
    protected static final int JCE_APNTYPE_UNINET = 0x00000010;// 联通公网
    protected static final int JCE_APNTYPE_UNIWAP = 0x00000020;// 联通wap
    protected static final int JCE_APNTYPE_NET = 0x00000040;// 电信公网
    protected static final int JCE_APNTYPE_WAP = 0x00000080;// 电信wap
    protected static final int JCE_APNTYPE_CTNET = 0x00000100;// 中国电信NET
    protected static final int JCE_APNTYPE_CTWAP = 0x00000200;// 中国电信WAP

    /**
     * Preferred-APN row in the telephony provider, queried by every getApn* reader.
     */
    private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * WIFI is tested first, then the named kinds. DEFAULT, 3GWAP and 3GNET have no branch, so they
     * fall through to the provider's APN name. Example: extra info "3gnet..." gives
     * MPROXYTYPE_3GNET, so the name comes from getApn, and a null or empty result becomes "none".
     */
    public static String getApnName(Context context) {
        int type = getMProxyType(context);

        if (type == MPROXYTYPE_WIFI) {
            return ANP_NAME_WIFI;
        } else if (type == MPROXYTYPE_CMWAP) {
            return ANP_NAME_CMWAP;
        } else if (type == MPROXYTYPE_CMNET) {
            return ANP_NAME_CMNET;
        } else if (type == MPROXYTYPE_UNIWAP) {
            return ANP_NAME_UNIWAP;
        } else if (type == MPROXYTYPE_UNINET) {
            return ANP_NAME_UNINET;
        } else if (type == MPROXYTYPE_WAP) {
            return ANP_NAME_WAP;
        } else if (type == MPROXYTYPE_NET) {
            return ANP_NAME_NET;
        } else if (type == MPROXYTYPE_CTWAP) {
            return ANP_NAME_CTWAP;
        } else if (type == MPROXYTYPE_CTNET) {
            return ANP_NAME_CTNET;
        }

        String aname = getApn(context);
        if (aname == null || aname.length() == 0)
            aname = ANP_NAME_NONE;
        return aname;

    }

    /**
     * Returns null when the query gives no cursor or no rows. It returns an empty string when the
     * query throws SecurityException, which getApnName then turns into "none".
     */
    public static String getApn(Context ctx) {
        String apn = null;
        try {

            Cursor cr = ctx.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);

            if (cr == null)
                return null;

            // On an empty cursor moveToFirst leaves the position after the last row, which the
            // next check catches.
            cr.moveToFirst();

            if (cr.isAfterLast()) {
                if (cr != null)
                    cr.close();
                return null;
            }

            apn = cr.getString(cr.getColumnIndex(APN_PROP_APN));

            if (cr != null)
                cr.close();
        } catch (SecurityException e) {
            apn = "";
        }

        return apn;
    }

    /**
     * Null for no cursor or no rows, otherwise the raw proxy column, which may be null or empty. A
     * SecurityException reaches the caller; in getMProxyType the catch takes it and the type stays
     * DEFAULT.
     */
    public static String getApnProxy(Context ctx) {
        String proxy = null;
        Cursor cr = ctx.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);

        if (cr == null)
            return null;

        cr.moveToFirst();
        if (cr.isAfterLast()) {
            if (cr != null)
                cr.close();
            return null;
        }
        proxy = cr.getString(cr.getColumnIndex(APN_PROP_PROXY));
        if (cr != null)
            cr.close();
        return proxy;
    }

    /**
     * Falls back to "80" for no rows or a null column, but returns null when the query gives no
     * cursor.
     */
    public static String getApnPort(Context ctx) {
        String port = null;
        Cursor cr = ctx.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);

        if (cr == null)
            return null;

        cr.moveToFirst();
        if (cr.isAfterLast()) {
            if (cr != null)
                cr.close();
            return "80";
        }
        port = cr.getString(cr.getColumnIndex(APN_PROP_PORT));
        if (port == null)
            port = "80";
        if (cr != null)
            cr.close();
        return port;
    }

    /**
     * Integer form of the port column; -1 when the query gives no cursor or no rows.
     */
    public static int getApnPortInt(Context ctx) {
        int port = -1;
        Cursor cr = ctx.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
        if (cr == null)
            return -1;
        cr.moveToFirst();
        if (cr.isAfterLast()) {
            if (cr != null)
                cr.close();
            return -1;
        }
        port = cr.getInt(cr.getColumnIndex(APN_PROP_PORT));
        if (cr != null)
            cr.close();
        return port;
    }

    /**
     * True only for the WAP-style kinds; WIFI, the NET kinds, 3GNET and DEFAULT give false.
     */
    public static boolean hasProxy(Context ctx) {
        int type = getMProxyType(ctx);
        if ((type == MPROXYTYPE_CMWAP) || (type == MPROXYTYPE_UNIWAP) || (type == MPROXYTYPE_WAP)
            || (type == MPROXYTYPE_CTWAP) || (type == MPROXYTYPE_3GWAP)) {
            return true;
        }

        return false;
    }

    /**
     * Starts at DEFAULT and keeps it when there is no connectivity service or active network, or
     * when any exception is caught. For example, a mobile network with null extra info throws on
     * toLowerCase and lands in the catch.
     */
    public static int getMProxyType(Context context) {
        int type = MPROXYTYPE_DEFAULT;

        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return type;
            }
            NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
            if (activeNetInfo == null) {
                return type;
            }
            // WiFi is known by type name alone; every other type is classified by its extra-info
            // string.
            if ((activeNetInfo.getTypeName()).toUpperCase().equals("WIFI")) {
                type = MPROXYTYPE_WIFI;
            } else {
                // Matching is by prefix on the lowercased string, so "cmwap:abc" still counts as
                // CMWAP; names matching no prefix get DEFAULT.
                String nettypeName = (activeNetInfo.getExtraInfo()).toLowerCase();
                if (nettypeName.startsWith(ANP_NAME_CMWAP)) {
                    type = MPROXYTYPE_CMWAP;
                } else if (nettypeName.startsWith(ANP_NAME_CMNET)
                    || nettypeName.startsWith("epc.tmobile.com")) {
                    type = MPROXYTYPE_CMNET;
                } else if (nettypeName.startsWith(ANP_NAME_UNIWAP)) {
                    type = MPROXYTYPE_UNIWAP;
                } else if (nettypeName.startsWith(ANP_NAME_UNINET)) {
                    type = MPROXYTYPE_UNINET;
                } else if (nettypeName.startsWith(ANP_NAME_WAP)) {
                    type = MPROXYTYPE_WAP;
                } else if (nettypeName.startsWith(ANP_NAME_NET)) {
                    type = MPROXYTYPE_NET;
                } else if (nettypeName.startsWith(ANP_NAME_CTWAP)) {
                    type = MPROXYTYPE_CTWAP;
                } else if (nettypeName.startsWith(ANP_NAME_CTNET)) {
                    type = MPROXYTYPE_CTNET;
                } else if (nettypeName.startsWith("3gwap")) {
                    type = MPROXYTYPE_3GWAP;
                } else if (nettypeName.startsWith("3gnet")) {
                    type = MPROXYTYPE_3GNET;
                } else if (nettypeName.startsWith("#777")) {
                    // For "#777" the preferred APN decides: a non-empty proxy column means CTWAP,
                    // otherwise CTNET.
                    String proxy = getApnProxy(context);
                    if (proxy != null && proxy.length() > 0)
                        type = MPROXYTYPE_CTWAP;
                    else
                        type = MPROXYTYPE_CTNET;
                } else {
                    type = MPROXYTYPE_DEFAULT;
                }
            }
        } catch (Exception e) {
            LogUtility.e(TAG, "getMProxyType>>> ", e);
        }

        return type;
    }

    /**
     * Returns the platform's type name for the active network, or "MOBILE" when there is no
     * service or active network, so "MOBILE" does not prove a mobile link.
     */
    public static String getNetWorkName(Context ctx) {
        String name = "MOBILE";

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return name;
        }

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return name;
        }
        name = info.getTypeName();

        return name;
    }

    /**
     * Check if there is any connectivity
     * 
     * @param context
     * @return is Network Connected
     */
    public static boolean isNetworkAvailable(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isAvailable());
    }

    /**
     * 返回当前网络类型 1为wifi 2为cmwap 3为cmnet
     */
    public static int getNetType(Context context) {

        // The elapsed time is only logged and does not affect the result.
        long startTime = System.currentTimeMillis();
        // -1 stays for no context, no service, no active network, a type other than mobile or
        // WiFi, or a caught exception.
        int netType = -1;

        if (context == null) {
            return netType;
        }

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return netType;
            }

            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return netType;
            }
            int type = info.getType();

            if (type == ConnectivityManager.TYPE_MOBILE) {
                // With null extra info, 2 is set first; the next line then throws, and the catch
                // logs it, so 2 is still returned.
                if ((info.getExtraInfo()) == null)
                    netType = 2;
                // Exact match, not a prefix as in getMProxyType: "CMNET" gives 3 but "cmnet:abc"
                // gives 2.
                if ((info.getExtraInfo()).toLowerCase(Locale.ENGLISH).equals("cmnet")) {
                    netType = 3;
                } else {
                    netType = 2;
                }
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            }
        } catch (Exception e) {
            LogUtility.e(TAG, "getNetType EX >>> ", e);
        }

        long endTime = System.currentTimeMillis();
        LogUtility.e("dnstest", "###获取网络类型耗时:" + (endTime - startTime));

        return netType;
    }

    /**
     * Detects whether an active network exists.
     * 
     * @param context The application context of the current application.
     * @return True if there is an active network, false if not.
     */
    public static boolean checkNetWork(final Context context) {
        // Treats any active network as connected without asking isAvailable, so it can return true
        // where isNetworkAvailable returns false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info == null) {
            // There is no active network -- no connectivity.
            return false;
        }
        return true;
    }
}

/*
 * Builds the signed login query string, along with the query-string and hex helpers it depends on.
 * generateLoginBaseString joins a map of fixed and caller-supplied params with generateQueryString
 * and encrypts the result with a key parsed by hexStr2BytesExt. It then wraps that with the ticket
 * signature and an MD5 of the uin in a second query string. encode and char2Byte are the per-value
 * and per-digit steps of those helpers.
 */
package com.tencent.open.business.base;

import com.tencent.open.base.LogUtility;
import com.tencent.open.base.MD5Utils;
import com.tencent.open.base.TEACoding;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ComUtil {
    /**
     * Parameter names and fixed values for the inner params; generateLoginBaseString writes the
     * same literals directly instead of using these fields.
     */
    public static final String OS_HTTP_PARAM_APPTYPE = "apptype";
    public static final String OS_HTTP_PARAM_PLATFORM = "platform";
    public static final String OS_HTTP_PARAM_APPID = "appId";
    public static final String OS_HTTP_PARAM_UIN = "uin";
    public static final String OS_HTTP_PARAM_SKEY = "skey";
    public static final String OS_HTTP_PARAM_PROTOCOL_VERSION = "protocol_version";
    public static final String HTTP_PARAM_APPTYPE_VALUE = "1";
    public static final String HTTP_PARAM_PLATFORM_ID = "1002";
    public static final String HTTP_PARAM_PROTOCOL_VERSION_VALUE = "2";
    public static final String HTTP_PARAM_TAG_VALUE = "3";
    public static final String OS_PARAM_TAG = "tag";
    public static final String OS_PARAM_TIMESTAMP = "timestamp";
    public static final String BASE_OS = "os";
    public static final String BASE_ST = "st";
    public static final String BASE_MD5UIN = "md5uin";

    public ComUtil() {
    }

    // Builds the login query: TEA-encrypted "os" params (keyed by the ST key), the ST signature and the uin's MD5.
    public static String generateLoginBaseString(String userSt_Key, String sKey, String userStSig, String loginUin, String openAppId) {
        // uinExt holds the plain params that get encrypted and uinOs the outer ones. Both are
        // HashMaps, so the order of pairs in the output is not fixed.
        Map<String, String> uinExt = new HashMap();
        Map<String, String> uinOs = new HashMap();
        uinExt.put("tag", "3");
        uinExt.put("protocol_version", "2");
        uinExt.put("apptype", "1");
        uinExt.put("skey", sKey);
        // The millisecond timestamp makes each call yield a different encrypted string.
        uinExt.put("timestamp", System.currentTimeMillis() + "");
        uinExt.put("platform", "1002");
        uinExt.put("uin", loginUin);
        uinExt.put("appId", openAppId);

        try {
            String queryString = generateQueryString(uinExt);
            // getBytes() uses the platform default charset, and the key is the hex ST key turned
            // back into bytes.
            String encodeStr = (new TEACoding(hexStr2BytesExt(userSt_Key))).encode2HexStr(queryString.getBytes());
            uinOs.put("os", encodeStr);
            uinOs.put("st", userStSig);
            String uin = MD5Utils.encodeHexStr(loginUin);
            LogUtility.i("uinMd5=" + uin);
            String md5Uin = MD5Utils.encodeHexStr(loginUin);
            LogUtility.i("mMd5=" + md5Uin);
            uinOs.put("md5uin", uin);
        } catch (Exception ex) {
            LogUtility.e("create sig error", ex.getMessage(), ex);
        }

        return generateQueryString(uinOs);
    }

    /**
     * Joins key=value pairs with & in map iteration order, encoding only the values. A null value
     * becomes empty, so {a:"x y", b:null} gives "a=x%20y&b=" in some order. A non-String key fails
     * the cast with ClassCastException.
     */
    public static String generateQueryString(Map params) {
        if (params == null) {
            return "";
        } else {
            StringBuilder paramStringBuilder = new StringBuilder();
            if (params.size() > 0) {
                Iterator iterator = params.keySet().iterator();

                while(iterator.hasNext()) {
                    String key = (String)iterator.next();
                    paramStringBuilder.append(key).append("=").append(encode((String)params.get(key))).append("&");
                }

                // Removes the trailing & left by the loop; this runs only when at least one pair
                // was appended.
                paramStringBuilder = paramStringBuilder.replace(paramStringBuilder.length() - 1, paramStringBuilder.length(), "");
            }

            return paramStringBuilder.toString();
        }
    }

    /**
     * Parses two hex digits per byte: "1f" gives 1*16+15 = 31, and "ff" gives 255, which wraps to
     * -1 as a byte. An odd last character is ignored, non-hex characters count as 0, and null or
     * "" returns null.
     */
    public static byte[] hexStr2BytesExt(String src) {
        if (src != null && !src.equals("")) {
            byte[] ret = new byte[src.length() / 2];

            for(int i = 0; i < ret.length; ++i) {
                char char0 = src.charAt(i * 2);
                char char1 = src.charAt(i * 2 + 1);
                ret[i] = (byte)(char2Byte(char0) * 16 + char2Byte(char1));
            }

            return ret;
        } else {
            return null;
        }
    }

    /**
     * UTF-8 form encoding adjusted so that spaces become %20 instead of +, * is escaped and ~
     * stays literal; "a b~" becomes "a%20b~". Null gives "".
     */
    public static String encode(String str) {
        if (str == null) {
            return "";
        } else {
            try {
                String encoded = URLEncoder.encode(str, "UTF-8");
                return encoded.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
            } catch (UnsupportedEncodingException ex) {
                // Every Java platform must support UTF-8, so this unchecked wrap is not expected
                // to run.
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Subtracts the code of '0', 'a' or 'A' (48, 97, 65) and adds 10 for letters, so 'C' gives 12.
     * Any other character yields 0 with no error.
     */
    public static byte char2Byte(char tChar) {
        if (tChar >= '0' && tChar <= '9') {
            return (byte)(tChar - 48);
        } else if (tChar >= 'a' && tChar <= 'f') {
            return (byte)(tChar - 97 + 10);
        } else {
            return tChar >= 'A' && tChar <= 'F' ? (byte)(tChar - 65 + 10) : 0;
        }
    }
}

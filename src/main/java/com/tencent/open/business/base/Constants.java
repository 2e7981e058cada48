/*
 * Holds the shared constants of the open-platform layer: request parameter names, action names,
 * extra and storage keys, host names, layout and view ids, and negative error codes with their
 * user-facing messages. It also holds fully qualified class names inside the host package. Most
 * are compile-time literals. The rest are filled when the class initializes, from
 * CommonDataAdapter and ResUtils, by the field initializer for the package name and then the
 * static block. The error codes and messages pair by name, not by any lookup table here.
 */
package com.tencent.open.business.base;

import com.tencent.open.R;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.base.ResUtils;

public class Constants {
    /**
     * Mode selectors; only the values 0 and 1 are defined.
     */
    public static final int MODE_USER_DEFINE = 0;
    public static final int MODE_APP_CUSTOM = 1;
    /**
     * Length limit of 8 for app ids; nothing in this class applies it.
     */
    public static final int MAX_APPID_LENGTH = 8;
    /**
     * Parameter and key names compared as exact strings, so their text, including spellings such
     * as "encrytoken", cannot change without breaking readers of the same entry. Several share a
     * value: PARAM_APP_ID and KEY_DETAIL_APPID are both "appid", and PARAM_PLATFORM equals
     * ComUtil's platform key, so those names address the same entry.
     */
    public static final String PARAM_APP_CUSTOM = "app_custom";
    public static final String PARAM_NEED_CACHE = "needhttpcache";
    public static final String KEY_OPENID_ENCRYTOKEN = "openid_encrytoken";
    public static final String PARAM_ENCRY_EOKEN = "encry_token";
    public static final String PARAM_KEY_ENCRY_TOKEN = "encrytoken";
    public static final String PARAM_KEY_TYPE = "keytype";
    public static final String PARAM_KEY_STR = "keystr";
    public static final String PARAM_EXCLUDE = "exclude";
    public static final String PARAM_SPECIFIED = "specified";
    public static final String PARAM_TYPE_REQUEST = "request";
    public static final String PARAM_TYPE_REACTIVE = "reactive";
    public static final String PARAM_TYPE_FREEGIFT = "freegift";
    public static final String PARAM_HOPEN_ID = "hopenid";
    public static final String PARAM_PLATFORM = "platform";
    public static final String PARAM_CLIENT_ID = "client_id";
    public static final String PARAM_CONSUMER_KEY = "oauth_consumer_key";
    public static final String PARAM_SOURCE = "source";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_OPEN_ID = "openid";
    public static final String PARAM_VERSION = "version";
    public static final String PARAM_SEND_MSG = "msg";
    public static final String PARAM_SEND_MSG_FOR_CGI = "sendmsg";
    public static final String PARAM_TYPE_ID = "typeid";
    public static final String PARAM_APP_ID = "appid";
    public static final String PARAM_APP_DESC = "desc";
    public static final String PARAM_COMMENT = "description";
    public static final String PARAM_SUMMARY = "summary";
    public static final String PARAM_IMAGE = "pics";
    public static final String PARAM_SCORE = "score";
    public static final String PARAM_COMMENT_MSG = "comment";
    public static final String PARAM_VID = "vid";
    public static final String PARAM_IMG_URL = "img";
    public static final String PARAM_VOICE_LEN = "voicelen";
    public static final String PARAM_APP_ICON = "picurl";
    public static final String PARAM_PLATFORM_ID = "pf";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_SDK_VERSION = "sdkv";
    public static final String PARAM_SDK_PLATFORM = "sdkp";
    public static final String PARAM_ONLY = "only";
    public static final String PARAM_RECEIVER = "receiver";
    public static final String PARAM_IMG_DATA = "image_date";
    public static final String PARAM_IMG_URL_FOR_CGI = "imgurl";
    public static final String KEY_UIN_STORE = "uin_store";
    /**
     * The stored value ends in "2", so it differs from any entry saved under "uin_openid_store".
     */
    public static final String KEY_UIN_OPENID_STORE = "uin_openid_store2";
    public static final String CONSTANT_FROM_APP = "app";
    public static final String KEY_DETAIL_ACTIONURL = "actionUrl";
    public static final String KEY_DETAIL_FROM = "from";
    public static final String KEY_DETAIL_QZONEAPPID = "qzoneAppId";
    public static final String KEY_DETAIL_QZONESUBID = "qzoneSubId";
    public static final String KEY_DETAIL_APPID = "appid";
    /**
     * Bare host names, with no scheme or path attached.
     */
    public static final String KEY_HOST_APPIC = "appic.qq.com";
    public static final String KEY_HOST_APP_SUPPORT = "appsupport.qq.com";
    public static final String KEY_HOST_MAPP_QZONE = "mapp.qzone.qq.com";
    public static final String KEY_HOST_ANALY = "analy.qq.com";
    public static final String KEY_HOST_QZAPP_QLOGO = "qzapp.qlogo.cn";
    public static final String KEY_HOST_I_GTIMG = "i.gtimg.cn";
    public static final String KEY_HOST_FUSION = "fusion.qq.com";
    public static final String KEY_HOST_OPEN_MOBILE = "openmobile.qq.com";
    public static final String HTTP_GET = "GET";
    public static final String OPEN_SDK_VER = "1.5";
    /**
     * Extra and bundle key names kept here so that the writer and reader of an entry share one
     * spelling.
     */
    public static final String EXTRA_CHILD_DATA = "child_data";
    public static final String KEY_OPEN_SETTING = "OpenSettings";
    public static final String KEY_OPEN_ENV = "OpenEnvironment";
    public static final String KEY_PARAMS = "key_params";
    public static final String KEY_ACTION = "key_action";
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_CURRENT_URL = "webviewCurrentUrl";
    public static final String KEY_NEW_INTENT = "newIntent";
    public static final String KEY_AGENT_VERSION = "agentversion";
    public static final String KEY_PUSH_TITLE = "push_title";
    public static final String KEY_PUSH_CONTENT = "push_content";
    public static final String KEY_PUSH_URL = "push_url";
    /**
     * Same values as Android's Activity.RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int ACTIVITY_OK = -1;
    public static final int ACTIVITY_CANCEL = 0;
    /**
     * Thirteen action names, all distinct, so an equals check on them matches exactly one.
     */
    public static final String ACTION_STORY = "action_story";
    public static final String ACTION_FREEGIFT = "action_gift";
    public static final String ACTION_CHALLENGE = "action_challenge";
    public static final String ACTION_BRAG = "action_brag";
    public static final String ACTION_INVITE = "action_invite";
    public static final String ACTION_REQUEST = "action_ask";
    public static final String ACTION_REACTIVE = "action_reactive";
    public static final String ACTION_PAY = "action_pay";
    public static final String ACTION_VOICE = "action_voice";
    public static final String ACTION_CHECK = "action_check";
    public static final String ACTION_GRADE = "action_grade";
    public static final String ACTION_LOGIN = "action_login";
    public static final String ACTION_CHECK_TOKEN = "action_check_token";
    /**
     * The largest int value, used as a container id.
     */
    public static final int FRAGMENT_CONTAIN_ID = Integer.MAX_VALUE;
    /**
     * Assigned in the static block, where it receives R.string.agent_grade_hint, a string resource
     * id.
     */
    public static final int R_LAYOUT_TITLE_BAR_MAIN;
    /**
     * Literal resource ids that stay fixed even when resources are regenerated, unlike
     * R_ID_TITLE_BAR, which is looked up by name at class load.
     */
    public static final int R_ID_BAR_TITLE = 2130837505;
    public static final int R_ID_BAR_BACK_BUTTON = 2130837506;
    public static final int R_ID_BAR_LEFT_BUTTON = 2130837507;
    public static final int R_ID_BAR_CENTER_LEFT_BTN = 2130837509;
    public static final int R_ID_BAR_CENTER_MIDDLE_BTN = 2130837510;
    public static final int R_ID_BAR_CENTER_RIGHT_BTN = 2130837511;
    public static final int R_ID_BAR_REFRESH = 2130837513;
    public static final int R_ID_BAR_REFRESH_IMAGE = 2130837514;
    public static final int R_ID_TITLE_BAR;
    public static final int R_ID_BAR_RIGHT_BUTTON_MORE = 2130837512;
    /**
     * Read from CommonDataAdapter during class initialization. Java runs static initializers in
     * textual order, so this runs before the static block, and the class names built there already
     * see the package name. A null package name would make them start with "null".
     */
    public static final String QZONE_PKG_NAME = CommonDataAdapter.getInstance().getPackageName();
    /**
     * Fully qualified activity and task class names in the host package, assigned in the static
     * block.
     */
    public static final String CLS_NAME_QRCodeCaptureActivity;
    public static final String CLS_NAME_QZonePermissionSettingActivity;
    public static final String CLS_NAME_QZoneSkinActivity;
    public static final String CLS_NAME_QZoneTabActivity;
    public static final String CLS_NAME_SelectPhotoTask;
    public static final String CLS_NAME_LOGIN;
    public static final String CLS_NAME_PushNotificationSetting;
    /**
     * Key names made by adding a suffix to the SelectPhotoTask class name, assigned in the static
     * block.
     */
    public static final String INPUT_MAX;
    public static final String OUTPUT_IMAGES;
    /**
     * Negative error codes: general network and parse failures in -2 to -12, one code per IO
     * exception type in -20 to -54, and JSON result and zip or file failures in -55 to -61.
     */
    public static final int ERROR_UNKNOWN_HOST = -11;
    public static final int ERROR_JSON_RESULTCODE = -55;
    public static final int ERROR_URL = -3;
    public static final int ERROR_JSON = -4;
    public static final int ERROR_PARAM = -5;
    public static final int ERROR_UNKNOWN = -6;
    public static final int ERROR_IO = -2;
    public static final int ERROR_CONNECTTIMEOUT = -7;
    public static final int ERROR_SOCKETTIMEOUT = -8;
    public static final int ERROR_HTTP_STATUS = -10;
    public static final int ERROR_WIRE_PARSE = -12;
    public static final int ERROR_NETWORK_UNAVALIABLE = -9;
    public static final int ERROR_DELETE_OLD_ZIP_FAILED = -60;
    public static final int ERROR_MERGED_ZIP_MD5_NOT_MATCH = -58;
    public static final int ERROR_RENAME_FILE_FAILED = -59;
    public static final int ERROR_MERGE_FILE_FAILED = -61;
    public static final int ERROR_UNZIP_RESOURCE = -56;
    public static final int ERROR_ZIP_NOT_EXIST = -57;
    public static final int ERROR_IO_CharConversionException = -20;
    public static final int ERROR_IO_CharacterCodingException_MalformedInputException = -21;
    public static final int ERROR_IO_CharacterCodingException_UnmappableCharacterException = -22;
    public static final int ERROR_IO_ClientProtocolException_HttpResponseException = -23;
    public static final int ERROR_IO_ClosedChannelException = -24;
    public static final int ERROR_IO_ConnectionClosedException = -25;
    public static final int ERROR_IO_EOFException = -26;
    public static final int ERROR_IO_FileLockInterruptionException = -27;
    public static final int ERROR_IO_FileNotFoundException = -28;
    public static final int ERROR_IO_HttpRetryException = -29;
    /**
     * These two, and ERROR_IO_MalformedURLException below, reuse the values of
     * ERROR_CONNECTTIMEOUT, ERROR_SOCKETTIMEOUT and ERROR_URL (-7, -8, -3). A code value cannot
     * tell the paired names apart, and a switch cannot list both names as separate cases.
     */
    public static final int ERROR_IO_InterruptedIOException_ConnectTimeoutException = -7;
    public static final int ERROR_IO_InterruptedIOException_SocketTimeoutException = -8;
    public static final int ERROR_IO_InvalidPropertiesFormatException = -30;
    public static final int ERROR_IO_MalformedChunkCodingException = -31;
    public static final int ERROR_IO_MalformedURLException = -3;
    public static final int ERROR_IO_NoHttpResponseException = -32;
    public static final int ERROR_IO_ObjectStreamException_InvalidClassException = -33;
    public static final int ERROR_IO_ObjectStreamException_InvalidObjectException = -34;
    public static final int ERROR_IO_ObjectStreamException_NotActiveException = -35;
    public static final int ERROR_IO_ObjectStreamException_NotSerializableException = -36;
    public static final int ERROR_IO_ObjectStreamException_OptionalDataException = -37;
    public static final int ERROR_IO_ObjectStreamException_StreamCorruptedException = -38;
    public static final int ERROR_IO_ObjectStreamException_WriteAbortedException = -39;
    public static final int ERROR_IO_ProtocolException = -40;
    public static final int ERROR_IO_SSLException_SSLHandshakeException = -41;
    public static final int ERROR_IO_SSLException_SSLKeyException = -42;
    public static final int ERROR_IO_SSLException_SSLPeerUnverifiedException = -43;
    public static final int ERROR_IO_SSLException_SSLProtocolException = -44;
    public static final int ERROR_IO_SocketException_BindException = -45;
    public static final int ERROR_IO_SocketException_ConnectException = -46;
    public static final int ERROR_IO_SocketException_NoRouteToHostException = -47;
    public static final int ERROR_IO_SocketException_PortUnreachableException = -48;
    public static final int ERROR_IO_SyncFailedException = -49;
    public static final int ERROR_IO_UTFDataFormatException = -50;
    /**
     * This is -51, not ERROR_UNKNOWN_HOST's -11, so a check against one of the two does not match
     * the other.
     */
    public static final int ERROR_IO_UnknownHostException = -51;
    public static final int ERROR_IO_UnknownServiceException = -52;
    public static final int ERROR_IO_UnsupportedEncodingException = -53;
    public static final int ERROR_IO_ZipException = -54;
    /**
     * Lower bound for request codes; no request code is defined in this class.
     */
    public static final int CODE_REQUEST_MIN = 5656;
    /**
     * Chinese user-facing messages: a network error asking the user to check and retry (used
     * twice), wrong input parameters, a wrong url, a malformed server response, an unknown error,
     * an abnormal HTTP status code, and a network timeout (used twice).
     */
    public static final String MSG_IO_ERROR = "网络连接异常，请检查后重试!";
    public static final String MSG_PARAM_ERROR = "传入参数有误!";
    public static final String MSG_URL_ERROR = "访问url有误!";
    public static final String MSG_JSON_ERROR = "服务器返回数据格式有误!";
    public static final String MSG_UNKNOWN_ERROR = "未知错误!";
    public static final String MSG_HTTP_STATUS_ERROR = "Http返回码异常!";
    public static final String MSG_NETWORK_UNAVALIABLE_ERROR = "网络连接异常，请检查后重试!";
    public static final String MSG_CONNECTTIMEOUT_ERROR = "网络连接超时!";
    public static final String MSG_SOCKETTIMEOUT_ERROR = "网络连接超时!";

    public Constants() {
    }

    static {
        // Runs once, on first use of a field that is not a compile-time constant. The int and
        // String literals above are inlined by javac and do not start class initialization. An
        // exception from CommonDataAdapter or ResUtils here surfaces as
        // ExceptionInInitializerError, and later uses of the class then fail.
        R_LAYOUT_TITLE_BAR_MAIN = R.string.agent_grade_hint;
        // Looks up the view id by its resource name string at load time.
        R_ID_TITLE_BAR = ResUtils.getQzoneResId("R.id.title_bar");
        CLS_NAME_QRCodeCaptureActivity = QZONE_PKG_NAME + ".ui.qrcode.QRCodeCaptureActivity";
        CLS_NAME_QZonePermissionSettingActivity = QZONE_PKG_NAME + ".ui.setting.permission.QZonePermissionSettingActivity";
        CLS_NAME_QZoneSkinActivity = QZONE_PKG_NAME + ".ui.setting.QZoneSkinActivity";
        CLS_NAME_QZoneTabActivity = QZONE_PKG_NAME + ".ui.tab.QZoneTabActivity";
        CLS_NAME_SelectPhotoTask = QZONE_PKG_NAME + ".ui.operation.photo.task.SelectPhotoTask";
        CLS_NAME_LOGIN = QZONE_PKG_NAME + ".ui.login.QZoneOpenSdkLoginActivity";
        CLS_NAME_PushNotificationSetting = QZONE_PKG_NAME + ".ui.setting.PushNotificationSetting";
        // Reads CLS_NAME_SelectPhotoTask, so it must come after that assignment; the compiler
        // rejects reading the blank final any earlier.
        INPUT_MAX = CLS_NAME_SelectPhotoTask + "_input_max";
        OUTPUT_IMAGES = CLS_NAME_SelectPhotoTask + "_output_images";
    }
}

/*
 * Runs an authorization screen that hands an authorization result back to a calling app through
 * the hosting activity's result. On creation it signs the request parameters with the caller's
 * package signature, then either fetches the current account (login action) or opens an external
 * login screen to check the password (any other action). Account credentials drive a GET to the
 * authorization endpoint, and the server's "ret" code decides whether to finish, show a permission
 * list, enable the login button or ask for a new login. A POST to the same endpoint performs the
 * authorization. Requests share mParams, mAccount and mAuthorizeType, and are cancelled through
 * mAsyncTaskList in onDestroy.
 */
package com.tencent.open.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qzonex.app.QzoneApi;
import com.qzonex.app.SecurityRankSupplier;
import com.tencent.component.plugin.PluginFragment;
import com.tencent.open.R;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.adapter.ControlPlugin;
import com.tencent.open.agent.report.ReportCenter;
import com.tencent.open.base.LogUtility;
import com.tencent.open.base.StringAddition;
import com.tencent.open.base.ToastUtil;
import com.tencent.open.base.http.HttpBaseUtil;
import com.tencent.open.base.http.HttpCgiAsyncTask;
import com.tencent.open.base.http.HttpImageDownloadAsyncTask;
import com.tencent.open.business.base.Constants;
import com.tencent.open.business.base.StaticAnalyz;
import com.tencent.open.serversetting.OpensdkPreference;
import com.tencent.open.widget.PermissionView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the back, change-account and authorize buttons, receives the downloaded
 * portrait image, and reports a fixed security rank to its host.
 */
public class AuthorityActivity extends PluginFragment implements
		View.OnClickListener, HttpImageDownloadAsyncTask.TaskCompleteCallback, SecurityRankSupplier{

	/**
	 * 日志标签
	 */
	private String LOG_TAG = AuthorityActivity.class.getName();

	/** 请求是否授权标志 */
	public static final int QUERY_AUTHORIZE_REQUEST = 1;
	/**
	 * Stored in mAuthorizeType so that the timeout dialog's retry button repeats queryAuthority
	 * (1) or doAuthorize (2).
	 */
	public static final int DO_AUTHORIZE_REQUEST = 2;

	/**
	 * Handler 返回码
	 */
	private final static int GET_SKEY_SUCC = 10; // 获得skey成功
	/**
	 * Posted to operationHandler from the current-user callback: success runs queryAuthority, and
	 * failure opens the login screen with no preset account.
	 */
	private final static int GET_SKEY_FAIL = 11; // 获得skey失败

	/**
	 * 返回参数
	 */
	private static final String KEY_RET = "ret";
	/**
	 * Read from the login activity's result extras in getAccount.
	 */
	public static final String KEY_USER_UIN = "uin";
	public static final String KEY_SID = "sid";
	public static final String KEY_USER_NAME = "key_name";

	/**
	 * 返回码定义
	 */
	public static final int RET_EMPTY = 2;
	/**
	 * Server "ret" values: 2 marks the app as already authorized, 110000 discards the account and
	 * asks for a new login after 1 s, and 110002 finishes with ERROR_PARAM.
	 */
	public static final int RET_ERROR_KEY = 110000;
	public static final int RET_ERROR_APP = 110002;

	/**
	 * newAccout参数定义
	 */
	public static final String PARAM_UIN = "param_uin";
	/**
	 * Extras sent to the login activity; a uin of -1 with an empty nickname asks for a login with
	 * no preset account.
	 */
	public static final String PARAM_NICKNAME = "param_nickname";

	/**
	 * startActivityForResult 请求码
	 */
	private final static int REQUEST_LOGIN = 1;
	/**
	 * onActivityResult does not branch on these codes; it chooses the flow from the "key_action"
	 * argument instead.
	 */
	private final static int REQUEST_PAY = 2;

	/**
	 * 拉起sdk登录方式action,值为Login表示sdk起登录，值为Pay表示sdk起购买页面
	 */
	private static boolean mIsLoginAciton = true;
	/**
	 * Server asks for consent to the listed permissions, which are shown in a PermissionView.
	 */
	public static final int RET_LIST = 1;
	private static final String KEY_APP_NAME = "oauth_app_name";

	/**
	 * Graph API
	 */
	private static final String GRAPH_GET_TOKEN_REAPPLY = "oauth2.0/m_token_reapply";
	/**
	 * The same path is used with GET to query authorization and with POST to perform it.
	 */
	private static final String GRAPH_QUERY_AUTH = "oauth2.0/m_sdkauthorize";
	private static final int RET_OK = 0;
	
	/**
	 * 系统成员
	 */
	private Handler operationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// RET_OK and RET_ERROR_KEY are reused here as message codes; the RET_OK message
			// carries the Bundle built by setSdkResultForDelay.
			switch (msg.what) {
			case RET_ERROR_KEY:
				changeAccountActivity();
				ToastUtil.getInstance().showToast("登录失效，请重新登录", Toast.LENGTH_SHORT);
				dismissProgressDialog();
				break;
			case RET_OK:
				Bundle data = msg.getData();
				// Falls back to -1 when the Bundle holds no "error" entry.
				int error = data.getInt("error", -1);
				String response = data.getString("response");
				String msgText = data.getString("msg");
				String detail = data.getString("detail");
				setSdkResult(error, response, msgText, detail);
				dismissProgressDialog();
				break;
			case GET_SKEY_FAIL: {
				dismissProgressDialog();
				Intent intent = new Intent();
				intent.setClassName(Constants.QZONE_PKG_NAME,
						Constants.CLS_NAME_LOGIN);
				intent.putExtra(AuthorityActivity.PARAM_UIN, -1L);
				intent.putExtra(AuthorityActivity.PARAM_NICKNAME, "");
				// A fragment can start an activity for a result only while it is attached, so the
				// login screen is skipped otherwise.
				if(isAdded()) {
					startActivityForResult(intent, REQUEST_LOGIN);
				}
				break;
			}
			case GET_SKEY_SUCC: {
				queryAuthority();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 界面控件
	 */
	private Button mBackButton;
	private Button mAuthorizeBtn;
	private Button mChangeBtn;
	private ImageView mPortraitIv;
	private TextView mUinTv;
	private TextView mNameTv;
	private ProgressDialog mProgress;

	/**
	 * Activity数据
	 */
	private Bundle mParams;
	private FrameLayout mContentFL;
	/**
	 * The authorize button's original layout, restored by removeMiddleView and copied as a
	 * template by setMiddleView.
	 */
	private ViewGroup.LayoutParams mOriginPosition;
	/**
	 * True once a login result produced a usable account; it makes handleResponse authorize at
	 * once on RET_EMPTY instead of waiting for a click.
	 */
	private boolean mPasswordChecked;
	private PermissionView mPermissionView;
	private AccountInfo mAccount;
	private RequestCallback mCallback;
	private String mAppName;
	/**
	 * Remains 0 until the first query or authorize call, and the retry button does nothing for 0.
	 */
	private int mAuthorizeType = 0;
	/**
	 * Preferences mapping each uin to its latest nickname.
	 */
	private SharedPreferences mUinStore;
	/**
	 * Preferences mapping each openid to the encrytoken from a successful response.
	 */
	private SharedPreferences mOpenid_Encrytoken;
	/**
	 * Static: true after RET_EMPTY and false after RET_LIST; on success it selects which login
	 * report tag is sent.
	 */
	private static boolean mAuthorized;
    /**
     * Every request task is added here so that onDestroy can cancel it.
     */
    private ArrayList<AsyncTask<Bundle, Void, HashMap<String, Object>>> mAsyncTaskList;
	private String callPackageName;
	private String mAppId;
	/**
	 * 根据回包更新应用名、头像和帐号名称
	 * 
	 * @param object
	 */
	private void updateViews(JSONObject object) {
		// Empty defaults are still passed on: if "oauth_portrait_url" is missing, the exception
		// leaves portrait and name as "" while appName keeps its parsed value.
		String appName = "";
		String portrait = "";
		String name = "";
		try {
			appName = object.getString(KEY_APP_NAME);
			portrait = object.getString("oauth_portrait_url");
			name = object.getString("oauth_host_nick");
			name = StringAddition.decodeEscapeSequence(name);

		} catch (Exception e) {
			LogUtility.e(LOG_TAG, "updateViews ", e);
		}
		updateAppName(appName);
		updatePortrait(portrait);
		updateAccountName(name);
	}

	/**
	 * 检查登录状态回包解析
	 */
	private void handleResponse(JSONObject object) {

		int ret = Constants.ERROR_UNKNOWN;
		try {
			// A missing "ret" finishes with a JSON error and returns before any branch runs.
			ret = object.getInt(KEY_RET);

		} catch (JSONException e) {
			LogUtility.e(LOG_TAG, "handleResponse 服务器返回数据格式有误!:can't find KEY_RET", e);
			setSdkResult(Constants.ERROR_JSON, null, "服务器返回数据格式有误!", object.toString());
			return;
		} catch (Exception e) {
			LogUtility.e(LOG_TAG, "handleResponse 未知错误!");
			setSdkResult(Constants.ERROR_UNKNOWN, null, "未知错误!", "response is empty");
			ret = Constants.ERROR_UNKNOWN;
		}

		// Success path: report the login, store openid data, then return the response to the
		// caller after a 1 s delay.
		if (ret == RET_OK) {
			// 如果成功登陆统计
			if (mIsLoginAciton) {
				if (null != mAccount) {
					if (mAuthorized) {
						StaticAnalyz.reportForLogin("301", "ANDROIDQZ.LOGIN.SSO", ""
								+ mAccount.uin);
					} else {
						StaticAnalyz.reportForLogin("301", "ANDROIDQZ.AUTH.SSO", ""
								+ mAccount.uin);
					}
				}
			} else {
				if (null != mAccount) {
					// 如果成功登陆统计 sdk支付
					StaticAnalyz.reportForLogin("301", "ANDROIDQZ.LOGIN.PAY", ""
							+ mAccount.uin);
				}
			}
	
			// Order matters: updateOpenidKeyStore removes "encrytoken" from the object, so the
			// string serialized on the next call no longer holds it.
			updateUinOpenIDStore(object.toString());
			updateOpenidKeyStore(object);
			setSdkResultForDelay(0, object.toString(), null, null);
			return;
		} else if (ret == RET_EMPTY) {
			mAuthorized = true;
			updateViews(object);
			// When the password was already checked, the user is not asked again, and
			// authorization is sent straight away.
			if (mPasswordChecked) {
				// 如果密码验证通过, 发授权请求
				doAuthorize();
				return;
			} else {
				mAuthorizeBtn.setEnabled(true);
				mBackButton.setEnabled(true);
				mChangeBtn.setEnabled(true);
			}
		} else if (ret == RET_LIST) {
			mAuthorized = false;
			updateViews(object);
			// Created once and reused, so a later RET_LIST response replaces the data in the same
			// view.
			if (mPermissionView == null) {
				mPermissionView = new PermissionView(getActivity());
			}
			// If the permission data cannot be parsed, the screen finishes with a JSON error
			// instead of showing a partial list.
			if (mPermissionView.setData(object)) {
				setMiddleView();
			} else {
				LogUtility.e(LOG_TAG, "handleResponse 服务器返回数据格式有误!:permissionview setdata error");
				setSdkResult(Constants.ERROR_JSON, null, "服务器返回数据格式有误!", object.toString());
			}
		} else if (ret == RET_ERROR_KEY) {
			// The account is cleared now, and the login screen opens 1 s later through
			// operationHandler.
			mAccount = null;
			Message message = operationHandler.obtainMessage();
			message.what = RET_ERROR_KEY;
			operationHandler.sendMessageDelayed(message, 1000);
			LogUtility.e(LOG_TAG, "handleResponse :error key");
			return;
		} else if (ret == RET_ERROR_APP) {
			LogUtility.e(LOG_TAG, "handleResponse 传入参数有误!:error app");
			setSdkResult(Constants.ERROR_PARAM, null, "传入参数有误!", object.toString());
		} else {
			LogUtility.e(LOG_TAG, "handleResponse 未知错误!");
			setSdkResult(Constants.ERROR_UNKNOWN, null, "未知错误!", object.toString());
		}

		// Reached by the branches that keep the screen open or have set an error result, so the
		// progress dialog is closed on a later turn of the loop.
		if (!isDetached() && !isRemoving() && mProgress.isShowing()) {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					if (mProgress != null && mProgress.isShowing()) {
						if(isAdded()) {
							mProgress.dismiss();
						}
					}
				}
			});
		} else {
			LogUtility.e(LOG_TAG, "handlerResponse Fragement isFinishing");
		}

	}

	/**
	 * 更新Uin Openid Token 本地信息
	 * 
	 * @param response
	 *            服务器返回数据
	 */
	private void updateUinOpenIDStore(String response) {
		// Parses the response again, maps the openid to the current uin as a long, and records the
		// openid and access token for statistics; any failure, such as a non-numeric uin, is
		// logged and skips the remaining steps.
		try {
			JSONObject json = HttpBaseUtil.parseJson(response);
			String openid = json.getString("openid");
			CommonDataAdapter.getInstance().setUinByOpenid(openid,
					Long.parseLong(mAccount.uin));
			StaticAnalyz.setOpenID(openid);
			String accessToken = json.getString("access_token");
			if (accessToken == null) {
				accessToken = "";
			}
			StaticAnalyz.setAccessToken(accessToken);
		} catch (Exception e) {
			LogUtility.e(LOG_TAG, "updateUinOpenID " + e.getMessage(), e);
		}
	}

	// 更新openid与最近使用token
	private void updateOpenidKeyStore(JSONObject json) {
		// Writes openid → encrytoken synchronously with commit; nothing is stored unless both keys
		// exist.
		String openid = null;
		String token = null;
		// get string
		try {
			openid = json.getString("openid");
			token = json.getString("encrytoken");
			if (openid != null && token != null) {
				SharedPreferences.Editor editor = mOpenid_Encrytoken.edit();
				editor.putString(openid, token);
				editor.commit();
			}
		} catch (JSONException e) {
			LogUtility.e(LOG_TAG, "updateOpenidKey " + e.getMessage(), e);
		}
		
		// 把token从json对象中去掉
		json.remove("encrytoken");
	}

	/**
	 * 更新帐号名称与更新本地存储信息
	 * 
	 * @param name
	 *            帐号名称
	 */
	private void updateAccountName(String name) {
		// Requires mAccount to be set; the label and stored nickname change only when the name
		// differs from the current one.
		if (name != null && !name.equals(mAccount.name)) {
			mAccount.name = name;
			updateAccount();
			// 更新UIN与name的本地对应信息
			SharedPreferences.Editor editor = mUinStore.edit();
			editor.putString(mAccount.uin, name);
			editor.commit();
		}
	}

	/**
	 * 更新头像
	 */
	private void updatePortrait(String portrait) {
		// The URL serves as the task key; onTaskCompleted compares it with mAccount.portrait, so
		// an image for an older URL is ignored.
		if (portrait != null && mAccount != null
				&& !portrait.equals(mAccount.portrait)) {
			mAccount.portrait = portrait;
			HttpImageDownloadAsyncTask task = 
					new HttpImageDownloadAsyncTask(portrait, portrait, "GET", this);
			task.execute();
		}
	}

	/**
	 * 更新APP名字
	 */
	private void updateAppName(String appName) {
		// Button texts change only when the app name differs from the one already shown.
		if (appName != null && !appName.equals(mAppName)) {
			mAppName = appName;
			mBackButton.setText("返回");
			mAuthorizeBtn.setText("登录" + mAppName);
		}
	}

	/**
	 * 在主线程关闭进度框
	 */
	private void dismissProgressDialog() {
		// The state is checked before posting and again inside the runnable, because the fragment
		// or dialog can change before the main thread runs it.
		if (isAdded() && !isDetached() && !isRemoving() && mProgress != null && mProgress.isShowing()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					if (mProgress != null && mProgress.isShowing() && isAdded()) {
						mProgress.dismiss();
					}
				}
			});
		}
	}

	/**
	 * 异步登录请求回调
	 */
	private class RequestCallback implements HttpCgiAsyncTask.Callback {
		/**
		 * Routes server replies and request failures into the fragment, but only while it is still
		 * added and not being removed; later replies are just logged.
		 */
		@Override
		public void onResult(JSONObject jsonObj) {
			// 页面仍存在时才处理回包
			if (isAdded() && !isRemoving()) {
				LogUtility.i(LOG_TAG, "RequestCallback onResult Activity exist");
				handleResponse(jsonObj);
				return;
			}
			
			LogUtility.e(LOG_TAG, "RequestCallback onResult Activity isFinishing");
			return;
		}

		@Override
		public void onException(Exception e) {
			// 页面仍存在时才处理异常
			if (isAdded() && !isRemoving()) {
				LogUtility.i(LOG_TAG, "RequestCallback onResult Activity exist");
				// Timeouts and an unavailable network open the retry dialog, JSON errors finish
				// with ERROR_JSON, a malformed URL is ignored, and any other exception finishes
				// with ERROR_IO.
				if (e instanceof JSONException) {
					handleJSONException(e);
				} else if (e instanceof ConnectTimeoutException) {
					handleTimeOutException(e);
				} else if (e instanceof SocketTimeoutException) {
					handleTimeOutException(e);
				} else if (e instanceof MalformedURLException) {
					// 不处理
				} else if (e instanceof HttpBaseUtil.NetworkUnavailableException) {
					handleTimeOutException(e);
				} else {
					handleIOException(e);
				}
				return;
			}
			
			LogUtility.e(LOG_TAG, "RequestCallback onResult Activity isFinishing");
		}
	}

	/**
	 * 处理json串的异常封装
	 */
	public void handleJSONException(Object e) {
		// For any argument that is neither an IOException nor a JSONException, the error stays 0
		// and msg and detail stay null.
		String detail = null;
		String msg = null;
		int error = 0;
		if (e instanceof IOException) {
			error = Constants.ERROR_IO;
			msg = "网络连接异常，请检查后重试!";
			detail = e.toString();
		} else if (e instanceof JSONException) {
			error = Constants.ERROR_JSON;
			msg = "服务器返回数据格式有误!";
			detail = e.toString();
		}
		
		LogUtility.e(LOG_TAG,"handleJSONException  error = " + error);
		setSdkResult(error, null, msg, detail);
		dismissProgressDialog();
	}

	/**
	 * 网络异常封装
	 */
	public void handleIOException(Object e) {
		int error = Constants.ERROR_IO;
		final String msg = "网络连接异常，请检查后重试!";
		final String detail = e.toString();
		
		LogUtility.e(LOG_TAG,"handleIOException  error = " + error + "");
		setSdkResult(error, null, msg, detail);
		dismissProgressDialog();
	}

	/**
	 * 网络超时封装，重试或者取消
	 */
	public void handleTimeOutException(Object e) {
		// Retry repeats the last request type, while cancelling the dialog or pressing its cancel
		// button finishes the activity with RESULT_CANCELED.
		dismissProgressDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("网络异常，请稍后再重试");

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
			}
		});

		builder.setNegativeButton("重试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mAuthorizeType == QUERY_AUTHORIZE_REQUEST) {
					queryAuthority();
				} else if (mAuthorizeType == DO_AUTHORIZE_REQUEST) {
					doAuthorize();
				}
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
			}
		});

		builder.show();
	}

	/**
	 * 处理延时返回，用于显示tips，并延时返回上层页面
	 */
	private void setSdkResultForDelay(int error, String response, String msg,
			String detail) {
		// Only the error code and response are carried; msg and detail are forced to null, and
		// operationHandler calls setSdkResult 1 s later.
		Message message = operationHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("error", error);
		bundle.putString("response", response.toString());
		bundle.putString("msg", null);
		bundle.putString("detail", null);
		message.setData(bundle);
		message.what = RET_OK;
		operationHandler.sendMessageDelayed(message, 1000L);
		// The fourth argument marks the stage: "1" at creation, "2" on the authorize click, "3" on
		// success.
		ReportCenter.getInstance().reportVia(
				mAccount == null ? "" : mAccount.uin, "", mAppId, "5", "3", "0",
				false);
	}

	/**
	 * 设置登录返回值
	 * 
	 * @param error
	 *            错误码，0 表示成功，非0表示失败错误码
	 * @param jsonString
	 *            登录成功后的json数据，登录失败为空
	 * @param msg
	 *            错误信息，登录成功为空
	 * @param detail
	 *            详细错误信息，登录成功为空
	 */
	private void setSdkResult(int error, String jsonString, String msg,
			String detail) {
		// RESULT_OK is used for errors as well, so the caller must read "key_error_code" to tell
		// success (0) from failure.
		Intent intent = new Intent();
		intent.putExtra("key_error_code", error);
		intent.putExtra("key_error_msg", msg);
		intent.putExtra("key_error_detail", detail);
		intent.putExtra("key_response", jsonString);
		Activity activity = getActivity();
		if(activity != null){
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Applied at attach time, before the view is inflated, so the host activity uses a
		// translucent theme with no title bar.
		activity.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
	}
	
	/**
	 * Two MD5 rounds: first over the first signing certificate, then over "pkg_hexsign_timestamp"
	 * (for example "com.example.app_<32 hex chars>_123"); any failure returns "".
	 */
	private static String getAppSignatureMD5(Context context, String pkgName, String timestamp) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
			Signature[] signs = pInfo.signatures;
			MessageDigest md5 = null;
			md5 = MessageDigest.getInstance("MD5");
			md5.update(signs[0].toByteArray());
			String sign = toHexString(md5.digest()); 
			Log.d("TAG", "--INNER-sign = " + signs[0]);
			md5.reset();
			md5.update((pkgName + "_" + sign + "_" + timestamp).getBytes());
			sign = toHexString(md5.digest()); 
			md5.reset();
			return sign;
		} 
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Lowercase hex, two characters per byte: 0x0A gives "0a" and -1 (0xFF after masking) gives
	 * "ff", so n bytes give 2n characters.
	 */
	private static String toHexString(byte[] array) {
		if (array == null) {
			return null;
		}
		int len = 2 * array.length;
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < array.length; ++i) {
			String str = Integer.toString(array[i] & 0xFF, 16);
			if (str.length() == 1) str = "0" + str;
			sb.append(str);
		}
		return sb.toString();
	}

	///////////以下是Android Activity生命周期管理相关接口///////////

	private View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated before initViews looks up its children, and the task list is
		// created before any request can be added to it.
		rootView = inflater.inflate(R.layout.com_tencent_open_agent_authority_layout, container, false);
		this.mAsyncTaskList = new ArrayList<AsyncTask<Bundle,Void,HashMap<String,Object>>>();
		initViews();
		mParams = getArguments() == null ? null : getArguments().getBundle("key_params");
		mAppId = mParams.getString("client_id");
		StaticAnalyz.setAppid(mAppId);
		callPackageName = getArguments().getString("callPackageName");
		// Unix time in seconds; it is sent as "time" and also signed inside "sign".
		String timestamp = ""+(System.currentTimeMillis()/1000);
		if (callPackageName != null) {
			String sign = AuthorityActivity.getAppSignatureMD5(getActivity(), callPackageName, timestamp);
			mParams.putString("sign", sign);
			mParams.putString("time", timestamp);
		}
		mCallback = new RequestCallback();
		mProgress = new ProgressDialog(getActivity());
		mUinStore = OpensdkPreference.getGlobalPreference(getActivity(), "uin_store");
		mOpenid_Encrytoken = OpensdkPreference.getGlobalPreference(getActivity(), "openid_encrytoken");
		// "action_login" fetches the current account; any other value, including a missing one,
		// starts the password check.
		String action = getArguments() == null ? "" : getArguments().getString("key_action");
		if ("action_login".equals(action)) {
			StaticAnalyz.reportForLogin("100", "ANDROIDQZ.LOGIN.SSO", "9999");
			mIsLoginAciton = true;
			retrieveAccount();
		} else {
			mIsLoginAciton = false;
			validPassword();
		}
		
		ReportCenter.getInstance().reportVia(
				mAccount == null ? "" : mAccount.uin, "", mAppId, "5", "1", "0",
				false);
		return rootView;
	}

	/**
	 * 初始化Views
	 */
	private void initViews() {
		mBackButton = (Button) rootView.findViewById(R.id.open_left_btn);
		mBackButton.setOnClickListener(this);
		mAuthorizeBtn = (Button) rootView.findViewById(R.id.open_login_btn);
		mAuthorizeBtn.setOnClickListener(this);
		// Stays disabled until a server response or the permission view enables it.
		mAuthorizeBtn.setEnabled(false);
		// Cast to RelativeLayout params because setMiddleView builds its bottom-aligned copy from
		// them.
		mOriginPosition = (RelativeLayout.LayoutParams) mAuthorizeBtn
				.getLayoutParams();
		mChangeBtn = (Button) rootView.findViewById(R.id.open_right_btn);
		mChangeBtn.setOnClickListener(this);
		mPortraitIv = (ImageView) rootView.findViewById(R.id.open_portrait_iv);
		mUinTv = (TextView) rootView.findViewById(R.id.open_uin_tv);
		mNameTv = (TextView) rootView.findViewById(R.id.open_name_tv);
		mContentFL = (FrameLayout) rootView.findViewById(R.id.open_content_fl);
	}

	/**
	 * 打开LoginActivity, 进行密码输入验证
	 */
	private void validPassword() {
		// If the openid lookup fails, uin stays -1 and the login screen opens with no preset
		// account.
		String hopenid = mParams.getString("hopenid");
		long uin = -1L;
		
		try {
			uin =  CommonDataAdapter.getInstance().getUinByOpenid(hopenid);
		} catch (Exception e) {
			LogUtility.e(AuthorityActivity.class.getName(), "validPassword failed :"
					+ e.getMessage(), e);
		}
		
		Intent intent = new Intent();
		intent.setClassName(Constants.QZONE_PKG_NAME,
				Constants.CLS_NAME_LOGIN);
		intent.putExtra(AuthorityActivity.PARAM_UIN, uin);
		intent.putExtra(AuthorityActivity.PARAM_NICKNAME, "");
		if(isAdded()) {
			startActivityForResult(intent, REQUEST_PAY);
		}
	}

	/**
	 * 获取帐号信息，没有帐号时获取当前登录用户
	 */
	private void retrieveAccount() {
		// getAccount(null) keeps any account already known; the current user is fetched only when
		// none exists.
		if (!getAccount(null)) {
			// 没有帐号时获取当前用户的skey
			startAccountActivity();
		}
	}

	/**
	 * 更换帐号(打开登录页面)
	 */
	private void changeAccountActivity() {
		Intent intent = new Intent();
		intent.setClassName(Constants.QZONE_PKG_NAME,
				Constants.CLS_NAME_LOGIN);
		intent.putExtra(AuthorityActivity.PARAM_UIN, -1L);
		intent.putExtra(AuthorityActivity.PARAM_NICKNAME, "");
		if(isAdded()) {
			startActivityForResult(intent, REQUEST_LOGIN);
		}
	}

	/**
	 * 获取当前用户帐号
	 */

	private void startAccountActivity() {
		// The callback only posts messages, so the follow-up work runs on operationHandler's
		// thread; success needs a uin other than -1 and a non-empty sid.
		String str = ("正在获取权限信息，请稍候...");
		mProgress.setMessage(str);
		mProgress.show();
		QzoneApi.getCurrentUser(new QzoneApi.UserSigCallback() {
			public void onGetSigFinished(String openId, long uin, String nickName,
					String sid) {
				LogUtility.i(LOG_TAG, "uin=" + uin);
				
				if (-1L != uin && sid != null && sid.length() != 0) {
					LogUtility.i(LOG_TAG, "get key success");
					AccountInfo info = new AccountInfo();
					info.uin = String.valueOf(uin);
					info.key = sid;
					mAccount = info;
					Message message = operationHandler.obtainMessage();
					message.what = GET_SKEY_SUCC;
					operationHandler.sendMessage(message);
				} else {
					LogUtility.e(LOG_TAG, "get key failed");
					Message message = operationHandler.obtainMessage();
					message.what = GET_SKEY_FAIL;
					operationHandler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * 获取帐号信息
	 *
	 * @param data
	 * @return 是否有帐号
	 */
	private boolean getAccount(Intent data) {
		// Clears the permission list and disables the authorize button first; returns true if any
		// account is known, including one kept from earlier when the new extras lack uin or sid.
		removeMiddleView();
		AccountInfo info = null;
		if (data != null && data.getExtras() != null) {
			Bundle bundle = data.getExtras();
			info = new AccountInfo();
			info.uin = bundle.getString(AuthorityActivity.KEY_USER_UIN);
			info.key = bundle.getString(AuthorityActivity.KEY_SID);
		}
		/**
		 *  获取成功，验证info值合法性
		 */
		if(info != null){
			if((info.uin == null || info.key ==null)){
				info = null;
			}
		}
		if (info != null) {
			mAccount = info;
		}
		updateAccount();
		if (mAccount != null) {
			// 在已获取帐号信息成功的情况下，设置统计用的uin
			StaticAnalyz.setUin(mAccount.uin == null ? "" : mAccount.uin);
		} else {
			// 在未获取到帐号信息的情况下，设置为空字符串
			StaticAnalyz.setUin("");
		}

		return mAccount != null;
	}

	/**
	 * 移除中间Listview
	 */
	private void removeMiddleView() {
		// Also resets the authorize button to its original layout and disables it.
		mContentFL.removeAllViews();
		mContentFL.setVisibility(View.GONE);
		mAuthorizeBtn.setLayoutParams(mOriginPosition);
		mAuthorizeBtn.setEnabled(false);
	}

	/**
	 * 加载中间listview
	 */
	private void setMiddleView() {
		// The button gets a copy of its original layout plus bottom alignment; if that fails, it
		// is logged and the button keeps its current layout.
		mContentFL.removeAllViews();
		mContentFL.setVisibility(View.VISIBLE);
		mContentFL.addView(mPermissionView);
		try{
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(mOriginPosition);
			layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mAuthorizeBtn.setLayoutParams(layout);
		}catch(Throwable e){
			LogUtility.e(LOG_TAG, "setMiddleView Error>>>", e);
		}
		mAuthorizeBtn.setEnabled(true);
	}

	/**
	 * 更新帐号信息
	 */
	private void updateAccount() {
		// The uin is shown as the name until a nickname is known.
		if (mAccount != null) {
			mUinTv.setText(mAccount.uin);
			mNameTv.setText(mAccount.name != null ? mAccount.name
					: mAccount.uin);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Extras are unmarshalled with the ControlPlugin class loader so that the plugin's
			// classes in them can be resolved.
			data.setExtrasClassLoader(ControlPlugin.class.getClassLoader());
		}
		String action = getArguments() == null ? null : getArguments().getString("key_action");
		if (resultCode == Activity.RESULT_CANCELED) {
			// Cancelling the login closes the screen only if there is no account yet; otherwise
			// the user stays with the current one.
			if (mAccount == null) {
				getActivity().setResult(Activity.RESULT_CANCELED, data);
				getActivity().finish();
			}
		} else if (Activity.RESULT_OK == resultCode) {
			mPasswordChecked = getAccount(data);
			// The pay action requests a new token instead of querying authorization, and does so
			// only with a usable account.
			if("action_pay".equals(action)){
				// 支付时重新申请token，不查询授权
				if (mPasswordChecked) {
					getTokenReapply();
				}
				return;
			}
			if (mAccount != null && mIsLoginAciton) {
				queryAuthority();	
			}
		}
	}

	/**
	 * 支付流程重新申请token
	 */
	private void getTokenReapply() {
		// Reloads the parameters from the arguments; mAuthorizeType is not changed, so a timeout
		// retry follows the type set last.
		mParams = getArguments() == null ? null : getArguments().getBundle("key_params");
		mParams.putString("format", "json");
		mParams.putString("response_type", "code");
		
		mParams.putString("uin", mAccount.uin);
		mParams.putString("skey", mAccount.key);
		mParams.putString("appid_for_getting_config", mParams.getString("client_id") + "");
		
		if (mProgress != null && !isDetached() && !isRemoving()) {
			String str = ("正在获取权限信息，请稍候...");
			mProgress.setMessage(str);
			if (!mProgress.isShowing())
				mProgress.show();
		}
		
		HttpCgiAsyncTask request = new HttpCgiAsyncTask(GRAPH_GET_TOKEN_REAPPLY, "GET", mCallback);
		request.aSyncTaskExecute(mParams);
		mAsyncTaskList.add(request);
	}

	/**
	 * 查询应用授权
	 */
	private void queryAuthority() {
		// Unlike the reapply call, credentials are sent as "keystr" with "keytype" 3, and
		// exceptions raised while showing the progress dialog are ignored.
		mAuthorizeType = QUERY_AUTHORIZE_REQUEST;
		mParams = getArguments() == null ? null : getArguments().getBundle("key_params");
		mParams.putString("response_type", "code");
		
		mParams.putString("uin", mAccount.uin);
		mParams.putString("keystr", mAccount.key);
		mParams.putString("keytype", "3");
		mParams.putString("appid_for_getting_config", mParams.getString("client_id") + "");
		
		try{
			if (mProgress != null && isAdded()) {
				String str = ("正在获取权限信息，请稍候...");
				mProgress.setMessage(str);
				if (!mProgress.isShowing())
					mProgress.show();
			}
		}catch(Exception e){
			// 忽略显示进度框时的异常
		}
		
		HttpCgiAsyncTask request = new HttpCgiAsyncTask(GRAPH_QUERY_AUTH, "GET", mCallback);
		request.aSyncTaskExecute(mParams);
		mAsyncTaskList.add(request);
	}

	/**
	 * 发起授权请求
	 */
	private void doAuthorize() {
		// Reuses the mParams filled by the last query, adding the chosen APIs, or "" when no
		// permission view exists, and sends them by POST.
		mAuthorizeType = DO_AUTHORIZE_REQUEST;
		// params
		String scopes = mPermissionView != null ? mPermissionView.getApis() : "";
		mParams.putString("openapi", scopes);
		mParams.putString("appid_for_getting_config", mParams.getString("client_id") + "");
		// progress tips
		String str = ("正在登录，请稍候...");
		mProgress.setMessage(str);
		if (!mProgress.isShowing()) {
			mProgress.show();
		}
		// graph
		HttpCgiAsyncTask request = new HttpCgiAsyncTask(GRAPH_QUERY_AUTH, "POST",
				mCallback);
		request.aSyncTaskExecute(mParams);
		mAsyncTaskList.add(request);
	}

	/**
	 * Button 响应函数
	 */
	@Override
	public void onClick(View v) {
		if (v == mBackButton) {
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
		} else if (v == mChangeBtn) {
			changeAccountActivity();
		} else if (v == mAuthorizeBtn) {
			doAuthorize();
			ReportCenter.getInstance().reportVia(
					mAccount == null ? "" : mAccount.uin, "", mAppId, "5", "2", "0",
					false);
		}
	}

	@Override
	public boolean onBackPressed() {
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
		return true;
	}

	@Override
	public void onTaskCompleted(String url, Bitmap bitmap) {
		// The bitmap is applied only if it belongs to the current account's portrait URL.
		if (mAccount != null && url.equals(mAccount.portrait)) {
			bitmap = getRoundedCornerBitmap(bitmap);
			mPortraitIv.setImageBitmap(bitmap);
		}
	}

	/**
	 * 圆角图片
	 *
	 * @param bitmap
	 * @return
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// Draws an opaque rounded rectangle with a 4 px radius, then SRC_IN keeps the source
		// pixels only where that shape was drawn, so only the colour's alpha matters.
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xffff0000;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 4;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Pending requests are cancelled before super.onDestroy, so their callbacks cannot reach a
	 * destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		// destroy all tasks
		HttpCgiAsyncTask.cancelAsyncTask(mAsyncTaskList);
		// super
		super.onDestroy();
	}

	/**
	 *
	 * internal class , AccountInfo
	 */
	private class AccountInfo {
		/**
		 * uin and key come from the login result or the current-user callback; name and portrait
		 * are filled later from server responses.
		 */
		public String uin;
		public String key;
		public String name;
		public String portrait;
	}

	@Override
	public SecurityRank supplySecurityRank() {
		// Declares READ_WRITE_WHEN_NOT_LOGIN for this fragment.
		return SecurityRank.READ_WRITE_WHEN_NOT_LOGIN;
	}


}

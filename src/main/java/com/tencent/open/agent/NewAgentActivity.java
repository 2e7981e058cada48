/*
 * Routes an incoming action to its target screen and closes the host activity with that screen's
 * result. Login, pay and check actions go straight to their screens. The other actions need a
 * session key for the account behind the caller's open id. If the cached uin and the signature
 * list hold that key, it is added to the parameters and the target launches. Otherwise a login
 * screen or a server check runs first, and RequestCallback launches the target or asks for a login
 * again. onCreate must set mIntent, mIntentClass, mOpenId, mVkeylist, mProgressDialog and
 * mCallback before the check runs, because onActivityResult and the callback read them later.
 */
package com.tencent.open.agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.LongSparseArray;

import com.qzonex.app.QzoneApi;
import com.qzonex.app.SecurityRankSupplier;
import com.tencent.component.plugin.PluginFragment;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.base.FragmentUtils;
import com.tencent.open.base.LogUtility;
import com.tencent.open.base.http.HttpBaseUtil;
import com.tencent.open.base.http.HttpCgiAsyncTask;
import com.tencent.open.business.base.Constants;
import com.tencent.open.business.base.StaticAnalyz;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAgentActivity extends PluginFragment implements SecurityRankSupplier
{
  /**
   * Request code for the business screen; onActivityResult handles it like request code 0, by
   * forwarding the result and finishing.
   */
  private static final int REQUEST_BUSINESS = 10002;
  /**
   * Request code for the login screen; only this code makes onActivityResult run the server check
   * again instead of finishing.
   */
  private static final int REQUEST_VALIDATE_ACCOUNT = 10001;
  private String LOG_TAG = NewAgentActivity.class.getName();
  /**
   * Created in onCreate only for business actions; login, pay and check return earlier and leave
   * it null.
   */
  private RequestCallback mCallback;
  /**
   * Target screen chosen from the action in onCreate; the callback launches it after a successful
   * check.
   */
  private Class<? extends PluginFragment> mIntentClass;
  /**
   * Set to "" plus the hopenid parameter, so a missing value becomes the text "null" rather than
   * null.
   */
  private String mOpenId;
  private ProgressDialog mProgressDialog;
  /**
   * Carries the caller's key_params bundle to the target; the session key is later written into
   * that bundle before launch.
   */
  private Intent mIntent = null;
  /**
   * Login signatures keyed by uin. It is replaced with an empty array whenever QzoneApi returns
   * null, so later code can call size() without a null check.
   */
  private LongSparseArray<QzoneApi.LoginUserSig> mVkeylist = null;

  private void dismissProgressDialog()
  {
    // Skips the work when the fragment is leaving or no dialog is showing; the posted runnable
    // checks again because the state can change before it runs.
    if ((isDetached()) || (isRemoving()) || (this.mProgressDialog == null) || (!this.mProgressDialog.isShowing()))
      return;

    // The dialog must be dismissed on the main thread.
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      public void run()
      {
        if ((NewAgentActivity.this.mProgressDialog != null) && (NewAgentActivity.this.mProgressDialog.isShowing()) && (NewAgentActivity.this.isAdded()))
          NewAgentActivity.this.mProgressDialog.dismiss();
      }
    });
  }

  // Asks the server which of the logged-in accounts matches the open id.
  private void valid_openid_uin_vkey(String openId)
  {
    // Any missing arguments bundle or key_params bundle throws inside this try, and the catch
    // turns it into an ERROR_PARAM result.
    Bundle requestParams = new Bundle();
    try
    {
      requestParams.putString("appid", getArguments().getBundle("key_params").getString("appid"));
      requestParams.putString("openid", getArguments().getBundle("key_params").getString("hopenid"));
      requestParams.putString("access_token", getArguments().getBundle("key_params").getString("keystr"));
      String vkeys = "";
      String uins = "";
      // Both lists keep the same index order and end with a comma, e.g. entries 111→sidA and
      // 222→sidB give uins "111,222," and vkeys "sidA,sidB,".
      for (int i = 0; i < this.mVkeylist.size(); i++)
      {
        String uin = "" + this.mVkeylist.keyAt(i);
        String sid = this.mVkeylist.valueAt(i).sid;
        uins = uins + uin + ",";
        vkeys = vkeys + sid + ",";
      }
      requestParams.putString("uins", uins);
      requestParams.putString("vkeys", vkeys);
    }
    catch (Exception exception)
    {
      LogUtility.e(this.LOG_TAG, "valid_openid_uin_vkey, failed , params null", exception);
      setResultForErrorParam(Constants.ERROR_PARAM);
      return;
    }
    // Only business actions lead here, and they create mProgressDialog and mCallback in onCreate
    // first. The dialog stays up until RequestCallback dismisses it.
    this.mProgressDialog.setMessage("检验登录态，请稍候...");
    this.mProgressDialog.show();
    LogUtility.i(this.LOG_TAG, "valid_openid_uin_vkey, httpcgi start");
    // Runs off the calling thread; the JSON reply or the failure arrives at mCallback.
    new HttpCgiAsyncTask("https://fusion.service.example/cgi-bin/appstage/check_mobile_qzone_login", "GET", this.mCallback).execute(new Bundle[] { requestParams });
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    LogUtility.d(this.LOG_TAG, "onActivityResult, resultCode = " + resultCode);
    // REQUEST_VALIDATE_ACCOUNT is the login screen: on OK the check runs again; a cancel or any
    // other code is passed back unchanged.
    if (requestCode == REQUEST_VALIDATE_ACCOUNT)
    {
      if (resultCode == Activity.RESULT_CANCELED)
      {
        LogUtility.v(this.LOG_TAG, "onActivityResult,  valid account, result_canceled");
        getActivity().setResult(resultCode, data);
        getActivity().finish();
      }
      else if (Activity.RESULT_OK == resultCode)
      {
        LogUtility.v(this.LOG_TAG, "onActivityResult,  valid account, result_ok");
        // Reads the list again because the login that just finished may have added an account.
        this.mVkeylist = QzoneApi.getUserSigList();
        if (this.mVkeylist == null)
          this.mVkeylist = new LongSparseArray();
        valid_openid_uin_vkey(this.mOpenId);
      }
      else
      {
        LogUtility.v(this.LOG_TAG, "onActivityResult,   valid account, result_user_first");
        getActivity().setResult(resultCode, data);
        getActivity().finish();
      }
      return;
    }
    // Any other request code (0 from login, pay or check, REQUEST_BUSINESS from the target) forwards the
    // result and closes the host.
    LogUtility.v(this.LOG_TAG, "onActivityResult,   set result");
    getActivity().setResult(resultCode, data);
    getActivity().finish();
  }

  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    // Sets a translucent theme without a title bar on the host as soon as the fragment attaches,
    // before onCreate runs.
    activity.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    LogUtility.d(this.LOG_TAG, "onCreate!");
    this.mVkeylist = QzoneApi.getUserSigList();
    if (this.mVkeylist == null)
    {
      this.mVkeylist = new LongSparseArray();
      LogUtility.d(this.LOG_TAG, "onCreate, mVkeylist is null !");
    }
    String action;
    Bundle params;
    // No arguments count as an empty action, so the check below ends with ERROR_PARAM.
    if (getArguments() == null)
    {
      action = "";
      params = null;
    }
    else
    {
      action = getArguments().getString("key_action");
      params = getArguments().getBundle("key_params");
    }
    if ((action == null) || (action.length() == 0) || (params == null))
    {
      LogUtility.e(this.LOG_TAG, "onCreate, error: action or params is null!");
      setResultForErrorParam(Constants.ERROR_PARAM);
      return;
    }
    this.mIntent = new Intent();
    this.mIntent.putExtra("key_params", params);
    String appId = params.getString("oauth_consumer_key");
    // The "" prefix keeps the call from getting null; a missing oauth_consumer_key is passed as
    // "null".
    StaticAnalyz.setAppid("" + appId);
    LogUtility.i(this.LOG_TAG, "onCreate, sAppid = " + appId + "  action = " + action + " version=" + CommonDataAdapter.getInstance().getPluginVersion());
    // These screens need no session key. Their result comes back with request code 0 and is
    // forwarded as it is.
    if (("action_login".equals(action)) || ("action_pay".equals(action)))
    {
      this.mIntentClass = AuthorityActivity.class;
      this.mIntent.putExtra("key_action", action);
      String callPackageName = null;
      // getCallingActivity is null unless the host was started for a result, and then no calling
      // package is added.
      if (getActivity().getCallingActivity() != null)
        callPackageName = getActivity().getCallingActivity().getPackageName();
      if (callPackageName != null)
        this.mIntent.putExtra("callPackageName", callPackageName);
      startActivityForResult(this.mIntentClass, this.mIntent, 0);
      return;
    }
    if ("action_check".equals(action))
    {
      this.mIntentClass = CheckFunctionActivity.class;
      this.mIntent.putExtra("key_action", action);
      startActivityForResult(this.mIntentClass, this.mIntent, 0);
      return;
    }
    // Only business actions reach this point, so only they get a progress dialog and a callback.
    this.mProgressDialog = new ProgressDialog(getActivity());
    this.mCallback = new RequestCallback();
    if ("action_invite".equals(action))
      this.mIntentClass = AppInvitationActivity.class;
    else if ("action_story".equals(action))
      this.mIntentClass = SendStoryActivity.class;
    else if ("action_challenge".equals(action))
      this.mIntentClass = ChallengeActivity.class;
    else if ("action_brag".equals(action))
      this.mIntentClass = BragActivity.class;
    else if (("action_ask".equals(action)) || ("action_gift".equals(action)))
      this.mIntentClass = RequestFreegiftActivity.class;
    else if ("action_grade".equals(action))
      this.mIntentClass = AppGradeActivity.class;
    else if ("action_voice".equals(action))
      this.mIntentClass = VoiceActivity.class;
    else if ("action_reactive".equals(action))
      this.mIntentClass = ReactiveActivity.class;
    else
    {
      LogUtility.e(this.LOG_TAG, "onCreate, error action , action=" + action);
      setResultForErrorParam(Constants.ERROR_PARAM);
      return;
    }
    this.mOpenId = ("" + params.getString("hopenid"));
    // Cached uin for this open id; 0 means none is known.
    long uin = CommonDataAdapter.getInstance().getUinByOpenid(this.mOpenId);
    LogUtility.i("AgentDebug", ">mOpenId=" + this.mOpenId + " lUin=" + uin);
    // Three cases: an empty signature list asks for a login; a list with no cached uin asks the
    // server; a cached uin with a list goes to the key lookup below.
    if ((uin == 0L) || (this.mVkeylist.size() == 0))
    {
      LogUtility.i(this.LOG_TAG, "onCreate, openid-uin null");
      if (this.mVkeylist.size() == 0)
      {
        // No account is logged in yet, so ask for a login first.
        Intent loginIntent = new Intent();
        loginIntent.setClassName(Constants.QZONE_PKG_NAME, Constants.CLS_NAME_LOGIN);
        // A uin of -1 and an empty nickname open the login screen with no account chosen.
        loginIntent.putExtra("param_uin", -1L);
        loginIntent.putExtra("param_nickname", "");
        startActivityForResult(loginIntent, REQUEST_VALIDATE_ACCOUNT);
        return;
      }
      valid_openid_uin_vkey(this.mOpenId);
      return;
    }
    try
    {
      // If the cached uin is not in the list, get returns null and reading sid throws. The catch
      // below then falls back to the server check.
      String sid = this.mVkeylist.get(uin).sid;
      LogUtility.i(this.LOG_TAG, "onCreate, openid-uin already exists");
      Bundle extraParams = this.mIntent.getBundleExtra("key_params");
      extraParams.putString("keytype", "512");
      extraParams.putString("encrytoken", sid);
      // Challenge and brag are added as fragments in this activity, so no REQUEST_BUSINESS result comes back
      // for them here.
      if ((this.mIntentClass != ChallengeActivity.class) && (this.mIntentClass != BragActivity.class))
      {
        // The business result comes back as REQUEST_BUSINESS, and onActivityResult forwards it and
        // finishes.
        startActivityForResult(this.mIntentClass, this.mIntent, REQUEST_BUSINESS);
      }
      else
      {
        Fragment fragment = Fragment.instantiate(getActivity(), this.mIntentClass.getName());
        FragmentUtils.setArguments(fragment, this.mIntent.getExtras());
        FragmentUtils.add(getActivity(), Integer.MAX_VALUE, fragment);
      }
    }
    catch (Exception exception)
    {
      LogUtility.e(this.LOG_TAG, "onCreate, getVkey failed, ", exception);
      valid_openid_uin_vkey(this.mOpenId);
    }
  }

  public void onResume()
  {
    super.onResume();
  }

  public void onStart()
  {
    super.onStart();
  }

  /**
   * Reports an error with RESULT_OK and the code in key_error_code, so callers must read the
   * extras and not the result code. It does nothing once the fragment has no activity.
   */
  private void setResultForErrorParam(int errorCode)
  {
    if (getActivity() == null)
      return;
    LogUtility.e(this.LOG_TAG, "setResultForErrorParam  error = " + errorCode);
    Intent result = new Intent();
    result.putExtra("key_error_code", errorCode);
    result.putExtra("key_error_msg", "传入参数有误!");
    result.putExtra("key_error_detail", "");
    result.putExtra("key_response", "");
    getActivity().setResult(Activity.RESULT_OK, result);
    getActivity().finish();
  }

  public SecurityRankSupplier.SecurityRank supplySecurityRank()
  {
    // Returns the same rank on every call, whatever the login state.
    return SecurityRankSupplier.SecurityRank.READ_WRITE_WHEN_NOT_LOGIN;
  }

  /**
   * Drops the launch and does nothing if the fragment is not added to an activity.
   */
  public void startActivity(Class<? extends PluginFragment> fragmentClass, Intent intent)
  {
    if (isAdded())
      super.startActivity(fragmentClass, intent);
  }

  /**
   * Guarded the same way as startActivity; every launch in this class goes through this guard or
   * the framework one it wraps.
   */
  public void startActivityForResult(Class<? extends PluginFragment> fragmentClass, Intent intent, int requestCode)
  {
    if (isAdded())
      super.startActivityForResult(fragmentClass, intent, requestCode);
  }

  /**
   * Handles the reply from the login check. Both methods return early if the fragment is detached
   * or being removed, so a late reply does not touch a host that is closing.
   */
  private class RequestCallback
    implements HttpCgiAsyncTask.Callback
  {
    private RequestCallback()
    {
    }

    public void onException(Exception exception)
    {
      if ((NewAgentActivity.this.isDetached()) || (NewAgentActivity.this.isRemoving()))
        return;
      LogUtility.e(NewAgentActivity.this.LOG_TAG, "RequestCallback, onException error", exception);
      NewAgentActivity.this.dismissProgressDialog();
      // Checked in order, and the first match picks the code. Any exception type not matched
      // above, except MalformedURLException, ends as ERROR_IO.
      if ((exception instanceof JSONException))
        NewAgentActivity.this.setResultForErrorParam(Constants.ERROR_JSON);
      else if ((exception instanceof ConnectTimeoutException))
        NewAgentActivity.this.setResultForErrorParam(Constants.ERROR_CONNECTTIMEOUT);
      else if ((exception instanceof SocketTimeoutException))
        NewAgentActivity.this.setResultForErrorParam(Constants.ERROR_SOCKETTIMEOUT);
      else if (!(exception instanceof MalformedURLException))
      {
        if ((exception instanceof HttpBaseUtil.NetworkUnavailableException))
          NewAgentActivity.this.setResultForErrorParam(Constants.ERROR_NETWORK_UNAVALIABLE);
        else if ((exception instanceof HttpBaseUtil.HttpStatusException))
          NewAgentActivity.this.setResultForErrorParam(Constants.ERROR_HTTP_STATUS);
        else
          NewAgentActivity.this.setResultForErrorParam(Constants.ERROR_IO);
      }
    }

    public void onResult(JSONObject response)
    {
      if ((NewAgentActivity.this.isDetached()) || (NewAgentActivity.this.isRemoving()))
        return;
      NewAgentActivity.this.dismissProgressDialog();
      try
      {
        // A reply without ret throws JSONException and ends as ERROR_JSON below.
        int ret = response.getInt("ret");
        Intent intent = new Intent();
        LogUtility.v(NewAgentActivity.this.LOG_TAG, "RequestCallback, onResult ret:" + ret);
        if (ret != 0)
        {
          switch (ret)
          {
          default:
            // Any nonzero ret other than 2001 or 2002 is passed back as the error code, with the
            // raw reply as the message.
            intent.putExtra("key_error_code", ret);
            intent.putExtra("key_error_msg", response.toString());
            intent.putExtra("key_error_detail", "");
            intent.putExtra("key_response", "");
            NewAgentActivity.this.getActivity().setResult(Activity.RESULT_OK, intent);
            NewAgentActivity.this.getActivity().finish();
            break;
          // 2001 and 2002 both send the user to log in, with the nickname filled in when the
          // server gives one. The login result returns on REQUEST_VALIDATE_ACCOUNT and runs the check again.
          case 2001:
          {
            String nickname;
            try
            {
              // A missing data object or nickname is logged and replaced by an empty nickname; the
              // login still opens.
              nickname = response.getJSONObject("data").getString("nickname");
            }
            catch (Exception exception)
            {
              LogUtility.e(NewAgentActivity.this.LOG_TAG, "RequestCallback, onResult error", exception);
              nickname = "";
            }
            intent.setClassName(Constants.QZONE_PKG_NAME, Constants.CLS_NAME_LOGIN);
            intent.putExtra("param_uin", -1L);
            intent.putExtra("param_nickname", "" + nickname);
            NewAgentActivity.this.startActivityForResult(intent, REQUEST_VALIDATE_ACCOUNT);
            break;
          }
          case 2002:
          {
            String nickname;
            try
            {
              nickname = response.getJSONObject("data").getString("nickname");
            }
            catch (Exception exception)
            {
              LogUtility.e(NewAgentActivity.this.LOG_TAG, "RequestCallback, onResult error", exception);
              nickname = "";
            }
            intent.setClassName(Constants.QZONE_PKG_NAME, Constants.CLS_NAME_LOGIN);
            intent.putExtra("param_uin", -1L);
            intent.putExtra("param_nickname", "" + nickname);
            NewAgentActivity.this.startActivityForResult(intent, REQUEST_VALIDATE_ACCOUNT);
            break;
          }
          }
        }
        else
        {
          try
          {
            // On success the uin is cached for this open id. The next onCreate with the same open
            // id and a signature for that uin then skips the server and uses the local key.
            JSONObject data = response.getJSONObject("data");
            long uin = data.getLong("uin");
            CommonDataAdapter.getInstance().setUinByOpenid(NewAgentActivity.this.mOpenId, uin);
            String vkey = data.getString("vkey");
            Bundle extraParams = NewAgentActivity.this.mIntent.getBundleExtra("key_params");
            extraParams.putString("keytype", "512");
            extraParams.putString("encrytoken", vkey);
          }
          catch (Exception exception)
          {
            // A parse failure here is only logged, so the launch below still runs without the new
            // encrytoken.
            LogUtility.e(NewAgentActivity.this.LOG_TAG, "RequestCallback, onResult error", exception);
          }
          // Unlike the cached-key path, every target here, challenge and brag included, is
          // launched as a screen with REQUEST_BUSINESS.
          NewAgentActivity.this.startActivityForResult(NewAgentActivity.this.mIntentClass, NewAgentActivity.this.mIntent, REQUEST_BUSINESS);
        }
      }
      catch (JSONException jsonException)
      {
        LogUtility.e(NewAgentActivity.this.LOG_TAG, "onResult ", jsonException);
        NewAgentActivity.this.setResultForErrorParam(Constants.ERROR_JSON);
      }
      catch (Exception exception)
      {
        // Any other exception thrown while handling the reply goes through onException to get its
        // error code.
        onException(exception);
      }
    }
  }
}

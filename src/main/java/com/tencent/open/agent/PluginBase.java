package com.tencent.open.agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.component.plugin.PluginFragment;
import com.tencent.open.agent.datamodel.Friend;
import com.tencent.open.agent.datamodel.FriendGroup;
import com.tencent.open.agent.datamodel.FriendResponseInfo;
import com.tencent.open.base.http.HttpBaseUtil;
import com.tencent.open.base.http.HttpCgiAsyncTask;
import com.tencent.open.business.base.Constants;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of the agent's screens that send something for an app: it reads the caller's
 * "key_params", inflates the screen's layout, fetches the buddies the account may send to, opens the
 * buddy selection, and sends, with the screen's type id, to the buddies chosen, or sends what a
 * screen gives to its own CGI; the caller gets the server's answer.
 */
public abstract class PluginBase extends PluginFragment {

	static final String GRAPH_BUDDY_LIST = "agent/get_buddy_list";
	static final String GRAPH_SEND = "agent/send";
	static final int REQUEST_BUDDY_SELECTION = 1;

	protected Bundle mParams;
	protected String type;
	protected String img;
	protected String title;
	protected String msg;
	/** The app names the buddies; the user cannot choose others. */
	protected boolean mIsAppAppointBuddy;
	/** No buddy has been chosen yet. */
	protected boolean mIsFirstCall = true;
	/**
	 * Keys are list positions given by the screen, not openids.
	 */
	protected Map<Integer, Friend> mFriendsSelected = new HashMap<Integer, Friend>();
	protected ProgressDialog mProgressDialog;
	/** How many buddies may be chosen. */
	protected int mConcMax = FriendResponseInfo.DEFAULT_CONC_MAX;
	protected List<FriendGroup> mFriendGroups = new ArrayList<FriendGroup>();
	protected List<Friend> mBuddies = new ArrayList<Friend>();
	protected String mAppIconFormatUri;
	private View mRootView;

	protected abstract void onViewCreated();

	protected abstract String typeId();

	protected abstract int layoutInflated();

	protected abstract String progressTips();

	protected abstract String tag();

	/** The chosen buddy {@code id} was added, or removed. */
	protected void updateFlSelectedBuddies(boolean add, int id) {
	}

	protected void onGetBuddySuccess(FriendResponseInfo result) {
	}

	/** @param data the error, as key_error_code and key_error_msg */
	protected void onGetBuddyError(Intent data) {
	}

	/** The words shown once sent; none by default. */
	protected String successTips() {
		return null;
	}

	/** Gives the caller the server's answer: its ret as key_error_code, and the reply. */
	protected void onSendCgiResult(JSONObject response) {
		dismissProgress();
		// A reply without "ret" is reported as ERROR_JSON.
		int ret = response.optInt("ret", Constants.ERROR_JSON);
		// On failure the server's msg is shown; on success, nothing is shown when successTips
		// gives null.
		String tips = ret == 0 ? successTips() : response.optString("msg");
		if (tips != null) {
			Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
		}
		// RESULT_OK even when ret is not 0. The caller tells success by key_error_code.
		getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(Constants.KEY_ERROR_CODE, ret)
				.putExtra(Constants.KEY_ERROR_MSG, response.optString("msg")).putExtra(Constants.KEY_RESPONSE, response.toString()));
		getActivity().finish();
	}

	protected void onSendCgiException(Exception e) {
		dismissProgress();
		getActivity().setResult(Activity.RESULT_OK, getExceptionIntent(e));
		getActivity().finish();
	}

	/** Starts the app's icon loading; the tag says which icon, the app's own or the default one. */
	protected void loadAppIcon(String tag) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Null view when parameters are missing; the screen is already finishing by then.
		if (!initParams()) {
			return null;
		}
		mRootView = inflater.inflate(layoutInflated(), container, false);
		// Created before onViewCreated, which may start a request that shows it.
		mProgressDialog = new ProgressDialog(getActivity());
		onViewCreated();
		return mRootView;
	}

	protected View rootView() {
		return mRootView;
	}

	/** Reads "key_params"; false, with the screen closed, when there are none. */
	protected boolean initParams() {
		mParams = getArguments() == null ? null : getArguments().getBundle("key_params");
		// appId() reads mParams, so the null check must come first.
		if (mParams == null || appId() == null) {
			exitWithErrorParams();
			return false;
		}
		type = mParams.getString(Constants.PARAM_TYPE);
		img = mParams.getString(Constants.PARAM_IMG_URL);
		title = mParams.getString(Constants.PARAM_TITLE);
		msg = mParams.getString(Constants.PARAM_SEND_MSG);
		// The flag arrives as a string and is compared with MODE_APP_CUSTOM's text.
		mIsAppAppointBuddy = String.valueOf(Constants.MODE_APP_CUSTOM).equals(mParams.getString(Constants.PARAM_APP_CUSTOM));
		return true;
	}

	protected String appId() {
		return mParams.getString(Constants.PARAM_CONSUMER_KEY);
	}

	/** The account's key and the app, as every request of the agent names them. */
	protected Bundle authParams() {
		Bundle params = new Bundle();
		params.putString(Constants.PARAM_CONSUMER_KEY, appId());
		params.putString(Constants.PARAM_OPEN_ID, mParams.getString(Constants.PARAM_HOPEN_ID));
		params.putString(Constants.PARAM_KEY_TYPE, mParams.getString(Constants.PARAM_KEY_TYPE));
		params.putString(Constants.PARAM_KEY_ENCRY_TOKEN, mParams.getString(Constants.PARAM_KEY_ENCRY_TOKEN));
		params.putString(Constants.PARAM_TYPE_ID, typeId());
		return params;
	}

	/** Opens the buddy selection, whose choice comes back to onActivityResult. */
	protected void startBuddySelection() {
		// The selection gets the same arguments, key_params included, plus this screen's type id.
		startActivityForResult(BuddySelectionActivity.class,
				new Intent().putExtras(getArguments()).putExtra(Constants.PARAM_TYPE_ID, typeId()), REQUEST_BUDDY_SELECTION);
	}

	/** Fetches the buddies the account may send to; the app's own when it names them. */
	protected void getBuddyListAsync() {
		showProgress(getString(com.tencent.open.R.string.com_tencent_open_agent_getting_buddy_info));
		Bundle params = authParams();
		if (mIsAppAppointBuddy) {
			// The app's own buddy list is passed only in the app-named mode.
			params.putString(Constants.PARAM_SPECIFIED, mParams.getString(Constants.PARAM_SPECIFIED));
		}
		new HttpCgiAsyncTask(GRAPH_BUDDY_LIST, Constants.HTTP_GET, new HttpCgiAsyncTask.Callback() {
			@Override
			public void onResult(JSONObject result) {
				try {
					FriendResponseInfo info = new FriendResponseInfo();
					info.response = result;
					// "ret", "groups" and each group's and friend's fields are required; a missing
					// one throws and is reported as a JSON error. The send limits fall back to
					// defaults.
					info.retCode = result.getInt("ret");
					info.errMsg = result.optString("msg");
					if (info.retCode != 0) {
						onGetBuddyError(new Intent().putExtra(Constants.KEY_ERROR_CODE, info.retCode)
								.putExtra(Constants.KEY_ERROR_MSG, info.errMsg));
						return;
					}
					info.sendMax = result.optInt("send_max", FriendResponseInfo.DEFAULT_SEND_MAX);
					info.sendCount = result.optInt("send_count", FriendResponseInfo.DEFAULT_SEND_COUNT);
					info.concMax = result.optInt("conc_max", FriendResponseInfo.DEFAULT_CONC_MAX);
					info.groups = new ArrayList<FriendGroup>();
					JSONArray groups = result.getJSONArray("groups");
					for (int i = 0; i < groups.length(); i++) {
						FriendGroup group = new FriendGroup();
						group.name = groups.getJSONObject(i).getString("name");
						JSONArray friends = groups.getJSONObject(i).getJSONArray("friends");
						for (int j = 0; j < friends.length(); j++) {
							group.friendList.add(new Friend(friends.getJSONObject(j).getString("openid"),
									friends.getJSONObject(j).getString("nick")));
						}
						info.groups.add(group);
					}
					onGetBuddySuccess(info);
				} catch (JSONException e) {
					// JSON errors take the same path as network errors.
					onException(e);
				}
			}

			@Override
			public void onException(Exception e) {
				onGetBuddyError(getExceptionIntent(e));
			}
		}).execute(params);
	}

	/** Sends, with the screen's type id, to the buddies chosen. */
	protected void sendCgi() {
		Bundle params = authParams();
		StringBuilder receivers = new StringBuilder();
		for (Friend friend : mFriendsSelected.values()) {
			// Openids joined by commas, none trailing: "a,b,c". HashMap order decides their order.
			receivers.append(receivers.length() > 0 ? "," : "").append(friend.openId);
		}
		params.putString(Constants.PARAM_RECEIVER, receivers.toString());
		params.putString(Constants.PARAM_TYPE, type);
		params.putString(Constants.PARAM_TITLE, title);
		params.putString(Constants.PARAM_SEND_MSG_FOR_CGI, msg);
		params.putString(Constants.PARAM_IMG_URL_FOR_CGI, img);
		send(GRAPH_SEND, params);
	}

	/** Posts to the CGI, telling the progress; the answer goes to onSendCgiResult or onSendCgiException. */
	protected void send(String graphPath, Bundle params) {
		showProgress(progressTips());
		new HttpCgiAsyncTask(graphPath, "POST", new HttpCgiAsyncTask.Callback() {
			@Override
			public void onResult(JSONObject result) {
				onSendCgiResult(result);
			}

			@Override
			public void onException(Exception e) {
				onSendCgiException(e);
			}
		}).execute(params);
	}

	protected void dismissProgress() {
		// Dismisses only when showing, so a second call does nothing.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void showProgress(String tips) {
		mProgressDialog.setMessage(tips);
		mProgressDialog.show();
	}

	/** Closes the screen, telling the caller it was cancelled. */
	protected void cancel() {
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
	}

	/** Closes the screen with the parameter error. */
	protected void exitWithErrorParams() {
		Intent result = new Intent().putExtra(Constants.KEY_ERROR_CODE, Constants.ERROR_PARAM)
				.putExtra(Constants.KEY_ERROR_MSG, Constants.MSG_PARAM_ERROR);
		getActivity().setResult(Activity.RESULT_OK, result);
		getActivity().finish();
	}

	/** The error of a failed request, with the code the agent gives its kind. */
	protected Intent getExceptionIntent(Exception e) {
		int code;
		String message;
		// JSON, the two timeouts, no network and HTTP status each get their own code. Anything
		// else is reported as an IO error.
		if (e instanceof JSONException) {
			code = Constants.ERROR_JSON;
			message = Constants.MSG_JSON_ERROR;
		} else if (e instanceof ConnectTimeoutException) {
			code = Constants.ERROR_CONNECTTIMEOUT;
			message = Constants.MSG_CONNECTTIMEOUT_ERROR;
		} else if (e instanceof SocketTimeoutException) {
			code = Constants.ERROR_SOCKETTIMEOUT;
			message = Constants.MSG_SOCKETTIMEOUT_ERROR;
		} else if (e instanceof HttpBaseUtil.NetworkUnavailableException) {
			code = Constants.ERROR_NETWORK_UNAVALIABLE;
			message = Constants.MSG_NETWORK_UNAVALIABLE_ERROR;
		} else if (e instanceof HttpBaseUtil.HttpStatusException) {
			code = Constants.ERROR_HTTP_STATUS;
			message = Constants.MSG_HTTP_STATUS_ERROR;
		} else {
			code = Constants.ERROR_IO;
			message = Constants.MSG_IO_ERROR;
		}
		return new Intent().putExtra(Constants.KEY_ERROR_CODE, code).putExtra(Constants.KEY_ERROR_MSG, message)
				.putExtra(Constants.KEY_ERROR_DETAIL, String.valueOf(e.getMessage()));
	}
}

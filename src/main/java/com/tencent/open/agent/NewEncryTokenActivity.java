package com.tencent.open.agent;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.component.plugin.PluginFragment;
import com.tencent.open.business.base.Constants;
import com.tencent.open.serversetting.OpensdkPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The encrypted token of an SDK caller's user: the one the login screen kept for "openid" in
 * "key_params". With the action ACTION_CHECK_TOKEN, it says whether the token the caller holds
 * ("encry_token") is still that one; else it gives the token, as {"encrytoken": ...}.
 */
public class NewEncryTokenActivity extends PluginFragment {

	/** The caller's token is not the one kept, or none is kept. */
	public static final int ERROR_TOKEN = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle params = getArguments() == null ? null : getArguments().getBundle(Constants.KEY_PARAMS);
		Intent result = new Intent();
		if (params == null || params.getString(Constants.PARAM_OPEN_ID) == null) {
			result.putExtra(Constants.KEY_ERROR_CODE, Constants.ERROR_PARAM).putExtra(Constants.KEY_ERROR_MSG,
					Constants.MSG_PARAM_ERROR);
		} else {
			SharedPreferences tokens = OpensdkPreference.getGlobalPreference(getActivity(), Constants.KEY_OPENID_ENCRYTOKEN);
			// Tokens are kept per openid, so an openid never kept gives null.
			String token = tokens.getString(params.getString(Constants.PARAM_OPEN_ID), null);
			boolean check = Constants.ACTION_CHECK_TOKEN.equals(getArguments().getString(Constants.KEY_ACTION));
			// Read as token == null || (check && mismatch). Without the check action, any kept
			// token is returned; with it, the caller's token must equal the kept one.
			if (token == null || check && !token.equals(params.getString(Constants.PARAM_ENCRY_EOKEN))) {
				result.putExtra(Constants.KEY_ERROR_CODE, ERROR_TOKEN);
			} else {
				try {
					result.putExtra(Constants.KEY_ERROR_CODE, 0).putExtra(Constants.KEY_RESPONSE,
							new JSONObject().put(Constants.PARAM_KEY_ENCRY_TOKEN, token).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		// Always RESULT_OK, even on error; the caller reads key_error_code.
		getActivity().setResult(Activity.RESULT_OK, result);
		getActivity().finish();
	}
}

package com.tencent.open.agent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.component.plugin.PluginFragment;
import com.tencent.open.business.base.Constants;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells an SDK caller whether this agent does an action: "key_params" names it as "action"; the
 * answer is {"support": true|false} in key_response.
 */
public class CheckFunctionActivity extends PluginFragment {

	/** The actions the agent routes, and the token check of its encrypted-token screen. */
	private static final List<String> ACTIONS = Arrays.asList(Constants.ACTION_LOGIN, Constants.ACTION_PAY,
			Constants.ACTION_CHECK, Constants.ACTION_INVITE, Constants.ACTION_STORY, Constants.ACTION_CHALLENGE,
			Constants.ACTION_BRAG, Constants.ACTION_REQUEST, Constants.ACTION_FREEGIFT, Constants.ACTION_GRADE,
			Constants.ACTION_VOICE, Constants.ACTION_REACTIVE, Constants.ACTION_CHECK_TOKEN);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments or a missing action give the parameter error.
		Bundle params = getArguments() == null ? null : getArguments().getBundle(Constants.KEY_PARAMS);
		Intent result = new Intent();
		if (params == null || params.getString("action") == null) {
			result.putExtra(Constants.KEY_ERROR_CODE, Constants.ERROR_PARAM).putExtra(Constants.KEY_ERROR_MSG,
					Constants.MSG_PARAM_ERROR);
		} else {
			try {
				result.putExtra(Constants.KEY_ERROR_CODE, 0).putExtra(Constants.KEY_RESPONSE,
						new JSONObject().put("support", ACTIONS.contains(params.getString("action"))).toString());
			} catch (JSONException e) {
				// Putting a boolean under a literal name does not throw, so this is not expected
				// to be reached.
				throw new IllegalStateException(e);
			}
		}
		// Always RESULT_OK; the outcome is in key_error_code.
		getActivity().setResult(Activity.RESULT_OK, result);
		getActivity().finish();
	}
}

/*
 * Specialises the invitation screen of AppInvitationActivity to ask buddies to come back to the
 * app. Its overrides supply the title, send label, tips, layout and type id. After the base class
 * reads the launch parameters, it sets the request type and fills in a default message when none
 * was given.
 */
package com.tencent.open.agent;

import com.tencent.open.R;
import com.tencent.open.business.base.Constants;

/**
 * Asks buddies who left the app to come back to it; an invitation with its own words, and a
 * default message when the caller gives none.
 */
public class ReactiveActivity extends AppInvitationActivity {

	public static final String TYPEID_REACTIVE = "51";

	@Override
	protected boolean initParams() {
		boolean result = super.initParams();
		// Type and message change only when the base parsing succeeded. A null or empty msg both
		// get the default text, so a blank invitation never goes out.
		if (result) {
			type = Constants.PARAM_TYPE_REACTIVE;
			if (msg == null || msg.length() == 0) {
				msg = getString(R.string.com_tencent_open_agent_reactive_default_msg);
			}
		}
		return result;
	}

	@Override
	protected int titleText() {
		return R.string.com_tencent_open_agent_reactive_title;
	}

	@Override
	protected int sendText() {
		return R.string.com_tencent_open_agent_request_reactive_send;
	}

	@Override
	protected String successTips() {
		return getString(R.string.com_tencent_open_agent_send_reactive_success);
	}

	@Override
	protected int noReceiverText() {
		return R.string.com_tencent_open_agent_reactive_receiver_no_msg;
	}

	@Override
	protected int limitText() {
		return R.string.com_tencent_open_agent_reactive_receiver_limit_exceeds;
	}

	@Override
	protected String typeId() {
		return TYPEID_REACTIVE;
	}

	@Override
	protected int layoutInflated() {
		return R.layout.com_tencent_open_agent_app_reactive;
	}

	@Override
	protected String progressTips() {
		return getString(R.string.com_tencent_open_agent_sending_reactive);
	}

	@Override
	protected String tag() {
		return "ReactiveActivity";
	}
}

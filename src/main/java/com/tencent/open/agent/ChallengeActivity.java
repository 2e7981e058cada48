/*
 * Shows a challenge's title above two avatars: the user's own, from PARAM_HOPEN_ID, and the
 * receiver's. Each avatar is downloaded from a portrait URL that QZonePortraitData builds for this
 * app. Each download's identifier is its avatar's view id, so one callback routes either bitmap to
 * the right view. Send posts the receiver, title and message to the challenge CGI through
 * PluginBase.send; any other button cancels.
 */
package com.tencent.open.agent;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.open.R;
import com.tencent.open.agent.datamodel.QZonePortraitData;
import com.tencent.open.base.http.HttpImageDownloadAsyncTask;
import com.tencent.open.business.base.Constants;

/**
 * Challenges a buddy ("receiver") in the app: the user's avatar against the buddy's, under the
 * challenge's title.
 */
public class ChallengeActivity extends PluginBase implements View.OnClickListener,
		HttpImageDownloadAsyncTask.TaskCompleteCallback {

	static final String GRAPH_SEND_CHALLENGE = "agent/send_challenge";

	@Override
	protected void onViewCreated() {
		View view = rootView();
		((TextView) view.findViewById(R.id.tv_pk_title)).setText(title);
		String self = QZonePortraitData.generatePortraitUrl(appId(), mParams.getString(Constants.PARAM_HOPEN_ID));
		// The view id goes in as text and is parsed back in onTaskCompleted.
		new HttpImageDownloadAsyncTask(String.valueOf(R.id.avatar_self_container), self, "GET", this).execute();
		String target = QZonePortraitData.generatePortraitUrl(appId(), mParams.getString(Constants.PARAM_RECEIVER));
		new HttpImageDownloadAsyncTask(String.valueOf(R.id.avatar_target_container), target, "GET", this).execute();
		view.findViewById(R.id.bt_send).setOnClickListener(this);
		view.findViewById(R.id.bt_cancel).setOnClickListener(this);
	}

	/** The identifier is the id of the avatar's view. */
	@Override
	public void onTaskCompleted(String identifier, Bitmap bitmap) {
		// A failed download, or a bitmap that arrives when there is no root view, is dropped, and
		// that avatar stays as the layout left it.
		if (bitmap != null && rootView() != null) {
			((ImageView) rootView().findViewById(Integer.parseInt(identifier))).setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_send) {
			Bundle params = authParams();
			// The receiver is copied from key_params as given; no buddy selection is involved,
			// unlike sendCgi.
			params.putString(Constants.PARAM_RECEIVER, mParams.getString(Constants.PARAM_RECEIVER));
			params.putString(Constants.PARAM_TITLE, title);
			params.putString(Constants.PARAM_SEND_MSG_FOR_CGI, msg);
			send(GRAPH_SEND_CHALLENGE, params);
		} else {
			cancel();
		}
	}

	@Override
	protected String successTips() {
		return getString(R.string.com_tencent_open_agent_send_pk_success);
	}

	@Override
	protected String typeId() {
		return null;
	}

	@Override
	protected int layoutInflated() {
		return R.layout.com_tencent_open_agent_activity_challenge;
	}

	@Override
	protected String progressTips() {
		return getString(R.string.com_tencent_open_agent_sending_pk);
	}

	@Override
	protected String tag() {
		return "ChallengeActivity";
	}
}

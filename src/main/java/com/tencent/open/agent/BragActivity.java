/*
 * Shows an achievement's title and, when the caller gave an image URL, the downloaded image. The
 * send button posts the title, image URL and message to the brag CGI through PluginBase.send. The
 * ImageView is created in code and added to the container, and the download callback fills it only
 * when a bitmap arrives. Any other button cancels.
 */
package com.tencent.open.agent;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.open.R;
import com.tencent.open.base.http.HttpImageDownloadAsyncTask;
import com.tencent.open.business.base.Constants;

/**
 * Shows off an achievement in the app: its image under its title.
 */
public class BragActivity extends PluginBase implements View.OnClickListener,
		HttpImageDownloadAsyncTask.TaskCompleteCallback {

	static final String GRAPH_SEND_BRAG = "agent/send_brag";

	private ImageView mImage;

	@Override
	protected void onViewCreated() {
		View view = rootView();
		((TextView) view.findViewById(R.id.tv_brag_title)).setText(title);
		mImage = new ImageView(getActivity());
		((ViewGroup) view.findViewById(R.id.fl_brag_img_container)).addView(mImage);
		// With no URL, no download starts and the container's image view stays empty.
		if (img != null) {
			new HttpImageDownloadAsyncTask("BragImage", img, "GET", this).execute();
		}
		view.findViewById(R.id.bt_send).setOnClickListener(this);
		view.findViewById(R.id.bt_cancel).setOnClickListener(this);
	}

	@Override
	public void onTaskCompleted(String identifier, Bitmap bitmap) {
		if (bitmap != null) {
			// A failed download leaves the image empty; the send still goes out with the URL.
			mImage.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_send) {
			Bundle params = authParams();
			params.putString(Constants.PARAM_TITLE, title);
			// The CGI takes the image URL and the message under its own key names, not the ones
			// read from key_params.
			params.putString(Constants.PARAM_IMG_URL_FOR_CGI, img);
			params.putString(Constants.PARAM_SEND_MSG_FOR_CGI, msg);
			send(GRAPH_SEND_BRAG, params);
		} else {
			cancel();
		}
	}

	@Override
	protected String successTips() {
		return getString(R.string.com_tencent_open_agent_send_brag_success);
	}

	@Override
	protected String typeId() {
		return null;
	}

	@Override
	protected int layoutInflated() {
		return R.layout.com_tencent_open_agent_activity_brag;
	}

	@Override
	protected String progressTips() {
		return getString(R.string.com_tencent_open_agent_sending_brag);
	}

	@Override
	protected String tag() {
		return "BragActivity";
	}
}

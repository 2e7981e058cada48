/*
 * Shows a story's title, summary and editable comment from the launch parameters, and loads its
 * image in the background. The share button posts these fields, with the edited comment, to the
 * send-story graph path through the base class's send. Any other click cancels.
 */
package com.tencent.open.agent;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.open.R;
import com.tencent.open.base.http.HttpImageDownloadAsyncTask;
import com.tencent.open.business.base.Constants;

/**
 * Shares a story of the app to the account's space: its title, summary and image, with what the
 * user writes about it.
 */
public class SendStoryActivity extends PluginBase implements View.OnClickListener,
		HttpImageDownloadAsyncTask.TaskCompleteCallback {

	static final String GRAPH_SEND_STORY = "agent/send_story";

	private EditText mComment;
	private ImageView mImage;

	@Override
	protected void onViewCreated() {
		View view = rootView();
		((TextView) view.findViewById(R.id.tv_title_bar_title)).setText(R.string.com_tencent_open_agent_send_story_title);
		Button back = (Button) view.findViewById(R.id.btn_title_bar_back);
		back.setOnClickListener(this);
		Button share = (Button) view.findViewById(R.id.btn_title_bar_right);
		share.setText(R.string.com_tencent_open_agent_share);
		share.setOnClickListener(this);
		((TextView) view.findViewById(R.id.tv_story_title)).setText(title);
		((TextView) view.findViewById(R.id.tv_story_summary)).setText(mParams.getString(Constants.PARAM_SUMMARY));
		mComment = (EditText) view.findViewById(R.id.et_story);
		mComment.setText(mParams.getString(Constants.PARAM_COMMENT));
		mImage = (ImageView) view.findViewById(R.id.iv_story_image);
		// The image task starts only when an image URL was given; with none, the image view keeps
		// what the layout defines.
		if (img != null) {
			new HttpImageDownloadAsyncTask("StoryImage", img, "GET", this).execute();
		}
	}

	@Override
	public void onTaskCompleted(String identifier, Bitmap bitmap) {
		// A null bitmap is ignored, so the view keeps whatever it already showed.
		if (bitmap != null) {
			mImage.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the share button sends; the back button and any other click cancel. The comment is
		// read from the text field at click time, so the user's edits go out rather than the
		// PARAM_COMMENT first received. Title, summary and image are passed on as received.
		if (v.getId() == R.id.btn_title_bar_right) {
			Bundle params = authParams();
			params.putString(Constants.PARAM_TITLE, title);
			params.putString(Constants.PARAM_SUMMARY, mParams.getString(Constants.PARAM_SUMMARY));
			params.putString(Constants.PARAM_IMG_URL_FOR_CGI, img);
			params.putString(Constants.PARAM_COMMENT, mComment.getText().toString());
			send(GRAPH_SEND_STORY, params);
		} else {
			cancel();
		}
	}

	@Override
	protected String successTips() {
		return getString(R.string.com_tencent_open_agent_send_story_success);
	}

	@Override
	protected String typeId() {
		return null;
	}

	@Override
	protected int layoutInflated() {
		return R.layout.com_tencent_open_agent_activity_send_strory;
	}

	@Override
	protected String progressTips() {
		return getString(R.string.com_tencent_open_agent_sending_story);
	}

	@Override
	protected String tag() {
		return "SendStoryActivity";
	}
}

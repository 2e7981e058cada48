/*
 * Lets the user score an app from one to five stars and add a comment, then posts both to the
 * grade CGI through PluginBase.send. PluginBase inflates the layout named by layoutInflated, calls
 * onViewCreated to wire the title bar, and passes the server's answer to the caller. Any click
 * other than the send button cancels.
 */
package com.tencent.open.agent;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.open.R;
import com.tencent.open.business.base.Constants;

/**
 * Grades the app: a score of one to five stars and a comment; no score, no grade.
 */
public class AppGradeActivity extends PluginBase implements View.OnClickListener {

	static final String GRAPH_SEND_GRADE = "agent/send_grade";

	private RatingBar mScore;
	private EditText mComment;

	@Override
	protected void onViewCreated() {
		View view = rootView();
		((TextView) view.findViewById(R.id.tv_title_bar_title)).setText(R.string.app_grade_title);
		view.findViewById(R.id.btn_title_bar_back).setOnClickListener(this);
		Button send = (Button) view.findViewById(R.id.btn_title_bar_right);
		send.setText(R.string.com_tencent_open_agent_request_freegift_send);
		send.setOnClickListener(this);
		mScore = (RatingBar) view.findViewById(R.id.edit_ratingBar);
		mComment = (EditText) view.findViewById(R.id.et_comment);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_title_bar_right) {
			// The cast drops any fraction, so a rating of 3.5 sends 3, and a rating of 0.5 becomes
			// 0 and is refused below.
			int score = (int) mScore.getRating();
			if (score == 0) {
				Toast.makeText(getActivity(), R.string.agent_grade_warning, Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle params = authParams();
			params.putString(Constants.PARAM_SCORE, String.valueOf(score));
			params.putString(Constants.PARAM_COMMENT_MSG, mComment.getText().toString());
			send(GRAPH_SEND_GRADE, params);
		} else {
			cancel();
		}
	}

	@Override
	protected String successTips() {
		return getString(R.string.agent_grade_send_success);
	}

	@Override
	protected String typeId() {
		// No type id, so authParams puts null under that key; grades go to their own CGI through
		// send rather than through sendCgi.
		return null;
	}

	@Override
	protected int layoutInflated() {
		return R.layout.agent_app_grade;
	}

	@Override
	protected String progressTips() {
		return getString(R.string.agent_grade_sending);
	}

	@Override
	protected String tag() {
		return "AppGradeActivity";
	}
}

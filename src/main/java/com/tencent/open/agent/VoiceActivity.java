/*
 * Records a voice clip into one cache file, lets the user play it back or discard it, then uploads
 * and sends it. Stopping a recording hides the record button and shows the play and re-record
 * buttons; re-record reverses that. mRecording, mVoiceLen and mVoice are shared by the click
 * handler, stopRecording and send. Sending needs two requests in order: the upload returns a vid,
 * and the second request names that vid with the receivers and the length in seconds.
 */
package com.tencent.open.agent;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.open.R;
import com.tencent.open.agent.voice.AudioMediaRecorder;
import com.tencent.open.agent.voice.PieChart;
import com.tencent.open.base.http.HttpCgiAsyncTask;
import com.tencent.open.business.base.Constants;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * Sends a voice message of the app to buddies ("receiver"): the user records it, may play it back,
 * with its progress on a pie, or record it again, and sends it; the voice is uploaded first, and the
 * message names it by the id the server gives it.
 */
public class VoiceActivity extends PluginBase implements View.OnClickListener, AudioMediaRecorder.OnRecordErrorListener {

	static final String GRAPH_UPLOAD_VOICE = "agent/upload_voice";
	static final String GRAPH_SEND_VOICE = "agent/send_voice";
	/**
	 * Milliseconds between pie updates while playing, so progress is redrawn about ten times a
	 * second.
	 */
	private static final int PROGRESS_INTERVAL = 100;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AudioMediaRecorder mRecorder;
	private MediaPlayer mPlayer;
	private File mVoice;
	private boolean mRecording;
	private int mVoiceLen;
	private Button mRecordButton;
	private TextView mRecordTips;
	private View mPlayButton;
	private PieChart mPlayProgress;
	private TextView mPlayText;
	private View mReRecordButton;

	private final Runnable mProgress = new Runnable() {
		@Override
		public void run() {
			// Reschedules itself only while the player exists and is playing, so the loop ends by
			// itself once playback stops or the player is released. The percent is position over
			// duration; for example, 1500 ms of 6000 ms gives 0.25.
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayProgress.setPercent((float) mPlayer.getCurrentPosition() / mPlayer.getDuration());
				mHandler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	@Override
	protected void onViewCreated() {
		View view = rootView();
		((TextView) view.findViewById(R.id.tv_title_bar_title)).setText(R.string.com_tencent_open_agent_voice_title);
		view.findViewById(R.id.btn_title_bar_back).setOnClickListener(this);
		Button send = (Button) view.findViewById(R.id.btn_title_bar_right);
		send.setText(R.string.com_tencent_open_agent_voice_send);
		send.setOnClickListener(this);
		mRecordButton = (Button) view.findViewById(R.id.audioRecordButton);
		mRecordButton.setOnClickListener(this);
		mRecordTips = (TextView) view.findViewById(R.id.audioRecordTips);
		mPlayButton = view.findViewById(R.id.audioPlayButton);
		mPlayButton.setOnClickListener(this);
		mPlayProgress = (PieChart) view.findViewById(R.id.audioPlayButtonProgress);
		mPlayText = (TextView) view.findViewById(R.id.audioPlayButtonText);
		mReRecordButton = view.findViewById(R.id.reRecordButton);
		mReRecordButton.setOnClickListener(this);
		// Every recording, playback and upload uses this one path.
		mVoice = new File(getActivity().getCacheDir(), "voice.amr");
		mRecorder = new AudioMediaRecorder();
		mRecorder.setOnErrorListener(this);
		mRecorder.setOnRecordProgressListener(new AudioMediaRecorder.OnRecordProgressListener() {
			@Override
			public void onRecordProgress(double time) {
				// The elapsed time is truncated to whole seconds for the tips; for example, 3.7
				// shows as 3".
				mRecordTips.setText((int) time + "\"");
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.audioRecordButton) {
			// The same button toggles: the first press starts recording into the cache file, and
			// the second press stops it.
			if (mRecording) {
				stopRecording();
			} else {
				mRecording = true;
				mRecordButton.setText("停止");
				mRecorder.start(mVoice.getAbsolutePath());
			}
		} else if (id == R.id.audioPlayButton) {
			play();
		} else if (id == R.id.reRecordButton) {
			// Playback is stopped and the player released before the file is deleted. The length
			// returns to 0 and only the record button stays visible, as on first entry.
			stopPlaying();
			mVoice.delete();
			mVoiceLen = 0;
			mRecordTips.setText("");
			mPlayButton.setVisibility(View.GONE);
			mReRecordButton.setVisibility(View.GONE);
			mRecordButton.setVisibility(View.VISIBLE);
		} else if (id == R.id.btn_title_bar_right) {
			send();
		} else {
			cancel();
		}
	}

	private void stopRecording() {
		mRecorder.stop();
		mRecording = false;
		mRecordButton.setText("录音");
		// The length is rounded up to whole seconds; for example, 3.2 becomes 4, so any time above
		// 0 reports at least 1.
		mVoiceLen = (int) Math.ceil(mRecorder.getRecordTime());
		mPlayText.setText(mVoiceLen + "\"");
		mRecordButton.setVisibility(View.GONE);
		mPlayButton.setVisibility(View.VISIBLE);
		mReRecordButton.setVisibility(View.VISIBLE);
	}

	private void play() {
		// Any earlier player is released first, so pressing play again starts from the beginning.
		stopPlaying();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(mVoice.getAbsolutePath());
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlaying();
				}
			});
			mPlayer.prepare();
			mPlayer.start();
			mHandler.post(mProgress);
		} catch (Exception e) {
			// A failure in setup, prepare or start is shown through onStateError as a toast with
			// the IO error code. String.valueOf turns a null message into "null" instead of
			// passing null.
			onStateError(AudioMediaRecorder.MEDIA_RECORDER_IO_ERROR, String.valueOf(e.getMessage()));
		}
	}

	private void stopPlaying() {
		// Callbacks are removed first so a pending tick cannot reach a released player. This also
		// runs on completion and on destroy, so it must accept a null player.
		mHandler.removeCallbacks(mProgress);
		mPlayProgress.reset();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/** Uploads the voice, then sends the message naming it. */
	private void send() {
		final String receivers = mParams.getString(Constants.PARAM_RECEIVER);
		if (receivers == null || receivers.length() == 0) {
			new AlertDialog.Builder(getActivity()).setTitle(R.string.com_tencent_open_agent_voice_receiver_not_selected_title)
					.setMessage(R.string.com_tencent_open_agent_send_voice_receiver_not_selected_msg)
					.setPositiveButton(R.string.com_tencent_open_agent_ok, null).show();
			return;
		}
		Bundle upload = authParams();
		try {
			// The whole file is read into memory and Base64-encoded without line breaks. A missing
			// or unreadable file goes to onSendCgiException and ends the send.
			upload.putString("data", Base64.encodeToString(Files.readAllBytes(mVoice.toPath()), Base64.NO_WRAP));
		} catch (Exception e) {
			onSendCgiException(e);
			return;
		}
		new HttpCgiAsyncTask(GRAPH_UPLOAD_VOICE, "POST", new HttpCgiAsyncTask.Callback() {
			@Override
			public void onResult(JSONObject result) {
				// A missing ret counts as Constants.ERROR_JSON, so only an explicit 0 leads to the
				// second request. Any other reply is handed to onSendCgiResult as the final
				// outcome.
				if (result.optInt("ret", Constants.ERROR_JSON) != 0) {
					onSendCgiResult(result);
					return;
				}
				Bundle params = authParams();
				params.putString(Constants.PARAM_RECEIVER, receivers);
				params.putString(Constants.PARAM_VOICE_LEN, String.valueOf(mVoiceLen));
				params.putString(Constants.PARAM_VID, result.optString("vid"));
				send(GRAPH_SEND_VOICE, params);
			}

			@Override
			public void onException(Exception e) {
				onSendCgiException(e);
			}
		}).execute(upload);
	}

	@Override
	public void onStateError(int errorCode, String errorMessage) {
		// Reaching the maximum duration ends recording as if stop had been pressed; every other
		// error is only shown as a toast.
		if (errorCode == AudioMediaRecorder.MEDIA_RECORDER_MAX_DURATION_REACHED) {
			stopRecording();
		} else {
			Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		// A recorder error resets only the toggle state and label; the play and re-record buttons
		// stay hidden.
		mRecording = false;
		mRecordButton.setText("录音");
	}

	@Override
	public void onDestroy() {
		stopPlaying();
		if (mRecorder != null) {
			mRecorder.release();
		}
		super.onDestroy();
	}

	@Override
	protected String successTips() {
		return getString(R.string.com_tencent_open_agent_send_voice_success);
	}

	@Override
	protected String typeId() {
		return null;
	}

	@Override
	protected int layoutInflated() {
		return R.layout.com_tencent_open_agent_voice;
	}

	@Override
	protected String progressTips() {
		return getString(R.string.com_tencent_open_agent_voice_send);
	}

	@Override
	protected String tag() {
		return "VoiceActivity";
	}
}

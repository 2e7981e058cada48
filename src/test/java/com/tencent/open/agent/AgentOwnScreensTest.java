/*
 * Shows each of the agent's own sending screens through Loopers.show with key_params from
 * Loopers.keyParams, fills them in and checks what the server received. setUp signs in and keeps
 * the sid, which params passes as encrytoken; tearDown stops the server and logs out. sent clicks
 * a screen's send button, waits until it closes with RESULT_OK and code 0, and returns the
 * server's last received send. Other tests cover the recorder's error listener, a grade with no
 * score and a refused story.
 */
package com.tencent.open.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.qzonex.app.QzoneApi;
import com.tencent.component.plugin.PluginActivity;
import com.tencent.open.Loopers;
import com.tencent.open.R;
import com.tencent.open.agent.voice.AudioMediaRecorder;

import appcenter.AppCenterServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AgentOwnScreensTest {

	private static final String APP_ID = "100686848";
	private static final long UIN = 10001L;

	private AppCenterServer server;
	/**
	 * The sid of the sign-in in setUp; signing in again replaces it.
	 */
	private String sid;

	@Before
	public void setUp() throws Exception {
		server = Loopers.startServer();
		sid = QzoneApi.login(UIN, "user" + UIN);
	}

	@After
	public void tearDown() {
		server.stop();
		QzoneApi.logout();
	}

	/**
	 * entries are name, value pairs added to key_params beside the app id, hopenid, keytype and
	 * encrytoken.
	 */
	private Intent params(String... entries) {
		return Loopers.keyParams(UIN, APP_ID, sid, entries);
	}

	/** Sends with the button, and returns what the server received once the screen has closed with code 0. */
	private Map<String, String> sent(PluginActivity activity, int button) throws Exception {
		activity.findViewById(button).performClick();
		Loopers.idleUntil(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
		// -1 is the default when the result lacks key_error_code, so a missing code fails.
		assertEquals(0, Shadows.shadowOf(activity).getResultIntent().getIntExtra("key_error_code", -1));
		// The last entry, since earlier sends of the same test stay in the list.
		return server.getSent().get(server.getSent().size() - 1);
	}

	@Test
	public void eachScreenSendsWhatItShows() throws Exception {
		PluginActivity story = Loopers.show(SendStoryActivity.class, params("title", "New level", "summary", "Level 12",
				"img", "https://img.example/icon/100686848/100_m.png"));
		((EditText) story.findViewById(R.id.et_story)).setText("Great fun");
		// Title and summary come from the extras, the description from the typed text.
		Map<String, String> sent = sent(story, R.id.btn_title_bar_right);
		assertEquals("New level", sent.get("title"));
		assertEquals("Level 12", sent.get("summary"));
		assertEquals("Great fun", sent.get("description"));

		// The openid of another account, 20001, for the same app.
		String bob = AppCenterServer.openid(20001, APP_ID);
		assertEquals(bob, sent(Loopers.show(ChallengeActivity.class, params("receiver", bob, "title", "Beat me")), R.id.bt_send)
				.get("receiver"));

		assertEquals("Top score", sent(Loopers.show(BragActivity.class, params("title", "Top score")), R.id.bt_send).get("title"));

		PluginActivity grade = Loopers.show(AppGradeActivity.class, params());
		((RatingBar) grade.findViewById(R.id.edit_ratingBar)).setRating(4);
		((EditText) grade.findViewById(R.id.et_comment)).setText("Nice");
		// A rating of 4 is sent as "4", with the typed comment.
		sent = sent(grade, R.id.btn_title_bar_right);
		assertEquals("4", sent.get("score"));
		assertEquals("Nice", sent.get("comment"));

		PluginActivity voice = Loopers.show(VoiceActivity.class, params("receiver", bob));
		// Two clicks on the record button, 1.1 s apart, make one recording; the test expects its
		// label to read 2".
		voice.findViewById(R.id.audioRecordButton).performClick();
		Thread.sleep(1100); // the microphone hears 1.1 s
		voice.findViewById(R.id.audioRecordButton).performClick();
		assertEquals("2\"", ((TextView) voice.findViewById(R.id.audioPlayButtonText)).getText().toString());
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// Keeps the shadow of the player that the play click creates.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
		voice.findViewById(R.id.audioPlayButton).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		int duration = player[0].getDurationRaw();
		assertTrue("the recording's length: " + duration, duration >= 1100 && duration < 2000);
		// Moving the looper's clock on by the recording's length lets playback reach END.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(duration));
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
		sent = sent(voice, R.id.btn_title_bar_right);
		assertEquals(bob, sent.get("receiver"));
		// vid comes from the server and voicelen matches the label's 2.
		assertEquals("voice1", sent.get("vid"));
		assertEquals("2", sent.get("voicelen"));
	}

	@Test
	public void aRecorderRebuiltAfterAFailureStillTellsItsListener() {
		AudioMediaRecorder recorder = new AudioMediaRecorder();
		List<Integer> errors = new ArrayList<Integer>();
		recorder.setOnErrorListener(new AudioMediaRecorder.OnRecordErrorListener() {
			@Override
			public void onError(MediaRecorder mediaRecorder, int what, int extra) {
			}

			@Override
			public void onStateError(int errorCode, String errorMessage) {
				errors.add(errorCode);
			}
		});
		// Preparing with an empty path fails twice; the second failure must reach the same
		// listener as the first, so the listener set once stays after the recorder is rebuilt.
		recorder.prepare("");
		recorder.prepare("");
		assertEquals(Arrays.asList(AudioMediaRecorder.MEDIA_RECORDER_IO_ERROR, AudioMediaRecorder.MEDIA_RECORDER_IO_ERROR), errors);
	}

	@Test
	public void aGradeWithoutScoreIsNotSent() {
		PluginActivity grade = Loopers.show(AppGradeActivity.class, params());
		// Sending with no rating shows agent_grade_warning, keeps the screen open and sends
		// nothing.
		grade.findViewById(R.id.btn_title_bar_right).performClick();
		assertEquals(grade.getString(R.string.agent_grade_warning), ShadowToast.getTextOfLatestToast());
		assertFalse(grade.isFinishing());
		assertTrue(server.getSent().isEmpty());
	}

	@Test
	public void aRefusedStoryReachesTheCallerAsItsErrorCode() throws Exception {
		// The account signed in again meanwhile: the screen's sid has expired.
		QzoneApi.login(UIN, "user" + UIN);
		// The screen gets the sid from setUp, which the sign-in above has replaced.
		PluginActivity story = Loopers.show(SendStoryActivity.class, params("title", "New level"));
		story.findViewById(R.id.btn_title_bar_right).performClick();
		Loopers.idleUntil(story::isFinishing);
		// The refusal reaches the caller as code 1; 0 is the default when the code is missing, so
		// a missing code fails.
		assertEquals(1, Shadows.shadowOf(story).getResultIntent().getIntExtra("key_error_code", 0));
		assertTrue(server.getSent().isEmpty());
	}
}

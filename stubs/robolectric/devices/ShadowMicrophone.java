// Stand-in for the device's microphone, a Robolectric shadow of MediaRecorder registered for every
// run (robolectric.properties): between start and stop it records silence, and stop writes to the
// output file an AMR-NB file as long as the recording (the "#!AMR" header and a no-data frame for
// each 20 ms).
package devices;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

	static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
	/** An AMR-NB frame header of type 15 (no data), quality bit set. */
	static final byte NO_DATA_FRAME = 0x7C;
	static final int FRAME_MILLIS = 20;

	private long mStartedAt;

	@Implementation
	@Override
	protected void start() {
		super.start();
		mStartedAt = System.currentTimeMillis();
	}

	@Implementation
	@Override
	protected void stop() {
		super.stop();
		// Silence as AMR-NB whatever format was set; MediaRecorder records the set format.
		byte[] frames = new byte[(int) ((System.currentTimeMillis() - mStartedAt) / FRAME_MILLIS)];
		Arrays.fill(frames, NO_DATA_FRAME);
		try (OutputStream out = new FileOutputStream(getOutputPath())) {
			out.write(AMR_HEADER);
			out.write(frames);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

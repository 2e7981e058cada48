// Stand-in for the device's speaker, a Robolectric shadow of MediaPlayer registered for every run
// (robolectric.properties): a recorded AMR-NB file given by its path plays for its length, which
// Robolectric's media player is told from the file's frames (20 ms each).
package devices;

import android.media.MediaPlayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class ShadowSpeaker extends ShadowMediaPlayer {

	/** Bytes after the header byte of an AMR-NB frame, by frame type. */
	private static final int[] FRAME_SIZES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };

	@Implementation
	@Override
	protected void setDataSource(String path) throws IOException {
		byte[] file = Files.exists(Paths.get(path)) ? Files.readAllBytes(Paths.get(path)) : new byte[0];
		int header = ShadowMicrophone.AMR_HEADER.length;
		// Only AMR-headed files get a length here; MediaPlayer itself reads other formats too.
		if (file.length >= header && new String(file, 0, header).equals(new String(ShadowMicrophone.AMR_HEADER))) {
			int frames = 0;
			for (int i = header; i < file.length; i += 1 + FRAME_SIZES[(file[i] >> 3) & 0xF]) {
				frames++;
			}
			addMediaInfo(DataSource.toDataSource(path), new MediaInfo(frames * ShadowMicrophone.FRAME_MILLIS, 0));
		}
		super.setDataSource(path);
	}
}

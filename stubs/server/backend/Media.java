// Device part that Robolectric lacks (see Host): what a device's MediaPlayer learns from the media it is given.
// Robolectric's ShadowMediaPlayer plays only sources it has media info for; this provider reads the source
// (a file on the card, or a URL fetched through the backend like any download) and gives its real length,
// counted from the MP3 frame header, ready at once.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class Media {

	/** Bit rates (kbit/s) of MPEG layer III by index: MPEG-1, then MPEG-2 and 2.5. */
	private static final int[] MPEG1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	private static final int[] MPEG2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };

	/** Makes every MediaPlayer of this test learn its media's length from the media itself. */
	public static void install() {
		ShadowMediaPlayer.setMediaInfoProvider(Media::info);
	}

	static MediaInfo info(DataSource source) {
		String path = ReflectionHelpers.getField(source, "dataSource");
		try {
			return new MediaInfo(millis(path.startsWith("http") ? fetch(path) : Files.readAllBytes(Paths.get(path))), 0);
		} catch (Exception e) {
			throw new IllegalArgumentException("can't read media " + path, e);
		}
	}

	/** Length of a constant bit rate MP3: its bytes from the first frame on, at the first frame's bit rate. */
	static int millis(byte[] b) {
		int i = 0;
		if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
			i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
		}
		while (i + 2 < b.length && !((b[i] & 0xff) == 0xff && (b[i + 1] & 0xe0) == 0xe0)) {
			i++;
		}
		int kbps = (((b[i + 1] >> 3) & 3) == 3 ? MPEG1 : MPEG2)[(b[i + 2] >> 4) & 0xf];
		// A variable bit rate file is measured at its first frame's rate here, so its length can
		// be off, where a device's decoder reports the real one.
		return (int) ((b.length - i) * 8L / kbps);
	}

	private static byte[] fetch(String url) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			in.transferTo(bytes);
		}
		return bytes.toByteArray();
	}
}

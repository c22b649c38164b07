package com.velletra.sr;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The image packs: ResManParser's records and PartialInputStream's parts, to their end. */
@RunWith(RobolectricTestRunner.class)
public class PackTest {
	/** A pack of three images: a 2 x 2 grayscale, a 30 x 30 and a 1 x 1 ARGB, each of one colour. */
	private static byte[] pack() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int[] sides = { 2, 30, 1 };
		out.writeInt(1);
		out.writeInt(sides.length);
		for (int i = 0; i < sides.length; i++)
			out.writeInt(6 + sides[i] * sides[i] * (i == 0 ? 1 : 4));
		for (int i = 0; i < sides.length; i++) {
			out.writeByte(ResManParser.TYPE_IMAGE);
			out.writeByte(i == 0 ? ResManParser.FORMAT_GRAYSCALE : ResManParser.FORMAT_ARGB8888);
			out.writeShort(sides[i]);
			out.writeShort(sides[i]);
			for (int p = 0; p < sides[i] * sides[i]; p++)
				if (i == 0)
					out.writeByte(0x80);
				else
					out.writeInt(i == 1 ? 0xff00ff00 : 0xff0000ff);
		}
		return bytes.toByteArray();
	}

	/** Hands out at most three bytes a read or skip, as a stream may. */
	private static InputStream trickle(byte[] b) {
		return new FilterInputStream(new ByteArrayInputStream(b)) {
			@Override
			public int read(byte[] buf, int off, int len) throws IOException {
				return super.read(buf, off, Math.min(len, 3));
			}

			@Override
			public long skip(long n) throws IOException {
				return super.skip(Math.min(n, 3));
			}
		};
	}

	@Test
	public void packsAreReadRecordByRecordToTheirEnd() throws Exception {
		// a grayscale image takes a byte a pixel, and the record after it reads whole
		ResManParser parser = new ResManParser(new ByteArrayInputStream(pack()));
		assertEquals(0xff808080, parser.getImage().getPixel(1, 1));
		parser.next();
		parser.next();
		assertEquals(0xff0000ff, parser.getImage().getPixel(0, 0));
		// a stream that reads and skips a little at a time gives the same images
		parser = new ResManParser(trickle(pack()));
		parser.next();
		Bitmap big = parser.getImage();
		assertEquals(0xff00ff00, big.getPixel(29, 29));
		parser = new ResManParser(trickle(pack()));
		parser.skip(2);
		assertEquals(0xff0000ff, parser.getImage().getPixel(0, 0));

		// the game's own pack: a read larger than what is left gives what is left, then the end
		Launcher.start(240, 320);
		InputStream part = Main.getResourceAsStream("pack_0.res");
		int size = 0;
		for (int n; (n = part.read(new byte[4096])) > 0;)
			size += n;
		part.close();
		final PartialInputStream whole = new PartialInputStream("pack", ".res", 200000);
		FutureTask<Integer> read = new FutureTask<>(() -> whole.read(new byte[300000]));
		Thread reader = new Thread(read);
		reader.setDaemon(true);
		reader.start();
		assertEquals(size, (int) read.get(20, TimeUnit.SECONDS));
		assertEquals(-1, whole.read(new byte[10]));
		// past the last part, skips and reads find the end
		PartialInputStream past = new PartialInputStream("pack", ".res", 200000);
		past.skip(100 * 200000L);
		assertEquals(-1, past.read());
	}
}

package com.velletra.sr;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The host's part, as a device plays it: builds Main at a screen size, gives DispManager its
 * surface, delivers touches and keys, lets real time pass, pauses and resumes the activity and
 * writes the screen as PNG. Run a script with
 * mvn test -Dtest=Launcher -Dscript=FILE [-Dsize=800x480] [-Dshots=DIR] [-Ddata=DIR]
 * where each line is one of: tap X Y, drag X1 Y1 X2 Y2, key CODE, wait MS, shot NAME, pause,
 * resume. With -Ddata the app's storage is read from DIR at start and written back at the end,
 * so a second run continues where the first left.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	ActivityController<Main> controller;
	final Bitmap screen;
	final Holder holder = new Holder();
	private final int width, height;

	/** A surface whose canvas draws on the screen bitmap. */
	class Holder implements SurfaceHolder {
		public Canvas lockCanvas() {
			return new Canvas(screen);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public void unlockCanvasAndPost(Canvas canvas) {
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, width, height);
		}

		public void addCallback(Callback callback) {
		}

		public void removeCallback(Callback callback) {
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		public Surface getSurface() {
			return null;
		}
	}

	public Launcher() {
		this(320, 480);
	}

	Launcher(int width, int height) {
		this.width = width;
		this.height = height;
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/** Starts the game at width x height px, as the launcher icon does. */
	public static Launcher start(int width, int height) {
		Launcher l = new Launcher(width, height);
		l.launch(null);
		return l;
	}

	void launch(File data) {
		RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		if (data != null && data.isDirectory())
			copy(data, RuntimeEnvironment.getApplication().getDataDir());
		controller = Robolectric.buildActivity(Main.class).setup();
		surface();
	}

	private void surface() {
		shadowOf(Looper.getMainLooper()).idle();
		DispManager.getManager().surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
	}

	public void pause() {
		DispManager.getManager().surfaceDestroyed(holder);
		controller.pause().stop();
		idle();
	}

	public void resume() {
		controller.restart().start().resume().postResume();
		surface();
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitMs(120);
		touch(MotionEvent.ACTION_UP, x, y);
		waitMs(120);
	}

	public void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			waitMs(30);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitMs(120);
	}

	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		controller.get().dispatchTouchEvent(e);
		e.recycle();
	}

	public void key(int code) {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		waitMs(120);
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		waitMs(120);
	}

	/** Lets real time pass while the main thread runs what was posted to it. */
	public void waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			idle();
			try {
				Thread.sleep(Math.max(0, Math.min(20, end - System.currentTimeMillis())));
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		idle();
	}

	/** Waits, as waitMs does, until the condition holds; false when the time runs out first. */
	public boolean waitUntil(java.util.function.BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			waitMs(50);
		}
		return true;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public int pixel(int x, int y) {
		synchronized (holder) {
			return screen.getPixel(x, y);
		}
	}

	public void shot(File file) throws IOException {
		Bitmap copy;
		synchronized (holder) {
			copy = screen.copy(Bitmap.Config.ARGB_8888, false);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			copy.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void copy(File from, File to) {
		try {
			for (File f : from.listFiles()) {
				File t = new File(to, f.getName());
				if (f.isDirectory()) {
					t.mkdirs();
					copy(f, t);
				} else
					Files.copy(f.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Plays the script named by -Dscript. */
	@Test
	public void play() throws IOException {
		String script = System.getProperty("script");
		if (script == null)
			return;
		String[] size = System.getProperty("size", "320x480").split("x");
		File shots = new File(System.getProperty("shots", "target/shots"));
		File data = System.getProperty("data") == null ? null : new File(System.getProperty("data"));
		Launcher l = new Launcher(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		l.launch(data);
		if (data != null) {
			// The storage is kept also when the game ends the process itself (Exit).
			final File dataDir = RuntimeEnvironment.getApplication().getDataDir();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				if (dataDir.isDirectory()) {
					data.mkdirs();
					copy(dataDir, data);
				}
			}));
		}
		try (BufferedReader in = new BufferedReader(new FileReader(script))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] w = line.trim().split("\\s+");
				switch (w[0]) {
				case "tap":
					l.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
					break;
				case "drag":
					l.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
					break;
				case "key":
					l.key(Integer.parseInt(w[1]));
					break;
				case "wait":
					l.waitMs(Long.parseLong(w[1]));
					break;
				case "shot":
					l.shot(new File(shots, w[1] + ".png"));
					break;
				case "pause":
					l.pause();
					break;
				case "resume":
					l.resume();
					break;
				default:
					if (!w[0].isEmpty() && !w[0].startsWith("#"))
						throw new IllegalArgumentException("unknown script line: " + line);
				}
			}
		}
		if (data != null)
			copy(RuntimeEnvironment.getApplication().getDataDir(), data);
	}
}

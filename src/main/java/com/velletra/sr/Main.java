package com.velletra.sr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DialerKeyListener;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.QwertyKeyListener;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velletra.sr.payment.PurchaseManager;

import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * Activity that rebuilds its layout on every resume and keeps itself and its Resources in static
 * fields, so the static resource helpers below work only after the first onPostResume.
 */
public class Main extends Activity implements Runnable {

	/**
	 * private static final fields
	 */

	// CLASS_EXTENSION is used by getResourceAsStream method to determine, if
	// path passed as its
	// argument ends with .class extension, and if so, to properly return
	// InputStream
	private static final String CLASS_EXTENSION = ".class";

	/**
	 * public static final fields
	 */

	// FADE_LOGO_TIME is used for logo animation
	public static final int FADE_LOGO_TIME = 1500;

	// LOGO_WAIT_TIME is used when maximum game should wait. It is used to make
	// animation of
	// logo visible.
	public static final int LOGO_WAIT_TIME = 4500;

	/**
	 * public static boolean fields
	 */
	public static boolean smart = false;
	public static boolean R_480x = false;
	public static boolean big = false;

	/**
	 * private static Resources fields
	 */
	private static Resources resources;

	/**
	 * private static Main fields
	 */
	private static Main handle;

	/**
	 * public static long fields
	 */

	// startTime stores in itself time (as it is given by
	// System.currentTimeMillis() function).
	// It is used to determine, if game waited at least maximum time to show
	// logo
	public static long startTime = 0;

	// fonts for text display
	static ImageFont fontNormal;
	static ImageFont fontBold;
	static ImageFont fontBoldRed;
	static ImageFont fonts[];

	static Bitmap normal;
	static Bitmap bold;
	static Bitmap boldRed;

	private static final String TAG = Main.class.getSimpleName();

	/**
	 * Created on the thread that builds the Activity, so view changes run on that thread. A bundle
	 * "action" of 0 shows the text entry view and any other value hides it. A show request needs
	 * "type_text", which is dereferenced without a null check.
	 */
	final Handler handler = new Handler() {

		/**
		 * Shows or hides the text entering view
		 */
		@Override
		public void handleMessage(final Message msg) {

			System.out.println("handleMessage "
					+ msg.getData().getInt("action"));

			if (msg.getData().getInt("action") == 0) {
				int type = msg.getData().getInt("type");

				// Setting game text_enter_ok button
				Button btn = (Button) Main.getHandle().findViewById(
						R.id.enter_ok);
				btn.setText(msg.getData().getString("OK_text"));

				// Setting game text_enter_cancel button
				btn = (Button) Main.getHandle().findViewById(R.id.enter_cancel);
				btn.setText(msg.getData().getString("Cancel_text"));

				// Setting game text_enter_label text view
				TextView tv = (TextView) Main.getHandle().findViewById(
						R.id.enter_label);
				tv.setText(msg.getData().getString("type_text").toCharArray(),
						0, msg.getData().getString("type_text").length());

				// Setting game text_enter_entry text view
				tv = (TextView) Main.getHandle().findViewById(R.id.enter_entry);
				tv.setText(msg.getData().getString("text"));

				// Enabling text_enter layout
				RelativeLayout rl = (RelativeLayout) Main.getHandle()
						.findViewById(R.id.enter_text_view);
				rl.setVisibility(View.VISIBLE);
				System.out.println(rl.getVisibility() == View.VISIBLE);

				// Clears any password mask left by an earlier TEXT_PASSWORD request before the new type
				// is applied.
				tv.setTransformationMethod(null);

				btn = (Button) Main.getHandle().findViewById(R.id.enter_ok);
				// Setting game listener for enter text_enter_ok button
				btn.setOnClickListener((View.OnClickListener) DispManager
						.getManager().getDisp());

				btn = (Button) Main.getHandle().findViewById(R.id.enter_cancel);
				// Setting game listener for enter text_enter_cancel button
				btn.setOnClickListener((View.OnClickListener) DispManager
						.getManager().getDisp());

				// Setting proper input type
				tv.setKeyListener(new QwertyKeyListener(
						TextKeyListener.Capitalize.NONE, false));
				// TEXT_NUMERIC takes digits with a sign and no decimal point, TEXT_PASSWORD masks
				// input but keeps the Qwerty listener, and TEXT_PHONE takes dialer keys. Any other
				// type keeps plain Qwerty input.
				switch (type) {
				case Menu.TEXT_NUMERIC:
					tv.setKeyListener(new DigitsKeyListener(true, false));
					break;
				case Menu.TEXT_PASSWORD:
					tv.setTransformationMethod(new PasswordTransformationMethod());
					break;
				case Menu.TEXT_PHONE:
					tv.setKeyListener(new DialerKeyListener());
					break;
				default:
					break;
				}
			} else {
				// Hiding text_enter layout
				RelativeLayout rl = (RelativeLayout) Main.getHandle()
						.findViewById(R.id.enter_text_view);
				rl.setVisibility(View.INVISIBLE);
			}
		}
	};

	private Handler activityHandler;

	private PurchaseManager purchaseManager;

	public PurchaseManager getPurchaseManager() {
		return purchaseManager;
	}

	/**
	 * The billing observer shows these: 1 when the market cannot be reached, 2 when it does not
	 * support billing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			return createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
		case 2:
			return createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
		default:
			return null;
		}
	}

	private Dialog createDialog(int titleId, int messageId) {
		return new AlertDialog.Builder(this).setTitle(titleId).setMessage(messageId)
				.setCancelable(false).setPositiveButton(android.R.string.ok, null).create();
	}

	/**
	 * Keys that DispManager.translateKey knows go to the game screens, once per press; all others
	 * keep their usual meaning.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (DispManager.translateKey(keyCode) == DispManager.MKEY_NONE || DispManager.getManager() == null)
			return super.onKeyDown(keyCode, event);
		if (event.getRepeatCount() == 0)
			DispManager.getManager().keyPressed(keyCode);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (DispManager.translateKey(keyCode) == DispManager.MKEY_NONE || DispManager.getManager() == null)
			return super.onKeyUp(keyCode, event);
		DispManager.getManager().keyReleased(keyCode);
		return true;
	}

	@Override
	public void onContentChanged() {
		Log.i(TAG, "****** onContentChanged");
		super.onContentChanged();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "****** onPause");
		super.onPause();
		DispManager.stopMusic();
		DispManager.stopped = true;
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "****** onDestroy");
		super.onDestroy();

		if (purchaseManager != null) {
			purchaseManager.onManagerDestroy();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		Log.i(TAG, "****** onPostCreate");
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		Log.i(TAG, "****** onPostResume");

		getResources().getConfiguration().locale.getCountry();

		Text.LANG = "en";
		// The text tables switch as one set; a table assigned in one branch must also be assigned
		// in the other, or it keeps the previous language.
		if (Text.LANG.startsWith("pl")) {
			Text.texts = Text.texts_PL;
			Text.WEAPON_SHORT_NAMES = Text.WEAPON_SHORT_NAMES_PL;
			Text.PERK_SHORT_NAMES = Text.PERK_SHORT_NAMES_PL;
			Text.WEAPONS_DESC = Text.WEAPONS_DESC_PL;
			Text.WEAPON_LONG_NAMES = Text.WEAPON_LONG_NAMES_PL;
			Text.WEAPON_PARAMS = Text.WEAPON_PARAMS_PL;
			Text.PERKS_DESC = Text.PERKS_DESC_PL;
			Text.PERK_LONG_NAMES = Text.PERK_LONG_NAMES_PL;
			Text.PERK_PARAMS = Text.PERK_PARAMS_PL;
			Text.MISSION_NAMES = Text.MISSION_NAMES_PL;
			Text.MISSION_INTRODUCTION = Text.MISSION_INTRODUCTION_PL;
		} else {
			Text.texts = Text.texts_EN;
			Text.WEAPON_SHORT_NAMES = Text.WEAPON_SHORT_NAMES_EN;
			Text.PERK_SHORT_NAMES = Text.PERK_SHORT_NAMES_EN;
			Text.WEAPONS_DESC = Text.WEAPONS_DESC_EN;
			Text.WEAPON_LONG_NAMES = Text.WEAPON_LONG_NAMES_EN;
			Text.PERKS_DESC = Text.PERKS_DESC_EN;
			Text.WEAPON_PARAMS = Text.WEAPON_PARAMS_EN;
			Text.PERK_LONG_NAMES = Text.PERK_LONG_NAMES_EN;
			Text.PERK_PARAMS = Text.PERK_PARAMS_EN;
			Text.MISSION_NAMES = Text.MISSION_NAMES_EN;
			Text.MISSION_INTRODUCTION = Text.MISSION_INTRODUCTION_EN;
		}

		// The layout is inflated again on each resume, so every view reference and listener set
		// before this point is lost.
		setContentView(R.layout.main);

		// Disabling views for entering text
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.enter_text_view);
		if (rl.getVisibility() == View.VISIBLE)
			rl.setVisibility(View.INVISIBLE);

		// needed by some get resource methods
		resources = getResources();
		handle = this;

		if (DispManager.getDisp() instanceof Map) {
			Map map = (Map) DispManager.getDisp();
			// The display now paints into a new view, so the map background is marked for
			// repainting.
			map.bgNeedsRepaint = 2;
		}

		// Only one PurchaseManager is made per Activity instance, although this method runs on
		// every resume.
		if (purchaseManager == null) {
			activityHandler = new Handler();
			purchaseManager = new PurchaseManager(this, activityHandler);
			purchaseManager.onManagerStart();
		}


		DispManager.playMusic();
		if (DispManager.getDisp() != null) {
			DispManager.getDisp().onShow();
		}
		super.onPostResume();
	}

	@Override
	protected void onRestart() {
		Log.i(TAG, "****** onPostResume");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "****** onResume");
		super.onResume();
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "****** onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "****** onStop");
		super.onStop();
		DispManager.stopMusic();

		if (DispManager.getDisp() instanceof Map) {
			// Stopping while the map is shown switches the display to a menu first.
			new Menu(Menu.PAUSE).display();
		}

		DispManager.stopped = true;

		if (purchaseManager != null) {
			purchaseManager.onManagerStop();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {

		Log.i(TAG, "****** onCreate");

		super.onCreate(icicle);

	}

	/**
	 * Gets the value of handle
	 * 
	 * @return the value of handle
	 */
	public static Main getHandle() {
		return handle;
	}

	/**
	 * Loads save slot 0 if it exists, then waits until LOGO_WAIT_TIME ms have passed since
	 * startTime, checking every 30 ms, before showing the first screen. With startTime still 0
	 * there is no wait. Any failure goes to DispManager.reportError.
	 */
	public void run() {

		// Loading saved game, if there is one
		try {
			if (Saver.isGameSaved(0))
				Saver.load(0);


			try {
				while (System.currentTimeMillis() - startTime < LOGO_WAIT_TIME) {
					// Save power by decreasing the amount of times per second
					// thread checks, if game waited at least
					// enough time to display logo
					Thread.currentThread();
					Thread.sleep(30);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Paintable.loadSizes();
			new TwoOptionsScreen(0).display();
		} catch (Exception e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}
	}

	public static InputStream getResourceAsStream(String name) {

		// Relative names get a size-set prefix: R_480x overrides smart, and big_ is the default.
		// Names starting with "/" skip the prefix. With smart set, "logo.png" becomes
		// "smart_logo.png" and then matches the raw field smart_logo.
		String set = "big_";
		if (smart) set = "smart_";
		if (R_480x) set = "r_480x_";
		if (!name.startsWith("/"))
			name = set+name;

		if (name.endsWith(CLASS_EXTENSION)) {
			return (handle.getClass().getResourceAsStream(name));
		}

		// get raw resource by its file name without path and extension,
		// since that is how resource names are stored in R.raw

		InputStream in = null;
		// R.raw field names hold no extension or folder, so both are removed and the match ignores
		// case. Returns null when no field matches or reading fails.
		name = name.toLowerCase();
		try {
			R.raw r = new R.raw();
			Class<?> c = r.getClass();
			Field[] fields;
			fields = c.getFields();

			String fileName = name;
			int index = fileName.lastIndexOf('.');
			if(index >= 0) {
				fileName = fileName.substring(0, index);
			}
			index = fileName.lastIndexOf('/'); 
			index = Math.max(index, fileName.lastIndexOf('\\'));
			if(index >= 0 ) {
				fileName = fileName.substring(index+1);
			}
			Field field = null;
			for(int i = 0; i < fields.length; i++)
			{
				Field f = fields[i];
				if(f.getName().equalsIgnoreCase(fileName)) {
					field = f;
					break;
				}
			}
			if(field != null) {
				Integer val = (Integer) field.get(r);
				in = resources.openRawResource(val.intValue());
			} else {
				System.out.println("resource at path "+name+" was not found");
			}
		} catch (Exception e) {
			Log.e(handle.getClass().getName(), "error reading path " + name, e);
		}

		return (in);
	}

	/**
	 * Same lookup as getResourceAsStream but with no size-set prefix. Returns -1 when nothing
	 * matches.
	 */
	public static int getResourceId(String name) {

		int result = -1;
		try {
			R.raw r = new R.raw();
			Class<?> c = r.getClass();
			Field[] fields;
			fields = c.getFields();

			String fileName = name;
			int index = fileName.lastIndexOf('.');
			if(index >= 0) {
				fileName = fileName.substring(0, index);
			}
		
			index = fileName.lastIndexOf('/'); 
			index = Math.max(index, fileName.lastIndexOf('\\'));
			if(index >= 0 ) {
				fileName = fileName.substring(index+1);
			}
			Field field = null;
			for(int i = 0; i < fields.length; i++)
			{
				Field f = fields[i];
				if(f.getName().equalsIgnoreCase(fileName)) {
					field = f;
					break;
				}
			}
			if(field != null) {
				Integer val = (Integer) field.get(r);
				result = val.intValue();
			}
		} catch (Exception e) {
			Log.e(handle.getClass().getName(), "error reading path " + name, e);
		}
		return result;
	}

	/**
	 * Creates Bitmap from png file specified by its name parameter
	 * 
	 * @param name
	 *            name of the .png file to load an image from
	 * @return image created from file specified by its name parameter
	 */
	public static Bitmap loadImage(String name) {

		// Stays null if decoding throws; the error is reported instead of thrown.
		Bitmap bm = null;

		try {
			InputStream in = getResourceAsStream(name);
			bm = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}

		return bm;
	}

}

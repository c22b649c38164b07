package com.velletra.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Options on the large screen class: music level and vibration, kept in storage. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	@Test
	public void musicLevelAndVibrationAreChangedAndKeptAcrossARestart() {
		Play p = Play.toMainMenu(800, 480);
		assertTrue(Main.R_480x);
		p.choose(131);
		p.until("the options", () -> p.isMenu(Menu.OPTIONS));
		int level = Saver.getSound();
		p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals((level + 2) % 11, Saver.getSound());
		// the level wraps from 10 to 0, which is silence
		for (int i = Saver.getSound(); i < 11; i++)
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(0, Saver.getSound());
		p.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(10, Saver.getSound());
		p.key(KeyEvent.KEYCODE_DPAD_DOWN);
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(Saver.getVibra());
		p.soft(false);
		p.until("the main menu", () -> p.isMenu(Menu.MAIN_MENU));

		// a new start reads them back from storage
		Saver.sound = 3;
		Saver.vibraOn = true;
		Saver.init();
		assertEquals(10, Saver.getSound());
		assertFalse(Saver.getVibra());
	}
}

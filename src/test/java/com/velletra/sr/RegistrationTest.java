package com.velletra.sr;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The registration code check stays in force: no code made here unlocks the game. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	@Test
	public void wrongCodesAreRefused() {
		new DispManager(Robolectric.buildActivity(Main.class).create().get());
		Saver.init();
		String code = Saver.getCode();
		assertFalse(Saver.isValid(""));
		assertFalse(Saver.isValid("not-a-code"));
		assertFalse(Saver.isValid(code));
		assertFalse(Saver.isValid(code.replace('-', 'a')));
	}
}

package com.velletra.sr;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

/** A player's moves on top of the Launcher: keys, the soft keys, menus chosen by their labels. */
class Play {
	final Launcher host;

	private Play(Launcher host) {
		this.host = host;
	}

	/** Starts the game and answers the sound question with Yes, up to the main menu. */
	static Play toMainMenu(int width, int height) {
		return toMainMenu(Launcher.start(width, height));
	}

	static Play toMainMenu(Launcher host) {
		Play p = new Play(host);
		p.until("the sound question", () -> DispManager.getDisp() instanceof TwoOptionsScreen);
		p.soft(true);
		p.until("the main menu", () -> p.isMenu(Menu.MAIN_MENU));
		return p;
	}

	void until(String what, BooleanSupplier condition) {
		assertTrue("no " + what + " on " + DispManager.getDisp(), host.waitUntil(condition, 20000));
	}

	Disp screen() {
		return DispManager.getDisp();
	}

	boolean isMenu(int type) {
		return screen() instanceof Menu && ((Menu) screen()).type == type;
	}

	/** The soft keys have no key of their own here; they come as the game's touch zones send them. */
	void soft(boolean left) {
		int code = left ? DispManager.PSEUDO_LEFT_SOFTKEY : DispManager.PSEUDO_RIGHT_SOFTKEY;
		DispManager.getManager().keyPressed(code);
		DispManager.getManager().keyReleased(code);
		host.waitMs(400);
	}

	void key(int code) {
		host.key(code);
	}

	void hold(int code, long ms) {
		host.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		host.waitMs(ms);
		host.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		host.waitMs(100);
	}

	/** Moves the menu cursor onto the label that starts with the text and presses fire. */
	void choose(int textId) {
		final Menu m = (Menu) screen();
		String text = Text.getText(textId);
		int target = -1;
		for (int i = 0; i < m.label.length; i++)
			if (m.label[i] != null && m.label[i].startsWith(text))
				target = i;
		assertTrue("no " + text + " in " + m, target >= 0);
		for (int i = 0; i < 40 && m.pos != target; i++)
			key(m.pos < target ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.waitMs(300);
	}
}

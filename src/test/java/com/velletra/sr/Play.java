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

	/**
	 * Waits for the game's next frame. A screen is shown a moment before its switch drops the input
	 * queued for the old one, so input sent on first sight of it could be dropped too.
	 */
	void frame() {
		final DispManager game = DispManager.getManager();
		final int count = game.fps;
		until("a frame", () -> game.fps != count);
	}

	Disp screen() {
		return DispManager.getDisp();
	}

	boolean isMenu(int type) {
		return screen() instanceof Menu && ((Menu) screen()).type == type;
	}

	/** The soft keys have no key of their own here; they come as the game's touch zones send them. */
	void soft(boolean left) {
		final int code = left ? DispManager.PSEUDO_LEFT_SOFTKEY : DispManager.PSEUDO_RIGHT_SOFTKEY;
		leave(() -> {
			DispManager.getManager().keyPressed(code);
			DispManager.getManager().keyReleased(code);
		});
	}

	/**
	 * Sends a press that leaves the screen shown and waits until the switch has taken effect: a
	 * switch drops the input queued before it and takes what comes after, so the next press must
	 * wait for it.
	 */
	void leave(Runnable press) {
		frame();
		final Disp from = screen();
		press.run();
		until("a screen after " + from, () -> screen() != from);
	}

	void key(int code) {
		frame();
		host.key(code);
	}

	/** A finger held on the screen (buffer coordinates of an unturned screen) until the condition holds. */
	void press(int x, int y, String what, BooleanSupplier condition) {
		frame();
		host.touch(android.view.MotionEvent.ACTION_DOWN, x, y);
		until(what, condition);
		host.touch(android.view.MotionEvent.ACTION_UP, x, y);
		host.waitMs(100);
	}

	/**
	 * Closes the text pages shown over the map (tutorial, notices) with fire, one by one, and waits
	 * for the view of the opened exit to end by itself: a press there could outlast it and lay a bomb.
	 */
	void closePages(Map map) {
		long quiet = System.currentTimeMillis(), end = quiet + 20000;
		while (System.currentTimeMillis() - quiet < 1500 && System.currentTimeMillis() < end) {
			if (screen() instanceof TextDisplayer)
				leave(() -> key(KeyEvent.KEYCODE_DPAD_CENTER));
			else
				host.waitMs(100);
			if (screen() != map || map.mode == Map.MODE_SHOW_EXIT)
				quiet = System.currentTimeMillis();
		}
		until("the map at play", () -> screen() == map && map.mode == Map.MODE_NORMAL);
	}

	/** From the mission briefing (or any page before it) into the mission, its pages closed. */
	Map startMission() {
		until("the briefing", () -> screen() instanceof TextDisplayer && ((TextDisplayer) screen()).isMissionBriefing
				|| screen() instanceof Map);
		if (!(screen() instanceof Map))
			leave(() -> key(KeyEvent.KEYCODE_DPAD_CENTER));
		until("the map", () -> screen() instanceof Map && ((Map) screen()).player != null);
		final Map map = (Map) screen();
		// the first mission's tutorial pages come half a second of game time in
		until("the mission running", () -> map.gameTime > 1000 || screen() != map);
		closePages(map);
		return map;
	}

	/** Main menu, New game, the intro, the first briefing, the first mission. */
	Map newGame() {
		choose(0);
		until("the intro", () -> screen() instanceof TextDisplayer);
		leave(() -> key(KeyEvent.KEYCODE_DPAD_CENTER));
		return startMission();
	}

	/** Holds a key until the condition holds, at most the usual wait. */
	void hold(int code, String what, BooleanSupplier condition) {
		frame();
		host.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		until(what, condition);
		host.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		host.waitMs(100);
	}

	/**
	 * The first mission as a player wins it: a bomb, a step down out of its reach, the virus and
	 * the wall gone, the exit opened, back up and left into it. Ends on the after-mission menu.
	 */
	void winFirstMission() {
		final Map map = newGame();
		final Player robot = map.player;
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		hold(KeyEvent.KEYCODE_DPAD_DOWN, "the robot below", () -> robot.ty == 3);
		exitShown(map);
		hold(KeyEvent.KEYCODE_DPAD_UP, "the robot back up", () -> robot.ty == 1);
		hold(KeyEvent.KEYCODE_DPAD_LEFT, "the after-mission menu", () -> isMenu(Menu.AFTER_MISSION));
	}

	/** Waits for the last virus's death to show the opened exit, and closes that view. */
	void exitShown(Map map) {
		until("the exit shown", () -> map.winTime > 0 && (screen() != map || map.mode == Map.MODE_SHOW_EXIT));
		closePages(map);
	}

	/**
	 * Moves the menu cursor onto the label that starts with the text and presses fire; the caller
	 * waits for what the choice does.
	 */
	void choose(int textId) {
		final Menu m = (Menu) screen();
		String text = Text.getText(textId);
		int target = -1;
		for (int i = 0; i < m.label.length; i++)
			if (m.label[i] != null && m.label[i].startsWith(text))
				target = i;
		assertTrue("no " + text + " in " + m, target >= 0);
		select(target);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** Moves the cursor of the menu on screen to a row with the D-pad. */
	void select(int row) {
		final Menu m = (Menu) screen();
		for (int i = 0; i < 40 && m.pos != row; i++)
			key(m.pos < row ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
		assertTrue("row " + row + " of " + m, m.pos == row);
	}
}

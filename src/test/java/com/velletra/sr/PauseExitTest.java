package com.velletra.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The activity paused and resumed during a mission, then Exit from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class PauseExitTest {
	private static volatile Integer exitStatus;

	/** Keeps the test's process alive when the game ends it, noting the status it asked for. */
	@SuppressWarnings("removal")
	private static final class NoExit extends SecurityManager {
		public void checkPermission(Permission perm) {
		}

		public void checkExit(int status) {
			exitStatus = status;
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	@SuppressWarnings("removal")
	public void pausingStopsMusicAndTheMissionAndExitEndsTheGame() {
		Play p = Play.toMainMenu(480, 320);
		assertTrue(DispManager.mp.isPlaying());
		p.host.pause();
		assertTrue(DispManager.stopped);
		assertFalse(DispManager.mp.isPlaying());
		p.host.resume();
		assertTrue(DispManager.mp.isPlaying());
		assertFalse(DispManager.stopped);

		// a mission stopped with the activity comes back paused
		final Map map = p.newGame();
		p.host.pause();
		assertFalse(DispManager.mp.isPlaying());
		p.host.resume();
		p.until("the pause menu", () -> p.isMenu(Menu.PAUSE));
		p.choose(123);
		p.until("the mission again", () -> p.screen() == map);
		p.soft(false);
		p.until("the pause menu", () -> p.isMenu(Menu.PAUSE));
		p.choose(134);
		p.until("the main menu", () -> p.isMenu(Menu.MAIN_MENU));

		System.setSecurityManager(new NoExit());
		try {
			p.choose(134);
			p.until("the end", () -> exitStatus != null);
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(0, (int) exitStatus);
		assertFalse(DispManager.mp.isPlaying());
	}
}

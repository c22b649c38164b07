package com.velletra.sr;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A lost mission: the robot walks into the virus until it dies; Yes on "You lost" offers the saves. */
@RunWith(RobolectricTestRunner.class)
public class LoseTest {
	@Test
	public void aDeadRobotEndsOnTheLostMenuWhoseYesLoadsAGame() {
		Play p = Play.toMainMenu(480, 320);
		Map map = p.newGame();
		Player robot = map.player;
		p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, "a dead robot", () -> robot.HP <= 0);
		assertTrue(map.monstersNum == 1);
		p.until("the lost menu", () -> p.isMenu(Menu.LOST));
		assertTrue(Map.map == null);
		p.choose(127);
		p.until("the saved games", () -> p.isMenu(Menu.LOAD_GAME));
	}
}

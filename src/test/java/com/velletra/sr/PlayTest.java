package com.velletra.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New game and play on 480x320: a new game into the first mission and playing it by touch and keys. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	@Test
	public void theRobotBombsAWallAndAVirusTakesABonusUsesAPerkAndPauses() {
		Play p = Play.toMainMenu(480, 320);
		Map map = p.newGame();
		assertEquals(0, map.episode);
		assertEquals(0, map.level);
		Player robot = map.player;
		assertEquals(3, robot.tx);
		assertTrue(Map.isWallDestroyable(map.getWall(2, 1)));
		assertEquals(1, map.monstersNum);
		int cash = Saver.cash, bombs = map.weaponsNum[0];

		// fire, on the touch button, lays a bomb under the robot
		p.press(440, 230, "a bomb", () -> map.containObjectOfType(3, 1, Sprite.BOMB));
		assertEquals(bombs - 1, map.weaponsNum[0]);
		assertTrue(map.containObjectOfType(3, 1, -1));
		// the joystick, held below its centre, walks the robot down over the cash, out of reach
		p.press(52, 218 + 50, "the robot below", () -> robot.ty == 3);
		// the blast breaks the wall on the left and kills the virus on the right
		p.until("the blast", () -> map.getWall(2, 1) == 0 && map.monstersNum == 0);
		// a plain bomb reaches one tile: the wall behind the virus stands, the robot is unhurt
		assertTrue(Map.isWallDestroyable(map.getWall(5, 1)));
		assertEquals(robot.startHP, robot.HP);
		// two cash bonuses on the way and the virus's reward
		assertEquals(cash + 25 + 25 + 10, Saver.cash);
		p.closePages(map);

		// '#' opens the perks, fire uses the first one, armour, and closes the list
		p.key(KeyEvent.KEYCODE_POUND);
		assertEquals(Map.MODE_PERK, map.mode);
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(40000, robot.armor);
		assertEquals(0, map.perkNum[Map.PERK_ARMOR_1]);
		assertEquals(Map.MODE_NORMAL, map.mode);
		// '*' opens the weapons, down picks the next one in stock, '*' takes it
		p.key(KeyEvent.KEYCODE_STAR);
		assertEquals(Map.MODE_WEAPON, map.mode);
		p.key(KeyEvent.KEYCODE_DPAD_DOWN);
		p.key(KeyEvent.KEYCODE_STAR);
		assertEquals(1, robot.actualWeapon);

		// the pause button: options, resume, and exit to the menu
		p.host.tap(470, 310);
		p.until("the pause menu", () -> p.isMenu(Menu.PAUSE));
		final Disp pause = p.screen();
		p.choose(131);
		p.until("the options", () -> p.isMenu(Menu.PAUSE_OPTIONS));
		boolean vibra = Saver.getVibra();
		p.choose(138);
		p.until("the vibration switched", () -> Saver.getVibra() != vibra);
		p.choose(123);
		p.until("the pause menu again", () -> p.screen() == pause);
		p.choose(123);
		p.until("the map again", () -> p.screen() == map);
		p.host.tap(470, 310);
		p.until("the pause menu", () -> p.isMenu(Menu.PAUSE));
		p.choose(134);
		p.until("the main menu", () -> p.isMenu(Menu.MAIN_MENU));
	}
}

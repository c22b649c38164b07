/*
 * Drives the main menu, the options and a new game's map with device key presses through Play.
 * After the keys, it checks the menu position, the sound level, the first weapon's count and the
 * map mode.
 */
package com.velletra.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device's keys reach the screens as DispManager.translateKey reads them. */
@RunWith(RobolectricTestRunner.class)
public class KeysTest {
	@Test
	public void dPadDigitsStarAndPoundDriveTheMenusAndTheMap() {
		final Play p = Play.toMainMenu(240, 320);
		Menu menu = (Menu) p.screen();
		// Here 8 moves the cursor down one entry and 2 moves it back up.
		p.key(KeyEvent.KEYCODE_8);
		assertEquals(1, menu.pos);
		p.key(KeyEvent.KEYCODE_2);
		assertEquals(0, menu.pos);
		p.key(KeyEvent.KEYCODE_DPAD_DOWN);
		p.key(KeyEvent.KEYCODE_8);
		// DPAD_DOWN and a second 8 put the cursor two entries down, on the options entry.
		assertEquals(Text.getText(Text.OPTIONS), menu.label[menu.pos]);
		// a key the game has no use for keeps its usual meaning and does not reach the screens
		int last = DispManager.lastKey;
		p.key(KeyEvent.KEYCODE_A);
		assertEquals(last, DispManager.lastKey);
		// 5 selects the entry under the cursor, which opens the options menu.
		p.key(KeyEvent.KEYCODE_5);
		p.until("the options", () -> p.isMenu(Menu.OPTIONS));
		int level = Saver.getSound();
		// In the options, 6 raises the sound level by one and 4 lowers it again.
		p.key(KeyEvent.KEYCODE_6);
		assertEquals(level + 1, Saver.getSound());
		p.key(KeyEvent.KEYCODE_4);
		assertEquals(level, Saver.getSound());
		p.soft(false);
		p.until("the main menu", () -> p.isMenu(Menu.MAIN_MENU));

		Map map = p.newGame();
		int bombs = map.weaponsNum[0];
		// On the map, 5 spends one from the first weapon's count.
		p.key(KeyEvent.KEYCODE_5);
		assertEquals(bombs - 1, map.weaponsNum[0]);
		p.key(KeyEvent.KEYCODE_STAR);
		assertEquals(Map.MODE_WEAPON, map.mode);
		p.key(KeyEvent.KEYCODE_STAR);
		p.key(KeyEvent.KEYCODE_POUND);
		assertEquals(Map.MODE_PERK, map.mode);
		p.key(KeyEvent.KEYCODE_POUND);
		assertTrue(map.mode == Map.MODE_NORMAL);
	}
}

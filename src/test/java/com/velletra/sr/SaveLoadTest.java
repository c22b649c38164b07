package com.velletra.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Saves: a slot saved after a mission, listed by Continue and played on. */
@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {
	@Test
	public void aGameSavedIntoASlotAfterAMissionIsListedAndResumed() {
		final Play p = Play.toMainMenu(480, 320);
		p.winFirstMission();
		int cash = Saver.cash;
		p.choose(77);
		p.until("the slots", () -> p.isMenu(Menu.SAVE_GAME));
		p.select(2);
		// the slots are shown anew with the saved one
		p.leave(() -> p.key(android.view.KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(Saver.isGameSaved(2));
		p.soft(false);
		p.until("the after-mission menu", () -> p.isMenu(Menu.AFTER_MISSION));
		p.soft(true);
		p.until("the main menu", () -> p.isMenu(Menu.MAIN_MENU));
		// Continue lists the slots with episode, mission and cash
		p.choose(78);
		p.until("the saved games", () -> p.isMenu(Menu.LOAD_GAME));
		Menu slots = (Menu) p.screen();
		assertTrue(slots.label[2], slots.label[2].endsWith(".1 " + Text.getText(Text.LEVEL).substring(0, 2) + ".2 " + cash + "kB"));
		assertEquals("---", slots.label[3]);
		Saver.level = 4;
		p.select(2);
		p.key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
		Map map = p.startMission();
		assertEquals(1, map.level);
		assertEquals(cash, Saver.cash);
	}
}

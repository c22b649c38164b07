package com.velletra.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shop from the briefing and from the map's shop tile. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	private static final int BOMB_ROW = 4, DOUBLE_BOMB_ROW = 5;

	@Test
	public void itemsAreBoughtAndSoldForCashWithinTheLocksAndThePrices() {
		final Play p = Play.toMainMenu(480, 320);
		p.choose(0);
		p.until("the intro", () -> p.screen() instanceof TextDisplayer);
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		p.until("the briefing", () -> p.screen() instanceof TextDisplayer && ((TextDisplayer) p.screen()).isMissionBriefing);
		final Disp briefing = p.screen();
		p.soft(true);
		p.until("the shop", () -> p.isMenu(Menu.SHOP));
		final Menu shop = (Menu) p.screen();
		int cash = Saver.cash, bombs = Saver.weaponsNum[0];

		p.select(BOMB_ROW);
		p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(cash - Map.WEAPON_PRICES[0], Saver.cash);
		assertEquals(bombs + Map.WEAPON_PER_PACK[0], Saver.weaponsNum[0]);
		p.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(cash, Saver.cash);
		assertEquals(bombs, Saver.weaponsNum[0]);
		// a weapon that a later mission unlocks is not sold yet
		p.select(DOUBLE_BOMB_ROW);
		int doubles = Saver.weaponsNum[1];
		p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(cash, Saver.cash);
		assertEquals(doubles, Saver.weaponsNum[1]);
		// buying stops when the cash runs short
		p.select(BOMB_ROW);
		for (int i = 0; i <= cash / Map.WEAPON_PRICES[0]; i++)
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(cash % Map.WEAPON_PRICES[0], Saver.cash);
		assertEquals(bombs + cash / Map.WEAPON_PRICES[0] * Map.WEAPON_PER_PACK[0], Saver.weaponsNum[0]);
		// the item's details and back
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		p.until("the details", () -> p.screen() instanceof TextDisplayer && ((TextDisplayer) p.screen()).disp == shop);
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		p.until("the shop again", () -> p.screen() == shop);
		// the cash items lead to the payment
		p.select(0);
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		p.until("the payment", () -> p.isMenu(Menu.PAYMENT_SCREEN));
		p.soft(false);
		p.until("the shop again", () -> p.screen() == shop);
		p.soft(false);
		p.until("the briefing again", () -> p.screen() == briefing);

		// on the map, the shop tile round the corner below the start opens the shop
		final Map map = p.startMission();
		final Player robot = map.player;
		p.hold(KeyEvent.KEYCODE_DPAD_DOWN, "the robot below", () -> robot.ty == 3);
		p.hold(KeyEvent.KEYCODE_DPAD_LEFT, "the shop from the map", () -> p.isMenu(Menu.SHOP));
		assertTrue(robot.tx == 1 && robot.ty == 3);
	}
}

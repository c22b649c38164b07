package com.velletra.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Random;

/** Play rules on the first mission at 480x320: the perk list, a barrel's perk, a virus's search. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
	@Test
	public void thePerkListABarrelsPerkAndAVirusSearchFollowTheRules() {
		final Play p = Play.toMainMenu(480, 320);
		final Map map = p.newGame();
		final Player robot = map.player;
		// the armour perk used while the only other perk left is a bomb slot the robot has
		Arrays.fill(map.perkNum, 0);
		map.perkNum[Map.PERK_ARMOR_1] = 1;
		map.perkNum[Map.PERK_TWO_BOMBS] = 1;
		robot.maxBombs = 2;
		map.perk = Map.PERK_ARMOR_1;
		p.key(KeyEvent.KEYCODE_POUND);
		p.until("the perk list", () -> map.mode == Map.MODE_PERK);
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		p.until("the armour on and the list closed", () -> robot.armor == 40000 && map.mode == Map.MODE_NORMAL);
		// the list still opens, and a step in it finds no other perk to stop on
		p.key(KeyEvent.KEYCODE_POUND);
		p.until("the perk list", () -> map.mode == Map.MODE_PERK);
		p.key(KeyEvent.KEYCODE_DPAD_DOWN);
		p.key(KeyEvent.KEYCODE_POUND);
		p.until("the list closed", () -> map.mode == Map.MODE_NORMAL);

		// the rest on the mission held in the pause menu
		p.host.tap(470, 310);
		p.until("the pause menu", () -> p.isMenu(Menu.PAUSE));

		// a barrel's perk is one the level has unlocked: the draws pick effect 5, then the first
		Random random = DispManager.random;
		DispManager.random = new Random() {
			final int[] draws = { 5, 0 };
			int next;

			@Override
			public int nextInt() {
				return next < draws.length ? draws[next++] : super.nextInt();
			}
		};
		robot.barrel(robot.tx, robot.ty);
		DispManager.random = random;
		assertEquals(1, map.perkNum[Map.PERK_ARMOR_1]);

		// a chasing virus finds the robot eight tiles away with a search area of seven
		for (int x = 3; x <= 9; x++)
			map.walls[x][3] = 0;
		Monster chaser = new Monster(map, 4, 9, 3, 20, 10, Map.MEDIUM, 0, 10, 0, false, 10, 7);
		assertNotEquals(-1, chaser.toPlayer());
		// the search's queue hands out its least value first, also after a pop between adds
		PriorityQueue queue = new PriorityQueue(16);
		for (long v : new long[] { 2, 1, 4, 7 })
			queue.add(v);
		assertEquals(1, queue.pop());
		for (long v : new long[] { 6, 4, 9, 6 })
			queue.add(v);
		for (long v : new long[] { 2, 4, 4, 6, 6, 7, 9 })
			assertEquals(v, queue.pop());
	}
}

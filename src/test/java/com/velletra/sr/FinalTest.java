package com.velletra.sr;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Episode end on the small screen class: the last mission of an episode ends in the servers animation
 * and the next episode's briefing; the final mission in the final screen and the main menu. The
 * viruses fall to the blast's own hit; the robot teleports into the exit.
 */
@RunWith(RobolectricTestRunner.class)
public class FinalTest {
	/** A saved game at the mission, with one teleport as its only perk. */
	private static void save(int episode, int level) {
		int[] perks = new int[Map.PERK_NUM];
		perks[Map.PERK_TELEPORT] = 1;
		Saver.save(0, episode, level, Map.WEAPON_START_NUMS, perks, 500, 100000, 0);
	}

	/** Continue, the saved game, its mission won. */
	private static Map play(Play p, int episode) {
		p.choose(78);
		p.until("the saved games", () -> p.isMenu(Menu.LOAD_GAME));
		p.select(0);
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		final Map map = p.startMission();
		assertEquals(episode, map.episode);
		for (Sprite s = map.spritesLayers[Map.LAYER_ON_MAP].next; s != map.spritesLayers[Map.LAYER_ON_MAP]; s = s.next)
			if (s instanceof Monster)
				((Monster) s).hit(((Monster) s).HP);
		p.exitShown(map);
		// the teleport, aimed at the exit
		p.key(KeyEvent.KEYCODE_POUND);
		p.key(KeyEvent.KEYCODE_DPAD_DOWN);
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(Map.MODE_AIMED_TELEPORT, map.mode);
		for (int i = 0; i < map.exitX && map.targetX < map.exitX; i++)
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		for (int i = 0; i < map.exitY && map.targetY < map.exitY; i++)
			p.key(KeyEvent.KEYCODE_DPAD_DOWN);
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		return map;
	}

	private static void toMachineScreen(final Play p) {
		p.until("the servers", () -> p.screen() instanceof TextDisplayer && ((TextDisplayer) p.screen()).isMachineScreen);
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	@Test
	public void episodesEndWithTheServersAndTheGameWithTheFinalScreen() {
		Launcher host = Launcher.start(240, 320);
		host.waitUntil(() -> DispManager.getDisp() instanceof TwoOptionsScreen, 20000);
		save(0, 4);
		final Play p = Play.toMainMenu(host);
		play(p, 0);
		toMachineScreen(p);
		p.until("the after-mission menu", () -> p.isMenu(Menu.AFTER_MISSION));
		Saver.load(0);
		assertEquals(1, Saver.episode);
		assertEquals(0, Saver.level);
		p.soft(false);
		Map next = p.startMission();
		assertEquals(1, next.episode);
		p.soft(false);
		p.until("the pause menu", () -> p.isMenu(Menu.PAUSE));
		p.choose(134);
		p.until("the main menu", () -> p.isMenu(Menu.MAIN_MENU));

		save(4, 0);
		play(p, 4);
		toMachineScreen(p);
		p.until("the final screen", () -> p.screen() instanceof TextDisplayer && ((TextDisplayer) p.screen()).isFinalScreen);
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		p.until("the main menu", () -> p.isMenu(Menu.MAIN_MENU));
	}
}

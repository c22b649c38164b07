package com.velletra.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A won mission on the large screen class: the first mission won, saved, the next briefing. */
@RunWith(RobolectricTestRunner.class)
public class WinTest {
	@Test
	public void theWonMissionIsSavedAndLeadsToTheNextBriefing() {
		Play p = Play.toMainMenu(800, 480);
		int cash = Saver.loadCash() + Map.START_CASH;
		p.winFirstMission();
		assertTrue(Saver.isGameSaved(0));
		Saver.load(0);
		assertEquals(0, Saver.episode);
		assertEquals(1, Saver.level);
		// the reward, the cash on the way and the bonus for the time left
		assertTrue("cash " + Saver.cash, Saver.cash > cash + 10 + 25 + 25);
		p.soft(false);
		p.until("the next briefing", () -> p.screen() instanceof TextDisplayer && ((TextDisplayer) p.screen()).isMissionBriefing);
		Map next = p.startMission();
		assertEquals(1, next.level);
		assertEquals(3, next.monstersNum);
	}
}

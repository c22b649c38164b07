package com.velletra.sr;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help on a turned screen (320x480 plays the landscape set rotated): help scrolls, then back. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	@Test
	public void helpScrollsUnderTheFingerAndLeadsBackToTheMenu() {
		Play p = Play.toMainMenu(320, 480);
		assertTrue(Main.smart && DispManager.needsRotation());
		p.choose(133);
		p.until("the help text", () -> p.screen() instanceof TextDisplayer);
		TextDisplayer help = (TextDisplayer) p.screen();
		assertTrue(help.offset == 0);
		// an upward drag in the picture is a drag to the left on the turned view
		p.host.drag(200, 300, 200 - 150, 300);
		p.until("the text scrolled", () -> help.offset > 0);
		p.soft(true);
		p.until("the main menu", () -> p.isMenu(Menu.MAIN_MENU));
	}
}

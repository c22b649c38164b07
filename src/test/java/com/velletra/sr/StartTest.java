package com.velletra.sr;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start at the smallest screen class: sound question, presents, splash, main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void aSmallScreenStartsThroughTheLogoToAReadableMainMenu() {
		Launcher host = Launcher.start(240, 320);
		Play.toMainMenu(host);
		assertTrue(Main.big && !Main.smart);
		// the menu labels are drawn in the bold font's colour
		int labelPixels = 0;
		for (int y = 40; y < 200; y++)
			for (int x = 0; x < 240; x++)
				if (host.pixel(x, y) == 0xffffe070)
					labelPixels++;
		assertTrue(labelPixels > 100);
	}
}

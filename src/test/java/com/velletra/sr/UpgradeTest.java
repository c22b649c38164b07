/*
 * Drives the game from the main menu through the premium text page to the payment menu and picks
 * an item the market leaves unpaid. It then checks that the game shows a text page belonging to
 * the payment menu, stays unregistered with no purchase recorded, and that the right soft key
 * returns to that same payment menu.
 */
package com.velletra.sr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Upgrade: premium screen, payment, the market's unpaid answer, back. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	@Test
	public void anUnpaidUpgradeEndsOnThePurchaseProblemScreenAndLeadsBack() {
		Play p = Play.toMainMenu(480, 320);
		// the purchases were restored at the start
		assertTrue(Main.getHandle().getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false));
		p.choose(132);
		p.until("the premium screen", () -> p.screen() instanceof TextDisplayer);
		p.soft(false);
		p.until("the payment screen", () -> p.isMenu(Menu.PAYMENT_SCREEN));
		final Menu payment = (Menu) p.screen();
		p.choose(110);
		p.until("the purchase problem", () -> p.screen() instanceof TextDisplayer && ((TextDisplayer) p.screen()).disp == payment);
		assertFalse(Saver.getRegister());
		assertFalse(Main.getHandle().getPurchaseManager().checkAnyPurchaseDone());
		p.soft(false);
		p.until("the payment screen again", () -> p.screen() == payment);
	}
}

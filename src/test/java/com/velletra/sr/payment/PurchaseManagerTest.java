/*
 * Builds a PurchaseManager on a created Main activity and a main-looper Handler, with a Menu whose
 * callbacks append one string each to heard, so the test can assert the order of answers. A
 * request made while MarketBillingService is set unpaid yields progress then canceled and counts
 * nothing. After setPaid(true), a request yields progress then done, and only that product's
 * quantity becomes 1.
 */
package com.velletra.sr.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.velletra.sr.DispManager;
import com.velletra.sr.Main;
import com.velletra.sr.Menu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** PurchaseManager on the market stand-in, with the answers it relays to the current menu. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
	/**
	 * One entry per callback, in arrival order: the callback's kind followed by the product id or
	 * text id.
	 */
	private final List<String> heard = new ArrayList<String>();

	@After
	public void unpaid() {
		// setPaid is set statically, so it is reset after each test to keep a paid state from
		// carrying over.
		MarketBillingService.setPaid(false);
	}

	private PurchaseManager manager() {
		Main main = Robolectric.buildActivity(Main.class).create().get();
		new DispManager(main);
		PurchaseManager pm = new PurchaseManager(main, new Handler(Looper.getMainLooper()));
		pm.onManagerStart();
		pm.setCurrentMenu(new Menu() {
			public void startParchaseRequestProgress() {
				heard.add("progress");
			}

			public void failedToInitParchaseRequest(Consts.ResponseCode responseCode, int textId) {
				heard.add("failed " + textId);
			}

			public void purchaseDone(String productId) {
				heard.add("done " + productId);
			}

			public void purchaseCanceled(String productId) {
				heard.add("canceled " + productId);
			}
		});
		return pm;
	}

	/**
	 * Polls at most 200 times, 10 ms apart, idling the main looper each time so posted answers
	 * run. On timeout it returns quietly and the assertions report the shortfall.
	 */
	private void waitFor(int answers) throws InterruptedException {
		for (int i = 0; i < 200 && heard.size() < answers; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void onlyAPaidRequestIsCountedAndForItsProductOnly() throws Exception {
		PurchaseManager pm = manager();
		assertTrue(pm.requestPurchase(0));
		waitFor(2);
		// Index 0 is reported as sr_500_kb and index 1 as sr_1500_kb.
		assertEquals("[progress, canceled sr_500_kb]", heard.toString());
		assertEquals(0, pm.getPurchaseQuantityForProductId(0));
		assertFalse(pm.checkAnyPurchaseDone());

		heard.clear();
		MarketBillingService.setPaid(true);
		pm.requestPurchase(1);
		waitFor(2);
		assertEquals("[progress, done sr_1500_kb]", heard.toString());
		assertEquals(1, pm.getPurchaseQuantityForProductId(1));
		assertEquals(0, pm.getPurchaseQuantityForProductId(0));
		assertTrue(pm.checkAnyPurchaseDone());
	}
}

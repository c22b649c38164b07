package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the Android Market in-app billing service, which cannot be had here. It answers
 * as the market does for a player who does not pay: billing is supported, a purchase request is
 * taken (RESULT_OK) and then ends CANCELED, and a restore finds only what was bought before.
 * Only a test's own call to setPaid(true) makes a purchase end PURCHASED. Answers come on the
 * service's own thread, as from a remote service.
 */
public class MarketBillingService {
	public static final int RESULT_OK = 0;
	public static final int PURCHASED = 0;
	public static final int CANCELED = 1;

	/** Where the market sends its answers. */
	public interface Listener {
		void onResponseCode(long requestId, int responseCode);

		void onPurchaseStateChanged(String productId, int purchaseState, long purchaseTime,
				String developerPayload);
	}

	private static final ExecutorService answers = Executors.newSingleThreadExecutor();
	private static final List<String> bought = new ArrayList<String>();
	private static boolean paid;
	private static long lastRequestId;

	private final Listener listener;

	public MarketBillingService(Listener listener) {
		this.listener = listener;
	}

	/** For tests only: whether the player pays for the purchases requested from now on. */
	public static synchronized void setPaid(boolean pays) {
		paid = pays;
	}

	public int checkBillingSupported() {
		return RESULT_OK;
	}

	public long requestPurchase(final String productId, final String developerPayload) {
		final long id;
		final boolean pays;
		synchronized (MarketBillingService.class) {
			id = ++lastRequestId;
			pays = paid;
			if (pays)
				bought.add(productId);
		}
		answers.execute(new Runnable() {
			public void run() {
				listener.onResponseCode(id, RESULT_OK);
				listener.onPurchaseStateChanged(productId, pays ? PURCHASED : CANCELED,
						System.currentTimeMillis(), developerPayload);
			}
		});
		return id;
	}

	public long restoreTransactions() {
		final long id;
		final List<String> owned;
		synchronized (MarketBillingService.class) {
			id = ++lastRequestId;
			owned = new ArrayList<String>(bought);
		}
		answers.execute(new Runnable() {
			public void run() {
				for (String productId : owned)
					listener.onPurchaseStateChanged(productId, PURCHASED, System.currentTimeMillis(), null);
				listener.onResponseCode(id, RESULT_OK);
			}
		});
		return id;
	}
}

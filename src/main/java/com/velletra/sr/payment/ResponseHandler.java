/*
 * Keeps one static observer and delivers each billing answer to it as a Runnable posted to that
 * observer's handler. Each response method wraps its observer call in a Callback and passes it to
 * post. When no observer is registered at that moment, the answer is simply dropped.
 */
package com.velletra.sr.payment;

import android.content.Context;

/**
 * Hands each billing answer to the registered observer, on the observer's handler. Purchase
 * state changes are written to the purchase database first, whether an observer listens or not.
 */
public class ResponseHandler {
	private static PurchaseObserver observer;

	/**
	 * A new registration replaces the previous observer, so only one observer receives answers at
	 * a time.
	 */
	public static synchronized void register(PurchaseObserver o) {
		observer = o;
	}

	/**
	 * Only the observer currently registered is removed, so a late unregister from an old observer
	 * leaves a newer one in place.
	 */
	public static synchronized void unregister(PurchaseObserver o) {
		if (observer == o)
			observer = null;
	}

	private static synchronized void post(final Callback callback) {
		// The observer is read once under the lock and captured, so the runnable calls the
		// observer that was registered at post time, even if it unregisters before the handler
		// runs.
		final PurchaseObserver o = observer;
		if (o != null)
			o.handler.post(new Runnable() {
				public void run() {
					callback.call(o);
				}
			});
	}

	private interface Callback {
		void call(PurchaseObserver o);
	}

	static void checkBillingSupportedResponse(final boolean supported) {
		post(new Callback() {
			public void call(PurchaseObserver o) {
				o.onBillingSupported(supported);
			}
		});
	}

	static void responseCodeReceived(final BillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode) {
		post(new Callback() {
			public void call(PurchaseObserver o) {
				o.onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	static void responseCodeReceived(final BillingService.RestoreTransactions request,
			final Consts.ResponseCode responseCode) {
		post(new Callback() {
			public void call(PurchaseObserver o) {
				o.onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}

	static void purchaseResponse(Context context, final Consts.PurchaseState purchaseState,
			final String productId, final long purchaseTime, final String developerPayload) {
		// The database is opened and closed for each change, and the quantity it returns is what
		// the observer sees: for example, 2 after a second purchase of the same product.
		PurchaseDatabase db = new PurchaseDatabase(context);
		final int quantity = db.updatePurchase(productId, purchaseState);
		db.close();
		post(new Callback() {
			public void call(PurchaseObserver o) {
				o.onPurchaseStateChange(purchaseState, productId, quantity, purchaseTime,
						developerPayload);
			}
		});
	}
}

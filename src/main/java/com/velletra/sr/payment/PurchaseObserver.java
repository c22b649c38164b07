package com.velletra.sr.payment;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the billing answers. ResponseHandler calls each method on the observer's handler,
 * so the subclass runs on that handler's thread.
 */
public abstract class PurchaseObserver {
	final Activity activity;
	final Handler handler;

	public PurchaseObserver(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);
}

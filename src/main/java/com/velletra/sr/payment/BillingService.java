/*
 * Issues billing requests to the market service and routes its callbacks to ResponseHandler. Each
 * send runs a request against the market object, which is created on first use, and stores the
 * request in a map under the id the market returned. onResponseCode later takes the request back
 * out by that id to report its answer. Purchase state changes go straight to ResponseHandler with
 * the context stored by setContext, so setContext has to be called before any change arrives.
 */
package com.velletra.sr.payment;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;

/**
 * Sends the billing requests to the market service and hands its answers on through
 * ResponseHandler.
 */
public class BillingService implements MarketBillingService.Listener {
	/**
	 * Shared by all instances; each new BillingRequest takes the next value, so the first request
	 * gets 1.
	 */
	private static int lastStartId;

	private Context context;
	private MarketBillingService market;
	/**
	 * Requests still waiting for their response code, keyed by the market's request id; send and
	 * onResponseCode both touch it only while holding this service's lock.
	 */
	private final java.util.Map<Long, BillingRequest> sent = new java.util.HashMap<Long, BillingRequest>();

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * The service itself is passed as the listener, so the market's callbacks come back to
	 * onResponseCode and onPurchaseStateChanged.
	 */
	private MarketBillingService getMarket() {
		if (market == null)
			market = new MarketBillingService(this);
		return market;
	}

	/** Asks whether billing is supported; the answer comes to onBillingSupported. */
	public boolean checkBillingSupported() {
		// The market is asked synchronously, and only RESULT_OK counts as supported; the returned
		// true says only that the answer was posted.
		int code = getMarket().checkBillingSupported();
		ResponseHandler.checkBillingSupportedResponse(code == MarketBillingService.RESULT_OK);
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).send();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().send();
	}

	/**
	 * The next request builds a fresh market object; requests already in the map stay there until
	 * their id is answered.
	 */
	public void unbind() {
		market = null;
	}

	@Override
	public synchronized void onResponseCode(long requestId, int responseCode) {
		// Removing the entry means a second code for the same id finds nothing and is dropped, as
		// is an id that was never sent.
		BillingRequest request = sent.remove(requestId);
		if (request != null)
			request.responseCodeReceived(Consts.ResponseCode.valueOf(responseCode));
	}

	@Override
	public void onPurchaseStateChanged(String productId, int purchaseState, long purchaseTime,
			String developerPayload) {
		ResponseHandler.purchaseResponse(context, Consts.PurchaseState.valueOf(purchaseState),
				productId, purchaseTime, developerPayload);
	}

	abstract class BillingRequest {
		private final int startId = ++lastStartId;
		public long mRequestId;

		public int getStartId() {
			return startId;
		}

		boolean send() {
			// The market answers on its own thread; holding the lock keeps the answer from
			// arriving before the request is known.
			synchronized (BillingService.this) {
				mRequestId = run(getMarket());
				sent.put(mRequestId, this);
				return true;
			}
		}

		/**
		 * Performs the market call and returns the id that onResponseCode will later receive for
		 * this request.
		 */
		abstract long run(MarketBillingService market);

		abstract void responseCodeReceived(Consts.ResponseCode responseCode);
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		long run(MarketBillingService market) {
			return market.requestPurchase(mProductId, mDeveloperPayload);
		}

		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		long run(MarketBillingService market) {
			return market.restoreTransactions();
		}

		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}
}

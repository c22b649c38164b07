package com.velletra.sr.payment;

/**
 * Billing callbacks. PurchaseManager implements this and passes each result on to the Menu set
 * through setCurrentMenu.
 */
public interface PurchaseListener {
	/**
	 * Called when an item is purchased or its state changes.
	 * @param purchaseState the state of the purchase (PURCHASED, CANCELED, or REFUNDED)
	 * @param productId the product Id of the item
	 * @param quantity the quantity of the item purchased
	 * @param purchaseTime the time the product was purchased
	 * @param developerPayload the developer payload of the purchase
	 */
	void onPurchaseStateChange(Consts.PurchaseState purchaseState, String productId, int quantity,
			long purchaseTime, String developerPayload);

	/**
	 * Called when a response to a purchase request is received.
	 * @param request the BillingService.RequestPurchase object that corresponds to the original
	 * purchase request
	 * @param result the result of the purchase request
	 */
	void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode result);

}

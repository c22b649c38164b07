/*
 * Wraps a purchase observer that supplies the billing service and the purchase database, and
 * answers the game's purchase questions by querying that database. Integer product ids from the
 * game are mapped to store product id strings through the observer before any query or request.
 * Billing results come back through the two listener methods and go to whichever menu
 * setCurrentMenu last stored; until a menu is set, they are only logged. The activity's start,
 * stop and destroy events are passed on through the three onManager methods.
 */
package com.velletra.sr.payment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.velletra.sr.Menu;

public class PurchaseManager implements PurchaseListener {

	private static final String TAG = PurchaseManager.class.getSimpleName();
	private SuperRobotPurchaseObserver purchaseObserver;
	/**
	 * Computed once from the database in the constructor; after that it changes only through
	 * setAnyPurchaseDone.
	 */
	private boolean anyPurchaseDone = false;
	private Menu currentMenu;
	private Activity activity;

	public PurchaseManager(Activity act, Handler handler) {
		this.purchaseObserver = new SuperRobotPurchaseObserver(act, handler, this);
		this.activity = act;
		// The observer has to be created before this call, because the database is reached through
		// it.
		this.anyPurchaseDone = checkAnyPurchaseDone();
	}
	
	public void setCurrentMenu(Menu currentMenu) {
		this.currentMenu = currentMenu;
	}

	/**
	 * Returns true as soon as one stored row has a quantity above zero, and false for an empty
	 * table or a null cursor. The finally block closes the cursor on every path, including the
	 * early return.
	 */
	public boolean checkAnyPurchaseDone() {
		Cursor cursor = null;
		boolean result = false;
		PurchaseDatabase pdb = purchaseObserver.getPurchaseDatabase();;
		try {
			cursor = pdb.queryAllPurchasedItems();
			if (cursor == null) {
				Log.w(TAG, "Cursor is null !!!!");
				return false;
			}

			int columnIdx_idProduct = cursor.getColumnIndexOrThrow("_id");
			int columnIdx_quantity = cursor.getColumnIndexOrThrow("quantity");
			// stop at the first item with a positive quantity
			while (cursor.moveToNext()) {
				cursor.getString(columnIdx_idProduct);
				int totalPurchased = cursor.getInt(columnIdx_quantity);
				if (totalPurchased > 0) {
					result = true;
					break;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	public String resolveProductId(int id) {
		return purchaseObserver.resolveProductId(id);
	}
	
	public int getPurchaseQuantityForProductId(int productId) {
		int totalPurchased = 0;
		PurchaseDatabase pdb = purchaseObserver.getPurchaseDatabase();;
		String searchedProductId = purchaseObserver.resolveProductId(productId);
		Log.i(TAG, "[getPurchaseQuantityForProductId] ownedItems: " + purchaseObserver.getOwnedItems());
		Cursor cursor = null;
		try {
			cursor = pdb.queryAllPurchasedItems();
			if (cursor == null) {
				Log.w(TAG, "Cursor is null !!!!");
				return totalPurchased;
			}

			int columnIdx_idProduct = cursor.getColumnIndexOrThrow("_id");
			int columnIdx_quantity = cursor.getColumnIndexOrThrow("quantity");
			// Every row is scanned without stopping at a match, so if several rows carry the
			// searched id, the last one's quantity is returned. A result of 0 means no row
			// matched.
			while (cursor.moveToNext()) {
				String idProduct = cursor.getString(columnIdx_idProduct);
				int quantity = cursor.getInt(columnIdx_quantity);
				if (idProduct.equals(searchedProductId)) {
					Log.i(TAG, "[searchedProductId: " + searchedProductId + " -> quantity: " + quantity);
					totalPurchased = quantity;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return totalPurchased;
	}

	public boolean requestPurchase(int productId) {
		// Passes a null developer payload and returns the billing service's boolean unchanged.
		return purchaseObserver.getBillingService().requestPurchase(purchaseObserver.resolveProductId(productId), null);
	}

	public boolean isAnyPurchaseDone() {
		return anyPurchaseDone;
	}

	public void setAnyPurchaseDone(boolean anyPurchaseDone) {
		this.anyPurchaseDone = anyPurchaseDone;
	}

	public void onManagerStart() {
		if(purchaseObserver != null) {
			purchaseObserver.onObserverStart();
		}
	}

	public void onManagerStop() {
		if(purchaseObserver != null) {
			purchaseObserver.onObserverStop();
		}
	}

	public void onManagerDestroy() {
		if(purchaseObserver != null) {
			purchaseObserver.onObserverDestroy();
		}
	}

	@Override
	public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String productId, int quantity,
			long purchaseTime, String developerPayload) {
		Log.e(TAG, "****** onPurchaseStateChange ********");
		Log.e(TAG, "purchaseState: \t\t" + purchaseState);
		Log.e(TAG, "itemId: \t\t\t\t" + productId);
		Log.e(TAG, "quantity: \t\t\t" + quantity);
		Log.e(TAG, "purchaseTime: \t\t" + purchaseTime);
		Log.e(TAG, "developerPayload: \t" + developerPayload);
		// Without a menu, the state change is only logged and nothing in the game reacts to it.
		if(currentMenu == null) {
			Log.e(TAG, "FATAL ERROR -> currentMenu is NULL");
			return;
		}
		// Each state goes to its own menu callback with the store's product id string, not the
		// game's integer id; any other state is ignored.
		switch (purchaseState) {
		case PURCHASED: {
			currentMenu.purchaseDone(productId);
			break;
		}

		case CANCELED: {
			currentMenu.purchaseCanceled(productId);
			break;
		}

		case REFUNDED: {
			currentMenu.purchaseRefunded(productId);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		Log.e(TAG, "****** onRequestPurchaseResponse ********");
		Log.e(TAG, "request: \t\t\t\t\t" + request);
		Log.e(TAG, "responseCode: \t\t\t\t" + responseCode);
		Log.e(TAG, "request.getStartId: \t\t\t" + request.getStartId());
		Log.e(TAG, "request.mProductId: \t\t\t" + request.mProductId);
		Log.e(TAG, "request.mRequestId: \t\t\t" + request.mRequestId);
		Log.e(TAG, "request.mDeveloperPayload: \t" + request.mDeveloperPayload);
		if(currentMenu == null) {
			Log.e(TAG, "FATAL ERROR -> currentMenu is NULL");
			return;
		}
		// 153 and 152 are text ids of the error messages
		switch (responseCode) {
		// RESULT_OK only starts the menu's progress display; the purchased state is delivered
		// separately through onPurchaseStateChange.
		case RESULT_OK:
			currentMenu.startParchaseRequestProgress();
			break;
		// A user cancel gets its own message, every other listed failure shares a second one, and
		// unlisted codes do nothing.
		case RESULT_USER_CANCELED:
			currentMenu.failedToInitParchaseRequest(responseCode, 153);
			break;
		case RESULT_SERVICE_UNAVAILABLE:
			currentMenu.failedToInitParchaseRequest(responseCode, 152);
			break;
		case RESULT_BILLING_UNAVAILABLE:
			currentMenu.failedToInitParchaseRequest(responseCode, 152);
			break;
		case RESULT_ITEM_UNAVAILABLE:
			currentMenu.failedToInitParchaseRequest(responseCode, 152);
			break;
		case RESULT_DEVELOPER_ERROR:
			currentMenu.failedToInitParchaseRequest(responseCode, 152);
			break;
		case RESULT_ERROR:
			currentMenu.failedToInitParchaseRequest(responseCode, 152);
			break;

		default:
			break;
		}
	}

}

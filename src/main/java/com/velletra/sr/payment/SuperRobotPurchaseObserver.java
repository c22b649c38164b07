package com.velletra.sr.payment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.velletra.sr.R;

import java.util.HashSet;
import java.util.Set;

/**
 * SR purchase observer, it receives and logs purchase results and events.
 * This class implements BillingService callbacks.
 */
public class SuperRobotPurchaseObserver extends PurchaseObserver {

    private static final String TAG = SuperRobotPurchaseObserver.class.getSimpleName();

    /**
     * The products offered for purchase.
     */
    private static final CatalogEntry[] CATALOG = new CatalogEntry[] {
            new CatalogEntry("sr_500_kb", R.string.sr_500_kb, Managed.UNMANAGED),
            new CatalogEntry("sr_1500_kb", R.string.sr_1500_kb, Managed.UNMANAGED),
            new CatalogEntry("sr_5000_kb", R.string.sr_5000_kb, Managed.UNMANAGED),
            new CatalogEntry("sr_upgrade", R.string.sr_500_kb, Managed.UNMANAGED),
    };

    private static final String LOG_TEXT_KEY = "SR_LOG_TEXT";

    /**
     * Preference key marking that the purchased transactions have been restored.
     */
    private static final String DB_INITIALIZED = "db_initialized";

    /**
     * These ids are handed to Activity.showDialog and have to match what the owning activity
     * handles.
     */
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    private Activity activity;
    private Handler handler;

    /** The SR purchase database. */
    private PurchaseDatabase purchaseDatabase;

    /** The Android Market billing service. */
    private BillingService billingService;

    /** Flag to determine whether the Android Market billing is supported */
    private boolean billingSupported;

    /** A product in the catalog. */
    private static class CatalogEntry {
        public String sku;
        public int nameId;
        public Managed managed;

        public CatalogEntry(String sku, int nameId, Managed managed) {
            this.sku = sku;
            this.nameId = nameId;
            this.managed = managed;
        }
    }

    /**
     * Each product in the catalog is either managed or unmanaged. Managed
     * means that the product can be purchased only once per user (such as a new
     * level in a game or a piece of the story). Unmanaged is used for products
     * that can be used up and purchased multiple times (such as poker chips).
     */
    private enum Managed { MANAGED, UNMANAGED }

    /**
     * The cursor for owned items.
     */
    private Cursor mOwnedItemsCursor;
    private Set<String> mOwnedItems = new HashSet<String>();

    private PurchaseListener purchaseListener;

    public SuperRobotPurchaseObserver(Activity activity, Handler handler, PurchaseListener purchaseListener) {
        super(activity, handler);

        this.activity = activity;
        this.handler = handler;

        billingService = new BillingService();
        billingService.setContext(activity);

        // Create the purchase database.
        purchaseDatabase = new PurchaseDatabase(activity);

        // Register this observer so that ResponseHandler forwards the results
        // of in-app requests to it.
        ResponseHandler.register(this);

        // Check if billing is supported over Android Market.
        boolean tempBillingSupported = billingService.checkBillingSupported();
        if (!tempBillingSupported) {
            billingSupported = tempBillingSupported;
        }

        this.purchaseListener = purchaseListener;

        if (this.purchaseListener == null) {
            throw new IllegalArgumentException("purchaseListener is null");
        }
    }

    /**
     * Get the Android market billing service.
     *
     * @return Billing service.
     */
    public BillingService getBillingService() {
        return billingService;
    }

    /**
     * Get the purchase database.
     *
     * @return Purchase database object.
     */
    public PurchaseDatabase getPurchaseDatabase() {
        return purchaseDatabase;
    }

    /**
     * Check if the Android market is supported.
     *
     * @return true if the Android market is supported.
     */
    public boolean isBillingSupported() {
        return billingSupported;
    }

    /**
     * Get the set containing the owned items in the SR.
     *
     * @return The set containing the owned items.
     */
    public Set<String> getOwnedItems() {
        // This is the live set rather than a copy, so callers see later additions.
        return mOwnedItems;
    }

    /**
     * Stores whether billing is supported. If it is, the purchased items are
     * restored when needed; otherwise the user is informed with a dialog.
     */
    @Override
    public void onBillingSupported(boolean supported) {
        Log.i(TAG, "** onBillingSupported");

        Log.i(TAG, "supported: " + supported);
        this.billingSupported = supported;
        if (supported) {
            restoreDatabase();
        }
        else {
            // Activity.showDialog passes this id to the activity's onCreateDialog, which has to
            // build the dialog for it.
            activity.showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
        }
    }

    public String resolveProductId(int id) {
        // id indexes CATALOG directly, so only 0 to 3 are valid and anything else throws
        // ArrayIndexOutOfBoundsException; for example, 1 gives "sr_1500_kb".
        return CATALOG[id].sku;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload) {

        Log.i(TAG, "** onPurchaseStateChange");

        Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);

        if (developerPayload == null) {
            logProductActivity(itemId, purchaseState.toString());
        } else {
            // The payload goes on its own tab-indented line after the state.
            logProductActivity(itemId, purchaseState + "\n\t" + developerPayload);
        }

        if (purchaseState == Consts.PurchaseState.PURCHASED) {
            // Only PURCHASED adds an item; no state removes one, so the set never shrinks here.
            mOwnedItems.add(itemId);
        }

        // The listener runs after mOwnedItems is updated, so it already sees a new purchase in
        // getOwnedItems().
        purchaseListener.onPurchaseStateChange(purchaseState, itemId, quantity,
                                               purchaseTime, developerPayload);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {

        Log.i(TAG, "** onRequestPurchaseResponse");

        Log.d(TAG, request.mProductId + ": " + responseCode);
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
            Log.i(TAG, "purchase was successfully sent to server");
            logProductActivity(request.mProductId, "sending purchase request");
        } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
            Log.i(TAG, "user canceled purchase");
            logProductActivity(request.mProductId, "dismissed purchase dialog");
        } else {
            Log.i(TAG, "purchase failed");
            logProductActivity(request.mProductId, "request purchase returned " + responseCode);
        }

        purchaseListener.onRequestPurchaseResponse(request, responseCode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode) {


        Log.i(TAG, "** onRestoreTransactionsResponse");

        if (responseCode == Consts.ResponseCode.RESULT_OK) {
            Log.d(TAG, "completed RestoreTransactions request");
            // Update the shared preferences so that we don't perform
            // a RestoreTransactions again.
            SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            // The flag is written only after a successful restore, so after an error the next
            // onBillingSupported(true) requests the restore again.
            edit.putBoolean(DB_INITIALIZED, true);
            // commit() writes synchronously before returning, so a later restoreDatabase() sees
            // the flag.
            edit.commit();
        } else {
            Log.d(TAG, "RestoreTransactions error: " + responseCode);
        }
    }

    /**
     * If the database has not been initialized, we send a
     * RESTORE_TRANSACTIONS request to get the list of purchased items
     * for this user. We do not want to do this on every startup, rather, we want to do
     * only when the database needs to be initialized.
     */
    private void restoreDatabase() {
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        // The default of false makes the first run, or one with cleared preferences, request a
        // restore.
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        if (!initialized) {
            billingService.restoreTransactions();
        }
    }

    /**
     * Logs the given product activity.
     */
    private void logProductActivity(String product, String activity) {
        Log.i(TAG, "[logProductActivity] product:"+product+" | activity:"+activity);
    }


    /*
     * Purchase observer lifecycle hooks
     */
    public void onObserverStart() {
        // This pairs with the unregister in onObserverStop, so start and stop calls should be
        // balanced.
        ResponseHandler.register(this);
        // Every start reloads the owned items from the database on a new thread.
        initializeOwnedItems();
    }


    public void onObserverStop() {
        ResponseHandler.unregister(this);
    }

    public void onObserverDestroy() {
        // The database is closed and the service unbound, so this observer should not be used
        // again after this call.
        purchaseDatabase.close();
        Log.i(TAG, "purchaseDatabase closed!");
        billingService.unbind();
        Log.i(TAG, "billingService unbound!");
    }


    /**
     * Creates a background thread that reads the database and initializes the
     * set of owned items.
     */
    private void initializeOwnedItems() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInitializeOwnedItems();
            }
        }).start();
    }

    /**
     * Reads the set of purchased items from the database in a background thread
     * and then adds those items to the set of owned items in the main UI
     * thread.
     */
    private void doInitializeOwnedItems() {
        Cursor cursor = purchaseDatabase.queryAllPurchasedItems();
        // With no cursor nothing is loaded, and mOwnedItems keeps whatever it already holds.
        if (cursor == null) {
            return;
        }

        // Rows are collected in a local set so the background thread never touches mOwnedItems;
        // the merge into mOwnedItems happens on the handler's thread.
        final Set<String> ownedItems = new HashSet<String>();
        try {
            int productIdCol = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {
                String productId = cursor.getString(productIdCol);
                ownedItems.add(productId);
            }
        } finally {
            // The cursor is closed even when getColumnIndexOrThrow throws because the "_id" column
            // is missing.
            cursor.close();
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Items are added, never replaced, so repeated starts only grow the set.
                mOwnedItems.addAll(ownedItems);
            }
        });
    }

}

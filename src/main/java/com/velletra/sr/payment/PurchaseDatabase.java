package com.velletra.sr.payment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The items bought, one row a product: _id is the product id, quantity how many are owned.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final String PURCHASED_ITEMS_TABLE = "purchased";

	private final SQLiteOpenHelper helper;

	public PurchaseDatabase(Context context) {
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE
						+ " (_id TEXT PRIMARY KEY, quantity INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public Cursor queryAllPurchasedItems() {
		return helper.getReadableDatabase().query(PURCHASED_ITEMS_TABLE, null, null, null, null,
				null, null);
	}

	/**
	 * A purchase adds one to the product's quantity and a refund takes one off; a cancel leaves it.
	 * Returns the quantity now owned.
	 */
	public synchronized int updatePurchase(String productId, Consts.PurchaseState state) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int quantity = 0;
		Cursor c = db.query(PURCHASED_ITEMS_TABLE, new String[] { "quantity" }, "_id = ?",
				new String[] { productId }, null, null, null);
		try {
			if (c.moveToFirst())
				quantity = c.getInt(0);
		} finally {
			c.close();
		}
		if (state == Consts.PurchaseState.PURCHASED)
			quantity++;
		else if (state == Consts.PurchaseState.REFUNDED)
			quantity = Math.max(0, quantity - 1);
		ContentValues values = new ContentValues();
		values.put("_id", productId);
		values.put("quantity", quantity);
		db.replace(PURCHASED_ITEMS_TABLE, null, values);
		return quantity;
	}

	public void close() {
		helper.close();
	}
}

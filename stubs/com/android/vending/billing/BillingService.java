package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play Store's billing service. It answers unpaid: billing is supported, but the
 * product catalog and the owned purchases are empty until a test's own call fills them, and it
 * never completes a purchase by itself.
 */
public class BillingService extends Service
{
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

	private static final int RESULT_OK = 0;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	/** Product id to price. */
	private final Map<String, String> mCatalog = new LinkedHashMap<String, String>();
	/** Purchase token to its product id, purchase data and signature. */
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

	/** A test's own call: a product that can be bought. */
	public void addProduct(String productId, String price)
	{
		mCatalog.put(productId, price);
	}

	/** A test's own call: an owned purchase, its data JSON (productId, purchaseToken) and signature. */
	public void addPurchase(String purchaseData, String signature) throws JSONException
	{
		JSONObject purchase = new JSONObject(purchaseData);
		mOwned.put(purchase.getString("purchaseToken"), new String[] { purchase.getString("productId"), purchaseData, signature });
	}

	private boolean isOwned(String productId)
	{
		for (String[] purchase : mOwned.values())
		{
			if (purchase[0].equals(productId))
				return true;
		}
		return false;
	}

	private static Bundle response(int code)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub()
	{
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type)
		{
			// Every API version and type is supported here; the real service answers
			// BILLING_UNAVAILABLE (3) for those it does not support.
			return RESULT_OK;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
		{
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			{
				if (mCatalog.containsKey(sku))
				{
					try
					{
						// Details hold only productId, type and price; the real service's JSON
						// also has title and description.
						details.add(new JSONObject().put("productId", sku).put("type", type).put("price", mCatalog.get(sku)).toString());
					}
					catch (JSONException e)
					{
					}
				}
			}
			Bundle bundle = response(RESULT_OK);
			bundle.putStringArrayList("DETAILS_LIST", details);
			return bundle;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			if (!mCatalog.containsKey(sku))
				return response(RESULT_ITEM_UNAVAILABLE);
			if (isOwned(sku))
				return response(RESULT_ITEM_ALREADY_OWNED);
			Intent purchase = new Intent(PURCHASE_ACTION).putExtra("productId", sku);
			Bundle bundle = response(RESULT_OK);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this, 0, purchase, PendingIntent.FLAG_UPDATE_CURRENT));
			return bundle;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			ArrayList<String> skus = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			// All owned purchases come back in one page, and the type and the continuation token
			// are ignored; the real service filters by type and pages with
			// INAPP_CONTINUATION_TOKEN.
			for (String[] purchase : mOwned.values())
			{
				skus.add(purchase[0]);
				data.add(purchase[1]);
				signatures.add(purchase[2]);
			}
			Bundle bundle = response(RESULT_OK);
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE", signatures);
			return bundle;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
		{
			return mOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
}

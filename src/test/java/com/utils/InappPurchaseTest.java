/*
 * Tests InappPurchase against the harness's billing service, into which each test adds products
 * and owned purchases, and checks prices, consumption, purchase verification and restore through
 * the native callback log. useTestKey puts a freshly generated RSA public key into InappPurchase's
 * CODE_ fields and initialises it again, so purchases signed by sign pass verification. A test
 * that skips it keeps the existing key and sees verification fail. Purchase results come in
 * through onActivityResult with request code 1001, the code that startPurchase is seen to use.
 */
package com.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.IInAppBillingService;
import com.belrelio.blocky_roads.GameHarness;

import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InappPurchaseTest extends GameHarness
{
	private static final String PACKAGE = "com.belrelio.blocky_roads";

	private KeyPair keys;

	/** The test's own key pair: its public half replaces the shipped placeholders. */
	private void useTestKey() throws Exception
	{
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		InappPurchase.CODE_1 = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		// The other CODE_ fields are emptied, so CODE_1 alone carries the key material.
		InappPurchase.CODE_2 = InappPurchase.CODE_3 = InappPurchase.CODE_4 = "";
		// init runs after the key fields change; idle() lets its queued work finish first.
		InappPurchase.getInstance().init(activity, PACKAGE);
		idle();
	}

	private String sign(String data) throws Exception
	{
		// SHA1withRSA over the raw bytes of the JSON, so it verifies against the public key set in
		// useTestKey.
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(data.getBytes());
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	private static String purchase(String productId)
	{
		// Minimal purchase JSON with a token derived from the product, so "coins" gets
		// token-coins.
		return "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"token-" + productId + "\"}";
	}

	private Intent boughtResult(String productId) throws Exception
	{
		String data = purchase(productId);
		// RESPONSE_CODE 0 with the purchase data and its signature forms a completed purchase
		// result.
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(data));
	}

	/** A purchase that the Play Store holds for the player, signed with the test's key. */
	private void own(String productId) throws Exception
	{
		billing.addPurchase(purchase(productId), sign(purchase(productId)));
	}

	private int owned()
	{
		try
		{
			// Queries the billing service directly (API version 3) for the inapp items still
			// owned; the tests use the count to see consumption.
			return IInAppBillingService.Stub.asInterface(billing.onBind(null)).getPurchases(3, PACKAGE, "inapp", null)
					.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size();
		}
		catch (RemoteException e)
		{
			throw new AssertionError(e);
		}
	}

	@Test
	public void withoutAPlayStoreBillingIsOffAndRestoreFails()
	{
		Intent bind = new Intent(BillingService.BIND_ACTION).setPackage("com.android.vending");
		// With nothing resolving the billing bind intent, a fresh InappPurchase reports billing as
		// disabled.
		shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(bind, "com.android.vending");
		InappPurchase noStore = new InappPurchase();
		noStore.init(activity, PACKAGE);
		idle();
		assertFalse(noStore.isGoogleIAPEnabled());

		noStore.restorePurchases();
		// Restore then ends with an empty list and code 1.
		assertEquals("restoreCompleteCallback([], 1)", awaitNative("restoreCompleteCallback"));
	}

	@Test
	public void productDataGivesPricesAndConsumesOwnedConsumables() throws Exception
	{
		useTestKey();
		billing.addProduct("no_ads", "$1.99");
		billing.addProduct("coins", "$0.99");
		own("coins");
		assertTrue(InappPurchase.getInstance().isGoogleIAPEnabled());

		InappPurchase.getInstance().requestProductData(new String[] { "no_ads" }, new String[] { "coins" });
		// requestProductData consumes the owned consumable off the test thread, so waitFor polls
		// until nothing is owned.
		assertTrue(waitFor(() -> owned() == 0));
		assertEquals("$1.99", InappPurchase.getInstance().getItemPrice("no_ads"));
		assertEquals("$0.99", InappPurchase.getInstance().getItemPrice("coins"));
		assertTrue(InappPurchase.getInstance().isConsumableItem("coins"));
		assertFalse(InappPurchase.getInstance().isConsumableItem("no_ads"));
	}

	@Test
	public void aVerifiedPurchaseCompletes() throws Exception
	{
		useTestKey();
		billing.addProduct("no_ads", "$1.99");
		InappPurchase.getInstance().startPurchase("no_ads");
		idle();
		// startPurchase launches the buy intent sender with request code 1001.
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

		activity.onActivityResult(1001, Activity.RESULT_OK, boughtResult("no_ads"));
		assertEquals("purchaseCompleteCallback(no_ads)", awaitNative("purchase"));

		controller.pause().stop().destroy();
		// Destroying the activity must not repeat the purchase callback, so exactly one purchase
		// entry is logged.
		assertEquals(1, settledNativeLog().stream().filter(m -> m.startsWith("purchase")).count());
	}

	@Test
	public void aVerifiedConsumableIsConsumedThenCompletes() throws Exception
	{
		useTestKey();
		billing.addProduct("coins", "$0.99");
		InappPurchase.getInstance().requestProductData(new String[0], new String[] { "coins" });
		assertTrue(waitFor(() -> InappPurchase.getInstance().isConsumableItem("coins")));

		own("coins");
		activity.onActivityResult(1001, Activity.RESULT_OK, boughtResult("coins"));
		assertEquals("purchaseCompleteCallback(coins)", awaitNative("purchase"));
		// Completing the purchase of an owned consumable consumes it, leaving nothing owned.
		assertEquals(0, owned());
	}

	@Test
	public void theShippedKeyFailsEveryPurchase() throws Exception
	{
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		InappPurchase.getInstance().setNativeInit();
		activity.onActivityResult(1001, Activity.RESULT_OK, boughtResult("no_ads"));
		// The result is signed with a new key pair that InappPurchase does not hold, so
		// verification fails with code 2.
		assertEquals("purchaseFailedCallback(2)", awaitNative("purchase"));
	}

	@Test
	public void anAlreadyOwnedItemIsCheckedAgainstTheOwnedList() throws Exception
	{
		useTestKey();
		billing.addProduct("no_ads", "$1.99");
		own("no_ads");
		InappPurchase.getInstance().startPurchase("no_ads");
		// Buying an item that is already owned completes from the owned list, with no activity
		// result.
		assertEquals("purchaseCompleteCallback(no_ads)", awaitNative("purchase"));
	}

	@Test
	public void restoreGivesTheOwnedItemsOrNone() throws Exception
	{
		useTestKey();
		InappPurchase.getInstance().restorePurchases();
		// With billing on but nothing owned, restore gives an empty list and code 2, unlike code 1
		// without billing.
		assertEquals("restoreCompleteCallback([], 2)", awaitNative("restoreCompleteCallback"));

		own("no_ads");
		InappPurchase.getInstance().restorePurchases();
		idle();
		drainGLThread();
		// Index 1 is the second restore's entry, which lists the owned no_ads with code 0.
		assertEquals("restoreCompleteCallback([no_ads], 0)", nativeLog().get(1));
	}
}

/*
 * Connects a cocos2d-x game to the Google Play in-app billing service (AIDL version 3) and reports
 * each outcome to native code. init binds the store's billing service, and the connection
 * callbacks set isIAPSupported. requestProductData then fills itemInfos with prices and consumable
 * flags and loads owned purchases. startPurchase opens the buy screen, whose result returns
 * through onActivityResult. There the RSA signature on the purchase JSON is checked, and the item
 * is either consumed or reported complete. Every result reaches native code through the *JavaCB
 * helpers, which post to the GL thread. The singleton keeps the service, activity, package name
 * and last item id between these calls.
 */
package com.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class InappPurchase {
	/**
	 * These four pieces are joined in order by init to build the Base64 public key, so they must
	 * be assigned before init runs.
	 */
	public static String CODE_1 = "";
	public static String CODE_2 = "";
	public static String CODE_3 = "";
	public static String CODE_4 = "";
	
	
	/**
	 * Rebuilt by init from CODE_1 to CODE_4, and decoded again by generatePublicKey on every
	 * verification.
	 */
	private String BASE_64_ENCODED_PUBLIC_KEY = "";
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	/**
	 * Because this is final and false, _log never writes anything.
	 */
	private final boolean mDebugMode = false;
	
	public final static int IAP_VERSION = 3;
	public static final int BUY_REQUEST_CODE = 1001;
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public final static String RESPONSE_BUY_INTENT = "BUY_INTENT";
	/**
	 * These match the Play billing response codes; the getters below return -999 for a code of
	 * unexpected type, which matches none of them.
	 */
	public final static int BILLING_RESPONSE_RESULT_OK = 0;
	public final static int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public final static int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public final static int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public final static int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	public final static int BILLING_RESPONSE_RESULT_ERROR = 6;
	public final static int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public final static int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	
	/**
	 * Values passed as the failedFlag argument of the native purchaseFailedCallback.
	 */
	private static final int PURCHASE_SUCCESS = 0;
	private static final int PURCHASE_CANCELLED_BY_USER = 1;
	private static final int PURCHASE_FAILED = 2;
	
	/**
	 * One product returned by getSkuDetails: its id, the store's formatted price text, and whether
	 * requestProductData listed it as consumable.
	 */
	private class ItemInfo {
		public String ID;
		public String mPrice;
		public boolean mIsConsumable;
		
		public ItemInfo(String _id, String _price, boolean _isConsumable) {
			ID = _id;
			mPrice = _price;
			mIsConsumable = _isConsumable;
		}
	}
	
	/**
	 * Only requestProductData fills this list. getItemPrice and isConsumableItem scan it in order
	 * and take the first matching id.
	 */
	private ArrayList<ItemInfo> itemInfos = new ArrayList<ItemInfo>();
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn = null;
	private Activity mActivity = null;
	private String packageName = "";
	/**
	 * Set after a successful getBuyIntent and cleared by onActivityResult or onDestroy; if it is
	 * still set, onDestroy reports a cancel.
	 */
	private boolean mIsStartPurchase = false;
	/**
	 * Volatile because the service connection callbacks write it on the main thread while the
	 * requestProductData worker thread polls it.
	 */
	private volatile boolean isIAPSupported = false; 
	/**
	 * Set by setNativeInit. Only purchaseFailedJavaCB checks it before calling native code.
	 */
	private volatile static boolean sNativeInitialized = false;
	private static InappPurchase _instance = null;
	/**
	 * Ids of verified non-consumable purchases found by getPurchasedItems; cleared whenever a
	 * query starts without a continuation token.
	 */
	private ArrayList<String> purchasedItems = new ArrayList<String>();
	/**
	 * Item id from startPurchase, kept until onActivityResult handles an ITEM_ALREADY_OWNED reply
	 * and clears it.
	 */
	private String lastPurchasedItemId = "";
	
	public InappPurchase() {
		BASE_64_ENCODED_PUBLIC_KEY = "";
	}
	
	private void _log(String _msg) {
		if(mDebugMode) {
			Log.i("Game", _msg);
		}
	}

	/**
	 * Returns null instead of throwing when the Base64 text or the X.509 key bytes are invalid;
	 * verify then catches the resulting exception and returns false.
	 */
	public static PublicKey generatePublicKey(String encodedPublicKey) {
		PublicKey key = null;
		try {
			byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
			key = keyFactory
					.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (Exception e) {
			Log.i("Game", "generatePublicKey - excep: " + e.toString());
		}
		
		return key;
	}
	
	/**
	 * Creates the shared instance lazily on the first call; later calls return the same object.
	 */
	public static InappPurchase getInstance() {
		if(_instance == null) {
			_instance = new InappPurchase();
		}
		return _instance;
	}
	
	/**
	 * A missing RESPONSE_CODE counts as OK, and a Long is narrowed to int. Any other type gives
	 * -999, which falls into the callers' failure branches.
	 */
	private int getResponseCodeFromBundle(Bundle bundle) {
		Object responseCode = bundle.get(RESPONSE_CODE);
		if (responseCode == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		else if (responseCode instanceof Integer) {
			return ((Integer)responseCode).intValue();
		}
		else if (responseCode instanceof Long) {
			return (int)((Long)responseCode).longValue();
		}
		else {
			return -999;
		}
	}
	
	/**
	 * Same mapping as getResponseCodeFromBundle, but read from the intent's extras, so the intent
	 * must carry extras.
	 */
	private int getResponseCodeFromIntent(Intent i) {
		Object responseCode = i.getExtras().get(RESPONSE_CODE);
		if (responseCode == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		else if (responseCode instanceof Integer) {
			return ((Integer)responseCode).intValue();
		}
		else if (responseCode instanceof Long) {
			return (int)((Long)responseCode).longValue();
		}
		else {
			return -999;
		}
	}
	
	/**
	 * Each *JavaCB helper posts to the cocos2d-x GL thread so the native callback runs there;
	 * without a Cocos2dxActivity the event is dropped.
	 */
	private void purchaseCanceledJavaCB() {
		if(Cocos2dxActivity.getActivity() != null) {
			Cocos2dxActivity.getActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					purchaseFailedCallback(PURCHASE_CANCELLED_BY_USER);
				}
			});
		}
	}
	
	
	private void purchaseCompleteJavaCB(final String id) {
		if(Cocos2dxActivity.getActivity() != null) {
			Cocos2dxActivity.getActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					purchaseCompleteCallback(id);
				}
			});
		}
	}
	
	private void purchaseFailedJavaCB() {
		if(Cocos2dxActivity.getActivity() != null) {
			Cocos2dxActivity.getActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// Failures that arrive before setNativeInit are dropped here, and this helper
					// is the only one with that check.
					if(sNativeInitialized) {
						purchaseFailedCallback(PURCHASE_FAILED);
					}
				}
			});
		}
	}
	
	private void restoreCompleteJavaCB(final String[] ids, final int resp) {
		if(Cocos2dxActivity.getActivity() != null) {
			Cocos2dxActivity.getActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					restoreCompleteCallback(ids, resp);
				}
			});
		}
	}
	
	/**
	 * Checks a SHA1withRSA signature over the bytes of the raw purchase JSON in the default
	 * charset. Any exception, such as bad Base64 or a null key, yields false.
	 */
	public static boolean verify(PublicKey publicKey, String signedData, String signature) {
		try {
			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes());
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return true;
			}

		} catch (Exception e) {
			Log.i("Game", "verify - excep: " + e.toString());
		}
		return false;
	}
	
	/**
	 * Runs the blocking consume call on a new thread. On OK, completion is reported only when
	 * cbNeed is set and an item id is given. An ERROR response reports failure only when an item
	 * id is given, and other response codes report nothing. A thrown exception reports failure.
	 */
	public void consumePurchase(final String purchaseToken, final String _itemId, final boolean cbNeed) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean consumeFailed = false;
				try {
					int consume = mService.consumePurchase(IAP_VERSION, packageName, purchaseToken);
					_log("consumePurchase was - " + _itemId + " resp: " + consume);
					switch (consume) {
					case BILLING_RESPONSE_RESULT_OK:
						_log("consumePurchase was ok@1 - " + _itemId);
						if(cbNeed && ((_itemId != null) && (_itemId != ""))) {
							_log("consumePurchase was ok@2 - " + _itemId);
							purchaseCompleteJavaCB(_itemId);
						}
						break;
					case BILLING_RESPONSE_RESULT_ERROR:
						consumeFailed = true;
						break;
					}
				} catch (Exception e) {
					_log("consumePurchase was failed: " + e.toString());
					consumeFailed = true;
					purchaseFailedJavaCB();
				}

				if (consumeFailed) {
					if (_itemId != null) {
						purchaseFailedJavaCB();
					}
				}
			}
		});

		thread.start();
	}
	
	/**
	 * Passes no item id, so neither a successful consume nor an ERROR response reaches native
	 * code.
	 */
	public void consumePurchase(final String purchaseToken, final boolean cbNeed) {
		consumePurchase(purchaseToken, null, cbNeed);
	}
	
	/**
	 * Returns an empty string for ids that requestProductData never loaded.
	 */
	public String getItemPrice(String _itemId) {
		String result = "";
		for(int i = 0; i < itemInfos.size(); i++) {
			ItemInfo item = itemInfos.get(i);
			if(item.ID.equals(_itemId)) {
				result = item.mPrice;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Pages through owned in-app purchases by recursing with each continuation token, and a null
	 * token starts a fresh pass. Entries without a valid signature are skipped. Verified
	 * consumables are consumed in the background without callbacks, and the rest are recorded. The
	 * result is true only when every page answered OK without an exception.
	 */
	public boolean getPurchasedItems(String _nextToken, boolean needNative) {
		boolean result = false;
		  try {
			  	if(_nextToken == null) {
			  		purchasedItems.clear();
			  	}
				Bundle ownedItems = mService.getPurchases(IAP_VERSION, packageName, "inapp", _nextToken);
				int response = getResponseCodeFromBundle(ownedItems);
				_log("getPurchasedItems: " + _nextToken + " resp: " + response);
				
				if (response == BILLING_RESPONSE_RESULT_OK) {
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
					String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
					
					PublicKey key = generatePublicKey(BASE_64_ENCODED_PUBLIC_KEY);
	    			for(int i = 0; i < purchaseDataList.size(); ++i) {
	    				String purchaseData = purchaseDataList.get(i);
	    				// When the signature list is missing or shorter, the extra data entries
	    				// get no signature and are skipped.
	    				String dataSignature = (signatureList != null && i < signatureList.size()) ? signatureList.get(i) : null;
	    				if(dataSignature == null || !verify(key, purchaseData, dataSignature)) {
	    					_log("getPurchasedItems - signature verification failed");
	    					continue;
	    				}
	    				JSONObject jo = new JSONObject(purchaseData);
	    				if(jo != null) {
		    				if(isConsumableItem(jo.getString("productId"))) {
		    					// cbNeed is false, so consuming an owned consumable here does not
		    					// report it to native code as bought.
		    					consumePurchase(jo.getString("purchaseToken"), jo.getString("productId"), false);
		    				} else {
		    					purchasedItems.add(jo.getString("productId"));
		    				}
	    				}
	    			}
	    			if(continuationToken != null) {
	    				result = getPurchasedItems(continuationToken, needNative);
	    			} else {
	    				result = true;
	    			}
				}
		  } catch (Exception e) {
			  _log("getPurchasedItems - " + e.toString());
		  }
		return result;
	}
	
	public ServiceConnection getServiceConnection() {
		return mServiceConn;
	}
	
	/**
	 * Blocking re-query for when the store says an item is already owned. It walks every page and
	 * returns true only for a correctly signed purchase of exactly this product id. A non-OK page,
	 * a missing list or any exception gives false.
	 */
	private boolean hasVerifiedPurchase(String _itemId) {
		String continuationToken = null;
		try {
			PublicKey key = generatePublicKey(BASE_64_ENCODED_PUBLIC_KEY);
			do {
				Bundle ownedItems = mService.getPurchases(IAP_VERSION, packageName, "inapp", continuationToken);
				if (getResponseCodeFromBundle(ownedItems) != BILLING_RESPONSE_RESULT_OK) {
					return false;
				}
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
				if (purchaseDataList == null || signatureList == null) {
					return false;
				}
				// Stops at the shorter list so each data entry is paired with the signature at the
				// same index.
				for (int i = 0; i < purchaseDataList.size() && i < signatureList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					if (verify(key, purchaseData, signatureList.get(i))
							&& _itemId.equals(new JSONObject(purchaseData).getString("productId"))) {
						return true;
					}
				}
				continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
			} while (continuationToken != null);
		} catch (Exception e) {
			_log("hasVerifiedPurchase - " + e.toString());
		}
		return false;
	}
	
	/**
	 * Must run before the other billing calls: it builds the key, stores the activity and package
	 * name, and binds the service. mService stays null until onServiceConnected fires, so earlier
	 * calls throw and end in the callers' catch blocks.
	 */
	public void init(Activity _activity, String _packageName) {
    	BASE_64_ENCODED_PUBLIC_KEY = CODE_1 + CODE_2 + CODE_3 + CODE_4;
		
		mActivity = _activity;
    	packageName = _packageName;
		_log("init IAPBilling...");
		mServiceConn = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
				isIAPSupported = false;
				_log("IAPBilling is not supported: " + IAP_VERSION);
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// An exception from isBillingSupported is swallowed and leaves the flag
					// unchanged.
					isIAPSupported = (mService.isBillingSupported(IAP_VERSION, packageName, "inapp") == BILLING_RESPONSE_RESULT_OK);
					_log("IAPBilling is supported: " + IAP_VERSION);
				} catch (Exception e) { }
			}
		};
	
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Binds only when the Play Store package can handle the intent; otherwise billing stays
		// unsupported and mService stays null.
		List<ResolveInfo> list = mActivity.getPackageManager().queryIntentServices(serviceIntent, 0);
		if(list == null || list.isEmpty()) {
			isIAPSupported = false;
			_log("IAPBilling is not supported (no service available to handle that Intent): " + IAP_VERSION);
		}
		else {
			mActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Unknown ids count as non-consumable, so getPurchasedItems records them instead of consuming
	 * them.
	 */
	public boolean isConsumableItem(String _itemID) {
		boolean result = false;
		for(int i = 0; i < itemInfos.size(); i++) {
			ItemInfo item = itemInfos.get(i);
			if(item.ID.equals(_itemID)) {
				result = item.mIsConsumable;
				break;
			}
		}
		return result;
	}
	
	public boolean isGoogleIAPEnabled() {
		return isIAPSupported;
	}
	
	/**
	 * Handles only BUY_REQUEST_CODE results. For ITEM_ALREADY_OWNED, the store is re-queried for
	 * lastPurchasedItemId, and nothing is reported when no id is stored. Otherwise a RESULT_OK
	 * reply must carry signed purchase JSON. Consumables are then consumed and reported after the
	 * consume; other items are reported complete at once. A cancel with USER_CANCELED reports a
	 * cancel, and every other outcome reports failure.
	 */
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		if (requestCode == BUY_REQUEST_CODE) {
			mIsStartPurchase = false;
			if (data == null) {
				purchaseFailedJavaCB();
			} else {
				_log("onActivityResult@1 - " + resultCode);
				boolean isOk = false;

				int responseCode = getResponseCodeFromIntent(data);
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
				_log("onActivityResult@2 - " + responseCode + " " + purchaseData + " " + dataSignature);
				
				if(responseCode == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
					if(lastPurchasedItemId != null && !(lastPurchasedItemId.isEmpty())) {
						if(hasVerifiedPurchase(lastPurchasedItemId)) {
							purchaseCompleteJavaCB(lastPurchasedItemId);
						} else {
							purchaseFailedJavaCB();
						}
						lastPurchasedItemId = "";
					}
				} else {
					if (resultCode == Activity.RESULT_OK) {
						try {
							// Malformed purchase JSON makes this throw, and the catch reports the
							// purchase as failed.
							JSONObject jo = new JSONObject(purchaseData);
							if (jo != null) {
								String itemSKU = jo.getString("productId");
								PublicKey key = generatePublicKey(BASE_64_ENCODED_PUBLIC_KEY);
								isOk = verify(key, purchaseData, dataSignature);
	
								_log("try to purchase - " + isOk + " " + itemSKU);
								
								if (isOk) {
									if(isConsumableItem(itemSKU)) {
										consumePurchase(jo.getString("purchaseToken"), itemSKU, true);
										return;
									} else {
										purchaseCompleteJavaCB(itemSKU);
										return;
									}
								}
							}
						} catch (Exception e) { 
							_log("purchase failed - " + e.toString());
							purchaseFailedJavaCB();
							return;
						}
					} else {
						_log("purchase failed - " + resultCode);
						if(resultCode == org.cocos2dx.lib.Cocos2dxActivity.RESULT_CANCELED && responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED) {
							purchaseCanceledJavaCB();
							return;
						}
					}
					// Reached when the signature check failed, or when a non-OK result was not a
					// user cancel.
					if (! isOk) {
						purchaseFailedJavaCB();
					}
				}
			}
		}
	}
	
	/**
	 * Reports an unfinished purchase as canceled, then unbinds the connection. Exceptions are
	 * swallowed, such as unbinding a connection that was never bound.
	 */
	public void onDestroy() {
		_log("onDestroy()");
		try {
			if(mIsStartPurchase) {
				purchaseCanceledJavaCB();
			}
			
			mIsStartPurchase = false;
			if (getInstance().getServiceConnection() != null) {
				if(mActivity != null) {
					mActivity.unbindService(getInstance().getServiceConnection());
				}
			}
		} catch (Exception e) { }
	}
	
	public native void purchaseCompleteCallback(String itemID);
	public native void purchaseFailedCallback(int failedFlag);
	
	/**
	 * On a worker thread, waits for the connection to report billing support, then asks the store
	 * for details of every listed id. Each returned product is stored with its price and with a
	 * consumable flag taken from _consumableItems. Owned purchases are loaded last. Any exception,
	 * such as mService still being null, ends the thread silently.
	 */
	public void requestProductData(final String[] _items, final String[] _consumableItems) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int waitResult = 0;
					// Proceeds even without support. For example, if support arrives after 2.5 s
					// the loop exits on its third check; if it never arrives, the loop gives up
					// after ten one-second sleeps.
					while(waitResult < 10) {
						if(isIAPSupported) {
							break;
						}
						
						_log("requestProductData java waiting...");
						Thread.sleep(1000);
						waitResult++;
					}
					
					ArrayList<String> skuList = new ArrayList<String> ();
					
					int nCount = _items.length;
					
				    for (int i = 0; i < nCount; i++)
				    {
				    	skuList.add(_items[i]);
				    }
				    
				    nCount = _consumableItems.length;
				    for (int i = 0; i < nCount; i++)
				    {
				    	skuList.add(_consumableItems[i]);
				    }
				    
				    Bundle querySkus = new Bundle();
		            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		 
		            Bundle skuDetails = mService.getSkuDetails(IAP_VERSION, packageName, "inapp", querySkus);
		            if(getResponseCodeFromBundle(skuDetails) == BILLING_RESPONSE_RESULT_OK) {
		                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
		                for(String item : responseList) {
		                       JSONObject jo = new JSONObject(item);
		                       if(jo != null) {
		                    	   String itemID = jo.getString("productId");
		                    	   String itemPrice = jo.getString("price");
		                    	   _log("itemId: " + itemID + " " + itemPrice);
		                    	   
		                    	   boolean isConsumable = false;
		               			
		               			   for(int i = 0; i < _consumableItems.length; i++) {
		               				if(_consumableItems[i].equals(itemID)) {
		               					isConsumable = true;
		               					break;
		               				}
		               			   }
		               			   
		               			   // Appends without clearing, so calling this twice adds
		               			   // duplicates that the first-match lookups skip.
		               			   itemInfos.add(new ItemInfo(itemID, itemPrice, isConsumable));
		                       }
		                }
		                getPurchasedItems(null, false);
		            }
				} catch (Exception e) { }
			}
		});

		thread.start();
	}
	
	public native void restoreCompleteCallback(String[] ids, int resp);
	
	/**
	 * Runs the blocking purchase query on the UI thread and returns the recorded ids with a resp
	 * code. The code is 1 when the query failed, 2 when it succeeded with no non-consumable items,
	 * and 0 otherwise.
	 */
	public void restorePurchases() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean restore = getPurchasedItems(null, false);
					int resp = 0;
					if(!restore) {
						resp = 1;
					} else if (restore && (purchasedItems.size() == 0)) {
						resp = 2;
					}
					restoreCompleteJavaCB(purchasedItems.toArray(new String[purchasedItems.size()]), resp);
				} catch (Exception e) {
					_log("restore - excp: " + e.toString());
					purchaseFailedJavaCB();
				}
			}
		});
	}
	
	public void setNativeInit() {
		sNativeInitialized = true;
		_log("setNativeInit");
	}
	
	/**
	 * Requests a buy intent on the UI thread and launches the store's purchase screen; the result
	 * comes back through onActivityResult. An already-owned item is settled by a signed-purchase
	 * lookup. Any other non-OK code or exception reports failure.
	 */
	public void startPurchase(final String _itemId) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Bundle buyIntentBundle = mService.getBuyIntent(IAP_VERSION, packageName, _itemId, "inapp", "");
					int buyResponse = getResponseCodeFromBundle(buyIntentBundle);
					_log("startPurchase@1 - " + _itemId + " " + buyResponse);
					
					// Stores an id only when none is held, so a later call does not overwrite one
					// still pending.
					if(lastPurchasedItemId.isEmpty()) {
						lastPurchasedItemId = _itemId;
					}
					
					if (buyResponse == BILLING_RESPONSE_RESULT_OK) {
						mIsStartPurchase = true;
						_log("startPurchase@2 - " + _itemId);
						PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
						_log("startPurchase@3 - " + _itemId + " " + ((pendingIntent == null) ? "true" : "false"));
						mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), BUY_REQUEST_CODE, new Intent(), 0, 0, 0);
						 _log("startPurchase@4 - " + _itemId);
					} else {
						switch (buyResponse) {
						case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
							if(hasVerifiedPurchase(_itemId)) {
								purchaseCompleteJavaCB(_itemId);
							} else {
								purchaseFailedJavaCB();
							}
							break;
						default:
							purchaseFailedJavaCB();
						}
					}
				} catch (Exception e) {
					_log("startPurchase - excep: " + e.toString());
					purchaseFailedJavaCB();
				}
			}
		});
	}
}

/*
 * Connects to Google Play Billing to sell and verify a single in-app product, and records the
 * outcome as a boolean in the default SharedPreferences, keyed by that product id.
 * checkAndApplyVersionChanges and buyPremium both check the network first. When the static
 * billingServiceConnected flag is false they connect through establishConnection, then either
 * query owned purchases or fetch the product details and start the purchase flow. Purchase results
 * from both paths end in handlePurchaseStatus, which sets the flag, acknowledges new purchases and
 * reports through a CheckLicenseCallback or a toast. The PayCallback given to buyPremium is held
 * in globalPayCallback until applyPaidChangesToApp or a connection failure clears it.
 */
package com.melvitix.software.branenia.business;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.service.CheckConnectionCallback;
import com.melvitix.software.branenia.service.CheckLicenseCallback;
import com.melvitix.software.branenia.service.PayCallback;
import com.melvitix.software.branenia.util.AndroidGuiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles Google Play billing for the premium version of the app.
 */
public class BillingAgent {


	/**
	 * Product id sent to Play, also used as the SharedPreferences key for the premium flag.
	 */
	private static String BRANENIA_PREMIUM_PRODUCT_ID = "branenia.software.reluctant.com.paid";
	private final BillingClient billingClient;
	/**
	 * Static and volatile, so all instances share one connection state written from billing
	 * callbacks; false makes the next check or purchase reconnect first.
	 */
	private static volatile boolean billingServiceConnected = false;
	/**
	 * Set by buyPremium and consumed by applyPaidChangesToApp, which runs later from the purchases
	 * listener.
	 */
	private PayCallback globalPayCallback = null;

	public BillingAgent(final Activity mainactivity){
		billingClient =  createBillingClient(mainactivity);
	}

	/**
	 * Called from the constructor while the final field is still unassigned, so the read below
	 * sees null and a new client is built. The listener it installs receives every result of a
	 * launched purchase flow.
	 */
	private BillingClient createBillingClient(final Activity activity)  {
		BillingClient billingClient = this.billingClient;
		if(billingClient == null){
			PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
				@Override
				public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

					// OK or ITEM_ALREADY_OWNED with a purchase list goes to handlePurchaseStatus
					// with no check callback, so outcomes are shown as toasts. A null list on
					// those codes is treated as already owned.
					if ( hasValidBillingResponseData(billingResult)) {
						if(purchases != null) {
							handlePurchaseStatus(purchases, activity, null);
						} else {
							AndroidGuiUtil.displayMessage(activity, activity.getString(R.string.item_already_owned), Toast.LENGTH_LONG);
						}
					} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
						Log.i("createBillingClient", activity.getString(R.string.user_cancelled_billing_request));
					} else if (hasNetworkOrBillingAccessProblem(billingResult)) {
						AndroidGuiUtil.displayMessage(activity, activity.getString(R.string.failed_connect_google_billing), Toast.LENGTH_LONG);
					}else {
						// Any other code is shown with the numeric response code appended to the
						// generic failure text.
						AndroidGuiUtil.displayMessage(activity, activity.getString(R.string.general_purchase_failed) + billingResult.getResponseCode(), Toast.LENGTH_LONG);
					}

				}
			};
			// enablePendingPurchases allows purchases to arrive in PENDING state, which
			// handlePurchaseStatus handles separately.
			return BillingClient.newBuilder(activity.getApplicationContext()).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
		} else {
			return billingClient;
		}
	}

	private boolean hasNetworkOrBillingAccessProblem(BillingResult billingResult) {
		return billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED || // not connected to Google Play Store
				billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT ||	//request to Google Play timed out
				billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE ||	//network connection is down
				billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE; //customer/device not eligable for Google Play
	}

	/**
	 * False when there is no active network, so callers report failure without contacting Play.
	 */
	private boolean isNetworkConnected(Activity mainactivity) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mainactivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
	}


	private boolean hasValidBillingResponseData(BillingResult billingResult) {
		return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
				|| billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
	}

	/**
	 * Each purchase in the list writes the flag in turn, so every entry can trigger callback
	 * results and the last write is the one kept. Only the matching product in PURCHASED state
	 * turns premium on; PENDING, any other state and other products store false.
	 */
	private void handlePurchaseStatus(List<Purchase> purchases, Activity context, CheckLicenseCallback checkCallback) {
		if(purchases != null && purchases.size() > 0){
			for(Purchase purchase : purchases) {
				if (hasMatchingBraneniaPremiumSku(purchase) ) {
					if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
						// The paid flag is stored before acknowledging, so the app unlocks even if
						// the asynchronous acknowledgement later fails, which is only logged.
						applyPaidChangesToApp(context);
						if(!purchase.isAcknowledged()){
							acknowledgePurchase(purchase);
						}
						if (checkCallback != null) {
							checkCallback.checkSuccessful(true);
						}else {
							// A null callback is what the purchase listener passes, so the user is
							// told with a toast instead.
							AndroidGuiUtil.displayMessage(context, context.getString(R.string.purchase_completed), Toast.LENGTH_LONG);
						}
					} else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING )  {
						Log.w("handlePurchaseStatus", "Purchased pending, inform user....");
						setSharedPreferenceVersionStatus(context, false);
						if (checkCallback != null) {
							checkCallback.purchaseIsPending();
						} else {
							AndroidGuiUtil.displayMessage(context, context.getString(R.string.purchase_is_pending), Toast.LENGTH_LONG);
						}
					} else {
						applyFreeChangesToApp(context, checkCallback);
					}
				} else {
					applyFreeChangesToApp(context, checkCallback);
				}
			}
		} else {
			// The callback is withheld here so an empty result gives exactly one callback,
			// noPurchase, rather than checkSuccessful(false) as well.
			applyFreeChangesToApp(context, null);
			if (checkCallback != null) {
				checkCallback.noPurchase();
			}
		}

	}

	/**
	 * Acknowledges the purchase if it has not been acknowledged yet.
	 */

	private void acknowledgePurchase(Purchase purchase) {
		// Play Billing expects purchases to be acknowledged; the result arrives asynchronously and
		// is only logged.
		if(!purchase.isAcknowledged()) {
			AcknowledgePurchaseParams acknowledgePurchaseParams =
					AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();
			billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {

				@Override
				public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						Log.i("acknowledgePurchase", "Purchase has been acknowledged");
					} else {
						Log.e("acknowledgePurchase", "Failed to acknowledge");
					}
				}
			});
		}
	}

	private boolean hasMatchingBraneniaPremiumSku(Purchase purchase) {
		// getSkus lists the product ids in the purchase; a null purchase counts as no match.
		return purchase != null && purchase.getSkus().contains(getBraneniaPremiumProductId());
	}

	private void applyFreeChangesToApp(Activity context, CheckLicenseCallback checkCallback) {
		setSharedPreferenceVersionStatus(context, false);
		if (checkCallback != null) {
			checkCallback.checkSuccessful(false);
		}
	}

	/**
	 * Stores true. When a purchase was started through buyPremium, it notifies that callback only
	 * if the settings screen is showing, and the cast requires the activity to be MainActivity.
	 * The callback is cleared either way, so a later listener call cannot reuse it.
	 */
	private void applyPaidChangesToApp(Activity context) {
		setSharedPreferenceVersionStatus(context, true);

		if (globalPayCallback != null) {
			NavigationController navigationController = ((MainActivity) context).getNavigationController();
			if (navigationController.getCurrentFragment().equals(NavigationController.NavigationName.SHOWSETTINGS)) {
				globalPayCallback.paymentSuccess(true);
			}
		}
		globalPayCallback = null;
	}

	private void setSharedPreferenceVersionStatus(Activity context, boolean isOn){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// apply writes to disk in the background, while the in-memory preference value changes at
		// once.
		editor.putBoolean(getBraneniaPremiumProductId(), isOn);
		editor.apply();
	}

	/**
	 * Queries details for the one product and starts the flow only if the first entry matches its
	 * id; the decision rests on the list alone, not the response code. Otherwise the given
	 * callback gets false.
	 */
	private void launchBillingFlow(Activity mainactivity, final PayCallback payCallback) {
		SkuDetailsParams.Builder purchaseParameters = createPurchaseParameters(new ArrayList<String>());
		billingClient.querySkuDetailsAsync( purchaseParameters.build(), new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				if (skuDetailsList != null && skuDetailsList.size() >= 1 && skuDetailsList.get(0).getSku().equals(getBraneniaPremiumProductId()) ) {
					BillingFlowParams flowParams = BillingFlowParams.newBuilder()
							.setSkuDetails(skuDetailsList.get(0))
							.build();
					billingClient.launchBillingFlow(mainactivity, flowParams);
				} else {
					Log.w("launchBillingFlow", mainactivity.getString(R.string.no_sku_found) );
					payCallback.paymentSuccess(false);
				}
			}
		});
	}

	/**
	 * Appends the product id to the passed list and asks for the in-app product type.
	 */
	private SkuDetailsParams.Builder createPurchaseParameters(List<String> skuList) {
		skuList.add(getBraneniaPremiumProductId());
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		return params;
	}

	/**
	 * Without network the callback gets false and the connection flag is cleared, so the next call
	 * reconnects.
	 */
	private void checkLicense(final Activity mainactivity, final CheckLicenseCallback checkCallback ) {
		if(isNetworkConnected(mainactivity)) {
			if(!billingServiceConnected) {
				establishConnection(new CheckConnectionCallback() {
					@Override
					public void hasActiveBillingConnection(boolean hasConnection) {
						if(hasConnection) {
							checkAndApplyPurchases(mainactivity, checkCallback);
						} else {
							checkCallback.checkSuccessful(false);
						}
					}
				});
			} else {
				checkAndApplyPurchases(mainactivity, checkCallback);
			}

		} else {
			checkCallback.checkSuccessful(false);
			billingServiceConnected = false;
		}
	}

	public static String getBraneniaPremiumProductId() {
		return BRANENIA_PREMIUM_PRODUCT_ID;
	}

	/**
	 * queryPurchases returns synchronously from the client. A null result stores false, and any
	 * exception reports false without touching the stored flag.
	 */
	private void checkAndApplyPurchases(Activity context, CheckLicenseCallback checkLicenseCallback) {
		try {
			Purchase.PurchasesResult purchasesResult = this.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
			if(purchasesResult != null) {
				handlePurchaseStatus(purchasesResult.getPurchasesList(), context, checkLicenseCallback);
			} else {
				applyFreeChangesToApp(context, checkLicenseCallback);
			}
		}catch (Exception e) {
			Log.e("checkAndApplyPurchases", "Failed to get purchase list, cannot validate status");
			checkLicenseCallback.checkSuccessful(false);
		}
	}

	/**
	 * Records the setup result in the shared flag before calling back; a later disconnect only
	 * clears the flag, with no callback.
	 */
	private void establishConnection(final CheckConnectionCallback callback) {
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
					billingServiceConnected = true;
					callback.hasActiveBillingConnection(true);
				} else {
					billingServiceConnected = false;
					callback.hasActiveBillingConnection(false);
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
				billingServiceConnected = false;
			}
		});
	}

	public void checkAndApplyVersionChanges(final Activity mainactivity, final CheckLicenseCallback checkCallback) {
		checkLicense(mainactivity, checkCallback);
	}

	/**
	 * The callback is stored first so both failure branches below and the later purchase listener
	 * can reach it; each failure reports false and clears it.
	 */
	public void buyPremium(final Activity mainactivity, final PayCallback payCallback){
		this.globalPayCallback = payCallback;
		if(isNetworkConnected(mainactivity)) {

			if (!billingServiceConnected) {
				establishConnection(new CheckConnectionCallback() {
					@Override
					public void hasActiveBillingConnection(boolean hasConnection) {
						if (hasConnection) {
							launchBillingFlow(mainactivity, payCallback);
						} else {
							globalPayCallback.paymentSuccess(false);
							globalPayCallback = null;
						}
					}
				});
			} else {
				launchBillingFlow(mainactivity, payCallback);
			}
		} else {
			globalPayCallback.paymentSuccess(false);
			globalPayCallback = null;
		}
	}


}

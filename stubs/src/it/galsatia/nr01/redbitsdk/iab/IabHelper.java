// Stand-in for the SDK's in-app billing helper: no store is reached and nothing is ever paid. Set-up
// succeeds, the inventory holds no purchase, and a purchase flow ends unpaid with a failure
// result. Each answer is written to the log under the tag "IabHelper". The public key handed in
// is neither kept nor checked.
package it.galsatia.nr01.redbitsdk.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
		Log.i(TAG, "setup: " + result);
		listener.onIabSetupFinished(result);
	}

	public boolean ismAsyncInProgress() {
		return false;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
		Log.i(TAG, "query inventory: " + result + ", no purchases");
		listener.onQueryInventoryFinished(result, new Inventory());
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase of " + sku + " not paid.");
		Log.i(TAG, "purchase: " + result);
		listener.onIabPurchaseFinished(result, null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}

/*
 * Hosts the libGDX game view in an Android activity and gives the game, through
 * AnalyticsInterface, access to platform services: analytics events, Play Games sign-in and
 * leaderboards, AdMob ads and one remove-ads in-app purchase. onCreate builds the view, reads push
 * extras and starts billing setup, whose callback queries inventory. The startup query, restore
 * and purchase callbacks all finish the same way: they set removeAdsPurchased, save a preference
 * and send the REMOVE_ADS_PURCHASED local broadcast. A push URL caught in onCreate or onNewIntent
 * is held until the next onResume, and billing, sign-in and dialog work requested by the game is
 * posted to the UI thread.
 */
package com.brabevex.game.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.brabevex.game.Main;
import com.brabevex.utils.AnalyticsInterface;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;
import com.parse.codec.binary.Base64;

import it.galsatia.nr01.redbitsdk.RBAppConstants;
import it.galsatia.nr01.redbitsdk.RBApplication;
import it.galsatia.nr01.redbitsdk.RBRemoteConfig;
import it.galsatia.nr01.redbitsdk.RBUtils;
import it.galsatia.nr01.redbitsdk.admob.RBAdMobManager;
import it.galsatia.nr01.redbitsdk.basegameutils.GameHelper;
import it.galsatia.nr01.redbitsdk.iab.IabHelper;
import it.galsatia.nr01.redbitsdk.iab.IabResult;
import it.galsatia.nr01.redbitsdk.iab.Inventory;
import it.galsatia.nr01.redbitsdk.iab.Purchase;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidLauncher extends AndroidApplication implements GameHelper.GameHelperListener, AnalyticsInterface {
	/**
	 * Algorithm name shared by the key spec and the Mac instance in getDeveloperPayload; the two
	 * must match or mac.init fails.
	 */
	private final static String HMAC_ALGORITHM = "HmacSHA1";
	/**
	 * Local broadcast action sent whenever remove-ads ownership is confirmed; the intent carries
	 * no extras.
	 */
	public static final String REMOVE_ADS_PURCHASED = "REMOVE_ADS_PURCHASED";

    private static final int REQUEST_LEADERBOARD = 10001;
    /**
     * Passed to launchPurchaseFlow so mHelper.handleActivityResult can recognise the purchase
     * result in onActivityResult.
     */
    private static final int REQUEST_IAB = 10002;

	/**
	 * Set by checkForPushData and cleared by onResume before opening, so each push URL opens at
	 * most once.
	 */
	private boolean openUrl = false;
	private String urlToOpen;

	/**
	 * In-memory ownership flag that starts false on each launch and is set only by the billing
	 * callbacks; the saved preference is written here but never read back.
	 */
	private boolean removeAdsPurchased = false;

	/*
	IN APP BILLING
	 */
	IabHelper.QueryInventoryFinishedListener mRestorePurchasesListener = new IabHelper.QueryInventoryFinishedListener() {
		// Handles a user-requested restore. Unlike mGotInventoryListener, it shows a dialog for
		// every outcome: helper gone, query failure, restored or nothing found.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			RBUtils.debugLog("Query inventory finished.");

			// onDestroy nulls mHelper, and the query can complete after that.
			if (mHelper == null){
				alert("So sorry... There was a problem. Try again later.");
				return;
			}

			if (result.isFailure()) {
				RBUtils.debugLog("Failed to query inventory: " + result);
				alert("So sorry... We can't connect to Google Play Store.");
			}else {
				RBUtils.debugLog("Query inventory was successful.");
				// Only the first configured item ID is checked.
				Purchase removeAds = inventory.getPurchase(RBAppConstants.kIABItemsIDs[0]);

				removeAdsPurchased = (removeAds != null && verifyDeveloperPayload(removeAds));

				RBUtils.debugLog(removeAdsPurchased ? "User purchased remove ads" : "User didn't purchased remove ads");
				if (removeAdsPurchased){
					alert("Your in-app purchase has been restored!");

					// commit writes synchronously, so the flag is stored before the broadcast
					// reaches listeners.
					SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(AndroidLauncher.this).edit();
					prefs.putBoolean("removeAdsPurchased", true);
					prefs.commit();

					Intent intent = new Intent(REMOVE_ADS_PURCHASED);
					LocalBroadcastManager.getInstance(AndroidLauncher.this).sendBroadcast(intent);
				}else{
					alert("So sorry... but it seems there is nothing to restore");
				}
			}

		}
	};

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Silent startup query run from initIAB once setup succeeds. Failures only log. When no
		// purchase is found, the in-memory flag becomes false, but the saved preference is left as
		// it was.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			RBUtils.debugLog("Query inventory finished.");

			if (mHelper == null){
				return;
			}

			if (result.isFailure()) {
				RBUtils.debugLog("Failed to query inventory: " + result);
			}else {
				RBUtils.debugLog("Query inventory was successful.");
				Purchase removeAds = inventory.getPurchase(RBAppConstants.kIABItemsIDs[0]);

				removeAdsPurchased = (removeAds != null && verifyDeveloperPayload(removeAds));

				RBUtils.debugLog(removeAdsPurchased ? "User purchased remove ads" : "User didn't purchased remove ads");
				if (removeAdsPurchased){
					SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(AndroidLauncher.this).edit();
					prefs.putBoolean("removeAdsPurchased", true);
					prefs.commit();

					Intent intent = new Intent(REMOVE_ADS_PURCHASED);
					LocalBroadcastManager.getInstance(AndroidLauncher.this).sendBroadcast(intent);
				}
			}

		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Completes the flow started in purchaseRemoveAds. A failed result or a failed payload
		// check shows an alert and returns before any state changes. A successful purchase of
		// another SKU is logged but changes nothing.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			RBUtils.debugLog("Purchase finished: " + result + ", purchase: " + purchase);

			if (mHelper == null){
				return;
			}

			if (result.isFailure()) {
				RBUtils.debugLog("Error purchasing: " + result);
				alert("So sorry... the transaction cannot be completed");
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				RBUtils.debugLog("Error purchasing. Authenticity verification failed.");
				alert("Error purchasing. Authenticity verification failed.");
				return;
			}

			RBUtils.debugLog("Purchase successful.");

			if (purchase.getSku().equals(RBAppConstants.kIABItemsIDs[0])) {
				removeAdsPurchased = true;

				SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(AndroidLauncher.this).edit();
				prefs.putBoolean("removeAdsPurchased", true);
				prefs.commit();

				Intent intent = new Intent(REMOVE_ADS_PURCHASED);
				LocalBroadcastManager.getInstance(AndroidLauncher.this).sendBroadcast(intent);
			}
		}
	};
	private IabHelper mHelper;

	/*
    AdMob
    */
	private RBAdMobManager adMobManager;

	@Override
	protected void onCreate (Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The game view fills a FrameLayout rather than being set directly as the content view.
		FrameLayout layout = new FrameLayout(this);
		FrameLayout.LayoutParams formLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// The activity is passed to Main, which is how the game reaches the interface methods
		// below.
		View gameView = initializeForView(new Main(this), config);

		layout.addView(gameView);
		setContentView(layout);

		// A cold start from a notification carries the push payload in the launch intent;
		// onNewIntent covers an activity that is already running.
		Bundle extras = getIntent().getExtras();
		checkForPushData(extras);

		adMobManager = RBAdMobManager.getInstance(this);

		/*
		GAMES SDK
		 */
		if (gameHelper == null) {
			// Created only once per activity instance; setup(this) registers this activity as the
			// sign-in listener.
			gameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
			gameHelper.enableDebugLog(false);
		}
		gameHelper.setup(this);

		// Seeds defaults so config reads work before the fetch started in onResume completes.
		RBRemoteConfig rbRemoteConfig = RBRemoteConfig.getInstance(this);
		rbRemoteConfig.initDefaultsIfNeeded();

		/*
		IN APP PURCHASES
		 */
		initIAB();
	}

	@Override
	protected void onStart() {
		super.onStart();

		/*
		GOOGLE ANALYTICS
         */
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	/*
    ADMOB
     */
		adMobManager.displayBanner(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (openUrl && urlToOpen != null){
			// The URL is copied and both fields are cleared before opening, so returning from the
			// opened page does not open it again.
			String url = urlToOpen;
			openUrl = false;
			urlToOpen = null;
			RBUtils.openUrl(this, url);
		}

		adMobManager.onResume();
		// Remote config reload and the two RBUtils tasks run on every resume, not just the first.
		RBRemoteConfig.getInstance(this).loadRemoteConfig();
		new RBUtils.PopupCheckTask().execute(this);
		new RBUtils.InternalInterstitialTask().execute(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		adMobManager.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Pairs with gameHelper.onStart, which is called only from loginGameNetwork.
		gameHelper.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

        // Nulling the helper makes late billing callbacks exit through their mHelper == null
        // checks, and it sends every later activity result to GameHelper.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent data) {
		RBUtils.debugLog("onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// When billing consumes the result, GameHelper and the superclass never see it.
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
// not handled by in-app billing, so handle it ourselves
			gameHelper.onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the new extras are inspected; getIntent() keeps returning the original launch
		// intent.
		Bundle extras = intent.getExtras();
		checkForPushData(extras);
	}

	private void checkForPushData(Bundle b) {
		// The value must be a JSON string, for example {"url":"..."}, which sets openUrl. A
		// missing key, a payload without url, or bad JSON leaves the state unchanged, and a
		// JSONException is only logged.
		if (b != null && b.containsKey("com.parse.Data")) {
			try {
				String pushDataStr = b.getString("com.parse.Data");
				JSONObject pushData = new JSONObject(pushDataStr);
				if (pushData.has("url")) {
					openUrl = true;
					urlToOpen = pushData.getString("url");
				}
			}
			catch (JSONException e) {
				RBUtils.debugLog(e.getMessage());
			}
		}
	}

	private void initIAB(){
		// The billing public key is kept encoded and decoded at runtime by RBUtils.XORDecode,
		// using the same key string that getDeveloperPayload uses for its HMAC.
		final String kPk = RBUtils.XORDecode("eHp/engPcn17Aw0XWAoNdQoWAXd3aH13ICctdnJjC3R6LSt0IlR5diIwfXlFRTcUF3F9QhZSLUtaEAZXRW1dW0BRQltoAkpECSxfE1soLXh1CWtGQBZ6CC0AIAFWcVd2VQEAYCJjX2MJOHRMYVkaIyIXR1oEEScHDxcEKGFfaUoeXmBhSQ18RXsMURZzIDdIUQ8IRUd0VEcTTTBRfAFAXlhcVH8OXkZZGhl0fVZ0ETVXSVdKJxFWISwQEw1VU0tkR3RwTwUUQkdTXQQ/VSQie2ANZEVVX08aWV4HeVB6ZV9tXQl3I0QHfloISUAeQ1AkPHlJCwUKGiUPBA8UGmF8HFhwQmh/LmN8QzYJUWZZMlkFMldnZF1/ARAODnxZcXtkcB0LTAt5GX4oVABVAEkKLypKWwcODik1JiYWL3ZSd0pdRU9MSBBaanUtNyVxLCVRQk5EGnhxDVgxCgp/Clx3BHtRDXIOd1BTLQ5iS3dnMzBQCQVATjYrJyUWLVtfZ3J8Z0R/fHA0cnE=", "YOUR_PAYLOAD_KEY");

		mHelper = new IabHelper(this, kPk);
		mHelper.enableDebugLogging(false);
		RBUtils.debugLog("Starting IAB setup.");

		try {
			// Setup is asynchronous, so the inventory query starts only from its success callback.
			// An exception thrown while starting setup is logged and leaves mHelper non-null but
			// not set up.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					RBUtils.debugLog("IAB Setup finished.");

					if (!result.isSuccess()) {
						RBUtils.debugLog("Problem setting up in-app billing: " + result);
						return;
					}
					if (mHelper == null){
						return;
					}

					RBUtils.debugLog("IAB Setup successful. Querying inventory.");
					// IabHelper runs one async operation at a time; while a purchase or restore
					// holds it, this startup query is skipped.
					if (!mHelper.ismAsyncInProgress()) {
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				}
			});
		}
		catch (Exception e){
			RBUtils.debugLog("Exception in IAB setup: " + e.getMessage());
		}
	}

	/*
	GAMES SDK
	 */
	private GameHelper gameHelper;

	/**
	 * Both sign-in callbacks are empty; callers check isSignedIn instead.
	 */
	@Override
	public void onSignInFailed() {
	}

	@Override
	public void onSignInSucceeded() {
	}

	public boolean isSignedIn() {
		return gameHelper.isSignedIn();
	}

	@Override
	public void loginGameNetwork() {
		// Does nothing when already signed in. Otherwise a background thread waits 500 ms, then
		// calls gameHelper.onStart on the UI thread to begin connecting.
		if (!gameHelper.isSignedIn()) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
					}
					catch (InterruptedException e) {
						RBUtils.debugLog(e.getMessage());
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							gameHelper.onStart(AndroidLauncher.this);
						}
					});
				}
			};
			thread.start();
		}
	}

	@Override
	public void submitScore(int score) {
		// Scores are dropped without notice when signed out; only the first leaderboard ID is
		// used.
		if (isSignedIn()) {
			Games.Leaderboards.submitScore(gameHelper.getApiClient(), RBAppConstants.kLeaderboardsIDAndroid[0], score);
		}
	}

	@Override
	public void openLeaderboard() {
		if (isSignedIn()) {
			Intent intent = Games.Leaderboards.getLeaderboardIntent(gameHelper.getApiClient(), RBAppConstants.kLeaderboardsIDAndroid[0]);
			startActivityForResult(intent, REQUEST_LEADERBOARD);
		}
		else {
			// After sign-in completes, the leaderboard is not opened automatically; the caller
			// must ask again.
			signIn();
		}
	}

	public void signIn() {
		// The catch covers only posting the runnable, not exceptions thrown later inside run.
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gameHelper.beginUserInitiatedSignIn();
				}
			});
		}
		catch (Exception e) {
			RBUtils.debugLog("Log in failed: " + e.getMessage());
		}
	}

	public void signOut() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gameHelper.signOut();
				}
			});
		}
		catch (Exception e) {
			RBUtils.debugLog("Log out failed: " + e.getMessage());
		}
	}

	/**
	 * Track google analytics event
	 * @param category
	 * @param action
	 */
	@Override
	public void trackEvent(String category, String action) {
		// Requires the Application to be an RBApplication, or the cast throws ClassCastException.
		Tracker t = ((RBApplication) getApplication()).getGlobalTracker();
		t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
	}

	/**
	 * IN APP PURCHASE
	 */
	@Override
	public void purchaseRemoveAds() {
		// Runs on the UI thread because alert builds a dialog and launchPurchaseFlow starts an
		// activity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RBUtils.debugLog("Purchasing remove ads");

				if (removeAdsPurchased){
					RBUtils.debugLog("Already purchased");
					alert("You have already purchased this item");
					return;
				}

				// The payload depends only on the item ID and the device, so the same device
				// always produces the same value.
				String payload = getDeveloperPayload(RBAppConstants.kIABItemsIDs[0]);

				// A request made while another billing operation is running is dropped with only a
				// log line.
				if (!mHelper.ismAsyncInProgress()) {
					mHelper.launchPurchaseFlow(AndroidLauncher.this, RBAppConstants.kIABItemsIDs[0], REQUEST_IAB, mPurchaseFinishedListener, payload);
				}
				else{
					RBUtils.debugLog("Async task in progress");
				}
			}
		});
	}

	@Override
	public void restorePurchases() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RBUtils.debugLog("Restore purchases");

				// When the item is already owned, the broadcast is sent again so listeners that
				// missed the earlier one can update.
				if (removeAdsPurchased){
					RBUtils.debugLog("Already purchased");
					alert("You have already purchased this item");

					Intent intent = new Intent(REMOVE_ADS_PURCHASED);
					LocalBroadcastManager.getInstance(AndroidLauncher.this).sendBroadcast(intent);
					return;
				}

				if (!mHelper.ismAsyncInProgress()) {
					mHelper.queryInventoryAsync(mRestorePurchasesListener);
				}
				else{
					RBUtils.debugLog("Async task in progress");
				}
			}
		});
	}

	private  String getDeveloperPayload( String product_id)
	{
		// The item ID, Build.SERIAL and Build.FINGERPRINT are joined with no separators.
		String data = product_id + android.os.Build.SERIAL + android.os.Build.FINGERPRINT;

		String computedMac = "";
		try {
			SecretKeySpec signingKey = new SecretKeySpec( "YOUR_PAYLOAD_KEY".getBytes("UTF-8"), HMAC_ALGORITHM);
			Mac mac = Mac.getInstance(HMAC_ALGORITHM);
			mac.init(signingKey);      byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));
			// HMAC-SHA1 yields 20 bytes, which Base64-encode to 28 characters. On any exception
			// the method returns the empty string.
			computedMac = new String(Base64.encodeBase64( rawHmac));
		}
		catch (Exception e) { }
		return computedMac;
	}

	private boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		// The payload is not checked; every purchase is accepted.
		return true;
	}

	private void alert(String message) {
		// Must be called on the UI thread; an OK button with a null listener just dismisses the
		// dialog.
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	@Override
	public void loadInterstitial(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adMobManager.loadInterstitial();
			}
		});
	}

	@Override
	public void displayInterstitial() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adMobManager.displayInterstitial();
			}
		});

	}

	@Override
	public void displayBanner(boolean atBottom){
		// Unlike the interstitial methods, banner calls go straight to adMobManager on the
		// caller's thread.
		adMobManager.displayBanner(atBottom);
	}

	@Override
	public void hideBanner(){
		adMobManager.hideBanner();
	}

	@Override
	public void openPromoGame(int index) {
		// Only index 0 maps to a store link; every other index is ignored.
		switch (index) {
			case 0:
				RBUtils.openUrl(this, "market://details?id=it.tinygames.just11");
				break;
			default:
				break;
		}
	}

	@Override
	public void requestAppExit(){
		RBUtils.debugLog("fork exit");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// "Yes" finishes only this activity; "No" dismisses the dialog and does nothing
				// else.
				new AlertDialog.Builder(AndroidLauncher.this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("Quit?")
						.setMessage("Are you sure you want to quit the game?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}

						})
						.setNegativeButton("No", null)
						.show();
			}
		});
	}
}

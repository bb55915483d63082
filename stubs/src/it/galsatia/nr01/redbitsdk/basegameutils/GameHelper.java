// Stand-in for the SDK's game services sign-in helper: no sign-in service is reached. Starting or
// a user's sign-in connects at once and reports success to the listener; stopping disconnects.
// Each step is written to the log under the tag "GameHelper".
package it.galsatia.nr01.redbitsdk.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	public static final int CLIENT_GAMES = 0x01;
	private static final String TAG = "GameHelper";

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final GoogleApiClient apiClient = new GoogleApiClient();
	private GameHelperListener listener;
	private boolean signedIn = false;

	public GameHelper(Activity activity, int clientsToUse) {
	}

	public void enableDebugLog(boolean enabled) {
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	public void onStart(Activity activity) {
		connect();
	}

	public void onStop() {
		signedIn = false;
		Log.i(TAG, "disconnected");
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public void beginUserInitiatedSignIn() {
		connect();
	}

	public void signOut() {
		signedIn = false;
		Log.i(TAG, "signed out");
	}

	private void connect() {
		signedIn = true;
		Log.i(TAG, "signed in");
		listener.onSignInSucceeded();
	}
}

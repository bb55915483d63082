package com.brabevex.utils;

/**
 * The bridge from the game to the platform: game network, analytics, purchases and ads. The
 * Android launcher implements it and hands itself to Main.
 */
public interface AnalyticsInterface {
	void loginGameNetwork();

	void submitScore(int score);

	void openLeaderboard();

	void trackEvent(String category, String action);

	void purchaseRemoveAds();

	void restorePurchases();

	void loadInterstitial();

	void displayInterstitial();

	void displayBanner(boolean atBottom);

	void hideBanner();

	void openPromoGame(int index);

	void requestAppExit();
}

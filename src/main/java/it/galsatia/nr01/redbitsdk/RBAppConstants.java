package it.galsatia.nr01.redbitsdk;

public class RBAppConstants {
	/* In-app billing product ids: [0] removes the ads */
	public static final String[] kIABItemsIDs = { "YOUR_REMOVE_ADS_PRODUCT_ID" };

	/* Game services leaderboard ids: [0] the levels cleared */
	public static final String[] kLeaderboardsIDAndroid = { "YOUR_LEADERBOARD_ID" };
}

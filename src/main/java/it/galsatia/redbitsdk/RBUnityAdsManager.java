/*
 * Wraps the Unity Ads SDK as a process-wide singleton that initializes the SDK when it is created
 * and shows rewarded videos. SDK callbacks are relayed to the app as local broadcasts whose
 * actions are the public string constants. A finished, unskipped video sends its reward in the
 * float extra "reward". The context given to the first getInstance call must be an Activity,
 * because the constructor casts it.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class RBUnityAdsManager implements IUnityAdsListener{

	private Context context;
	private static RBUnityAdsManager mInstance= null;
	public static final String UnityAdsReward= "UnityAdsReward";
	public static final String UnityAdsFetchCompleted= "UnityAdsFetchCompleted";
	public static final String UnityAdsFetchFailed= "UnityAdsFetchFailed";

	private RBUnityAdsManager(Context context){
    this.context = context;
    // Registers this object as the SDK listener. A non-Activity context throws ClassCastException
    // here.
    UnityAds.init((Activity) context, "UNITY_ADS_GAME_ID", this);
	}

	/**
	 * Package-private; the first caller's context is the one used for broadcasts and alerts.
	 */
	static RBUnityAdsManager getInstance(Context context){

	    if(mInstance == null)
	    {
	            synchronized(RBUnityAdsManager.class)
	            {
	                    if(mInstance == null)
	                    {
	                            mInstance = new RBUnityAdsManager(context);
	                    }
	            }
	    }
	    return mInstance;
	}
	
	public boolean canShowAds()
	{
		RBUtils.debugLog("canShowAds: "+(UnityAds.canShow() && UnityAds.canShowAds()));
		// Both SDK checks must pass before a video can be shown.
		return UnityAds.canShow() && UnityAds.canShowAds();
	}
	
	public void showIncentVideo()
	{

		if(canShowAds())
		{
			UnityAds.show();
					
		}
		else
		{
			// When no video is available, an alert is shown instead of calling the SDK.
			RBUtils.displayAlert(context, "No more Videos for today", "Come back tomorrow!");
		}
	}

  /* Implementation of IUnityAdsListener interface */
	
	@Override
	public void onFetchCompleted() {
		RBUtils.debugLog("fetchcompleted");
		Intent intent= new Intent(UnityAdsFetchCompleted);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
	public void onFetchFailed() {
		RBUtils.debugLog("fetchfailed");
		Intent intent= new Intent(UnityAdsFetchFailed);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
	public void onShow() {
		
	}

	@Override
	public void onHide() {
		
	}

	@Override
	public void onVideoStarted() {
		
	}

	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
		if(!skipped)
		{
                    // Default reward, used when the key is not a number.
                    float numberOfCoins= 50;

                    try
                    {
                        // The reward key is read as a number. For example, "100" gives 100.0,
                        // while "abc" keeps 50.
                        numberOfCoins= Float.parseFloat(rewardItemKey);
                    }
                    catch(NumberFormatException e)
                    {
                    }

                    // A parsed zero is treated as missing, so "0" also yields 50.
                    if(numberOfCoins==0)
                        numberOfCoins= 50;

                    Intent intent= new Intent(UnityAdsReward);
                    intent.putExtra("reward", numberOfCoins);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

}

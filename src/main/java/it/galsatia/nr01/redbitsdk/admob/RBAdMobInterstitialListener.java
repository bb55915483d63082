/*
 * Relays interstitial ad events from the Google Mobile Ads SDK to debug logs and, for each shown
 * ad, reports at most once to the manager whether the user closed it or left the app through it.
 * onAdOpened arms a flag. Whichever of onAdClosed or onAdLeftApplication comes first clears it and
 * calls sendInterstitialInfo with false or true, so a later event sends nothing.
 */
package it.galsatia.nr01.redbitsdk.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import it.galsatia.nr01.redbitsdk.RBUtils;

public class RBAdMobInterstitialListener extends AdListener {

    private RBAdMobManager manager;

    /**
     * Set when an interstitial opens and cleared by the first close or leave event, so one opening
     * yields one report.
     */
    private boolean shouldSendInterstitialInfo = false;


    public RBAdMobInterstitialListener(RBAdMobManager manager) {
        this.manager = manager;
    }


    public void onAdLoaded() {
        RBUtils.debugLog("InterstitialAdLoaded");
    }

    public void onAdFailedToLoad(int errorCode) {
        String reason = "InterstitialAdFailedToLoad (" + getErrorReason(errorCode) + ")";
        RBUtils.debugLog(reason);
    }


    public void onAdClosed() {
        RBUtils.debugLog("InterstitialAdClosed");

        if (shouldSendInterstitialInfo) {
            shouldSendInterstitialInfo = false;
            manager.sendInterstitialInfo(false);
        }
    }


    public void onAdLeftApplication() {
        RBUtils.debugLog("InterstitialLeftApplication");

        if (shouldSendInterstitialInfo) {
            shouldSendInterstitialInfo = false;
            manager.sendInterstitialInfo(true);
        }

    }

    public void onAdOpened() {
        RBUtils.debugLog("InterstitialAdOpened");
        shouldSendInterstitialInfo = true;
    }


    /**
     * Maps the four AdRequest error codes to text for the log. Any other code yields an empty
     * string, so the message reads "InterstitialAdFailedToLoad ()".
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }

        return errorReason;
    }
}

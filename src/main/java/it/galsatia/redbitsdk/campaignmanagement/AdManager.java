/*
 * Fetches interstitial ad campaigns as a JSON array, keeps that array in the default
 * SharedPreferences for reuse until a time limit passes, stores each campaign's image in the app's
 * files directory, and shows one campaign at a time as a full-screen dialog. The constructor
 * either parses the cached JSON or sends a request built from device details; parseJson fills the
 * in-memory list and attaches image files through cacheAd or a download task.
 * showInterstitialIfNeeded applies the pause, first-run and 30-minute gates, resets repeat
 * counters once every candidate is capped, picks a campaign with getInterstitialToShow and posts
 * showInterstitial after a delay. Repeat counters, the last-shown time, the first-run flag and the
 * cache all live in shared preferences, so they survive restarts.
 */
package it.galsatia.redbitsdk.campaignmanagement;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import it.galsatia.redbitsdk.R;
import it.galsatia.redbitsdk.RBAppConstants;
import it.galsatia.redbitsdk.RBUtils;
import it.galsatia.redbitsdk.RedBitCocosActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;

public class AdManager {

    public static final String FIRST_EXECUTION_TAG = "FIRST_EXECUTION";
    public static final String CACHED_JSON_TAG = "CACHED_JSON";
    /**
     * Prefix of the per-campaign preference key; the full key is this prefix followed by the
     * campaign id, and resetRepeatValues removes every key that starts with it.
     */
    public static final String REPEAT_COUNTER_TAG = "REPEAT_COUNTER_";
    public static final String TIMESTAMP_TAG = "TIMESTAMP";

    public static final int MAX_LIST_COUNTER = 5;
    /**
     * Filled by parseJson in JSON order; that order matters because getInterstitialToShow's first
     * pass returns the earliest eligible campaign.
     */
    private ArrayList<Ad> _adList;
    private RedBitCocosActivity context;

    /**
     * Either reuses a cached JSON array or starts a network request, so the ad list may still be
     * empty when the constructor returns.
     */
    public AdManager(RedBitCocosActivity context) {
        this.context = context;
        this._adList = new ArrayList<Ad>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        long cacheDate = prefs.getLong("CACHED_JSON_DATE", 0);
        String json = prefs.getString(CACHED_JSON_TAG, "");

        // The cache is used only when a fetch date was stored, that date plus kJsonCacheLimit is
        // still in the future, and the cached string is non-empty; anything else falls through to
        // a fresh request.
        if (cacheDate != 0 && System.currentTimeMillis() < cacheDate + RBAppConstants.kJsonCacheLimit && !json.isEmpty()) {
            RBUtils.debugLog("Using cached ads JSON");
            parseJson(json);
            // parseJson calls cacheJson, which stamps the current time; writing the old cacheDate
            // back afterwards keeps expiry measured from the original fetch, so reusing the cache
            // on each launch never extends it.
            prefs.edit().putLong("CACHED_JSON_DATE", cacheDate).commit(); // the cache keeps its fetch date
        } else {

            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Stays 0 when the package lookup fails, and 0 is then sent as the version parameter.
            int version = 0;
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                RBUtils.debugLog("AdManager::AdManager " + e.getMessage());
            }

            // The query carries SDK level, OS tag, app code, language, SDK version, screen height
            // and width in pixels, app version code, the command and the three-letter country
            // code.
            StringBuilder cmdstr = new StringBuilder();
            cmdstr.append("http://ads.example/service/1/?");
            cmdstr.append("os_ver=");
            cmdstr.append(Build.VERSION.SDK_INT);
            cmdstr.append("&");
            cmdstr.append("os=");
            cmdstr.append("AND");
            cmdstr.append("&");
            cmdstr.append("c=");
            cmdstr.append("APP_CODE");
            cmdstr.append("&");
            cmdstr.append("l=");
            cmdstr.append(Locale.getDefault().getLanguage());
            cmdstr.append("&");
            cmdstr.append("sdk_ver=");
            cmdstr.append("1.1.1");
            cmdstr.append("&");
            cmdstr.append("h=");
            cmdstr.append(metrics.heightPixels);
            cmdstr.append("&");
            cmdstr.append("w=");
            cmdstr.append(metrics.widthPixels);
            cmdstr.append("&");
            cmdstr.append("v=");
            cmdstr.append(version);
            cmdstr.append("&");
            cmdstr.append("cmd=");
            cmdstr.append("interstitial");
            cmdstr.append("&");
            cmdstr.append("country=");
            cmdstr.append(Locale.getDefault().getISO3Country());

            new ServerRequestAsyncTask(this).execute(cmdstr.toString());
        }

    }

    /**
     * A null string does nothing; otherwise the raw string is cached before parsing, so even text
     * that fails to parse is stored and later read back by the constructor.
     */
    public void parseJson(String adString) {

        if (adString != null) {
            RBUtils.debugLog(adString);

            cacheJson(adString);

            // Limits how many status "1" entries are taken: each one decrements the count, and the
            // sixth one drives it to -1 and stops the loop before it is added. Entries with other
            // non-"0" statuses are added without using up the count.
            int count = 5;
            try {

                JSONArray jArray = new JSONArray(adString);

                for (int i = 0; i < jArray.length(); i++) {

                    if (!jArray.getJSONObject(i).getString("status").equals("0")) {

                        if (jArray.getJSONObject(i).getString("status").equals("1")) {
                            count--;
                        }

                        if (count < 0) {
                            break;
                        }

                        this._adList.add(new Ad(jArray.getJSONObject(i)));
                    }

                }

                RBUtils.debugLog(_adList.toString());

                // Each campaign's image file is named by its campaign id alone, so one file serves
                // both orientations and whichever orientation was downloaded first is reused.
                for (Ad camp : _adList) {

                    String fileString = context.getFilesDir().getAbsolutePath();

                    String adId = camp.get_campaignId();

                    File picFile = new File(fileString + "/" + adId);

                    // A campaign id that resolves outside the files directory, for example one
                    // with ".." segments, is skipped and gets no image.
                    if (!isInDirectory(context.getFilesDir(), picFile)) {
                        RBUtils.debugLog("AdManager::parseJson Invalid campaign id: " + adId);
                        continue;
                    }

                    if (picFile.exists()) { // l'immagine è già stata scaricata
                        RBUtils.debugLog("AdManager::parseJson Picture already saved. Skipping download"); // immagine già presente
                        cacheAd(camp.get_campaignId()); // la carico in memoria
                    } else {
                        String imgUrl = "";
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            imgUrl = camp.get_imageUrlLandscape();
                        } else {
                            imgUrl = camp.get_imageUrlPortrait();
                        }

                        // The download runs asynchronously, so the campaign's picFile stays null
                        // until the image is stored and attached, and until then
                        // getInterstitialToShow will not pick it.
                        new DownloadImageAsyncTask(this, adId, fileString)
                                .execute(imgUrl);
                    }

                }

            } catch (Exception e) {
                RBUtils.debugLog("AdManager::parseJson " + e.getMessage());
            }

        }
    }

    /**
     * Attaches the on-disk image file to the first campaign in the list whose id matches; if none
     * matches, nothing changes but the success message is still logged.
     */
    public void cacheAd(String adId) {

        for (int t = 0; t < _adList.size(); t++) {
            Ad ad = _adList.get(t);

            if (ad.get_campaignId().equals(adId)) {

                String fileString = context.getFilesDir().getAbsolutePath();

                File picFile = new File(fileString + "/" + adId);

                if (!isInDirectory(context.getFilesDir(), picFile)) {
                    RBUtils.debugLog("AdManager::cacheAd Invalid campaign id: " + adId);
                    return;
                }

                ad.picFile = picFile;
                break;
            }

        }

        RBUtils.debugLog("Ad " + adId
                + " succesfully read.");
    }

    /**
     * Returns null when no campaign qualifies. The first pass needs a downloaded image, a target
     * package that is not installed and repeats remaining; the second pass drops the repeat check
     * and picks at random.
     */
    public Ad getInterstitialToShow() {

        ArrayList<Ad> tempAdList = new ArrayList<Ad>();
        for (Ad camp : _adList) { // crea una lista di ad con una funzione
            // validatrice sull'ad

            if (camp.get_status() == 1) {

                if (canShowInterstitial(camp, true, true, true) == true) {
                    tempAdList.add(camp);
                }

            }
        }

        if (tempAdList.size() > 0) { // se c'è almeno un ad in lista valida
            Ad ad = tempAdList.get(0); // mostro il primo

            // Only the first-pass pick counts against its repeat limit, and only when the network
            // is available; the timestamp is updated either way, which restarts the 30-minute gate
            // in isTimeOver.
            if (context.isNetworkAvailable()) {
                shiftRepeatCounter(ad);
            }
            setTimestamp();
            return ad;
        } else {

            // tempAdList is still empty here because the first pass found nothing, so only
            // second-pass candidates are in it.
            for (Ad camp : _adList) {
                if (camp.get_status() == 1) {

                    if (canShowInterstitial(camp, true, true, false) == true) {
                        tempAdList.add(camp);
                    }

                }
            }

            if (tempAdList.size() > 0) { // se c'è almeno un ad in lista valida

                // Gets the campaign to show randomly.
                Ad ad = null;

                // The random fallback neither shifts a repeat counter nor updates the timestamp.
                Random randomizer = new Random();
                ad = (Ad) tempAdList.get(randomizer.nextInt(tempAdList.size()));

                return ad;
            }

        }

        return null;
    }

    /**
     * Compares canonical paths, so symbolic links and "." or ".." segments are resolved first.
     * Appending the separator means a sibling such as "files2" does not count as inside "files",
     * and the base directory itself is not inside itself.
     */
    private static boolean isInDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Treats any lookup failure as not installed; canShowInterstitial uses this to skip campaigns
     * whose target package is already on the device.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Collects every removal in one editor and commits once; removing through the editor does not
     * change the map being iterated, which is a snapshot taken by getAll.
     */
    private void resetRepeatValues() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        Map<String, ?> prefsMap = prefs.getAll();

        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            String currentKey = entry.getKey();

            if (currentKey.indexOf(AdManager.REPEAT_COUNTER_TAG) == 0) {
                editor.remove(currentKey);

                RBUtils.debugLog("map values: " + entry.getKey());
            }

        }

        editor.commit();

    }

    /**
     * Ignores the image check, so a campaign whose image has not arrived yet still counts as
     * showable. Returns true when the list has no status-1 campaign, or when every such campaign
     * is installed or out of repeats.
     */
    private boolean areAllRepeatCountersCapped() {

        for (Ad camp : _adList) {
            if (camp.get_status() == 1) {

                if (canShowInterstitial(camp, false, true, true) == true) {
                    return false;
                }

            }

        }

        return true;

    }

    /**
     * Returns false as soon as any campaign in the given list still has repeats left, and true for
     * an empty list.
     */
    private boolean isRepeatValueCapped(ArrayList<Ad> _tmpAdList) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        for (Ad camp : _tmpAdList) {
            int repeatCounter = prefs.getInt(
                    AdManager.REPEAT_COUNTER_TAG + camp.get_campaignId(), 0);

            if (repeatCounter < camp.get_repeat()) { // deve essere mostrata
                return false;
            }
        }
        return true;
    }

    /**
     * Example: with a repeat limit of 3 and a stored counter of 3, the new value 4 exceeds the
     * limit, so nothing is written and false is returned; with a stored 2 it writes 3 and returns
     * true.
     */
    private boolean shiftRepeatCounter(Ad camp) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = null;

        int repeatCounter = prefs.getInt(
                AdManager.REPEAT_COUNTER_TAG + camp.get_campaignId(), 0);

        repeatCounter++;

        if (repeatCounter <= camp.get_repeat()) {
            editor = prefs.edit();
            editor.putInt(AdManager.REPEAT_COUNTER_TAG + camp.get_campaignId(),
                    repeatCounter);

            editor.commit();
            return true;
        }

        return false;
    }

    /**
     * Example: with a stored time of 1,000,000 ms, this returns true only once the clock passes
     * 2,800,000 ms. A missing timestamp counts as elapsed, so the first check after install
     * passes.
     */
    private boolean isTimeOver() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        long prevTime = prefs.getLong(
                AdManager.TIMESTAMP_TAG, 0);

        if (prevTime != 0) {

            if (System.currentTimeMillis() > prevTime
                    + 1800000L) { // sono passati
                // almeno 30
                // minuti
                return true;
            }

        } else {
            return true; // primo giro
        }

        return false;
    }

    private void setTimestamp() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = null;

        editor = prefs.edit();

        editor.putLong(AdManager.TIMESTAMP_TAG, System.currentTimeMillis());

        editor.commit();

    }

    /**
     * Writes false only when the flag is still unset or true, so the first call to
     * showInterstitialIfNeeded shows nothing and later calls can.
     */
    public void setFirstExecution() {

        if (isFirstExecution()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = null;

            editor = prefs.edit();

            editor.putBoolean(AdManager.FIRST_EXECUTION_TAG, false);

            editor.commit();
        }

    }

    /**
     * The counter defaults to 0, so a campaign never shown is valid whenever its repeat limit is
     * above 0.
     */
    private boolean validRepeatCounter(Ad ad) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        RBUtils.debugLog("repeat counter: "
                + prefs.getInt(REPEAT_COUNTER_TAG + ad.get_campaignId(), 0)
                + " max: " + ad.get_repeat());

        if (prefs.getInt(REPEAT_COUNTER_TAG + ad.get_campaignId(), 0) < ad.get_repeat()) {
            return true;
        }

        return false;
    }

    private boolean isFirstExecution() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(AdManager.FIRST_EXECUTION_TAG,
                true);

    }

    /**
     * Both the string and its fetch time are written in one commit, so they stay paired.
     */
    private void cacheJson(String json) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = null;
        editor = prefs.edit();
        editor.putString(CACHED_JSON_TAG, json);
        editor.putLong("CACHED_JSON_DATE", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Set only when the delayed show runs and cleared on close or tap-through; it keeps a second
     * dialog from being scheduled while one is visible.
     */
    private boolean interstitialOnScreen = false;

    public boolean isInterstitialOnScreen() {
        return interstitialOnScreen;
    }

    public void showInterstitialIfNeeded() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        // ON_PAUSE_TIME is read from preferences; within 120,000 ms of that time the call does
        // nothing, and with no stored time the default 0 lets the check pass.
        long time = prefs.getLong("ON_PAUSE_TIME", 0);

        if (System.currentTimeMillis() < time + 120 * 1000) { // check se sono passati due minuti dalla pausa
        } else {

            if (!interstitialOnScreen) {
                if (isFirstExecution()) { // è la prima esecuzione dell'app
                    setFirstExecution(); // quindi non mostro nulla
                } else {

                    if (isTimeOver() == true) { // se sono passati 30 min

                        if (_adList.size() != 0) {

                            if (areAllRepeatCountersCapped() == true) {
                                resetRepeatValues();
                            }

                            Ad ad = getInterstitialToShow();

                            if (ad != null) {

                                final Ad tmpAd = ad;

                                // The Handler is bound to the calling thread's Looper, so this
                                // must be called on a thread that has one, such as the UI thread.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        showInterstitial(tmpAd);
                                        interstitialOnScreen = true;
                                    }
                                }, prefs.getLong(
                                        "rb_internalInterstitialTimeout", 1500));

                            } else {
                                RBUtils.debugLog("AdManager: no ad to show");
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Requires a non-null picFile, which the first pass of getInterstitialToShow checks; the
     * second pass checks it too. The image is sized from screen size and orientation, and the
     * close button and tap handling are added two seconds after the dialog appears.
     */
    private void showInterstitial(Ad tempCampaign) {
        RBUtils.debugLog("RedBitCocosActivity::showInterstitial entering showInterstitial()");
        FrameLayout layout = (FrameLayout) (context.getWindow().getDecorView())
                .findViewById(android.R.id.content);

        FrameLayout.LayoutParams framelayout_params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        Bitmap imageFile = BitmapFactory.decodeFile(tempCampaign.picFile.getPath());
        final ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(framelayout_params);
        imageView.setImageBitmap(imageFile);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Height over width of the decoded image; for a 640x960 image this is 1.5.
        float imageRatio = imageFile.getHeight() / (float) imageFile.getWidth();

        float offsetReductionPortrait = 30.0f;
        float offsetReductionLandscape = 60.0f;

        boolean portraitLayout = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        float scaleRatio;
        // Small-screen portrait gives (586 - 30) / 640 = 0.86875 of the screen width; small-screen
        // landscape gives 640 / (586 - 60), about 1.2167 times the screen height.
        if (portraitLayout) {
            if (context.getScreenInches() <= 6.0) { // Portrait + 4'' mobile
                scaleRatio = (586.0f - offsetReductionPortrait) / 640.0f;
            } else { // Portrait + 6'' mobile
                scaleRatio = 0.68619794f;
            }
        } else { // Landscape
            if (context.getScreenInches() <= 6.0) { // Landscape + 4'' mobile
                scaleRatio = 640.0f / (586.0f - offsetReductionLandscape);
            } else { // Landscape + 6'' mobile
                scaleRatio = 1.4573056f;
            }
        }

        int suggestedImageWidth;
        int suggestedImageHeight;

        // Portrait fixes the width and derives the height; landscape fixes the height and derives
        // the width. Example: portrait, small screen 1080 px wide, 640x960 image: width (int)(1080
        // x 0.86875) = 938, height (int)(1080 x 0.86875 x 1.5) = 1407.
        if (portraitLayout) {
            suggestedImageWidth = (int) (context.getScreenWidth() * scaleRatio);
            suggestedImageHeight = (int) (context.getScreenWidth() * scaleRatio * imageRatio);
        } else {
            suggestedImageWidth = (int) (context.getScreenHeight() * scaleRatio / imageRatio);
            suggestedImageHeight = (int) (context.getScreenHeight() * scaleRatio);
        }

        imageView.getLayoutParams().width = suggestedImageWidth;
        imageView.getLayoutParams().height = suggestedImageHeight;

        final Dialog dial = new Dialog(context);
        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dial.setContentView(imageView, imageView.getLayoutParams());
        final Window window = dial.getWindow();
        // A transparent background leaves only the image visible, and MATCH_PARENT makes the
        // dialog window fill the screen so the centered image and the margin math below share the
        // screen's coordinates.
        window.setBackgroundDrawableResource(android.R.color.transparent); // per permettere immagini con canale alpha
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);

        dial.show();

        Animation fadeinTransition = AnimationUtils.loadAnimation(
                imageView.getContext(), R.anim.interstitial_transition_in);

        // The 800 ms decelerating alpha fade runs together with the XML transition; passing false
        // to AnimationSet lets each animation keep its own interpolator.
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(800);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeinTransition);

        imageView.startAnimation(animation);

        float density = context.getResources().getDisplayMetrics().density;

        // The button's side is one eighth of the image's fixed dimension: 938 / 8 = 117 px in the
        // portrait example.
        int suggestedSize = portraitLayout ? suggestedImageWidth
                : suggestedImageHeight;
        suggestedSize = suggestedSize / 8;
        suggestedSize = (int) (suggestedSize + 0.5f);

        // Size in pixels over 160 x density is roughly inches; below 0.3 it is raised to 0.3 x 160
        // x density pixels, for example 96 px at density 2. The 117 px example gives 117 / 320 =
        // 0.37 and stays.
        if (suggestedSize / (160.0f * density) < 0.3) { // minimum close button size
            suggestedSize = (int) (0.3 * density * 160.0);
        }

        FrameLayout.LayoutParams framelayout_params1 = new FrameLayout.LayoutParams(
                suggestedSize, suggestedSize, 0 | Gravity.NO_GRAVITY);

        // Both orientations center the button on the image's top-left corner: half the free space
        // on each axis, minus half the button size.
        if (portraitLayout) {
            framelayout_params1.topMargin = ((context.getScreenHeight() - suggestedImageHeight) / 2)
                    - (suggestedSize / 2);
            framelayout_params1.leftMargin = ((context.getScreenWidth() - suggestedImageWidth) / 2)
                    - (suggestedSize / 2);
        } else {
            framelayout_params1.topMargin = ((context.getScreenHeight() - suggestedImageHeight) / 2)
                    - (suggestedSize / 2);
            framelayout_params1.leftMargin = ((context.getScreenWidth() - suggestedImageWidth) / 2)
                    - (suggestedSize / 2);
        }

        final ImageView closeButton = new ImageView(context);
        closeButton.setId(R.id.close_button_id);
        closeButton.setLayoutParams(framelayout_params1);

        closeButton.setImageResource(R.drawable.rb_close);

        closeButton.bringToFront();

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Animation fadeinTransition = AnimationUtils.loadAnimation(
                        imageView.getContext(), R.anim.interstitial_transition_out);

                Animation fadeIn = new AlphaAnimation(1, 0);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(800);

                AnimationSet animation = new AnimationSet(false);
                animation.addAnimation(fadeIn);
                animation.addAnimation(fadeinTransition);

                // The fade-out lasts 800 ms and the dismissal waits 1000 ms, so the dialog closes
                // after the animation has finished.
                imageView.startAnimation(animation);

                Handler dismissHandler = new Handler();
                dismissHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dial.dismiss();
                        interstitialOnScreen = false;
                    }
                }, 1000);

                // Hiding and disabling the button at once stops a second tap from scheduling
                // another dismissal during the fade.
                closeButton.setVisibility(View.INVISIBLE);
                closeButton.setEnabled(false);
            }
        });

        final ImageView tmpCloseButton = closeButton;
        final FrameLayout.LayoutParams tmpLayoutParams = framelayout_params1;

        final GestureDetector gestureDetector = new GestureDetector(
                new GestureDetector.SimpleOnGestureListener() {

                    // Only a confirmed single tap, not a double tap, opens the campaign: the flag
                    // is cleared, the click is tracked with the campaign's protocol, the dialog
                    // closes and the store URL opens in a new task.
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        interstitialOnScreen = false;

                        RBUtils.trackCrossPromotion(context, "Interstitial", tempCampaign.get_protocol());

                        dial.dismiss();

                        Intent store = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(tempCampaign.get_storeUrl()));

                        store.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(store);
                        return true;
                    }
                });

        Handler addCloseButtonHandler = new Handler();
        addCloseButtonHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // Adding the button and the tap listener only after 2000 ms means the ad can be
                // neither closed nor tapped through during its first two seconds.
                dial.addContentView(tmpCloseButton, tmpLayoutParams);

                imageView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Returns the opposite of the detector's result, so whether the image view
                        // reports the event as consumed depends on what the detector returned for
                        // it.
                        return !gestureDetector.onTouchEvent(event);
                    }

                });

            }
        }, 2000);

        RBUtils.debugLog("RedBitCocosActivity::showInterstitial Showing interstitial: "
                + tempCampaign.toString());

    }

    /**
     * Each flag turns one check on; a check that is off always passes. Image: picFile must be set.
     * Activity: the package named by the campaign's protocol must not be installed. Repeat: the
     * stored counter must be below the campaign's limit.
     */
    private boolean canShowInterstitial(Ad ad, boolean imageCheck, boolean activityCheck, boolean repeatCheck) {

        boolean ok = true;

        ok &= !(imageCheck && !(ad.picFile != null));
        ok &= !(activityCheck && isPackageInstalled(ad.get_protocol())); // se l'app è già installata
        ok &= !(repeatCheck && !validRepeatCounter(ad));

        return ok;
    }


}

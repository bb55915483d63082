/*
 * Main Cocos2d-x game activity. It covers the GL view with a splash image that swallows touches,
 * creates the SDK's singleton managers (remote config, ads, alerts, billing) and drives them from
 * lifecycle callbacks. A Parse push payload carrying a "url" is stored in onCreate or onNewIntent
 * and consumed once by the next onResume. That resume opens the URL instead of doing the usual
 * work of refreshing remote config and showing the banner, alert and interstitial.
 * SharedPreferences hold the first launch time, the last pause time and a first-execution flag
 * that onStop clears. Helpers report the window size and the screen's physical diagonal.
 */
package it.galsatia.redbitsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.parse.ParseAnalytics;

import it.galsatia.redbitsdk.admob.RBAdMobManager;
import it.galsatia.redbitsdk.campaignmanagement.AdManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class RedBitCocosActivity extends CocosBaseGameActivity{
	
	private ImageView splash;
	private long startTime;
	private int screenWidth;
	private int screenHeight;
	private int screenWidthPixel;
	private int screenHeightPixel;
	private Context context;
	/**
	 * Set together with urlToOpen from push data and cleared together with it in onResume.
	 */
	private boolean openUrl= false;
	private String urlToOpen;
	
	//RBManager
	private RBIABManager iabManager;
	private RBAdMobManager adMobManager;
	private RBUnityAdsManager unityAdsManager;
        /**
         * Created only while a network is available, in onCreate or a later onResume, so it may
         * remain null; every use checks for that.
         */
        private AdManager internalInterstitialManager;
	private RedBitFWProxy proxy;
	private RBCustomAlertView rbCustomAlertView;
	
  private boolean userLoggedIn= false;
  
  private boolean popupDisplayed= false;
  private boolean interstitialDisplayed= false;
  private boolean interstitialOnScreen= false;

  /**
   * Replaced in onCreate by the stored flag.
   */
  private boolean isFirstExecution= true;
  
  
  @Override
	public Cocos2dxGLSurfaceView onCreateView(){
	    
	    Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
	    // RGB 5-6-5, no alpha, 16-bit depth and 8-bit stencil buffer.
	    glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);	    
	    
	    return glSurfaceView;
	}
  
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network or it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
  
    @Override
    protected void onCreate(Bundle b){
    	
	    super.onCreate(b);
	    
      	  // The application context is used for preferences in onCreate, onPause and onStop.
      	  context= getApplicationContext();
	    
          if(isNetworkAvailable())
          {
              if(internalInterstitialManager==null)
                  internalInterstitialManager= new AdManager(RedBitCocosActivity.this);
          }
      	  
      	  Bundle bundle= getIntent().getExtras();
      	  
           // The push payload is a JSON string under this key. Only "url" is read, and a payload
           // without it leaves both fields unchanged.
           if (bundle != null && bundle.containsKey("com.parse.Data"))
           {
           	try{
    		   	JSONObject pushData = new JSONObject(bundle.getString("com.parse.Data"));
    		    
    			if (pushData.has("url")) {
    				openUrl= true;
    	    		urlToOpen= pushData.getString("url");
    	    	}
           	}
           	catch(JSONException e)
           	{
           		RBUtils.debugLog("RedBitCocosActivity::onCreate"+e.getMessage());
           	}
           }

    
	// The splash is added to the window's content frame above the game view.
	FrameLayout layout= (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
	FrameLayout.LayoutParams framelayout_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

	splash= new ImageView(this);
    splash.setLayoutParams(framelayout_params);
    splash.setImageResource(R.drawable.splash);
    splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
    splash.setTag("splash");
    
    // swallow touches while the splash is visible
    splash.setOnTouchListener(new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Returning true consumes every touch, so nothing reaches the game underneath.
			return true;
		}
	});
    
    layout.addView(splash);
    splash.bringToFront();
    
    // checkSplash measures the minimum splash time from this moment.
    startTime= System.currentTimeMillis();    

    DisplayMetrics displaymetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    // These window metrics may exclude system bars; setRealDeviceSizeInPixels uses them as its
    // fallback.
    screenWidth= displaymetrics.widthPixels;
    screenHeight= displaymetrics.heightPixels;
    
    ParseAnalytics.trackAppOpenedInBackground(getIntent());

    // Seeds the default interstitial settings before any manager is created.
    RBRemoteConfig.getInstance(RedBitCocosActivity.this).initDefaultsIfNeeded();

    proxy= RedBitFWProxy.getInstance(RedBitCocosActivity.this);
    adMobManager= RBAdMobManager.getInstance(RedBitCocosActivity.this);
    rbCustomAlertView= RBCustomAlertView.getInstance(RedBitCocosActivity.this);
    rbCustomAlertView.init();

    SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(context);
    // Stays true on every launch until an onStop has stored false.
    isFirstExecution= settings.getBoolean("rb_isFirstExecution", true);

    if(isFirstExecution)
    {
        SharedPreferences.Editor preferencesEditor= settings.edit();
        // Launch time in milliseconds, rewritten on each onCreate until the first onStop.
        preferencesEditor.putLong("rb_appExecutionTime", System.currentTimeMillis());
        preferencesEditor.commit();
    }

    //Initialize in app billing
    iabManager= RBIABManager.getInstance(RedBitCocosActivity.this);
    iabManager.init();
    }
    
    @Override
	protected void onNewIntent(Intent intent)
    {

        // Handles pushes that arrive while the activity already exists; the stored URL is opened
        // on the following onResume.
        Bundle bundle= intent.getExtras();

        if (bundle != null && bundle.containsKey("com.parse.Data"))
        {
            try{
                JSONObject pushData = new JSONObject(bundle.getString("com.parse.Data"));

                if (pushData.has("url")) {
                    openUrl= true;
                    urlToOpen= pushData.getString("url");
                }
            }
            catch(JSONException e)
            {
                RBUtils.debugLog("RedBitCocosActivity::onNewIntent "+e.getMessage());
            }
        }
    }
    
    @Override
    protected void onStart() {
      super.onStart();
      RBUtils.debugLog("RedBitCocosActivity::onStart");

      GoogleAnalytics gaInstance= GoogleAnalytics.getInstance(this);

      gaInstance.reportActivityStart(this);

    }

    @SuppressLint("NewApi")
	@Override
    protected void onResume()
    {
        super.onResume();
        RBUtils.debugLog("RedBitCocosActivity::onResume");

        // The fields are cleared before the URL is opened, so a later resume takes the normal
        // path. On this pass, remote config, banner, alert and interstitial are all skipped.
        if(openUrl && urlToOpen!=null)
        {
        	String url= urlToOpen;
        	openUrl= false;
        	urlToOpen= null;
        	RBUtils.trackCrossPromotion(RedBitCocosActivity.this, "Push", url);
        	RBUtils.openUrl(RedBitCocosActivity.this, url);
        }
        else
        {
            // The fetch throttles itself to once an hour, so calling it on every resume only reads
            // a preference.
            RBRemoteConfig.getInstance(RedBitCocosActivity.this).loadRemoteConfig();
            if(isNetworkAvailable())
            {
                if(internalInterstitialManager==null)
                    internalInterstitialManager= new AdManager(RedBitCocosActivity.this);
            }

            adMobManager.displayBanner(true);
            adMobManager.onResume();
            rbCustomAlertView.displayAlertViewIfNeeded();
            if(internalInterstitialManager!=null)
                internalInterstitialManager.showInterstitialIfNeeded();
        }
    }
    
    @Override
    protected void onPause()
    {
      super.onPause();
      RBUtils.debugLog("RedBitCocosActivity::onPause");

      SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(context).edit();
      // Milliseconds of the latest pause.
      editor.putLong("ON_PAUSE_TIME", System.currentTimeMillis());
      editor.commit();

    }
    
    @Override
    protected void onStop() {
      super.onStop();
      RBUtils.debugLog("RedBitCocosActivity::onStop");

      // setFirstExecution is called only while online and once the manager exists.
      if(isNetworkAvailable())
      {
          if(internalInterstitialManager!=null)
              internalInterstitialManager.setFirstExecution();
      }


      RBUtils.scheduleLocalNotifications(this);

      GoogleAnalytics gaInstance= GoogleAnalytics.getInstance(this);

      gaInstance.reportActivityStop(this);

      SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(context).edit();
      // Marks the first execution as finished, so later launches stop recording the launch time.
      editor.putBoolean("rb_isFirstExecution", false);
      editor.commit();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RBUtils.debugLog("RedBitCocosActivity::onDestroy");
        // Ends the whole process, so static singletons are rebuilt on the next launch.
        System.exit(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      RBUtils.debugLog("RedBitCocosActivity::onActivityResult("+requestCode+","+resultCode+","+data+")");
      
      //Pass to IAB helper
      if(iabManager!=null && iabManager.handleActivityResult(requestCode, resultCode, data))
      {
      }
      else
      {
          RBUtils.debugLog("onActivityResult not handled by iabManager passing to super class");
    	  super.onActivityResult(requestCode, resultCode, data);
      }

  }
    
  public void removeSplash()
  {
	  if(splash!=null)
	  {
		  ((ViewGroup) splash.getParent()).removeView(splash);
	      splash= null;
	  }
  }
  
  public void checkSplash()
  {
	  if(splash!=null)
	  {
		 long currentTime= System.currentTimeMillis();
		 
		 // keep the splash on screen for at least 2 seconds
		 if(currentTime-startTime<2000)
		 {
			 new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// removeSplash checks for null itself, so a second pending post does
						// nothing.
						removeSplash();
					}
				}, 2000-(currentTime-startTime));
		 }
		 else
		     removeSplash();
	  }
  }
  
  public boolean isSplashOnScreen()
  {
	  return splash!=null;
  }
  
  @Override
  public void onSignInFailed(){
    userLoggedIn= false;
    // The proxy's loginGameNetworkRequested flag is cleared on both outcomes.
    proxy.loginGameNetworkRequested= false;
  }

  @Override
  public void onSignInSucceeded(){
	  	userLoggedIn= true;
	  	proxy.loginGameNetworkRequested= false;
  }
  
  public void setPopupDisplayed(boolean newValue)
  {
	  popupDisplayed= newValue;
  }
  
  public void setInterstitialDisplayed(boolean newValue)
  {
	  interstitialDisplayed= newValue;
  }
  
  private void setRealDeviceSizeInPixels() {
	  
      WindowManager windowManager =  getWindowManager();
      Display display = windowManager.getDefaultDisplay();
      // The window size serves as the result when the API level is below 14 or reflection fails.
      screenWidthPixel = screenWidth;
      screenHeightPixel = screenHeight;

      // includes window decorations (statusbar bar/menu bar)
      if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17)
      {
          try {
              screenWidthPixel = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
              screenHeightPixel = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
          } catch (Exception ignored) {
          }
      }

      // includes window decorations (statusbar bar/menu bar)
      if (Build.VERSION.SDK_INT >= 17)
      {
          try {
              Point realSize = new Point();
              Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
              screenWidthPixel = realSize.x;
              screenHeightPixel = realSize.y;
          } catch (Exception ignored) {
          }
      }
  }
  
  public int getScreenWidth()
  {
	  return screenWidth;
  }
  
  public int getScreenHeight()
  {
	  return screenHeight;
  }
  
  /**
   * Diagonal in inches as sqrt((w/xdpi)² + (h/ydpi)²). Example: 1080×1920 at 480 dpi gives 2.25
   * and 4.0, so the result is sqrt(21.0625) ≈ 4.59.
   */
  public double getScreenInches()
  {
		setRealDeviceSizeInPixels();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x = Math.pow(screenWidthPixel/dm.xdpi,2);
		double y = Math.pow(screenHeightPixel/dm.ydpi,2);
		
		return Math.sqrt(x+y);
  }
  
  public boolean isInterstitialOnScreen()
  {
	  // Returns false when the manager was never created.
	  return internalInterstitialManager != null && internalInterstitialManager.isInterstitialOnScreen();
  }
  
}

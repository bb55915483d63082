/*
 * Keeps interstitial ad timing settings in the default SharedPreferences and refreshes them from a
 * remote JSON endpoint. initDefaultsIfNeeded seeds the delay and frequency keys when they are
 * absent. loadRemoteConfig starts a background task that fetches at most once per hour, sending
 * app and device details as GET query parameters. The parsed reply reaches onPostExecute on the
 * main thread, which overwrites the stored values and records the request time that gates the next
 * fetch. That time is written only after an "OK" reply, so a failed request is retried on the next
 * call.
 */
package it.galsatia.nr01.redbitsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RBRemoteConfig {

	private Context context;
	/**
	 * Shared instance; it keeps the context given on the first getInstance call.
	 */
	private static RBRemoteConfig mInstance= null;

	private RBRemoteConfig(Context context){
    this.context = context;
	}

	/**
	 * Double-checked creation: only the first caller's context is used, and later arguments are
	 * ignored.
	 */
	public static RBRemoteConfig getInstance(Context context){

	    if(mInstance == null)
	    {
	            synchronized(RBRemoteConfig.class)
	            {
	                    if(mInstance == null)
	                    {
	                            mInstance = new RBRemoteConfig(context);
	                    }
	            }
	    }
	    return mInstance;
	}

	public void initDefaultsIfNeeded()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor= settings.edit();
		// A -1 default marks a missing key, because this code only ever stores non-negative values
		// for these keys.
		float interstitial_delay= settings.getFloat("rb_interstitialDelay", -1);
		float interstitial_frequency= settings.getFloat("rb_interstitialFrequency", -1);

		if(interstitial_delay<0)
			editor.putFloat("rb_interstitialDelay", 0.5f);

		if(interstitial_frequency<0)
			editor.putFloat("rb_interstitialFrequency", 3.0f);

		// commit writes synchronously and runs even when nothing was put.
		editor.commit();
	}

	public void loadRemoteConfig()
	{
		// A fresh task is needed on each call because an AsyncTask instance can be executed only
		// once.
		RemoteConfigTask task= new RemoteConfigTask();
		task.execute(context);
	}

	public static class RemoteConfigTask extends AsyncTask<Context, Void, JSONObject>
	{

		private Context context;

		@Override
	    protected JSONObject doInBackground(Context... params)
		{
			// The context is kept in a field so that onPostExecute can reach the same preferences.
			context= params[0];

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

			long lastRequestDate= settings.getLong("rb_lastRemoteConfigRequestDate", 0);
			// Seconds, the same unit as the date stored in onPostExecute.
			long currentTime= System.currentTimeMillis()/1000;

			// Example: a last request at 1000 s and a current time of 4600 s give 3600, so the
			// fetch is skipped, while 4601 s proceeds. The default of 0 lets the first run fetch.
			// Returning null makes onPostExecute store nothing.
			if(currentTime-lastRequestDate<=3600)
				return null;

			String languageToLoad  = Locale.getDefault().getLanguage();
			String locale= Locale.getDefault().getISO3Country();

			// If the package lookup fails, the version stays empty and is sent as an empty v
			// parameter.
			String version= "";
			try {
				version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {}

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			@SuppressWarnings("deprecation")
			DisplayMetrics metrics= new DisplayMetrics();
			Display display = wm.getDefaultDisplay();
			display.getMetrics(metrics);
	
			int width= metrics.widthPixels;
			int height= metrics.heightPixels;

			// Only the version is URI-encoded; the language, country and numeric values are
			// appended as they are.
			String url = "http://cloud.example/product/generic/remote_config.php"+
		    			"?os=AND"+
		    			"&c=NMBNOE"+
		    			"&v="+Uri.encode(version)+
		    			"&l="+languageToLoad+
			    		"&sdk_ver="+"1.1.1"+
			    		"&country="+locale+
			    		"&w="+width+
			    		"&h="+height+
			    		"&os_ver="+android.os.Build.VERSION.SDK_INT;

			RBUtils.debugLog("RemoteConfigTask: "+url);

			try {
			    HttpClient httpclient = new DefaultHttpClient();
			    HttpGet request = new HttpGet(url);
			    HttpResponse response = httpclient.execute(request);
			    HttpEntity entity = response.getEntity();
			    InputStreamReader reader= new InputStreamReader(entity.getContent());
			    BufferedReader br= new BufferedReader(reader);

			    StringBuilder content= new StringBuilder();
			    String s= "";

			    // readLine strips line breaks, so the lines are joined directly, which does not
			    // change a JSON body.
			    while((s= br.readLine())!=null)
			    	content.append(s);
			    br.close();
			    httpclient.getConnectionManager().shutdown();

			    String JSONResp= new String(content.toString());
			    RBUtils.debugLog("RemoteConfigTask: "+JSONResp);
			    return new JSONObject(JSONResp);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(JSONObject jsonretval)
		{
			try
			{
				// The status must equal "OK" exactly. A missing status key throws JSONException,
				// which is only logged.
				if(jsonretval!=null && jsonretval.getString("status").equals("OK"))
				{
					// getDouble throws if any of the three keys is missing or not numeric, so
					// either all values are applied or none are.
					float interstitial_delay= (float) jsonretval.getDouble("interstitial_delay");
					float interstitial_frequency= (float) jsonretval.getDouble("interstitial_frequency");
					double internal_interstitial_timeout= jsonretval.getDouble("internal_interstitial_timeout");

					RBUtils.debugLog("RemoteConfigTask: "+interstitial_delay+" "+interstitial_frequency+" "+internal_interstitial_timeout);

					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor= settings.edit();

					// A negative delay or frequency leaves the current stored value in place.
					if(interstitial_delay>=0)
						editor.putFloat("rb_interstitialDelay", interstitial_delay);

					if(interstitial_frequency>=0)
						editor.putFloat("rb_interstitialFrequency", interstitial_frequency);

					// The timeout is converted from seconds to milliseconds and truncated (2.5
					// becomes 2500). Unlike the other two values, it is stored without a sign
					// check.
					editor.putLong("rb_internalInterstitialTimeout", (long) (internal_interstitial_timeout*1000));

					// Written only on success, so the one-hour gate counts from the last
					// successful fetch.
					long date= System.currentTimeMillis()/1000;
					editor.putLong("rb_lastRemoteConfigRequestDate", date);
					editor.commit();
				}
			}
			catch(JSONException e)
			{
	            RBUtils.debugLog("RBRemoteConfig::onPostExecute "+e.getMessage());
			}
			catch(Exception e)
			{
	            RBUtils.debugLog("RBRemoteConfig::onPostExecute "+e.getMessage());
			}
		}
	}
}

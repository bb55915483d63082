/*
 * Gathers static helpers (package lookup, atomic file write, alert and browser launch, XOR plus
 * Base64 encoding) and two AsyncTasks that fetch JSON from a remote server and show promotional
 * content. Each task keeps a static flag that its onPreExecute sets and its onPostExecute clears,
 * so only one task of each kind does its work at a time. Both tasks throttle requests with
 * Unix-second timestamps kept in the NMBNOEPrefs shared preferences. The interstitial task also
 * caches the last server payload there and replays it between fetches. Popups appear as
 * AlertDialogs, and the interstitial is a full-screen ImageView laid over the Activity's content
 * frame.
 */
package it.galsatia.nr01.redbitsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.util.AtomicFile;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.parse.codec.binary.Base64;

import it.galsatia.nr01.android.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RBUtils {
	/**
	 * Guard for InternalInterstitialTask, set in its onPreExecute and cleared in its
	 * onPostExecute; popupTaskRunning plays the same role for PopupCheckTask.
	 */
	private static boolean interstitialTaskRunning = false;
	private static boolean popupTaskRunning = false;
	
	public static boolean isInterstitialTaskRunning() {
		return interstitialTaskRunning;
	}
	
	public static boolean isPopupTaskRunning() {
		return popupTaskRunning;
	}
	
	public static void setInterstitialTaskRunning(boolean running) {
		interstitialTaskRunning = running;
	}
	
	public static void setPopupTaskRunning(boolean running) {
		popupTaskRunning = running;
	}
	
	/**
	 * Gives true only when getPackageInfo succeeds; a NameNotFoundException means the package is
	 * absent. The returned info is discarded, so the GET_ACTIVITIES flag does not affect the
	 * result.
	 */
	public static boolean checkInstalledApp(Context context, String pkgName) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
		   pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
		   app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
		   app_installed = false;
		}
		return app_installed;
	}
	
	public static void debugLog(String logString) {}

	/**
	 * filename is taken as a full path, not relative to the context's files directory, and text is
	 * encoded with the platform default charset. AtomicFile commits the new content only in
	 * finishWrite, so a reader sees either the old file or the whole new one. Gives true only when
	 * startWrite, write and finishWrite all succeed; any exception calls failWrite to discard the
	 * partial write.
	 */
	public static boolean safeWriteToFile(Context context, String text, String filename) {
		boolean returnValue = false;
	   
		RBUtils.debugLog("safeWriteToFile: " + filename + " - text: " + text);

		final AtomicFile f = new AtomicFile(new File(filename));
		FileOutputStream mAtomicFileOutputStream = null;
	  
		try {
			mAtomicFileOutputStream = f.startWrite();
			mAtomicFileOutputStream.write(text.getBytes());
			f.finishWrite(mAtomicFileOutputStream);
			returnValue = true;
		} 
		catch (IOException e) {
			f.failWrite(mAtomicFileOutputStream);
			
			RBUtils.debugLog("safeWriteToFile exception: " + e.getMessage());
		}
		catch (Exception e) {
			f.failWrite(mAtomicFileOutputStream);
			e.printStackTrace();
			
			RBUtils.debugLog("safeWriteToFile exception: " + e.getMessage());
		}
		
	    return returnValue;
	}
	
	/**
	 * The OK button has no listener, so pressing it only closes the dialog.
	 */
	public static void displayAlert(Context context, String title, String text) {
		AlertDialog.Builder bld = new AlertDialog.Builder(context);
		bld.setTitle( title );
		bld.setMessage( text );
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}
	
	public static void openUrl(Context context, String url) {
		Intent launchInBrowser = new Intent(Intent.ACTION_VIEW,
		Uri.parse(url));
		// NEW_TASK lets startActivity run from a context that is not an Activity.
		launchInBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(launchInBrowser);
	}
	
	/**
	 * Payload bytes are XORed with the cookie bytes, repeated as needed, and then Base64-encoded.
	 * Example: payload "AB" (0x41 0x42) with cookie "A" (0x41) gives 0x00 0x03, which encodes to
	 * "AAM=".
	 */
	public static String XOREncode(String payload, String cookie) {
		byte[] buf = xorWithKey(payload.getBytes(), cookie.getBytes());
		return base64Encode(buf);
	}
	
	/**
	 * Reverses XOREncode, since XOR with the same key twice restores each byte. The round trip is
	 * exact only when both sides use the same default charset.
	 */
	public static String XORDecode(String base64payload, String cookie) {
		byte[] buf = base64Decode(base64payload);
		buf = xorWithKey(buf, cookie.getBytes());
		return new String(buf);
	}
	
    /**
     * Output has the same length as a, and byte i uses key[i % key.length]. With a 3-byte key,
     * index 4 uses key[1]. An empty input gives an empty array. An empty key with non-empty input
     * throws ArithmeticException from the modulo.
     */
    private static byte[] xorWithKey(byte[] a, byte[] key) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ key[i%key.length]);
        }
        return out;
    }

    private static byte[] base64Decode(String s) {
		return Base64.decodeBase64(s);
    }

    private static String base64Encode(byte[] bytes) {
		return Base64.encodeBase64String(bytes);
    }
	
	public static class PopupCheckTask extends AsyncTask<Context, Void, JSONObject> {
		private Context context;

		@Override
	    protected void onPreExecute() {
			// A task cancelled here never has its onPostExecute called, so only the task that set
			// the flag clears it.
			if(RBUtils.isPopupTaskRunning())
				cancel(true);
			else
				RBUtils.setPopupTaskRunning(true);
	    }
		
		/**
		 * On the very first run it stores the current time and returns null without fetching.
		 * Later runs fetch only when more than 300 seconds have passed since the stored time.
		 * Example: stored 1000 and now 1301 gives 301 > 300, so it fetches; now 1300 does not. The
		 * stored time is refreshed only when a popup is shown, so until then every run past the
		 * window fetches again.
		 */
		protected JSONObject doInBackground(Context... contexts) {
			JSONObject data = null;
			
			this.context = contexts[0];
			SharedPreferences settings = context.getSharedPreferences("NMBNOEPrefs", 0);
			
			// Kept in seconds to match the stored timestamps and the 300-second window.
			long timestamp = System.currentTimeMillis() / 1000;
			long lastRequestDate = settings.getLong("rb_lastInternalPopupRequestDate", 0);
			
			boolean requestData = false;
			if(lastRequestDate == 0) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong("rb_lastInternalPopupRequestDate", timestamp);
				editor.commit();
			}
			else if(timestamp - lastRequestDate > 300) 
				requestData = true;
			
			if(requestData) {
				String localURL = "http://cloud.vendor.example/product/checkver.php";
				String urlString = localURL + "?os=" + "AND" + "&n=" + "NMBNOE" + "&v=";
				try {
					String versionName = "";
					try {
						versionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
					}
					// versionName stays empty if the lookup fails, and Uri.encode escapes it for
					// the query string.
					urlString += Uri.encode(versionName);
					
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet request = new HttpGet(urlString);

					HttpResponse response = httpClient.execute(request); 
					HttpEntity entity = response.getEntity();
					InputStreamReader isr = new InputStreamReader(entity.getContent());
					BufferedReader reader = new BufferedReader(isr);
					StringBuilder stringBuilder = new StringBuilder();
					String line;
					// readLine strips line breaks, which JSON parsing does not need.
					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line);
					}
					reader.close();
					httpClient.getConnectionManager().shutdown();
					String JSONResp = new String(stringBuilder.toString());
					
					data = new JSONObject(JSONResp);
					return data;
				} 
				catch (Exception e) {
				}
			}
			// Reached on the first run, inside the window, or after any network or parse error;
			// onPostExecute then only clears the flag.
			return null;
		}
		
		@Override
	    protected void onPostExecute(final JSONObject json) {
			// The flag is cleared before parsing, so a later check can start even if the code
			// below throws.
			RBUtils.setPopupTaskRunning(false);
			
			if(json != null) {
				try {
					// Expects {"status":"OK","data":{"STATUS":"1",...}}. A missing key throws
					// JSONException, which is caught below, and nothing is shown.
					String status = json.getString("status");
					if(status.equals("OK")) {
						JSONObject data = json.getJSONObject("data");
						String status2 = data.getString("STATUS");
						if(status2.equals("1")) {
								AlertDialog.Builder bld;
								SharedPreferences settings = context.getSharedPreferences("NMBNOEPrefs", 0);
								String lastDate = settings.getString("lastPopupDate", "");
								String date = data.getString("DATA");
								String oneTime = data.getString("ONETIME");
								final String ok = data.getString("OK");
								final String cancel = data.getString("CANCEL");
								// DELAY is seconds as a decimal string, so "2.5" becomes 2500 ms.
								// A non-numeric value throws NumberFormatException, which the
								// generic catch handles.
								float delay = Float.parseFloat(data.getString("DELAY"));
								final String title = data.getString("TITLE");
								final String text = data.getString("TXT");
								final String url = data.getString("URL");
								
								// With ONETIME "1", the popup is skipped when DATA equals the
								// stored lastPopupDate. Otherwise it is always shown.
								boolean show = true;
								if(oneTime.equals("1"))
									if(!lastDate.equals(date)) 
										show = true;
									else
										show = false;
								
								
								if(show) {
									if(delay > 0) {
										long milliseconds = (long)(delay * 1000);
										// onPostExecute runs on the UI thread, so this Handler
										// posts the delayed dialog to the main looper.
										new android.os.Handler().postDelayed(
											new Runnable() {
												public void run() {
										        	AlertDialog.Builder bld = new AlertDialog.Builder(context);
										        	bld.setTitle( title );
										        	bld.setMessage( text );
									        		// The OK button, which opens the server URL, is
									        		// added only when the OK field is "1".
									        		if(ok.equals("1")) {
									        			bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									        				public void onClick(DialogInterface dialog, int id) {
												        		Intent i = new Intent(Intent.ACTION_VIEW, 
												        				Uri.parse(url));
												        		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																context.startActivity(i);
									        				}
									        			});
									        		}
									        		if(cancel.equals("1")) {
									        			// A negative button with no listener just dismisses
									        			// the dialog.
									        			bld.setNegativeButton("CANCEL", null);
									        		}
									        		bld.create().show();													
												}
										}, milliseconds);
									}
									else {
										bld = new AlertDialog.Builder(context);
										bld.setTitle( title );
										bld.setMessage( text );
										if(ok.equals("1")) {
											bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													Intent i = new Intent(Intent.ACTION_VIEW, 
													Uri.parse(url));
													i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													context.startActivity(i);
												}
											});
										}
										if(cancel.equals("1")) {
											bld.setNegativeButton("CANCEL", null);
										}
										bld.create().show();
									}
									
									// These preferences are written as soon as the dialog is
									// scheduled, even when it is delayed. This restarts the
									// 300-second window and records DATA for the one-time check.
									long timestamp = System.currentTimeMillis() / 1000;	
									SharedPreferences.Editor editor = settings.edit();
									editor.putString("lastPopupDate", date);
									editor.putLong("rb_lastInternalPopupRequestDate", timestamp);
									editor.commit();
								}
						}
					}
				} catch (JSONException e1) {
					RBUtils.debugLog("PopupCheckTask: " + e1.getMessage());
				}
				catch (Exception e1) {
					RBUtils.debugLog("PopupCheckTask: " + e1.getMessage());
				}
			}
		}
	}
	
	public static class InternalInterstitialTask extends AsyncTask<Context, Void, JSONObject> {
		private Context context;
		/**
		 * Set by loadRemoteImage on the background thread and read in onPostExecute; if it stays
		 * null, nothing is shown.
		 */
		private Bitmap image;
		
		@Override
		protected void onPreExecute() {
			if(RBUtils.isInterstitialTaskRunning())
				cancel(true);
			else
				RBUtils.setInterstitialTaskRunning(true);
		}

		@Override
		protected JSONObject doInBackground(Context... contexts) {
			JSONObject data = null;
			this.context = contexts[0];			
			SharedPreferences settings = context.getSharedPreferences("NMBNOEPrefs", 0);
			
			long timestamp = System.currentTimeMillis() / 1000;
			long lastRequestDate = settings.getLong("rb_lastInternalInterstitialRequestDate", 0);
			
			boolean requestData = false;
			if(lastRequestDate == 0) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong("rb_lastInternalInterstitialRequestDate", timestamp);
				editor.commit();
			}
			else if(timestamp - lastRequestDate > 3600) 
				requestData = true;
			else {
				String oldInterstitialData = settings.getString("rb_lastInternalInterstitialLocalData", "");
				if(oldInterstitialData.length() > 0) {
					try {
						data = new JSONObject(oldInterstitialData);
						loadRemoteImage(data.getString("image_url"));
						return data;
					}
					catch (Exception e1) {
						data = null;
					}
				}
			}
			
			if(requestData) {
				String finalURL = "http://cloud.vendor.example/product/generic/internal_interstitial.php".replace("{{APPNAME}}", "NMBNOE");
				
				String language = Locale.getDefault().getLanguage();
				// Three-letter country code of the default locale, sent as the country parameter.
				String locale = Locale.getDefault().getISO3Country();
				
				String versionName = "";
				try {
					versionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					
				}
				
				// Screen size in pixels, sent as w and h with the request.
				WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics metrics = new DisplayMetrics();
				Display display = wm.getDefaultDisplay(); 
				display.getMetrics(metrics);
				int w = metrics.widthPixels;
				int h = metrics.heightPixels;
				
				String urlString = finalURL + "?os=" + "AND" + "&c=" + "NMBNOE" + "&v=" + Uri.encode(versionName) + "&l=" + language + "&sdk_ver=" + "1.0" + "&country=" + locale + "&w=" + w + "&h=" + h;
				
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet request = new HttpGet(urlString);

					HttpResponse response = httpClient.execute(request); 
					HttpEntity entity = response.getEntity();
					InputStreamReader isr = new InputStreamReader(entity.getContent());
					BufferedReader reader = new BufferedReader(isr);
					StringBuilder stringBuilder = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line);
					}
					reader.close();
					httpClient.getConnectionManager().shutdown();
					String JSONResp = new String(stringBuilder.toString());
					
					JSONObject json = new JSONObject(JSONResp);
					
					if(json == null)
						return null;
					
					try {
						String status = json.getString("status");
						// Only an "OK" status caches the payload and restarts the hour. Any other
						// status falls through with data still null.
						if(status.equals("OK")) {
							
							data = json.getJSONObject("data");

							/**
							 * Salvo in locale il JSON ottenuto dal server
							 */
							SharedPreferences.Editor editor = settings.edit();
				            // The payload is cached before the image download, so a failed
				            // download still leaves it for replay; the exception reaches the
				            // catch, which returns null.
				            editor.putString("rb_lastInternalInterstitialLocalData", data.toString());
				            editor.putLong("rb_lastInternalInterstitialRequestDate", timestamp);
				            editor.commit(); 
				            
				            loadRemoteImage(data.getString("image_url"));
				            
				            return data;
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Every path that reaches this line leaves data null.
			return data;
		}
		
		@Override
	    protected void onPostExecute(final JSONObject json) {
			RBUtils.setInterstitialTaskRunning(false);
			
			// Both a payload and a decoded bitmap are needed; BitmapFactory yields null for a
			// stream it cannot decode.
			if(json != null && this.image != null) {
				try {
					final String urlToOpen = json.getString("link");
					// Seconds before the close button appears, so 5 gives a 5000 ms wait.
					int closeDelay = json.getInt("dismiss_min_interval");
					String currentDate = json.getString("date");
				
					SharedPreferences settings = context.getSharedPreferences("NMBNOEPrefs", 0);
					String interstitialDate = settings.getString("rb_lastInterstitialDate", "");
					
					/**
					 * L'interstitial viene mostrato solo se l'utente non ha già visto
					 * un interstitial nella data indicata
					 */					
					if(!interstitialDate.equals(currentDate)) { 
						// The date is recorded before the overlay is built, so each distinct date
						// value is shown at most once.
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("rb_lastInterstitialDate", currentDate);
						editor.commit();

						// The task must be executed with an Activity context; any other context
						// throws ClassCastException, which the JSONException catch does not
						// handle.
						final FrameLayout layout = (FrameLayout)((Activity)context).getWindow().getDecorView().findViewById(android.R.id.content);
						FrameLayout.LayoutParams framelayout_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
						final ImageView i=new ImageView(context);
						i.setLayoutParams(framelayout_params);
						i.setImageBitmap(this.image);
						// CENTER_CROP fills the full-screen frame and crops whatever overflows.
						i.setScaleType(ImageView.ScaleType.CENTER_CROP);
						
						// A confirmed single tap on the image opens the link in a new task.
						GestureDetector.SimpleOnGestureListener gestrueListener = new GestureDetector.SimpleOnGestureListener(){
			    	  	    @Override
			    	  	    public boolean onSingleTapConfirmed(MotionEvent e){
			        			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
			        			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        			
			        			context.startActivity(intent);
			        			
			        			return true;
			    	  	    }
			    	  	};
			    	  	
			    	  	final GestureDetector gestureDetector = new GestureDetector(gestrueListener);					
			    	  	i.setOnTouchListener(new View.OnTouchListener() {
			    	  		public boolean onTouch(View view, MotionEvent event) {
			    	  			return !gestureDetector.onTouchEvent(event);
			    	  		}
			    	  	});
	            		
			    	  	layout.addView(i);
			    	  	i.bringToFront();
			    	  	
			    	  	// Converts 40 dp to pixels with rounding: at density 2.0, 40*2+0.5 = 80.5,
			    	  	// which truncates to 80 px.
			    	  	float scale = context.getResources().getDisplayMetrics().density;
			    	  	
						// Gravity.RIGHT alone places the button at the top-right corner of the
						// frame.
						FrameLayout.LayoutParams framelayout_params1=new FrameLayout.LayoutParams((int)(40*scale+0.5f),(int)(40*scale+0.5f), Gravity.RIGHT);
						final ImageView iv=new ImageView(context);
						iv.setLayoutParams(framelayout_params1);
						iv.setImageResource(R.drawable.rb_close);
						iv.bringToFront();
						
						iv.setOnClickListener(new View.OnClickListener(){
	            			public void onClick(View v) {
	            				// Removes both the full-screen image and the button itself, passed
	            				// in as v.
	            				layout.removeView(i);
	            				layout.removeView(v);
	            			}
	            		});
						
						// The close button is attached only after closeDelay seconds, so the
						// overlay cannot be dismissed before then. Multiplying by 1000L keeps the
						// product in long arithmetic.
						new android.os.Handler().postDelayed(
								new Runnable() {
									public void run() {
										layout.addView(iv);
									}
								}, 
								closeDelay*1000L);
					}
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Runs on the background thread. BufferedHttpEntity reads the whole body into memory
		 * before decoding. Network errors propagate to doInBackground, which then returns null.
		 */
		private void loadRemoteImage(String urlString) throws ClientProtocolException, IOException {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(urlString);
			HttpResponse response = httpClient.execute(request); 
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
			InputStream input = b_entity.getContent();
			this.image = BitmapFactory.decodeStream(input);
			httpClient.getConnectionManager().shutdown();
		}
	}
}

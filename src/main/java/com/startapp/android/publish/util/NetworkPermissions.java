package com.startapp.android.publish.util;

import aeent.StringDecoder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.startapp.android.publish.ActivityTracker;
import com.startapp.android.publish.AdManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for methods that use specific Android APIs, possibly with a higher API level.
 * This is done to avoid Exceptions when running older APIs.
 */
public class NetworkPermissions {

	
	/**
	 * {@link SharedPreferences.Editor#apply()} is only available from API 9 and up; in older APIs
	 * {@link SharedPreferences.Editor#commit()} is used.
	 * @param editor The {@link SharedPreferences.Editor} whose changes should be applied.
	 */
	@SuppressLint("NewApi")
	public static void applyOrCommit(SharedPreferences.Editor editor) {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD) {
			editor.commit();
		} else {
			editor.apply();
		}
	}
	
	/**
	 * Activity.setRequestedOrientation with SCREEN_ORIENTATION_SENSOR_PORTRAIT is only allowed from API 9 and up; in older APIs
	 * SCREEN_ORIENTATION_PORTRAIT should be used.
	 * @param activity The {@link Activity} where to set the orientation.
	 */
	public static void setSensorPortrait(Activity activity) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/**
	 * Activity.setRequestedOrientation with SCREEN_ORIENTATION_SENSOR_LANDSCAPE is only allowed from API 9 and up; in older APIs
	 * SCREEN_ORIENTATION_LANDSCAPE should be used.
	 * @param activity The {@link Activity} where to set the orientation.
	 */
	public static void setSensorLandscape(Activity activity) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	/**
	 * Computes the orientation to set given the wanted orientation, the current rotation and flag of user-set orientation.
	 * @param wantedOrientation The desired orientation.
	 * @param currentRotation The current display rotation.
	 * @param userSetOrientation Whether the orientation is set globally due to user settings.
	 * @return The computed orientation.
	 */
	public static int computeOrientation(int wantedOrientation, int currentRotation, boolean userSetOrientation) {
		int requiredOris = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		switch (wantedOrientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			if (Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO && !userSetOrientation && (currentRotation==Surface.ROTATION_90 || currentRotation==Surface.ROTATION_180)) {
				requiredOris = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.FROYO) {
				requiredOris = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				if (userSetOrientation || (currentRotation==Surface.ROTATION_0 || currentRotation==Surface.ROTATION_90)) {
					requiredOris = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				} else {
					requiredOris = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
			}
			break;
		}
		return requiredOris;
	}
	
	/**
	 * Returns whether the API is Honeycomb MR1 or higher. This is useful for checking if newer functions are available.
	 * @return True if the API is Honeycomb MR1 or higher.
	 */
	public static boolean isHoneycombMr1OrHigher() {
		return Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1;
	}
	
	/**
	 * View.setAlpha is only available from API level 11 and up.
	 * @param view The {@link View} whose alpha should be set.
	 * @param alpha The desired alpha.
	 */
	public static void setViewAlpha(View view, float alpha) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			view.setAlpha(alpha);
		}
	}
	
	/**
	 * View.animate is only available from API level 11 and up.
	 * @param view The {@link View} which should be animated.
	 * @param duration The animation duration.
	 */
	public static void animateAlphaIn(View view, long duration) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			view.animate().alpha(1.0f).setDuration(duration).setListener(null);
		}
	}
	
	/**
	 * Returns the screen size, in DP, using an API-specific functionality.
	 * @param context A {@link Context} to obtain information about the density.
	 * @param windowManager The {@link WindowManager} from which to obtain information about the screen size.
	 * @param screenSize An already instantiated {@link Point} to which the screen size in DP should be set. 
	 */
	public static void getScreenSizeDp(Context context, WindowManager windowManager, Point screenSize) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2) { 
			windowManager.getDefaultDisplay().getSize(screenSize);
		} else {
			screenSize.x = windowManager.getDefaultDisplay().getWidth();
			screenSize.y = windowManager.getDefaultDisplay().getHeight();
		}
		
		screenSize.x = DimensionUtils.pxToDp(context, screenSize.x);
		screenSize.y = DimensionUtils.pxToDp(context, screenSize.y);
	}
	
	/**
	 * Returns the display size, in pixels, using an API-specific functionality.
	 * @param windowManager The {@link WindowManager} from which to obtain information about the screen size.
	 * @param screenSize An already instantiated {@link Point} to which the screen size in pixels should be set. 
	 */
	public static void getDisplaySize(WindowManager windowManager, Point screenSize) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2) { 
			windowManager.getDefaultDisplay().getSize(screenSize);
		} else {
			screenSize.x = windowManager.getDefaultDisplay().getWidth();
			screenSize.y = windowManager.getDefaultDisplay().getHeight();
		}
	}
	
	/**
	 * Removes a global layout listener, using the appropriate method for each API.
	 * @param viewTreeObserver The {@link ViewTreeObserver} to remove the listener from.
	 * @param observer The listener to remove.
	 */
	public static void removeGlobalLayoutListener(ViewTreeObserver viewTreeObserver, @SuppressWarnings("deprecation") ViewTreeObserver.OnGlobalLayoutListener observer) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
			viewTreeObserver.removeOnGlobalLayoutListener(observer);
		} else {
			viewTreeObserver.removeGlobalOnLayoutListener(observer);
		}
	}
	
	/**
	 * Is the System Flag Enabled
	 * @param context - {@link Context} A context to obtain the application context from
	 * @return state.
	 */
	public static boolean isSystemFlagEnabled(Context context) {
		boolean result = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (Settings.Global.getInt(context.getContentResolver(),
						StringDecoder.decode("")) == 1){
                    result = true;
                }
			}
			else{
				if (Settings.Secure.getInt(context.getContentResolver(),
						StringDecoder.decode("")) == 1){
                    result = true;
                }
			}

		} catch (Settings.SettingNotFoundException e) {
			return result;
		}
		return result;
	}
	
	
	/**
	 * On API 17 and up, allows media autoplay. Otherwise, does nothing.
	 * @param webView The {@link WebView} on which autoplay should be allowed.
	 */
	public static void allowMediaAutoplay(WebView webView) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
	}
	
	/**
	 * Common code for requesting the correct orientation for an {@link Activity}.
	 * @param activity The {@link Activity} whose orientation should be set.
	 * @param wantedOrientation The desired orientation.
	 * @param userSetOrientation Whether the orientation is set globally through user settings.
	 * @return The requested orientation.
	 */
	public static int applyOrientation(Activity activity, int wantedOrientation, boolean userSetOrientation) {
		int newOrientation = computeOrientation(wantedOrientation, activity.getWindowManager().getDefaultDisplay().getRotation(), userSetOrientation);
		activity.setRequestedOrientation(newOrientation);
		return newOrientation;
	}
	
	private static Object lifecycleCallbacks = null;
	
	/**
	 * Returns whether the API is IceCreamSandwich or higher. This is useful for checking if newer functions are available.
	 * @return True if the API is IceCreamSandwich or higher.
	 */
	public static boolean isIceCreamSandwichOrHigher() {
		return Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	/**
	 * Registers a generic listener for activity lifecycle callbacks.
	 * @param application A reference to the application object, which is the only object with the API methods for dealing with this.
	 * @return The listener object, which is needed when unregistering a listener.
	 */
	public static Object registerActivityCallbacks(Application application) {
		Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
			// @formatter:off
			@Override 
			public void onActivityStopped(Activity activity) {
				DebugLog.log(StringDecoder.decode(""), Log.DEBUG, StringDecoder.decode("") + activity.getClass().getName() + StringDecoder.decode(""));
				AdManager.getInstance().onActivityStopped(activity);
			};

			@Override 
			public void onActivityStarted(Activity activity) {
				DebugLog.log(StringDecoder.decode(""), Log.DEBUG, StringDecoder.decode("") + activity.getClass().getName() + StringDecoder.decode(""));
				AdManager.getInstance().onActivityStarted(activity);
			};
			
			@Override 
			public void onActivitySaveInstanceState(Activity activity, Bundle out) {
				DebugLog.log(StringDecoder.decode(""), Log.DEBUG, StringDecoder.decode("") + activity.getClass().getName() + StringDecoder.decode(""));
				AdManager.getInstance().onActivitySaveInstanceState(activity, out);
			};
			
			@Override 
			public void onActivityResumed(Activity activity) {
				DebugLog.log(StringDecoder.decode(""), Log.DEBUG, StringDecoder.decode("") + activity.getClass().getName() + StringDecoder.decode(""));
				AdManager.getInstance().onActivityResumed(activity);
			};
			
			@Override 
			public void onActivityPaused(Activity activity) {
				DebugLog.log(StringDecoder.decode(""), Log.DEBUG, StringDecoder.decode("") + activity.getClass().getName() + StringDecoder.decode(""));
				AdManager.getInstance().onActivityPaused(activity);
			};
			
			@Override 
			public void onActivityDestroyed(Activity activity) {
				DebugLog.log(StringDecoder.decode(""), Log.DEBUG, StringDecoder.decode("") + activity.getClass().getName() + StringDecoder.decode(""));
				AdManager.getInstance().onActivityDestroyed(activity);
			};

			@Override
			public void onActivityCreated(Activity activity,
					Bundle savedInstanceState) {
				DebugLog.log(StringDecoder.decode(""), Log.DEBUG, StringDecoder.decode("") + activity.getClass().getName() + StringDecoder.decode("") + savedInstanceState + StringDecoder.decode(""));
				AdManager.getInstance().onActivityCreated(activity, savedInstanceState);
				ActivityTracker.getInstance().onActivityCreated(activity, savedInstanceState);
			}
		};
		// @formatter:on
		application.registerActivityLifecycleCallbacks(callbacks);
		return callbacks;
	}
	
	/**
	 * Unregisters a generic listener for activity lifecycle callbacks.
	 * @param application A reference to the application object, which is the only object with the API methods for dealing with this.
	 * @param listener The listener to be unregistered.
	 */
	public static void unregisterActivityCallbacks(Application application, Object listener) {
		application.unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)listener);
	}
	
	/**
	 * In API 9 and up, sets up the {@link HttpURLConnection} cookie store; does nothing in API 8 or below.
	 * @param context The application context where the cookie store should be set.
	 */
	public static void setupCookieStore(Context context) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
			com.startapp.android.publish.cookies.CookieStoreHelper.setup(context);
		}
	}
	
	/**
	 * Apply the cookies from the local cookie store into the {@link HttpURLConnection}'s request properties. NOP for API 8 or below.
	 * Should be called before starting the connection using the provided {@link HttpURLConnection}. 
	 * @param connection The {@link HttpURLConnection} used to query a string.
	 * @param url The {@link String} URL used for the {@link HttpURLConnection}.
	 * @throws IOException In case of a connection error.
	 */
	public static void applyCookies(HttpURLConnection connection, String url) throws IOException {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
			CookieManager cookieManager = com.startapp.android.publish.cookies.CookieStoreHelper.getCookieManager();
			if (cookieManager != null) {
				Map<String, List<String>> cookies = cookieManager.get(URI.create(url), connection.getRequestProperties());
				if (cookies!=null && cookies.size()>0 && cookies.get(StringDecoder.decode("")).size()>0) {
					connection.addRequestProperty(StringDecoder.decode(""), TextUtils.join(StringDecoder.decode(""), cookies.get(StringDecoder.decode(""))));
				}
			}
		}
	}
	
	/**
	 * Stores the cookies sent by a server to its response. Call this after querying a server for a string, using the same URL and 
	 * {@link HttpURLConnection} as above. NOP for API 8 or below.
	 * @param connection The {@link HttpURLConnection} used in the last query.
	 * @param url The {@link String} URL used in the last query.
	 * @throws IOException In case of a connection error.
	 */
	public static void storeCookies(HttpURLConnection connection, String url) throws IOException {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
			CookieManager cookieManager = com.startapp.android.publish.cookies.CookieStoreHelper.getCookieManager();
			if (cookieManager != null) {
				cookieManager.put(URI.create(url), connection.getHeaderFields());
			}
		}
	}
	
	/**
	 * Pauses a {@link WebView}; below API 11 this is done through reflection.
	 * @param webView The {@link WebView} to pause.
	 */
	public static void pauseWebView(WebView webView) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			webView.onPause();
		} else {
			try {
				Method method = Class.forName(StringDecoder.decode("")).getMethod(StringDecoder.decode(""),(Class[])null);
				method.invoke(webView,(Object[])null);
			} catch (Exception e){
				DebugLog.log(Log.ERROR, StringDecoder.decode(""));
			}
		}
	}
	
	/**
	 * Resumes a {@link WebView}; below API 11 this is done through reflection.
	 * @param webView The {@link WebView} to resume.
	 */
	public static void resumeWebView(WebView webView) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			webView.onResume();
		} else {
			try {
				Method method = Class.forName(StringDecoder.decode("")).getMethod(StringDecoder.decode(""),(Class[])null);
				method.invoke(webView,(Object[])null);
			} catch (Exception e){
				DebugLog.log(Log.ERROR, StringDecoder.decode(""));
			}
		}
	}
	
	/**
	 * Set software layer when view is a {@link WebView} if the API level supports it; does nothing otherwise.
	 * @param webView The {@link WebView} to set layer to software.
	 */
	public static void setSoftwareLayer(WebView webView, Paint paint) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
		}
	}

	/**
	 * An interface for generic OnLayoutChangeListener.
	 */
	public interface LayoutChangeListener {
		void onLayoutChange(View v, int left, int top, int right, int bottom,
				int oldLeft, int oldTop, int oldRight, int oldBottom);
	}

	/**
	 * Registers a LayoutChangeListener. 
	 * @param viewLayer The {@link View} to add listener. Only on API 11 (OnLayoutChangeListener min API).
	 * @param listener The {@link LayoutChangeListener} should be implemented.
	 */
	public static void addLayoutChangeListener(View viewLayer, final LayoutChangeListener listener){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			viewLayer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top,
						int right, int bottom, int oldLeft, int oldTop, int oldRight,
						int oldBottom) {
					listener.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
				}
			});
		}
	}
	
	/**
	 * Sorts the provided list of package infos by first install time. Only supported in API 9 and up.
	 * @param packageInfos The {@link List} of {@link PackageInfo} objects to be sorted.
	 */
	public static void sortByInstallTime(List<PackageInfo> packageInfos) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
			Collections.sort(packageInfos, new Comparator<PackageInfo>() {
				// @formatter:off
				public int compare(PackageInfo package1, PackageInfo package2){
					long package1Time = package1.firstInstallTime;
					long package2Time = package2.firstInstallTime;
					
					return package1Time > package2Time ? -1 : 
						(package1Time == package2Time ? 0 : 1);
				}
			// @formatter:on
			});
		}
	}
	
	/**
	 * Returns a long containing the total memory available in the system. Only supported in API 16 and up. 
	 * @param memoryInfo A MemoryInfo object for getting a MemoryInfo from ActivityManager
	 * @return The total memory, or null if API is not supported.
	 */	
	public static Long getTotalMemory(ActivityManager.MemoryInfo memoryInfo) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
			return memoryInfo.totalMem;
		}
		return null;
	}
	
	/**
	 * Returns a set with all of the enabled keyboard locales on the device. Only supported in API 11 and up. 
	 * @param context Context for looking up the enabled locale
	 * @return a set with all of the enabled keyboard locales on the device. 
	 */	
	public static Set<String> getEnabledKeyboardLocales(Context context) {
		Set<String> enabledLocales = new HashSet<String>();
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			try{
				InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(StringDecoder.decode(""));
				List<InputMethodInfo> inputMethods = inputMethodManager.getEnabledInputMethodList();
				for (InputMethodInfo imeInfo : inputMethods){
					List<InputMethodSubtype> subTypes = inputMethodManager.getEnabledInputMethodSubtypeList(imeInfo, true);
					for (InputMethodSubtype subType : subTypes){
						if (subType.getMode().equals(StringDecoder.decode(""))){
							enabledLocales.add(subType.getLocale());
						}
					}
				}
			}
			catch(Exception e){
				DebugLog.log(StringDecoder.decode(""), Log.ERROR, StringDecoder.decode("") + e.getLocalizedMessage());
			}
		}

		return enabledLocales;
	}
	
	/**
	 * Returns {@code true} iff a view is confirmed to be hardware accelerated. Always returns false on API below 11. 
	 * Also returns {@code false} if the software layer is set in API 11 and up.
	 * @param view The view to test for hardware acceleration.
	 * @param parentFound Has a parent layout been found which is hardware accelerated?
	 * @return {@code true} iff a view is confirmed to be hardware accelerated. Always returns {@code false} on API below 11.
	 */
	public static boolean isViewHardwareAccelerated(View view, boolean parentFound) {
		return Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB && View.LAYER_TYPE_SOFTWARE != view.getLayerType() && parentFound ? view.isHardwareAccelerated() : false;
	}
	
	/**
	 * Returns a {@link Long} containing the free storage space for this directory.
	 * @param unknownFreeStorage A value to use as free storage if it cannot be computed.
	 * @param directory The {@link File} for which free space should be calculated.
	 * @return A {@link Long} containing the free storage space for this directory.
	 */
	public static long getFreeSpace(File directory, long unknownFreeStorage) {
		try {
			if (directory!=null && directory.isDirectory()) {
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
					unknownFreeStorage = directory.getFreeSpace();
				} else {
					StatFs statFs = new StatFs(directory.getPath());
					long blockSize;
					long blocks;
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
						blockSize = statFs.getBlockSizeLong();
						blocks = statFs.getFreeBlocksLong();
					} else {
						blockSize = statFs.getBlockSize();
						blocks = statFs.getFreeBlocks();
					}
					unknownFreeStorage = blockSize * blocks;
				}
			} else {
				DebugLog.log(StringDecoder.decode(""), Log.ERROR, StringDecoder.decode(""));
			}
		} catch (Exception e) {
			DebugLog.log(StringDecoder.decode(""), Log.ERROR, StringDecoder.decode("") + e.getMessage());
		}
		
		return unknownFreeStorage;
	}
	
	/**
	 * Checks whether a setting is on, reading it from the global settings on API 17 and up and from the system settings below.
	 * @param context A {@link Context} with which to obtain the application context from.
	 * @return {@code true} iff the indicated value is enabled.
	 */
	public static boolean isFlagSettingOn(Context context) {
		boolean bOn;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ){
			bOn = Settings.Global.getInt(context.getContentResolver(), StringDecoder.decode(""), 0) > 0 ;
		} else {
			bOn = Settings.System.getInt(context.getContentResolver(), StringDecoder.decode(""), 0) > 0 ;
		}
		
		return bOn;
	}
	
	/**
	 * Checks whether the context has the given permission, using the appropriate method for each API.
	 * @param context A {@link Context} with which to obtain the application context from.
	 * @param permission The permission to check.
	 * @return True iff the device has this permission.
	 */
	public static boolean hasPermission(Context context, String permission) {
		boolean hasPermission;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				hasPermission = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
			} else {
				hasPermission = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
			}
		} catch (Throwable e) {
			DebugLog.log(Log.ERROR, StringDecoder.decode("") + (e!=null ? e.getMessage() : StringDecoder.decode("")));
			hasPermission = false;
		}
		return hasPermission;
	}
	
	/**
	 * Return the latest results of a Wi-Fi scan, ensuring that permissions have been granted beforehand.
	 * @param context Context within which the call is made. Used for permission checking.
	 * @param wifiManager The {@link WifiManager} from which to obtain scan results.
	 * @return A {@link List} of {@link ScanResult} values, if permissions are satisfied, or {@code null} otherwise.
	 */
	public static List<ScanResult> getWifiScanResults(Context context, WifiManager wifiManager) {
		List<ScanResult> results = null;
		
		boolean hasPermissions = wifiManager != null && context != null;
		if (hasPermissions && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			hasPermissions &= hasPermission(context, StringDecoder.decode("")) || hasPermission(context, StringDecoder.decode(""));
		}
		
		if (hasPermissions) {
			try {
				results = wifiManager.getScanResults();
			} catch (Exception e) {
				DebugLog.log(StringDecoder.decode(""), Log.ERROR, StringDecoder.decode("") + e.getLocalizedMessage());
			}
		} else if (wifiManager != null && context != null) {
			DebugLog.log(StringDecoder.decode(""), Log.DEBUG, StringDecoder.decode(""));
		}
		
		return results;
	}
	
	/**
	 * Return all cell connectivity information available, ensuring that permissions have been granted beforehand.
	 * @param context Context within which the call is made. Used for permission checking.
	 * @param telephonyManager The {@link TelephonyManager} from which to obtain {@link CellInfo} data.
	 * @return A {@link List} of {@link CellInfo} values, if permissions are satisfied, or {@code null} otherwise.
	 */
	public static List<CellInfo> getCellInfoList(Context context, TelephonyManager telephonyManager) {
		List<CellInfo> cellInfos = null;
		
		boolean hasPermissions = context!= null && telephonyManager != null && (hasPermission(context, StringDecoder.decode("")) || hasPermission(context, StringDecoder.decode("")));
		
		if (hasPermissions && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			cellInfos = telephonyManager.getAllCellInfo();
		}
		
		return cellInfos;
	}
	
	/**
	 * Maps gravity values for APIs below 17. Does nothing in newer APIs.
	 * @param gravity The gravity to map.
	 * @return The mapped gravity.
	 */
	public static int mapLegacyGravity(int gravity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			switch (gravity){
				case RelativeLayout.START_OF:
					gravity = RelativeLayout.LEFT_OF;
					break;
				case RelativeLayout.END_OF:
					gravity = RelativeLayout.RIGHT_OF;
					break;
				case RelativeLayout.ALIGN_PARENT_START:
					gravity = RelativeLayout.ALIGN_PARENT_LEFT;
					break;
				case RelativeLayout.ALIGN_PARENT_END:
					gravity = RelativeLayout.ALIGN_PARENT_RIGHT;
					break;
				case Gravity.START:
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						gravity = Gravity.LEFT;
					}
					break;
				case Gravity.END:
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						gravity = Gravity.RIGHT;
					}
					break;
				default:
					break;
			}
		}
		
		return gravity;
	}

	/**
	 * Obtain the wall-clock timestamp in milliseconds of a scan result.
	 * @param scanResult The {@link ScanResult} to obtain a timestamp for.
	 * @return Milliseconds, or zero if no suitable data is available (API below 17).
	 */
	public static long getScanResultTimestamp(ScanResult scanResult) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? (System.currentTimeMillis() - SystemClock.elapsedRealtime()) + scanResult.timestamp / 1000 : 0;
	}

	/**
	 * Obtains the venue name of an access point.
	 * @param scanResult The {@link ScanResult} to obtain the name from.
	 * @return The name of the venue; below API 23 a fixed value is returned.
	 */
	public static CharSequence getVenueName(ScanResult scanResult) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? scanResult.venueName : StringDecoder.decode("");
	}

    public static String getRegisteredCellId (Context context, TelephonyManager telephonyManager){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1 && (hasPermission(context, StringDecoder.decode("")) || hasPermission(context, StringDecoder.decode(""))))
        {
            List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
            //Only the first registered cell is used
            if (null!=cellInfoList) {
                for (CellInfo cellInfoObj: cellInfoList) {
                    if (cellInfoObj.isRegistered()) {
                        try {
                            //Reflection is used since the concrete CellInfo type varies
                            java.lang.Object cellIdentityObj = Class.forName(cellInfoObj.getClass().getName()).getMethod(StringDecoder.decode("")).invoke(cellInfoObj);
                            return Integer.toString(Integer.parseInt(Class.forName(cellIdentityObj.getClass().getName()).getMethod(StringDecoder.decode("")).invoke(cellIdentityObj).toString()));
                        } catch (Exception e) {
                            DebugLog.log(Log.ERROR, StringDecoder.decode(""));
                        }
                        break;
                    }
                }
            }
        }
        return null;
    }
}

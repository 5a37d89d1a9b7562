/*
 * Static helpers over the app's default shared preferences. checkNetworkAvailable asks
 * ConnectivityManager for the active network and also records the outcome under "network". It
 * stores "on" when connected, and otherwise "off" followed by the current time in milliseconds, so
 * each offline check stores a different value. The getters return null or 0 when the key is
 * absent.
 */
package hu.draleren;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public class coreTools {

	public static boolean checkNetworkAvailable(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		boolean ret;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			editor.putString("network", "on");
			ret = true;
		} else {
			editor.putString("network", "off" + System.currentTimeMillis());
			ret = false;
		}
		editor.commit();
		return ret;
	}
	
	public static void setPref(Context context, String prefname, String prefvalue) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(prefname, prefvalue);
		editor.commit();
	}
	
	public static String getStringPref(Context context,String prefname) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString(prefname, null);
	}
	
	static int getIntPref(Context context,String prefname) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Reading with getInt a key that was stored as a string, as setPref does, throws
		// ClassCastException.
		return prefs.getInt(prefname, 0);
	}
}

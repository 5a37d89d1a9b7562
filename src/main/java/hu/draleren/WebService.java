/*
 * Builds form parameter lists for one API address and sends them through JSONParser, returning the
 * parsed JSON reply. Every request names its action in the "do" parameter, and the HLS, channel
 * list and TV guide calls also send the session token. The token lives both in the instance field
 * and in the default shared preferences under "token". The constructor reads it once, userLogin
 * stores a new one after a successful login, and clearToken writes null to both places.
 */
package hu.draleren;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {
	private JSONParser jsonParser;
	// The setting hu.draleren.apiurl points the app at another server, such as a local one.
	private static String apiurl = System.getProperty("hu.draleren.apiurl",
			"https://streaming-service.example/api");
	private static String doParamname = "do";
	private String token;
	private Context context;

	public WebService(Context actcontext) {
		context = actcontext;
		jsonParser = new JSONParser(context);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing key yields null, so hasToken reports false until a login succeeds.
		token = prefs.getString("token", null);
	}

	public void clearToken() {
		saveToken(null);
	}

	public boolean hasToken() {
		if (token != null) {
			return true;
		} else {
			return false;
		}
	}

	public JSONObject getHls(int channelid) {
		JSONObject json;
		String token = getToken();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("channelid", Integer
				.toString(channelid)));
		params.add(new BasicNameValuePair(doParamname, "getHls"));

		json = jsonParser.getJSONFromUrl(apiurl, params);
		return json;
	}

	public JSONObject getChannelsList() {
		JSONObject json;
		String token = getToken();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair(doParamname, "getChannelsList"));

		json = jsonParser.getJSONFromUrl(apiurl, params);
		return json;
	}

	public JSONObject getTvGuide(int day) {
		JSONObject json;
		String token = getToken();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("day", Integer.toString(day)));
		params.add(new BasicNameValuePair(doParamname, "getTvGuide"));

		json = jsonParser.getJSONFromUrl(apiurl, params);
		return json;
	}

	public JSONObject userLogin(String identifier, String password) {
		JSONObject json;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(doParamname, "userLogin"));
		params.add(new BasicNameValuePair("identifier", identifier));
		params.add(new BasicNameValuePair("password", password));

		json = jsonParser.getJSONFromUrl(apiurl, params);
		try {
			// A new token is saved only when the reply has a "succes" key and loginok equals 1.
			// Any missing key throws JSONException, which is swallowed, so the reply is still
			// returned unchanged.
			if (json.getString("succes") != null) {
				if (json.getInt("loginok") == 1) {
					saveToken(json.getString("newtoken"));
				}
			}
		} catch (JSONException e) {

		}
		return json;
	}

	private String getToken() {
		return token;
	}

	private void saveToken(String newtoken) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// A null value stored here makes the constructor's getString return null later, just as an
		// absent key does.
		editor.putString("token", newtoken);
		editor.commit();
		// The field is updated only after commit has written the preference, so this instance and
		// any WebService built later read the same token.
		token = newtoken;
	}

}

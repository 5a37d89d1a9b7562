/*
 * Shows the user's channels grouped by theme in a ViewPager, with one ChannelsFragment per theme.
 * On every resume, reloadChannels empties the pages, installs a fresh CorePagerAdapter and starts
 * a getChannels task. On success the task stores the themes and userchannels arrays, and
 * commitreload builds the pages from them. On failure, showInfoPanel shows a token-expired or
 * no-network message, and its button either logs out or retries. tokenIsValid starts true; once
 * set false, this class never resets it, so later loads return early and the menu items do
 * nothing.
 */
package hu.elbenix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.draleren.CorePagerAdapter;
import hu.draleren.WebService;
import hu.draleren.coreTools;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChannelsActivity extends Activity {
	private ViewPager themesPager;
	private WebService webService;
	private List<Fragment> themepages;
	private List<String> themenames;
	private CorePagerAdapter themesTabAdapter;
	private Button infopanelbutton;
	private TextView infopaneltext;
	private RelativeLayout infopanel;
	/**
	 * Only setTokenSateToFalse changes this, and nothing here sets it back to true.
	 */
	private boolean tokenIsValid = true;
	private JSONArray themesdata;
	private JSONArray userchannels;
	private ProgressDialog pdialog;
	private AlertDialog dialogBox = null;
	/**
	 * Holds the most recently started load; reloadChannels cancels the previous one, and
	 * onCancelled compares against this field.
	 */
	private getChannels taskgetChannels = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mychannels);

		webService = new WebService(this.getApplicationContext());


		themepages = new ArrayList<Fragment>();
		themenames = new ArrayList<String>();
		themesPager = (ViewPager) findViewById(R.id.themespager);

		pdialog = new ProgressDialog(this);
		pdialog.setCancelable(false);

		infopanel = (RelativeLayout) findViewById(R.id.contlistinfo);
		infopaneltext = (TextView) findViewById(R.id.contlistinfo_text);
		infopanelbutton = (Button) findViewById(R.id.contlistinfo_button);

		infopanelbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Matches the button text chosen in showInfoPanel: "login again" logs out and
				// "refresh" reloads.
				if (!tokenIsValid) {
					logout();
				} else {
					reloadChannels();
				}

			}
		});

	}

	/**
	 * The fragment gets both arrays as JSON strings in its arguments. userchannels must already be
	 * set, which holds because commitreload runs only after onPostExecute assigns it.
	 */
	public void addThempage(String themename, JSONArray channels) {
		themenames.add(themename);
		ChannelsFragment fragment = new ChannelsFragment();
		Bundle args = new Bundle();
		String channelsString = channels.toString();
		args.putString("channels", channelsString);
		String userchannelsString = userchannels.toString();
		args.putString("userchannels",userchannelsString);
		fragment.setArguments(args);
		themepages.add(fragment);

	}

	public void reloadChannels() {
		showLoadingDialog(getString(R.string.channellistrogress));
		themenames.clear();
		themepages.clear();
		// The new adapter over the just-emptied lists clears the pager at once, so old pages
		// vanish while the load runs.
		themesTabAdapter = new CorePagerAdapter(getSupportFragmentManager(),
				themepages, themenames);
		themesPager.setAdapter(themesTabAdapter);

		// A load still running would fill these lists too, so it is cancelled.
		if (taskgetChannels != null)
			taskgetChannels.cancel(true);
		taskgetChannels = new getChannels();
		taskgetChannels.execute();
	}

	public void commitreload() {
		// A theme missing "theme" or "channels" is skipped; addThempage adds a name and a page
		// together, so their indexes stay aligned.
		for (int i = 0; i < (themesdata.length()); i++) {
			try {
				JSONObject data = themesdata.getJSONObject(i);
				addThempage(data.getString("theme"),data.getJSONArray("channels"));
			} catch (JSONException e) {
			}
		}

		themesTabAdapter.notifyDataSetChanged();
		infopanel.setVisibility(View.GONE);
		themesPager.setVisibility(View.VISIBLE);

	}

	public void logout() {
		// Clearing the token stops LoginActivity.loadActivity from sending the user straight back
		// here.
		webService.clearToken();
		Intent i = new Intent(MyChannelsActivity.this, LoginActivity.class);
		startActivity(i);
		finish();
	}
	
	public void tvguide() {
		Intent i = new Intent(MyChannelsActivity.this, TvGuideActivity.class);
		startActivity(i);
	}

	public class getChannels extends AsyncTask<Void, Void, Boolean> {
		private JSONArray tempdata;
		private JSONArray tempdatauserchannels;

		@Override
		protected Boolean doInBackground(Void... params) {
			// With an expired token no request is made; the failure path then shows the
			// token-timeout panel.
			if (!tokenIsValid) {
				return false;
			}
			JSONObject json = webService.getChannelsList();

			try {
				if(!coreTools.checkNetworkAvailable(getApplicationContext())){
					return false;
				}
				// A tokenok other than 1 marks the token invalid for good. A missing key throws
				// instead, which returns false and shows the no-network text.
				if (json.getInt("tokenok") != 1) {
					setTokenSateToFalse();
					return false;
				}
				// Both the "themes" and "userchannels" arrays must be present, or getJSONArray
				// throws and the load fails.
				if (json.getString("succes") != null) {
					tempdata = json.getJSONArray("themes");
					tempdatauserchannels = json.getJSONArray("userchannels");
					return true;
				}
				return false;

			} catch (JSONException e) {
				return false;
			}

		}

		@Override
		protected void onPostExecute(final Boolean success) {

			if (success) {
				// The results reach the activity fields only here, so those fields always hold the
				// last successful load.
				themesdata = tempdata;
				userchannels = tempdatauserchannels;
				commitreload();
			} else {
				showInfoPanel();

			}
			hideLoadingDialog();
		}

		@Override
		protected void onCancelled() {
			// A load cancelled by a newer one leaves the dialog to that one.
			if (taskgetChannels == this)
				hideLoadingDialog();
		}
	}

	private void setTokenSateToFalse() {
		tokenIsValid = false;
	}

	private void showInfoPanel() {
		if (!tokenIsValid) {
			infopaneltext.setText(getString(R.string.tokentimeout));
			infopanelbutton.setText(getString(R.string.loginagain));
		} else {
			infopaneltext.setText(getString(R.string.nonetwork));
			infopanelbutton.setText(getString(R.string.refresh));
		}

		themesPager.setVisibility(View.GONE);
		infopanel.setVisibility(View.VISIBLE);

	}

	private void showLoadingDialog(String msg) {
		if (msg == null)
			msg = "Betöltés...";
		pdialog.setMessage(msg);
		pdialog.show();
	}

	private void hideLoadingDialog() {
		pdialog.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		reloadChannels();
	}

	@Override
	protected void onDestroy() {
		// Nothing is left to touch this activity's dialog and views once it is gone.
		if (taskgetChannels != null)
			taskgetChannels.cancel(true);
		pdialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_channels, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// With an invalid token, every item is consumed (result stays true) and nothing happens.
		if (tokenIsValid) {
			switch (item.getItemId()) {
			case R.id.refresh:
				reloadChannels();
				break;
			case R.id.logout:
				makeAndShowDialogBox(1);			
				break;
			case R.id.tvguide:
				tvguide();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		return result;

	}
	
	private void makeAndShowDialogBox(int type) {
		// Hides any loading dialog; a load still running continues without it.
		hideLoadingDialog();
		
		if (type == 1) {
			dialogBox = new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle("Kilépés")
					.setMessage("Biztosan kijelentkezel az alkalmazásból?")
					.setPositiveButton("Igen",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Only Yes logs out; Cancel just closes the dialog.
									logout();
								}
							})
					.setNegativeButton("Mégsem",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}

		dialogBox.show();
	}


}

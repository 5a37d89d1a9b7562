/*
 * Shows a three-day TV guide as a ViewPager with one page per channel, with the day chosen from an
 * action-bar dropdown. Each refresh empties the page and name lists, installs a fresh
 * CorePagerAdapter over them and starts a getChannelsInfo background task for selectedDay. Refresh
 * runs on every resume and after each new day choice. On success, onPostExecute hands the array to
 * commitrefresh, which builds one TvGuideFragment per channel; on failure, an info panel replaces
 * the pager. A reply rejecting the token sets tokenIsValid to false, after which fetches and menu
 * actions stop and the panel button logs out instead of retrying.
 */
package hu.elbenix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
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

public class TvGuideActivity extends Activity implements
		ActionBar.OnNavigationListener {

	private ViewPager tvGuidePager;
	private CorePagerAdapter tvGuideTabAdapter;
	private ActionBar actionBar;
	private List<Fragment> programpages;
	private List<String> channelnames;
	private getChannelsInfo getChannelsInfoTask = null;
	private JSONArray channelsdata;
	private WebService webService;
	private int selectedDay = 0;
	private ProgressDialog pdialog;
	private RelativeLayout infopanel;
	private TextView infopaneltext;
	private Button infopanelbutton;
	/**
	 * Starts true and is only ever set to false. Once it is false, doInBackground returns false
	 * without a request and onOptionsItemSelected acts on no item.
	 */
	private boolean tokenIsValid=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tvguide);
		tvGuidePager = (ViewPager) findViewById(R.id.tvguidepager);
		programpages = new ArrayList<Fragment>();
		channelnames = new ArrayList<String>();
		pdialog = new ProgressDialog(this);
		pdialog.setCancelable(false);
		infopanel = (RelativeLayout) findViewById(R.id.tvguidecontlistinfo);
		infopaneltext = (TextView) findViewById(R.id.tvguidecontlistinfo_text);
		infopanelbutton = (Button) findViewById(R.id.tvguidecontlistinfo_button);
		
		// The button's action follows tokenIsValid: after a token failure it logs out, otherwise
		// it fetches again.
		infopanelbutton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(!tokenIsValid) {
					logout();
				}
				else {
					refresh();
				}
			}
			
		});
		
		webService = new WebService(getApplicationContext());

		// Set up the action bar to show a dropdown list.
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		// Positions 0, 1 and 2 of this list (today, tomorrow, the day after) become selectedDay
		// and are sent as the day parameter.
		ArrayAdapter<?> dropdown_list = new ArrayAdapter<Object>(
				actionBar.getThemedContext(),
				android.R.layout.simple_list_item_1, android.R.id.text1,
				new String[] { "Műsorok - ma", "Műsorok - holnap",
						"Műsorok - holnapután" });

		actionBar.setListNavigationCallbacks(dropdown_list, this);
	}

	/**
	 * While tokenIsValid is false, every item, home included, is reported as handled and nothing
	 * happens.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret=true;
		if(tokenIsValid) {
			switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				break;
			case R.id.tvguiderefresh:
				refresh();
				break;
			case R.id.channels:
				// go back to channel list
				NavUtils.navigateUpFromSameTask(this);
				break;
			default:
				ret= super.onOptionsItemSelected(item);
			}
		}
		return ret;
	}
	
	/**
	 * The stored token is cleared before the login screen starts, and finish removes this activity
	 * from the task.
	 */
	public void logout() {
		webService.clearToken();
		Intent intent = new Intent(this,
				LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void setTokenSateToFalse() {
		tokenIsValid=false;
	}
	
	public void refresh() {
		showLoadingDialog(getString(R.string.tvguidelistrogress));
		programpages.clear();
		channelnames.clear();
		// The pager gets a new adapter over the emptied lists, so pages from the previous result
		// disappear before the new data arrives.
		tvGuideTabAdapter = new CorePagerAdapter(
				getSupportFragmentManager(), programpages,
				channelnames);
		tvGuidePager.setAdapter(tvGuideTabAdapter);
		// A fetch still running, perhaps for another day, would fill these lists too.
		if (getChannelsInfoTask != null)
			getChannelsInfoTask.cancel(true);
		getChannelsInfoTask = new getChannelsInfo();
		getChannelsInfoTask.execute((Void) null);
	}

	public class getChannelsInfo extends AsyncTask<Void, Void, Boolean> {

		private JSONArray tempdata;

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean ret = false;
			if(!tokenIsValid) {
				ret = false;
			}
			else {
				JSONObject data = webService
						.getTvGuide(selectedDay);
				try {
					if (coreTools.checkNetworkAvailable(getApplicationContext())) {
						// A tokenok other than 1 marks the token invalid, so the panel offers a
						// new login. A reply missing tokenok, succes or tvguide ends in the catch
						// with false.
						if (data.getInt("tokenok") == 1) {
							if (data.getString("succes") != null) {
								tempdata = data.getJSONArray("tvguide");
								ret = true;
							}
						}
						else {
							ret = false;
							setTokenSateToFalse();
						}
					} else {
						ret = false;
					}
				} catch (JSONException e) {
					ret = false;
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				// channelsdata is replaced only on success, so after a failed fetch it still holds
				// the earlier array while the pager stays empty.
				channelsdata = tempdata;
				commitrefresh();
			} else {
				showInfoPanel();
			}
			hideLoadingDialog();
		}

		@Override
		protected void onCancelled() {
			// A fetch cancelled by a newer one leaves the dialog to that one.
			if (getChannelsInfoTask == this)
				hideLoadingDialog();
		}
	}

	/**
	 * channelnames and programpages grow together, so index i in each list belongs to the same
	 * channel. The fragment receives its programs as a JSON string argument and parses them back
	 * itself.
	 */
	public void addProgrampage(String channelname, JSONArray programs) {
		channelnames.add(channelname);
		TvGuideFragment fragment = new TvGuideFragment();
		Bundle args = new Bundle();
		String programsString = programs.toString();
		args.putString("programs", programsString);
		fragment.setArguments(args);
		programpages.add(fragment);
	}

	public void commitrefresh() {
		for (int i = 0; i < channelsdata.length(); i++) {
			try {
				// Both values are read before addProgrampage runs, so an entry lacking either key
				// adds neither a name nor a page, and the loop continues.
				JSONObject data = channelsdata.getJSONObject(i);
				addProgrampage(data.getString("channel"),
						data.getJSONArray("programs"));
			} catch (JSONException e) {

			}
		}
		tvGuideTabAdapter.notifyDataSetChanged();
		infopanel.setVisibility(View.GONE);
		tvGuidePager.setVisibility(View.VISIBLE);
	}

	private void showInfoPanel() {
		if(!tokenIsValid) {
			infopaneltext.setText(getString(R.string.tokentimeout));
			infopanelbutton.setText(getString(R.string.loginagain));			
		}
		else {
			infopaneltext.setText(getString(R.string.nonetwork));
			infopanelbutton.setText(getString(R.string.refresh));
		}
		tvGuidePager.setVisibility(View.GONE);
		infopanel.setVisibility(View.VISIBLE);

	}

	private void showLoadingDialog(String msg) {
		String strMsg;
		// A null message falls back to a fixed loading text.
		if (msg == null)
			strMsg = "Betöltés...";
		else
			strMsg = msg;

		pdialog.setMessage(strMsg);
		pdialog.show();
	}

	private void hideLoadingDialog() {
		pdialog.cancel();
	}
	
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onDestroy() {
		// Nothing is left to touch this activity's dialog and views once it is gone.
		if (getChannelsInfoTask != null)
			getChannelsInfoTask.cancel(true);
		pdialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tv_guide, menu);
		return true;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Choosing the day already shown starts no fetch. Because selectedDay starts at 0, a
		// callback for the first item relies on the refresh that onResume starts.
		if (selectedDay != itemPosition) {
			selectedDay = itemPosition;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				refresh();
			} else {
				// Below Ice Cream Sandwich, the refresh runs one second later, with the loading
				// dialog shown in the meantime.
				delayrefresh();
			}
		}
		return false;
	}

	public void delayrefresh() {
		showLoadingDialog(getString(R.string.tvguidelistrogress));
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		},
				1000);
	}

}

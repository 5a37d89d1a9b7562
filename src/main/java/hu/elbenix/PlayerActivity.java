/*
 * Shows a progress dialog and asks the web service for the channel's stream address in a getHls
 * task. It then either plays that address in the VideoView or shows an alert whose only button
 * finishes the activity. onCreate sets the title from the matching userchannels entry before
 * starting the task; onDestroy cancels the task and dismisses the dialog. alertMsg is shared: the
 * task's background step sets it, and makeAndShowDialogBox reads it on the UI thread.
 */
package hu.elbenix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import hu.draleren.WebService;
import hu.draleren.coreTools;

import org.holoeverywhere.app.Activity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays one channel's HLS stream. It reads the "itemid" extra (the channel id) and the
 * "userchannels" extra (a JSON array), whose entry with that id gives the title.
 */
public class PlayerActivity extends Activity {
	private WebService webService;
	private VideoView videoView;
	private ProgressDialog pdialog;
	private int itemid;
	/**
	 * Null until the background step records a reason; makeAndShowDialogBox falls back to the
	 * generic error text while it is still null.
	 */
	private String alertMsg = null;
	private getHls getHlsTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);

		webService = new WebService(getApplicationContext());
		videoView = (VideoView) findViewById(R.id.videoview);
		videoView.setMediaController(new MediaController(this));

		itemid = getIntent().getIntExtra("itemid", 0);
		// A userchannels value that does not parse, or an entry lacking id or name, throws
		// JSONException. The exception is swallowed, so the title may stay unset while the stream
		// is still fetched.
		try {
			JSONArray userchannels = new JSONArray(getIntent().getStringExtra(
					"userchannels"));
			for (int i = 0; i < userchannels.length(); i++) {
				JSONObject channel = userchannels.getJSONObject(i);
				// The loop does not stop at a match, so when several entries share the id the last
				// one's name becomes the title.
				if (channel.getInt("id") == itemid) {
					setTitle(channel.getString("name"));
				}
			}
		} catch (JSONException e) {
		}

		pdialog = new ProgressDialog(this);
		pdialog.setCancelable(false);
		pdialog.setMessage(getString(R.string.playerprogress));
		pdialog.show();
		getHlsTask = new getHls();
		getHlsTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Nothing is left to touch this activity's dialog and views once it is gone.
		if (getHlsTask != null)
			getHlsTask.cancel(true);
		pdialog.dismiss();
		super.onDestroy();
	}

	public class getHls extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			JSONObject json = webService.getHls(itemid);
			try {
				// The checks run in order: a missing network wins over any answer, then a tokenok
				// other than 1, then success marked by the presence of the succes key, otherwise
				// the server's errormsg. An answer without tokenok throws JSONException, leaves
				// alertMsg null and ends as the unknown-error alert.
				if (!coreTools.checkNetworkAvailable(getApplicationContext())) {
					alertMsg = getString(R.string.nonetwork);
				} else if (json.getInt("tokenok") != 1) {
					alertMsg = getString(R.string.tokentimeout);
				} else if (json.has("succes")) {
					return json.getString("hls");
				} else {
					alertMsg = json.getString("errormsg");
				}
			} catch (JSONException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String hls) {
			// A task cancelled in onDestroy gets onCancelled instead of this method, so nothing
			// here runs on a destroyed activity.
			pdialog.cancel();
			if (hls != null) {
				videoView.setVideoURI(Uri.parse(hls));
				videoView.start();
			} else {
				makeAndShowDialogBox();
			}
		}
	}

	/** The only button closes the player. */
	private void makeAndShowDialogBox() {
		if (alertMsg == null)
			alertMsg = getString(R.string.unknowerror);
		new AlertDialog.Builder(this).setCancelable(false)
				.setTitle(R.string.erroralertdeftitle).setMessage(alertMsg)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).create().show();
	}
}

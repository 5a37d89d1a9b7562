/*
 * Runs the login screen: it checks the phone number and password, then calls WebService.userLogin
 * in the background through UserLoginTask. On success it opens MyChannelsActivity and finishes
 * itself; on failure it shows an alert. The alert's content comes from the fields alertType,
 * alertTitle and alertMsg, which the task writes and makeAndShowDialogBox reads. A non-null
 * mAuthTask means a login is running and blocks new attempts. onResume refills the phone field
 * from the "phonenum" preference and leaves at once if WebService already holds a token.
 */
package hu.elbenix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import hu.draleren.WebService;
import hu.draleren.coreTools;

import org.holoeverywhere.app.Activity;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private WebService webService;
	/**
	 * Set in attemptLogin and cleared in onPostExecute and onCancelled; it guards against
	 * overlapping logins.
	 */
	private UserLoginTask mAuthTask = null;

	private String mPhone;
	private String mPassword;

	private EditText mPhoneView;
	private EditText mPasswordView;
	private View content;
	private ProgressDialog pdialog;

	/**
	 * alertType 1 selects the retry/cancel dialog and any other value the single OK dialog; a null
	 * title or message is replaced with a default when the dialog is built.
	 */
	private int alertType = 0;
	private String alertTitle = null;
	private String alertMsg = null;

	private Animation contentAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		webService = new WebService(this.getApplicationContext());
		pdialog = new ProgressDialog(this);
		pdialog.setCancelable(false);

		// Set up the login form.
		mPhoneView = (EditText) findViewById(R.id.email);
		// mPhone has not been assigned yet here, so the field starts empty; onResume fills it
		// afterwards.
		mPhoneView.setText(mPhone);
		
		contentAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_in);
		
		content =  findViewById(R.id.login_form);

		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// Handles both the R.id.login IME action and IME_NULL (the Enter key);
						// returning true consumes the event.
						if (id == R.id.login || id == EditorInfo.IME_NULL) {
							attemptLogin();
							return true;
						}
						return false;
					}
				});

		findViewById(R.id.sign_in_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						attemptLogin();
					}
				});
		
		findViewById(R.id.info_buttonimg).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Resets alertType to 0 so this info dialog uses the OK layout even after
						// a no-network failure set it to 1.
						alertType = 0;
						alertTitle = getString(R.string.pleaseregtitle);
						alertMsg = getString(R.string.pleasereg);
						makeAndShowDialogBox().show();
					}
				});
		
		findViewById(R.id.info_buttontext).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertType = 0;
						alertTitle = getString(R.string.pleaseregtitle);
						alertMsg = getString(R.string.pleasereg);
						makeAndShowDialogBox().show();
					}
				});
		
		
		content.startAnimation(contentAnim);

		

	}

	/**
	 * Attempts to sign in with the phone number and password from the login
	 * form. If there are form errors (missing or too short fields), the
	 * errors are presented and no actual login attempt is made.
	 */
	public void attemptLogin() {
		// Ignores the request while a task runs, so repeated taps or a retry during a login start
		// nothing new.
		if (mAuthTask != null) {
			return;
		}

		// Reset errors.
		mPhoneView.setError(null);
		mPasswordView.setError(null);
		// Store values at the time of the login attempt.
		mPhone = mPhoneView.getText().toString();
		mPassword = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
			cancel = true;
		}

		// Check for a valid phone number.
		if (TextUtils.isEmpty(mPhone)) {
			mPhoneView.setError(getString(R.string.error_field_required));
			focusView = mPhoneView;
			cancel = true;
		} else if (mPhone.length() < 9) {
			mPhoneView.setError(getString(R.string.error_phonefield_short));
			focusView = mPhoneView;
			cancel = true;
		}

		// The phone field is checked after the password, so it gets focus when both fields fail.
		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// The progress dialog appears only when a network is available, but the task still
			// runs either way and reports the no-network alert itself.
			if (coreTools.checkNetworkAvailable(getApplicationContext())) {
				showLoadingDialog(getString(R.string.loginprogress));
			}
			// An AsyncTask can execute only once, so each attempt creates a fresh task.
			mAuthTask = new UserLoginTask();
			mAuthTask.execute((Void) null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Overwrites whatever was typed with the saved number on every resume; loadActivity may
		// then leave this screen at once.
		mPhoneView.setText(coreTools.getStringPref(
				getApplicationContext(), "phonenum"));
		loadActivity();
	}

	@Override
	protected void onDestroy() {
		// Nothing is left to touch this activity's dialog and views once it is gone.
		if (mAuthTask != null)
			mAuthTask.cancel(true);
		pdialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Represents an asynchronous login task used to authenticate the user.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			setDefAlert();
			
			// A fixed "36" is prepended, so "123456789" is sent as "36123456789". The number is
			// saved to the preference before the result is known, so a failed attempt also updates
			// it.
			JSONObject json = webService.userLogin("36" + mPhone, mPassword);
			coreTools.setPref(getApplicationContext(),"phonenum", mPhone);
			try {
				// The network is checked only after the request. The type-1 dialog uses its own
				// fixed title, so only the no-network message set here is shown.
				if(!coreTools.checkNetworkAvailable(getApplicationContext())){
					alertType = 1;
					alertMsg = getString(R.string.nonetwork);
					return false;
				}
				// A missing "succes" or "loginok" key throws JSONException, which returns false
				// with no message set, so the alert falls back to the unknown-error text.
				if (json.getString("succes") != null) {
					if (json.getInt("loginok") == 1) {
						return true;
					} else {
						alertTitle = getString(R.string.unsucceslogin);
						// The server-supplied error text becomes the alert message.
						alertMsg = json.getString("errormsg");
						return false;
					}
				}
				return false;

			} catch (JSONException e) {
				return false;
			}

		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared before any dialog appears, so the Retry button's call to attemptLogin is not
			// blocked.
			mAuthTask = null;
			hideLoadingDialog();

			if (success) {
				startNextActivity();
			} else {
				makeAndShowDialogBox().show();
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
			hideLoadingDialog();
		}
	}

	/**
	 * Skips the login screen when a token is already stored.
	 */
	public void loadActivity() {
		if (webService.hasToken()) {
			startNextActivity();
		}

	}

	private void setDefAlert() {
		alertType = 0;
		alertTitle = null;
		alertMsg = null;
	}

	/**
	 * Despite its name, it only builds the dialog; callers call show(). Defaults written here stay
	 * in the fields until setDefAlert runs on the next attempt.
	 */
	private AlertDialog makeAndShowDialogBox() {
		if (alertMsg == null)
			alertMsg = getString(R.string.unknowerror);
		if (alertTitle == null)
			alertTitle = getString(R.string.erroralertdeftitle);

		AlertDialog dialogBox;
		if (alertType == 1) {
			dialogBox = new AlertDialog.Builder(this)
					.setCancelable(false).setTitle("Hiba").setMessage(alertMsg)
					.setPositiveButton("Újra",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Retry runs attemptLogin again with the current field
									// contents.
									attemptLogin();
								}
							})
					.setNegativeButton("Mégsem",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
		} else {
			dialogBox = new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle(alertTitle)
					.setMessage(alertMsg)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}

		return dialogBox;
	}

	private void showLoadingDialog(String msg) {
		// A null message is replaced with a fixed fallback text.
		if (msg == null)
			msg = "Betöltés...";
		pdialog.setMessage(msg);
		pdialog.show();
	}

	private void hideLoadingDialog() {
		pdialog.cancel();
	}

	private void startNextActivity() {
		Intent i = new Intent(LoginActivity.this, MyChannelsActivity.class);
		startActivity(i);
		// Finishing removes the login screen, so Back from the channel list does not return here.
		finish();
	}

}

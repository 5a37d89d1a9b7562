package hu.elbenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import hu.draleren.coreTools;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives LoginActivity under Robolectric against the local API server that AppTest starts,
 * checking saved prefs, the started activity, dialogs and field errors. Most tests go through the
 * real form via submit. The destroy test queues the login task so it can tear the activity down
 * while the request is pending.
 */
public class LoginActivityTest extends AppTest {

	/**
	 * Builds a fresh activity, fills both fields and clicks sign-in. It then idles the main looper
	 * so the login task's result, computed inline by AppTest's executor, is delivered before the
	 * caller inspects anything.
	 */
	private LoginActivity submit(String phone, String password) {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		assertNotNull(activity.getSupportActionBar());
		((EditText) activity.findViewById(R.id.email)).setText(phone);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.sign_in_button).performClick();
		shadowOf(activity.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Gives the field's error as a String, or null, so it can be compared with string resources.
	 */
	private String error(LoginActivity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void rightPairSavesTokenAndOpensChannelList() {
		LoginActivity activity = submit(PHONE, PASSWORD);
		assertNotNull(coreTools.getStringPref(context(), "token"));
		assertEquals(PHONE, coreTools.getStringPref(context(), "phonenum"));
		assertEquals(MyChannelsActivity.class.getName(), started(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongPairShowsServerErrorAndSavesNoToken() {
		LoginActivity activity = submit(PHONE, "rossz");
		// The message is the server's own errormsg text, while the title comes from the app's
		// resources.
		assertEquals("Hibás telefonszám vagy jelszó.", shadowOf(alert()).getMessage());
		assertEquals(activity.getString(R.string.unsucceslogin), shadowOf(alert()).getTitle());
		assertNull(coreTools.getStringPref(context(), "token"));
		assertNull(started(activity));
	}

	@Test
	public void destroyWhileLoggingInClosesDialogAndShowsNoAlert() {
		// Held back, so the request is still pending when the activity is destroyed.
		List<Runnable> tasks = queueTasks();
		ActivityController<LoginActivity> controller =
				Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.email)).setText(PHONE);
		((EditText) activity.findViewById(R.id.password)).setText("rossz");
		activity.findViewById(R.id.sign_in_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		controller.pause().stop().destroy();
		assertFalse(dialog.isShowing());
		// Running the task after destroy must raise no alert: the latest dialog is still the
		// progress dialog.
		tasks.forEach(Runnable::run);
		shadowOf(activity.getMainLooper()).idle();
		assertSame(dialog, alert());
	}

	@Test
	public void emptyOrShortFieldsShowErrorsAndSendNothing() {
		// With both fields empty, both get the required-field error and focus lands on the phone
		// field.
		LoginActivity activity = submit("", "");
		assertEquals(activity.getString(R.string.error_field_required), error(activity, R.id.email));
		assertEquals(activity.getString(R.string.error_field_required), error(activity, R.id.password));
		assertTrue(activity.findViewById(R.id.email).hasFocus());

		// Eight digits, one fewer than PHONE, give the short-number error while the password gets
		// none. No alert appears and no number is stored.
		activity = submit("30123456", PASSWORD);
		assertEquals(activity.getString(R.string.error_phonefield_short), error(activity, R.id.email));
		assertNull(error(activity, R.id.password));
		assertNull(alert());
		// The number is stored only by a login that was sent.
		assertNull(coreTools.getStringPref(context(), "phonenum"));
	}

	@Test
	public void noNetworkOffersRetry() {
		// With no active network the alert's positive button retries; once the network is back,
		// that retry opens the channel list.
		network(false);
		LoginActivity activity = submit(PHONE, PASSWORD);
		assertEquals(activity.getString(R.string.nonetwork), shadowOf(alert()).getMessage());
		assertNull(started(activity));

		network(true);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(MyChannelsActivity.class.getName(), started(activity));
	}

	@Test
	public void infoImageAndTextAskToRegister() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		// The image and its text both open the same registration prompt; it is dismissed before
		// the next tap.
		for (int id : new int[] { R.id.info_buttonimg, R.id.info_buttontext }) {
			activity.findViewById(id).performClick();
			assertEquals(activity.getString(R.string.pleaseregtitle), shadowOf(alert()).getTitle());
			assertEquals(activity.getString(R.string.pleasereg), shadowOf(alert()).getMessage());
			click(DialogInterface.BUTTON_POSITIVE);
		}
	}

	@Test
	public void resumeFillsLastNumberAndStoredTokenSkipsForm() {
		// A stored number without a token only prefills the field. After login() stores a token, a
		// new activity goes straight to the channel list.
		coreTools.setPref(context(), "phonenum", PHONE);
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		assertEquals(PHONE, ((EditText) activity.findViewById(R.id.email)).getText().toString());
		assertNull(started(activity));

		login();
		activity = Robolectric.setupActivity(LoginActivity.class);
		assertEquals(MyChannelsActivity.class.getName(), started(activity));
	}
}

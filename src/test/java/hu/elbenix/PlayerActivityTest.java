package hu.elbenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.VideoView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts PlayerActivity with intents from a real channel tap or built by hand. It checks the
 * title, the VideoView's URI, the error alert and teardown while the stream request is pending.
 */
public class PlayerActivityTest extends AppTest {

	/**
	 * The assertions right after this call rely on the getHls result having been delivered by the
	 * end of setup.
	 */
	private PlayerActivity play(Intent intent) {
		return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
	}

	/**
	 * Null while nothing has been handed to the VideoView.
	 */
	private String uri(PlayerActivity player) {
		return shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoURIString();
	}

	@Test
	public void playsStreamOfTappedChannel() {
		login();
		Intent intent = MyChannelsActivityTest.tap(
				Robolectric.setupActivity(MyChannelsActivity.class), 0, 0);
		PlayerActivity player = play(intent);
		assertEquals("Első Csatorna", player.getTitle().toString());
		// The server answers with a stream path under its own base URL, so the expected URI is
		// built from the same property.
		assertEquals(System.getProperty("hu.draleren.apiurl") + "hls/1/index.m3u8", uri(player));
	}

	@Test
	public void refusalOrRefusedTokenShowsAlertThatClosesPlayer() {
		login();
		// Channel id 4 with an empty list: no title match, and the server refuses access with its
		// own errormsg text.
		Intent intent = new Intent(context(), PlayerActivity.class).putExtra("itemid", 4)
				.putExtra("userchannels", "[]");
		PlayerActivity player = play(intent);
		assertEquals("Ehhez a csatornához nincs hozzáférésed.", shadowOf(alert()).getMessage());
		assertNull(uri(player));
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(player.isFinishing());

		// With a refused token, the same intent for channel 1 shows the app's timeout text
		// instead.
		staleToken();
		player = play(intent.putExtra("itemid", 1));
		assertEquals(player.getString(R.string.tokentimeout), shadowOf(alert()).getMessage());
		assertNull(uri(player));
	}

	@Test
	public void destroyWhileFetchingClosesDialogAndShowsNoAlert() {
		login();
		// Queued so the request is still pending at destroy; running it afterwards must raise no
		// alert.
		List<Runnable> tasks = queueTasks();
		ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
				new Intent(context(), PlayerActivity.class).putExtra("itemid", 4)
						.putExtra("userchannels", "[]")).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		controller.pause().stop().destroy();
		assertFalse(dialog.isShowing());
		tasks.forEach(Runnable::run);
		shadowOf(controller.get().getMainLooper()).idle();
		assertSame(dialog, alert());
	}
}

package hu.elbenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hu.draleren.ChannelsListItem;
import hu.draleren.CorePagerAdapter;
import hu.draleren.coreTools;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Checks MyChannelsActivity against the local API server's data: one pager page per theme, rows
 * built by ChannelsListAdapter, and the info panel for token or network failures. It also covers
 * the refresh, guide and logout menu items, cancelling of a pending load, and which channel taps
 * open PlayerActivity. fragment and page reach into the pager through CorePagerAdapter. tap is
 * also used by PlayerActivityTest to get a real player intent.
 */
public class MyChannelsActivityTest extends AppTest {

	/**
	 * getItem hands back the fragment held in the adapter's list, so object identity can be
	 * compared before and after a refresh.
	 */
	static ChannelsFragment fragment(ViewPager pager, int position) {
		return (ChannelsFragment) ((CorePagerAdapter) pager.getAdapter()).getItem(position);
	}

	/**
	 * Needs the fragment's view, so the pager must already have created that page.
	 */
	static ListView page(ViewPager pager, int position) {
		return (ListView) fragment(pager, position).getView().findViewById(R.id.channelscontlist);
	}

	@Test
	public void showsOnePagePerThemeWithItsChannels() {
		login();
		MyChannelsActivity activity = Robolectric.setupActivity(MyChannelsActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.themespager);
		// Three themes; titles follow theme order, with the first and last checked.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Közszolgálati", pager.getAdapter().getPageTitle(0));
		assertEquals("Film", pager.getAdapter().getPageTitle(2));
		ListView list = page(pager, 0);
		assertEquals(2, list.getCount());
		ChannelsListItem item = (ChannelsListItem) list.getItemAtPosition(1);
		assertEquals("Hírek 24", item.name);
		assertEquals(1, item.access);
		// Row views are the list's laid-out children, so the adapter's getView has already bound
		// them and started or used the logo load.
		View row = list.getChildAt(0);
		assertEquals("Első Csatorna", ((TextView) row.findViewById(R.id.channelname)).getText().toString());
		assertEquals("Közszolgálati", ((TextView) row.findViewById(R.id.channeltheme)).getText().toString());
		// The stand-in's logo is 64 px wide, the placeholder 48.
		assertEquals(64, ((ImageView) row.findViewById(R.id.channelimg)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void refusedTokenOffersLoginAgain() {
		// A token the server refuses shows the panel with the timeout text; its button then clears
		// the token and opens LoginActivity.
		staleToken();
		MyChannelsActivity activity = Robolectric.setupActivity(MyChannelsActivity.class);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.contlistinfo).getVisibility());
		assertEquals(activity.getString(R.string.tokentimeout),
				((TextView) activity.findViewById(R.id.contlistinfo_text)).getText().toString());
		TextView button = (TextView) activity.findViewById(R.id.contlistinfo_button);
		assertEquals(activity.getString(R.string.loginagain), button.getText().toString());
		button.performClick();
		assertNull(coreTools.getStringPref(context(), "token"));
		assertEquals(LoginActivity.class.getName(), started(activity));
	}

	@Test
	public void noNetworkOffersRefresh() {
		login();
		// With the network off at start the panel offers refresh. Pressing it once the network is
		// back hides the panel and fills the three pages.
		network(false);
		MyChannelsActivity activity = Robolectric.setupActivity(MyChannelsActivity.class);
		View panel = activity.findViewById(R.id.contlistinfo);
		assertEquals(View.VISIBLE, panel.getVisibility());
		TextView button = (TextView) activity.findViewById(R.id.contlistinfo_button);
		assertEquals(activity.getString(R.string.refresh), button.getText().toString());

		network(true);
		button.performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.themespager)).getAdapter().getCount());
	}

	@Test
	public void menuRefreshShowsNewPagesAndGuideItemOpensGuide() {
		login();
		MyChannelsActivity activity = Robolectric.setupActivity(MyChannelsActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.themespager);
		// After refresh the pager holds new fragments, and the old page must have left the
		// fragment manager too, not only the adapter.
		ChannelsFragment old = fragment(pager, 0);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		shadowOf(activity.getMainLooper()).idle();
		ChannelsFragment now = fragment(pager, 0);
		assertNotSame(old, now);
		assertTrue(activity.getSupportFragmentManager().getFragments().contains(now));
		assertFalse(activity.getSupportFragmentManager().getFragments().contains(old));
		assertEquals(2, page(pager, 0).getCount());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.tvguide));
		assertEquals(TvGuideActivity.class.getName(), started(activity));
	}

	@Test
	public void loadStillRunningIsCancelledOnResumeAndDestroy() {
		login();
		// With tasks queued, pausing and resuming while the load is pending leaves a progress
		// dialog showing. Running the queued tasks then fills the pager and closes it.
		List<Runnable> tasks = queueTasks();
		ActivityController<MyChannelsActivity> controller =
				Robolectric.buildActivity(MyChannelsActivity.class).setup();
		controller.pause().resume();
		shadowOf(controller.get().getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		tasks.forEach(Runnable::run);
		shadowOf(controller.get().getMainLooper()).idle();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.themespager);
		assertEquals(3, pager.getAdapter().getCount());
		assertFalse(dialog.isShowing());

		// reloadChannels shows the same dialog again for another queued load that is never run, so
		// destroy alone must close it.
		controller.get().reloadChannels();
		assertTrue(dialog.isShowing());
		controller.pause().stop().destroy();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void menuLogoutAsksThenClearsToken() {
		login();
		MyChannelsActivity activity = Robolectric.setupActivity(MyChannelsActivity.class);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
		// The negative button keeps the token; the positive one clears it, opens LoginActivity and
		// finishes the activity.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(coreTools.getStringPref(context(), "token"));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
		click(DialogInterface.BUTTON_POSITIVE);
		assertNull(coreTools.getStringPref(context(), "token"));
		assertEquals(LoginActivity.class.getName(), started(activity));
		assertTrue(activity.isFinishing());
	}

	/** Taps a channel on a theme page; returns the intent that the tap started, if any. */
	static Intent tap(MyChannelsActivity activity, int page, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.themespager);
		// Selecting the page and idling lets the pager create that fragment's view before page
		// reads it.
		pager.setCurrentItem(page);
		shadowOf(activity.getMainLooper()).idle();
		ListView list = page(pager, page);
		// Runs the list's item-click listener for the laid-out row at that position, as a real tap
		// would.
		list.performItemClick(list.getChildAt(position), position, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void channelOpensPlayerOnlyWithAccess() {
		login();
		MyChannelsActivity activity = Robolectric.setupActivity(MyChannelsActivity.class);
		// Page 0, position 1 is the channel with id 2. The whole userchannels list travels as a
		// JSON string so the player can find its title.
		Intent player = tap(activity, 0, 1);
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(2, player.getIntExtra("itemid", 0));
		assertTrue(player.getStringExtra("userchannels").contains("\"name\":\"Hírek 24\""));

		// Page 2, position 0 is a channel without access: no intent is started, and an
		// access-error alert appears instead.
		assertNull(tap(activity, 2, 0));
		assertEquals(activity.getString(R.string.hlsacceserror), shadowOf(alert()).getTitle());
	}
}

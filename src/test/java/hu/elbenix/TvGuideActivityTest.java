package hu.elbenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hu.draleren.CorePagerAdapter;
import hu.draleren.TvGuideListItem;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Checks TvGuideActivity: one pager page per channel and programmes for the day chosen in the
 * action bar's navigation list. It also covers the info panel for network and token failures,
 * cancelling of a pending fetch, and up and channels navigation. programme reads items from a
 * page's list through CorePagerAdapter.
 */
public class TvGuideActivityTest extends AppTest {

	/**
	 * Uses getItemAtPosition, so it reads the bound TvGuideListItem rather than the row's
	 * TextViews.
	 */
	static TvGuideListItem programme(TvGuideActivity activity, int page, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.tvguidepager);
		ListView list = (ListView) ((CorePagerAdapter) pager.getAdapter()).getItem(page).getView()
				.findViewById(R.id.tvguidecontlist);
		return (TvGuideListItem) list.getItemAtPosition(position);
	}

	@Test
	public void showsOnePagePerChannelAndTheChosenDay() {
		login();
		TvGuideActivity activity = Robolectric.setupActivity(TvGuideActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.tvguidepager);
		// Four pages, titled by channel name, first one checked.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("Első Csatorna", pager.getAdapter().getPageTitle(0));
		TvGuideListItem item = programme(activity, 0, 1);
		assertEquals("Híradó", item.title);
		// Times arrive as a date plus a clock time, so the expected strings are built from today's
		// date.
		assertEquals(LocalDate.now() + " 19:30", item.starttime);
		assertEquals(LocalDate.now() + " 20:00", item.endtime);
		View row = ((ListView) pager.findViewById(R.id.tvguidecontlist)).getChildAt(1);
		assertEquals("Híradó", ((TextView) row.findViewById(R.id.programtitle)).getText().toString());

		// Navigation item 2 picks the day after tomorrow, so the same programme's start moves from
		// today 19:30 to LocalDate.now().plusDays(2) 19:30.
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(LocalDate.now().plusDays(2) + " 19:30", programme(activity, 0, 1).starttime);
	}

	@Test
	public void fetchStillRunningIsCancelledOnDayChangeAndDestroy() {
		login();
		// With tasks queued, choosing day 1 leaves the progress dialog showing until the test runs
		// them; the pages then carry tomorrow's times.
		List<Runnable> tasks = queueTasks();
		ActivityController<TvGuideActivity> controller =
				Robolectric.buildActivity(TvGuideActivity.class).setup();
		TvGuideActivity activity = controller.get();
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		shadowOf(activity.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		tasks.forEach(Runnable::run);
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(4, ((ViewPager) activity.findViewById(R.id.tvguidepager)).getAdapter().getCount());
		assertEquals(LocalDate.now().plusDays(1) + " 19:30", programme(activity, 0, 1).starttime);

		// refresh queues another fetch that is never run, so destroy alone must close the dialog.
		activity.refresh();
		controller.pause().stop().destroy();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void failureShowsInfoPanel() {
		// Both failures are set. The missing network is reported first; after a retry with the
		// network back, the refused token takes over and turns the button into a login button that
		// clears the token.
		staleToken();
		network(false);
		TvGuideActivity activity = Robolectric.setupActivity(TvGuideActivity.class);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvguidecontlistinfo).getVisibility());
		TextView text = (TextView) activity.findViewById(R.id.tvguidecontlistinfo_text);
		TextView button = (TextView) activity.findViewById(R.id.tvguidecontlistinfo_button);
		assertEquals(activity.getString(R.string.nonetwork), text.getText().toString());

		network(true);
		button.performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.tokentimeout), text.getText().toString());
		assertEquals(activity.getString(R.string.loginagain), button.getText().toString());
		button.performClick();
		assertNull(hu.draleren.coreTools.getStringPref(context(), "token"));
		assertEquals(LoginActivity.class.getName(), started(activity));
	}

	@Test
	public void upAndChannelsLeadToChannelList() {
		login();
		TvGuideActivity activity = Robolectric.setupActivity(TvGuideActivity.class);
		// Both home and the channels item must be reported as handled.
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.channels)));
		// Robolectric carries out no navigateUpTo: the parent it is handed is checked.
		assertEquals(MyChannelsActivity.class.getName(),
				NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
	}
}

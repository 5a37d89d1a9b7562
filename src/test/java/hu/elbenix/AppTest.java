package hu.elbenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;

import hu.draleren.WebService;
import hu.draleren.coreTools;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app under Robolectric against the API stand-in in stubs/, started once for all tests
 * on a free port that the setting hu.draleren.apiurl points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String PHONE = "301234567";
	static final String PASSWORD = "titok123";

	static {
		if (System.getProperty("hu.draleren.apiurl") == null) {
			try {
				ServerSocket free = new ServerSocket(0);
				int port = free.getLocalPort();
				free.close();
				final Process server = new ProcessBuilder("python3", "stubs/apiserver.py",
						Integer.toString(port)).redirectErrorStream(true)
						.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
				for (int i = 0; ; i++) {
					try (Socket s = new Socket("127.0.0.1", port)) {
						break;
					} catch (Exception e) {
						if (i == 100) throw e;
						Thread.sleep(100);
					}
				}
				System.setProperty("hu.draleren.apiurl", "http://127.0.0.1:" + port + "/");
			} catch (Exception e) {
				throw new IllegalStateException("API stand-in did not start", e);
			}
		}
	}

	/** Background tasks run at once; their results land when the main looper idles. */
	@Before
	public void runTasksInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Background tasks wait in the returned list until the test runs them. */
	static List<Runnable> queueTasks() {
		List<Runnable> tasks = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		return tasks;
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void login() {
		new WebService(context()).userLogin("36" + PHONE, PASSWORD);
	}

	static void staleToken() {
		coreTools.setPref(context(), "token", "stale");
	}

	static void network(boolean on) {
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	static void click(int button) {
		alert().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The class name of the activity that the given one started last, or null. */
	static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	static AlertDialog alert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}
}

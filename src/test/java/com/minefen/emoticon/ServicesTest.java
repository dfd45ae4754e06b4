/*
 * Runs the two background services, S_UpdateEmo and S_CheckLatestVer, under Robolectric against
 * local HTML pages instead of the live site. Each page is written to a temp file, and its file:
 * URL is put into the service's private UPDATE_URL field by reflection before the start command.
 * The run helper keeps pumping the main looper until a given condition holds or the service stops
 * itself, so results that worker threads post there become visible. The update job is started from
 * A_Main's action bar, and its outcome is checked in the database, the progress views, the result
 * dialog and the toasts.
 */
package com.minefen.emoticon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.minefen.DataInformation.DataInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 (S_UpdateEmo from the update action) and 11 (S_CheckLatestVer). */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	// six skipped elements: the div itself and five header lines
	static final String HEAD = "<html><body><div id=\"sites-canvas-main-content\">"
			+ "<h1>Update</h1><p>h2</p><p>h3</p><p>h4</p><p>h5</p>";
	/**
	 * Each "emoend NNNN" line closes the paragraphs before it and files them under category NNNN,
	 * joining several lines with a newline ("line1\nline2"). Two entries go to category 3 and one
	 * to 43, and the category 1 entry is refused, so the report expects 3 new entries.
	 */
	static final String PAGE = HEAD
			+ "<p>ab(ﾟ∀ﾟ)</p><p>emoend 0003</p>"
			+ "<p>line1</p><p>line2</p><p>emoend 0003</p>"
			+ "<p>(＾▽＾)</p><p>emoend 0001</p>" // already in category 1: refused
			+ "<p>(^_^)v</p><p>emoend 0043</p></div></body></html>";

	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Writes the HTML as UTF-8 and returns a file: URL string, which the service reads just as it
	 * would a web address; the file is deleted when the JVM exits.
	 */
	static String page(String html) throws Exception {
		File f = File.createTempFile("page", ".html");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(html.getBytes("UTF-8"));
		out.close();
		return f.toURI().toURL().toString();
	}

	/**
	 * The field is set after create() but before startCommand, so the work the command starts
	 * reads the injected URL; the same intent can be reused for repeated runs.
	 */
	static <T extends Service> T run(Class<T> cls, Intent intent, String url, BooleanSupplier done) throws Exception {
		ServiceController<T> controller = Robolectric.buildService(cls, intent).create();
		T svc = controller.get();
		Field f = cls.getDeclaredField("UPDATE_URL"); // the maker's page can't be had: hand it ours
		f.setAccessible(true);
		f.set(svc, url);
		controller.startCommand(0, 1);
		// the worker thread posts to the main looper; wait for it, then run what it posted
		long end = System.currentTimeMillis() + 10000;
		// Ends on done or on stopSelf, and fails after 10 s; each pass sleeps so the worker can
		// progress, then runs whatever it posted.
		while (!done.getAsBoolean() && !shadowOf(svc).isStoppedBySelf()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Drains anything posted after the loop condition became true, such as a toast or a dialog
		// shown just before stopSelf.
		shadowOf(Looper.getMainLooper()).idle();
		return svc;
	}

	@Test
	public void job10_updateActionAsksThenAddsCountsAndReports() throws Exception {
		A_Main main = Robolectric.buildActivity(A_Main.class).setup().get();
		View bar = main.getWindow().getDecorView(); // the action bar holds the update action view
		// While no update is running, the progress_stop view is the visible action, and tapping it
		// only asks for confirmation.
		bar.findViewById(R.id.progress_stop).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNull(shadowOf(main).getNextStartedService());
		// In this dialog the negative button is the one that confirms and starts the update.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(S_UpdateEmo.class.getName(), started.getComponent().getClassName());
		assertTrue(main.getProgessState());
		assertEquals(View.VISIBLE, bar.findViewById(R.id.progress_start).getVisibility());

		String url = page(PAGE);
		// With done always false, the loop ends only when the service stops itself after
		// finishing.
		run(S_UpdateEmo.class, started, url, () -> false);
		assertFalse(main.getProgessState());
		assertEquals(View.VISIBLE, bar.findViewById(R.id.progress_stop).getVisibility());
		assertEquals(View.INVISIBLE, bar.findViewById(R.id.progress_start).getVisibility());
		// Indexes 3 and 4 mean the two new entries are appended after three that category 3
		// already held.
		assertEquals(Arrays.asList("ab(ﾟ∀ﾟ)", "line1\nline2"), TabJobsTest.category(3).subList(3, 5));
		assertEquals("(^_^)v", TabJobsTest.category(43).get(3));
		// The refused duplicate leaves category 1 at its three entries.
		assertEquals(3, TabJobsTest.category(1).size());
		AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("New emoticons: 3", ((TextView) result.findViewById(R.id.service_update_content_cnt)).getText().toString());
		// One report line per category that gained entries: 2 under Dance (category 3) and 1 under
		// Bow (43).
		assertEquals("Dance : 2\nBow : 1\n", ((TextView) result.findViewById(R.id.service_update_content)).getText().toString());

		// A second pass over the same page finds nothing new; a missing file then makes the
		// download fail.
		run(S_UpdateEmo.class, started, url, () -> false);
		assertEquals("Your emoticons are up to date", ShadowToast.getTextOfLatestToast());
		run(S_UpdateEmo.class, started, "file:/nonexistent/page.html", () -> false);
		assertEquals("Update failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateWithoutNetworkSaysNoNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes the service report no connection before it fetches
		// anything.
		shadowOf(cm).setActiveNetworkInfo(null);
		run(S_UpdateEmo.class, new Intent(app, S_UpdateEmo.class), "file:/nonexistent/page.html", () -> false);
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * DataInfo.checkLatestVer is expected to start S_CheckLatestVer; the captured intent is
	 * returned so run can start the service with it.
	 */
	Intent versionCheckIntent() {
		new DataInfo(app).checkLatestVer();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(S_CheckLatestVer.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void job11_newerVersionOffersStoreElseStops() throws Exception {
		Intent started = versionCheckIntent();
		String newer = page("<div id=\"sites-canvas-main-content\"><p>x</p><p>version 1001</p></div>");
		// The service stays alive while its dialog is shown, so the wait ends once the dialog
		// appears rather than on stopSelf.
		S_CheckLatestVer svc = run(S_CheckLatestVer.class, started, newer, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The installed version reads as 1000, and the page's "version 1001" paragraph is newer.
		assertEquals("Installed version 1000, newest version 1001. Open the store page?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(svc).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.minefen.emoticon", store.getDataString());

		// A page version equal to the installed one makes the service stop itself without asking.
		String equal = page("<div id=\"sites-canvas-main-content\"><p>version 1000</p></div>");
		svc = run(S_CheckLatestVer.class, started, equal, () -> false);
		assertTrue(shadowOf(svc).isStoppedBySelf());
	}

	@Test
	public void versionCheckWithoutNetworkStopsWithoutDialog() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		String newer = page("<div id=\"sites-canvas-main-content\"><p>version 1001</p></div>");
		// Without a network the check stops before reading the page, so the newer version on it
		// never produces a dialog.
		S_CheckLatestVer svc = run(S_CheckLatestVer.class, versionCheckIntent(), newer, () -> false);
		assertTrue(shadowOf(svc).isStoppedBySelf());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}

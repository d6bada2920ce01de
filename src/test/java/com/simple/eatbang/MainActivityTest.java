/*
 * Robolectric tests that start MainActivity and check from outside what page it loads, how it sets
 * up analytics and tracks the foreground, how it handles the back key, how it passes camera and
 * album pictures to the page and how it remembers first use. Most tests start it through Page,
 * which also opens the Cordova bridge. page.messages() returns only what was queued since its last
 * call, so each check after onActivityResult sees just that result, or null when nothing was
 * queued.
 */
package com.simple.eatbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Base url of the bundled web folder; every expected load is a page inside it.
	 */
	private static final String WEB = "file:///android_asset/www/web/";

	@Test
	public void launcherIntentOpensTheLaunchPageAndSetsUpBaiduStat() throws Exception {
		// Started with the intent the launcher would send rather than Page's plain ACTION_MAIN
		// one.
		final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.simple.eatbang");
		final Page page = new Page(launch);
		assertEquals(WEB + "index.html", shadowOf(page.webView).getLastLoadedUrl());
		// Reading the asset shows that the loaded page defines clipArea, the function the picture
		// tests expect the activity to call.
		try (InputStream in = page.activity.getAssets().open("www/web/index.html")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("function clipArea"));
		}
		// The analytics settings made at start: session timeout 30, no sender delay, and sending
		// on a fixed interval of 1.
		assertEquals(30, StatService.sessionTimeOut);
		assertEquals(0, StatService.logSenderDelayed);
		assertEquals(SendStrategyEnum.SET_TIME_INTERVAL, StatService.sendStrategy);
		assertEquals(1, StatService.timeInterval);
	}

	@Test
	public void deepLinkLoadsOnlyPagesInsideWwwWeb() {
		// The "app" extra is JSON whose url names a page. "../page.html" is expected to end up as
		// www/web/page.html, while another host, a percent-encoded "..", or text that isn't JSON
		// all fall back to index.html.
		assertEquals(WEB + "page.html", loadedFor("{\"url\":\"../page.html\"}"));
		assertEquals(WEB + "index.html", loadedFor("{\"url\":\"http://other.example/page.html\"}"));
		assertEquals(WEB + "index.html", loadedFor("{\"url\":\"../%2e%2e/x.html\"}"));
		assertEquals(WEB + "index.html", loadedFor("not json"));
	}

	/** The url that MainActivity loads for the extra "app"; null when it loads nothing (and so has no web view). */
	private static String loadedFor(final String app) {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				Page.activityIntent().putExtra("app", app)).setup().get();
		final CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
		return appView == null ? null : shadowOf((WebView) appView.getView()).getLastLoadedUrl();
	}

	@Test
	public void foregroundStateFollowsResumeAndPause() {
		final Page page = new Page();
		final String name = MainActivity.class.getName();
		// setup() runs the activity through onResume, so it is in the foreground and both
		// analytics and JPush have seen onResume with the activity's class name.
		assertTrue(MainActivity.isForeground);
		assertTrue(StatService.events.contains("onResume " + name));
		assertTrue(ShadowLog.getLogsForTag("JPushInterface").stream().anyMatch(log -> log.msg.equals("onResume " + name)));
		page.controller.pause();
		assertFalse(MainActivity.isForeground);
		assertTrue(StatService.events.contains("onPause " + name));
		assertTrue(ShadowLog.getLogsForTag("JPushInterface").stream().anyMatch(log -> log.msg.equals("onPause " + name)));
	}

	@Test
	public void backTwiceExits() {
		final MainActivity activity = new Page().activity;
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		// A back event with repeat count 1 (the last constructor argument) shows no toast, so a
		// held key does not count as the first press.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
		assertEquals(0, ShadowToast.shownToastCount());
		// The first fresh press is consumed and shows "press once more to exit the program"
		// without finishing.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// While installed, this manager turns System.exit into a SecurityException that the test
		// catches, so the JVM keeps running. checkPermission is empty so every other check passes,
		// including the later removal of the manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(final int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(final Permission permission) {
			}
		});
		try {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			throw new AssertionError("the process did not exit");
		} catch (final SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Removed in finally so that later tests and the runner can exit normally.
			System.setSecurityManager(null);
		}
		// The activity was already finishing when the exit call came, and the second press showed
		// no further toast.
		assertTrue(activity.isFinishing());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void photoTakenIsSentToThePage() throws Exception {
		final Page page = new Page();
		page.activity.onActivityResult(MainActivity.PHOTOGRAPH, Activity.RESULT_CANCELED, null);
		assertNull(page.messages());
		// A successful photo comes with no data; the page is told the fixed path the camera wrote
		// to.
		page.activity.onActivityResult(MainActivity.PHOTOGRAPH, Activity.RESULT_OK, null);
		assertTrue(page.messages().endsWith("clipArea('" + ExampleUtil.SDPATH + ExampleUtil.FileNAME + "')"));
	}

	@Test
	public void albumPictureIsSentToThePageAsItsPath() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		final Page page = new Page();
		final Uri picture = Uri.parse("content://media/external/images/media/7");
		page.activity.onActivityResult(MainActivity.ALBUM, Activity.RESULT_CANCELED, new Intent().setData(picture));
		assertNull(page.messages());
		page.activity.onActivityResult(MainActivity.ALBUM, Activity.RESULT_OK, new Intent().setData(picture));
		// The provider answers /sdcard/DCIM/it's\7.jpg for id 7. Inside the JavaScript string the
		// quote becomes \' and the backslash becomes \\, which Java source writes as \\' and \\\\.
		assertTrue(page.messages().endsWith("clipArea('/sdcard/DCIM/it\\'s\\\\7.jpg')"));
		final Uri file = Uri.fromFile(new File("/sdcard/DCIM/a.jpg"));
		page.activity.onActivityResult(MainActivity.ALBUM, Activity.RESULT_OK, new Intent().setData(file));
		assertTrue(page.messages().endsWith("clipArea('/sdcard/DCIM/a.jpg')"));
	}

	/** The device's media store, holding one picture whose path has a quote and a backslash. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] args,
				final String order) {
			final MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			// The path ends in the uri's last segment, so the expected text follows from the uri
			// used.
			cursor.addRow(new Object[] { "/sdcard/DCIM/it's\\" + uri.getLastPathSegment() + ".jpg" });
			return cursor;
		}

		/**
		 * The remaining overrides only fill ContentProvider's abstract methods; onCreate returns
		 * true to report the provider as loaded.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(final Uri uri) {
			return null;
		}

		@Override
		public Uri insert(final Uri uri, final ContentValues values) {
			return null;
		}

		@Override
		public int delete(final Uri uri, final String selection, final String[] args) {
			return 0;
		}

		@Override
		public int update(final Uri uri, final ContentValues values, final String selection, final String[] args) {
			return 0;
		}
	}

	@Test
	public void firstUseIsRemembered() {
		// Robolectric gives each test a fresh application with no saved preferences, so the first
		// load reports first use.
		final PreferenceCenter center = PreferenceCenter.getInstance();
		final Activity activity = new Page().activity;
		assertTrue(center.loadIsFirstUse(activity));
		center.saveIsFirstUse(activity, false);
		assertFalse(center.loadIsFirstUse(activity));
	}
}

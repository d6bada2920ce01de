/*
 * Robolectric tests that call each plug-in by action name through Page's bridge and read what the
 * page would get: exec's return value for answers given at once, or page.messages() and toasts for
 * later ones. The upload test runs a real HTTPS exchange with UploadServer on a free local port.
 * It reaches the server through a small CONNECT proxy, so the request keeps the public host name.
 */
package com.simple.eatbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import uploadserver.UploadServer;

/** The four plug-ins, reached as the page reaches them: through Cordova's bridge. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

	/**
	 * Cordova passes arguments as a JSON array, and these plug-ins take one string element holding
	 * the object's JSON text, so {"a":1} becomes ["{\"a\":1}"].
	 */
	private static String arg(final JSONObject json) {
		return new JSONArray().put(json.toString()).toString();
	}

	/**
	 * Turns Robolectric's Conscrypt provider off, so TLS runs on the JDK's own provider.
	 */
	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)
	public void uploadSendsThePictureToTheServer() throws Exception {
		final File folder = Files.createTempDirectory("uploads").toFile();
		final File keyStore = new File("target/upload-host.p12");
		final HttpServer server = UploadServer.start(0, folder, keyStore);
		final ServerSocket proxy = connectProxy(server.getAddress().getPort());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
		final TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(KeyStore.getInstance(keyStore, UploadServer.PASSWORD.toCharArray()));
		final SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		// The old default factory is kept and put back in finally, and the proxy properties are
		// cleared, so later tests don't inherit them.
		final SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		try {
			final Page page = new Page();
			final ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB), "png", png);
			final JSONObject upload = new JSONObject().put("type", "1").put("user_id", "42").put("source", "android")
					.put("img", Base64.getEncoder().encodeToString(png.toByteArray()));
			page.exec("Plugin_httpUpload", "httpUpload", arg(upload));
			final String[] messages = new String[1];
			awaitAnswer(() -> (messages[0] = page.messages()) != null);
			// The message ends in JuploadSuccess(a,b,c). The text after those 15 characters, minus
			// the final ")", is wrapped in brackets and parsed as a JSON array of status,
			// thumbnail url and picture url.
			final JSONArray answer = new JSONArray("[" + messages[0].substring(messages[0].indexOf("JuploadSuccess(") + 15,
					messages[0].length() - 1) + "]");
			assertEquals("1", answer.getString(0));
			assertTrue(answer.getString(2).startsWith("https://www.upload-host.example/uploads/"));
			final BufferedImage thumb = ImageIO.read(new File(folder, Uri.parse(answer.getString(1)).getLastPathSegment()));
			final BufferedImage picture = ImageIO.read(new File(folder, Uri.parse(answer.getString(2)).getLastPathSegment()));
			assertEquals(300, picture.getWidth());
			// The server caps thumbnail width at 120, so the 300-pixel picture's thumbnail is
			// narrower.
			assertTrue(thumb.getWidth() < picture.getWidth());

			// Text that isn't base64 gets HTTP 400, which the plug-in shows as a toast of the
			// status code and reason.
			page.exec("Plugin_httpUpload", "httpUpload", arg(upload.put("img", "not base64!")));
			awaitAnswer(() -> ShadowToast.shownToastCount() > 0);
			assertEquals("400 Bad Request", ShadowToast.getTextOfLatestToast());
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(factory);
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			proxy.close();
			server.stop(0);
		}
	}

	/** A network's https proxy: answers CONNECT, then carries the TLS bytes to and from the server's port. */
	private static ServerSocket connectProxy(final int port) throws IOException {
		final ServerSocket proxy = new ServerSocket(0);
		new Thread(() -> {
			while (!proxy.isClosed()) {
				try {
					final Socket client = proxy.accept();
					final InputStream in = client.getInputStream();
					// Skips the CONNECT request's header. matched counts how much of "\r\n\r\n"
					// has just been read; a '\r' that breaks the run restarts it at 1, and end of
					// stream sets 4 to stop. Reading "\r\n\r\n" gives 1, 2, 3, 4.
					for (int matched = 0, b; matched < 4;) {
						b = in.read();
						matched = b < 0 ? 4 : b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
					}
					// After this reply the client starts TLS on the same socket; the proxy ignores
					// the CONNECT target and only copies bytes to and from the server's port.
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					final Socket server = new Socket("127.0.0.1", port);
					// One pipe for each direction; each one closes its target socket when its
					// source ends.
					pipe(in, server);
					pipe(server.getInputStream(), client);
				} catch (final IOException e) {
					// the proxy is closed
				}
			}
		}).start();
		return proxy;
	}

	private static void pipe(final InputStream from, final Socket to) {
		new Thread(() -> {
			try (to) {
				from.transferTo(to.getOutputStream());
			} catch (final IOException e) {
				// the other side has closed
			}
		}).start();
	}

	/** Runs the main looper until the background request has answered, for 10 s at most. */
	private static void awaitAnswer(final Callable<Boolean> answered) throws Exception {
		// The condition is checked before each wait, with a 20 ms sleep between idles. On timeout
		// the loop returns without failing, so the assertions that follow report the failure.
		for (final long end = System.currentTimeMillis() + 10000; !answered.call() && System.currentTimeMillis() < end;
				Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void intentCallsAndroidAndAnswersTheActivityResult() throws Exception {
		final Page page = new Page();
		page.exec("Plugin_intent", "intent", "[\"x\"]");
		assertEquals("调用android", ShadowToast.getTextOfLatestToast());
		final CordovaWebView appView = ReflectionHelpers.getField(page.activity, "appView");
		// Registering the plug-in as the result callback, as happens when it starts an activity
		// for a result, routes onActivityResult with request 1 to it.
		final CordovaInterfaceImpl cordova = ReflectionHelpers.getField(page.activity, "cordovaInterface");
		cordova.setActivityResultCallback(appView.getPluginManager().getPlugin("Plugin_intent"));
		page.activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
		// Cordova writes a result as S or F, the keep-callback flag, the status ordinal, the
		// callback id and the payload, with s marking a string; here that is OK, cb1 and "the jump
		// succeeded".
		assertEquals(PluginResult.Status.OK.ordinal() + " cb1 sactivity 跳转成功了", page.messages().split(" S0", 2)[1]);
		assertEquals("123", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginSendsTheRegistrationId() throws Exception {
		final Page page = new Page();
		final String id = JPushInterface.getRegistrationID(page.activity);
		// exec returns the messages queued while it ran, so the registration id call is read
		// straight from its result.
		assertTrue(page.exec("Plugin_login", "login", "[\"x\"]").endsWith("JsetRegistrationId('" + id + "')"));
		assertEquals(id, ExampleUtil.registrationId);
		assertTrue(page.exec("Plugin_login", "login", "[\"x\"]").endsWith("JsetRegistrationId('" + id + "')"));
	}

	@Test
	public void shareOpensTheShareChooser() throws Exception {
		final Page page = new Page();
		page.exec("Plugin_share", "share", arg(new JSONObject().put("title", "Lunch").put("img", "http://img.example/a.png")
				.put("message", "Come and eat").put("url", "http://eat.example/1")));
		// The share plug-in opens a chooser around an ACTION_SEND intent whose text joins message,
		// url and image url with newlines.
		final Intent chooser = shadowOf(page.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Lunch", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Come and eat\nhttp://eat.example/1\nhttp://img.example/a.png", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void unknownActionsAndMissingArgumentsGiveCordovaErrors() throws Exception {
		final Page page = new Page();
		final String[][] plugins = { { "Plugin_httpUpload", "httpUpload" }, { "Plugin_intent", "intent" },
				{ "Plugin_login", "login" }, { "Plugin_share", "share" } };
		for (final String[] plugin : plugins) {
			// split(" ", 2)[1] drops the length that prefixes each queued message, and F0 is a
			// failure that does not keep the callback. An action the plug-in doesn't know gives
			// INVALID_ACTION; empty arguments give JSON_EXCEPTION.
			assertEquals("F0" + PluginResult.Status.INVALID_ACTION.ordinal() + " cb1 sInvalid action",
					page.exec(plugin[0], "unknown", "[\"x\"]").split(" ", 2)[1]);
			assertEquals("F0" + PluginResult.Status.JSON_EXCEPTION.ordinal() + " cb1 sJSON error",
					page.exec(plugin[0], plugin[1], "[]").split(" ", 2)[1]);
		}
	}
}

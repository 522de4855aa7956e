/*
 * Exercises the in-game customer service as X3DGameActivity reaches it through setUserInfo,
 * SendStatistic and Logout. setUp starts a local HTTP server on a free port and writes its address
 * into the package's QD_US_URL meta-data before the activity is built, so every service URL
 * checked here begins with that base. The /enter handler records the raw query and answers with
 * the single character '3'. Pages opened in a browser are read back as the "url" extra of the next
 * started intent, and the chat window is read as a WebView added last to the content view.
 */
package com.alvelia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvifen.x3dgame.X3DGameActivity;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The customer service as the game drives it through PlatformSdk, against a local service server.
 */
@RunWith(RobolectricTestRunner.class)
public class QDAlveliaSdkTest {
	private X3DGameActivity activity;
	private HttpServer server;
	private String base;
	/**
	 * The server's handler thread writes this field while the test thread reads it, hence
	 * volatile.
	 */
	private volatile String query;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, and base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/enter", ex -> {
			query = ex.getRequestURI().getRawQuery();
			ex.sendResponseHeaders(200, 1);
			ex.getResponseBody().write('3');
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		Application app = RuntimeEnvironment.getApplication();
		// The meta-data is written before the activity is built, so it is present from the
		// activity's first lifecycle call.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("QD_US_URL", base);
		activity = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
		// Cleared after setup so that messages sent while the activity starts do not count in the
		// message checks.
		UnityPlayer.messages.clear();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String openedUrl() {
		// Each call consumes one started intent, so it returns the next page opened, or null once
		// none are left.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getStringExtra("url");
	}

	private WebView chatView() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Only the topmost (last) child counts, so the chat window is expected to be added over
		// the game.
		View last = content.getChildAt(content.getChildCount() - 1);
		return last instanceof WebView ? (WebView) last : null;
	}

	@Test
	public void setUserInfoReportsEntryAndSendsUnreadCount() throws Exception {
		activity.setUserInfo(1, 7, 9, "u42", "name", "", "Hero", 5, "");
		// The '3' served by /enter arrives as the data of script callback 30.
		String expected = "{\"callback\":30,\"data\":\"3\"}";
		// Polls up to 100 times at 50 ms, about 5 seconds, and idles the main looper on each pass
		// so that work posted back from the HTTP response can run.
		for (int i = 0; i < 100 && UnityPlayer.messages.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The query shows how the arguments map: serverid is the 2nd argument (7), uid the 4th
		// (u42), username the 7th (Hero), roleid the 3rd (9) and level the 8th (5).
		assertTrue(query, query.contains("serverid=7&uid=u42&username=Hero&roleid=9&level=5"));
		assertArrayEquals(new String[]{"GameMain", "CallScriptFunc", expected},
				UnityPlayer.messages.get(0));
	}

	@Test
	public void levelStatisticUpdatesLevelField() {
		// Statistic type 1 carries the role level as text, stored under "level".
		activity.SendStatistic(1, "15");
		assertEquals("15", USUserInfo.getInstance().output("level"));
	}

	@Test
	public void questionAndVipPagesOpenInBrowserWithUserFields() {
		// Type 20 opens the question page. Its JSON fills the user fields, and the space in "B b"
		// is form-encoded as '+'.
		activity.SendStatistic(20, "{\"charge\":\"60\",\"vip\":\"2\",\"username\":\"B b\"}");
		String url = openedUrl();
		assertTrue(url, url.startsWith(base + "/question?"));
		assertTrue(url, url.contains("&username=B+b&") && url.contains("&charge=60&vip=2&"));
		// The log file path is the last query parameter.
		assertTrue(url, url.contains("&logpath=") && url.endsWith("x3dgame.log"));

		// Malformed JSON still opens the question page.
		activity.SendStatistic(20, "{oops");
		assertTrue(openedUrl().startsWith(base + "/question?"));
		activity.SendStatistic(23, "{}");
		assertTrue(openedUrl().startsWith(base + "/vip?gameid=2001&"));
	}

	@Test
	public void switchOffKeepsServiceShutUntilOnAgain() {
		// Type 24 with "0" switches the service off, so the question page (20), the VIP page (23)
		// and the chat window (40) all open nothing until type 24 with "1".
		activity.SendStatistic(24, "0");
		activity.SendStatistic(20, "{}");
		activity.SendStatistic(23, "{}");
		activity.SendStatistic(40, "1");
		assertNull(openedUrl());
		assertNull(chatView());

		activity.SendStatistic(24, "1");
		activity.SendStatistic(23, "{}");
		assertNotNull(openedUrl());
	}

	@Test
	public void chatWindowShowsOverGameAndHides() {
		activity.SendStatistic(40, "1");
		String url = shadowOf(chatView()).getLastLoadedUrl();
		assertTrue(url, url.startsWith(base + "/chat?"));
		// The spaces around " 0 " do not stop it from hiding the chat window.
		activity.SendStatistic(40, " 0 ");
		assertNull(chatView());
	}

	@Test
	public void logoutClearsUserFields() {
		activity.SendStatistic(20, "{\"charge\":\"60\",\"vip\":\"2\",\"username\":\"Bob\"}");
		// Logout empties the username and vip that were stored by the type-20 call above.
		activity.Logout("Bob");
		assertEquals("", USUserInfo.getInstance().output("username"));
		assertEquals("", USUserInfo.getInstance().output("vip"));
	}
}

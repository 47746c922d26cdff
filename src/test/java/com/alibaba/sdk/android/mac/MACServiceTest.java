package com.alibaba.sdk.android.mac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.alibaba.sdk.android.mac.internal.http.SpdyHttpConnection;
import com.alibaba.sdk.android.mac.spdyclient.RequestTracker;
import com.alibaba.sdk.android.mac.spdyclient.SpdcClient;
import com.symelio.babyschool.server.SchoolServer;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HTTP library as its callers use it: MACServiceProvider.getService(context) and open(url). */
@RunWith(RobolectricTestRunner.class)
public class MACServiceTest {

	MACService mac;
	HttpServer server;
	final CountDownLatch release = new CountDownLatch(1);

	/** The library keeps its settings in statics: each test starts from a fresh client's. */
	@Before
	public void setUp() throws Exception {
		SchoolServer.start();
		mac = MACServiceProvider.getService(RuntimeEnvironment.getApplication());
		mac.setDegradation(false);
		mac.setReadTimeout(0, TimeUnit.MILLISECONDS);
		mac.setCookieEnabled(false);
		RequestTracker.hostWhiteList.clear();
		RequestTracker.timestamps.clear();
		Field f = SpdcClient.class.getDeclaredField("degradationActive");
		f.setAccessible(true);
		((AtomicBoolean) f.get(null)).set(false);
	}

	@After
	public void tearDown() {
		release.countDown();
		if (server != null) {
			server.stop(0);
			((ExecutorService) server.getExecutor()).shutdownNow();
		}
		mac.setCookieEnabled(false);
	}

	/** A server on 127.0.0.1:port (0: a free one) answering the Cookie it got and setting sid=42; /slow waits for the test. */
	int serve(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			try {
				if (ex.getRequestURI().getPath().equals("/slow"))
					release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// answers at once
			}
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			byte[] body = ("cookie: " + cookie).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Set-Cookie", "sid=42");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return server.getAddress().getPort();
	}

	/** Puts the host on the accelerated path and waits for the library's thread to take it. */
	void preset(String host) throws Exception {
		mac.presetMACDomains(new String[] { host });
		for (int i = 0; i < 500 && !RequestTracker.hostWhiteList.contains(host); i++)
			Thread.sleep(10);
	}

	static String read(HttpURLConnection conn) throws IOException {
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The README's example, as written there, reads the stand-in's 新手指南 page. */
	@Test
	public void readmeExampleReadsPage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// --- README example
		MACService mac = MACServiceProvider.getService(context);
		HttpURLConnection conn = mac.open(new URL("http://127.0.0.1:18080/web/statics/first/"));
		BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		StringBuilder page = new StringBuilder();
		for (String line; (line = in.readLine()) != null;)
			page.append(line).append('\n');
		in.close();
		conn.disconnect();
		// --- end
		assertTrue(page.toString().contains("<title>新手指南</title>"));
	}

	/** Only a preset host on http port 80 goes accelerated; other hosts, ports, https and setDegradation(true) go plain. */
	@Test
	public void presetHostAndDegradationChooseThePath() throws Exception {
		preset("127.0.0.1");
		assertTrue(mac.open(new URL("http://127.0.0.1/")) instanceof SpdyHttpConnection);
		assertTrue(mac.open(new URL("http://127.0.0.1:80/a")) instanceof SpdyHttpConnection);
		assertFalse(mac.open(new URL("http://localhost/")) instanceof SpdyHttpConnection);
		assertFalse(mac.open(new URL("https://127.0.0.1:80/")) instanceof SpdyHttpConnection);
		URL page = new URL("http://127.0.0.1:" + SchoolServer.PORT + "/web/statics/texp/");
		assertFalse(mac.open(page) instanceof SpdyHttpConnection);

		mac.setDegradation(true);
		assertFalse(mac.open(new URL("http://127.0.0.1/")) instanceof SpdyHttpConnection);
		assertTrue(read(mac.open(page)).contains("<title>特色体验</title>"));
		mac.setDegradation(false);
		assertTrue(mac.open(new URL("http://127.0.0.1/")) instanceof SpdyHttpConnection);
	}

	/** A preset host on port 80 is fetched over the accelerated connection. */
	@Test
	public void presetHostOnPort80ReadsOverAcceleratedPath() throws Exception {
		serve(80);
		preset("127.0.0.1");
		HttpURLConnection conn = mac.open(new URL("http://127.0.0.1/page"));
		assertTrue(conn instanceof SpdyHttpConnection);
		assertEquals("cookie: null", read(conn));
		assertEquals(200, conn.getResponseCode());
	}

	/** Five failed accelerated connections within 20 s switch to plain HTTP; five older than 20 s do not. */
	@Test
	public void fiveFailuresWithin20sSwitchToPlain() throws Exception {
		preset("127.0.0.2");
		URL url = new URL("http://127.0.0.2/");
		long old = System.currentTimeMillis() - 21000;
		for (int i = 0; i < 5; i++)
			RequestTracker.timestamps.add(old + i);
		for (int i = 0; i < 5; i++) {
			HttpURLConnection conn = mac.open(url);
			assertTrue(conn instanceof SpdyHttpConnection);
			try {
				conn.getInputStream();
				fail("nothing listens on 127.0.0.2:80");
			} catch (ConnectException e) {
				// counted
			}
		}
		assertFalse(mac.open(url) instanceof SpdyHttpConnection);
		assertFalse(mac.open(url) instanceof SpdyHttpConnection);
	}

	/** With cookies enabled a cookie the server set goes back to it; disabled, none does. */
	@Test
	public void cookiesKeptOnlyWhenEnabled() throws Exception {
		URL url = new URL("http://127.0.0.1:" + serve(0) + "/c");
		mac.setCookieEnabled(true);
		assertEquals("cookie: null", read(mac.open(url)));
		assertEquals("cookie: sid=42", read(mac.open(url)));
		mac.setCookieEnabled(false);
		assertEquals("cookie: null", read(mac.open(url)));
		assertEquals("cookie: null", read(mac.open(url)));
	}

	/** A read that waits longer than the read timeout ends in SocketTimeoutException. */
	@Test
	public void readTimeoutEndsSlowRead() throws Exception {
		URL url = new URL("http://127.0.0.1:" + serve(0) + "/slow");
		mac.setReadTimeout(300, TimeUnit.MILLISECONDS);
		long start = System.currentTimeMillis();
		try {
			read(mac.open(url));
			fail("the server answers only after the test ends");
		} catch (SocketTimeoutException e) {
			assertTrue(System.currentTimeMillis() - start < 5000);
		}
	}
}

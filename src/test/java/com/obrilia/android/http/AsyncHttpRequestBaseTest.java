/*
 * Runs the app's HTTP request classes against a JDK HttpServer on a loopback port. The cases are a
 * JSON GET that echoes its query, a missing path that answers 404, a file download expected to be
 * cached, and a multipart upload whose content type and body the server records. Each request is
 * an anonymous subclass whose hooks append to an Outcome. The test waits by draining the main
 * looper until processFinish sets finished. Handlers run on the server's threads, so the fields
 * they write are atomic or volatile.
 */
package com.obrilia.android.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.braranor.baba.TestBabaApplication;
import android.os.Looper;

import com.obrilia.android.core.ApplicationHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class AsyncHttpRequestBaseTest {

	/**
	 * Served for the file path and also written into the uploaded file, so bytes can be compared
	 * in both directions.
	 */
	private static final byte[] FILE_BYTES = "a small file".getBytes();

	private HttpServer server;
	private String base;
	/**
	 * Counts hits on the file path; the cache test expects a single hit for two requests.
	 */
	private final AtomicInteger fileRequests = new AtomicInteger();
	private volatile String uploadContentType;
	private volatile String uploadBody;

	/** What the request's hooks were told, in order. */
	private static final class Outcome {
		/**
		 * Each hook appends its name, so an order such as result then finish is checked as one
		 * string.
		 */
		final StringBuilder calls = new StringBuilder();
		JSONObject json;
		String path;
		byte[] data;
		AsyncHttpRequestBase.EFailType failType;
		int failCode;
		boolean finished;
	}

	@Before
	public void setUp() throws IOException {
		ApplicationHelper.initEnv(RuntimeEnvironment.getApplication());
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/echo", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The raw query keeps the encoding as sent, so the test sees the exact wire form
				// of the parameters.
				String query = exchange.getRequestURI().getRawQuery();
				reply(exchange, 200, new JSONObject(Collections.singletonMap("query", query)).toString().getBytes("UTF-8"));
			}
		});
		server.createContext("/files/a.bin", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				fileRequests.incrementAndGet();
				reply(exchange, 200, FILE_BYTES);
			}
		});
		server.createContext("/upload", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				uploadContentType = exchange.getRequestHeaders().getFirst("Content-Type");
				uploadBody = new String(readAll(exchange.getRequestBody()), "UTF-8");
				reply(exchange, 200, "stored".getBytes("UTF-8"));
			}
		});
		// every other path: 404
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				reply(exchange, 404, "no such page".getBytes("UTF-8"));
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		// The length is sent with the status, so the client reads a body of fixed length; closing
		// the stream ends the exchange.
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * The hooks are posted to the main looper, so it is drained while polling; after 10 seconds
	 * the loop gives up and the assertion fails the test.
	 */
	private static void waitFor(Outcome outcome) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!outcome.finished && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("the request did not finish", outcome.finished);
	}

	private ActivityASyncJsonHttpRequestBase jsonRequest(final String path, final Outcome outcome) {
		return new ActivityASyncJsonHttpRequestBase(RuntimeEnvironment.getApplication()) {
			@Override
			public String getUrl() {
				return base + path;
			}

			@Override
			public Map<String, String> getExtraUrlParam() {
				// Added on top of the given parameters; the echo shows it comes first in the
				// query.
				return Collections.singletonMap("sourceid", "play");
			}

			@Override
			public void processResult(JSONObject result) {
				outcome.calls.append("result;");
				outcome.json = result;
			}

			@Override
			public void processFailed(EFailType failType, int code, String message, JSONObject data) {
				outcome.calls.append("failed;");
				outcome.failType = failType;
				outcome.failCode = code;
			}

			@Override
			public void processFinish() {
				outcome.calls.append("finish;");
				outcome.finished = true;
			}
		};
	}

	@Test
	public void getSendsTheExtraAndGivenParametersAndGivesTheJsonAnswer() throws Exception {
		Outcome outcome = new Outcome();
		RequestParams params = new RequestParams();
		params.put("name", "a b");
		params.put("count", 3);

		jsonRequest("/api/echo", outcome).aGet(params);
		waitFor(outcome);

		assertEquals("result;finish;", outcome.calls.toString());
		// The space in "a b" is sent as a plus, as form encoding does, and the given parameters
		// follow the extra one in their put order.
		assertEquals("sourceid=play&name=a+b&count=3", outcome.json.getString("query"));
	}

	@Test
	public void anHttpErrorIsAnAppFailureWithItsStatus() throws Exception {
		Outcome outcome = new Outcome();

		jsonRequest("/api/missing", outcome).aGet(null);
		waitFor(outcome);

		assertEquals("failed;finish;", outcome.calls.toString());
		// A 404 status is reported as an app failure carrying the status as its code, no JSON
		// result is given, and finish still follows.
		assertEquals(AsyncHttpRequestBase.EFailType.EFAILTYPE_APP, outcome.failType);
		assertEquals(404, outcome.failCode);
		assertNull(outcome.json);
	}

	@Test
	public void aResourceIsDownloadedIntoTheFileCacheAndThenServedFromIt() throws Exception {
		final String url = base + "/files/a.bin";
		Outcome first = new Outcome();
		newResourceRequest(url, first).aGet(null);
		waitFor(first);
		Outcome second = new Outcome();
		newResourceRequest(url, second).aGet(null);
		// The second request starts only after the first has finished, so by then the file is
		// already in the cache.
		waitFor(second);

		assertEquals("result;finish;", first.calls.toString());
		assertArrayEquals(FILE_BYTES, read(new File(first.path)));
		assertEquals(first.path, second.path);
		// The same path and a single server hit show that the second answer came from the cached
		// file.
		assertEquals(1, fileRequests.get());
	}

	private ResourceAsyncHttpRequestBase newResourceRequest(final String url, final Outcome outcome) {
		return new ResourceAsyncHttpRequestBase(RuntimeEnvironment.getApplication()) {
			@Override
			public String getUrl() {
				return url;
			}

			@Override
			public void processResult(String filePath) {
				outcome.calls.append("result;");
				outcome.path = filePath;
			}

			@Override
			public void processFailed(EFailType failType, int code, String message) {
				outcome.calls.append("failed;");
				outcome.failCode = code;
			}

			@Override
			public void processFinish() {
				outcome.calls.append("finish;");
				outcome.finished = true;
			}
		};
	}

	@Test
	public void aFileIsPostedAsMultipartWithTheExtraFields() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dbg.zip");
		OutputStream out = new FileOutputStream(file);
		out.write(FILE_BYTES);
		out.close();
		final Outcome outcome = new Outcome();
		AsyncPlainHttpRequestBase request = new AsyncPlainHttpRequestBase(RuntimeEnvironment.getApplication()) {
			@Override
			public String getUrl() {
				return base + "/upload";
			}

			@Override
			public void processResult(byte[] data) {
				outcome.calls.append("result;");
				outcome.data = data;
			}

			@Override
			public void processFinish() {
				outcome.calls.append("finish;");
				outcome.finished = true;
			}
		};

		// Posts the file under the field dbgfile with its content type, plus one plain form field.
		request.aPostFile("dbgfile", file.getPath(), "application/zip", Collections.singletonMap("userId", "42"));
		waitFor(outcome);

		assertEquals("result;finish;", outcome.calls.toString());
		assertEquals("stored", new String(outcome.data, "UTF-8"));
		assertTrue(uploadContentType.startsWith("multipart/form-data; boundary="));
		// In each part the header and the value are separated by a blank CRLF line, and the part
		// ends with CRLF, which is the multipart form layout.
		assertTrue(uploadBody.contains("name=\"userId\"\r\n\r\n42\r\n"));
		assertTrue(uploadBody.contains("name=\"dbgfile\"; filename=\"dbg.zip\"\r\nContent-Type: application/zip\r\n\r\n"
				+ new String(FILE_BYTES, "UTF-8") + "\r\n"));
	}

	private static byte[] read(File file) throws IOException {
		return readAll(new FileInputStream(file));
	}

	/**
	 * Copies the stream until read returns nothing more; the close sits in finally so the stream
	 * is also closed on an error.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}
}

/*
 * Runs SQHttpTask against a loopback HttpServer whose /echo route answers with the method, query
 * and body it got. The delegate records whether it was called and with what; finish waits for the
 * task, then idles the main looper so anything the task posted there has run before the asserts.
 */
package net.obravel.lib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest
{
	private HttpServer m_server;
	private String m_url;
	private String m_response;
	/**
	 * m_responded tells a null response apart from no response at all.
	 */
	private boolean m_responded;
	private boolean m_cancelled;

	private final SQHttpTaskDelegate m_delegate = new SQHttpTaskDelegate()
	{
		public void onCancelled() { m_cancelled = true; }
		public void onResponse(String response) { m_responded = true; m_response = response; }
	};

	/** A local server that answers with the method, the query and the body it got. */
	@Before
	public void startServer() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back when building m_url.
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_server.createContext("/echo", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// getQuery returns null when the URI has no query, which is why the POST answer begins
			// "POST null".
			byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " " + body)
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(answer); }
		});
		m_server.start();
		m_url = "http://127.0.0.1:" + m_server.getAddress().getPort() + "/echo";
	}

	@After
	public void stopServer()
	{
		m_server.stop(0);
	}

	private void finish(SQHttpTask task) throws Exception
	{
		task.get(10, TimeUnit.SECONDS);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void getAndPostGiveTheBody() throws Exception
	{
		SQHttpTask get = new SQHttpTask();
		get.doGet(m_delegate, m_url + "?id=7");
		finish(get);
		// The trailing space is the empty GET body.
		assertEquals("GET id=7 ", m_response);

		ArrayList<NameValuePair> fields = new ArrayList<NameValuePair>();
		fields.add(new BasicNameValuePair("name", "a b"));
		fields.add(new BasicNameValuePair("level", "3"));
		SQHttpTask post = new SQHttpTask();
		post.doPost(m_delegate, fields, m_url);
		finish(post);
		// The fields are form-encoded in list order, the space in "a b" becoming '+'.
		assertEquals("POST null name=a+b&level=3", m_response);
	}

	@Test
	public void failedRequestGivesNull() throws Exception
	{
		SQHttpTask task = new SQHttpTask();
		// '|' is not allowed in a URI query, so the request fails, yet onResponse still comes,
		// with null.
		task.doGet(m_delegate, "http://127.0.0.1:" + m_server.getAddress().getPort() + "/echo?bad=|");
		finish(task);
		assertTrue(m_responded);
		assertNull(m_response);

		// the connection drops after part of the body
		m_server.createContext("/cut", exchange -> {
			// The route promises 100 bytes, sends 6 and closes, so a cut-off body also ends in a
			// null response.
			exchange.sendResponseHeaders(200, 100);
			exchange.getResponseBody().write("{\"id\":".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		// Reset so the next asserts are about the second request alone.
		m_responded = false;
		task = new SQHttpTask();
		task.doGet(m_delegate, m_url.replace("/echo", "/cut"));
		finish(task);
		assertTrue(m_responded);
		assertNull(m_response);
	}

	@Test
	public void cancelGivesOnCancelledOnly() throws Exception
	{
		SQHttpTask task = new SQHttpTask();
		task.doGet(m_delegate, m_url);
		// Cancelling right after the start, then polling up to 500 × 20 ms, expects onCancelled
		// and never onResponse.
		task.cancel(true);
		for (int i = 0; i < 500 && !m_cancelled; i++)
		{
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(m_cancelled);
		assertFalse(m_responded);
	}
}

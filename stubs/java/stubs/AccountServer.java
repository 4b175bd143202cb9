/*
 * Stand-in for the game's account server: serves the user-info path of SQQihooUserInfoTask on
 * 127.0.0.1 (a free port) and points the task's setting at it. A non-empty authorization_code
 * gets code "10000" and a user made from that code; an empty one gets another code.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountServer
{
	public static final String PATH = "/account/index.php/third/qihu360";
	public static final String URL_SETTING = "net.obravel.qihoo.accountUrl";

	public static HttpServer start() throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(PATH, exchange -> {
			byte[] body;
			try
			{
				body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			}
			catch (JSONException e)
			{
				throw new IOException(e);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		System.setProperty(URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + PATH);
		return server;
	}

	static String answer(String query) throws JSONException
	{
		String code = "";
		if (query != null)
		{
			for (String pair : query.split("&"))
			{
				if (pair.startsWith("authorization_code="))
				{
					code = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8);
				}
			}
		}
		JSONObject json = new JSONObject();
		if (code.isEmpty())
		{
			return json.put("code", "40001").put("msg", "authorization_code is empty").toString();
		}
		JSONObject user = new JSONObject()
				.put("id", "360" + code)
				.put("name", "player_" + code)
				.put("avatar", "http://127.0.0.1/avatar/" + code + ".png")
				.put("sex", "unknown")
				.put("area", "")
				.put("nick", "nick_" + code)
				.put("access_token", "token_" + code);
		return json.put("code", "10000").put("result", user).toString();
	}
}

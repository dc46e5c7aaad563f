/*
 * Stand-in for Vine's API, which can't be reached here: a small HTTP server on this machine for
 * the calls that VineService makes. It signs in only the account it is started with, keeps the
 * files uploaded to it, refuses a post without a valid session key or with unknown upload keys,
 * and lists what was posted at GET /posts, so that a run can read it back.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VineApiServer implements HttpHandler {

	private final String userName, password;
	private final String sessionKey = UUID.randomUUID().toString();
	private final Map<String, Integer> uploadSizes = new ConcurrentHashMap<String, Integer>();
	private final JSONArray posts = new JSONArray();

	private VineApiServer(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	/** Serves the API for that one account on a free port and points VineService at it. */
	public static HttpServer start(String userName, String password) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new VineApiServer(userName, password));
		server.start();
		System.setProperty("vine.api", "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		try {
			if (path.equals("/users/authenticate")) {
				Map<String, String> form = new HashMap<String, String>();
				for (String field : body.split("&")) {
					String[] pair = field.split("=", 2);
					form.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair.length > 1 ? pair[1] : "", "UTF-8"));
				}
				if (!userName.equals(form.get("username")) || !password.equals(form.get("password"))) {
					answer(exchange, 401, "That username or password is incorrect.", null);
				} else {
					answer(exchange, 200, null, new JSONObject().put("key", sessionKey).put("username", userName));
				}
			} else if (path.startsWith("/upload/")) {
				// The one part's file lies between its blank line and the closing delimiter.
				String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=", "");
				int start = body.indexOf("\r\n\r\n") + 4;
				int end = body.lastIndexOf("\r\n--" + boundary + "--");
				String key = UUID.randomUUID() + path.substring(path.lastIndexOf('/') + 1);
				uploadSizes.put(key, end - start);
				answer(exchange, 200, null, new JSONObject().put("key", key));
			} else if (path.equals("/posts") && exchange.getRequestMethod().equals("GET")) {
				answer(exchange, 200, null, new JSONObject().put("records", posts));
			} else if (path.equals("/posts")) {
				JSONObject post = new JSONObject(new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				Integer video = uploadSizes.get(post.getString("videoUrl"));
				Integer thumbnail = uploadSizes.get(post.getString("thumbnailUrl"));
				if (!sessionKey.equals(exchange.getRequestHeaders().getFirst("vine-session-id"))) {
					answer(exchange, 401, "Please sign in again.", null);
				} else if (video == null || thumbnail == null) {
					answer(exchange, 400, "The upload was not found.", null);
				} else {
					posts.put(new JSONObject().put("description", post.getString("description"))
							.put("videoSize", video).put("thumbnailSize", thumbnail));
					answer(exchange, 200, null, new JSONObject());
				}
			} else {
				answer(exchange, 404, "Not found.", null);
			}
		} catch (Exception e) {
			answer(exchange, 400, String.valueOf(e.getMessage()), null);
		}
	}

	private static void answer(HttpExchange exchange, int status, String error, JSONObject data) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			answer.put("success", error == null).put("error", error).put("data", data);
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}

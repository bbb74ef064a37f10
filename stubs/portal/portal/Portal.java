/*
 * Replacement portal server: stands in for the operator's "nm-portal" backend that the app talks to
 * (Constant.ServerURL). It answers the app's JSON POSTs (and the one GET) and the lottery's HTML
 * page from in-memory state, one class per area; catalogue data is read from the seed files in
 * stubs/portal/seed. It runs in the test JVM on a free port of 127.0.0.1 (see README).
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Portal {

	/** One endpoint: computes the answer from the request and the state. */
	public interface Route {
		JSONObject answer(Call call) throws Exception;
	}

	/** One HTML page: computes the page from the request (its query parameters as the body) and the state. */
	public interface Page {
		String html(Call call) throws Exception;
	}

	/** A request as the routes see it. */
	public static class Call {
		public final String path;
		public final JSONObject body;
		/** The logged-in user named by the body's uuId, or null. */
		public final Accounts.User user;

		Call(String path, JSONObject body, Accounts.User user) {
			this.path = path;
			this.body = body;
			this.user = user;
		}
	}

	private static final String BASE = "/nm-portal/";

	private final Map<String, Route> routes = new HashMap<>();
	private final Map<String, Page> pages = new HashMap<>();
	/** The paths of the JSON calls answered so far, in order. */
	public final List<String> calls = new ArrayList<>();
	private HttpServer server;

	public final Accounts accounts = new Accounts(this);
	public final Pictures pictures = new Pictures(this);
	public final Service service = new Service(this);
	public final Programs programs = new Programs(this);
	public final Butler butler = new Butler(this);
	public final Boss boss = new Boss(this);
	public final Params params = new Params(this);
	public final Exchange exchange = new Exchange(this);
	public final Shop shop = new Shop(this);
	public final Orders orders = new Orders(this);
	public final Community community = new Community(this);

	/** Adds an endpoint, path relative to the portal base (e.g. "login/login"). */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** Adds an HTML page (a GET with a query string), path relative to the portal base. */
	public void htmlPage(String path, Page page) {
		pages.put(path, page);
	}

	/** Starts on a free port of 127.0.0.1. */
	public Portal start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The base URL the app uses as Constant.ServerURL. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
			path = path.startsWith(BASE) ? path.substring(BASE.length()) : path.substring(1);
			byte[] body = read(exchange.getRequestBody());
			if (path.startsWith(Pictures.PREFIX)) {
				byte[] image = pictures.image(path.substring(Pictures.PREFIX.length()));
				send(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
				return;
			}
			Page page = pages.get(path);
			if (page != null) {
				JSONObject query = new JSONObject();
				for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(kv[0], kv.length > 1 ? kv[1] : "");
				}
				String html;
				synchronized (this) {
					html = page.html(new Call(path, query, accounts.session(query.optString("uuId", null))));
				}
				send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONObject answer;
			synchronized (this) {
				answer = answer(path, body.length == 0 ? new JSONObject()
						: new JSONObject(new String(body, StandardCharsets.UTF_8)));
			}
			send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Answers one JSON call: sessions are checked for every interceptor/ path. */
	JSONObject answer(String path, JSONObject body) throws Exception {
		calls.add(path);
		Accounts.User user = accounts.session(body.optString("uuId", null));
		if (path.startsWith("interceptor/") && user == null) {
			return fail("登录已过期，请重新登录");
		}
		Route route = routes.get(path);
		if (route == null) {
			return fail("接口不存在：" + path);
		}
		return route.answer(new Call(path, body, user));
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** {"result":"0","msg":msg} */
	public static JSONObject ok(String msg) throws Exception {
		return new JSONObject().put("result", "0").put("msg", msg);
	}

	/** {"result":"1","msg":msg} */
	public static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("result", "1").put("msg", msg);
	}

	/** Now, as the portal writes times ("yyyy-MM-dd HH:mm:ss.0"). */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.0").format(new Date());
	}

	/** Reads stubs/portal/seed/{name}.json. */
	public static JSONObject seed(String name) {
		try {
			byte[] bytes = Files.readAllBytes(Paths.get("stubs/portal/seed", name + ".json"));
			return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("seed " + name, e);
		}
	}

	/** The rows of list from pageNo (1-based), pageSize rows a page; [] past the end. */
	public static JSONArray page(JSONArray list, int pageNo, int pageSize) {
		JSONArray page = new JSONArray();
		for (int i = (pageNo - 1) * pageSize; i >= 0 && i < list.length() && i < pageNo * pageSize; i++) {
			page.put(list.opt(i));
		}
		return page;
	}

	/** Answers the next call to the path with a server error, as a failed network call ends; later calls as before. */
	public synchronized void failNext(String path) {
		Route route = routes.get(path);
		route(path, call -> {
			route(path, route);
			throw new IllegalStateException("failNext " + path);
		});
	}
}

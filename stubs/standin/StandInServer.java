// Stand-in for the app's server (UrlUtil.basicUrl, ".../miai"): a small HTTP/JSON server on the
// JDK's com.sun.net.httpserver, with an in-memory store seeded from stubs/standin/data.json.
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	/** One endpoint: answers the envelope {code, desc, ...payload} for a parsed request. */
	public interface Api {
		JSONObject handle(Req r) throws Exception;
	}

	/** The in-memory store, loaded from data.json at start. Every endpoint runs locked on it. */
	public final JSONObject db;

	private final HttpServer server;
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final Map<String, byte[]> kept = new HashMap<String, byte[]>();
	private final Map<String, Integer> ids = new HashMap<String, Integer>();
	private int keptCount = 0;
	private final ExecutorService pool = Executors.newCachedThreadPool(run -> {
		Thread t = new Thread(run, "standin");
		t.setDaemon(true);
		return t;
	});

	private StandInServer(int port) throws IOException {
		db = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/standin/data.json")), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.setExecutor(pool);
	}

	public static StandInServer start(int port) {
		try {
			StandInServer s = new StandInServer(port);
			UserApi.register(s);
			ShopApi.register(s);
			OrderApi.register(s);
			CommunityApi.register(s);
			s.server.start();
			return s;
		} catch (Exception e) {
			throw new RuntimeException("stand-in server did not start", e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port() + "/miai";
	}

	public void stop() {
		server.stop(0);
		pool.shutdown();
	}

	/** Registers an endpoint at a path relative to base(), e.g. "/productinterface/getProduct.json". */
	public void on(String path, Api api) {
		apis.put("/miai" + path, api);
	}

	// ---------------------------------------------------------------- replies

	public static JSONObject ok(Object... keyValues) {
		JSONObject o = new JSONObject();
		o.put("code", "0");
		o.put("desc", "成功");
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			o.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
		}
		return o;
	}

	public static JSONObject fail(String desc) {
		JSONObject o = new JSONObject();
		o.put("code", "1");
		o.put("desc", desc);
		return o;
	}

	/** The page object of the list endpoints; pageNum and pageSize come from the request. */
	public static JSONObject page(JSONArray all, Req r) {
		int pageNum = r.i("pageNum", 1);
		int pageSize = r.i("pageSize", 10);
		int size = pageSize > 0 ? pageSize : 10;
		int total = all.size();
		JSONArray list = new JSONArray();
		int from = (Math.max(pageNum, 1) - 1) * size;
		for (int i = from; i < total && i < from + size; i++) {
			list.add(all.get(i));
		}
		JSONObject page = new JSONObject();
		page.put("pageNum", pageNum);
		page.put("pageCount", (total + size - 1) / size);
		page.put("list", list);
		return page;
	}

	// ---------------------------------------------------------------- store helpers

	/**
	 * Image fields in data.json hold a key ("p1", "u2"), served as a placeholder PNG at
	 * base/img/KEY.png; a value that is already a URL (an upload kept by keep()) is returned as it is.
	 */
	public String img(String key) {
		if (key == null || key.length() == 0) {
			return "";
		}
		if (key.startsWith("http://") || key.startsWith("https://")) {
			return key;
		}
		return base() + "/img/" + key + ".png";
	}

	/** Keeps uploaded bytes and returns the absolute URL that serves them back. */
	public String keep(byte[] data, String fileName) {
		synchronized (kept) {
			keptCount++;
			String name = keptCount + "_" + (fileName == null || fileName.length() == 0 ? "file" : fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
			kept.put(name, data);
			return base() + "/file/" + name;
		}
	}

	public JSONObject user(int userId) {
		JSONArray users = db.getJSONArray("users");
		for (int i = 0; i < users.size(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (u.getIntValue("userId") == userId) {
				return u;
			}
		}
		return null;
	}

	/** The next id of a kind: one past the largest "id" (or "userId") in db[kind], counted on from there. */
	public int nextId(String kind) {
		synchronized (ids) {
			Integer last = ids.get(kind);
			if (last == null) {
				last = 0;
				JSONArray arr = db.getJSONArray(kind);
				if (arr != null) {
					for (int i = 0; i < arr.size(); i++) {
						Object o = arr.get(i);
						if (o instanceof JSONObject) {
							JSONObject j = (JSONObject) o;
							last = Math.max(last, j.containsKey("id") ? j.getIntValue("id") : j.getIntValue("userId"));
						}
					}
				}
			}
			ids.put(kind, last + 1);
			return last + 1;
		}
	}

	/** db[key] as an array, made (empty) when the data file has none. */
	public JSONArray arr(String key) {
		JSONArray a = db.getJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			db.put(key, a);
		}
		return a;
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/miai/img/") && path.endsWith(".png")) {
				send(ex, "image/png", png(path.substring(10, path.length() - 4)));
				return;
			}
			if (path.startsWith("/miai/file/")) {
				byte[] data;
				synchronized (kept) {
					data = kept.get(path.substring(11));
				}
				if (data != null) {
					send(ex, guessType(path), data);
					return;
				}
			}
			if (path.equals("/miai/app/miai.apk") || path.equals("/app/miai.apk")) {
				send(ex, "application/vnd.android.package-archive", apk());
				return;
			}
			Api api = apis.get(path);
			if (api == null) {
				ex.getRequestBody().close();
				ex.sendResponseHeaders(404, -1);
				return;
			}
			Req r = new Req(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestURI().getRawQuery(),
					readAll(ex.getRequestBody()));
			JSONObject reply;
			try {
				synchronized (db) {
					reply = api.handle(r);
				}
			} catch (Exception e) {
				e.printStackTrace();
				reply = fail("服务器错误：" + e);
			}
			if (reply.getString("desc") == null) {
				reply.put("desc", "");
			}
			send(ex, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}

	private static String guessType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) {
			return "image/png";
		}
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		return "application/octet-stream";
	}

	/**
	 * A 120x120 solid PNG whose colour comes from the key, so different keys show different pictures.
	 * The hash times the golden ratio (0x9E3779B9) turns neighbouring keys ("p1", "p2") about 0.38 of
	 * the colour wheel apart.
	 */
	private static byte[] png(String key) throws IOException {
		int h = key.hashCode() * 0x9E3779B9;
		Color c = Color.getHSBColor((h >>> 16) / 65536f, 0.45f + (h & 0xff) / 1024f, 0.85f);
		BufferedImage im = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = im.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 120, 120);
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(im, "png", bos);
		return bos.toByteArray();
	}

	/** The download of the newer version: a small zip named as an APK, holding a note of the version. */
	private byte[] apk() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bos);
		zip.putNextEntry(new ZipEntry("version.txt"));
		JSONObject app = db.getJSONObject("app");
		zip.write(("miai " + (app != null ? app.getString("version") : "") + "\n").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bos.toByteArray();
	}
}

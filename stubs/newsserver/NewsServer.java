/*
 * A stand-in for the app's backend, which can't be had. A small news server on 127.0.0.1 that
 * keeps its own articles, topics and users (data.json beside this file) and the users, comments
 * and tweets it is sent while it runs, and answers every URL the app builds (res/values/api.xml,
 * twitter4j.properties) in the shape the app reads. Tests call NewsServer.start(); by hand:
 * java -cp <classes>:<android-all jar> newsserver.NewsServer, from the project folder.
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsServer {

	public static final int PORT = 8089;
	public static final String BASE_URL = "http://127.0.0.1:" + PORT + "/";
	/** Read as newsserver/data.json from the class path, or else from this path below the working directory. */
	public static final String DATA_FILE = "stubs/newsserver/data.json";

	private static final List<String> NEWS_KANALS = Arrays.asList("nasional", "regional", "megapolitan", "internasional");
	private static final List<String> GROUPS = Arrays.asList("home", "news", "headline", "other", "popular", "commented", "vod");

	private static HttpServer server = null;
	private static List<JSONObject> articles = null;
	private static List<JSONObject> topics;
	/**
	 * Sponsored rows, served in the headline list after its first row and read like articles: their
	 * guids start with "ads", so a row's read link carries command=ads and opens the ads browser.
	 */
	private static List<JSONObject> ads;
	private static List<JSONObject> users;
	private static JSONObject twitterUser;
	/** Top-level comments per article guid, newest first; each keeps its replies, oldest first. */
	private static Map<String, List<JSONObject>> comments;
	private static final JSONArray sentUsers = new JSONArray();
	private static final JSONArray sentComments = new JSONArray();
	private static final JSONArray tweets = new JSONArray();
	private static final Map<String, JSONObject> requestTokens = new HashMap<String, JSONObject>();
	private static final Map<String, String> accessTokens = new HashMap<String, String>();
	private static final JSONArray logouts = new JSONArray();
	private static String latestVersion = "1.0.0";
	private static String lowestVersion = "1.0.0";
	private static int lastId = 0;

	/**
	 * Starts the server once per JVM. Each Robolectric sandbox loads its own copy of this class, so
	 * a copy that finds the port already served by this server uses that one.
	 */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		load();
		HttpServer created = HttpServer.create();
		try {
			created.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
		} catch (BindException e) {
			if (isRunning()) {
				return;
			}
			throw e;
		}
		created.createContext("/", NewsServer::handle);
		created.start();
		server = created;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("News server at " + BASE_URL);
	}

	// For tests: what the running server was sent, read from it over HTTP so every copy of this class sees the same.

	public static JSONArray registeredUsers() {
		return sent("users");
	}

	public static JSONArray writtenComments() {
		return sent("comments");
	}

	public static JSONArray tweets() {
		return sent("tweets");
	}

	/** The times of the logouts the server got. */
	public static JSONArray logouts() {
		return sent("logouts");
	}

	/** The latest version and the lowest supported one that the version check answers with. */
	public static void setVersions(String latest, String lowest) {
		call("stub/versions", "latest=" + latest + "&lowest=" + lowest);
	}

	/** Stops the running server, whichever copy of this class started it, so the app can't reach it; start() brings it back. */
	public static void stop() throws InterruptedException {
		call("stub/stop", null);
		while (isRunning()) {
			Thread.sleep(10);
		}
	}

	/** The articles of the data file, newest first. */
	public static JSONArray articles() {
		try {
			load();
			return new JSONArray(new JSONArray(articles).toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONArray sent(String name) {
		try {
			return new JSONObject(call("stub/sent", null)).getJSONArray(name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String call(String path, String form) {
		try {
			start();
			HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
			if (form != null) {
				connection.setDoOutput(true);
				connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			}
			InputStream in = connection.getInputStream();
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
			return body;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isRunning() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + "stub/sent").openConnection();
			return connection.getResponseCode() == 200;
		} catch (IOException e) {
			return false;
		}
	}

	private static synchronized void load() throws IOException {
		if (articles != null) {
			return;
		}
		InputStream in = NewsServer.class.getResourceAsStream("data.json");
		if (in == null) {
			in = new FileInputStream(DATA_FILE);
		}
		try {
			JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			topics = list(data.getJSONArray("topics"));
			users = list(data.getJSONArray("users"));
			for (JSONObject user : users) {
				user.put("id", ++lastId);
			}
			twitterUser = data.getJSONObject("twitter");
			comments = new HashMap<String, List<JSONObject>>();
			List<JSONObject> all = list(data.getJSONArray("articles"));
			for (JSONObject article : all) {
				List<JSONObject> own = new ArrayList<JSONObject>();
				JSONArray given = article.optJSONArray("comments");
				for (int i = 0; given != null && i < given.length(); i++) {
					JSONObject comment = storedComment(given.getJSONObject(i));
					JSONArray replies = given.getJSONObject(i).optJSONArray("replies");
					for (int j = 0; replies != null && j < replies.length(); j++) {
						comment.getJSONArray("replies").put(storedComment(replies.getJSONObject(j)));
					}
					own.add(comment);
				}
				own.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
				article.remove("comments");
				comments.put(article.getString("guid"), own);
			}
			all.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
			ads = list(data.getJSONArray("ads"));
			for (JSONObject ad : ads) {
				comments.put(ad.getString("guid"), new ArrayList<JSONObject>());
			}
			articles = all;
		} catch (Exception e) {
			throw new IOException("reading " + DATA_FILE, e);
		} finally {
			in.close();
		}
	}

	private static JSONObject storedComment(JSONObject given) throws Exception {
		return new JSONObject().put("id", String.valueOf(++lastId)).put("user", given.getString("user"))
				.put("date", given.getString("date")).put("text", given.getString("text")).put("replies", new JSONArray());
	}

	private static List<JSONObject> list(JSONArray array) throws Exception {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			result.add(array.getJSONObject(i));
		}
		return result;
	}

	/** One reply per request; the server's single dispatcher thread serves them in turn. */
	private static void handle(HttpExchange exchange) throws IOException {
		Object[] reply;
		try {
			Map<String, String> params = params(exchange);
			reply = route(exchange, exchange.getRequestURI().getPath(), params);
		} catch (Exception e) {
			reply = reply(500, "application/json; charset=utf-8", "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
		}
		byte[] body = (byte[]) reply[2];
		exchange.getResponseHeaders().set("Content-Type", (String) reply[1]);
		exchange.sendResponseHeaders((Integer) reply[0], body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Object[] route(HttpExchange exchange, String path, Map<String, String> p) throws Exception {
		boolean post = exchange.getRequestMethod().equals("POST");
		if (path.startsWith("/list/")) {
			return kanalList(path.substring(6), p);
		}
		if (path.startsWith("/img/") && path.endsWith(".png")) {
			return png(path);
		}
		if (path.startsWith("/article/")) {
			return articlePage(article(path.substring(9)));
		}
		switch (path) {
		case "/topics":
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject topic : topics) {
				String guid = topic.getString("guid");
				items.add(new JSONObject().put("guid", guid).put("title", topic.getString("title"))
						.put("description", topic.getString("description")).put("pubDate", topic.getString("date"))
						.put("thumb", image("thumb", guid)).put("photo", image("photo", guid)));
			}
			return json(200, page(items, "xml", p));
		case "/topic":
			return topicArticles(p);
		case "/read":
			JSONObject read = article(p.get("command"));
			return read == null ? notFound() : json(200, newsML(read));
		case "/related":
			return related(p);
		case "/comments":
			return commentList(p);
		case "/comment/write":
			return post ? writeComment(p) : notAllowed();
		case "/account":
			return account(p);
		case "/account/user":
			JSONObject user = user(p.get("email"));
			return json(200, user == null ? status(0, "User tidak ditemukan.") : status(1, null).put("result", profile(user)));
		case "/account/register":
			return post ? register(p) : notAllowed();
		case "/account/forgot":
			return post ? forgotPassword(p) : notAllowed();
		case "/version/check":
			return versionCheck(p);
		case "/oauth/request_token":
			return post ? requestToken(oauth(exchange, p)) : notAllowed();
		case "/oauth/authorize":
		case "/oauth/authenticate":
			return authorize(p.get("oauth_token"));
		case "/oauth/access_token":
			return post ? accessToken(oauth(exchange, p)) : notAllowed();
		case "/1.1/statuses/update.json":
			return post ? updateStatus(oauth(exchange, p), p) : notAllowed();
		case "/1.1/account/verify_credentials.json":
			return accessTokens.containsKey(oauth(exchange, p).get("oauth_token")) ? json(200, twitterUserJson()) : invalidToken();
		case "/stub/sent":
			return json(200, new JSONObject().put("users", sentUsers).put("comments", sentComments).put("tweets", tweets).put("logouts", logouts));
		case "/stub/stop":
			HttpServer running = server;
			server = null;
			new Thread(() -> running.stop(1)).start();
			return json(200, new JSONObject());
		case "/stub/versions":
			latestVersion = p.getOrDefault("latest", latestVersion);
			lowestVersion = p.getOrDefault("lowest", lowestVersion);
			return json(200, new JSONObject().put("latest", latestVersion).put("lowest", lowestVersion));
		default:
			return notFound();
		}
	}

	// Kanal lists

	private static Object[] kanalList(String segment, Map<String, String> p) throws Exception {
		boolean known = GROUPS.contains(segment);
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		for (JSONObject article : articles) {
			String kanal = article.getString("kanal");
			known |= kanal.equals(segment);
			boolean in;
			switch (segment) {
			case "home":
			case "popular":
				in = true;
				break;
			case "news":
				in = NEWS_KANALS.contains(kanal);
				break;
			case "headline":
				in = article.optBoolean("headline");
				break;
			case "other":
				in = article.optBoolean("pick");
				break;
			case "commented":
				in = commentCount(article) > 0;
				break;
			case "vod":
				in = article.has("video");
				break;
			default:
				in = kanal.equals(segment);
			}
			if (in) {
				chosen.add(article);
			}
		}
		if (!known) {
			return notFound();
		}
		if (segment.equals("headline") && !chosen.isEmpty()) {
			chosen.addAll(1, ads);
		}
		if (segment.equals("popular")) {
			chosen.sort((a, b) -> b.optInt("views") - a.optInt("views"));
		} else if (segment.equals("commented")) {
			chosen.sort((a, b) -> commentCount(b) - commentCount(a));
		}
		String key = segment.equals("headline") || segment.equals("other") ? "headline"
				: segment.equals("foto") || segment.equals("popular") || segment.equals("commented") ? segment : "latest";
		return json(200, page(listItems(chosen), key, p));
	}

	private static Object[] topicArticles(Map<String, String> p) throws Exception {
		for (JSONObject topic : topics) {
			if (topic.getString("guid").equals(p.get("command"))) {
				List<JSONObject> chosen = new ArrayList<JSONObject>();
				JSONArray guids = topic.getJSONArray("articles");
				for (int i = 0; i < guids.length(); i++) {
					chosen.add(article(guids.getString(i)));
				}
				int direction = "asc".equals(p.get("order")) ? 1 : -1;
				chosen.sort((a, b) -> direction * a.optString("date").compareTo(b.optString("date")));
				return json(200, page(listItems(chosen), "xml", p));
			}
		}
		return notFound();
	}

	/**
	 * A page of {key: {item: ...}}: one item as an object, more as an array. Past the last page
	 * only the end marker "result".
	 */
	private static JSONObject page(List<JSONObject> items, String key, Map<String, String> p) throws Exception {
		int page = number(p.get("page"), 1);
		int limit = number(p.get("limit"), 10);
		int from = (page - 1) * limit;
		if (page < 1 || limit < 1 || from >= items.size()) {
			return new JSONObject().put("result", "end of list");
		}
		List<JSONObject> part = items.subList(from, Math.min(items.size(), from + limit));
		return new JSONObject().put(key, new JSONObject().put("item", part.size() == 1 ? part.get(0) : new JSONArray(part)));
	}

	/** List rows carry no "kanal": the detail pager reads a row with one as a different kind of page. */
	private static List<JSONObject> listItems(List<JSONObject> chosen) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject article : chosen) {
			String guid = article.getString("guid");
			JSONObject item = new JSONObject().put("guid", guid).put("title", article.getString("title"))
					.put("description", lead(article)).put("pubDate", article.getString("date"))
					.put("thumb", image("thumb", guid)).put("photo", image("photo", guid)).put("link", moreLink(article));
			if (article.has("video")) {
				item.put("video", videoUrl(article));
			}
			items.add(item);
		}
		return items;
	}

	// Article detail, related news, the article page

	private static JSONObject newsML(JSONObject article) throws Exception {
		String guid = article.getString("guid");
		JSONObject picture = article.getJSONObject("picture");
		JSONObject image = new JSONObject()
				.put("media-reference", new JSONObject().put("@attributes", new JSONObject().put("source", image("photo", guid))
						.put("mime-type", "image/png").put("copyright", picture.getString("credit"))))
				.put("media-caption", picture.getString("caption"));
		Object media = image;
		if (article.has("video")) {
			media = new JSONArray().put(image).put(new JSONObject().put("media-reference", new JSONObject()
					.put("@attributes", new JSONObject().put("source", videoUrl(article)).put("mime-type", "video/mp4"))));
		}
		JSONObject content = new JSONObject().put("media", media).put("p", article.getJSONArray("paragraphs"))
				.put("comment_count", commentCount(article));
		if (article.has("source")) {
			content.put("source", article.getJSONObject("source"));
		}
		JSONObject lines = new JSONObject().put("HeadLine", article.getString("title")).put("SlugLine", lead(article))
				.put("ShortenLink", BASE_URL + "article/" + guid).put("MoreLink", moreLink(article));
		JSONObject inner = new JSONObject().put("NewsLines", lines).put("ContentItem", new JSONObject().put("DataContent",
				new JSONObject().put("nitf", new JSONObject().put("body", new JSONObject().put("body.content", content)))));
		JSONObject middle = new JSONObject().put("DateLine", article.getString("date").replace("-", "").replace(" ", "T").replace(":", ""))
				.put("Author", article.getString("author")).put("PublishedBy", article.getString("editor")).put("NewsComponent", inner);
		JSONObject item = new JSONObject()
				.put("NewsManagement", new JSONObject().put("NewsItemType", new JSONObject()
						.put("@attributes", new JSONObject().put("FormalName", article.getString("kanal")))))
				.put("NewsComponent", new JSONObject().put("NewsComponent", middle));
		return new JSONObject().put("NewsML", new JSONObject().put("NewsItem", item));
	}

	/** Other articles of the article's kanal, newest first, topped up with the newest of the others to five. */
	private static Object[] related(Map<String, String> p) throws Exception {
		JSONObject article = article(p.get("command"));
		if (article == null) {
			return notFound();
		}
		String kanal = article.getString("kanal");
		JSONArray items = new JSONArray();
		for (int round = 0; round < 2; round++) {
			for (JSONObject other : articles) {
				if (other != article && kanal.equals(other.getString("kanal")) == (round == 0) && items.length() < 5) {
					items.put(new JSONObject().put("guid", other.getString("guid")).put("title", other.getString("title"))
							.put("link", moreLink(other)).put("pubDate", other.getString("date")));
				}
			}
		}
		return json(200, new JSONObject().put("detail", new JSONObject().put("related", new JSONObject().put("item", items))));
	}

	private static Object[] articlePage(JSONObject article) throws Exception {
		if (article == null) {
			return notFound();
		}
		StringBuilder html = new StringBuilder("<!doctype html><html><head><meta charset=\"utf-8\"><title>")
				.append(escape(article.getString("title"))).append("</title></head><body><h1>").append(escape(article.getString("title")))
				.append("</h1><p>").append(escape(article.getString("date") + " | " + article.getString("author")))
				.append("</p><img src=\"").append(image("photo", article.getString("guid"))).append("\" alt=\"\">");
		JSONArray paragraphs = article.getJSONArray("paragraphs");
		for (int i = 0; i < paragraphs.length(); i++) {
			html.append("<p>").append(escape(paragraphs.getString(i))).append("</p>");
		}
		return reply(200, "text/html; charset=utf-8", html.append("</body></html>").toString());
	}

	// Comments

	private static Object[] commentList(Map<String, String> p) throws Exception {
		JSONObject article = article(p.get("command"));
		if (article == null) {
			return notFound();
		}
		List<JSONObject> all = comments.get(article.getString("guid"));
		int page = number(p.get("page"), 1);
		int limit = number(p.get("limit"), 10);
		int from = (page - 1) * limit;
		JSONObject xml = new JSONObject();
		if (page >= 1 && limit >= 1 && from < all.size()) {
			JSONArray items = new JSONArray();
			for (JSONObject comment : all.subList(from, Math.min(all.size(), from + limit))) {
				JSONObject item = commentItem(comment);
				JSONArray replies = comment.getJSONArray("replies");
				if (replies.length() > 0) {
					JSONArray replyItems = new JSONArray();
					for (int i = 0; i < replies.length(); i++) {
						replyItems.put(commentItem(replies.getJSONObject(i)));
					}
					item.put("reply", new JSONObject().put("item", replyItems.length() == 1 ? replyItems.get(0) : replyItems));
				}
				items.put(item);
			}
			// later pages always come as an array, the way the comment screen reads them
			xml.put("comment", new JSONObject().put("item", page == 1 && items.length() == 1 ? items.get(0) : items));
		}
		return json(200, new JSONObject().put("xml", xml));
	}

	private static JSONObject commentItem(JSONObject comment) throws Exception {
		JSONObject user = user(comment.getString("user"));
		return new JSONObject().put("id", comment.getString("id")).put("user_name", user.getString("name"))
				.put("pubDate", comment.getString("date")).put("profile_picture", image("user", user.getInt("id") + "_small"))
				.put("comment", comment.getString("text"));
	}

	private static Object[] writeComment(Map<String, String> p) throws Exception {
		JSONObject article = article(p.get("command"));
		JSONObject user = user(p.get("email"));
		String text = p.getOrDefault("comment", "").trim();
		String parentId = p.getOrDefault("parentid", "");
		if (article == null) {
			return json(200, status(0, "Berita tidak ditemukan."));
		}
		if (user == null) {
			return json(200, status(0, "Silakan login terlebih dahulu."));
		}
		if (text.isEmpty()) {
			return json(200, status(0, "Komentar tidak boleh kosong."));
		}
		List<JSONObject> own = comments.get(article.getString("guid"));
		JSONObject comment = new JSONObject().put("id", String.valueOf(++lastId)).put("user", user.getString("email"))
				.put("date", now("yyyy-MM-dd HH:mm:ss", "Asia/Jakarta")).put("text", text.replace("\r\n", "\n").replace("\n", "<br />"))
				.put("replies", new JSONArray());
		if (parentId.isEmpty()) {
			own.add(0, comment);
		} else {
			JSONObject parent = null;
			for (JSONObject candidate : own) {
				if (candidate.getString("id").equals(parentId)) {
					parent = candidate;
				}
			}
			if (parent == null) {
				return json(200, status(0, "Komentar yang dibalas tidak ditemukan."));
			}
			parent.getJSONArray("replies").put(comment);
		}
		sentComments.put(new JSONObject().put("id", comment.getString("id")).put("guid", article.getString("guid"))
				.put("kanal", p.getOrDefault("kanal", "")).put("email", user.getString("email")).put("comment", text)
				.put("parentid", parentId).put("date", comment.getString("date")));
		return json(200, status(1, "Komentar berhasil dikirim."));
	}

	private static int commentCount(JSONObject article) {
		int count = 0;
		for (JSONObject comment : comments.get(article.optString("guid"))) {
			count += 1 + comment.optJSONArray("replies").length();
		}
		return count;
	}

	// Accounts

	private static Object[] account(Map<String, String> p) throws Exception {
		String act = p.getOrDefault("act", "");
		if (act.equals("1")) {
			JSONObject user = user(p.get("email"));
			if (user != null && user.getString("password").equals(p.get("password"))) {
				return json(200, status(1, "Login berhasil."));
			}
			return json(200, status(0, "Email atau password salah."));
		}
		if (act.equals("2")) {
			logouts.put(now("yyyy-MM-dd HH:mm:ss", "Asia/Jakarta"));
			return json(200, status(1, "Logout berhasil."));
		}
		return json(400, status(0, "Permintaan tidak dikenal."));
	}

	private static Object[] register(Map<String, String> p) throws Exception {
		String name = p.getOrDefault("name", "").trim();
		String email = p.getOrDefault("email", "").trim();
		String password = p.getOrDefault("password", "");
		String message = null;
		if (name.isEmpty()) {
			message = "Nama tidak boleh kosong.";
		} else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			message = "Email tidak valid.";
		} else if (!password.matches("\\w{6,}")) {
			message = "Password minimal 6 karakter, hanya huruf dan angka.";
		} else if (!password.equals(p.get("repeat_password"))) {
			message = "Password tidak sama.";
		} else if (user(email) != null) {
			message = "Email sudah terdaftar.";
		}
		if (message != null) {
			return json(200, status(0, message));
		}
		JSONObject user = new JSONObject().put("id", ++lastId).put("name", name).put("email", email).put("password", password)
				.put("sex", p.getOrDefault("sex", ""));
		users.add(user);
		sentUsers.put(profile(user));
		return json(200, status(1, "Registrasi berhasil."));
	}

	private static Object[] forgotPassword(Map<String, String> p) throws Exception {
		JSONObject user = user(p.get("email"));
		if (user == null) {
			return json(200, new JSONObject().put("status", false).put("error", "Email tidak terdaftar."));
		}
		return json(200, new JSONObject().put("status", true).put("message", "Tautan untuk mengganti password telah dikirim ke " + user.getString("email") + "."));
	}

	private static JSONObject profile(JSONObject user) throws Exception {
		String id = String.valueOf(user.getInt("id"));
		return new JSONObject().put("id", user.getInt("id")).put("name", user.getString("name")).put("email", user.getString("email"))
				.put("sex", user.getString("sex")).put("profile_picture", image("user", id))
				.put("profile_picture_small", image("user", id + "_small")).put("profile_picture_medium", image("user", id + "_medium"));
	}

	private static JSONObject user(String email) {
		for (JSONObject user : users) {
			if (email != null && user.optString("email").equalsIgnoreCase(email.trim())) {
				return user;
			}
		}
		return null;
	}

	// Version check: the app compares its own version with latest and from; the message follows the version it sends, if any.

	private static Object[] versionCheck(Map<String, String> p) throws Exception {
		String version = p.getOrDefault("version", "");
		JSONObject versions = new JSONObject().put("latest_version", latestVersion).put("from_version", lowestVersion)
				.put("url", "market://details?id=com.belneza.kompas.official").put("action_button_title", "Perbarui")
				.put("ignore_button_title", "Nanti").put("message", "Versi " + latestVersion + " sudah tersedia.");
		JSONObject answer = new JSONObject().put("versions", versions);
		if (!version.isEmpty()) {
			if (versionNumber(version) < versionNumber(lowestVersion)) {
				answer.put("status", "unsupported");
				versions.put("message", "Versi " + version + " tidak didukung lagi. Silakan perbarui ke versi " + latestVersion + ".");
			} else if (versionNumber(version) < versionNumber(latestVersion)) {
				answer.put("status", "supported");
			} else {
				answer.put("status", "updated");
				versions.put("message", "Aplikasi sudah versi terbaru.");
			}
		}
		return json(200, answer);
	}

	private static long versionNumber(String version) {
		String[] parts = version.split("\\.");
		long result = 0;
		for (int i = 0; i < 3; i++) {
			result = result * 1000 + (i < parts.length ? number(parts[i], 0) : 0);
		}
		return result;
	}

	// Twitter: OAuth 1.0a sign-in and status updates, the way twitter4j 3.0.6 calls them

	private static Map<String, String> oauth(HttpExchange exchange, Map<String, String> p) {
		Map<String, String> result = new HashMap<String, String>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			Matcher matcher = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (matcher.find()) {
				result.put(matcher.group(1), decode(matcher.group(2), true));
			}
		}
		for (Map.Entry<String, String> entry : p.entrySet()) {
			if (entry.getKey().startsWith("oauth_")) {
				result.putIfAbsent(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	private static Object[] requestToken(Map<String, String> o) throws Exception {
		String callback = o.getOrDefault("oauth_callback", "");
		if (!o.containsKey("oauth_consumer_key") || callback.isEmpty()) {
			return reply(401, "text/plain", "Consumer key and callback are required.");
		}
		String token = token();
		String secret = token();
		requestTokens.put(token, new JSONObject().put("secret", secret).put("callback", callback));
		return reply(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
	}

	/** The sign-in page: it signs the stand-in account in and sends the browser on to the callback. */
	private static Object[] authorize(String token) throws Exception {
		JSONObject request = token == null ? null : requestTokens.get(token);
		if (request == null) {
			return reply(401, "text/html; charset=utf-8", "<!doctype html><html><body><p>Token tidak valid.</p></body></html>");
		}
		String verifier = token();
		request.put("verifier", verifier);
		String callback = request.getString("callback");
		String target = escape(callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + verifier);
		return reply(200, "text/html; charset=utf-8", "<!doctype html><html><head><meta charset=\"utf-8\">"
				+ "<meta http-equiv=\"refresh\" content=\"0;url=" + target + "\"><title>Twitter</title></head><body>"
				+ "<p>Masuk sebagai @" + escape(twitterUser.getString("screen_name")) + ".</p>"
				+ "<a id=\"callback\" href=\"" + target + "\">Lanjutkan</a></body></html>");
	}

	private static Object[] accessToken(Map<String, String> o) throws Exception {
		String token = o.get("oauth_token");
		JSONObject request = token == null ? null : requestTokens.get(token);
		if (request == null || !request.optString("verifier", "-").equals(o.get("oauth_verifier"))) {
			return reply(401, "text/plain", "Invalid request token or verifier.");
		}
		requestTokens.remove(token);
		String access = twitterUser.getLong("id") + "-" + token();
		String secret = token();
		accessTokens.put(access, secret);
		return reply(200, "text/plain", "oauth_token=" + access + "&oauth_token_secret=" + secret + "&user_id="
				+ twitterUser.getLong("id") + "&screen_name=" + twitterUser.getString("screen_name"));
	}

	private static Object[] updateStatus(Map<String, String> o, Map<String, String> p) throws Exception {
		if (!accessTokens.containsKey(o.get("oauth_token"))) {
			return invalidToken();
		}
		String text = p.getOrDefault("status", "");
		if (text.trim().isEmpty()) {
			return json(403, twitterError(170, "Missing required parameter: status."));
		}
		long id = 440000000000000000L + tweets.length() + 1;
		JSONObject tweet = new JSONObject().put("created_at", twitterDate(new Date())).put("id", id).put("id_str", String.valueOf(id))
				.put("text", text).put("source", "web").put("truncated", false).put("in_reply_to_status_id", JSONObject.NULL)
				.put("in_reply_to_user_id", JSONObject.NULL).put("in_reply_to_screen_name", JSONObject.NULL)
				.put("geo", JSONObject.NULL).put("coordinates", JSONObject.NULL).put("place", JSONObject.NULL)
				.put("contributors", JSONObject.NULL).put("retweet_count", 0).put("favorite_count", 0)
				.put("favorited", false).put("retweeted", false).put("lang", "in")
				.put("entities", new JSONObject().put("hashtags", new JSONArray()).put("urls", new JSONArray()).put("user_mentions", new JSONArray()));
		tweets.put(tweet);
		tweet.put("user", twitterUserJson());
		return json(200, tweet);
	}

	private static JSONObject twitterUserJson() throws Exception {
		long id = twitterUser.getLong("id");
		Date created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(twitterUser.getString("created_at"));
		return new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("name", twitterUser.getString("name"))
				.put("screen_name", twitterUser.getString("screen_name")).put("location", "Jakarta").put("description", "")
				.put("url", JSONObject.NULL).put("protected", false).put("followers_count", 0).put("friends_count", 0)
				.put("listed_count", 0).put("created_at", twitterDate(created)).put("favourites_count", 0).put("utc_offset", 25200)
				.put("time_zone", "Jakarta").put("geo_enabled", false).put("verified", false).put("statuses_count", tweets.length())
				.put("lang", "id").put("profile_image_url", image("user", "twitter")).put("profile_image_url_https", image("user", "twitter"));
	}

	private static Object[] invalidToken() throws Exception {
		return json(401, twitterError(89, "Invalid or expired token."));
	}

	private static JSONObject twitterError(int code, String message) throws Exception {
		return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("message", message).put("code", code)));
	}

	private static String twitterDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	// Pictures: a solid PNG whose colour comes from the file name

	private static Object[] png(String path) throws IOException {
		String[] parts = path.split("/");
		if (parts.length != 4) {
			return notFound();
		}
		String name = parts[3];
		int width;
		int height;
		switch (parts[2]) {
		case "photo":
			width = 480;
			height = 270;
			break;
		case "thumb":
			width = 120;
			height = 90;
			break;
		case "user":
			width = height = name.contains("_small") ? 48 : name.contains("_medium") ? 96 : 160;
			break;
		default:
			return notFound();
		}
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, 0x404040 + (name.hashCode() & 0x7f7f7f));
		BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		picture.setRGB(0, 0, width, height, pixels, 0, width);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", out);
		return new Object[] { 200, "image/png", out.toByteArray() };
	}

	// Helpers

	private static JSONObject article(String guid) {
		for (JSONObject article : guid != null && guid.startsWith("ads") ? ads : articles) {
			if (article.optString("guid").equals(guid)) {
				return article;
			}
		}
		return null;
	}

	private static String image(String kind, String name) {
		return BASE_URL + "img/" + kind + "/" + name + ".png";
	}

	private static String videoUrl(JSONObject article) {
		return BASE_URL + "video/" + article.optString("video");
	}

	/** The article's address; its first host label is the kanal, which the comment screen takes out of it. */
	private static String moreLink(JSONObject article) {
		return "http://" + article.optString("kanal") + ".localhost:" + PORT + "/article/" + article.optString("guid");
	}

	private static String lead(JSONObject article) throws Exception {
		return article.getJSONArray("paragraphs").getString(0);
	}

	private static JSONObject status(int status, String message) throws Exception {
		JSONObject result = new JSONObject().put("status", status);
		return message == null ? result : result.put("message", message);
	}

	private static int number(String value, int fallback) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static String now(String pattern, String zone) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone(zone));
		return format.format(new Date());
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Query and form fields, URL-decoded. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> result = new HashMap<String, String>();
		add(result, exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
			add(result, new String(body, StandardCharsets.UTF_8));
		}
		return result;
	}

	private static void add(Map<String, String> result, String fields) {
		if (fields == null) {
			return;
		}
		for (String field : fields.split("&")) {
			int equals = field.indexOf('=');
			if (!field.isEmpty()) {
				result.put(decode(equals < 0 ? field : field.substring(0, equals), false), equals < 0 ? "" : decode(field.substring(equals + 1), false));
			}
		}
	}

	private static String decode(String text, boolean keepPlus) {
		try {
			return URLDecoder.decode(keepPlus ? text.replace("+", "%2B") : text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	private static Object[] json(int code, JSONObject body) {
		return reply(code, "application/json; charset=utf-8", body.toString());
	}

	private static Object[] reply(int code, String type, String body) {
		return new Object[] { code, type, body.getBytes(StandardCharsets.UTF_8) };
	}

	private static Object[] notFound() {
		return reply(404, "application/json; charset=utf-8", "{\"error\":\"not found\"}");
	}

	private static Object[] notAllowed() {
		return reply(405, "application/json; charset=utf-8", "{\"error\":\"method not allowed\"}");
	}
}

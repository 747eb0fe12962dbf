/*
 * Stand-in for two servers that can't be had here: the news portal's backend (xml.php, read by
 * NewsManager) and the Twitter API that twitter4j talks to (OAuth 1.0a and status updates). The
 * news comes from a data file; picture URLs point back at this server, which draws a plain
 * placeholder. Run: java stubs/server/StandInServer.java PORT [DATA], DATA by default
 * stubs/server/news.tsv.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer {

	public static final String SCREEN_NAME = "reader";

	/** Each a line of the data file split at its tabs: "category", id, parent id, name, English name. */
	private final List<String[]> categories = new ArrayList<>();
	/** "news", id, category id, subcategory id, heading, text. */
	private final List<String[]> news = new ArrayList<>();

	/** Twitter: request token to its callback, then to its verifier; access token to its secret. */
	private final Map<String, String> callbacks = new HashMap<>();
	private final Map<String, String> verifiers = new HashMap<>();
	private final Map<String, String> accessTokens = new HashMap<>();
	/** Every status posted, in order. */
	public final List<String> statuses = new ArrayList<>();

	public final HttpServer http;

	public StandInServer(int port, String data) throws IOException {
		for (String line : Files.readAllLines(Paths.get(data), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t", -1);
			if (fields[0].equals("category")) {
				categories.add(fields);
			} else if (fields[0].equals("news")) {
				news.add(fields);
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/xml.php", this::news);
		http.createContext("/images/", this::image);
		http.createContext("/oauth/", this::oauth);
		http.createContext("/1.1/statuses/update.json", this::updateStatus);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server/news.tsv");
		System.out.println("Serving http://127.0.0.1:" + server.http.getAddress().getPort() + "/xml.php");
	}

	private void news(HttpExchange exchange) throws IOException {
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		String task = String.valueOf(query.get("task"));
		StringBuilder body = new StringBuilder();
		if (task.equals("getNewsDetails")) {
			for (String[] n : news) {
				if (n[1].equals(query.get("newsId"))) {
					body.append("<dict>").append(entry("NewsId", n[1])).append(entry("NewsHeading", n[4]))
							.append(entry("NewsPictureUrl", base + "/images/big/" + n[1] + ".png"))
							.append(entry("NewsText", n[5])).append(entry("NewsUrl", base + "/vijesti/" + n[1]))
							.append("</dict>");
				}
			}
		} else if (task.equals("getCategoriesAndHeadingNews")) {
			body.append("<dict><key>Categories</key>").append(categories("")).append("<key>HeadingNewsList</key>")
					.append(page(news, query, base)).append("</dict>");
		} else if (task.equals("getHeadingNewsForCategory") || task.equals("getListNewsForCategory")) {
			List<String[]> list = new ArrayList<>();
			for (String[] n : news) {
				if (n[2].equals(query.get("categoryId"))
						&& (!query.containsKey("subCategoryId") || n[3].equals(query.get("subCategoryId")))) {
					list.add(n);
				}
			}
			body.append(page(list, query, base));
		}
		reply(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\">"
				+ body + "</plist>");
	}

	/** The categories under a parent ("" for the main ones), each with its own under Subategories. */
	private String categories(String parent) {
		StringBuilder array = new StringBuilder("<array>");
		for (String[] c : categories) {
			if (c[2].equals(parent)) {
				array.append("<dict>").append(entry("CategoryId", c[1])).append(entry("CategoryName", c[3]))
						.append(entry("CategoryEngName", c[4]));
				String subcategories = categories(c[1]);
				if (!subcategories.equals("<array></array>")) {
					array.append("<key>Subategories</key>").append(subcategories);
				}
				array.append("</dict>");
			}
		}
		return array.append("</array>").toString();
	}

	/** fromIndex and toIndex are 1-based positions in the list, both included. */
	private String page(List<String[]> list, Map<String, String> query, String base) {
		int from = Math.max(1, Integer.parseInt(query.get("fromIndex")));
		int to = Math.min(list.size(), Integer.parseInt(query.get("toIndex")));
		StringBuilder array = new StringBuilder("<array>");
		for (int i = from; i <= to; i++) {
			String[] n = list.get(i - 1);
			array.append("<dict>").append(entry("NewsId", n[1])).append(entry("NewsHeader", n[4]))
					.append(entry("NewsPreviewPicUrl", base + "/images/big/" + n[1] + ".png"))
					.append(entry("NewsPreviewPicUrlSmall", base + "/images/small/" + n[1] + ".png")).append("</dict>");
		}
		return array.append("</array>").toString();
	}

	private static String entry(String key, String value) {
		return "<key>" + key + "</key><string>"
				+ value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>";
	}

	/** A plain grey picture: 120x80 under /images/big/, 60x40 elsewhere. */
	private void image(HttpExchange exchange) throws IOException {
		boolean big = exchange.getRequestURI().getPath().startsWith("/images/big/");
		BufferedImage image = new BufferedImage(big ? 120 : 60, big ? 80 : 40, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(Color.GRAY);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		reply(exchange, 200, "image/png", png.toByteArray());
	}

	/**
	 * OAuth 1.0a: request_token keeps the callback, authorize sends the browser on to it with a
	 * verifier, and access_token trades the request token and its verifier for an access token.
	 * Signatures are not checked.
	 */
	private void oauth(HttpExchange exchange) throws IOException {
		Map<String, String> oauth = parameters(exchange);
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/oauth/request_token")) {
			String token = UUID.randomUUID().toString();
			callbacks.put(token, oauth.get("oauth_callback"));
			reply(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
					+ "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize") && callbacks.containsKey(oauth.get("oauth_token"))) {
			String token = oauth.get("oauth_token");
			String verifier = UUID.randomUUID().toString();
			verifiers.put(token, verifier);
			// Twitter first shows a sign-in page, but this stub redirects to the callback at once
			// with a verifier, so no user step is needed.
			exchange.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			reply(exchange, 302, "text/plain", "");
		} else if (path.equals("/oauth/access_token") && oauth.get("oauth_verifier") != null
				&& oauth.get("oauth_verifier").equals(verifiers.remove(oauth.get("oauth_token")))) {
			String token = UUID.randomUUID().toString();
			String secret = UUID.randomUUID().toString();
			accessTokens.put(token, secret);
			reply(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret
					+ "&user_id=1&screen_name=" + SCREEN_NAME);
		} else {
			reply(exchange, 401, "text/plain", "");
		}
	}

	private void updateStatus(HttpExchange exchange) throws IOException {
		Map<String, String> parameters = parameters(exchange);
		String status = parameters.get("status");
		if (!accessTokens.containsKey(parameters.get("oauth_token")) || status == null) {
			reply(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
			return;
		}
		// Twitter refuses a status that duplicates a recent one, but this stub accepts every
		// status, duplicates included.
		statuses.add(status);
		// The id is the status's position in statuses, starting at 1, rather than an id in
		// Twitter's form.
		reply(exchange, 200, "application/json", "{\"id\":" + statuses.size() + ",\"text\":\""
				+ status.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"user\":{\"id\":1,\"screen_name\":\"" + SCREEN_NAME + "\"}}");
	}

	/** The parameters of the query, the form body and the OAuth Authorization header. */
	private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
		Map<String, String> oauth = form(exchange.getRequestURI().getRawQuery());
		oauth.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
		while (m.find()) {
			oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		}
		return oauth;
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> map = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

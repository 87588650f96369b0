/*
 * STAND-IN for the 天天猪价 price server, which cannot be had. A small working replacement, not the
 * real server: an HTTP server (com.sun.net.httpserver) that keeps regions, quotes, users, news,
 * recommendations and the newest app version in memory, starts from stubs/pigprice-data.json and
 * computes every answer from that store (filters, paging, averages), as ../shared/SERVER.md says.
 * It serves only what the app calls. The tests and the start command (Launch) run it on 127.0.0.1
 * and point the app at it with the system property pigprice.server.
 */
package pigserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceServer {

	public static final File DATA_FILE = new File("stubs/pigprice-data.json");
	private static final int PAGE_SIZE = 10;
	private static final String[] PRODUCTS = { "", "肥猪", "玉米", "豆粕", "仔猪" };
	private static final String[] FORM_PRICES = { "wsy", "nsy", "tz", "corn_1", "corn_2", "corn_3",
			"bean_1", "bean_2", "bean_3", "wsyzz", "nsyzz", "tzzz" };
	private static final Map<String, String> CATEGORIES = new LinkedHashMap<String, String>();
	static {
		String[][] names = { { "1_1", "外三元" }, { "1_2", "内三元" }, { "1_3", "土杂" },
				{ "2_1", "水分15%以下" }, { "2_2", "水分15%--30%以下" }, { "2_3", "水分30%以上" },
				{ "3_1", "43%蛋白" }, { "3_2", "45%蛋白" }, { "3_3", "46%蛋白" } };
		for (String[] name : names) {
			CATEGORIES.put(name[0], name[1]);
		}
		String[] weights = { "10-15公斤", "15-20公斤", "20-30公斤" };
		for (int breed = 1; breed <= 3; breed++) {
			for (int weight = 1; weight <= 3; weight++) {
				CATEGORIES.put("4_" + breed + "_" + weight, CATEGORIES.get("1_" + breed) + weights[weight - 1]);
			}
		}
	}

	private final JSONObject data;
	private final List<Map<String, String>> quotes = new ArrayList<Map<String, String>>();
	private final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();
	private final Map<String, String> regionNames = new HashMap<String, String>();
	private int nextWid = 1;
	private HttpServer server;

	/** The store, from the data file's contents (see readData). */
	public PriceServer(JSONObject data) throws JSONException {
		this.data = data;
		for (String list : new String[] { "provinces", "cities" }) {
			JSONArray regions = data.getJSONArray(list);
			for (int i = 0; i < regions.length(); i++) {
				JSONObject region = regions.getJSONObject(i);
				regionNames.put(region.getString("qybm"), region.getString("qymc"));
				JSONArray counties = region.optJSONArray("counties");
				for (int j = 0; counties != null && j < counties.length(); j++) {
					regionNames.put(counties.getJSONObject(j).getString("qybm"), counties.getJSONObject(j).getString("qymc"));
				}
			}
		}
		JSONArray start = data.getJSONArray("quotes");
		long now = System.currentTimeMillis(); // the start: no quote is dated after it
		for (int i = 0; i < start.length(); i++) {
			JSONObject q = start.getJSONObject(i);
			long time = dated(q, q.getString("time"));
			if (time > now) {
				// a second below the start for each quote later still, so that their order stays; on its own day
				long later = 0;
				for (int j = 0; j < start.length(); j++) {
					later += dated(start.getJSONObject(j), start.getJSONObject(j).getString("time")) > time ? 1000 : 0;
				}
				time = Math.max(dated(q, "0:0"), now - later);
			}
			addQuote(q.getString("name"), q.getString("phone"), q.getString("show"), q.getString("province"),
					q.getString("cs"), q.getString("qx"), q.getString("want"), q.getString("type"),
					q.getString("price"), q.getString("amount"), new Date(time));
		}
	}

	// a data-file quote's day, from today, at the clock time hh:mm
	private static long dated(JSONObject q, String hhmm) throws JSONException {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.DAY_OF_MONTH, q.getInt("day"));
		String[] hm = hhmm.split(":");
		time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		time.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		return time.getTimeInMillis();
	}

	public static JSONObject readData() throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(DATA_FILE.toPath()), "UTF-8"));
	}

	/** Starts on 127.0.0.1 at the port (0: any free one); returns the address for pigprice.server. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", "UTF-8", String.valueOf(e));
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void addQuote(String name, String phone, String show, String province, String cs,
			String qx, String want, String type, String price, String amount, Date time) {
		Map<String, String> q = new HashMap<String, String>();
		q.put("wid", String.valueOf(nextWid++));
		q.put("type", type);
		q.put("sx", type.substring(0, 1));
		q.put("price", price);
		q.put("amount", amount);
		q.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time));
		q.put("nickname", name);
		q.put("mobilephone", phone);
		q.put("phone_show", show);
		q.put("province", province);
		q.put("cs", cs);
		q.put("qx", qx);
		q.put("want", want);
		quotes.add(q);
		// newest first
		quotes.sort((a, b) -> a.get("time").equals(b.get("time"))
				? Integer.parseInt(b.get("wid")) - Integer.parseInt(a.get("wid")) : b.get("time").compareTo(a.get("time")));
	}

	private void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			p.putAll(params(body.toString("ISO-8859-1")));
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		switch (name) {
		case "getProvince":
			sendGbk(exchange, data.getJSONArray("provinces").toString());
			return;
		case "getCs":
			sendGbk(exchange, regions(data.getJSONArray("cities"), null).toString());
			return;
		case "getQx":
			sendGbk(exchange, regions(data.getJSONArray("cities"), p.get("cs")).toString());
			return;
		case "saveCollectPrice":
			sendJson(exchange, saveCollectPrice(p));
			return;
		case "pricedt_list":
			sendJson(exchange, page(toJson(filter(p, "province", "city")), p).toString());
			return;
		case "todayPrice_detail":
			for (Map<String, String> q : snapshot()) {
				if (q.get("wid").equals(p.get("wid"))) {
					sendJson(exchange, toJson(q).toString());
					return;
				}
			}
			break;
		case "todayPrice":
			sendGbk(exchange, todayPrice());
			return;
		case "todayPriceInfo":
			sendGbk(exchange, todayPriceInfo());
			return;
		case "pricels_list":
			sendJson(exchange, page(pricels(p), p).toString());
			return;
		case "pricefx_list":
			sendJson(exchange, page(pricefx(p), p).toString());
			return;
		case "doRegist":
			sendJson(exchange, doRegist(p));
			return;
		case "doLogin":
			sendJson(exchange, doLogin(p));
			return;
		case "news":
		case "recommend":
			sendJson(exchange, items(data.getJSONArray(name), p).toString());
			return;
		case "androidNews.jsp":
		case "androidRecommend.jsp":
			JSONObject item = find(data.getJSONArray(name.startsWith("androidNews") ? "news" : "recommend"), p.get("wid"));
			if (item != null) {
				String title = item.getString("title");
				send(exchange, 200, "text/html", "UTF-8", "<html><head><meta charset=\"utf-8\"><title>" + title
						+ "</title></head><body><h2>" + title + "</h2><p>" + item.getString("sj") + "</p><p>"
						+ item.getString("text") + "</p></body></html>");
				return;
			}
			break;
		case "version":
			JSONObject version = new JSONObject(data.getJSONObject("version").toString());
			version.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/download/" + version.remove("file"));
			sendJson(exchange, version.toString());
			return;
		default:
			File file = new File(DATA_FILE.getParentFile(), name);
			if (path.equals("/download/" + name) && name.equals(data.getJSONObject("version").getString("file"))) {
				byte[] bytes = Files.readAllBytes(file.toPath());
				exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
				return;
			}
		}
		send(exchange, 404, "text/plain", "UTF-8", "not found");
	}

	// the app writes && between parameters: empty pieces are skipped
	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		if (query == null) {
			return p;
		}
		for (String piece : query.split("&")) {
			if (piece.isEmpty()) {
				continue;
			}
			int eq = piece.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? piece : piece.substring(0, eq), "UTF-8");
			p.put(key, eq < 0 ? "" : URLDecoder.decode(piece.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	private static boolean given(String value) {
		return value != null && !value.isEmpty();
	}

	private synchronized List<Map<String, String>> snapshot() {
		return new ArrayList<Map<String, String>>(quotes);
	}

	// Shandong's cities (city null) or one city's counties
	private static JSONArray regions(JSONArray cities, String city) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < cities.length(); i++) {
			JSONObject c = cities.getJSONObject(i);
			if (city == null) {
				out.put(new JSONObject().put("qybm", c.getString("qybm")).put("qymc", c.getString("qymc")));
			} else if (c.getString("qybm").equals(city)) {
				return c.getJSONArray("counties");
			}
		}
		return out;
	}

	private String saveCollectPrice(Map<String, String> p) throws JSONException {
		int saved = 0;
		for (String x : FORM_PRICES) {
			String type = p.get(x + "_type");
			if (given(p.get(x + "_price")) && CATEGORIES.containsKey(type)) {
				addQuote(p.get("name"), p.get("phone"), p.get("show"), p.get("province"), p.get("cs"), p.get("qx"),
						p.get("want"), type, p.get(x + "_price"), p.get(x + "_amount"), new Date());
				saved++;
			}
		}
		return state(saved > 0 ? "ok" : "error").toString();
	}

	// the quotes that pass pz, pz_lb, the region filters given by name and sj (the last N days)
	private List<Map<String, String>> filter(Map<String, String> p, String provinceKey, String cityKey) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		String since = null;
		if (given(p.get("sj"))) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(p.get("sj")));
			since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
		}
		for (Map<String, String> q : snapshot()) {
			if (given(p.get("pz")) && !q.get("sx").equals(p.get("pz"))
					|| given(p.get("pz_lb")) && !q.get("type").equals(p.get("pz_lb"))
					|| provinceKey != null && !matches(p.get(provinceKey), q.get("province"))
					|| cityKey != null && !matches(p.get(cityKey), q.get("cs"))
					|| given(p.get("qx")) && !q.get("qx").equals(p.get("qx"))
					|| since != null && q.get("time").compareTo(since) < 0) {
				continue;
			}
			out.add(q);
		}
		return out;
	}

	// a filter value, or a comma list of them; empty passes everything
	private static boolean matches(String filter, String code) {
		if (!given(filter)) {
			return true;
		}
		for (String f : filter.split(",")) {
			if (f.equals(code)) {
				return true;
			}
		}
		return false;
	}

	private String region(String code) {
		return given(code) && regionNames.containsKey(code) ? regionNames.get(code) : "";
	}

	private JSONObject toJson(Map<String, String> q) throws JSONException {
		return new JSONObject().put("wid", q.get("wid")).put("sx", q.get("sx"))
				.put("title", PRODUCTS[Integer.parseInt(q.get("sx"))]).put("type", CATEGORIES.get(q.get("type")))
				.put("price", q.get("price")).put("units", "元").put("collect_time", q.get("time"))
				.put("nickname", q.get("nickname")).put("mobilephone", q.get("mobilephone"))
				.put("phone_show", q.get("phone_show")).put("province", region(q.get("province")))
				.put("cs", region(q.get("cs"))).put("qx", region(q.get("qx"))).put("want", q.get("want"));
	}

	private JSONArray toJson(List<Map<String, String>> quotes) throws JSONException {
		JSONArray out = new JSONArray();
		for (Map<String, String> q : quotes) {
			out.put(toJson(q));
		}
		return out;
	}

	private static JSONArray page(JSONArray all, Map<String, String> p) throws JSONException {
		int pager = given(p.get("pager")) ? Integer.parseInt(p.get("pager")) : 0;
		JSONArray out = new JSONArray();
		for (int i = pager * PAGE_SIZE; i < all.length() && i < (pager + 1) * PAGE_SIZE; i++) {
			out.put(all.get(i));
		}
		return out;
	}

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	// average, highest and lowest price of one category on one day; null where it has no quote
	private double[] dayFigures(String type, String day) {
		double sum = 0, max = Double.NEGATIVE_INFINITY, min = Double.POSITIVE_INFINITY;
		int n = 0;
		for (Map<String, String> q : snapshot()) {
			if (q.get("type").equals(type) && q.get("time").startsWith(day)) {
				double price = Double.parseDouble(q.get("price"));
				sum += price;
				max = Math.max(max, price);
				min = Math.min(min, price);
				n++;
			}
		}
		return n == 0 ? null : new double[] { sum / n, max, min };
	}

	private String todayPrice() {
		StringBuilder out = new StringBuilder();
		for (String type : new String[] { "1_1", "1_2", "1_3" }) {
			double[] today = dayFigures(type, day(0));
			double[] yesterday = dayFigures(type, day(-1));
			String change = today == null || yesterday == null ? "notrend"
					: String.format(Locale.US, "%+.2f", Double.parseDouble(money(today[0])) - Double.parseDouble(money(yesterday[0])));
			if (out.length() > 0) {
				out.append(';');
			}
			out.append(CATEGORIES.get(type)).append(',').append(today == null ? "null" : money(today[0]))
					.append(',').append(yesterday == null ? "null" : money(yesterday[0])).append(',').append(change)
					.append(',').append(today == null ? "null" : money(today[1]))
					.append(',').append(today == null ? "null" : money(today[2]))
					.append(',').append(yesterday == null ? "null" : money(yesterday[1]))
					.append(',').append(yesterday == null ? "null" : money(yesterday[2]));
		}
		return out.toString();
	}

	private String todayPriceInfo() {
		List<String> lines = new ArrayList<String>();
		for (Map<String, String> q : snapshot()) {
			if (q.get("time").startsWith(day(0))) {
				lines.add(region(q.get("province")) + region(q.get("cs")) + region(q.get("qx")) + " "
						+ CATEGORIES.get(q.get("type")) + " " + q.get("want") + " " + q.get("price") + " " + q.get("nickname"));
			}
		}
		return String.join(";", lines);
	}

	// averages of the quotes grouped by a key; each group keeps its first quote for the other fields
	private JSONArray averages(List<Map<String, String>> quotes, List<String> keys, Map<String, String> row) throws JSONException {
		Map<String, double[]> sums = new LinkedHashMap<String, double[]>();
		Map<String, Map<String, String>> firsts = new HashMap<String, Map<String, String>>();
		for (int i = 0; i < quotes.size(); i++) {
			String key = keys.get(i);
			if (!sums.containsKey(key)) {
				sums.put(key, new double[2]);
				firsts.put(key, quotes.get(i));
			}
			sums.get(key)[0] += Double.parseDouble(quotes.get(i).get("price"));
			sums.get(key)[1]++;
		}
		List<String> sorted = new ArrayList<String>(sums.keySet());
		Collections.sort(sorted);
		JSONArray out = new JSONArray();
		for (String key : sorted) {
			Map<String, String> q = firsts.get(key);
			out.put(new JSONObject().put("type", CATEGORIES.get(q.get("type")))
					.put("title", PRODUCTS[Integer.parseInt(q.get("sx"))]).put("sx", q.get("sx"))
					.put("price", money(sums.get(key)[0] / sums.get(key)[1]))
					.put("collect_time", row.containsKey("collect_time") ? key.split("\t")[0] : null)
					.put("province", region(row.containsKey("province") ? row.get("province") : q.get("province")))
					.put("cs", region(row.containsKey("cs") ? row.get("cs") : q.get("cs"))));
		}
		return out;
	}

	private JSONArray pricels(Map<String, String> p) throws Exception {
		SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d");
		String start = new SimpleDateFormat("yyyy-MM-dd").format(in.parse(p.get("starttime")));
		String end = new SimpleDateFormat("yyyy-MM-dd").format(in.parse(p.get("endtime")));
		int length = "n".equals(p.get("tjfs")) ? 4 : "y".equals(p.get("tjfs")) ? 7 : "d".equals(p.get("tjfs")) ? 10 : 13;
		List<Map<String, String>> quotes = new ArrayList<Map<String, String>>();
		List<String> keys = new ArrayList<String>();
		for (Map<String, String> q : filter(p, "province", "city")) {
			String day = q.get("time").substring(0, 10);
			if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
				quotes.add(q);
				String period = q.get("time").substring(0, length) + (length == 13 ? ":00" : "");
				keys.add(period + "\t" + q.get("type"));
			}
		}
		Map<String, String> row = new HashMap<String, String>();
		row.put("collect_time", "");
		row.put("province", p.get("province"));
		row.put("cs", p.get("city"));
		JSONArray ascending = averages(quotes, keys, row);
		JSONArray out = new JSONArray();
		for (int i = ascending.length() - 1; i >= 0; i--) {
			out.put(ascending.get(i)); // newest period first
		}
		return out;
	}

	private JSONArray pricefx(Map<String, String> p) throws JSONException {
		boolean byCity = given(p.get("city"));
		List<Map<String, String>> quotes = filter(p, "province", "city");
		List<String> keys = new ArrayList<String>();
		for (Map<String, String> q : quotes) {
			keys.add((byCity ? q.get("province") + "\t" + q.get("cs") : q.get("province")) + "\t" + q.get("type"));
		}
		Map<String, String> row = new HashMap<String, String>();
		if (!byCity) {
			row.put("cs", "");
		}
		return averages(quotes, keys, row);
	}

	private synchronized String doRegist(Map<String, String> p) throws JSONException {
		if (!given(p.get("name")) || !given(p.get("pwd"))) {
			return state("error").toString();
		}
		if (users.containsKey(p.get("name"))) {
			return state("exist").toString();
		}
		users.put(p.get("name"), p);
		return state("ok").toString();
	}

	private synchronized String doLogin(Map<String, String> p) throws JSONException {
		Map<String, String> user = users.get(p.get("name"));
		if (user == null || !user.get("pwd").equals(p.get("pwd"))) {
			return state("error").toString();
		}
		JSONObject out = state("ok").put("name", user.get("name"));
		for (String key : new String[] { "phone", "province", "city", "qx" }) {
			out.put(key, given(user.get(key)) ? user.get(key) : "");
		}
		return out.toString();
	}

	private static JSONObject state(String state) throws JSONException {
		return new JSONObject().put("state", state);
	}

	// one type's news or recommendations, newest first, a page of them with the type's count
	private static JSONArray items(JSONArray all, Map<String, String> p) throws JSONException {
		List<JSONObject> ofType = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("type").equals(p.get("type"))) {
				ofType.add(all.getJSONObject(i));
			}
		}
		ofType.sort((a, b) -> (b.optString("sj") + b.optString("wid")).compareTo(a.optString("sj") + a.optString("wid")));
		JSONArray out = new JSONArray();
		for (JSONObject item : ofType) {
			out.put(new JSONObject().put("wid", item.getString("wid")).put("title", item.getString("title"))
					.put("sj", item.getString("sj")).put("count", String.valueOf(ofType.size())));
		}
		return page(out, p);
	}

	private static JSONObject find(JSONArray all, String wid) throws JSONException {
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("wid").equals(wid)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private static void sendJson(HttpExchange exchange, String json) throws IOException {
		send(exchange, 200, "application/json", "UTF-8", json);
	}

	private static void sendGbk(HttpExchange exchange, String text) throws IOException {
		send(exchange, 200, "text/plain", "GBK", text);
	}

	private static void send(HttpExchange exchange, int status, String type, String charset, String text) throws IOException {
		byte[] bytes = text.getBytes(charset);
		exchange.getResponseHeaders().set("Content-Type", type + ";charset=" + charset);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}

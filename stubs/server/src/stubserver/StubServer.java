/*
 * Replacement for the shop's server, which cannot be had: a small working stand-in built on the JDK's
 * com.sun.net.httpserver and Gson. State is kept in memory, seeded from data/seed.json. Every endpoint
 * of HttpIP is the path "/" + its name, takes its params from a GET query string or a POST form body,
 * and answers {"ret":200,"msg":..,"data":{"code":0,"msg":..,"info":..}}; a request it cannot serve
 * answers data.code 1 with a msg. Images under /img/ are plain solid-colour PNGs made here (or pictures
 * uploaded as Base64). "/_step?sub_order_no=" plays the shop's side of an order (accept, then deliver).
 * Start: java -cp <classes>:gson-2.10.1.jar stubserver.StubServer <port> [seed.json]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	private static final int PAGE = 10;
	private static final int[] COLOURS = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0xA1887F};
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final String[] SHOP_KEYS = {"shop_name", "shop_user_id", "is_open_chat", "status", "business_hour",
			"business_start_hour1", "business_end_hour1", "business_start_hour2", "business_end_hour2",
			"business_start_hour3", "business_end_hour3", "off_on_saturday", "off_on_sunday"};
	private static final String[] ORDER_SHOP_KEYS = {"shop_name", "logo", "hotline", "is_open_chat", "shop_user_id",
			"free_delivery_amount", "delivery_fee"};
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final JsonObject db;
	private final Map<String, byte[]> images = new HashMap<>();
	private final Random random = new Random();
	/** The last verification code sent to each mobile; a login takes it up. */
	private final Map<String, String> codes = new HashMap<>();
	private int seq = 100000;
	private String msg;

	private static class Fail extends RuntimeException {
		Fail(String m) {
			super(m);
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length > 1) System.setProperty("stubserver.seed", args[1]);
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server: http://" + s.address() + "/");
	}

	/** Starts a server on the loopback address; port 0 takes a free port. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	private StubServer(int port) throws IOException {
		try (Reader r = seed()) {
			db = JsonParser.parseReader(r).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} finally {
				ex.close();
			}
		});
		server.setExecutor(pool);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	private String address() {
		return server.getAddress().getAddress().getHostAddress() + ":" + port();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The seed file: system property stubserver.seed, stubs/server/data/seed.json, data/seed.json, or /seed.json on the class path. */
	private static Reader seed() throws IOException {
		for (String f : new String[] {System.getProperty("stubserver.seed"), "stubs/server/data/seed.json", "data/seed.json"})
			if (f != null && Files.exists(Path.of(f))) return Files.newBufferedReader(Path.of(f), UTF_8);
		InputStream in = StubServer.class.getResourceAsStream("/seed.json");
		if (in == null) throw new FileNotFoundException("seed.json");
		return new InputStreamReader(in, UTF_8);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(1);
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : address());
		if (name.startsWith("img/")) {
			byte[] b = image("/" + name);
			send(ex, b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
			return;
		}
		if (name.startsWith("apk/")) { // no signed build of the app can be had: placeholder bytes no installer accepts
			send(ex, "application/vnd.android.package-archive", "placeholder update package\n".repeat(100).getBytes(UTF_8));
			return;
		}
		Map<String, String> p = params(ex);
		JsonObject reply = new JsonObject();
		synchronized (this) {
			if (name.startsWith("page/")) {
				JsonObject slider = row("sliders", "id", name.substring(5));
				String html = slider == null ? "<p>暂无内容</p>" : s(slider, "detail");
				send(ex, "text/html; charset=utf-8", ("<html><body>" + absolute(new JsonPrimitive(html), base).getAsString()
						+ "</body></html>").getBytes(UTF_8));
				return;
			}
			msg = "操作成功";
			JsonObject data = new JsonObject();
			try {
				JsonElement info = call(name, p);
				if (info == null) {
					reply.addProperty("ret", 404);
					reply.addProperty("msg", "没有这个接口：" + name);
				} else {
					data.addProperty("code", 0);
					data.addProperty("msg", msg);
					data.add("info", absolute(info, base));
				}
			} catch (Fail f) {
				data.addProperty("code", 1);
				data.addProperty("msg", f.getMessage());
			} catch (RuntimeException e) {
				data.addProperty("code", 1);
				data.addProperty("msg", e instanceof NumberFormatException ? "参数格式错误" : "请求无法处理：" + e);
			}
			if (!reply.has("ret")) {
				reply.addProperty("ret", 200);
				reply.addProperty("msg", "OK");
				reply.add("data", data);
			}
		}
		send(ex, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
		return p;
	}

	private static void parse(String q, Map<String, String> p) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	/** Server-relative paths ("/img/..", "/page/..", "/apk/..", src="/..") become absolute URLs on the address the client used. */
	private static JsonElement absolute(JsonElement e, String base) {
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), absolute(en.getValue(), base));
			return o;
		}
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : e.getAsJsonArray()) a.add(absolute(x, base));
			return a;
		}
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			String v = e.getAsString();
			if (v.startsWith("/img/") || v.startsWith("/page/") || v.startsWith("/apk/")) return new JsonPrimitive(base + v);
			if (v.contains("src=\"/")) return new JsonPrimitive(v.replace("src=\"/", "src=\"" + base + "/"));
		}
		return e;
	}

	/** An uploaded picture, or a solid-colour 48x48 PNG whose colour follows from the name. */
	private synchronized byte[] image(String path) throws IOException {
		byte[] b = images.get(path);
		if (b != null) return b;
		int rgb = COLOURS[Math.floorMod(path.hashCode(), COLOURS.length)];
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < 48; y++) {
			raw.write(0);
			for (int x = 0; x < 48; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			raw.writeTo(d);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(48).putInt(48).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		images.put(path, b = out.toByteArray());
		return b;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(UTF_8);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---- store helpers ----

	private JsonArray table(String t) {
		if (!db.has(t)) db.add(t, new JsonArray());
		return db.getAsJsonArray(t);
	}

	private List<JsonObject> rows(String t, Predicate<JsonObject> f) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : table(t)) if (f.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
		return l;
	}

	private JsonObject row(String t, String k, String v) {
		for (JsonElement e : table(t)) if (s(e.getAsJsonObject(), k).equals(v)) return e.getAsJsonObject();
		return null;
	}

	private JsonObject need(String t, String k, String v, String what) {
		JsonObject o = row(t, k, v);
		if (o == null) throw new Fail(what + "不存在");
		return o;
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	private static String req(Map<String, String> p, String k) {
		String v = p.get(k);
		if (v == null || v.isEmpty()) throw new Fail("缺少参数" + k);
		return v;
	}

	private static String opt(Map<String, String> p, String k, String def) {
		String v = p.get(k);
		return v == null || v.isEmpty() ? def : v;
	}

	private static boolean match(JsonObject o, String k, Map<String, String> p) {
		String v = p.get(k);
		return v == null || v.isEmpty() || v.equals(s(o, k));
	}

	private static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
		return o;
	}

	private static JsonArray page(List<JsonObject> l, Map<String, String> p) {
		int n = Math.max(1, Integer.parseInt(opt(p, "pindex", "1")));
		JsonArray a = new JsonArray();
		for (int i = (n - 1) * PAGE; i < Math.min(l.size(), n * PAGE); i++) a.add(l.get(i));
		return a;
	}

	private static JsonArray all(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		return a;
	}

	private static <T> List<T> newestFirst(List<T> l) {
		Collections.reverse(l);
		return l;
	}

	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) r.addProperty(k, s(o, k));
		return r;
	}

	private static JsonObject imgs(JsonObject o) {
		for (int i = 1; i <= 9; i++) if (!o.has("img" + i)) o.addProperty("img" + i, "");
		return o;
	}

	private static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private String nextId() {
		return String.valueOf(++seq);
	}

	private JsonObject user(Map<String, String> p) {
		return need("users", "id", req(p, "user_id"), "用户");
	}

	/** img1..img9 params (Base64 pictures) become /img/ URLs stored in the target's img slots, in order. */
	private void saveImgs(JsonObject target, Map<String, String> p) {
		int slot = 1;
		for (int i = 1; i <= 9; i++) {
			String v = p.get("img" + i);
			if (v == null || v.isEmpty()) continue;
			if (!v.startsWith("http") && !v.startsWith("/img/")) {
				byte[] b = Base64.getMimeDecoder().decode(v);
				v = "/img/up" + nextId() + (b.length > 0 && b[0] == (byte) 0x89 ? ".png" : ".jpg");
				images.put(v, b);
			}
			target.addProperty("img" + slot++, v);
		}
		for (; slot <= 9; slot++) target.addProperty("img" + slot, "");
	}

	// ---- shaping ----

	private static String distance(JsonObject shop, Map<String, String> p) {
		double lat = Double.parseDouble(opt(p, "lat", "0")), lng = Double.parseDouble(opt(p, "lng", "0"));
		if (lat == 0 || lng == 0) return "";
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(s(shop, "lat")));
		double dln = Math.toRadians(Double.parseDouble(s(shop, "lng")) - lng);
		double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dln / 2), 2);
		return String.valueOf(Math.round(2 * 6371000 * Math.asin(Math.sqrt(a))));
	}

	private JsonObject shopOut(JsonObject shop, Map<String, String> p) {
		JsonObject o = shop.deepCopy();
		o.addProperty("shop_id", s(shop, "id"));
		o.addProperty("user_id", s(shop, "shop_user_id"));
		o.addProperty("distance", distance(shop, p));
		if (!o.has("serve_item")) o.add("serve_item", new JsonArray());
		return o;
	}

	private JsonObject prodOut(JsonObject prod) {
		JsonObject o = imgs(prod.deepCopy());
		o.addProperty("prod_id", s(prod, "id"));
		o.addProperty("collect_time", "");
		JsonObject shop = row("shops", "id", s(prod, "shop_id"));
		for (String k : SHOP_KEYS) o.addProperty(k, s(shop, k));
		return o;
	}

	private JsonArray shops(Map<String, String> p) {
		String key = opt(p, "key", "");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject sh : rows("shops", x -> match(x, "community_id", p) && match(x, "shop_type", p)
				&& match(x, "is_weishop", p) && match(x, "profession_class", p)))
			if (key.isEmpty() || s(sh, "shop_name").contains(key) || s(sh, "summary").contains(key) || s(sh, "buss_scope").contains(key)
					|| !rows("prods", pr -> s(pr, "shop_id").equals(s(sh, "id")) && s(pr, "prod_name").contains(key)).isEmpty())
				l.add(shopOut(sh, p));
		l.sort(Comparator.comparingDouble(o -> s(o, "distance").isEmpty() ? 0 : Double.parseDouble(s(o, "distance"))));
		return page(l, p);
	}

	private JsonArray classes(Predicate<JsonObject> f) {
		JsonArray a = new JsonArray();
		for (JsonObject c : rows("classes", f)) a.add(pick(c, "id", "class_name", "icon"));
		return a;
	}

	private JsonObject sliderOut(JsonObject sl) {
		JsonObject o = pick(sl, "id", "img", "redirect_to", "link");
		JsonObject shop = row("shops", "id", s(sl, "shop_id")), prod = row("prods", "id", s(sl, "prod_id"));
		if (shop != null) o.add("shop_info", shopOut(shop, Map.of()));
		if (prod != null) o.add("prod_info", prodOut(prod));
		return o;
	}

	private JsonObject cart(String uid, String shopId) {
		int n = 0;
		double amount = 0;
		JsonArray items = new JsonArray();
		for (JsonObject c : rows("cart", c -> s(c, "user_id").equals(uid))) {
			int k = Integer.parseInt(s(c, "prod_count"));
			n += k;
			amount += k * Double.parseDouble(s(row("prods", "id", s(c, "prod_id")), "price"));
			if (s(c, "shop_id").equals(shopId)) items.add(pick(c, "prod_id", "prod_count"));
		}
		JsonObject o = obj("total_num", String.valueOf(n), "total_amount", money(amount));
		o.add("cart_info", items);
		return o;
	}

	private JsonObject noticeOut(JsonObject n, String uid, boolean detail) {
		JsonObject o = imgs(n.deepCopy());
		int status = 0;
		for (JsonElement e : n.getAsJsonArray("praisers")) if (s(e.getAsJsonObject(), "user_id").equals(uid)) status = 1;
		o.addProperty("praise_status", status);
		if (!detail) o.remove("comments");
		return o;
	}

	private JsonObject orderOut(JsonObject o) {
		JsonObject r = o.deepCopy();
		JsonObject shop = row("shops", "id", s(o, "shop_id"));
		for (String k : ORDER_SHOP_KEYS) r.addProperty(k, s(shop, k));
		return r;
	}

	/** Order tabs: 1 = not yet delivered, 2 = delivered, 3 = done, anything else = all. */
	private JsonArray orders(String kind, Map<String, String> p) {
		String uid = req(p, "user_id"), tab = opt(p, "status", "4");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : newestFirst(rows("orders", o -> s(o, "kind").equals(kind) && s(o, "user_id").equals(uid)))) {
			String st = s(o, "status");
			if (tab.equals("1") ? Set.of("1", "2", "3").contains(st) : tab.equals("2") ? st.equals("4") : !tab.equals("3") || st.equals("5"))
				l.add(orderOut(o));
		}
		return page(l, p);
	}

	private JsonObject ownOrder(Map<String, String> p) {
		JsonObject o = need("orders", "sub_order_no", opt(p, "sub_order_no", opt(p, "sub_order_id", "")), "订单");
		if (!s(o, "user_id").equals(req(p, "user_id"))) throw new Fail("订单不存在");
		return o;
	}

	private JsonObject newOrder(String kind, JsonObject user, JsonObject shop, Map<String, String> p, String soon) {
		JsonObject addr = need("addresses", "id", req(p, "address_id"), "收货地址");
		if (!s(addr, "user_id").equals(s(user, "id"))) throw new Fail("收货地址不存在");
		String no = nextId(), when = opt(p, "delivery_time", "1");
		JsonObject o = obj("kind", kind, "user_id", s(user, "id"), "shop_id", s(shop, "id"), "order_no", no, "sub_order_no", no + "01",
				"status", "2", "pay_type", "3", "memo", opt(p, "memo", "").trim(), "send_time", when.equals("1") ? soon : when,
				"sub_create_time", now(), "receive_time", "", "delivery_time", "", "finish_time", "", "is_comment", "1");
		o.add("delivery_staff_info", obj("name", "", "mobile", ""));
		o.add("delivery_address", pick(addr, "id", "real_name", "mobile", "address", "house_number"));
		return o;
	}

	private JsonObject ownAddress(String uid, String id) {
		JsonObject a = need("addresses", "id", id, "地址");
		if (!s(a, "user_id").equals(uid)) throw new Fail("地址不存在");
		return a;
	}

	private JsonObject ownNotice(Map<String, String> p) {
		JsonObject n = need("notices", "id", req(p, "notice_id"), "公告");
		if (!s(n, "user_id").equals(req(p, "user_id"))) throw new Fail("只能操作自己发布的公告");
		return n;
	}

	private JsonObject loginInfo(JsonObject u) {
		JsonObject o = pick(u, "id", "token", "mobile", "nick_name", "avatar", "community_id");
		JsonObject cart = cart(s(u, "id"), "");
		o.addProperty("cart_prod_count", s(cart, "total_num"));
		o.addProperty("cart_amount", s(cart, "total_amount"));
		JsonObject c = row("communities", "id", s(u, "community_id"));
		JsonObject d = row("districts", "id", s(c, "district_id"));
		JsonObject city = row("cities", "id", s(d, "city_id"));
		JsonObject pr = row("provinces", "id", s(city, "province_id"));
		o.addProperty("community", s(c, "name"));
		o.addProperty("district", s(d, "name"));
		o.addProperty("district_id", s(d, "id"));
		o.addProperty("city", s(city, "name"));
		o.addProperty("city_id", s(city, "id"));
		o.addProperty("province", s(pr, "name"));
		o.addProperty("province_id", s(pr, "id"));
		List<JsonObject> def = rows("addresses", a -> s(a, "user_id").equals(s(u, "id")) && s(a, "is_default").equals("1"));
		o.add("address", def.isEmpty() ? obj("id", "", "real_name", "", "mobile", "", "address", "", "house_number", "") : def.get(0).deepCopy());
		return o;
	}

	// ---- endpoints ----

	private JsonElement call(String name, Map<String, String> p) {
		String uid = opt(p, "user_id", "");
		switch (name) {
		case "version": {
			JsonObject v = db.getAsJsonObject("version");
			return obj("version", System.getProperty("stubserver.version", s(v, "version")), "url", s(v, "url"));
		}
		case "getVerifyCode": {
			String code = String.format("%04d", random.nextInt(10000));
			codes.put(req(p, "mobile"), code);
			msg = "验证码已发送";
			return obj("verify_code", code);
		}
		case "userLogin": {
			String mobile = req(p, "mobile");
			if (!req(p, "verify_code").equals(codes.remove(mobile))) throw new Fail("验证码错误");
			JsonObject u = row("users", "mobile", mobile);
			if (u == null) {
				String id = nextId();
				u = obj("id", id, "mobile", mobile, "nick_name", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)),
						"avatar", "/img/avatar.png", "token", "tk" + id, "community_id", "");
				table("users").add(u);
			}
			msg = "登录成功";
			return loginInfo(u);
		}
		case "getProvinceList":
			return all(rows("provinces", x -> true));
		case "getCityList":
			return all(rows("cities", x -> s(x, "province_id").equals(req(p, "province_id"))));
		case "getDistrictList":
			return all(rows("districts", x -> s(x, "city_id").equals(req(p, "city_id"))));
		case "getCommunityList": {
			String district = opt(p, "district_id", ""), cityName = opt(p, "city_name", ""), city = opt(p, "city_id", "");
			if (district.isEmpty() && cityName.isEmpty() && city.isEmpty()) throw new Fail("缺少参数district_id");
			JsonArray a = new JsonArray();
			for (JsonObject c : rows("communities", x -> true)) {
				JsonObject d = row("districts", "id", s(c, "district_id"));
				if (!district.isEmpty() ? s(c, "district_id").equals(district)
						: !cityName.isEmpty() ? s(row("cities", "id", s(d, "city_id")), "name").equals(cityName) : s(d, "city_id").equals(city))
					a.add(pick(c, "id", "name"));
			}
			return a;
		}
		case "modifyCommunityAddress": {
			JsonObject u = user(p);
			u.addProperty("community_id", s(need("communities", "id", req(p, "community_id"), "社区"), "id"));
			msg = "修改成功";
			return loginInfo(u);
		}
		case "slider": {
			JsonArray a = new JsonArray();
			for (JsonObject sl : rows("sliders", x -> s(x, "community_id").isEmpty() || match(x, "community_id", p))) a.add(sliderOut(sl));
			return a;
		}
		case "sliderDetail":
			return obj("detail", s(need("sliders", "id", req(p, "slider_id"), "轮播"), "detail"));
		case "getRetailShopList":
			return classes(c -> s(c, "shop_type").equals("1") && s(c, "is_weishop").equals("2"));
		case "getServShopList":
			return classes(c -> s(c, "shop_type").equals("2"));
		case "getWeiShopList":
			return classes(c -> s(c, "is_weishop").equals("1"));
		case "getShopClassList":
			return classes(c -> s(c, "shop_type").equals(req(p, "shop_type")));
		case "queryShopByKey":
		case "queryShopByKeyAndPro":
			return shops(p);
		case "getShopDetail":
			return shopOut(need("shops", "id", req(p, "shop_id"), "店铺"), p);
		case "getServShopDetail": {
			JsonObject shop = need("shops", "id", req(p, "shop_id"), "店铺");
			if (!s(shop, "shop_type").equals("2")) throw new Fail("该店铺不是服务店铺");
			return shopOut(shop, p);
		}
		case "getRetailShopClass": {
			String shop = s(need("shops", "id", req(p, "shop_id"), "店铺"), "id");
			JsonArray a = new JsonArray();
			for (JsonObject c : rows("prod_classes", c -> s(c, "shop_id").equals(shop))) a.add(pick(c, "id", "class_name"));
			return a;
		}
		case "getProdListByClass": {
			String shop = req(p, "shop_id"), cls = req(p, "class_id");
			JsonArray a = new JsonArray();
			for (JsonObject pr : rows("prods", x -> s(x, "shop_id").equals(shop) && s(x, "class_id").equals(cls))) a.add(prodOut(pr));
			return a;
		}
		case "isCollect":
			user(p);
			return new JsonPrimitive(rows("collects", c -> s(c, "user_id").equals(uid) && s(c, "collect_id").equals(req(p, "collect_id"))
					&& match(c, "collect_type", p)).isEmpty() ? 1 : 2);
		case "addCollect": {
			user(p);
			String type = req(p, "collect_type"), id = req(p, "collect_id");
			need(type.equals("2") ? "shops" : "prods", "id", id, type.equals("2") ? "店铺" : "商品");
			if (rows("collects", c -> s(c, "user_id").equals(uid) && s(c, "collect_id").equals(id) && s(c, "collect_type").equals(type)).isEmpty())
				table("collects").add(obj("id", nextId(), "user_id", uid, "collect_type", type, "collect_id", id, "collect_time", now()));
			msg = "收藏成功";
			return new JsonPrimitive(2);
		}
		case "delCollect": {
			user(p);
			String id = req(p, "collect_id");
			table("collects").asList().removeIf(e -> s(e.getAsJsonObject(), "user_id").equals(uid) && s(e.getAsJsonObject(), "collect_id").equals(id));
			msg = "已取消收藏";
			return new JsonPrimitive(1);
		}
		case "getCollectList": {
			user(p);
			String type = opt(p, "collect_type", "1");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : newestFirst(rows("collects", c -> s(c, "user_id").equals(uid) && s(c, "collect_type").equals(type)))) {
				JsonObject t = row(type.equals("2") ? "shops" : "prods", "id", s(c, "collect_id"));
				if (t == null) continue;
				JsonObject o = type.equals("2") ? shopOut(t, p) : prodOut(t);
				o.addProperty("id", s(c, "id")); // an entry's own id; the shop or product is in shop_id / prod_id
				o.addProperty("collect_time", s(c, "collect_time"));
				if (type.equals("1")) { // the user's cart count, as the shop page gives its products
					List<JsonObject> line = rows("cart", x -> s(x, "user_id").equals(uid) && s(x, "prod_id").equals(s(t, "id")));
					o.addProperty("count", line.isEmpty() ? "0" : s(line.get(0), "prod_count"));
				}
				l.add(o);
			}
			// shops nearest first (as the shop lists), when the client sends its position
			if (type.equals("2")) l.sort(Comparator.comparingDouble(o -> s(o, "distance").isEmpty() ? 0 : Double.parseDouble(s(o, "distance"))));
			return page(l, p);
		}
		case "addProd": {
			user(p);
			JsonObject prod = need("prods", "id", req(p, "prod_id"), "商品");
			int count = Integer.parseInt(req(p, "prod_count"));
			if (count < 0) throw new Fail("数量不能小于0");
			if (count > Integer.parseInt(s(prod, "inventory"))) throw new Fail("库存不足");
			table("cart").asList().removeIf(e -> s(e.getAsJsonObject(), "user_id").equals(uid) && s(e.getAsJsonObject(), "prod_id").equals(s(prod, "id")));
			if (count > 0) table("cart").add(obj("user_id", uid, "shop_id", s(prod, "shop_id"), "prod_id", s(prod, "id"), "prod_count", String.valueOf(count)));
			return cart(uid, s(prod, "shop_id"));
		}
		case "getShopingCartData":
			return cart(uid, req(p, "shop_id"));
		case "showCart": {
			user(p);
			Map<String, JsonObject> byShop = new LinkedHashMap<>();
			for (JsonObject c : rows("cart", c -> s(c, "user_id").equals(uid))) {
				JsonObject shop = row("shops", "id", s(c, "shop_id")), prod = row("prods", "id", s(c, "prod_id"));
				JsonObject g = byShop.computeIfAbsent(s(c, "shop_id"), k -> {
					JsonObject o = pick(shop, "shop_name", "logo");
					o.add("prod_info", new JsonArray());
					return o;
				});
				JsonObject i = pick(prod, "prod_name", "price", "unit", "sales");
				i.addProperty("prod_id", s(prod, "id"));
				i.addProperty("shop_id", s(prod, "shop_id"));
				i.addProperty("prod_img1", s(prod, "img1"));
				i.addProperty("prod_count", s(c, "prod_count"));
				g.getAsJsonArray("prod_info").add(i);
			}
			return all(new ArrayList<>(byShop.values()));
		}
		case "delProdInCart": {
			user(p);
			String prod = req(p, "prod_id");
			table("cart").asList().removeIf(e -> s(e.getAsJsonObject(), "user_id").equals(uid) && s(e.getAsJsonObject(), "prod_id").equals(prod));
			msg = "删除成功";
			return cart(uid, "");
		}
		case "clearCart":
			user(p);
			table("cart").asList().removeIf(e -> s(e.getAsJsonObject(), "user_id").equals(uid));
			msg = "购物车已清空";
			return cart(uid, "");
		case "submitOrder": {
			JsonObject u = user(p), shop = need("shops", "id", req(p, "shop_id"), "店铺");
			String ids = "," + opt(p, "prod_ids", "") + ",";
			List<JsonObject> items = rows("cart", c -> s(c, "user_id").equals(uid) && s(c, "shop_id").equals(s(shop, "id"))
					&& (ids.equals(",,") || ids.contains("," + s(c, "prod_id") + ",")));
			if (items.isEmpty()) throw new Fail("购物车中没有该店铺的商品");
			JsonObject o = newOrder("retail", u, shop, p, "立即配送");
			JsonArray prods = new JsonArray();
			for (JsonObject c : items) {
				JsonObject pr = row("prods", "id", s(c, "prod_id")), i = pick(pr, "prod_name", "img1", "price", "sales", "unit");
				i.addProperty("prod_id", s(pr, "id"));
				i.addProperty("prod_count", s(c, "prod_count"));
				i.addProperty("amount", money(Integer.parseInt(s(c, "prod_count")) * Double.parseDouble(s(pr, "price"))));
				prods.add(i);
			}
			o.add("prods", prods);
			table("orders").add(o);
			table("cart").asList().removeAll(items);
			msg = "下单成功";
			return orderOut(o);
		}
		case "serveShopSubmit": {
			JsonObject u = user(p), shop = need("shops", "id", req(p, "shop_id"), "店铺");
			JsonArray items = new JsonArray();
			for (String id : req(p, "serve_item").split(","))
				for (JsonElement e : shop.has("serve_item") ? shop.getAsJsonArray("serve_item") : new JsonArray())
					if (s(e.getAsJsonObject(), "item_id").equals(id.trim())) items.add(e.deepCopy());
			if (items.isEmpty()) throw new Fail("请选择服务项目");
			JsonObject o = newOrder("serve", u, shop, p, "立即上门");
			o.add("items", items);
			table("orders").add(o);
			msg = "预约成功";
			return orderOut(o);
		}
		case "myOrderList":
			return orders("retail", p);
		case "myServeOrderList":
			return orders("serve", p);
		case "myOrderDetail":
		case "myServeOrderDetail": {
			JsonArray a = new JsonArray();
			a.add(orderOut(ownOrder(p)));
			return a;
		}
		case "_step": {
			JsonObject o = need("orders", "sub_order_no", req(p, "sub_order_no"), "订单");
			switch (s(o, "status")) {
			case "2":
				o.addProperty("status", "3");
				o.addProperty("receive_time", now());
				break;
			case "3":
				o.addProperty("status", "4");
				o.addProperty("delivery_time", now());
				o.add("delivery_staff_info", obj("name", "张师傅", "mobile", "13900000001"));
				break;
			default:
				throw new Fail("订单当前状态不能推进");
			}
			return orderOut(o);
		}
		case "cancelOrder": {
			List<JsonObject> l = rows("orders", o -> s(o, "user_id").equals(uid) && s(o, "order_no").equals(req(p, "order_no"))
					&& Set.of("1", "2", "3").contains(s(o, "status")));
			if (l.isEmpty()) throw new Fail("订单当前不能取消");
			l.forEach(o -> o.addProperty("status", "6"));
			msg = "订单已取消";
			return new JsonArray();
		}
		case "finishOrder": {
			JsonObject o = ownOrder(p);
			if (!s(o, "status").equals("4")) throw new Fail("订单尚未配送");
			o.addProperty("status", "5");
			o.addProperty("finish_time", now());
			msg = "已确认收货";
			return orderOut(o);
		}
		case "delOrder": {
			JsonObject o = ownOrder(p);
			if (!Set.of("5", "6").contains(s(o, "status"))) throw new Fail("订单未完成，不能删除");
			table("orders").remove(o);
			msg = "删除成功";
			return new JsonArray();
		}
		case "commentList": {
			String shop = req(p, "shop_id");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : newestFirst(rows("comments", c -> s(c, "shop_id").equals(shop)))) l.add(imgs(c.deepCopy()));
			return page(l, p);
		}
		case "addComment": {
			JsonObject u = user(p), shop = need("shops", "id", req(p, "shop_id"), "店铺");
			String sub = opt(p, "sub_order_no", "");
			JsonObject order = sub.isEmpty() ? null : ownOrder(p);
			if (order != null && !s(order, "status").equals("5")) throw new Fail("订单未完成，不能评价");
			if (order != null && s(order, "is_comment").equals("2")) throw new Fail("该订单已评价");
			JsonObject c = obj("id", nextId(), "shop_id", s(shop, "id"), "user_id", uid, "user_name", s(u, "nick_name"), "avatar", s(u, "avatar"),
					"content", req(p, "content"), "score", opt(p, "score", "5"), "create_time", now());
			table("comments").add(c);
			double sum = 0;
			List<JsonObject> all = rows("comments", x -> s(x, "shop_id").equals(s(shop, "id")));
			for (JsonObject x : all) sum += s(x, "score").isEmpty() ? 5 : Double.parseDouble(s(x, "score"));
			shop.addProperty("rating", String.valueOf(Math.round(sum / all.size())));
			if (order != null) {
				order.addProperty("is_comment", "2");
				order.add("comment", c.deepCopy());
			}
			msg = "评价成功";
			return c;
		}
		case "getAddressList":
			user(p);
			return page(rows("addresses", a -> s(a, "user_id").equals(uid)), p);
		case "setDefaultAddress": {
			user(p);
			String id = ownAddress(uid, req(p, "address_id")).get("id").getAsString();
			for (JsonObject a : rows("addresses", a -> s(a, "user_id").equals(uid))) a.addProperty("is_default", s(a, "id").equals(id) ? "1" : "0");
			msg = "设置成功";
			return new JsonArray();
		}
		case "updAddress": {
			JsonObject u = user(p);
			String id = opt(p, "address_id", "");
			JsonObject v = obj("real_name", req(p, "real_name"), "mobile", req(p, "mobile"), "address", req(p, "address"),
					"house_number", opt(p, "house_number", ""), "sex", opt(p, "sex", "1"), "latitude", opt(p, "lat", "0"), "longitude", opt(p, "lng", "0"));
			JsonObject a;
			if (id.isEmpty()) {
				a = obj("id", nextId(), "user_id", uid, "community", s(u, "community_id"),
						"is_default", rows("addresses", x -> s(x, "user_id").equals(uid)).isEmpty() ? "1" : "0");
				table("addresses").add(a);
				msg = "添加成功";
			} else {
				a = ownAddress(uid, id);
				msg = "修改成功";
			}
			v.entrySet().forEach(e -> a.add(e.getKey(), e.getValue()));
			return a;
		}
		case "delAddress": {
			user(p);
			JsonObject a = ownAddress(uid, req(p, "address_id"));
			table("addresses").remove(a);
			List<JsonObject> rest = rows("addresses", x -> s(x, "user_id").equals(uid));
			if (s(a, "is_default").equals("1") && !rest.isEmpty()) rest.get(0).addProperty("is_default", "1");
			msg = "删除成功";
			return new JsonArray();
		}
		case "nGetNoticeList": {
			String type = opt(p, "notice_type", "5");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject n : newestFirst(rows("notices", n -> match(n, "community_id", p) && (type.equals("5") || s(n, "notice_type").equals(type)))))
				l.add(noticeOut(n, uid, false));
			return page(l, p);
		}
		case "uGetNoticeList": {
			user(p);
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject n : newestFirst(rows("notices", n -> s(n, "user_id").equals(uid) && match(n, "notice_type", p)))) l.add(noticeOut(n, uid, false));
			return page(l, p);
		}
		case "getNoticeDetail":
			return noticeOut(need("notices", "id", req(p, "notice_id"), "公告"), uid, true);
		case "addNotice": {
			JsonObject u = user(p);
			JsonObject n = obj("id", nextId(), "community_id", s(u, "community_id"), "notice_type", opt(p, "notice_type", "1"), "user_id", uid,
					"publisher", s(u, "nick_name"), "logo", s(u, "avatar"), "title", req(p, "title"), "content", req(p, "content"), "create_time", now());
			saveImgs(n, p);
			n.add("praisers", new JsonArray());
			n.add("comments", new JsonArray());
			table("notices").add(n);
			msg = "发布成功";
			return noticeOut(n, uid, true);
		}
		case "editNotice": {
			JsonObject n = ownNotice(p);
			String title = req(p, "title"), content = req(p, "content");
			n.addProperty("title", title);
			n.addProperty("content", content);
			if (!opt(p, "img1", "").isEmpty()) saveImgs(n, p); // an edit that sends no pictures keeps the old ones
			msg = "修改成功";
			return noticeOut(n, uid, true);
		}
		case "delNotice":
			table("notices").remove(ownNotice(p));
			msg = "删除成功";
			return new JsonArray();
		case "praise": {
			JsonObject u = user(p), n = need("notices", "id", req(p, "notice_id"), "公告");
			JsonArray pr = n.getAsJsonArray("praisers");
			boolean had = pr.asList().removeIf(e -> s(e.getAsJsonObject(), "user_id").equals(uid));
			if (!had) pr.add(obj("user_id", uid, "user_name", s(u, "nick_name")));
			msg = had ? "已取消" : "点赞成功";
			return noticeOut(n, uid, false);
		}
		case "modifyNickname": {
			JsonObject u = user(p);
			u.addProperty("nick_name", req(p, "nickname"));
			msg = "修改成功";
			return pick(u, "id", "nick_name", "avatar");
		}
		case "getNickAndAvatar": {
			JsonArray a = new JsonArray();
			for (String id : req(p, "user_id").split(",")) {
				JsonObject u = row("users", "id", id), sh = row("shops", "shop_user_id", id), gj = row("housekeepers", "id", id);
				if (u != null) a.add(pick(u, "id", "nick_name", "avatar"));
				else if (sh != null) a.add(obj("id", id, "nick_name", s(sh, "shop_name"), "avatar", s(sh, "logo")));
				else if (gj != null) a.add(obj("id", id, "nick_name", s(gj, "user_name"), "avatar", s(gj, "logo")));
			}
			return a;
		}
		case "getGJId": {
			JsonObject gj = row("housekeepers", "community_id", req(p, "community_id"));
			if (gj == null) throw new Fail("该社区暂未开通管家服务");
			return pick(gj, "id", "user_name", "logo");
		}
		case "showCommonTel": {
			String key = opt(p, "keyword", "");
			JsonObject o = obj("platform_tel", s(db, "platform_tel"));
			o.add("common_tel", page(rows("tels", t -> match(t, "community_id", p)
					&& (s(t, "shop_name").contains(key) || s(t, "hotline").contains(key))), p));
			return o;
		}
		default:
			return null;
		}
	}
}

/*
 * Stand-in for the app's backend server, which can't be had: the JSON API under /api/, the image
 * upload at /upload, the image host at /wl/<key> and the release file at /apk/<name>, all on one
 * small HTTP server (the JDK's com.sun.net.httpserver) bound to 127.0.0.1. State is kept in memory,
 * loaded at start from the class path resource backend/seed.json (what the shipper's side would have
 * made). SMS codes are random and printed on the console; no SMS gateway and no push are involved.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	/** 全国: as a search or route id it matches every city */
	private static final long NATIONWIDE = 100000;
	/** below this credit a carrier may not look for goods (checkCredit 201) */
	private static final int CREDIT_MIN = 60;
	/** credit lost each time a carrier refuses an order it took */
	private static final int CREDIT_PENALTY = 20;

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;
	private final String base;

	private final Map<Long, JsonObject> users = new LinkedHashMap<>();
	private final Map<Long, JsonObject> models = new LinkedHashMap<>();
	private final Map<Long, JsonObject> vehicles = new LinkedHashMap<>();
	private final Map<Long, JsonObject> routes = new LinkedHashMap<>();
	private final Map<Long, JsonObject> orders = new LinkedHashMap<>();
	private final Map<Long, JsonObject> quotes = new LinkedHashMap<>();
	private final Map<Long, JsonObject> messages = new LinkedHashMap<>();
	private final Map<String, Long> tokens = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Set<String> verifiedMobiles = new HashSet<>();
	private final Set<String> storeTokens = new HashSet<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final Map<String, byte[]> apks = new HashMap<>();
	private JsonObject areas;
	private JsonObject release;
	private long nextId;

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 20080);
		System.out.println("backend listening on http://127.0.0.1:" + s.getPort());
	}

	/** Starts a server on 127.0.0.1 (port 0: any free port) with the seed loaded. */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		loadSeed();
		server.createContext("/api/", this::api);
		server.createContext("/upload", this::upload);
		server.createContext("/wl/", ex -> file(ex, images, BackendServer::imageType));
		server.createContext("/apk/", ex -> file(ex, apks, d -> "application/vnd.android.package-archive"));
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Drops every change and loads the seed again (tests start each case from the seed). */
	public synchronized void reset() {
		for (Map<?, ?> m : Arrays.asList(users, models, vehicles, routes, orders, quotes, messages, tokens,
				smsCodes, images, apks)) {
			m.clear();
		}
		verifiedMobiles.clear();
		storeTokens.clear();
		try {
			loadSeed();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The last SMS code made for this mobile, or null. */
	public synchronized String lastSmsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	// ------------------------------------------------------------------ seed

	private void loadSeed() throws IOException {
		JsonObject seed;
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
			if (in == null) {
				throw new IOException("backend/seed.json not on the class path");
			}
			seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		absolute(seed);
		areas = seed.getAsJsonObject("areas");
		release = seed.getAsJsonObject("release");
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("images").entrySet()) {
			images.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
		}
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("apks").entrySet()) {
			apks.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
		}
		String[] names = {"users", "models", "vehicles", "routes", "orders", "quotes", "messages"};
		List<Map<Long, JsonObject>> maps = Arrays.asList(users, models, vehicles, routes, orders, quotes, messages);
		for (int i = 0; i < names.length; i++) {
			for (JsonElement e : seed.getAsJsonArray(names[i])) {
				JsonObject o = e.getAsJsonObject();
				maps.get(i).put(l(o, "id"), o);
				nextId = Math.max(nextId, l(o, "id") + 1);
				if (!o.has("createDate")) {
					o.addProperty("createDate", o.has("updateDate") ? l(o, "updateDate") : now());
				}
				if (!o.has("updateDate")) {
					o.addProperty("updateDate", l(o, "createDate"));
				}
			}
		}
		for (JsonObject u : users.values()) {
			if (!u.has("phone")) {
				u.addProperty("phone", s(u, "mobile"));
			}
			u.add("pushIds", new JsonArray());
		}
		for (JsonObject r : routes.values()) {
			r.addProperty("carrierType", 3);
		}
		for (JsonObject q : quotes.values()) {
			q.addProperty("carrierType", 3);
			q.addProperty("deleteFlag", 0);
		}
		for (JsonObject m : messages.values()) {
			m.addProperty("receiverType", l(users.get(l(m, "receiverId")), "type"));
		}
		for (JsonObject o : orders.values()) {
			JsonObject shipper = users.get(l(o, "shipperId"));
			o.addProperty("shipperName", s(shipper, "name"));
			o.addProperty("shipperPhone", s(shipper, "phone"));
			o.addProperty("shipperCompany", s(shipper, "company"));
			o.addProperty("shipperAddress", s(areas, String.valueOf(l(o, "shipperAddressId"))));
			o.addProperty("consigneeAddress", s(areas, String.valueOf(l(o, "consigneeAddressId"))));
			o.addProperty("carrierType", l(o, "carrierId") > 0 ? 3 : 0);
			JsonObject r = o.getAsJsonObject("required");
			r.addProperty("id", l(o, "id"));
			r.addProperty("orderId", l(o, "id"));
			r.addProperty("fromId", l(o, "shipperAddressId"));
			r.addProperty("toId", l(o, "consigneeAddressId"));
			for (JsonElement e : o.getAsJsonArray("items")) {
				e.getAsJsonObject().addProperty("id", nextId++);
				e.getAsJsonObject().addProperty("orderId", l(o, "id"));
			}
			JsonObject refund = obj(o, "refund");
			if (refund != null) {
				refund.addProperty("orderId", l(o, "id"));
				refund.addProperty("updateDate", l(refund, "createDate"));
			}
		}
	}

	/** Turns each seed string that starts with /wl/ (or /apk/) into a full URL on this server. */
	private void absolute(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
				if (isPath(m.getValue())) {
					m.setValue(new JsonPrimitive(base + m.getValue().getAsString()));
				} else {
					absolute(m.getValue());
				}
			}
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				if (isPath(a.get(i))) {
					a.set(i, new JsonPrimitive(base + a.get(i).getAsString()));
				} else {
					absolute(a.get(i));
				}
			}
		}
	}

	private static boolean isPath(JsonElement e) {
		return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
				&& (e.getAsString().startsWith("/wl/") || e.getAsString().startsWith("/apk/"));
	}

	// ------------------------------------------------------------------ HTTP

	private synchronized void api(HttpExchange ex) throws IOException {
		JsonObject res;
		String path = ex.getRequestURI().getPath();
		try {
			JsonElement body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			res = call(path, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
		} catch (RuntimeException e) {
			Fail f = e instanceof Fail ? (Fail) e : new Fail(400, "请求参数错误");
			if (f != e) {
				e.printStackTrace();
			}
			res = new JsonObject();
			res.addProperty("code", f.code);
			// login's errors are read from msg, all others from message
			res.addProperty(path.equals("/api/user/login") ? "msg" : "message", f.getMessage());
		}
		send(ex, 200, "application/json;charset=UTF-8", gson.toJson(res).getBytes(StandardCharsets.UTF_8));
	}

	/** Multipart upload with the text part uploadToken (from getStoreToken) and the file part file. */
	private synchronized void upload(HttpExchange ex) throws IOException {
		Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"),
				ex.getRequestBody().readAllBytes());
		byte[] token = parts.get("uploadToken");
		byte[] file = parts.get("file");
		JsonObject res = new JsonObject();
		int status = 200;
		if (!"POST".equals(ex.getRequestMethod()) || file == null || file.length == 0) {
			status = 400;
			res.addProperty("error", "no file");
		} else if (token == null || !storeTokens.contains(new String(token, StandardCharsets.UTF_8).trim())) {
			status = 403;
			res.addProperty("error", "bad uploadToken");
		} else {
			String key = hex(12);
			images.put(key, file);
			res.addProperty("key", key);
		}
		send(ex, status, "application/json;charset=UTF-8", gson.toJson(res).getBytes(StandardCharsets.UTF_8));
	}

	/** A stored file by its name after the context's path: an image, or the release file verifyVersion names. */
	private synchronized void file(HttpExchange ex, Map<String, byte[]> files, Function<byte[], String> type)
			throws IOException {
		byte[] data = files.get(ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length()));
		if (data == null) {
			send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, type.apply(data), data);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String imageType(byte[] d) {
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return "image/png";
		}
		return "image/jpeg";
	}

	private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<>();
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return parts;
		}
		String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (pos >= 0) {
			int head = pos + delim.length - 2 + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0) {
				break;
			}
			for (String line : new String(body, head, headEnd - head, StandardCharsets.UTF_8).split("\r\n")) {
				Matcher m = PART_NAME.matcher(line);
				if (line.toLowerCase().startsWith("content-disposition") && m.find()) {
					parts.put(m.group(1), Arrays.copyOfRange(body, headEnd + 4, next));
				}
			}
			pos = next + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ API

	private JsonObject call(String path, JsonObject b) {
		switch (path) {
		// -------- account
		case "/api/user/login": {
			JsonObject u = byMobile(s(b, "userName"));
			if (u == null || !s(u, "password").equals(s(b, "password"))) {
				throw new Fail(401, "用户名或密码错误");
			}
			String token = hex(16);
			tokens.put(token, l(u, "id"));
			JsonObject r = new JsonObject();
			r.addProperty("token", token);
			r.addProperty("passportId", s(u, "passportId"));
			JsonObject res = r.deepCopy();
			res.addProperty("code", 200);
			res.addProperty("msg", "登录成功");
			res.add("result", r);
			return res;
		}
		case "/api/user/getUserId": {
			JsonObject u = users.values().stream().filter(x -> s(x, "passportId").equals(s(b, "passportId")))
					.findFirst().orElseThrow(() -> new Fail(404, "用户不存在"));
			return ok(account(u));
		}
		case "/api/user/autoLogin": {
			Long id = tokens.get(s(b, "token"));
			if (id == null) {
				throw new Fail(401, "登录已失效,请重新登录");
			}
			return ok(account(users.get(id)));
		}
		case "/api/user/mobileValidate":
			if (byMobile(s(b, "mobile")) != null) {
				throw new Fail(0, "该手机号已经注册");
			}
			return ok(new JsonObject());
		case "/api/user/sendSimpleMsg": {
			String mobile = mobile(b);
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(mobile, code);
			System.out.println("[sms] " + mobile + " -> " + code);
			return ok(new JsonObject());
		}
		case "/api/user/codeValidate": {
			String mobile = mobile(b);
			if (s(b, "code") == null || !s(b, "code").equals(smsCodes.get(mobile))) {
				throw new Fail(400, "验证码错误");
			}
			verifiedMobiles.add(mobile);
			return ok(new JsonObject());
		}
		case "/api/user/doRegister": {
			String mobile = mobile(b);
			if (byMobile(mobile) != null) {
				throw new Fail(409, "该手机号已注册");
			}
			int type = b.has("type") ? (int) l(b, "type") : 3;
			if (type != 2 && type != 3) {
				throw new Fail(400, "账户类型错误");
			}
			String password = password(b, "password");
			verified(mobile);
			JsonObject u = record(users);
			u.addProperty("type", type);
			u.addProperty("userType", l(b, "userType"));
			u.addProperty("mobile", mobile);
			u.addProperty("phone", mobile);
			u.addProperty("password", password);
			u.addProperty("passportId", hex(8));
			u.addProperty("mark", hex(8));
			u.addProperty("credit", 100);
			u.add("pushIds", new JsonArray());
			return ok(id(u));
		}
		case "/api/user/getBackPW": {
			JsonObject u = byMobile(mobile(b));
			if (u == null) {
				throw new Fail(404, "该手机号未注册");
			}
			String password = password(b, "password");
			verified(s(u, "mobile"));
			u.addProperty("password", password);
			return ok(new JsonObject());
		}
		case "/api/user/doModifyPwById": {
			JsonObject u = user(l(b, "accountId"));
			if (!s(u, "password").equals(s(b, "oldPw"))) {
				throw new Fail(400, "原密码错误");
			}
			u.addProperty("password", password(b, "newPw"));
			return ok(new JsonObject());
		}
		case "/api/user/reportPushId": {
			JsonArray ids = user(l(b, "accountId")).getAsJsonArray("pushIds");
			JsonPrimitive pushId = new JsonPrimitive(String.valueOf(s(b, "pushId")));
			if (!ids.contains(pushId)) {
				ids.add(pushId);
			}
			return ok(new JsonObject());
		}
		case "/api/user/destroyPushId":
			user(l(b, "accountId")).getAsJsonArray("pushIds").remove(new JsonPrimitive(String.valueOf(s(b, "pushId"))));
			return ok(new JsonObject());
		case "/api/user/checkCredit":
			if (l(user(l(b, "id")), "credit") < CREDIT_MIN) {
				throw new Fail(201, "您有违约记录,暂时不能查找货源");
			}
			return ok(new JsonObject());
		case "/api/user/getDriverInfo": {
			JsonObject u = user(l(b, "id"));
			JsonObject r = copy(u, "id", "type", "name", "phone", "idCard", "img", "address", "addressId",
					"companyId", "driverLicense", "licenseExpires", "createDate", "updateDate");
			vehicles.values().stream().filter(v -> l(v, "driverId") == l(u, "id")).findFirst()
					.ifPresent(v -> r.add("plateNumber", v.get("plateNumber")));
			return ok(r);
		}
		case "/api/user/saveDriverInfo": {
			JsonObject u = user(l(b, "id"));
			for (String k : new String[] {"name", "address", "phone", "idCard", "img", "driverLicense"}) {
				if (b.has(k)) {
					u.add(k, b.get(k));
				}
			}
			u.addProperty("updateDate", now());
			return ok(new JsonObject());
		}
		// -------- common
		case "/api/common/verifyVersion": {
			JsonObject r = new JsonObject();
			if (release != null && s(release, "url") != null && newer(s(release, "versionName"), s(b, "appVersion"))) {
				r = release.deepCopy();
			}
			return ok(r);
		}
		case "/api/common/getStoreToken": {
			String token = hex(16);
			storeTokens.add(token);
			return ok(new JsonPrimitive(token));
		}
		// -------- vehicles
		case "/api/vehicle/getVehicleModelsByDate": {
			List<JsonObject> list = new ArrayList<>(models.values());
			list.sort(Comparator.comparingLong((JsonObject m) -> l(m, "updateDate")).reversed());
			boolean changed = list.stream().anyMatch(m -> l(m, "updateDate") > l(b, "updateDate"));
			return ok(changed ? gson.toJsonTree(list) : new JsonArray());
		}
		case "/api/vehicle/addVehicle":
			return ok(id(saveVehicle(b, true)));
		case "/api/vehicle/updateVehicle":
			return ok(id(saveVehicle(b, false)));
		case "/api/vehicle/getDriverVehicle": {
			JsonObject u = user(l(b, "driverId"));
			JsonArray list = new JsonArray();
			for (JsonObject v : vehicles.values()) {
				if (l(v, "driverId") == l(u, "id")) {
					JsonObject r = copy(v, "id", "plateNumber", "modelName", "longness", "createDate", "updateDate");
					r.add("img", v.get("imgs"));
					r.add("driverName", u.get("name"));
					r.add("phone", u.get("phone"));
					r.add("address", u.get("address"));
					r.addProperty("type", models.containsKey(l(v, "modelId")) ? s(models.get(l(v, "modelId")), "code") : null);
					r.addProperty("status", 1);
					list.add(r);
				}
			}
			return ok(list);
		}
		case "/api/vehicle/getVehicle": {
			JsonObject v = vehicles.get(l(b, "id"));
			if (v == null) {
				throw new Fail(404, "车辆不存在");
			}
			JsonObject u = users.get(l(v, "driverId"));
			JsonObject vehicle = v.deepCopy();
			vehicle.add("driverName", u.get("name"));
			vehicle.add("driverPhone", u.get("phone"));
			vehicle.add("driverIdCard", u.get("idCard"));
			vehicle.add("companyId", u.get("companyId"));
			JsonObject r = new JsonObject();
			r.add("vehicle", vehicle);
			r.add("transportDirections", list(routes, x -> l(x, "carrierId") == l(u, "id")));
			return ok(r);
		}
		// -------- goods, quotes, orders
		case "/api/carrier/findGoods": {
			long carrier = l(b, "carrierId");
			List<JsonObject> mine = new ArrayList<>();
			routes.values().stream().filter(r -> l(r, "carrierId") == carrier).forEach(mine::add);
			Predicate<JsonObject> match;
			if (l(b, "type") == 1) {
				match = o -> mine.stream().anyMatch(r -> inArea(l(r, "fromId"), l(o, "shipperAddressId"))
						&& inArea(l(r, "toId"), l(o, "consigneeAddressId")));
			} else {
				match = o -> (!b.has("shipperAddressId") || inArea(l(b, "shipperAddressId"), l(o, "shipperAddressId")))
						&& (!b.has("consigneeAddressId") || inArea(l(b, "consigneeAddressId"), l(o, "consigneeAddressId")));
			}
			return ok(page(b, orders, o -> l(o, "status") == 2 && l(o, "carrierId") == 0
					&& quoteOf(l(o, "id"), carrier, 1) == null && match.test(o), this::orderView));
		}
		case "/api/carrier/getOrderDetail": {
			JsonObject o = order(l(b, "id"));
			JsonObject r = new JsonObject();
			r.add("order", orderView(o));
			r.add("required", o.get("required"));
			r.add("items", o.get("items"));
			r.add("myQuote", quoteOf(l(o, "id"), l(b, "carrierId"), 0));
			r.add("refund", o.get("refund"));
			r.add("complaint", o.get("complaint"));
			r.add("flows", new JsonArray());
			r.add("tracks", new JsonArray());
			return ok(r);
		}
		case "/api/carrier/submitQuote": {
			JsonObject o = order(l(b, "orderId"));
			JsonObject carrier = user(l(b, "carrierId"));
			if (l(o, "status") != 2 || l(o, "carrierId") != 0) {
				throw new Fail(1453, "该货源已关闭");
			}
			// a repeated submit for the same order and carrier changes the open quote
			JsonObject q = quoteOf(l(o, "id"), l(carrier, "id"), 1);
			if (q == null) {
				q = record(quotes);
				q.addProperty("orderId", l(o, "id"));
				q.addProperty("carrierId", l(carrier, "id"));
				q.addProperty("carrierType", b.has("carrierType") ? l(b, "carrierType") : 3);
				q.addProperty("status", 1);
				q.addProperty("deleteFlag", 0);
			}
			q.addProperty("payCarriage", money(b));
			q.addProperty("updateDate", now());
			return ok(id(q));
		}
		case "/api/carrier/reQuote": {
			JsonObject q = openQuote(l(b, "orderQuoteId"));
			q.addProperty("payCarriage", money(b));
			q.addProperty("updateDate", now());
			return ok(copy(q, "id", "payCarriage"));
		}
		case "/api/carrier/cancelQuote": {
			JsonObject q = quotes.get(l(b, "orderQuoteId"));
			if (q == null || l(q, "deleteFlag") != 1) {
				q = openQuote(l(b, "orderQuoteId"));
				q.addProperty("status", 3);
				q.addProperty("deleteFlag", 1);
				q.addProperty("updateDate", now());
			}
			return ok(new JsonObject());
		}
		case "/api/carrier/findQuotes": {
			long carrier = l(b, "carrierId");
			long status = l(b, "status");
			return ok(page(b, quotes, q -> l(q, "carrierId") == carrier
					&& (status == 5 ? l(q, "status") == 2 || l(q, "status") == 3 : l(q, "status") == status), this::quoteView));
		}
		case "/api/carrier/getOrders": {
			long carrier = l(b, "carrierId");
			Set<Long> statuses = new HashSet<>();
			JsonElement st = b.get("status");
			if (st != null && st.isJsonArray()) {
				st.getAsJsonArray().forEach(e -> statuses.add(Math.round(e.getAsDouble())));
			} else if (st != null && !st.isJsonNull()) {
				statuses.add(Math.round(st.getAsDouble()));
			}
			return ok(page(b, orders, o -> l(o, "carrierId") == carrier && statuses.contains(l(o, "status")), this::orderView));
		}
		case "/api/carrier/quickQuote": {
			JsonObject o = order(l(b, "orderId"));
			if (l(o, "status") != 2 || l(o, "carrierId") != l(b, "carrierId")) {
				throw new Fail(400, "运单状态已变化,请刷新");
			}
			o.addProperty("payCarriage", money(b));
			return ok(id(status(o, 3)));
		}
		case "/api/carrier/rejectTransport": {
			JsonObject o = order(l(b, "orderId"));
			long s = l(o, "status");
			if (l(o, "carrierId") == 0 || (s != 2 && s != 3 && s != 4)) {
				throw new Fail(400, "运单当前状态不能取消");
			}
			JsonObject carrier = users.get(l(o, "carrierId"));
			carrier.addProperty("credit", l(carrier, "credit") - CREDIT_PENALTY);
			return ok(id(status(o, -1)));
		}
		case "/api/carrier/assignVehicle": {
			JsonObject o = order(l(b, "orderId"));
			JsonObject v = vehicles.get(l(b, "vehicleId"));
			if (l(o, "status") != 4) {
				throw new Fail(400, "运单不在待发车状态");
			}
			if (v == null || l(v, "driverId") != l(o, "carrierId")) {
				throw new Fail(400, "车辆不存在");
			}
			o.addProperty("vehicleId", l(v, "id"));
			return ok(id(status(o, 5)));
		}
		case "/api/msg/remindPay": {
			JsonObject o = order(l(b, "orderId"));
			if (l(o, "status") != 3) {
				throw new Fail(400, "运单不在待付款状态");
			}
			JsonObject m = record(messages);
			m.addProperty("receiverId", l(o, "shipperId"));
			m.addProperty("receiverType", l(users.get(l(o, "shipperId")), "type"));
			m.addProperty("status", 1);
			m.addProperty("businessType", 1);
			m.addProperty("businessId", l(o, "id"));
			m.addProperty("title", "付款提醒");
			m.addProperty("content", "承运方提醒您支付运单" + s(o, "number") + "的运费");
			return ok(new JsonObject());
		}
		case "/api/refund/agree": {
			JsonObject o = refundOrder(l(b, "orderRefundId"));
			o.getAsJsonObject("refund").addProperty("status", 2);
			o.getAsJsonObject("refund").addProperty("updateDate", now());
			return ok(id(status(o, -1)));
		}
		case "/api/refund/disagree": {
			if (s(b, "reason") == null || s(b, "reason").trim().isEmpty()) {
				throw new Fail(400, "请填写退款理由");
			}
			JsonObject refund = refundOrder(l(b, "orderRefundId")).getAsJsonObject("refund");
			refund.addProperty("status", 3);
			refund.add("disagreeReason", b.get("reason"));
			refund.add("disagreeImgs", b.has("imgs") ? b.get("imgs") : new JsonArray());
			refund.addProperty("updateDate", now());
			return ok(new JsonObject());
		}
		// -------- messages
		case "/api/msg/getMessage": {
			long account = l(b, "accountId");
			return ok(page(b, messages, m -> l(m, "receiverId") == account, m -> m));
		}
		case "/api/msg/markRead": {
			long account = -1;
			for (JsonElement e : b.has("ids") ? b.getAsJsonArray("ids") : new JsonArray()) {
				JsonObject m = messages.get(Math.round(e.getAsDouble()));
				if (m != null) {
					m.addProperty("status", 2);
					account = l(m, "receiverId");
				}
			}
			if (account < 0) {
				throw new Fail(404, "消息不存在");
			}
			return ok(new JsonPrimitive(unread(account)));
		}
		default:
			throw new Fail(404, "接口不存在");
		}
	}

	private JsonObject saveVehicle(JsonObject b, boolean add) {
		JsonObject in = obj(b, "vehicle");
		if (in == null || s(in, "plateNumber") == null || s(in, "plateNumber").isEmpty()) {
			throw new Fail(400, "车牌号为空");
		}
		JsonObject u = user(l(in, "driverId"));
		JsonObject same = vehicles.values().stream()
				.filter(x -> s(x, "plateNumber").equalsIgnoreCase(s(in, "plateNumber"))).findFirst().orElse(null);
		JsonObject v = add ? same : vehicles.get(l(in, "id"));
		if (!add && v == null) {
			throw new Fail(404, "车辆不存在");
		}
		if (same != null && (same != v || l(same, "driverId") != l(u, "id"))) {
			throw new Fail(409, "该车牌号已被登记");
		}
		if (v == null) {
			v = record(vehicles);
		}
		v.addProperty("driverId", l(u, "id"));
		v.addProperty("plateNumber", s(in, "plateNumber"));
		v.addProperty("modelId", l(in, "modelId"));
		v.addProperty("modelName", s(in, "modelName"));
		v.addProperty("vehicleLicense", s(in, "vehicleLicense"));
		// sizes come as floats (m x 100, t x 1000) and are kept as whole numbers
		for (String k : new String[] {"longness", "width", "height", "loadCapacity"}) {
			v.addProperty(k, l(in, k));
		}
		v.add("imgs", in.has("imgs") && in.get("imgs").isJsonArray() ? in.get("imgs") : new JsonArray());
		v.addProperty("updateDate", now());
		JsonObject driver = obj(b, "driver");
		for (String k : new String[] {"name", "phone", "idCard"}) {
			if (driver != null && driver.has(k)) {
				u.add(k, driver.get(k));
			}
		}
		if (b.has("transportDirections") && b.get("transportDirections").isJsonArray()) {
			routes.values().removeIf(r -> l(r, "carrierId") == l(u, "id"));
			for (JsonElement e : b.getAsJsonArray("transportDirections")) {
				JsonObject d = e.getAsJsonObject();
				JsonObject r = record(routes);
				r.addProperty("carrierId", l(u, "id"));
				r.addProperty("carrierType", d.has("carrierType") ? l(d, "carrierType") : 3);
				r.addProperty("fromId", l(d, "fromId"));
				r.addProperty("fromName", String.valueOf(s(d, "fromName")));
				r.addProperty("toId", l(d, "toId"));
				r.addProperty("toName", String.valueOf(s(d, "toName")));
			}
		}
		return v;
	}

	// ------------------------------------------------------------------ views and look-ups

	/** The order as the lists and the detail read it (GoodsEntity, OrderEntity, detail order). */
	private JsonObject orderView(JsonObject o) {
		JsonObject r = new JsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			if (e.getValue().isJsonPrimitive()) {
				r.add(e.getKey(), e.getValue());
			}
		}
		int weight = 0;
		for (JsonElement e : o.getAsJsonArray("items")) {
			weight += l(e.getAsJsonObject(), "weight");
		}
		r.addProperty("totalWeight", weight);
		r.addProperty("orderItemWeightCount", weight);
		r.addProperty("orderItemCount", o.getAsJsonArray("items").size());
		r.add("pickupDate", o.getAsJsonObject("required").get("pickupDate"));
		r.addProperty("quoteCount", quotes.values().stream()
				.filter(q -> l(q, "orderId") == l(o, "id") && l(q, "deleteFlag") == 0).count());
		r.addProperty("refundStatus", o.has("refund") ? l(o.getAsJsonObject("refund"), "status") : 0);
		return r;
	}

	private JsonObject quoteView(JsonObject q) {
		JsonObject o = orderView(orders.get(l(q, "orderId")));
		JsonObject r = copy(q, "id", "orderId", "payCarriage", "status");
		for (String k : new String[] {"number", "shipperAddress", "consigneeAddress", "shipperPhone", "pickupDate", "totalWeight"}) {
			r.add(k, o.get(k));
		}
		r.add("shippername", o.get("shipperName"));
		r.add("counters", o.get("quoteCount"));
		return r;
	}

	private JsonObject account(JsonObject u) {
		JsonObject r = copy(u, "id", "type", "mobile", "mark");
		r.addProperty("msgNum", unread(l(u, "id")));
		return r;
	}

	private long unread(long account) {
		return messages.values().stream().filter(m -> l(m, "receiverId") == account && l(m, "status") == 1).count();
	}

	/** Newest first (updateDate, then id), then the page asked for (pageNo from 1). */
	private JsonArray page(JsonObject b, Map<Long, JsonObject> map, Predicate<JsonObject> filter,
			Function<JsonObject, JsonObject> view) {
		List<JsonObject> all = new ArrayList<>();
		map.values().stream().filter(filter).forEach(all::add);
		all.sort(Comparator.comparingLong((JsonObject x) -> l(x, "updateDate")).thenComparingLong(x -> l(x, "id")).reversed());
		long size = b.has("pageSize") ? l(b, "pageSize") : 10;
		long from = (Math.max(l(b, "pageNo"), 1) - 1) * size;
		JsonArray r = new JsonArray();
		for (long i = from; i < all.size() && i < from + size; i++) {
			r.add(view.apply(all.get((int) i)));
		}
		return r;
	}

	private JsonArray list(Map<Long, JsonObject> map, Predicate<JsonObject> filter) {
		JsonArray r = new JsonArray();
		map.values().stream().filter(filter).forEach(r::add);
		return r;
	}

	/** This carrier's newest quote on the order, in the given status (0: any), or null. */
	private JsonObject quoteOf(long orderId, long carrierId, int status) {
		JsonObject r = null;
		for (JsonObject q : quotes.values()) {
			if (l(q, "orderId") == orderId && l(q, "carrierId") == carrierId && (status == 0 || l(q, "status") == status)) {
				r = q;
			}
		}
		return r;
	}

	private JsonObject openQuote(long id) {
		JsonObject q = quotes.get(id);
		if (q == null) {
			throw new Fail(404, "报价不存在");
		}
		if (l(q, "status") != 1) {
			throw new Fail(400, "竞价已关闭");
		}
		return q;
	}

	/** The order; 1458 when there is none, 1453 when the shipper took it back before it was given out. */
	private JsonObject order(long id) {
		JsonObject o = orders.get(id);
		if (o == null) {
			throw new Fail(1458, "运单不存在");
		}
		if (l(o, "status") == -1 && l(o, "carrierId") == 0) {
			throw new Fail(1453, "运单已关闭");
		}
		return o;
	}

	private JsonObject refundOrder(long refundId) {
		for (JsonObject o : orders.values()) {
			JsonObject refund = obj(o, "refund");
			if (refund != null && l(refund, "id") == refundId) {
				if (l(o, "status") != 8 || l(refund, "status") != 1) {
					throw new Fail(400, "该退款申请已处理");
				}
				return o;
			}
		}
		throw new Fail(404, "退款申请不存在");
	}

	private JsonObject status(JsonObject o, int status) {
		o.addProperty("status", status);
		o.addProperty("updateDate", now());
		return o;
	}

	private JsonObject user(long id) {
		JsonObject u = users.get(id);
		if (u == null) {
			throw new Fail(404, "用户不存在");
		}
		return u;
	}

	private JsonObject byMobile(String mobile) {
		return users.values().stream().filter(u -> s(u, "mobile").equals(mobile)).findFirst().orElse(null);
	}

	private static String mobile(JsonObject b) {
		String mobile = s(b, "mobile");
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			throw new Fail(400, "手机号码格式错误");
		}
		return mobile;
	}

	private static String password(JsonObject b, String key) {
		String password = s(b, key);
		if (password == null || password.length() < 8 || password.length() > 20) {
			throw new Fail(400, "密码须为8-20位");
		}
		return password;
	}

	/** Register and reset need a passed codeValidate for the mobile; it is used up. */
	private void verified(String mobile) {
		if (!verifiedMobiles.remove(mobile)) {
			throw new Fail(403, "请先验证手机号");
		}
	}

	private static long money(JsonObject b) {
		long fen = l(b, "payCarriage");
		if (fen <= 0) {
			throw new Fail(400, "报价不能为0");
		}
		return fen;
	}

	private static boolean inArea(long area, long city) {
		return area == NATIONWIDE || area == city || (area % 10000 == 0 && area / 10000 == city / 10000);
	}

	private static boolean newer(String latest, String current) {
		if (latest == null || current == null) {
			return false;
		}
		String[] a = latest.split("\\."), c = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, c.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].replaceAll("\\D", "0")) : 0;
			int y = i < c.length ? Integer.parseInt(c[i].replaceAll("\\D", "0")) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private JsonObject record(Map<Long, JsonObject> map) {
		JsonObject r = new JsonObject();
		r.addProperty("id", nextId++);
		r.addProperty("createDate", now());
		r.addProperty("updateDate", now());
		map.put(l(r, "id"), r);
		return r;
	}

	private String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			sb.append(String.format("%02x", random.nextInt(256)));
		}
		return sb.toString();
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private static JsonObject ok(JsonElement result) {
		JsonObject r = new JsonObject();
		r.addProperty("code", 200);
		r.addProperty("message", "成功");
		r.add("result", result);
		return r;
	}

	private static JsonObject id(JsonObject o) {
		return copy(o, "id");
	}

	private static JsonObject copy(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) {
			if (o.has(k)) {
				r.add(k, o.get(k));
			}
		}
		return r;
	}

	private static JsonObject obj(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** A whole number; floats (truck sizes) are rounded, a missing or null value is 0. */
	private static long l(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || !e.isJsonPrimitive() ? 0 : Math.round(e.getAsDouble());
	}

	/** An answer with a code other than 200 (and its message). */
	private static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}

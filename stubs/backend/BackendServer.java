// Stand-in for the app's backend server: the REST API under /api that config/ApiUrls.java names, the
// image upload host that /api/pics/upyun hands out, and the web pages the app opens (create event,
// feedback, the post its thanks link names, /g/<id>, /e/<id>). Everything lives in memory; it binds
// 127.0.0.1 only.
// Run: java -Dbackend.port=8090 backend.BackendServer  (tests: BackendServer.start(8090) ... stop()).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToDoubleFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class BackendServer {

	static final String Y = "Y", N = "N";
	static final String DEFAULT_PIC = "/uploads/default.png";
	/** Titles of the default questions an import form needs to find or make the member's account. */
	static final String NAME_TITLE = "姓名", MOBILE_TITLE = "手机";
	static final String[] FILTERS = {"cityId", "typeId", "schoolId", "societyId", "isVerify", "isDelete", "isRevert"};
	static final String[] PROFILE = {"nickName", "gender", "name", "email", "qq", "birthday", "company", "school", "feelingStatus", "signature"};

	interface Handler {
		Object run(Req r) throws Exception;
	}

	static class Req {
		String method, path, token;
		String[] p;
		final Map<String, List<String>> q = new HashMap<>();
		JSONObject body = new JSONObject();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();

		String q(String k) {
			List<String> v = q.get(k);
			return v == null ? null : v.get(0);
		}

		int id(int i) {
			return Integer.parseInt(p[i]);
		}
	}

	static class Resp {
		final int status;
		final String type;
		final byte[] body;

		Resp(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** An error answer: {code, description, errors}; code "1003" is "mobile already registered". */
	static class Fail extends RuntimeException {
		final int status;
		final String code;
		final JSONObject errors;

		Fail(int status, String code, String description, JSONObject errors) {
			super(description);
			this.status = status;
			this.code = code;
			this.errors = errors;
		}

		Fail(int status, String description) {
			this(status, String.valueOf(status), description, null);
		}
	}

	/** Rows by id; ids are given out in order. */
	static class Table extends LinkedHashMap<Integer, JSONObject> {
		int next = 1;

		JSONObject add(JSONObject o) {
			o.put("id", next);
			put(next++, o);
			return o;
		}
	}

	final Table users = new Table(), groups = new Table(), events = new Table(), members = new Table(),
			questions = new Table(), categories = new Table(), inquiries = new Table(), quans = new Table(),
			comments = new Table(), appraises = new Table(), messages = new Table(), sms = new Table(),
			files = new Table(), logs = new Table(), feedbacks = new Table();
	final Map<String, JSONObject> tokens = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	/** "uid:gid" to the time the user last read the group's feed, for newFeedsNum. */
	final Map<String, Long> feedSeen = new HashMap<>();
	final JSONArray provinces = JSON.parseArray(Seed.AREAS), eventLabels = JSON.parseArray(Seed.EVENT_LABELS),
			groupLabels = JSON.parseArray(Seed.GROUP_LABELS);
	final Map<String, JSONObject> cities = new LinkedHashMap<>();
	final List<Object[]> routes = new ArrayList<>();
	final String secret = UUID.randomUUID().toString();
	final Random random = new Random();
	HttpServer http;
	ExecutorService pool;
	/** Scheme and host of the request being answered; links and pictures are made absolute with it. */
	String base;

	public static void main(String[] args) throws IOException {
		BackendServer s = start(Integer.getInteger("backend.port", 8090));
		System.out.println("backend listening on http://127.0.0.1:" + s.port());
	}

	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::serve);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The last verification code "sent" to this mobile, or null. */
	public synchronized String lastCode(String mobile) {
		String code = null;
		for (JSONObject s : sms.values()) {
			if (mobile.equals(s.getString("mobile")) && s.containsKey("code")) {
				code = s.getString("code");
			}
		}
		return code;
	}

	/** The logs (crash reports) posted to /api/v1/logs so far, oldest first. */
	public synchronized List<JSONObject> logs() {
		return new ArrayList<>(logs.values());
	}

	BackendServer() throws IOException {
		for (Object p : provinces) {
			for (Object c : ((JSONObject) p).getJSONArray("children")) {
				cities.put(((JSONObject) c).getString("id"), (JSONObject) c);
			}
		}
		for (Object f : JSON.parseArray(Seed.DEFAULT_QUESTIONS)) {
			JSONObject d = (JSONObject) f;
			questions.add(obj("title", d.get("title"), "widgetType", d.get("widgetType"), "data", d.get("data"), "channelType", 1,
					"userId", 0, "parentId", 0, "isDelete", N, "createdTime", now(), "updateTime", now()));
		}
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xcc, 0xcc, 0xcc));
		g.fillRect(0, 0, 96, 96);
		g.setColor(Color.WHITE);
		g.fillOval(28, 14, 40, 40);
		g.fillOval(14, 58, 68, 60);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		files.add(obj("name", "default.png", "contentType", "image/png", "data", png.toByteArray(), "createdTime", now()));
		routes();
	}

	// ---------------------------------------------------------------- HTTP

	void serve(HttpExchange ex) throws IOException {
		Resp res;
		boolean api = ex.getRequestURI().getPath().startsWith("/api");
		try {
			synchronized (this) {
				res = dispatch(ex);
			}
		} catch (Fail f) {
			res = api ? json(f.status, obj("code", f.code, "message", f.getMessage(), "description", f.getMessage(), "errors", f.errors))
					: page(f.status, "出错了", "<p>" + esc(f.getMessage()) + "</p>");
		} catch (Exception e) {
			e.printStackTrace();
			res = json(api && e instanceof NumberFormatException ? 400 : 500, obj("code", "500", "description", String.valueOf(e)));
		}
		ex.getResponseHeaders().set("Content-Type", res.type);
		ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(res.body);
		}
	}

	Resp dispatch(HttpExchange ex) throws Exception {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getPath();
		base = "http://" + ex.getRequestHeaders().getFirst("Host");
		query(r.q, ex.getRequestURI().getRawQuery());
		// The web urls are "/?_to=<page path and query>&_token=..."
		if (r.path.equals("/") && r.q("_to") != null) {
			String to = r.q("_to").replaceAll("#.*", "");
			int i = to.indexOf('?');
			r.path = i < 0 ? to : to.substring(0, i);
			if (i >= 0) {
				query(r.q, to.substring(i + 1));
			}
		}
		if (r.path.length() > 1 && r.path.endsWith("/")) {
			r.path = r.path.substring(0, r.path.length() - 1);
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		r.token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : r.q("_token");
		body(r, ex);
		finishEvents();
		for (Object[] route : routes) {
			Matcher m = ((Pattern) route[1]).matcher(r.path);
			if (route[0].equals(r.method) && m.matches()) {
				r.p = new String[m.groupCount()];
				for (int i = 0; i < r.p.length; i++) {
					r.p[i] = m.group(i + 1);
				}
				Object out = ((Handler) route[2]).run(r);
				return out instanceof Resp ? (Resp) out : json(200, out == null ? new JSONObject() : out);
			}
		}
		throw new Fail(404, "没有这个地址: " + r.method + " " + r.path);
	}

	void on(String method, String path, Handler h) {
		routes.add(new Object[] {method, Pattern.compile(path.replace("*", "([^/]+)")), h});
	}

	static void query(Map<String, List<String>> q, String raw) {
		if (raw == null) {
			return;
		}
		for (String kv : raw.split("&")) {
			if (!kv.isEmpty()) {
				int i = kv.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
				q.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** JSON bodies, forms and multipart forms. */
	static void body(Req r, HttpExchange ex) throws IOException {
		byte[] data = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			multipart(r, data, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			Map<String, List<String>> form = new HashMap<>();
			query(form, new String(data, StandardCharsets.UTF_8));
			form.forEach((k, v) -> r.body.put(k, String.join(",", v)));
		} else if (new String(data, StandardCharsets.UTF_8).trim().startsWith("{")) {
			JSON.parseObject(new String(data, StandardCharsets.UTF_8)).forEach((k, v) -> r.body.put(k, v));
		}
	}

	static void multipart(Req r, byte[] data, String boundary) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(data, sep, 0);
		while (pos >= 0 && pos + sep.length + 2 <= data.length && data[pos + sep.length] != '-') {
			int start = pos + sep.length + 2;
			int next = indexOf(data, sep, start);
			int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0) {
				break;
			}
			String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(data, headEnd + 4, Math.max(headEnd + 4, next - 2));
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				if (file.find()) {
					if (content.length > 0) {
						r.files.put(name.group(1), content);
						r.fileNames.put(name.group(1), file.group(1));
					}
				} else {
					String old = r.body.getString(name.group(1));
					String value = new String(content, StandardCharsets.UTF_8);
					r.body.put(name.group(1), old == null ? value : old + "," + value);
				}
			}
			pos = next;
		}
	}

	static int indexOf(byte[] data, byte[] find, int from) {
		outer:
		for (int i = from; i <= data.length - find.length; i++) {
			for (int j = 0; j < find.length; j++) {
				if (data[i + j] != find[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static Resp json(int status, Object o) {
		return new Resp(status, "application/json; charset=UTF-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
	}

	static Resp page(int status, String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
		return new Resp(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- small helpers

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String fmt(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			b.append(String.format("%02x", x));
		}
		return b.toString();
	}

	static JSONObject find(Table t, Object id, String what) {
		JSONObject o = t.get(Integer.valueOf(String.valueOf(id).trim()));
		if (o == null) {
			throw new Fail(404, what + "不存在");
		}
		return o;
	}

	static String need(JSONObject body, String field, String what) {
		String v = body.getString(field);
		if (blank(v)) {
			throw new Fail(400, "400", "请填写" + what, obj(field, "请填写" + what));
		}
		return v.trim();
	}

	/** Filters (FILTERS and labelId as the app asks, isDelete=N unless asked), sort (+id, -updateTime; ties by id) and from/size. */
	static List<JSONObject> list(Req r, Collection<JSONObject> rows) {
		Stream<JSONObject> s = rows.stream();
		for (String k : FILTERS) {
			String v = r.q(k);
			boolean byDefault = v == null && k.equals("isDelete");
			if (byDefault) {
				v = N;
			}
			if (v == null || k.endsWith("Id") && (v.isEmpty() || v.equals("0"))) {
				continue;
			}
			String want = v;
			s = s.filter(o -> byDefault && !o.containsKey(k) || want.equals(o.getString(k)));
		}
		String label = r.q("labelId");
		if (!blank(label) && !label.equals("0")) {
			s = s.filter(o -> Arrays.asList(String.valueOf(o.getString("tagIds")).split(",")).contains(label));
		}
		String sort = r.q("sort");
		if (!blank(sort)) {
			String key = sort.replaceAll("^[-+ ]", "");
			Comparator<JSONObject> c = Comparator.<JSONObject>comparingLong(o -> o.getLongValue(key)).thenComparingLong(o -> o.getLongValue("id"));
			s = s.sorted(sort.startsWith("-") ? c.reversed() : c);
		}
		s = s.skip(r.q("from") == null ? 0 : Integer.parseInt(r.q("from")));
		return s.limit(r.q("size") == null ? Long.MAX_VALUE : Integer.parseInt(r.q("size"))).collect(Collectors.toList());
	}

	static JSONArray out(List<JSONObject> rows, java.util.function.Function<JSONObject, Object> f) {
		JSONArray a = new JSONArray();
		rows.forEach(o -> a.add(f.apply(o)));
		return a;
	}

	/** A stored picture path as the app's Portrait-JSON text; preView keeps a "u" before a "-". */
	String pic(String path) {
		String u = url(path);
		return obj("content", u, "preView", u + "-preview", "icon", u + "-icon").toJSONString();
	}

	String url(String path) {
		path = blank(path) ? DEFAULT_PIC : path;
		return path.startsWith("http") ? path : base + path;
	}

	/** What the app sends for a picture (an upload url, or the path cut from a preView) as a stored path. */
	static String picPath(String sent) {
		if (blank(sent)) {
			return null;
		}
		sent = sent.trim();
		int i = sent.indexOf("/uploads/");
		if (i < 0) {
			return sent;
		}
		String p = sent.substring(i);
		return p.contains("-") ? p.substring(0, p.indexOf('-')) : p;
	}

	static JSONArray picPaths(String sent) {
		JSONArray a = new JSONArray();
		if (!blank(sent)) {
			for (String s : sent.split(",")) {
				if (!blank(s)) {
					a.add(picPath(s));
				}
			}
		}
		return a;
	}

	JSONArray pics(JSONArray paths) {
		JSONArray a = new JSONArray();
		paths.forEach(p -> a.add(pic((String) p)));
		return a;
	}

	// ---------------------------------------------------------------- accounts

	JSONObject who(Req r) {
		JSONObject t = r.token == null ? null : tokens.get(r.token);
		return t == null || t.getLongValue("expire") < now() ? null : users.get(t.getInteger("uid"));
	}

	JSONObject me(Req r) {
		JSONObject u = who(r);
		if (u == null) {
			throw new Fail(401, "请先登录");
		}
		return u;
	}

	/** The caller, who must be the user in the path. */
	JSONObject self(Req r, int i) {
		JSONObject u = me(r);
		if (u.getIntValue("id") != r.id(i)) {
			throw new Fail(403, "只能操作自己的账号");
		}
		return u;
	}

	JSONObject byMobile(String mobile) {
		return users.values().stream().filter(u -> mobile.equals(u.getString("mobile"))).findFirst().orElse(null);
	}

	void checkCode(String mobile, String code) {
		if (blank(code) || !code.trim().equals(codes.get(mobile))) {
			throw new Fail(400, "1002", "验证码不正确", obj("mobileCode", "验证码不正确"));
		}
		codes.remove(mobile);
	}

	/**
	 * Unlike a real SMS service, which delivers the text to the phone, this stub sends nothing: it
	 * only records the message in the sms table, where lastCode can read the code back, and prints
	 * it to standard output.
	 */
	void sendSms(String mobile, String content, String code, int eventId) {
		sms.add(obj("mobile", mobile, "content", content, "code", code, "eventId", eventId, "createdTime", now()));
		System.out.println("SMS to " + mobile + ": " + content);
	}

	/** user.User: the user as shown beside posts, comments, inquiries and messages. */
	JSONObject userOut(JSONObject u) {
		return obj("id", u.getString("id"), "nickName", u.getString("nickName"), "portrait", pic(u.getString("portrait")),
				"signature", u.getString("signature"), "createdTime", u.getString("createdTime"), "updateTime", u.getString("updateTime"));
	}

	/** Member as others see it: the fields in hiddenArray are blank. */
	JSONObject summary(JSONObject u, boolean hide) {
		JSONObject o = obj("id", u.getIntValue("id"), "portrait", pic(u.getString("portrait")), "createdTime", u.getLongValue("createdTime"),
				"updateTime", u.getLongValue("updateTime"));
		List<String> hidden = hide ? Arrays.asList(String.valueOf(u.getString("hiddenArray")).split(",")) : List.of();
		for (String k : PROFILE) {
			o.put(k, hidden.contains(k) ? "" : u.getString(k));
		}
		int id = u.getIntValue("id");
		o.put("eventNum", members.values().stream().filter(m -> m.getIntValue("userId") == id && "E".equals(m.get("type")) && approved(m)).count());
		o.put("groupNum", members.values().stream().filter(m -> m.getIntValue("userId") == id && "G".equals(m.get("type")) && approved(m)).count());
		o.put("appraiseNum", String.valueOf(appraises.values().stream().filter(a -> a.getIntValue("userId") == id).count()));
		return o;
	}

	JSONObject full(JSONObject u) {
		JSONObject o = summary(u, false);
		o.put("mobile", u.getString("mobile"));
		o.put("hiddenArray", u.getString("hiddenArray") == null ? "" : u.getString("hiddenArray"));
		o.put("newMessageNum", messages.values().stream().filter(m -> m.getIntValue("toUserId") == u.getIntValue("id") && N.equals(m.get("isRead"))).count());
		return o;
	}

	// ---------------------------------------------------------------- groups, events and their members

	static String kind(Req r) {
		return r.p[0].equals("groups") ? "G" : "E";
	}

	static String prefix(String kind) {
		return kind.equals("G") ? "group" : "event";
	}

	JSONObject parent(String kind, Object id) {
		return kind.equals("G") ? find(groups, id, "群组") : find(events, id, "活动");
	}

	boolean admin(String kind, JSONObject par, JSONObject u) {
		if (u == null) {
			return false;
		}
		int id = u.getIntValue("id");
		if (par.getIntValue("ownerUserId") == id) {
			return true;
		}
		JSONObject g = kind.equals("E") ? groups.get(par.getIntValue("groupId")) : null;
		return g != null && g.getIntValue("ownerUserId") == id;
	}

	JSONObject mustAdmin(Req r, String kind, Object id) {
		JSONObject par = parent(kind, id);
		if (!admin(kind, par, me(r))) {
			throw new Fail(403, "只有管理员可以这样做");
		}
		return par;
	}

	static boolean approved(JSONObject m) {
		return Y.equals(m.get("isVerify")) && N.equals(m.get("isDelete"));
	}

	static boolean pending(JSONObject m) {
		return N.equals(m.get("isVerify")) && N.equals(m.get("isDelete"));
	}

	Stream<JSONObject> ms(String kind, int pid) {
		return members.values().stream().filter(m -> kind.equals(m.get("type")) && m.getIntValue("parentId") == pid);
	}

	JSONObject member(String kind, int pid, int uid) {
		return ms(kind, pid).filter(m -> m.getIntValue("userId") == uid).findFirst().orElse(null);
	}

	/** Makes or updates the membership; approved members of groups get the group's events' import too. */
	JSONObject putMember(String kind, int pid, int uid, String isVerify, JSONObject answers) {
		JSONObject m = member(kind, pid, uid);
		if (m == null) {
			m = members.add(obj("type", kind, "parentId", pid, "userId", uid, "categoryId", "0", "isAdmin", N, "createdTime", now()));
		}
		m.put("isVerify", isVerify);
		m.put("isDelete", N);
		m.put("updateTime", now());
		if (answers != null) {
			m.put("questions", answers.toJSONString());
		}
		return m;
	}

	JSONObject memberOut(JSONObject m) {
		JSONObject o = summary(users.get(m.getIntValue("userId")), true);
		for (String k : new String[] {"isVerify", "isDelete", "isAdmin", "questions", "categoryId", "createdTime", "updateTime"}) {
			o.put(k, m.get(k));
		}
		return o;
	}

	String areaName(JSONObject o) {
		JSONObject city = cities.get(o.getString("cityId"));
		if (city == null) {
			return "";
		}
		String child = o.getIntValue("typeId") == 1 ? "schools" : "districts";
		String childId = o.getString(o.getIntValue("typeId") == 1 ? "schoolId" : "societyId");
		for (Object c : city.getJSONArray(child)) {
			if (((JSONObject) c).getString("id").equals(childId)) {
				return city.getString("name") + " " + ((JSONObject) c).getString("name");
			}
		}
		return city.getString("name");
	}

	/** 1 报名中, 2 未开始, 3 进行中, 4 已结束, 5 已撤销. */
	static int status(JSONObject e) {
		long t = now();
		if (Y.equals(e.get("isDelete"))) {
			return 5;
		}
		if (t >= e.getLongValue("endTime")) {
			return 4;
		}
		if (t >= e.getLongValue("startTime")) {
			return 3;
		}
		return t >= e.getLongValue("enterStartTime") && t <= e.getLongValue("enterEndTime") ? 1 : 2;
	}

	/** Tells the members of each event that has just ended. */
	void finishEvents() {
		for (JSONObject e : events.values()) {
			if (!e.containsKey("finished") && status(e) == 4) {
				e.put("finished", Y);
				ms("E", e.getIntValue("id")).filter(BackendServer::approved).forEach(m -> msg(m.getIntValue("userId"), e.getIntValue("ownerUserId"),
						"event.finish", "活动已结束", obj("eventId", e.getString("id"))));
			}
		}
	}

	JSONObject eventOut(JSONObject e) {
		JSONObject o = (JSONObject) e.clone();
		int id = e.getIntValue("id");
		o.remove("finished");
		o.remove("smsFree");
		o.put("id", e.getString("id"));
		o.put("ownerUserId", e.getString("ownerUserId"));
		o.put("logo", pic(e.getString("logo")));
		o.put("link", base + "/e/" + id);
		o.put("status", status(e));
		o.put("toAreaNames", areaName(e));
		o.put("applyUserNum", ms("E", id).filter(m -> N.equals(m.get("isDelete"))).count());
		o.put("applyVerifyUserNum", ms("E", id).filter(BackendServer::approved).count());
		List<JSONObject> a = appraises.values().stream().filter(x -> x.getIntValue("eventId") == id).collect(Collectors.toList());
		o.put("appraiseNum", a.size());
		o.put("appraisePoint", a.isEmpty() ? "0" : String.format("%.1f", a.stream().mapToInt(x -> x.getIntValue("point")).average().getAsDouble()));
		o.put("inquiryNum", inquiries.values().stream().filter(i -> "E".equals(i.get("type")) && i.getIntValue("parentId") == id).count());
		return o;
	}

	JSONObject groupOut(JSONObject g, JSONObject u) {
		JSONObject o = (JSONObject) g.clone();
		int id = g.getIntValue("id");
		o.put("id", g.getString("id"));
		o.put("ownerUserId", g.getString("ownerUserId"));
		o.put("logo", pic(g.getString("logo")));
		o.put("background", pic(g.getString("logo")));
		o.put("link", base + "/g/" + id);
		o.put("address", areaName(g));
		o.put("isAdmin", String.valueOf(admin("G", g, u)));
		o.put("applyUserNum", ms("G", id).filter(m -> N.equals(m.get("isDelete"))).count());
		o.put("applyVerifyUserNum", ms("G", id).filter(BackendServer::approved).count());
		o.put("eventNum", events.values().stream().filter(e -> e.getIntValue("groupId") == id).count());
		o.put("inquiryNum", inquiries.values().stream().filter(i -> "G".equals(i.get("type")) && i.getIntValue("parentId") == id).count());
		long seen = u == null ? Long.MAX_VALUE : feedSeen.getOrDefault(u.getString("id") + ":" + id, 0L);
		o.put("newFeedsNum", quans.values().stream().filter(q -> q.getIntValue("groupId") == id && q.getLongValue("createdTime") > seen).count());
		o.put("nextEvent", events.values().stream().filter(e -> e.getIntValue("groupId") == id && N.equals(e.get("isDelete")) && e.getLongValue("startTime") > now())
				.min(Comparator.comparingLong(e -> e.getLongValue("startTime"))).map(e -> fmt(e.getLongValue("startTime")) + " " + e.getString("title")).orElse(""));
		events.values().stream().filter(e -> e.getIntValue("groupId") == id).reduce((a, b) -> b).ifPresent(e -> o.put("eventData", eventOut(e)));
		return o;
	}

	JSONObject intro(String text, String content, String shareText) {
		return obj("text", text == null ? "" : text, "content", content, "shareText", shareText, "images", new JSONArray());
	}

	static String html(String text) {
		return "<p>" + esc(text == null ? "" : text).replace("\n", "<br>") + "</p>";
	}

	String img(String path) {
		return "<p><img src=\"" + esc(url(path)) + "\" style=\"max-width:100%\"></p>";
	}

	// ---------------------------------------------------------------- messages (message center)

	/** Writes a message for the user; eventParams.name is what MessageListActivity routes on. */
	void msg(int to, int from, String name, String title, JSONObject params) {
		if (to == from || !users.containsKey(to)) {
			return;
		}
		params.put("name", name);
		params.put("fromUserId", String.valueOf(from));
		params.put("userId", String.valueOf(to));
		String type = name.contains("quan") ? "quan" : name.startsWith("group") ? "group" : "event";
		messages.add(obj("toUserId", to, "fromUserId", from, "type", type, "eventName", name, "eventTitle", title, "eventParams", params,
				"isRead", N, "createdTime", now(), "updateTime", now()));
	}

	JSONObject messageOut(JSONObject m) {
		JSONObject o = (JSONObject) m.clone();
		o.remove("type");
		o.remove("isRead");
		JSONObject p = m.getJSONObject("eventParams");
		JSONObject ref;
		String title, logo;
		if (p.containsKey("quanId")) {
			ref = quans.get(p.getInteger("quanId"));
			JSONObject g = ref == null ? null : groups.get(ref.getIntValue("groupId"));
			title = ref == null ? "" : ref.getString("title");
			logo = ref != null && !ref.getJSONArray("images").isEmpty() ? ref.getJSONArray("images").getString(0) : g == null ? null : g.getString("logo");
		} else {
			ref = p.containsKey("eventId") ? events.get(p.getInteger("eventId")) : groups.get(p.getInteger("groupId"));
			title = ref == null ? "" : ref.containsKey("title") ? ref.getString("title") : ref.getString("name");
			logo = ref == null ? null : ref.getString("logo");
		}
		String u = url(logo);
		o.put("object", obj("id", ref == null ? 0 : ref.getIntValue("id"), "title", title,
				"logo", obj("content", u, "icon", u + "-icon", "origin", u, "preview", u + "-preview")));
		JSONObject from = users.get(m.getIntValue("fromUserId"));
		o.put("user", from == null ? null : userOut(from).toJSONString());
		return o;
	}

	// ---------------------------------------------------------------- posts (quans) and comments

	JSONObject quanOut(JSONObject q) {
		JSONObject o = (JSONObject) q.clone();
		o.remove("zans");
		o.put("images", pics(q.getJSONArray("images")));
		o.put("user", userOut(users.get(q.getIntValue("userId"))));
		JSONArray zans = new JSONArray();
		q.getJSONArray("zans").forEach(id -> zans.add(userOut(users.get((Integer) id))));
		o.put("zanUserInfo", zans);
		o.put("commentNumber", comments.values().stream().filter(c -> c.getIntValue("quanId") == q.getIntValue("id")).count());
		o.put("link", base + "/g/viewQuan/" + q.getIntValue("id"));
		return o;
	}

	JSONObject commentOut(JSONObject c) {
		JSONObject o = (JSONObject) c.clone();
		o.put("images", pics(c.getJSONArray("images")));
		o.put("user", userOut(users.get(c.getIntValue("userId"))));
		JSONArray replies = new JSONArray();
		if (c.getIntValue("parentId") == 0) {
			comments.values().stream().filter(x -> x.getIntValue("parentId") == c.getIntValue("id")).forEach(x -> replies.add(commentOut(x)));
		}
		o.put("comments", replies);
		return o;
	}

	JSONObject categoryOut(JSONObject c) {
		JSONObject o = (JSONObject) c.clone();
		o.put("memberNum", String.valueOf(ms(c.getString("type"), c.getIntValue("parentId"))
				.filter(m -> c.getString("id").equals(m.getString("categoryId")) && N.equals(m.get("isDelete"))).count()));
		return o;
	}

	JSONObject inquiryOut(JSONObject i) {
		JSONObject o = (JSONObject) i.clone();
		o.put("user", userOut(users.get(i.getIntValue("userId"))));
		return o;
	}

	/** The questions of a group or event form, by the ids in its "questions" field. */
	List<JSONObject> form(JSONObject par) {
		List<JSONObject> list = new ArrayList<>();
		for (String id : String.valueOf(par.getString("questions")).split(",")) {
			if (id.trim().matches("\\d+") && questions.containsKey(Integer.valueOf(id.trim()))) {
				list.add(questions.get(Integer.valueOf(id.trim())));
			}
		}
		return list;
	}

	String questionIds(String sent) {
		if (sent == null) {
			return null;
		}
		for (String id : sent.split(",")) {
			if (!blank(id)) {
				find(questions, id, "问题");
			}
		}
		return sent.replace(" ", "");
	}

	/** An uploaded file, stored and named /uploads/<id>.<ext>. */
	String store(byte[] data, String fileName) {
		String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase() : "jpg";
		JSONObject f = files.add(obj("contentType", ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : "image/jpeg",
				"data", data, "createdTime", now()));
		f.put("name", f.getIntValue("id") + "." + ext);
		return "/uploads/" + f.getString("name");
	}

	// ---------------------------------------------------------------- routes

	void routes() {
		accounts();
		areas();
		groupsAndEvents();
		forms();
		posts();
		misc();
		pages();
	}

	void accounts() {
		on("POST", "/api/mobiles/code", r -> {
			String mobile = need(r.body, "mobile", "手机号");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			sendSms(mobile, "你的验证码是 " + code, code, 0);
			return obj("mobile", mobile);
		});
		on("POST", "/api/v1/users", r -> {
			String mobile = need(r.body, "mobile", "手机号");
			if (byMobile(mobile) != null) {
				throw new Fail(400, "1003", "该手机号已注册", obj("mobile", "该手机号已注册"));
			}
			String password = need(r.body, "password", "密码");
			checkCode(mobile, r.body.getString("mobileCode"));
			String nick = blank(r.body.getString("nickName")) ? mobile : r.body.getString("nickName").trim();
			JSONObject u = users.add(obj("mobile", mobile, "password", password, "nickName", nick, "hiddenArray", "", "applyInfo", new JSONObject(),
					"channels", new JSONArray(), "createdTime", now(), "updateTime", now()));
			return full(u);
		});
		on("POST", "/api/mobiles/password", r -> {
			String mobile = need(r.body, "mobile", "手机号");
			String password = need(r.body, "password", "密码");
			JSONObject u = byMobile(mobile);
			if (u == null) {
				throw new Fail(400, "1004", "该手机号还没有注册", obj("mobile", "该手机号还没有注册"));
			}
			checkCode(mobile, r.body.getString("mobileCode"));
			u.put("password", password);
			if (blank(u.getString("nickName")) && !blank(r.body.getString("nickName"))) {
				u.put("nickName", r.body.getString("nickName").trim());
			}
			u.put("updateTime", now());
			return obj("uid", u.getString("id"));
		});
		on("POST", "/api/token", r -> {
			JSONObject u = byMobile(need(r.body, "mobile", "手机号"));
			if (u == null || !need(r.body, "password", "密码").equals(u.getString("password"))) {
				throw new Fail(400, "1001", "手机号或密码不正确", null);
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			long expire = now() + 30L * 24 * 3600;
			tokens.put(token, obj("uid", u.getIntValue("id"), "expire", expire));
			return obj("uid", u.getString("id"), "token", token, "expire", String.valueOf(expire));
		});
		on("GET", "/api/v1/users/*", r -> {
			JSONObject u = find(users, r.p[0], "用户");
			return u == who(r) ? full(u) : summary(u, true);
		});
		on("PUT", "/api/v1/users/*", r -> {
			JSONObject u = self(r, 0);
			for (String k : PROFILE) {
				if (r.body.containsKey(k)) {
					u.put(k, r.body.getString(k));
				}
			}
			if (r.body.containsKey("hiddenArray")) {
				u.put("hiddenArray", r.body.getString("hiddenArray"));
			}
			if (!blank(r.body.getString("portrait"))) {
				u.put("portrait", picPath(r.body.getString("portrait")));
			}
			u.put("updateTime", now());
			return full(u);
		});
		on("GET", "/api/v1/users/*/summary", r -> summary(find(users, r.p[0], "用户"), true));
		on("POST", "/api/v1/users/*/channels", r -> {
			JSONArray channels = self(r, 0).getJSONArray("channels");
			String type = need(r.body, "type", "type");
			channels.removeIf(c -> type.equals(((JSONObject) c).getString("type")));
			channels.add(obj("type", type, "token", r.body.getString("token")));
			return channels;
		});
		on("DELETE", "/api/v1/users/*/channels/*", r -> {
			JSONArray channels = self(r, 0).getJSONArray("channels");
			channels.removeIf(c -> r.p[1].equals(((JSONObject) c).getString("type")));
			return channels;
		});
		on("GET", "/api/v1/users/*/apply-info", r -> self(r, 0).getJSONObject("applyInfo"));
		on("GET", "/api/v1/users/*/events", r -> {
			find(users, r.p[0], "用户");
			return out(list(r, events.values().stream().filter(e -> {
				JSONObject m = member("E", e.getIntValue("id"), r.id(0));
				return m != null && approved(m);
			}).collect(Collectors.toList())), this::eventOut);
		});
		on("GET", "/api/v1/users/*/groups", r -> {
			find(users, r.p[0], "用户");
			JSONObject u = who(r);
			return out(list(r, groups.values().stream().filter(g -> {
				JSONObject m = member("G", g.getIntValue("id"), r.id(0));
				return m != null && approved(m);
			}).collect(Collectors.toList())), g -> groupOut(g, u));
		});
	}

	void areas() {
		on("GET", "/api/v1/areas", r -> {
			JSONArray out = new JSONArray();
			for (Object p : provinces) {
				JSONArray children = new JSONArray();
				for (Object c : ((JSONObject) p).getJSONArray("children")) {
					children.add(obj("id", ((JSONObject) c).getString("id"), "name", ((JSONObject) c).getString("name")));
				}
				out.add(obj("id", ((JSONObject) p).getString("id"), "name", ((JSONObject) p).getString("name"), "children", children));
			}
			return out;
		});
		on("POST", "/api/v1/areas/location", r -> {
			if (r.body.get("latitude") == null || r.body.get("longitude") == null) {
				throw new Fail(400, "400", "没有位置", obj("latitude", "没有位置"));
			}
			double lat = r.body.getDoubleValue("latitude"), lng = r.body.getDoubleValue("longitude");
			ToDoubleFunction<JSONObject> dist = x -> Math.pow(x.getDoubleValue("latitude") - lat, 2) + Math.pow(x.getDoubleValue("longitude") - lng, 2);
			JSONObject c = cities.values().stream().min(Comparator.comparingDouble(dist)).get();
			// no city within about two degrees (a failed fix reports 4.9E-324, 4.9E-324)
			if (dist.applyAsDouble(c) > 4) {
				throw new Fail(404, "附近没有城市");
			}
			return obj("id", c.getString("id"), "name", c.getString("name"));
		});
		// a city's districts, or its schools
		on("GET", "/api/v1/areas/*(/schools)?", r -> {
			JSONObject c = cities.get(r.p[0]);
			if (c == null) {
				throw new Fail(404, "城市不存在");
			}
			return obj("id", c.getString("id"), "name", c.getString("name"), "children", c.getJSONArray(r.p[1] == null ? "districts" : "schools"));
		});
		on("GET", "/api/v1/events/labels", r -> eventLabels);
		on("GET", "/api/v1/groups/labels", r -> groupLabels);
	}

	void groupsAndEvents() {
		on("GET", "/api/v1/events", r -> out(list(r, events.values()), this::eventOut));
		on("GET", "/api/v1/events/*", r -> eventOut(find(events, r.p[0], "活动")));
		on("GET", "/api/v1/events/*/intro", r -> {
			JSONObject e = find(events, r.p[0], "活动");
			return intro(e.getString("intro"), html(e.getString("intro")),
					e.getString("title") + " " + fmt(e.getLongValue("startTime")) + " " + e.getString("endAddress"));
		});
		on("GET", "/api/v1/events/*/extra", r -> obj("id", r.p[0], "pendingMemberNum",
				ms("E", find(events, r.p[0], "活动").getIntValue("id")).filter(BackendServer::pending).count()));
		on("GET", "/api/v1/groups", r -> {
			JSONObject u = who(r);
			return out(list(r, groups.values()), g -> groupOut(g, u));
		});
		on("POST", "/api/v1/groups", r -> {
			JSONObject u = me(r);
			JSONObject g = groups.add(obj("name", need(r.body, "name", "群组名称"), "isPublic", Y, "isDelete", N, "ownerUserId", u.getIntValue("id"),
					"cityId", need(r.body, "cityId", "城市"), "createdTime", now()));
			editGroup(g, r.body);
			putMember("G", g.getIntValue("id"), u.getIntValue("id"), Y, null).put("isAdmin", Y);
			return groupOut(g, u);
		});
		on("GET", "/api/v1/groups/*", r -> groupOut(find(groups, r.p[0], "群组"), who(r)));
		on("PUT", "/api/v1/groups/*", r -> {
			JSONObject g = mustAdmin(r, "G", r.p[0]);
			editGroup(g, r.body);
			return groupOut(g, who(r));
		});
		on("GET", "/api/v1/groups/*/intro", r -> {
			JSONObject g = find(groups, r.p[0], "群组");
			return intro(g.getString("intro"), html(g.getString("intro")), g.getString("name") + " " + g.getString("intro"));
		});
		on("GET", "/api/v1/groups/*/extra", r -> {
			JSONObject g = groupOut(find(groups, r.p[0], "群组"), who(r));
			int id = r.id(0);
			JSONObject o = obj("id", r.p[0], "pendingMemberNum", ms("G", id).filter(BackendServer::pending).count(),
					"notRevertNum", inquiries.values().stream().filter(i -> "G".equals(i.get("type")) && i.getIntValue("parentId") == id && N.equals(i.get("isRevert"))).count());
			for (String k : new String[] {"newFeedsNum", "inquiryNum", "eventNum", "applyUserNum", "applyVerifyUserNum", "nextEvent", "address"}) {
				o.put(k, g.getString(k));
			}
			o.put("eventData", g.containsKey("eventData") ? g.getJSONObject("eventData").toJSONString() : null);
			return o;
		});
		on("GET", "/api/v1/groups/*/events", r -> {
			int id = find(groups, r.p[0], "群组").getIntValue("id");
			return out(list(r, events.values().stream().filter(e -> e.getIntValue("groupId") == id).collect(Collectors.toList())), this::eventOut);
		});

		// members of a group or an event; member ids in paths are user ids
		on("GET", "/api/v1/(groups|events)/*/members", r -> {
			String kind = kind(r);
			JSONObject par = Y.equals(r.q("isVerify")) ? parent(kind, r.p[1]) : mustAdmin(r, kind, r.p[1]);
			// without isVerify, the approved members
			return out(list(r, ms(kind, par.getIntValue("id")).filter(m -> r.q("isVerify") != null || Y.equals(m.get("isVerify")))
					.collect(Collectors.toList())), this::memberOut);
		});
		on("POST", "/api/v1/(groups|events)/*/members", r -> {
			String kind = kind(r);
			JSONObject par = parent(kind, r.p[1]), u = me(r);
			int pid = par.getIntValue("id");
			if (kind.equals("E") && status(par) != 1) {
				throw new Fail(400, "活动现在不能报名");
			}
			if (kind.equals("E") && par.getIntValue("peopleType") == 2 && ms("E", pid).filter(BackendServer::approved).count() >= par.getIntValue("maxPeopleNumber")) {
				throw new Fail(400, "报名人数已满");
			}
			// every question of an event's form must be answered (a checkbox by at least one box)
			for (JSONObject q : kind.equals("E") ? form(par) : List.<JSONObject>of()) {
				Object a = r.body.get(q.getString("title"));
				if (a == null || blank(String.valueOf(a)) || a instanceof JSONArray && ((JSONArray) a).isEmpty()) {
					throw new Fail(400, "400", "请填写" + q.getString("title"), null);
				}
			}
			JSONObject old = member(kind, pid, u.getIntValue("id"));
			boolean check = Y.equals(par.getString("isVerify")) && (old == null || !approved(old));
			putMember(kind, pid, u.getIntValue("id"), check ? N : Y, r.body);
			u.getJSONObject("applyInfo").putAll(r.body);
			msg(par.getIntValue("ownerUserId"), u.getIntValue("id"), prefix(kind) + ".user.join", check ? "申请加入" : "加入了",
					obj(prefix(kind) + "Id", par.getString("id"), "needCheck", check));
			return json(check ? 202 : 201, obj("isVerify", check ? N : Y));
		});
		on("PUT", "/api/v1/(groups|events)/*/members", r -> {
			String kind = kind(r);
			JSONObject par = mustAdmin(r, kind, r.p[1]), u = me(r);
			String mobile = need(r.body, MOBILE_TITLE, MOBILE_TITLE);
			JSONObject who = byMobile(mobile);
			if (who == null) {
				String name = r.body.getString(NAME_TITLE);
				who = users.add(obj("mobile", mobile, "nickName", blank(name) ? mobile : name.trim(), "name", name, "hiddenArray", "",
						"applyInfo", new JSONObject(), "channels", new JSONArray(), "createdTime", now(), "updateTime", now()));
			}
			putMember(kind, par.getIntValue("id"), who.getIntValue("id"), Y, r.body);
			msg(who.getIntValue("id"), u.getIntValue("id"), prefix(kind) + ".user.import", "把你加入了",
					obj(prefix(kind) + "Id", par.getString("id")));
			return memberOut(member(kind, par.getIntValue("id"), who.getIntValue("id")));
		});
		on("DELETE", "/api/v1/(groups|events)/*/members", r -> {
			String kind = kind(r);
			JSONObject par = parent(kind, r.p[1]), u = me(r);
			JSONObject m = member(kind, par.getIntValue("id"), u.getIntValue("id"));
			if (m == null) {
				throw new Fail(404, "你不是成员");
			}
			members.remove(m.getIntValue("id"));
			System.out.println("user " + u.getString("id") + " left " + prefix(kind) + " " + par.getString("id")
					+ (blank(r.q("content")) ? "" : ": " + r.q("content")));
			if (kind.equals("G")) {
				msg(par.getIntValue("ownerUserId"), u.getIntValue("id"), "group.user.quit", "退出了", obj("groupId", par.getString("id")));
			}
			return null;
		});
		on("GET", "/api/v1/(groups|events)/*/members/*", r -> {
			String kind = kind(r);
			JSONObject par = parent(kind, r.p[1]);
			// a visitor who is not logged in asks for user "null": not a member
			JSONObject m = r.p[2].matches("\\d+") ? member(kind, par.getIntValue("id"), r.id(2)) : null;
			return m == null ? obj("isVerify", N, "isAdmin", N) : obj("id", r.p[2], "isVerify", approved(m) ? Y : N, "isDelete", m.get("isDelete"),
					"isAdmin", admin(kind, par, users.get(r.id(2))) ? Y : N, "createdTime", m.get("createdTime"), "updateTime", m.get("updateTime"));
		});
		on("POST", "/api/v1/(groups|events)/*/members/*", r -> {
			String kind = kind(r);
			JSONObject par = mustAdmin(r, kind, r.p[1]);
			JSONObject m = member(kind, par.getIntValue("id"), r.id(2));
			if (m == null) {
				throw new Fail(404, "没有这个申请");
			}
			putMember(kind, par.getIntValue("id"), r.id(2), Y, null);
			msg(r.id(2), me(r).getIntValue("id"), prefix(kind) + ".user.approve", "通过了你的申请", obj(prefix(kind) + "Id", par.getString("id")));
			return memberOut(m);
		});
		on("DELETE", "/api/v1/(groups|events)/*/members/*", r -> {
			String kind = kind(r);
			JSONObject par = mustAdmin(r, kind, r.p[1]);
			JSONObject m = member(kind, par.getIntValue("id"), r.id(2));
			if (m == null) {
				throw new Fail(404, "没有这个成员");
			}
			if (pending(m)) {
				m.put("isDelete", Y);
				m.put("updateTime", now());
				msg(r.id(2), me(r).getIntValue("id"), prefix(kind) + ".user.disapprove", "拒绝了你的申请", obj(prefix(kind) + "Id", par.getString("id")));
			} else {
				members.remove(m.getIntValue("id"));
			}
			return null;
		});
		on("PUT", "/api/v1/events/*/members/*", r -> {
			JSONObject e = mustAdmin(r, "E", r.p[0]);
			int eid = e.getIntValue("id"), gid = e.getIntValue("groupId");
			JSONArray added = new JSONArray();
			for (String id : r.p[1].split(",")) {
				JSONObject gm = blank(id) ? null : member("G", gid, Integer.parseInt(id.trim()));
				if (gm != null && approved(gm)) {
					putMember("E", eid, gm.getIntValue("userId"), Y, JSON.parseObject(gm.getString("questions")));
					msg(gm.getIntValue("userId"), me(r).getIntValue("id"), "event.user.import", "把你加入了", obj("eventId", e.getString("id")));
					added.add(gm.getIntValue("userId"));
				}
			}
			return added;
		});

		on("GET", "/api/v1/(groups|events)/*/questions", r -> {
			List<JSONObject> list = form(parent(kind(r), r.p[1]));
			if (Y.equals(r.q("import"))) {
				for (int id : new int[] {3, 1}) {
					if (list.stream().noneMatch(q -> q.getString("title").equals(questions.get(id).getString("title")))) {
						list.add(0, questions.get(id));
					}
				}
			}
			return list;
		});
		on("GET", "/api/v1/(groups|events)/*/inquiries", r -> {
			String kind = kind(r);
			int pid = parent(kind, r.p[1]).getIntValue("id");
			return out(list(r, inquiries.values().stream().filter(i -> kind.equals(i.get("type")) && i.getIntValue("parentId") == pid)
					.collect(Collectors.toList())), this::inquiryOut);
		});
		on("GET", "/api/v1/(groups|events)/*/categories", r -> {
			String kind = kind(r);
			int pid = parent(kind, r.p[1]).getIntValue("id");
			return out(list(r, categories.values().stream().filter(c -> kind.equals(c.get("type")) && c.getIntValue("parentId") == pid)
					.collect(Collectors.toList())), this::categoryOut);
		});

		on("GET", "/api/v1/events/*/appraises", r -> {
			int eid = find(events, r.p[0], "活动").getIntValue("id");
			return out(list(r, appraises.values().stream().filter(a -> a.getIntValue("eventId") == eid).collect(Collectors.toList())), a -> {
				JSONObject o = (JSONObject) a.clone();
				if (Y.equals(a.get("isAnonymity"))) {
					o.remove("userId");
				} else {
					o.put("user", summary(users.get(a.getIntValue("userId")), true));
				}
				return o;
			});
		});
		on("POST", "/api/v1/events/*/appraises", r -> {
			JSONObject e = find(events, r.p[0], "活动"), u = me(r);
			int eid = e.getIntValue("id"), uid = u.getIntValue("id");
			JSONObject m = member("E", eid, uid);
			if (m == null || !approved(m)) {
				throw new Fail(403, "只有活动成员可以评价");
			}
			if (appraises.values().stream().anyMatch(a -> a.getIntValue("eventId") == eid && a.getIntValue("userId") == uid)) {
				throw new Fail(400, "你已经评价过了");
			}
			return appraises.add(obj("eventId", eid, "parentId", eid, "userId", uid, "toUserId", e.getIntValue("ownerUserId"), "type", 0,
					"point", Math.round(r.body.getFloatValue("point")), "comment", r.body.getString("comment"),
					"isAnonymity", Y.equals(r.body.getString("isAnonymity")) ? Y : N, "isVerify", Y, "createdTime", now()));
		});
		on("GET", "/api/v1/events/*/sms-remain", r -> obj("freeCount", mustAdmin(r, "E", r.p[0]).getString("smsFree")));
		on("PUT", "/api/v1/events/*/sms", r -> sendEventSms(r, null));
		on("PUT", "/api/v1/events/*/sms/*", r -> sendEventSms(r, Arrays.asList(r.p[1].split(","))));
	}

	void editGroup(JSONObject g, JSONObject b) {
		for (String k : new String[] {"name", "intro", "tagIds"}) {
			if (b.containsKey(k)) {
				g.put(k, b.getString(k));
			}
		}
		if (b.containsKey("isVerify")) {
			g.put("isVerify", Y.equals(b.getString("isVerify")) ? Y : N);
		}
		g.putIfAbsent("isVerify", N);
		if (b.containsKey("questions")) {
			g.put("questions", questionIds(b.getString("questions")));
		}
		if (!blank(b.getString("logo"))) {
			g.put("logo", picPath(b.getString("logo")));
		}
		if (b.containsKey("typeId")) {
			int type = b.getIntValue("typeId");
			g.put("typeId", type);
			g.put("schoolId", type == 1 ? need(b, "schoolId", "学校") : null);
			g.put("societyId", type == 2 ? b.getIntValue("societyId") : 0);
		}
		g.put("updateTime", now());
	}

	Object sendEventSms(Req r, List<String> userIds) {
		JSONObject e = mustAdmin(r, "E", r.p[0]);
		String content = need(r.body, "content", "短信内容");
		List<JSONObject> to = ms("E", e.getIntValue("id")).filter(BackendServer::approved)
				.filter(m -> userIds == null || userIds.contains(m.getString("userId")))
				.map(m -> users.get(m.getIntValue("userId"))).filter(u -> !blank(u.getString("mobile"))).collect(Collectors.toList());
		if (to.isEmpty()) {
			throw new Fail(400, "没有可以接收短信的成员");
		}
		if (to.size() > e.getIntValue("smsFree")) {
			throw new Fail(400, "免费短信不够了");
		}
		to.forEach(u -> sendSms(u.getString("mobile"), "【" + e.getString("title") + "】" + content, null, e.getIntValue("id")));
		e.put("smsFree", e.getIntValue("smsFree") - to.size());
		return obj("freeCount", e.getString("smsFree"));
	}

	void forms() {
		on("POST", "/api/v1/categories", r -> {
			String kind = need(r.body, "type", "type");
			JSONObject par = mustAdmin(r, kind, need(r.body, "parentId", "parentId"));
			return categoryOut(categories.add(obj("type", kind, "parentId", par.getString("id"), "name", need(r.body, "name", "分组名称"),
					"createdTime", now(), "updateTime", now())));
		});
		on("GET", "/api/v1/categories/*", r -> {
			JSONObject c = categoryOut(find(categories, r.p[0], "分组"));
			return obj("id", c.get("id"), "name", c.get("name"), "memberNum", c.get("memberNum"));
		});
		on("PUT", "/api/v1/categories/*", r -> {
			JSONObject c = find(categories, r.p[0], "分组");
			mustAdmin(r, c.getString("type"), c.get("parentId"));
			c.put("name", need(r.body, "name", "分组名称"));
			c.put("updateTime", now());
			return categoryOut(c);
		});
		on("DELETE", "/api/v1/categories/*", r -> {
			JSONObject c = find(categories, r.p[0], "分组");
			mustAdmin(r, c.getString("type"), c.get("parentId"));
			ms(c.getString("type"), c.getIntValue("parentId")).filter(m -> c.getString("id").equals(m.getString("categoryId"))).forEach(m -> m.put("categoryId", "0"));
			categories.remove(c.getIntValue("id"));
			return null;
		});
		on("GET", "/api/v1/categories/*/users", r -> {
			JSONObject c = find(categories, r.p[0], "分组");
			return out(list(r, ms(c.getString("type"), c.getIntValue("parentId")).filter(m -> c.getString("id").equals(m.getString("categoryId")))
					.collect(Collectors.toList())), this::memberOut);
		});
		on("POST", "/api/v1/categories/*/users/*", r -> {
			JSONObject c = find(categories, r.p[0], "分组");
			mustAdmin(r, c.getString("type"), c.get("parentId"));
			JSONObject m = member(c.getString("type"), c.getIntValue("parentId"), r.id(1));
			if (m == null) {
				throw new Fail(404, "没有这个成员");
			}
			m.put("categoryId", c.getString("id"));
			return memberOut(m);
		});

		on("POST", "/api/v1/inquiries", r -> {
			JSONObject u = me(r);
			String kind = need(r.body, "type", "type");
			JSONObject par = parent(kind, need(r.body, "parentId", "parentId"));
			JSONObject i = inquiries.add(obj("type", kind, "parentId", par.getString("id"), "userId", u.getString("id"),
					"question", need(r.body, "question", "问题"), "revert", "", "isRevert", N, "revertUserId", "", "isDelete", N,
					"createdTime", now(), "updateTime", now()));
			msg(par.getIntValue("ownerUserId"), u.getIntValue("id"), prefix(kind) + ".inquiry.post", "咨询了",
					obj(prefix(kind) + "Id", par.getString("id"), "inquiryId", i.getString("id")));
			return inquiryOut(i);
		});
		on("PUT", "/api/v1/inquiries/*", r -> {
			JSONObject i = find(inquiries, r.p[0], "咨询");
			JSONObject par = mustAdmin(r, i.getString("type"), i.get("parentId")), u = me(r);
			i.put("revert", need(r.body, "revert", "回复"));
			i.put("isRevert", Y);
			i.put("revertUserId", u.getString("id"));
			i.put("updateTime", now());
			msg(i.getIntValue("userId"), u.getIntValue("id"), prefix(i.getString("type")) + ".inquiry.revert", "回复了你的咨询",
					obj(prefix(i.getString("type")) + "Id", par.getString("id"), "inquiryId", i.getString("id")));
			return inquiryOut(i);
		});

		on("GET", "/api/v1/questions/defaults", r -> {
			JSONArray a = new JSONArray();
			questions.values().stream().filter(q -> q.getIntValue("channelType") == 1)
					.forEach(q -> a.add(obj("title", q.get("title"), "widgetType", q.get("widgetType"), "data", q.get("data"))));
			return a;
		});
		on("POST", "/api/v1/questions", r -> questions.add(obj("title", need(r.body, "title", "标题"), "widgetType", need(r.body, "widgetType", "类型"),
				"data", r.body.getJSONArray("data") == null ? new JSONArray() : r.body.getJSONArray("data"),
				"channelType", r.body.containsKey("channelType") ? r.body.getIntValue("channelType") : 2,
				"userId", me(r).getIntValue("id"), "parentId", 0, "isDelete", N, "createdTime", now(), "updateTime", now())));
		on("PUT", "/api/v1/questions/*", r -> {
			JSONObject q = find(questions, r.p[0], "问题");
			if (q.getIntValue("userId") != me(r).getIntValue("id")) {
				throw new Fail(403, "只能修改自己的问题");
			}
			q.put("title", need(r.body, "title", "标题"));
			q.put("widgetType", need(r.body, "widgetType", "类型"));
			q.put("data", r.body.getJSONArray("data") == null ? new JSONArray() : r.body.getJSONArray("data"));
			q.put("updateTime", now());
			return q;
		});
	}

	void posts() {
		on("GET", "/api/v1/groups/*/quans", r -> {
			JSONObject g = find(groups, r.p[0], "群组"), u = who(r);
			int gid = g.getIntValue("id");
			if (u != null && (r.q("from") == null || r.q("from").equals("0"))) {
				feedSeen.put(u.getString("id") + ":" + gid, now());
			}
			return out(list(r, quans.values().stream().filter(q -> q.getIntValue("groupId") == gid).collect(Collectors.toList())), this::quanOut);
		});
		on("POST", "/api/v1/groups/*/quans", r -> {
			JSONObject g = find(groups, r.p[0], "群组"), u = me(r);
			int gid = g.getIntValue("id"), uid = u.getIntValue("id");
			JSONObject m = member("G", gid, uid);
			if (m == null || !approved(m)) {
				throw new Fail(403, "只有群组成员可以发帖");
			}
			if (blank(r.body.getString("title")) && blank(r.body.getString("content"))) {
				throw new Fail(400, "400", "请填写内容", obj("content", "请填写内容"));
			}
			JSONObject q = quans.add(obj("groupId", gid, "cityId", g.getIntValue("cityId"), "typeId", g.getIntValue("typeId"),
					"schoolId", g.getIntValue("schoolId"), "societyId", g.getIntValue("societyId"), "eventId", 0, "userId", uid,
					"title", r.body.getString("title"), "content", r.body.getString("content"), "images", picPaths(r.body.getString("images")),
					"zans", new JSONArray(), "isVerify", Y, "isDelete", N, "isDing", N, "isJing", N, "isPublic", g.getString("isPublic"),
					"createdTime", now(), "updateTime", now()));
			ms("G", gid).filter(BackendServer::approved).forEach(x -> msg(x.getIntValue("userId"), uid, "group.quan.create", "发了新帖",
					obj("groupId", g.getString("id"), "quanId", q.getString("id"))));
			return quanOut(q);
		});
		on("GET", "/api/v1/quans/*", r -> quanOut(find(quans, r.p[0], "帖子")));
		on("DELETE", "/api/v1/quans/*", r -> {
			JSONObject q = find(quans, r.p[0], "帖子"), u = me(r);
			if (q.getIntValue("userId") != u.getIntValue("id") && !admin("G", groups.get(q.getIntValue("groupId")), u)) {
				throw new Fail(403, "只能删除自己的帖子");
			}
			quans.remove(q.getIntValue("id"));
			comments.values().removeIf(c -> c.getIntValue("quanId") == q.getIntValue("id"));
			return null;
		});
		on("GET", "/api/v1/quans/*/intro", r -> {
			JSONObject q = find(quans, r.p[0], "帖子");
			StringBuilder content = new StringBuilder(html(q.getString("content")));
			q.getJSONArray("images").forEach(p -> content.append(img((String) p)));
			JSONObject o = intro(q.getString("content"), content.toString(), q.getString("title"));
			o.put("images", pics(q.getJSONArray("images")));
			return o;
		});
		on("GET", "/api/v1/quans/*/comments", r -> {
			int qid = find(quans, r.p[0], "帖子").getIntValue("id");
			return out(list(r, comments.values().stream().filter(c -> c.getIntValue("quanId") == qid && c.getIntValue("parentId") == 0)
					.collect(Collectors.toList())), this::commentOut);
		});
		on("POST", "/api/v1/quans/*/comments", r -> {
			JSONObject q = find(quans, r.p[0], "帖子"), u = me(r);
			JSONObject c = comments.add(obj("quanId", q.getIntValue("id"), "parentId", 0, "quoteId", 0, "parentType", "quan", "userId", u.getIntValue("id"),
					"comment", need(r.body, "comment", "回复内容"), "images", picPaths(r.body.getString("images")), "createdTime", now(), "updateTime", now()));
			msg(q.getIntValue("userId"), u.getIntValue("id"), "group.quan.reply", "回复了你的帖子",
					obj("groupId", q.getString("groupId"), "quanId", q.getString("id"), "replyId", c.getString("id")));
			return commentOut(c);
		});
		on("POST", "/api/v1/quans/*/zans", r -> {
			JSONObject q = find(quans, r.p[0], "帖子"), u = me(r);
			if (!q.getJSONArray("zans").contains(u.getIntValue("id"))) {
				q.getJSONArray("zans").add(u.getIntValue("id"));
				msg(q.getIntValue("userId"), u.getIntValue("id"), "group.quan.zan", "赞了你的帖子", obj("groupId", q.getString("groupId"), "quanId", q.getString("id")));
			}
			return quanOut(q);
		});
		on("DELETE", "/api/v1/quans/*/zans", r -> {
			JSONObject q = find(quans, r.p[0], "帖子");
			q.getJSONArray("zans").remove(me(r).getInteger("id"));
			return quanOut(q);
		});
		on("GET", "/api/v1/comments/*", r -> commentOut(find(comments, r.p[0], "评论")));
		on("POST", "/api/v1/comments/*/comments", r -> {
			JSONObject top = find(comments, r.p[0], "评论"), u = me(r);
			if (top.getIntValue("parentId") != 0) {
				top = comments.get(top.getIntValue("parentId"));
			}
			JSONObject quoted = r.body.getIntValue("quoteId") > 0 ? find(comments, r.body.getString("quoteId"), "评论") : top;
			JSONObject c = comments.add(obj("quanId", top.getIntValue("quanId"), "parentId", top.getIntValue("id"), "quoteId", r.body.getIntValue("quoteId"),
					"parentType", "quan", "userId", u.getIntValue("id"), "comment", need(r.body, "comment", "回复内容"), "images", new JSONArray(),
					"createdTime", now(), "updateTime", now()));
			msg(quoted.getIntValue("userId"), u.getIntValue("id"), "quan.comment.reply", "回复了你的评论",
					obj("quanId", top.getString("quanId"), "commentId", top.getString("id"), "replyId", c.getString("id")));
			return commentOut(c);
		});
		on("DELETE", "/api/v1/comments/*", r -> {
			JSONObject c = find(comments, r.p[0], "评论"), u = me(r);
			JSONObject q = quans.get(c.getIntValue("quanId"));
			if (c.getIntValue("userId") != u.getIntValue("id") && !admin("G", groups.get(q.getIntValue("groupId")), u)) {
				throw new Fail(403, "只能删除自己的评论");
			}
			comments.values().removeIf(x -> x == c || x.getIntValue("parentId") == c.getIntValue("id"));
			return null;
		});
	}

	void misc() {
		on("GET", "/api/pics/upyun", r -> {
			me(r);
			String policy = Base64.getEncoder().encodeToString(obj("expiration", now() + 1800).toJSONString().getBytes(StandardCharsets.UTF_8));
			return obj("url", base + "/api/pics/upload", "params", obj("policy", policy, "signature", md5(policy + "&" + secret)));
		});
		on("POST", "/api/pics/upload", r -> {
			String policy = r.body.getString("policy");
			if (blank(policy) || !md5(policy + "&" + secret).equals(r.body.getString("signature"))
					|| JSON.parseObject(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getLongValue("expiration") < now()) {
				throw new Fail(403, "上传签名无效");
			}
			if (!r.files.containsKey("file")) {
				throw new Fail(400, "400", "没有文件", obj("file", "没有文件"));
			}
			return obj("url", base + store(r.files.get("file"), r.fileNames.get("file")));
		});
		on("GET", "/uploads/*", r -> {
			String name = r.p[0].replaceAll("-.*", "");
			JSONObject f = files.values().stream().filter(x -> name.equals(x.getString("name"))).findFirst().orElseThrow(() -> new Fail(404, "文件不存在"));
			return new Resp(200, f.getString("contentType"), f.getBytes("data"));
		});
		on("GET", "/api/v1/msg-center", r -> {
			int uid = me(r).getIntValue("id");
			List<JSONObject> page = list(r, messages.values().stream().filter(m -> m.getIntValue("toUserId") == uid
					&& (r.q("type") == null || r.q("type").equals(m.getString("type")))).collect(Collectors.toList()));
			JSONArray a = out(page, this::messageOut);
			page.forEach(m -> m.put("isRead", Y));
			return a;
		});
		on("GET", "/api/v1/msg-center/extra", r -> {
			int uid = me(r).getIntValue("id");
			JSONObject o = obj("msgEventNum", 0, "msgGroupNum", 0, "msgQuanNum", 0, "msgVoteNum", 0);
			messages.values().stream().filter(m -> m.getIntValue("toUserId") == uid && N.equals(m.get("isRead"))).forEach(m -> {
				String k = "msg" + Character.toUpperCase(m.getString("type").charAt(0)) + m.getString("type").substring(1) + "Num";
				o.put(k, o.getIntValue(k) + 1);
			});
			return o;
		});
		on("GET", "/api/versions/latest", r -> obj("needUpdate", Boolean.getBoolean("backend.needUpdate"),
				"link", System.getProperty("backend.updateLink", ""), "version", System.getProperty("backend.version", "1.0")));
		on("POST", "/api/v1/logs", r -> {
			JSONObject log = logs.add((JSONObject) r.body.clone());
			System.out.println("log " + log.getString("id") + " " + log.getString("logType") + ": "
					+ String.valueOf(log.getString("logContent")).split("\n")[0]);
			return obj("id", log.get("id"));
		});
	}

	// ---------------------------------------------------------------- web pages

	static String opt(Object value, String label, boolean selected) {
		return "<option value=\"" + esc(String.valueOf(value)) + "\"" + (selected ? " selected" : "") + ">" + esc(label) + "</option>";
	}

	static String row(String label, String input) {
		return "<p><label>" + esc(label) + "<br>" + input + "</label></p>";
	}

	String areaSelect(String name, String child) {
		StringBuilder b = new StringBuilder("<select name=\"" + name + "\">" + opt("", "-", false));
		for (JSONObject c : cities.values()) {
			b.append("<optgroup label=\"").append(esc(c.getString("name"))).append("\">");
			c.getJSONArray(child).forEach(x -> b.append(opt(((JSONObject) x).get("id"), ((JSONObject) x).getString("name"), false)));
			b.append("</optgroup>");
		}
		return b.append("</select>").toString();
	}

	static long time(JSONObject b, String field, String what) {
		try {
			return LocalDateTime.parse(need(b, field, what)).atZone(ZoneId.systemDefault()).toEpochSecond();
		} catch (java.time.format.DateTimeParseException e) {
			throw new Fail(400, what + "格式不对");
		}
	}

	void pages() {
		on("GET", "/e/create", r -> {
			JSONObject u = me(r);
			StringBuilder groupOptions = new StringBuilder(opt(0, "个人活动", true));
			groups.values().stream().filter(g -> admin("G", g, u)).forEach(g -> groupOptions.append(opt(g.get("id"), g.getString("name"), false)));
			StringBuilder cityOptions = new StringBuilder();
			cities.values().forEach(c -> cityOptions.append(opt(c.get("id"), c.getString("name"), c.getString("id").equals("29"))));
			StringBuilder labels = new StringBuilder(), forms = new StringBuilder();
			eventLabels.forEach(l -> labels.append("<label><input type=\"checkbox\" name=\"tagIds\" value=\"").append(((JSONObject) l).get("id"))
					.append("\">").append(esc(((JSONObject) l).getString("name"))).append("</label> "));
			questions.values().stream().filter(q -> q.getIntValue("channelType") == 1).forEach(q -> forms.append("<label><input type=\"checkbox\" name=\"questions\" value=\"")
					.append(q.get("id")).append("\">").append(esc(q.getString("title"))).append("</label> "));
			return page(200, "创建活动", "<form method=\"post\" enctype=\"multipart/form-data\" action=\"/e/create/?_token=" + esc(r.token) + "\">"
					+ row("活动名称", "<input name=\"title\">")
					+ row("所属群组", "<select name=\"groupId\">" + groupOptions + "</select>")
					+ row("活动图片", "<input type=\"file\" name=\"logo\" accept=\"image/*\">")
					+ row("报名开始", "<input type=\"datetime-local\" name=\"enterStartTime\">")
					+ row("报名截止", "<input type=\"datetime-local\" name=\"enterEndTime\">")
					+ row("活动开始", "<input type=\"datetime-local\" name=\"startTime\">")
					+ row("活动结束", "<input type=\"datetime-local\" name=\"endTime\">")
					+ row("城市", "<select name=\"cityId\">" + cityOptions + "</select>")
					+ row("类型", "<select name=\"typeId\">" + opt(2, "社会活动", true) + opt(1, "校园活动", false) + "</select>")
					+ row("区域（社会活动）", areaSelect("societyId", "districts"))
					+ row("学校（校园活动）", areaSelect("schoolId", "schools"))
					+ row("地点", "<input name=\"endAddress\">")
					+ row("费用", "<select name=\"costType\">" + opt("free", "免费", true) + opt("aa", "AA制", false) + opt("quota", "定额", false)
							+ "</select> <input name=\"costNumber\" placeholder=\"定额金额\">")
					+ row("人数", "<select name=\"peopleType\">" + opt(1, "不限", true) + opt(2, "限制", false)
							+ "</select> <input name=\"maxPeopleNumber\" placeholder=\"人数上限\">")
					+ "<p>标签<br>" + labels + "</p>"
					+ "<p><label><input type=\"checkbox\" name=\"isVerify\" value=\"Y\">报名需要审核</label></p>"
					+ "<p>报名表<br>" + forms + "</p>"
					+ row("活动介绍", "<textarea name=\"intro\" rows=\"5\"></textarea>")
					+ "<p><button type=\"submit\">创建活动</button></p></form>");
		});
		on("POST", "/e/create", r -> {
			JSONObject u = me(r), b = r.body;
			int gid = b.getIntValue("groupId");
			if (gid != 0 && !admin("G", find(groups, gid, "群组"), u)) {
				throw new Fail(403, "只能在自己管理的群组里创建活动");
			}
			JSONObject city = cities.get(need(b, "cityId", "城市"));
			int type = b.getIntValue("typeId") == 1 ? 1 : 2;
			String childId = need(b, type == 1 ? "schoolId" : "societyId", type == 1 ? "学校" : "区域");
			if (city == null || city.getJSONArray(type == 1 ? "schools" : "districts").stream().noneMatch(x -> ((JSONObject) x).getString("id").equals(childId))) {
				throw new Fail(400, (type == 1 ? "学校" : "区域") + "不在所选城市");
			}
			JSONObject e = obj("title", need(b, "title", "活动名称"), "groupId", gid, "type", gid == 0 ? "individual" : "group", "ownerUserId", u.getIntValue("id"),
					"cityId", city.getIntValue("id"), "typeId", type, "schoolId", type == 1 ? Integer.parseInt(childId) : 0,
					"societyId", type == 2 ? Integer.parseInt(childId) : 0, "tagIds", b.getString("tagIds") == null ? "" : b.getString("tagIds"),
					"enterStartTime", time(b, "enterStartTime", "报名开始时间"), "enterEndTime", time(b, "enterEndTime", "报名截止时间"),
					"startTime", time(b, "startTime", "活动开始时间"), "endTime", time(b, "endTime", "活动结束时间"),
					"endAddress", need(b, "endAddress", "地点"), "costType", b.getString("costType") == null ? "free" : b.getString("costType"),
					"costNumber", b.getString("costNumber"), "peopleType", b.getIntValue("peopleType") == 2 ? 2 : 1,
					"maxPeopleNumber", b.getIntValue("maxPeopleNumber"), "isVerify", Y.equals(b.getString("isVerify")) ? Y : N,
					"questions", questionIds(b.getString("questions") == null ? "" : b.getString("questions")), "intro", b.getString("intro"),
					"logo", r.files.containsKey("logo") ? store(r.files.get("logo"), r.fileNames.get("logo")) : gid == 0 ? null : groups.get(gid).getString("logo"),
					"smsFree", Integer.getInteger("backend.smsFree", 100), "isDelete", N, "createdTime", now(), "updateTime", now());
			if (e.getLongValue("enterStartTime") > e.getLongValue("enterEndTime") || e.getLongValue("startTime") >= e.getLongValue("endTime")) {
				throw new Fail(400, "时间先后不对");
			}
			if (e.getIntValue("peopleType") == 2 && e.getIntValue("maxPeopleNumber") <= 0) {
				throw new Fail(400, "请填写人数上限");
			}
			events.add(e);
			putMember("E", e.getIntValue("id"), u.getIntValue("id"), Y, null).put("isAdmin", Y);
			if (gid != 0) {
				ms("G", gid).filter(BackendServer::approved).forEach(m -> msg(m.getIntValue("userId"), u.getIntValue("id"), "event.create", "发起了活动",
						obj("groupId", String.valueOf(gid), "eventId", e.getString("id"))));
			}
			return page(200, "活动已创建", "<p><a href=\"/e/" + e.get("id") + "\">" + esc(e.getString("title")) + "</a></p>");
		});
		on("GET", "/e/*", r -> {
			JSONObject found = find(events, r.p[0], "活动"), e = eventOut(found);
			JSONObject g = groups.get(e.getIntValue("groupId"));
			return page(200, e.getString("title"), img(found.getString("logo"))
					+ "<p>" + new String[] {"", "报名中", "未开始", "进行中", "已结束", "已撤销"}[e.getIntValue("status")] + "</p>"
					+ "<p>时间：" + fmt(e.getLongValue("startTime")) + " ~ " + fmt(e.getLongValue("endTime")) + "</p>"
					+ "<p>地点：" + esc(e.getString("toAreaNames")) + " " + esc(e.getString("endAddress")) + "</p>"
					+ "<p>报名：" + e.get("applyVerifyUserNum") + (e.getIntValue("peopleType") == 2 ? "/" + e.get("maxPeopleNumber") : "") + "人</p>"
					+ (g == null ? "" : "<p>群组：<a href=\"/g/" + g.get("id") + "\">" + esc(g.getString("name")) + "</a></p>") + html(e.getString("intro")));
		});
		on("GET", "/g/*", r -> {
			JSONObject found = find(groups, r.p[0], "群组"), g = groupOut(found, null);
			StringBuilder list = new StringBuilder();
			events.values().stream().filter(e -> e.getIntValue("groupId") == g.getIntValue("id"))
					.forEach(e -> list.append("<li><a href=\"/e/").append(e.get("id")).append("\">").append(esc(e.getString("title"))).append("</a> ")
							.append(fmt(e.getLongValue("startTime"))).append("</li>"));
			return page(200, g.getString("name"), "<p><img src=\"" + esc(url(found.getString("logo"))) + "\" width=\"96\"></p>"
					+ "<p>" + esc(g.getString("address")) + " · " + g.get("applyVerifyUserNum") + "位成员</p>" + html(g.getString("intro"))
					+ "<p>活动</p><ul>" + list + "</ul>");
		});
		on("GET", "/g/viewQuan/*", r -> {
			JSONObject q = find(quans, r.p[0], "帖子");
			StringBuilder b = new StringBuilder("<p>" + esc(users.get(q.getIntValue("userId")).getString("nickName")) + " " + fmt(q.getLongValue("createdTime")) + "</p>");
			b.append(html(q.getString("content")));
			q.getJSONArray("images").forEach(p -> b.append(img((String) p)));
			comments.values().stream().filter(c -> c.getIntValue("quanId") == q.getIntValue("id")).forEach(c -> b.append("<p>")
					.append(esc(users.get(c.getIntValue("userId")).getString("nickName"))).append("：").append(esc(c.getString("comment"))).append("</p>"));
			return page(200, q.getString("title"), b.toString());
		});
		on("GET", "/about/feedback", r -> page(200, "反馈问题", "<form method=\"post\" action=\"/about/feedback/?_token=" + esc(r.token) + "\">"
				+ "<p><textarea name=\"content\" rows=\"6\" style=\"width:100%\"></textarea></p>"
				+ row("联系方式", "<input name=\"contact\">") + "<p><button type=\"submit\">提交</button></p></form>"));
		on("POST", "/about/feedback", r -> {
			JSONObject u = who(r);
			JSONObject f = feedbacks.add(obj("userId", u == null ? 0 : u.getIntValue("id"), "content", need(r.body, "content", "反馈内容"),
					"contact", r.body.getString("contact"), "createdTime", now()));
			System.out.println("feedback " + f.get("id") + ": " + f.getString("content"));
			return page(200, "反馈问题", "<p>谢谢，我们收到了你的反馈。</p>");
		});
	}
}

// Stand-in for the app's backend server, which can't be had here. Each call is one POST of a URL-encoded
// UTF-8 form to /<path>, each reply one JSON object; it also serves the app package (/app.apk) and the
// drivers' avatars (/avatar/<id>.png). JDK's com.sun.net.httpserver, data in memory, seeded at start
// (cities, drivers around the centre point, the sample user's orders and recharges). It makes each SMS
// check code and checks it on mpstatus; the codes are logged, not sent.
package com.norranex.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {
	public static final String SAMPLE_MP = "13800138000";
	public static final String SAMPLE_PASSWORD = "123456";
	public static final double CENTER_LONGITUDE = 116.404;
	public static final double CENTER_LATITUDE = 39.915;
	private static final String MERCHANT_KEY = "stand-in-merchant-key";
	private static final double EARTH_RADIUS = 6371000;
	private static final String[] CITIES = { "北京", "上海", "广州", "深圳" };

	record User(long uid, String mp, String password, String cityName, String cityId, String balance) {
	}

	record Driver(long id, String name, String place, int workYear, int status, int star, int driveCnt, double lon,
			double lat) {
		String mp() {
			return String.format("1391000%04d", id);
		}
	}

	record Order(long id, String mp, String startAddr, String endAddr, String driverNum, String subscribe,
			String addTime, Driver driver) {
	}

	/** One money movement: a recharge, or a payment (negative money). */
	record Money(long id, String mp, boolean recharge, String money, String addTime, String channel,
			String balance) {
	}

	private final int version;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stand-in-server");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, User> users = new HashMap<>();
	private final List<Driver> drivers = new ArrayList<>();
	private final List<Order> orders = new ArrayList<>();
	private final List<Money> moneys = new ArrayList<>();
	private final List<String[]> suggestions = new ArrayList<>();
	private final Set<String> checkedMps = new HashSet<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	/** Starts on port (0: a free one), reporting version as the latest app version. */
	public static StandInServer start(int port, int version) {
		try {
			return new StandInServer(port, version);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private StandInServer(int port, int version) throws IOException {
		this.version = version;
		seed();
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The code last "sent" to mp, or null. */
	public synchronized String lastSmsCode(String mp) {
		return smsCodes.get(mp);
	}

	/** args: [port [version]], by default 8080 and 1. */
	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int version = args.length > 1 ? Integer.parseInt(args[1]) : 1;
		StandInServer server = start(port, version);
		System.out.println("Stand-in server at http://127.0.0.1:" + server.getPort() + "/ (version " + version
				+ ", sample user " + SAMPLE_MP + " / " + SAMPLE_PASSWORD + ")");
		Thread.currentThread().join();
	}

	private void seed() {
		users.put(SAMPLE_MP, new User(1, SAMPLE_MP, SAMPLE_PASSWORD, CITIES[0], "1", "158.00"));
		// name, native place, work years, status (1 free, 2 busy), stars, drives, metres from the centre
		String[] table = { "张建国 河北 8 1 5 326 60", "李卫东 山东 5 2 4 210 85", "王志强 北京 12 1 5 512 250",
				"赵明 河南 3 1 3 98 420", "刘海波 天津 6 2 4 187 650", "陈立新 山西 2 1 2 45 800", "杨光 辽宁 10 1 4 402 950",
				"周建华 安徽 4 2 3 133 1234", "吴俊 湖北 7 1 5 276 1800", "孙德胜 黑龙江 1 1 1 12 2600",
				"郑永 河北 9 2 4 355 3500", "黄涛 江苏 15 1 5 890 5200" };
		for (String row : table) {
			String[] c = row.split(" ");
			// The point that far from the centre, on a bearing that turns with each driver.
			double d = Double.parseDouble(c[6]) / EARTH_RADIUS, b = Math.toRadians(drivers.size() * 67);
			double lat1 = Math.toRadians(CENTER_LATITUDE);
			double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(b));
			double lon2 = Math.toRadians(CENTER_LONGITUDE) + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(lat1),
					Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
			drivers.add(new Driver(drivers.size() + 1, c[0], c[1], num(c[2]), num(c[3]), num(c[4]), num(c[5]),
					Math.toDegrees(lon2), Math.toDegrees(lat2)));
		}
		String[][] booked = { { "东直门", "首都机场", "1", "2024-05-02 20:30", "1" }, { "王府井", "望京", "2", "2024-05-06 21:00", "3" },
				{ "国贸", "中关村", "1", "2024-05-11 22:15", "0" }, { "西单", "五道口", "1", "2024-05-18 19:45", "2" },
				{ "天安门", "北京西站", "1", "2024-05-25 23:00", "0" } };
		for (String[] o : booked) {
			int driver = num(o[4]);
			orders.add(new Order(orders.size() + 1, SAMPLE_MP, o[0], o[1], o[2], o[3], o[3].substring(0, 10) + " 12:00:00",
					driver == 0 ? null : drivers.get(driver - 1)));
		}
		String[][] paid = { { "200.00", "银联", "200.00" }, { "-58.00", "余额支付", "142.00" }, { "50.00", "银联", "192.00" },
				{ "-34.00", "余额支付", "158.00" } };
		for (String[] m : paid) {
			moneys.add(new Money(moneys.size() + 1, SAMPLE_MP, !m[0].startsWith("-"), m[0],
					"2024-05-" + (10 + moneys.size() * 5) + " 09:30:00", m[1], m[2]));
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			String raw = ex.getRequestURI().getRawQuery();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
			int avatarId = path.matches("avatar/\\d{1,4}\\.png") ? num(path.replaceAll("\\D", "")) : 0;
			byte[] reply;
			String type = "application/json; charset=UTF-8";
			int status = 200;
			if (path.equals("app.apk")) {
				reply = ("stand-in package of the app, version " + version).getBytes(StandardCharsets.UTF_8);
				type = "application/vnd.android.package-archive";
			} else if (avatarId >= 1 && avatarId <= drivers.size()) {
				reply = avatar(avatarId);
				type = "image/png";
			} else {
				// A field the request left out reads as "".
				Map<String, String> form = new HashMap<>() {
					@Override
					public String get(Object key) {
						return getOrDefault(key, "");
					}
				};
				for (String pair : ((raw == null ? "" : raw) + "&" + body).split("&")) {
					int i = pair.indexOf('=');
					if (i > 0) {
						form.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
								URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
					}
				}
				Object answer;
				synchronized (this) {
					answer = answer(path, form, base);
				}
				if (answer == null) {
					status = 404;
					answer = obj("error", "not found");
				}
				reply = json(new StringBuilder(), answer).toString().getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, reply.length);
			ex.getResponseBody().write(reply);
		} finally {
			ex.close();
		}
	}

	/** The reply to one call of the protocol, null for an unknown path or record. */
	private Object answer(String path, Map<String, String> f, String base) {
		User user = users.get(f.get("u"));
		switch (path) {
		case "version":
			return obj("version", version, "url", base + "app.apk");
		case "reg":
			if (f.get("u").isEmpty() || f.get("p").isEmpty())
				return obj("code", 0, "uid", 0, "mp", f.get("u"));
			if (user != null)
				return obj("code", 7, "uid", 0, "mp", f.get("u"));
			user = new User(users.size() + 1, f.get("u"), f.get("p"), f.get("city_name"), f.get("city_id"), "0.00");
			users.put(user.mp(), user);
			return obj("code", 1, "uid", user.uid(), "mp", user.mp());
		case "login":
			boolean ok = user != null && user.password().equals(f.get("p"));
			return obj("code", ok ? 1 : 0, "uid", ok ? user.uid() : 0, "mp", f.get("u"));
		case "cities":
			List<Object> cities = new ArrayList<>();
			for (int i = 0; i < CITIES.length; i++)
				cities.add(obj("city_id", i + 1, "city_name", CITIES[i]));
			return page(cities, 0);
		case "sms":
			String code = String.valueOf(100000 + random.nextInt(900000));
			smsCodes.put(f.get("mp"), code);
			System.out.println("[stand-in server] SMS to " + f.get("mp") + ": 验证码 " + code);
			return obj("ret", "1");
		case "mpstatus":
			if (!f.get("code").equals(smsCodes.get(f.get("mp"))))
				return obj("ret", "0");
			checkedMps.add(f.get("mp"));
			return obj("ret", "1");
		case "saveorder":
			if (f.get("mp").isEmpty())
				return obj("ret", "0");
			orders.add(new Order(orders.size() + 1, f.get("mp"), f.get("start_addr"), f.get("end_addr"),
					f.get("driver_num"), f.get("subscribe"), now(), null));
			return obj("ret", "1");
		case "orders":
		case "serviceorders":
			List<Object> mine = new ArrayList<>();
			for (int i = orders.size() - 1; i >= 0; i--) {
				Order o = orders.get(i);
				if (o.mp().equals(f.get("mp")) && (path.equals("orders") || o.driver() != null))
					mine.add(obj("id", o.id(), "start_addr", o.startAddr(), "arrive_time", o.subscribe(), "add_time",
							o.addTime(), "mp", o.driver() == null ? "" : o.driver().mp(), "avatar",
							o.driver() == null ? "" : base + "avatar/" + o.driver().id() + ".png"));
			}
			return page(mine, num(f.get("page")) - 1);
		case "order":
			for (Order o : orders)
				if (o.id() == num(f.get("id")))
					return obj("driver_mp", o.driver() == null ? "" : o.driver().mp(), "start_addr", o.startAddr(),
							"end_addr", o.endAddr(), "arrive_time", o.subscribe(), "driver_num", o.driverNum());
			return null;
		case "drivers":
			double lon = dbl(f.get("longitude")), lat = dbl(f.get("latitude"));
			if (Double.isNaN(lon + lat))
				return null;
			List<Driver> near = new ArrayList<>(drivers);
			near.sort(Comparator.comparingDouble(d -> metres(lon, lat, d)));
			List<Object> list = new ArrayList<>();
			for (Driver d : near) {
				Map<String, Object> m = driver(d, base);
				m.put("juli", Math.round(metres(lon, lat, d)));
				list.add(m);
			}
			return page(list, num(f.get("page")));
		case "driver":
			int id = num(f.get("driverId"));
			return id < 1 || id > drivers.size() ? null : driver(drivers.get(id - 1), base);
		case "suggest":
			if (f.get("content").trim().isEmpty())
				return obj("ret", "0");
			suggestions.add(new String[] { f.get("content"), f.get("link_mp"), f.get("validate_mp") });
			return obj("ret", "1");
		case "sign":
			try {
				Mac mac = Mac.getInstance("HmacSHA256");
				mac.init(new SecretKeySpec(MERCHANT_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
				return obj("sign", HexFormat.of()
						.formatHex(mac.doFinal(f.get("original").getBytes(StandardCharsets.UTF_8))));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		case "recharge":
			if (user == null)
				return obj("respCode", "0001");
			BigDecimal money = decimal(f.get("money"));
			if (money == null || money.signum() <= 0)
				return obj("respCode", "0002");
			// The payment plugin here takes no payment: the recharge is recorded unpaid, balance unchanged.
			moneys.add(new Money(moneys.size() + 1, user.mp(), true, money.setScale(2, RoundingMode.HALF_UP).toPlainString(),
					now(), "银联", user.balance()));
			return obj("respCode", "0000");
		case "recharges":
		case "transactions":
			List<Object> log = new ArrayList<>();
			for (int i = moneys.size() - 1; i >= 0; i--) {
				Money m = moneys.get(i);
				if (m.mp().equals(f.get("u")) && (m.recharge() || path.equals("transactions")))
					log.add(obj("id", m.id(), "money", m.money(), "add_time", m.addTime(), "channel", m.channel(),
							"balance", m.balance()));
			}
			return page(log, num(f.get("page")) - 1);
		default:
			return null;
		}
	}

	private Map<String, Object> driver(Driver d, String base) {
		return obj("driverId", d.id(), "truename", d.name(), "nativePlace", d.place(), "avatar",
				base + "avatar/" + d.id() + ".png", "workYear", d.workYear(), "status", d.status(), "star", d.star(),
				"driveCnt", d.driveCnt(), "mp", d.mp());
	}

	/** Great-circle distance (haversine) in metres from (lon, lat) to the driver. */
	private static double metres(double lon, double lat, Driver d) {
		double dLat = Math.toRadians(d.lat() - lat), dLon = Math.toRadians(d.lon() - lon);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(d.lat())) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}

	/** Page n (from 0) of 10, with size the number of all. */
	private static Map<String, Object> page(List<Object> all, int n) {
		int from = Math.min(Math.max(n, 0) * 10, all.size());
		return obj("size", all.size(), "list", all.subList(from, Math.min(from + 10, all.size())));
	}

	/** A small solid PNG in a colour of the driver's own. */
	private static byte[] avatar(int id) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 256; i++)
			img.setRGB(i % 16, i / 16, Color.HSBtoRGB(id / 12f, 0.5f, 0.9f));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static StringBuilder json(StringBuilder sb, Object v) {
		if (v instanceof Map<?, ?> m) {
			String sep = "{";
			for (Map.Entry<?, ?> e : m.entrySet()) {
				json(sb.append(sep), e.getKey()).append(':');
				json(sb, e.getValue());
				sep = ",";
			}
			return sb.append(m.isEmpty() ? "{}" : "}");
		}
		if (v instanceof List<?> l) {
			String sep = "[";
			for (Object o : l) {
				json(sb.append(sep), o);
				sep = ",";
			}
			return sb.append(l.isEmpty() ? "[]" : "]");
		}
		if (v instanceof Number)
			return sb.append(v);
		sb.append('"');
		for (char c : String.valueOf(v == null ? "" : v).toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append('"');
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static double dbl(String s) {
		BigDecimal d = decimal(s);
		return d == null ? Double.NaN : d.doubleValue();
	}

	private static BigDecimal decimal(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (Exception e) {
			return null;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}

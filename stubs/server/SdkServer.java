/*
 * Stand-in for the SDK's platform server (reached by VellalinControl as http://test.gamesdk.example:8080
 * through the JVM proxy setting), which cannot be had. JDK only. Accounts, sessions (cookie JSESSIONID
 * <-> head verification_code), SMS codes, bindings, claimed gifts, read flags, orders and statistics are
 * real state; notices, news, guides, games, gifts, customer-service links and the messages a new account
 * finds come from the small seed below. SMS codes are printed, not sent. Plain solid-colour PNGs and the
 * published update file are served under /files/, simple text pages under /page/.
 * Run on its own: java stubs/server/SdkServer.java PORT
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class SdkServer {

	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter ORDER_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	/** 游戏停用时回 306 的账号接口 */
	private static final Set<String> ACCOUNT_CALLS = new HashSet<>(Arrays.asList(
			"/vellalin2/gameUser/register.json", "/vellalin2/gameUser/login.json",
			"/vellalin2/gameUser/checkUserMobile.do", "/vellalin2/gameUser/updatePassword.do",
			"/vellalin4/message/forgetPswSend.do", "/vellalin4/message/checkMobileSend.do",
			"/vellalin4/message/bindMobileSend.do", "/vellalin4/message/bindMobile.json"));

	/** 种子内容: 新账号收到的消息 {标题, 内容} */
	private static final String[][] SEED_MESSAGES = {
			{"欢迎加入", "亲爱的玩家，欢迎加入星辰游戏！绑定手机可以更好地保护您的账号。"},
			{"新手礼包", "新手礼包已上线，打开礼包中心即可领取。"}};
	/** 种子内容: 公告 {内容, 页面(为空则是纯文字公告)} */
	private static final String[][] SEED_NOTICES = {
			{"欢迎来到星辰游戏，祝您游戏愉快！", null},
			{"新版本活动开启，点击查看详情", "/page/notice/2"}};
	/** 种子内容: 官方资讯与游戏攻略 {标题, 页面} */
	private static final String[][] SEED_NEWS = {
			{"星辰游戏新服开启公告", "/page/news/1"}, {"周末双倍经验活动", "/page/news/2"}};
	private static final String[][] SEED_RAIDERS = {
			{"新手入门指南", "/page/raiders/1"}, {"装备强化技巧", "/page/raiders/2"}};
	/** 种子内容: 游戏 {id, 名称, 类型, 大小, 简介} */
	private static final String[][] SEED_GAMES = {
			{"1", "星辰传说", "角色扮演", "35.2M", "一款奇幻冒险角色扮演游戏。"},
			{"2", "极速飞车", "竞速", "21.8M", "紧张刺激的赛车竞速游戏。"}};
	/** 种子内容: 礼包 {id, 名称, 说明, 数量, 有效小时数} */
	private static final String[][] SEED_GIFTS = {
			{"101", "新手礼包", "金币x1000，经验药水x5", "100", "720"},
			{"102", "VIP礼包", "钻石x100，坐骑x1", "1", "168"},
			{"103", "节日礼包", "节日时装x1", "50", "12"}};
	/** 种子内容: 客服 {文字, 值, 类型 1电话 2QQ 3QQ群 4微信} */
	private static final String[][] SEED_KEFU = {
			{"客服电话", "400-000-0000", "1"}, {"客服QQ", "800000000", "2"},
			{"玩家QQ群", "100000000", "3"}, {"微信公众号", "gamesdk_service", "4"}};
	private static final String KEFU_INFO = "客服工作时间：每天 9:00-22:00";

	private final HttpServer http;
	private final ExecutorService pool;
	private final Random random = new SecureRandom();
	private final long startTime = System.currentTimeMillis();

	private final Map<String, Account> accounts = new LinkedHashMap<>();   // 用户名 -> 账号
	private final Map<String, Account> accountsByMid = new HashMap<>();
	private long nextMid = 10001;
	private final Map<String, String> sessions = new HashMap<>();          // JSESSIONID -> mid
	private final Map<String, String> lastSms = new HashMap<>();           // 手机号 -> 最近发出的验证码
	private final Map<String, String> resetCodes = new HashMap<>();        // 手机号 -> 找回密码验证码
	private final Set<String> resetAllowed = new HashSet<>();              // 已通过手机验证、可重置密码的用户名
	private final Map<String, String[]> bindCodes = new HashMap<>();       // mid -> {手机号, 验证码}
	private final Map<String, Integer> statistics = new TreeMap<>();
	private final Map<String, String> orders = new LinkedHashMap<>();      // 订单号 -> 金额
	private int orderSeq = 0;
	private final List<Gift> gifts = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();             // /files/ 下的文件
	private final Map<String, String> pages = new HashMap<>();             // /page/ 路径 -> 标题
	private boolean payOpen = true;
	private String closeurl;
	private String versionName;
	private boolean forceUpdate;
	private String apkName;

	private SdkServer(int port) throws IOException {
		for (String[] g : SEED_GIFTS) {
			gifts.add(new Gift(g[0], g[1], g[2], Integer.parseInt(g[3]), startTime + Long.parseLong(g[4]) * 60 * 60 * 1000));
		}
		int[] colours = {0x3F7FBF, 0xBF5F3F, 0x5FAF5F, 0xAF8F3F};
		for (String[] g : SEED_GAMES) {
			int c = colours[Integer.parseInt(g[0]) % colours.length];
			files.put("game" + g[0] + "_icon.png", png(72, 72, c));
			files.put("game" + g[0] + "_1.png", png(160, 96, c ^ 0x202020));
			files.put("game" + g[0] + "_2.png", png(160, 96, c ^ 0x404040));
			pages.put("/page/game/" + g[0], g[1]);
		}
		for (String[][] list : new String[][][] {SEED_NOTICES, SEED_NEWS, SEED_RAIDERS}) {
			for (String[] item : list) {
				if (item[1] != null) {
					pages.put(item[1], item[0]);
				}
			}
		}
		pages.put("/page/bbs", "论坛");
		pages.put("/page/recharge", "平台充值");
		pages.put("/page/spread", "推广分享");
		pages.put("/page/moregame", "更多游戏");
		pages.put("/page/news", "更多资讯");
		pages.put("/page/raiders", "更多攻略");

		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "SdkServer");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		// 由守护线程启动，服务线程随之为守护线程，不拖住进程退出
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ---------------------------------------------------------------- Java API

	/** 在本机回环地址上启动；port 为 0 时取空闲端口。 */
	public static SdkServer start(int port) {
		try {
			return new SdkServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** 最近发往该手机号的验证码，没有则为 null。 */
	public synchronized String lastSmsCode(String mobile) {
		return lastSms.get(mobile);
	}

	/** 发布新版本：此后版本检查回 isNewVersion true，文件由本服务提供。 */
	public synchronized void publishVersion(String versionName, boolean force, byte[] apkBytes) {
		this.versionName = versionName;
		this.forceUpdate = force;
		this.apkName = "mgsdk_" + versionName;
		files.put(apkName + ".apk", apkBytes.clone());
	}

	public synchronized void setPayOpen(boolean open) {
		payOpen = open;
	}

	/** 停用游戏：账号接口此后回 306 与 closeurl；传 null 重新开放。 */
	public synchronized void closeGame(String closeurl) {
		this.closeurl = closeurl;
	}

	/** 禁用/启用账号（登录回 302）。 */
	public synchronized void setAccountDisabled(String userName, boolean disabled) {
		accounts.get(userName).disabled = disabled;
	}

	/** fetchServerId 为该用户记下的游戏服务器。 */
	public synchronized String serverIdOf(String mid) {
		Account a = accountsByMid.get(mid);
		return a == null ? null : a.serverId;
	}

	/** 该账号绑定的手机号，未绑定为 null。 */
	public synchronized String mobileOf(String userName) {
		Account a = accounts.get(userName);
		return a == null ? null : a.mobile;
	}

	/** 统计类型（如 "type_2"）累计的点击数。 */
	public synchronized int statistic(String type) {
		return statistics.getOrDefault(type, 0);
	}

	/** 消息是否已读；消息编号为 mid + "-" + 序号（从 1 起）。 */
	public synchronized boolean isMessageRead(String mid, String messageCode) {
		Message m = message(accountsByMid.get(mid), messageCode);
		return m != null && m.read;
	}

	/** 用户领到的礼包码，没有则为 null。 */
	public synchronized String giftCodeOf(String mid, String giftId) {
		Account a = accountsByMid.get(mid);
		return a == null ? null : a.giftCodes.get(giftId);
	}

	/** 订单金额，没有该订单为 null。 */
	public synchronized String orderAmount(String orderId) {
		return orders.get(orderId);
	}

	public static void main(String[] args) throws InterruptedException {
		SdkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[SdkServer] listening on http://localhost:" + server.port()
				+ "/ (use it as the HTTP proxy for http://test.gamesdk.example:8080)");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
				serveGet(ex, path);
				return;
			}
			Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String answer;
			synchronized (this) {
				answer = answer(path, p, session(ex), base(ex));
			}
			System.out.println("[SdkServer] POST " + path + " " + p.keySet() + " -> " + (answer == null ? "404" : answer));
			if (answer == null) {
				send(ex, 404, "text/plain; charset=UTF-8", "no such endpoint".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private void serveGet(HttpExchange ex, String path) throws IOException {
		byte[] data = null;
		String type = null;
		synchronized (this) {
			if (path.startsWith("/files/")) {
				data = files.get(path.substring("/files/".length()));
				type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
			} else if (pages.containsKey(path)) {
				String title = escapeHtml(pages.get(path));
				data = ("<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>" + title
						+ "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=UTF-8";
			}
		}
		System.out.println("[SdkServer] GET " + path + " -> " + (data == null ? 404 : 200));
		if (data == null) {
			send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, type, data);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		ex.getResponseBody().write(data);
	}

	/** 请求所指向的地址（代理请求为绝对 URI），如 http://test.gamesdk.example:8080 */
	private String base(HttpExchange ex) {
		URI uri = ex.getRequestURI();
		if (uri.getHost() != null) {
			return uri.getScheme() + "://" + uri.getRawAuthority();
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host != null ? host : "localhost:" + port());
	}

	private static String session(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String cookie : header.split(";")) {
					String c = cookie.trim();
					if (c.startsWith("JSESSIONID=")) {
						return c.substring("JSESSIONID=".length());
					}
				}
			}
		}
		return null;
	}

	private static Map<String, String> form(String body) {
		Map<String, String> p = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return p;
	}

	// ---------------------------------------------------------------- endpoints

	private String answer(String path, Map<String, String> p, String token, String base) {
		if (closeurl != null && ACCOUNT_CALLS.contains(path)) {
			return reply("306", "游戏已停用", map(), map("closeurl", closeurl));
		}
		Account user = token == null || !sessions.containsKey(token) ? null : accountsByMid.get(sessions.get(token));
		switch (path) {
		case "/vellalin/version/check.action":
			return version(base);
		case "/vellalin2/gameUser/register.json":
			return register(p);
		case "/vellalin2/gameUser/login.json":
			return login(p);
		case "/vellalin2/gameUser/logout.json":
			if (user == null) {
				return fail("310", "未登录或登录已过期");
			}
			sessions.remove(token);
			return ok(map());
		case "/vellalin2/gameUser/fetchServerId.json":
			return fetchServerId(p);
		case "/vellalin2/gameUser/checkUserMobile.do":
			return checkUserMobile(p);
		case "/vellalin4/message/forgetPswSend.do":
			return forgetPswSend(p);
		case "/vellalin4/message/checkMobileSend.do":
			return checkMobileSend(p);
		case "/vellalin2/gameUser/updatePassword.do":
			return updatePassword(p);
		case "/vellalin4/message/bindMobileSend.do":
			return bindMobileSend(p, user);
		case "/vellalin4/message/bindMobile.json":
			return bindMobile(p, user);
		case "/vellalin4/message/getUserMessageBox.json":
			return messageBox(p);
		case "/vellalin4/message/readUserMessage.json":
			return readMessage(p);
		case "/vellalin4/message/kefuInfo.action":
			return kefuInfo();
		case "/mobile/cms/getNews.action":
			return news(base);
		case "/vellalin4/gift/getGiftList.do":
			return giftList(p);
		case "/vellalin4/gift/getGiftCode.json":
			return giftCode(p);
		case "/vellalin4/gift/getMyGift.json":
			return myGift(p);
		case "/vellalin4/cpGame/getGameList.do":
			return gameList(base);
		case "/app/statistics/addStatistics.action":
			return addStatistics(p);
		case "/vellalin2/ad/check.json":
			return ok(map("ad", map("ad_name", "官方推广", "game_name", "星辰游戏", "channel_name", "官方渠道",
					"ad_type_name", "激活")));
		case "/sdk/pay/getPayState.json":
			return ok(map("is_pay_open", String.valueOf(payOpen)));
		case "/sdk/pay/payOrder.action":
			return payOrder(p);
		default:
			return null;
		}
	}

	private String version(String base) {
		List<Object> notices = new ArrayList<>();
		for (String[] n : SEED_NOTICES) {
			Map<String, Object> notice = map("notice", n[0], "notice_type", n[1] == null ? "1" : "2");
			if (n[1] != null) {
				notice.put("notice_url", base + n[1]);
			}
			notices.add(notice);
		}
		Map<String, Object> body = map("noticeList", notices, "bbsUrl", base + "/page/bbs",
				"platform_balance_disabled", "false", "platform_balance_url", base + "/page/recharge",
				"platfrom_spread_disabled", "false", "platfrom_spread_url", base + "/page/spread",
				"more_game_url", base + "/page/moregame", "platform_statistics_disabled", "false",
				"is_download_btn_disable", false, "is_float_disable", false,
				"isNewVersion", versionName != null, "forceUpdate", versionName != null && forceUpdate);
		if (versionName != null) {
			byte[] apk = files.get(apkName + ".apk");
			body.put("mgSdkVersionName", versionName);
			body.put("apkName", apkName);
			body.put("apkSize", apk.length < 1024 * 1024 ? String.format(Locale.ROOT, "%.1fKB", apk.length / 1024.0)
					: String.format(Locale.ROOT, "%.1fMB", apk.length / (1024.0 * 1024)));
			body.put("apkMD5", md5(apk));
			// 更新包由 DefaultHttpClient 直接下载（不走 JVM 代理），给出本服务实际监听的地址
			body.put("mgDownloadUrl", "http://localhost:" + port() + "/files/" + apkName + ".apk");
		}
		return ok(body);
	}

	private String register(Map<String, String> p) {
		String name = p.get("game_user_name");
		String pwd = p.get("game_user_password");
		if (empty(name) || empty(pwd)) {
			return fail("300", "用户名或密码不能为空");
		}
		if (accounts.containsKey(name)) {
			return fail("305", "用户名已存在");
		}
		Account a = new Account(String.valueOf(nextMid++), name, pwd);
		String date = LocalDateTime.now().format(TIME);
		for (String[] m : SEED_MESSAGES) {
			a.messages.add(new Message(a.mid + "-" + (a.messages.size() + 1), m[0], m[1], date));
		}
		accounts.put(name, a);
		accountsByMid.put(a.mid, a);
		return newSession(a);
	}

	private String login(Map<String, String> p) {
		Account a = accounts.get(p.get("game_user_name"));
		if (a == null) {
			return fail("303", "账号不存在");
		}
		if (!a.password.equals(p.get("game_user_password"))) {
			return fail("301", "密码错误");
		}
		if (a.disabled) {
			return fail("302", "账号已被禁用");
		}
		return newSession(a);
	}

	private String newSession(Account a) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		String token = hex(b).toUpperCase(Locale.ROOT);
		sessions.put(token, a.mid);
		Map<String, Object> body = map("mid", a.mid, "game_user_name", a.name, "game_user_nickname", a.nickname,
				"is_bind", String.valueOf(a.mobile != null));
		if (a.mobile != null) {
			body.put("mobile", a.mobile);
		}
		return reply("000", "成功", map("verification_code", token), body);
	}

	private String fetchServerId(Map<String, String> p) {
		Account a = accountsByMid.get(p.get("user_id"));
		if (a == null) {
			return fail("303", "账号不存在");
		}
		if (empty(p.get("cp_game_server_code"))) {
			return fail("300", "服务器编号不能为空");
		}
		a.serverId = p.get("cp_game_server_code");
		return ok(map());
	}

	private String checkUserMobile(Map<String, String> p) {
		Account a = accounts.get(p.get("game_user_name"));
		if (a == null) {
			return fail("303", "账号不存在");
		}
		Map<String, Object> body = map("is_bind", String.valueOf(a.mobile != null));
		if (a.mobile != null) {
			body.put("mobile", a.mobile);
		}
		return ok(body);
	}

	private String forgetPswSend(Map<String, String> p) {
		String mobile = p.get("mobile");
		if (byMobile(mobile) == null) {
			return fail("303", "该手机号未绑定账号");
		}
		resetCodes.put(mobile, sms(mobile));
		return ok(map());
	}

	private String checkMobileSend(Map<String, String> p) {
		String code = p.get("mobile_code");
		for (Map.Entry<String, String> e : resetCodes.entrySet()) {
			if (e.getValue().equals(code)) {
				resetCodes.remove(e.getKey());
				resetAllowed.add(byMobile(e.getKey()).name);
				return ok(map());
			}
		}
		return fail("313", "验证码错误");
	}

	private String updatePassword(Map<String, String> p) {
		Account a = accounts.get(p.get("game_user_name"));
		if (a == null) {
			return fail("303", "账号不存在");
		}
		if (empty(p.get("game_user_password"))) {
			return fail("300", "新密码不能为空");
		}
		if (p.containsKey("game_user_old_password")) {
			if (p.containsKey("mid") && !a.mid.equals(p.get("mid"))) {
				return fail("300", "账号信息不符");
			}
			if (!a.password.equals(p.get("game_user_old_password"))) {
				return fail("311", "原密码错误");
			}
		} else if (!resetAllowed.remove(a.name)) {
			return fail("314", "请先通过手机验证");
		}
		a.password = p.get("game_user_password");
		return ok(map());
	}

	private String bindMobileSend(Map<String, String> p, Account user) {
		if (user == null) {
			return fail("310", "未登录或登录已过期");
		}
		String mobile = p.get("mobile");
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return fail("407", "手机号码有误，验证码未发送");
		}
		Account owner = byMobile(mobile);
		if (owner != null && owner != user) {
			return fail("312", "该手机号已被其他账号绑定");
		}
		bindCodes.put(user.mid, new String[] {mobile, sms(mobile)});
		return ok(map());
	}

	private String bindMobile(Map<String, String> p, Account user) {
		if (user == null) {
			return fail("310", "未登录或登录已过期");
		}
		String mobile = p.get("mobile");
		String[] sent = bindCodes.get(user.mid);
		if (sent == null || !sent[0].equals(mobile) || !sent[1].equals(p.get("mobile_code"))) {
			return fail("313", "验证码错误");
		}
		Account owner = byMobile(mobile);
		if (owner != null && owner != user) {
			return fail("312", "该手机号已被其他账号绑定");
		}
		bindCodes.remove(user.mid);
		user.mobile = mobile;
		return ok(map("mobile", mobile, "is_bind", "true"));
	}

	private String messageBox(Map<String, String> p) {
		Account a = accountsByMid.get(p.get("game_user_id"));
		if (a == null) {
			return fail("303", "账号不存在");
		}
		List<Object> list = new ArrayList<>();
		int unread = 0;
		for (Message m : a.messages) {
			list.add(map("message_code", m.code, "message", m.text, "message_date", m.date, "message_title", m.title,
					"is_read", String.valueOf(m.read)));
			unread += m.read ? 0 : 1;
		}
		return ok(map("no_read", unread, "messageList", list));
	}

	private String readMessage(Map<String, String> p) {
		Message m = message(accountsByMid.get(p.get("game_user_id")), p.get("message_code"));
		if (m == null) {
			return fail("317", "消息不存在");
		}
		m.read = true;
		return ok(map());
	}

	private String kefuInfo() {
		List<Object> links = new ArrayList<>();
		for (String[] k : SEED_KEFU) {
			links.add(map("text", k[0], "value", k[1], "viewType", k[2]));
		}
		return ok(map("kefu_info", KEFU_INFO, "linkList", links));
	}

	private String news(String base) {
		String date = LocalDateTime.now().format(DATE);
		List<Object> news = new ArrayList<>();
		for (String[] n : SEED_NEWS) {
			news.add(map("title", n[0], "time", date, "url", base + n[1]));
		}
		List<Object> raiders = new ArrayList<>();
		for (String[] r : SEED_RAIDERS) {
			raiders.add(map("title", r[0], "time", date, "url", base + r[1]));
		}
		return ok(map("newsList", news, "raidersList", raiders, "news_more", base + "/page/news",
				"raiders_more", base + "/page/raiders"));
	}

	private String giftList(Map<String, String> p) {
		Account a = accountsByMid.get(p.get("mid"));
		List<Object> list = new ArrayList<>();
		for (Gift g : gifts) {
			list.add(giftJson(g, a == null ? null : a.giftCodes.get(g.id)));
		}
		return ok(map("giftList", list));
	}

	private String giftCode(Map<String, String> p) {
		Account a = accountsByMid.get(p.get("mid"));
		if (a == null) {
			return fail("303", "账号不存在");
		}
		Gift g = gift(p.get("gift_id"));
		if (g == null) {
			return fail("300", "礼包不存在");
		}
		String code = a.giftCodes.get(g.id);
		if (code == null) {
			if (g.left <= 0) {
				return fail("316", "礼包已领完");
			}
			StringBuilder sb = new StringBuilder("VL" + g.id);
			for (int i = 0; i < 8; i++) {
				sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
			}
			code = sb.toString();
			a.giftCodes.put(g.id, code);
			g.left--;
		}
		return ok(map("gift_code", code));
	}

	private String myGift(Map<String, String> p) {
		Account a = accountsByMid.get(p.get("mid"));
		if (a == null) {
			return fail("303", "账号不存在");
		}
		List<Object> list = new ArrayList<>();
		for (Map.Entry<String, String> e : a.giftCodes.entrySet()) {
			list.add(giftJson(gift(e.getKey()), e.getValue()));
		}
		return ok(map("giftList", list));
	}

	private Map<String, Object> giftJson(Gift g, String code) {
		long daysLeft = Math.max(0, (g.expires - System.currentTimeMillis()) / DAY);
		Map<String, Object> json = map("gift_id", g.id, "gift_name", g.name, "gift_descript", g.descript,
				"gift_count", String.valueOf(g.left), "gift_use_date", String.valueOf(daysLeft),
				"is_get", String.valueOf(code != null));
		if (code != null) {
			json.put("gift_code", code);
		}
		return json;
	}

	private String gameList(String base) {
		List<Object> list = new ArrayList<>();
		for (String[] g : SEED_GAMES) {
			list.add(map("_id", g[0], "cp_game_name", g[1], "cp_game_type_name", g[2],
					"cycle_images", "game" + g[0] + "_1.png,game" + g[0] + "_2.png", "cp_game_size", g[3],
					"cp_game_introduction", g[4], "game_icon", "game" + g[0] + "_icon.png",
					"download_url", base + "/page/game/" + g[0]));
		}
		return ok(map("nginx_domi", base + "/files/", "gameList", list));
	}

	private String addStatistics(Map<String, String> p) {
		Map<String, Integer> counts = new HashMap<>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (e.getKey().matches("type_\\d+")) {
				try {
					counts.put(e.getKey(), Integer.parseInt(e.getValue().trim()));
				} catch (NumberFormatException ex) {
					return fail("300", "统计数据有误");
				}
			}
		}
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			statistics.merge(e.getKey(), e.getValue(), Integer::sum);
		}
		return ok(map());
	}

	private String payOrder(Map<String, String> p) {
		if (!payOpen) {
			return fail("503", "支付功能已关闭");
		}
		int amount;
		try {
			amount = Integer.parseInt(p.getOrDefault("amount", ""));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			return fail("501", "充值金额有误");
		}
		String way = p.get("pay_way");
		if (("1".equals(way) || "20".equals(way)) && (empty(p.get("pay_card_id")) || empty(p.get("pay_card_pwd")))) {
			return fail("502", "请输入充值卡卡号和密码");
		}
		String time = LocalDateTime.now().format(ORDER_TIME);
		orderSeq++;
		String orderId = "MG" + time + String.format(Locale.ROOT, "%04d", orderSeq);
		String transOrder = time + String.format(Locale.ROOT, "%07d", orderSeq);
		String fields = "out_trade_no=\"" + orderId + "\"&subject=\"" + p.getOrDefault("produceName", "")
				+ "\"&total_fee=\"" + amount + "\"";
		String sign = fields + "&sign=\"" + md5((fields + p.get("app_id")).getBytes(StandardCharsets.UTF_8))
				+ "\"&sign_type=\"MD5\"";
		orders.put(orderId, String.valueOf(amount));
		return reply("000", "订单已提交", map(), map("order_id", orderId, "sign", sign, "trans_order", transOrder));
	}

	// ---------------------------------------------------------------- state helpers

	private String sms(String mobile) {
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		lastSms.put(mobile, code);
		System.out.println("[SdkServer] SMS to " + mobile + ": " + code);
		return code;
	}

	private Account byMobile(String mobile) {
		for (Account a : accounts.values()) {
			if (a.mobile != null && a.mobile.equals(mobile)) {
				return a;
			}
		}
		return null;
	}

	private static Message message(Account a, String code) {
		if (a != null) {
			for (Message m : a.messages) {
				if (m.code.equals(code)) {
					return m;
				}
			}
		}
		return null;
	}

	private Gift gift(String id) {
		for (Gift g : gifts) {
			if (g.id.equals(id)) {
				return g;
			}
		}
		return null;
	}

	private static class Account {
		final String mid;
		final String name;
		final String nickname;
		String password;
		String mobile;
		String serverId;
		boolean disabled;
		final List<Message> messages = new ArrayList<>();
		final Map<String, String> giftCodes = new LinkedHashMap<>();   // 礼包 id -> 礼包码

		Account(String mid, String name, String password) {
			this.mid = mid;
			this.name = name;
			this.nickname = "玩家" + mid;
			this.password = password;
		}
	}

	private static class Message {
		final String code;
		final String title;
		final String text;
		final String date;
		boolean read;

		Message(String code, String title, String text, String date) {
			this.code = code;
			this.title = title;
			this.text = text;
			this.date = date;
		}
	}

	private static class Gift {
		final String id;
		final String name;
		final String descript;
		final long expires;
		int left;

		Gift(String id, String name, String descript, int left, long expires) {
			this.id = id;
			this.name = name;
			this.descript = descript;
			this.left = left;
			this.expires = expires;
		}
	}

	// ---------------------------------------------------------------- JSON, PNG, text

	private static String ok(Map<String, Object> body) {
		return reply("000", "成功", map(), body);
	}

	private static String fail(String code, String msg) {
		return reply(code, msg, map(), map());
	}

	private static String reply(String code, String msg, Map<String, Object> head, Map<String, Object> body) {
		StringBuilder sb = new StringBuilder();
		json(sb, map("head", head, "res_info", map("response_code", code, "response_msg", msg), "body", body));
		return sb.toString();
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static void json(StringBuilder sb, Object o) {
		if (o instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep);
				json(sb, String.valueOf(e.getKey()));
				sb.append(':');
				json(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			String sep = "";
			for (Object item : (List<?>) o) {
				sb.append(sep);
				json(sb, item);
				sep = ",";
			}
			sb.append(']');
		} else if (o == null || o instanceof Boolean || o instanceof Number) {
			sb.append(o);
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}

	/** 单色 PNG（RGB，8 位） */
	private static byte[] png(int w, int h, int rgb) {
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private static String md5(byte[] data) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format(Locale.ROOT, "%02x", x & 0xff));
		}
		return sb.toString();
	}

	private static String escapeHtml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}

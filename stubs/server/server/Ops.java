/*
 * Stand-in for the app's backend server (stubs/server): the ops the app
 * posts as <request><opType>NAME</opType>...</request>. Each public method taking a Req is the op of
 * its name; every reply is worked out from the stored State.
 */
package server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import server.State.*;

public class Ops {
	static final Pattern PHONE = Pattern.compile("1\\d{10}");
	static final long DAY = 86400000L;
	final State s;
	final ZoneId zone;
	final SecureRandom rnd = new SecureRandom();
	String host = "127.0.0.1:8080";

	Ops(State s, ZoneId zone) {
		this.s = s;
		this.zone = zone;
	}

	/** One request: the text of the first <name> .. next </name>, decoded. */
	public static class Req {
		final String body, host;

		Req(String body, String host) {
			this.body = body;
			this.host = host;
		}

		String f(String n) {
			int i = body.indexOf("<" + n + ">");
			if (i < 0) return null;
			i += n.length() + 2;
			int j = body.indexOf("</" + n + ">", i);
			return j < 0 ? null : decode(body.substring(i, j));
		}

		String s(String n) {
			String v = f(n);
			return v == null ? "" : v;
		}

		long id(String n) {
			try {
				return Long.parseLong(s(n).trim());
			} catch (NumberFormatException e) {
				return -1;
			}
		}

		int num(String n, int def) {
			long v = id(n);
			return v < 0 || v > Integer.MAX_VALUE ? def : (int) v;
		}
	}

	String handle(Req q) {
		Method m;
		try {
			m = Ops.class.getMethod(q.s("opType").trim(), Req.class);
		} catch (NoSuchMethodException e) {
			return rt(99);
		}
		synchronized (s) {
			host = q.host;
			try {
				return (String) m.invoke(this, q);
			} catch (InvocationTargetException | IllegalAccessException e) {
				e.printStackTrace();
				return rt(99);
			}
		}
	}

	// ---- helpers: replies, text, time ----

	static String decode(String t) {
		if (t.indexOf('&') < 0) return t;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < t.length(); i++) {
			char c = t.charAt(i);
			int e = t.indexOf(';', i);
			if (c != '&' || e < 0 || e - i > 10) {
				b.append(c);
				continue;
			}
			String n = t.substring(i + 1, e), r = null;
			switch (n) {
			case "lt": r = "<"; break;
			case "gt": r = ">"; break;
			case "amp": r = "&"; break;
			case "quot": r = "\""; break;
			case "apos": r = "'"; break;
			default:
				try {
					if (n.startsWith("#x") || n.startsWith("#X")) r = new String(Character.toChars(Integer.parseInt(n.substring(2), 16)));
					else if (n.startsWith("#")) r = new String(Character.toChars(Integer.parseInt(n.substring(1))));
				} catch (IllegalArgumentException ex) {
					r = null;
				}
			}
			if (r == null) {
				b.append(c);
			} else {
				b.append(r);
				i = e;
			}
		}
		return b.toString();
	}

	static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	static Map<String, String> row(Object... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
		return m;
	}

	static String fields(Map<String, String> m) {
		StringBuilder b = new StringBuilder();
		m.forEach((k, v) -> b.append('<').append(k).append('>').append(esc(v)).append("</").append(k).append('>'));
		return b.toString();
	}

	static String rt(int n) {
		return "<response><rt>" + n + "</rt></response>";
	}

	/** An object reply; m should start with rt. */
	static String obj(Map<String, String> m) {
		return "<response>" + fields(m) + "</response>";
	}

	static String obj0(Map<String, String> m) {
		Map<String, String> r = row("rt", 0);
		r.putAll(m);
		return obj(r);
	}

	static String list(Collection<Map<String, String>> rows) {
		StringBuilder b = new StringBuilder("<response>");
		for (Map<String, String> r : rows) b.append("<item>").append(fields(r)).append("</item>");
		return b.append("</response>").toString();
	}

	static <T> List<T> filter(Collection<T> c, Predicate<T> p) {
		return c.stream().filter(p).collect(Collectors.toCollection(ArrayList::new));
	}

	static <T> List<T> reversed(List<T> l) {
		List<T> r = new ArrayList<>(l);
		Collections.reverse(r);
		return r;
	}

	/** Page (from 1) of size items; size 0 or less = all. */
	static <T> List<T> page(List<T> l, int page, int size) {
		if (size <= 0) return l;
		int from = (int) Math.min(l.size(), (long) Math.max(0, page - 1) * size);
		return l.subList(from, Math.min(l.size(), from + size));
	}

	static <T> List<T> first(List<T> l, int n) {
		return n <= 0 ? l : l.subList(0, Math.min(n, l.size()));
	}

	static <T> List<T> last(List<T> l, int n) {
		return n <= 0 ? l : l.subList(Math.max(0, l.size() - n), l.size());
	}

	static String md5(String t) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(t.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static long now() {
		return System.currentTimeMillis();
	}

	String fmt(long t, String pattern) {
		return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochMilli(t).atZone(zone));
	}

	String time(long t) {
		return fmt(t, "yyyy-MM-dd HH:mm");
	}

	long midnight(LocalDate d) {
		return d.atStartOfDay(zone).toInstant().toEpochMilli();
	}

	/** Monday 00:00 of the week n weeks back. */
	long weekStart(int n) {
		return midnight(LocalDate.now(zone).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusWeeks(n));
	}

	static String dec(double v, String pattern) {
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(v);
	}

	static String hms(long ms) {
		long t = ms / 1000;
		return String.format("%02d:%02d:%02d", t / 3600, t / 60 % 60, t % 60);
	}

	static String pace(double seconds) {
		long t = Math.round(seconds);
		return String.format("%d'%02d\"", t / 60, t % 60);
	}

	/** Absolute URL of a stored image name; a stored http value is kept; several names comma-joined. */
	String url(String names) {
		if (names == null || names.isEmpty()) return "";
		if (names.startsWith("http")) return names;
		List<String> out = new ArrayList<>();
		for (String n : names.split(",")) if (!n.trim().isEmpty()) out.add("http://" + host + "/data/temp/" + n.trim());
		return String.join(",", out);
	}

	static List<String> names(String pics) {
		List<String> l = new ArrayList<>();
		for (String n : pics.split(",")) if (!n.trim().isEmpty()) l.add(n.trim());
		return l;
	}

	// ---- helpers: state ----

	User user(long id) {
		return s.users.get(id);
	}

	User byPhone(String phone) {
		for (User u : s.users.values()) if (u.loginType.equals("0") && u.phone.equals(phone)) return u;
		return null;
	}

	User newUser(String loginType) {
		User u = new User();
		u.id = s.seq("user");
		u.loginType = loginType;
		u.created = now();
		s.users.put(u.id, u);
		return u;
	}

	static Link find(List<Link> l, long a, long b) {
		for (Link x : l) if (x.a == a && x.b == b) return x;
		return null;
	}

	static Link link(List<Link> l, long a, long b) {
		Link x = new Link();
		x.a = a;
		x.b = b;
		x.time = now();
		l.add(x);
		return x;
	}

	boolean friends(long a, long b) {
		return find(s.friends, a, b) != null || find(s.friends, b, a) != null;
	}

	long count(List<Link> l, Predicate<Link> p) {
		return l.stream().filter(p).count();
	}

	List<Run> runsOf(long userId, long from, long to) {
		return filter(s.runs.values(), r -> r.userId == userId && r.start >= from && r.start < to);
	}

	Map<String, String> userInfo(User u) {
		double km = 0;
		long ms = 0;
		for (Run r : runsOf(u.id, Long.MIN_VALUE, Long.MAX_VALUE)) {
			km += r.distance / 1000;
			ms += r.runTime;
		}
		return row("rt", 0, "userId", u.id, "userName", u.name, "userHead", url(u.head), "bgPic", "", "sign", u.sign,
				"userSign", u.sign, "realName", u.realName, "userPhone", u.phone, "loginType", u.loginType,
				"runDistance", dec(km, "#0.00"), "runTime", hms(ms), "runCalorie", Math.round(km * 70),
				"followcount", count(s.follows, l -> l.a == u.id), "fanscount", count(s.follows, l -> l.b == u.id));
	}

	/** A "Sociaty" user row: countUser = fans, comments = signature. */
	Map<String, String> userRow(long id) {
		User u = user(id);
		return row("userId", id, "userName", u.name, "userHead", url(u.head), "countUser", count(s.follows, l -> l.b == id),
				"comments", u.sign);
	}

	Msg addMsg(List<Msg> l, long space, long from, long to, String type, String body) {
		Msg m = new Msg();
		m.id = s.seq("msg");
		m.space = space;
		m.from = from;
		m.to = to;
		m.type = type;
		m.body = body;
		m.time = now();
		l.add(m);
		return m;
	}

	/** Stores a text message (if any) then one image message per picture; false when both are empty. */
	boolean send(List<Msg> l, long space, long from, long to, Req q) {
		String text = q.s("msgText");
		List<String> pics = names(q.s("msgPic"));
		if (text.trim().isEmpty() && pics.isEmpty()) return false;
		if (!text.trim().isEmpty()) addMsg(l, space, from, to, "0", text);
		for (String p : pics) addMsg(l, space, from, to, "1", p);
		return true;
	}

	Map<String, String> msgRow(Msg m) {
		User u = user(m.from);
		return row("messageId", m.id, "sendtime", time(m.time), "userId", m.from, "userName", u == null ? "" : u.name,
				"userLogo", u == null ? "" : url(u.head), "type", m.type, "userMsg", m.type.equals("1") ? url(m.body) : m.body);
	}

	// ---- A. Account ----

	public String getRegistNote(Req q) {
		String p = q.s("userPhone").trim();
		if (!PHONE.matcher(p).matches()) return rt(2);
		if (byPhone(p) != null) return rt(3);
		String code = String.format("%06d", rnd.nextInt(1000000));
		s.smsCodes.put(p, code);
		s.smsExpiry.put(p, now() + 600000);
		System.out.println("SMS code for " + p + ": " + code);
		return rt(0);
	}

	public String phoneResist(Req q) {
		String p = q.s("userPhone").trim(), pw = q.s("userPassword").trim();
		if (!PHONE.matcher(p).matches()) return rt(2);
		if (pw.isEmpty()) return rt(3);
		if (byPhone(p) != null) return rt(1);
		String code = s.smsCodes.get(p);
		if (code == null || s.smsExpiry.get(p) < now()) return rt(4);
		if (!code.equals(q.s("verCode").trim())) return rt(5);
		s.smsCodes.remove(p);
		s.smsExpiry.remove(p);
		User u = newUser("0");
		u.phone = p;
		u.pass = pw;
		u.name = p;
		return rt(0);
	}

	public String phoneLogin(Req q) {
		String p = q.s("userPhone").trim(), pw = q.s("userPassword").trim();
		if (p.isEmpty() || pw.isEmpty()) return rt(1);
		User u = byPhone(p);
		if (u == null || !u.pass.equalsIgnoreCase(pw)) return rt(3);
		u.dev = q.s("userDev");
		return obj(userInfo(u));
	}

	public String noteResetPasswd(Req q) {
		String p = q.s("userPhone").trim();
		if (!PHONE.matcher(p).matches()) return rt(2);
		User u = byPhone(p);
		if (u == null) return rt(3);
		String pw = String.format("%06d", rnd.nextInt(1000000));
		u.pass = md5(pw);
		s.resetPasswords.put(p, pw);
		System.out.println("New password for " + p + ": " + pw);
		return rt(0);
	}

	public String thirdPartyLogin(Req q) {
		String t = q.s("userType").trim(), openid = q.s("openid").trim();
		if (openid.isEmpty() || !(t.equals("1") || t.equals("2"))) return rt(1);
		User u = null;
		for (User x : s.users.values()) if (x.loginType.equals(t) && x.openid.equals(openid)) u = x;
		if (u == null) {
			u = newUser(t);
			u.openid = openid;
			u.name = q.s("userName");
			u.head = q.s("fileName");
			u.sign = q.s("sign");
		}
		u.dev = q.s("userDev");
		return obj(userInfo(u));
	}

	public String getAllInformationById(Req q) {
		User v = user(q.id("userId")), t = user(q.id("friendId"));
		if (t == null) return rt(1);
		boolean other = v != null && v != t;
		Map<String, String> m = userInfo(t);
		m.put("isfollow", other && find(s.follows, v.id, t.id) != null ? "yes" : "no");
		m.put("isfriend", other && friends(v.id, t.id) ? "yes" : "no");
		return obj(m);
	}

	public String getUserInfoById(Req q) {
		User u = user(q.id("userId"));
		return u == null ? rt(1) : obj(userInfo(u));
	}

	private String updateUser(Req q, String field, boolean required, BiConsumer<User, String> set) {
		User u = user(q.id("userId"));
		if (u == null) return rt(2);
		String v = q.s(field);
		if (required && v.trim().isEmpty()) return rt(1);
		set.accept(u, v);
		return rt(0);
	}

	public String updateUserName(Req q) {
		return updateUser(q, "userName", true, (u, v) -> u.name = v.trim());
	}

	public String updateSgin(Req q) {
		return updateUser(q, "sign", false, (u, v) -> u.sign = v);
	}

	public String updateRealName(Req q) {
		return updateUser(q, "realName", false, (u, v) -> u.realName = v);
	}

	public String updateUserPassword(Req q) {
		User u = user(q.id("userId"));
		String old = q.s("password").trim(), pw = q.s("password2").trim();
		if (u == null || u.pass.isEmpty()) return rt(1);
		if (!u.pass.equalsIgnoreCase(old)) return rt(2);
		if (pw.equalsIgnoreCase(old)) return rt(3);
		if (pw.isEmpty()) return rt(1);
		u.pass = pw;
		return rt(0);
	}

	public String updateUserHead(Req q) {
		User u = user(q.id("userId"));
		String f = q.s("fileName").trim();
		if (u == null || !s.uploads.containsKey(f)) return rt(1);
		u.head = f;
		return obj(row("rt", 0, "fileName", url(f)));
	}

	// ---- B. Follows, friends, private messages, red dots ----

	public String addFollows(Req q) {
		long a = q.id("userId"), b = q.id("friendId");
		if (a == b || user(a) == null || user(b) == null || find(s.follows, a, b) != null) return rt(1);
		link(s.follows, a, b);
		return rt(0);
	}

	public String delFollows(Req q) {
		long a = q.id("userId"), b = q.id("friendId");
		return rt(s.follows.removeIf(l -> l.a == a && l.b == b) ? 0 : 1);
	}

	private String followRows(Req q, boolean following) {
		long u = q.id("userId");
		List<Link> l = reversed(filter(s.follows, x -> following ? x.a == u : x.b == u));
		List<Map<String, String>> rows = new ArrayList<>();
		for (Link x : page(l, q.num("page", 1), q.num("size", 0))) rows.add(userRow(following ? x.b : x.a));
		return list(rows);
	}

	public String getFollowsList(Req q) {
		return followRows(q, true);
	}

	public String getFansList(Req q) {
		return followRows(q, false);
	}

	public String addFriend(Req q) {
		long a = q.id("userId"), b = q.id("friendId");
		if (a == b || user(a) == null || user(b) == null || friends(a, b)) return rt(1);
		Link r = find(s.requests, a, b);
		if (r != null) s.requests.remove(r);
		r = link(s.requests, a, b);
		r.msg = q.s("remarkMsg");
		return rt(0);
	}

	public String delFriend(Req q) {
		long a = q.id("userId"), b = q.id("friendId");
		return rt(s.friends.removeIf(l -> l.a == a && l.b == b || l.a == b && l.b == a) ? 0 : 1);
	}

	public String getVerifyFriendList(Req q) {
		User u = user(q.id("userId"));
		List<Map<String, String>> rows = new ArrayList<>();
		if (u == null) return list(rows);
		u.newFriendUnseen = false;
		// The pending requests received, then every friendship of either side (state "1"): the friends hub
		// shows these as the friends A–Z, as no other op lists friends.
		List<Link> l = reversed(filter(s.requests, x -> x.b == u.id));
		l.addAll(reversed(filter(s.friends, x -> x.a == u.id || x.b == u.id)));
		for (Link r : l) {
			User f = user(r.a == u.id ? r.b : r.a);
			rows.add(row("userId", f.id, "userName", f.name, "userHead", url(f.head), "userSign", f.sign, "userSex", "",
					"msg", r.msg, "state", r.state));
		}
		return list(rows);
	}

	public String acceptFriend(Req q) {
		long me = q.id("userId"), from = q.id("friendId");
		if (user(me) == null || user(from) == null) return rt(1);
		Link r = find(s.requests, from, me);
		if (r == null || !r.state.equals("0")) return rt(2);
		s.requests.remove(r);
		if (!friends(from, me)) {
			Link f = link(s.friends, from, me);
			f.msg = r.msg;
			f.state = "1";
		}
		user(from).newFriendUnseen = true;
		return rt(0);
	}

	public String delVerifyMsg(Req q) {
		long me = q.id("userId"), from = q.id("friendId");
		return rt(s.requests.removeIf(l -> l.a == from && l.b == me) ? 0 : 1);
	}

	public String getMessageList(Req q) {
		long me = q.id("userId"), f = q.id("friendId"), mid = q.id("messageId");
		int size = q.num("size", 12);
		List<Msg> conv = filter(s.messages, m -> m.from == me && m.to == f || m.from == f && m.to == me), out;
		if (q.s("type").trim().equals("1")) out = mid <= 0 ? new ArrayList<>() : last(filter(conv, m -> m.id < mid), size);
		else if (mid <= 0) out = last(conv, size);
		else out = filter(conv, m -> m.id > mid);
		List<Map<String, String>> rows = new ArrayList<>();
		for (Msg m : out) {
			if (m.to == me) m.read = true;
			rows.add(msgRow(m));
		}
		return list(rows);
	}

	public String addMessage(Req q) {
		User u = user(q.id("userId")), f = user(q.id("friendId"));
		return rt(u != null && f != null && send(s.messages, 0, u.id, f.id, q) ? 0 : 1);
	}

	public String getAllRedPoint(Req q) {
		User u = user(q.id("userId"));
		if (u == null) return rt(1);
		boolean msg = s.messages.stream().anyMatch(m -> m.to == u.id && !m.read);
		boolean verify = s.requests.stream().anyMatch(r -> r.b == u.id && r.state.equals("0"));
		return obj(row("rt", 0, "hasNewMsg", msg ? 1 : 0, "hasNewFriend", u.newFriendUnseen ? 1 : 0, "hasFriendVerify", verify ? 1 : 0));
	}

	// ---- C. Circles ----

	Space circle(long id) {
		Space c = s.spaces.get(id);
		return c == null || c.topic || c.dissolved ? null : c;
	}

	List<Space> circles() {
		return reversed(filter(s.spaces.values(), c -> !c.topic && !c.dissolved));
	}

	Member member(long socId, long userId) {
		for (Member m : s.members) if (m.socId == socId && m.userId == userId) return m;
		return null;
	}

	String role(Space c, long userId) {
		Member m = member(c.id, userId);
		return m == null ? "" : m.role;
	}

	Member addMember(long socId, long userId, String role) {
		Member m = new Member();
		m.socId = socId;
		m.userId = userId;
		m.role = role;
		m.time = now();
		s.members.add(m);
		return m;
	}

	long countUser(Space c) {
		return s.members.stream().filter(m -> m.socId == c.id && !m.role.equals("0")).count();
	}

	List<Space> byMembers(List<Space> l) {
		l.sort(Comparator.comparingLong(c -> -countUser(c)));
		return l;
	}

	Map<String, String> circleRow(Space c) {
		return row("socId", c.id, "socName", c.name, "socLogo", url(c.logo), "countUser", countUser(c), "cityName",
				s.cities.getOrDefault(c.city, c.city), "userId", c.owner);
	}

	String circleList(List<Space> l) {
		return list(l.stream().map(this::circleRow).collect(Collectors.toList()));
	}

	public String getSocTypeList(Req q) {
		List<Map<String, String>> rows = new ArrayList<>();
		s.socTypes.forEach((k, v) -> rows.add(row("socTypeId", k, "socTypeName", v)));
		return list(rows);
	}

	public String saveSoc(Req q) {
		User u = user(q.id("regUserId"));
		for (String f : new String[] { "socTypeId", "socLogo", "backLogo", "socName", "desc", "cityCode" })
			if (q.s(f).trim().isEmpty()) return rt(1);
		if (u == null || !s.socTypes.containsKey(q.s("socTypeId").trim())) return rt(1);
		Space c = new Space();
		c.id = s.seq("space");
		c.typeId = q.s("socTypeId").trim();
		c.logo = q.s("socLogo").trim();
		c.back = q.s("backLogo").trim();
		c.name = q.s("socName").trim();
		c.desc = q.s("desc");
		c.city = q.s("cityCode").trim();
		c.owner = u.id;
		c.created = now();
		s.spaces.put(c.id, c);
		addMember(c.id, u.id, "3");
		return rt(0);
	}

	public String findMySocs(Req q) {
		long u = q.id("userId");
		return circleList(filter(circles(), c -> role(c, u).equals("3") || role(c, u).equals("1")));
	}

	public String getSocListBySocType(Req q) {
		String t = q.s("socTypeId").trim();
		return circleList(byMembers(filter(circles(), c -> c.typeId.equals(t))));
	}

	public String findSocsBySocNameOrSocId(Req q) {
		String str = q.s("str").trim().toLowerCase();
		return circleList(filter(circles(), c -> c.name.toLowerCase().contains(str) || String.valueOf(c.id).equals(str)));
	}

	public String findSocInfoBySocId(Req q) {
		Space c = circle(q.id("socId"));
		if (c == null) return rt(1);
		Map<String, String> m = circleRow(c);
		m.putAll(row("backLogo", url(c.back), "desc", c.desc, "regUserId", c.owner, "socState", 1, "state", role(c, q.id("userId"))));
		return obj0(m);
	}

	public String addInToSoc(Req q) {
		Space c = circle(q.id("socId"));
		long u = q.id("userId");
		if (c == null || user(u) == null || member(c.id, u) != null) return rt(1);
		addMember(c.id, u, "0");
		return rt(0);
	}

	public String outFromSoc(Req q) {
		Space c = circle(q.id("socId"));
		Member m = c == null ? null : member(c.id, q.id("userId"));
		if (m == null || !m.role.equals("1")) return rt(1);
		s.members.remove(m);
		return rt(0);
	}

	public String outSoc(Req q) {
		return outFromSoc(q);
	}

	public String dissolveSoc(Req q) {
		Space c = circle(q.id("socId"));
		if (c == null || c.owner != q.id("userId")) return rt(1);
		c.dissolved = true;
		return rt(0);
	}

	private String updateSoc(Req q, String field, BiConsumer<Space, String> set) {
		Space c = circle(q.id("socId"));
		String v = q.s(field);
		if (c == null || v.trim().isEmpty()) return rt(1);
		set.accept(c, v);
		return rt(0);
	}

	public String updateSocInfoSetDesc(Req q) {
		return updateSoc(q, "desc", (c, v) -> c.desc = v);
	}

	public String updateSocInfoSetSocLogo(Req q) {
		return updateSoc(q, "socLogo", (c, v) -> c.logo = v.trim());
	}

	public String updateSocInfoSetBackLogo(Req q) {
		return updateSoc(q, "backLogo", (c, v) -> c.back = v.trim());
	}

	public String findSocUsersBySocId(Req q) {
		Space c = circle(q.id("socId"));
		List<Map<String, String>> rows = new ArrayList<>();
		if (c == null) return list(rows);
		List<Member> l = filter(s.members, m -> m.socId == c.id && !m.role.equals("0"));
		l.sort(Comparator.comparing((Member m) -> !m.role.equals("3")).thenComparingLong(m -> m.time));
		for (Member m : l) rows.add(userRow(m.userId));
		return list(rows);
	}

	public String findNewSocUsers(Req q) {
		Space c = circle(q.id("socId"));
		List<Map<String, String>> rows = new ArrayList<>();
		if (c != null && c.owner == q.id("operatorUserId"))
			for (Member m : filter(s.members, m -> m.socId == c.id && m.role.equals("0"))) rows.add(userRow(m.userId));
		return list(rows);
	}

	private Member applicant(Req q) {
		Space c = circle(q.id("socId"));
		Member m = c == null || c.owner != q.id("operatorUserId") ? null : member(c.id, q.id("userId"));
		return m != null && m.role.equals("0") ? m : null;
	}

	public String agreeSocUser(Req q) {
		Member m = applicant(q);
		if (m == null) return rt(1);
		m.role = "1";
		m.time = now();
		return rt(0);
	}

	public String deleteSocUser(Req q) {
		Member m = applicant(q);
		return rt(m != null && s.members.remove(m) ? 0 : 1);
	}

	public String findChatSociatyList(Req q) {
		long id = q.id("socId");
		return list(last(filter(s.circleMessages, m -> m.space == id), 100).stream().map(this::msgRow).collect(Collectors.toList()));
	}

	public String sendChatSociaty2(Req q) {
		Space c = circle(q.id("socId"));
		long u = q.id("userId");
		if (c == null || !(role(c, u).equals("3") || role(c, u).equals("1"))) return rt(1);
		return rt(send(s.circleMessages, c.id, u, 0, q) ? 0 : 1);
	}

	public String getTopicBanner(Req q) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Space c : first(byMembers(filter(circles(), c -> !c.back.isEmpty())), 5))
			rows.add(row("topicId", c.id, "bannerPic", url(c.back)));
		return list(rows);
	}

	// ---- D. Topics, posts, comments ----

	List<Post> livePosts(long space) {
		return filter(s.posts.values(), p -> p.space == space && !p.deleted);
	}

	Map<String, String> topicRow(Space t) {
		String state = livePosts(t.id).size() >= 10 ? "2" : now() - t.created < DAY ? "1" : "0";
		return row("topicId", t.id, "topicName", t.name, "browseCount", t.browse, "isAttention", 0, "state", state);
	}

	String topicList(List<Space> l) {
		return list(l.stream().map(this::topicRow).collect(Collectors.toList()));
	}

	List<Space> topics() {
		return reversed(filter(s.spaces.values(), t -> t.topic));
	}

	long topicsToday(long userId) {
		long from = midnight(LocalDate.now(zone));
		return s.spaces.values().stream().filter(t -> t.topic && t.owner == userId && t.created >= from).count();
	}

	public String getTopicListByPage(Req q) {
		return topicList(page(topics(), q.num("page", 1), q.num("size", 0)));
	}

	public String getTopicListByUserId(Req q) {
		long u = q.id("userId");
		return topicList(filter(topics(), t -> t.owner == u));
	}

	public String getCreateTopicCount(Req q) {
		User u = user(q.id("userId"));
		return u == null ? rt(1) : obj(row("rt", 0, "aCount", Math.max(0, 5 - topicsToday(u.id))));
	}

	public String addTopic(Req q) {
		User u = user(q.id("userId"));
		String name = q.s("topicName").trim(), desc = q.s("topicDesc").trim();
		if (u == null || name.isEmpty() || desc.isEmpty() || name.length() > 16 || desc.length() > 101) return rt(1);
		for (String w : s.blockedWords) if (name.contains(w) || desc.contains(w)) return rt(2);
		if (topicsToday(u.id) >= 5) return rt(3);
		Space t = new Space();
		t.id = s.seq("space");
		t.topic = true;
		t.name = name;
		t.desc = desc;
		t.owner = u.id;
		t.created = now();
		s.spaces.put(t.id, t);
		return rt(0);
	}

	List<Comment> floors(Post p, boolean newestFirst) {
		List<Comment> l = filter(s.comments.values(), c -> c.postId == p.id && c.parent == 0 && !c.deleted);
		return newestFirst ? reversed(l) : l;
	}

	boolean liked(long postId, long userId) {
		return find(s.supports, userId, postId) != null;
	}

	Map<String, String> postRow(Post p, long viewer) {
		User a = user(p.userId);
		List<Comment> fl = floors(p, true);
		Map<String, String> m = row("postId", p.id, "userId", p.userId, "userName", a.name, "userHead", url(a.head),
				"regTime", time(p.created), "text", p.text, "pics", url(p.pics), "isSupport", liked(p.id, viewer) ? 1 : 0,
				"supportCount", count(s.supports, l -> l.b == p.id), "commentCount", fl.size());
		for (int i = 0; i < 5; i++) {
			Comment c = i < fl.size() ? fl.get(i) : null;
			m.put("comment" + i, c == null ? "" : user(c.userId).name + ": " + (c.content.trim().isEmpty() ? "[图片]" : c.content));
		}
		return m;
	}

	public String getPostBySocId(Req q) {
		Space sp = s.spaces.get(q.id("socId"));
		List<Map<String, String>> rows = new ArrayList<>();
		if (sp == null || sp.dissolved) return list(rows);
		long cur = q.id("postId"), viewer = q.id("userId");
		boolean asc = q.s("sort").trim().equals("1");
		if (sp.topic && cur <= 0) sp.browse++;
		List<Post> l = livePosts(sp.id);
		if (!asc) l = reversed(l);
		if (cur > 0) l = filter(l, p -> asc ? p.id > cur : p.id < cur);
		for (Post p : first(l, q.num("size", 0))) rows.add(postRow(p, viewer));
		return list(rows);
	}

	public String addPost(Req q) {
		User u = user(q.id("userId"));
		Space sp = s.spaces.get(q.id("socId"));
		String text = q.s("text"), pics = String.join(",", names(q.s("pics")));
		if (u == null || sp == null || sp.dissolved || text.trim().isEmpty() && pics.isEmpty()) return rt(1);
		Post p = new Post();
		p.id = s.seq("post");
		p.space = sp.id;
		p.userId = u.id;
		p.text = text;
		p.pics = pics;
		p.created = now();
		s.posts.put(p.id, p);
		return rt(0);
	}

	public String delPost(Req q) {
		Post p = s.posts.get(q.id("postId"));
		if (p == null || p.userId != q.id("userId")) return rt(1);
		if (p.deleted) return rt(2);
		p.deleted = true;
		return rt(0);
	}

	public String addPostSupport(Req q) {
		Post p = s.posts.get(q.id("postId"));
		long u = q.id("userId");
		if (p == null || user(u) == null) return rt(1);
		if (p.deleted) return rt(2);
		if (liked(p.id, u)) return rt(3);
		link(s.supports, u, p.id);
		return rt(0);
	}

	public String delPostSupport(Req q) {
		Post p = s.posts.get(q.id("postId"));
		long u = q.id("userId");
		if (p == null || user(u) == null) return rt(1);
		if (p.deleted) return rt(3);
		return rt(s.supports.removeIf(l -> l.a == u && l.b == p.id) ? 0 : 2);
	}

	public String getPostSupportUser(Req q) {
		long id = q.id("postId");
		List<Map<String, String>> rows = new ArrayList<>();
		for (Link l : first(reversed(filter(s.supports, l -> l.b == id)), q.num("size", 9) + 1)) {
			User u = user(l.a);
			rows.add(row("userId", u.id, "userHead", url(u.head), "userName", u.name));
		}
		return list(rows);
	}

	private String report(Req q, String kind, long target, boolean live) {
		long u = q.id("userId");
		if (!live || user(u) == null) return rt(1);
		for (Link l : s.reports) if (l.a == u && l.b == target && l.kind.equals(kind)) return rt(2);
		link(s.reports, u, target).kind = kind;
		return rt(0);
	}

	public String addPostReport(Req q) {
		Post p = s.posts.get(q.id("postId"));
		return report(q, "post", q.id("postId"), p != null && !p.deleted);
	}

	public String addCommentReport(Req q) {
		Comment c = s.comments.get(q.id("commentId"));
		return report(q, "comment", q.id("commentId"), c != null && !c.deleted);
	}

	String postPage(long id) {
		return "http://" + host + "/app/share/post?postId=" + id;
	}

	public String getPostShare(Req q) {
		Post p = s.posts.get(q.id("postId"));
		if (p == null || p.deleted) return rt(1);
		User a = user(p.userId);
		String text = p.text.trim(), title = text.isEmpty() ? a.name : text.substring(0, Math.min(30, text.length()));
		List<String> pics = names(p.pics);
		return obj(row("rt", 0, "title", title, "desc", a.name + ": " + text, "pic", url(pics.isEmpty() ? a.head : pics.get(0)),
				"url", postPage(p.id)));
	}

	private String comments(Req q, boolean authorOnly) {
		Post p = s.posts.get(q.id("postId"));
		List<Map<String, String>> rows = new ArrayList<>();
		if (p == null || p.deleted) return list(rows);
		long cur = q.id("commentId");
		boolean asc = q.s("sort").trim().equals("1");
		List<Comment> l = floors(p, !asc);
		if (authorOnly) l = filter(l, c -> c.userId == p.userId);
		if (cur > 0) l = filter(l, c -> asc ? c.id > cur : c.id < cur);
		for (Comment c : first(l, q.num("size", 0))) {
			User u = user(c.userId);
			rows.add(row("commentId", c.id, "userId", u.id, "userName", u.name, "userHead", url(u.head), "regTime", time(c.created),
					"content", c.content, "pics", url(c.pics), "floor", c.floor, "commentCount", replies(c).size()));
		}
		return list(rows);
	}

	List<Comment> replies(Comment floor) {
		return filter(s.comments.values(), c -> c.parent == floor.id && !c.deleted);
	}

	public String getPostComment(Req q) {
		return comments(q, false);
	}

	public String getPostAuhtorComment(Req q) {
		return comments(q, true);
	}

	Comment addComment(long postId, long parent, long userId, String content, String pics) {
		Comment c = new Comment();
		c.id = s.seq("comment");
		c.postId = postId;
		c.parent = parent;
		c.userId = userId;
		c.content = content;
		c.pics = pics;
		c.created = now();
		s.comments.put(c.id, c);
		return c;
	}

	public String addPostComment(Req q) {
		Post p = s.posts.get(q.id("postId"));
		User u = user(q.id("userId"));
		String content = q.s("content"), pics = String.join(",", names(q.s("pics")));
		if (p == null || p.deleted || u == null || content.trim().isEmpty() && pics.isEmpty()) return rt(1);
		addComment(p.id, 0, u.id, content, pics).floor = ++p.floors;
		return rt(0);
	}

	public String delPostComment(Req q) {
		Comment c = s.comments.get(q.id("commentId"));
		if (c == null || c.userId != q.id("userId")) return rt(1);
		if (c.deleted) return rt(2);
		c.deleted = true;
		return rt(0);
	}

	public String getReplyComment(Req q) {
		Comment f = s.comments.get(q.id("commentId"));
		List<Map<String, String>> rows = new ArrayList<>();
		if (f == null || f.deleted) return list(rows);
		for (Comment c : page(replies(f), q.num("page", 1), q.num("size", 0))) {
			User u = user(c.userId);
			rows.add(row("commentId", c.id, "userId", u.id, "userName", u.name, "userHead", url(u.head), "regTime", time(c.created),
					"content", c.content));
		}
		return list(rows);
	}

	public String addPostCommentReply(Req q) {
		Comment c = s.comments.get(q.id("commentId"));
		User u = user(q.id("userId"));
		String content = q.s("content");
		Post p = c == null ? null : s.posts.get(c.postId);
		if (c == null || c.deleted || p == null || p.deleted || u == null || content.trim().isEmpty()) return rt(1);
		addComment(c.postId, c.parent != 0 ? c.parent : c.id, u.id, content, "");
		return rt(0);
	}

	// ---- E. Events ----

	SignUp signUp(long eventId, long userId) {
		for (SignUp x : s.signUps) if (x.eventId == eventId && x.userId == userId) return x;
		return null;
	}

	boolean over(Event e) {
		return now() > (e.end > 0 ? e.end : e.start);
	}

	boolean full(Event e) {
		return e.capacity > 0 && s.signUps.stream().filter(x -> x.eventId == e.id).count() >= e.capacity;
	}

	String eventPage(long id) {
		return "http://" + host + "/app/activity/show?activityId=" + id;
	}

	Map<String, String> eventRow(Event e, long userId) {
		SignUp su = signUp(e.id, userId);
		return row("activityId", e.id, "activityName", e.name, "realPrice", e.price, "startTime", time(e.start), "endTime",
				e.end > 0 ? time(e.end) : "", "smallUrl", url(e.image), "url", eventPage(e.id), "state", su != null ? 1 : 0,
				"isOver", over(e) ? 1 : 0, "applyAble", full(e) && su == null ? 0 : 1, "attend", su == null ? "" : su.attend);
	}

	public String getActivityList(Req q) {
		String t = q.s("type").trim();
		long u = q.id("userId");
		List<Event> l = filter(s.events.values(), e -> t.isEmpty() || e.type.equals(t));
		l.sort(Comparator.comparingLong(e -> -e.start));
		return list(l.stream().map(e -> eventRow(e, u)).collect(Collectors.toList()));
	}

	public String getActivityById(Req q) {
		Event e = s.events.get(q.id("runId"));
		return e == null ? rt(1) : obj0(eventRow(e, q.id("userId")));
	}

	public String getActivityListByUserId(Req q) {
		long u = q.id("userId");
		List<Map<String, String>> rows = new ArrayList<>();
		for (SignUp x : reversed(filter(s.signUps, x -> x.userId == u))) rows.add(eventRow(s.events.get(x.eventId), u));
		return list(rows);
	}

	public String applyFreeActivity(Req q) {
		Event e = s.events.get(q.id("runActivityId"));
		User u = user(q.id("userId"));
		String phone = q.s("phone").trim();
		if (e == null || u == null) return rt(2);
		if (over(e)) return rt(3);
		if (signUp(e.id, u.id) != null) return rt(4);
		if (!PHONE.matcher(phone).matches()) return rt(5);
		if (!e.price.equals("0") || full(e)) return rt(1);
		SignUp x = new SignUp();
		x.eventId = e.id;
		x.userId = u.id;
		x.phone = phone;
		x.time = now();
		x.attend = "1";
		s.signUps.add(x);
		return rt(0);
	}

	public String checkCoupon(Req q) {
		String code = q.s("couponCode").trim(), a = q.s("activityId").trim();
		if (code.isEmpty()) return rt(2);
		if (a.isEmpty()) return rt(3);
		if (user(q.id("userId")) == null) return rt(1);
		Coupon c = s.coupons.get(code);
		if (c == null) return rt(4);
		if (c.eventId.isEmpty()) return rt(5);
		if (!c.eventId.equals(a)) return rt(6);
		if (now() < c.from) return rt(7);
		if (now() > c.to) return rt(8);
		return obj(row("rt", 0, "couponValue", c.value, "couponDesc", c.desc));
	}

	public String getShareActivity(Req q) {
		Event e = s.events.get(q.id("eventId"));
		if (e == null) return rt(1);
		String desc = time(e.start) + (e.end > 0 ? " ~ " + time(e.end) : "") + (e.price.equals("0") ? " 免费报名" : " 每人" + e.price + "元");
		return obj(row("rt", 0, "title", e.name, "desc", desc, "pic", url(e.image), "url", eventPage(e.id)));
	}

	// ---- F. Runs ----

	Map<String, String> sportRow(Run r) {
		double km = r.distance / 1000;
		return row("rt", 0, "sportId", r.id, "sportCode", r.start, "yearTime", fmt(r.start, "yyyy-MM-dd"), "startRunTime",
				fmt(r.start, "HH:mm"), "endRunTime", fmt(r.end, "HH:mm"), "runTime", hms(r.runTime), "distance", dec(km, "#0.00"),
				"calorie", Math.round(km * 70), "runSpeed", dec(r.runTime > 0 ? km / (r.runTime / 3600000.0) : 0, "#0.0"),
				"paces", km > 0 ? pace(r.runTime / 1000.0 / km) : "");
	}

	public String addSportsDiaryRecord(Req q) {
		User u = user(q.id("userId"));
		Run r = new Run();
		try {
			r.start = Long.parseLong(q.s("startTime").trim());
			r.end = Long.parseLong(q.s("endTime").trim());
			r.runTime = Long.parseLong(q.s("runTime").trim());
			r.distance = Double.parseDouble(q.s("distance").trim());
		} catch (NumberFormatException e) {
			return rt(99);
		}
		r.record = q.s("record");
		if (u == null || Json.points(r.record) == null || !Double.isFinite(r.distance)) return rt(99);
		for (Run x : s.runs.values()) if (x.userId == u.id && x.start == r.start) return obj(sportRow(x));
		r.id = s.seq("run");
		r.userId = u.id;
		r.runStart = q.s("runStart");
		r.runEnd = q.s("runEnd");
		s.runs.put(r.id, r);
		return obj(sportRow(r));
	}

	public String getWeekSportsDiary(Req q) {
		long from = weekStart(q.num("page", 0));
		List<Run> l = runsOf(q.id("userId"), from, from + 7 * DAY);
		l.sort(Comparator.comparingLong(r -> -r.start));
		return list(l.stream().map(this::sportRow).collect(Collectors.toList()));
	}

	public String getRecordBySportId(Req q) {
		Run r = s.runs.get(q.id("sportId"));
		return r == null ? rt(1) : obj(row("rt", 0, "record", r.record));
	}

	public String getShareSportListUrl(Req q) {
		User u = user(q.id("userId"));
		if (u == null) return rt(1);
		int n = q.num("pageNo", 0);
		long from = weekStart(n);
		List<Run> l = runsOf(u.id, from, from + 7 * DAY);
		double km = l.stream().mapToDouble(r -> r.distance / 1000).sum();
		return obj(row("rt", 0, "title", fmt(from, "yyyy-MM-dd") + " ~ " + fmt(from + 6 * DAY, "yyyy-MM-dd"), "desc",
				"本周跑步" + l.size() + "次, 共" + dec(km, "#0.00") + "公里", "pic", url(u.head), "url",
				"http://" + host + "/app/show/sport.action?userId=" + u.id + "&pageNo=" + n));
	}

	public String getShareSporInfotUrl(Req q) {
		Run r = s.runs.get(q.id("sportId"));
		if (r == null) return rt(1);
		Map<String, String> m = sportRow(r);
		return obj(row("rt", 0, "title", m.get("distance") + "公里", "desc", "用时" + m.get("runTime") + ", 配速" + m.get("paces"), "pic",
				url(user(r.userId).head), "url", "http://" + host + "/app/shortsDiary/sportFullInfo?sportId=" + r.id));
	}

	// ---- G. Other ----

	public String downloadPhoto(Req q) {
		String id = q.s("photoWallId").trim();
		if (id.isEmpty()) return rt(1);
		s.photoDownloads.merge(id, 1, Integer::sum);
		return rt(0);
	}
}

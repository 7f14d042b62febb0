/*
 * Stand-in for the app's backend server (stubs/server): the small HTML
 * pages the app opens in its WebViews and hands out as share links, built from the stored State.
 */
package server;

import java.util.List;
import java.util.Map;

import server.State.*;

class Pages {
	private final Ops o;

	Pages(Ops o) {
		this.o = o;
	}

	/** The page for a path, or null when the path or id is unknown. */
	String page(String path, Map<String, String> query, String host) {
		synchronized (o.s) {
			o.host = host;
			long id = id(query.getOrDefault(path.endsWith("sport.action") ? "userId" : path.endsWith("/show") ? "activityId"
					: path.endsWith("/post") ? "postId" : "sportId", ""));
			if (path.endsWith("/show/sport.action")) return week(o.user(id), (int) Math.max(0, id(query.getOrDefault("pageNo", "0"))));
			if (path.endsWith("/activity/show")) return event(o.s.events.get(id));
			if (path.endsWith("/share/post")) return post(o.s.posts.get(id));
			Run r = o.s.runs.get(id);
			List<Map<String, String>> pts = r == null ? null : Json.points(r.record);
			if (pts == null) return null;
			if (path.endsWith("/shortsDiary/sportFullInfo")) return full(r, pts);
			if (path.endsWith("/shortsDiary/sportSpeed")) return speed(r, pts);
			if (path.endsWith("/shortsDiary/sportAlt")) return alt(r, pts);
			return null;
		}
	}

	static long id(String v) {
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static double num(Map<String, String> p, String k) {
		try {
			return Double.parseDouble(p.getOrDefault(k, ""));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	static String h(Object t) {
		return Ops.esc(String.valueOf(t));
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + h(title) + "</title></head><body><h3>" + h(title) + "</h3>" + body + "</body></html>";
	}

	static String tr(Object... cells) {
		StringBuilder b = new StringBuilder("<tr>");
		for (Object c : cells) b.append("<td>").append(h(c)).append("</td>");
		return b.append("</tr>").toString();
	}

	String week(User u, int n) {
		if (u == null) return null;
		long from = o.weekStart(n);
		List<Run> runs = o.runsOf(u.id, from, from + 7 * Ops.DAY);
		double km = runs.stream().mapToDouble(r -> r.distance / 1000).sum();
		long ms = runs.stream().mapToLong(r -> r.runTime).sum();
		StringBuilder b = new StringBuilder("<p>" + h(o.fmt(from, "yyyy-MM-dd") + " ~ " + o.fmt(from + 6 * Ops.DAY, "yyyy-MM-dd")) + "</p><table>");
		b.append(tr("跑步次数", runs.size())).append(tr("总里程(公里)", Ops.dec(km, "#0.00"))).append(tr("总时间", Ops.hms(ms)))
				.append(tr("消耗(千卡)", Math.round(km * 70))).append("</table><table>");
		String[] days = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
		for (int d = 0; d < 7; d++) {
			long a = from + d * Ops.DAY;
			double dk = o.runsOf(u.id, a, a + Ops.DAY).stream().mapToDouble(r -> r.distance / 1000).sum();
			b.append(tr(days[d], o.fmt(a, "MM-dd"), Ops.dec(dk, "#0.00") + "公里"));
		}
		return html(u.name + " 的运动日记", b.append("</table>").toString());
	}

	String full(Run r, List<Map<String, String>> pts) {
		Map<String, String> m = o.sportRow(r);
		StringBuilder b = new StringBuilder("<table>");
		b.append(tr("日期", m.get("yearTime"))).append(tr("开始", m.get("startRunTime"))).append(tr("结束", m.get("endRunTime")))
				.append(tr("用时", m.get("runTime"))).append(tr("里程(公里)", m.get("distance"))).append(tr("配速", m.get("paces")))
				.append(tr("速度(公里/小时)", m.get("runSpeed"))).append(tr("消耗(千卡)", m.get("calorie")))
				.append(tr("起点", r.runStart)).append(tr("终点", r.runEnd)).append(tr("记录点数", pts.size()))
				.append(tr("步数", pts.isEmpty() ? "0" : pts.get(pts.size() - 1).getOrDefault("spare3", "0")));
		return html("运动详情", b.append("</table>").toString());
	}

	String speed(Run r, List<Map<String, String>> pts) {
		StringBuilder b = new StringBuilder("<table>").append(tr("公里", "配速"));
		double prev = 0, loc = 0, t = 0;
		int k = 1;
		for (Map<String, String> p : pts) {
			loc = num(p, "sumLoc");
			t = num(p, "sumTime");
			if (Double.isNaN(loc) || Double.isNaN(t)) continue;
			while (loc >= k * 1000.0) {
				b.append(tr(k, Ops.pace((t - prev) / 1000)));
				prev = t;
				k++;
			}
		}
		if (loc > (k - 1) * 1000.0) b.append(tr(Ops.dec(loc / 1000, "#0.00"), Ops.pace((t - prev) / 1000)));
		return html("配速", b.append("</table>").toString());
	}

	String alt(Run r, List<Map<String, String>> pts) {
		StringBuilder b = new StringBuilder("<table>").append(tr("公里", "海拔(米)"));
		for (Map<String, String> p : pts) {
			double a = num(p, "spare2"), loc = num(p, "sumLoc");
			if (Double.isFinite(a) && (a == 0 || Math.abs(a) >= Double.MIN_NORMAL) && Double.isFinite(loc))
				b.append(tr(Ops.dec(loc / 1000, "#0.00"), Ops.dec(a, "#0.0")));
		}
		return html("海拔", b.append("</table>").toString());
	}

	String event(Event e) {
		if (e == null) return null;
		long n = o.s.signUps.stream().filter(x -> x.eventId == e.id).count();
		StringBuilder b = new StringBuilder("<img src=\"" + h(o.url(e.image)) + "\" width=\"160\"><table>");
		b.append(tr("开始", o.time(e.start))).append(tr("结束", e.end > 0 ? o.time(e.end) : ""))
				.append(tr("费用", e.price.equals("0") ? "免费" : e.price + "元"))
				.append(tr("报名", n + (e.capacity > 0 ? " / " + e.capacity : " (不限人数)"))).append("</table><p>" + h(e.desc) + "</p>");
		return html(e.name, b.toString());
	}

	String post(Post p) {
		if (p == null || p.deleted) return null;
		User a = o.user(p.userId);
		StringBuilder b = new StringBuilder("<p>" + h(a.name) + " " + h(o.time(p.created)) + "</p><p>" + h(p.text) + "</p>");
		for (String pic : Ops.names(p.pics)) b.append("<img src=\"").append(h(o.url(pic))).append("\" width=\"160\">");
		b.append("<p>赞 ").append(o.count(o.s.supports, l -> l.b == p.id)).append(" · 评论 ").append(o.floors(p, true).size()).append("</p>");
		return html("分享", b.toString());
	}
}

/*
 * Stand-in for the app's backend server (stubs/server): the seed data that no op creates
 * (circle types, city names, events with plain solid-colour pictures, coupons, blocked words).
 * Event times are set relative to the start of the server.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import javax.imageio.ImageIO;

class Seed {
	static void fill(State s, Path temp, ZoneId zone) throws IOException {
		String[] types = { "跑团", "夜跑", "越野跑", "马拉松", "校园跑" };
		for (int i = 0; i < types.length; i++) s.socTypes.put(String.valueOf(i + 1), types[i]);
		s.cities.put("315", "南京");
		s.cities.put("131", "北京");
		s.cities.put("289", "上海");
		ZonedDateTime day = ZonedDateTime.now(zone).truncatedTo(ChronoUnit.DAYS);
		event(s, temp, "1", "周末城市夜跑", "0", day.plusDays(3).plusHours(19), day.plusDays(3).plusHours(21), 50,
				"沿江夜跑8公里, 终点有补给.", new Color(0x2E7D32));
		event(s, temp, "1", "新手跑步训练营", "0", day.plusDays(10).plusHours(8), day.plusDays(10).plusHours(10), 2,
				"教练带跑, 限2人.", new Color(0x1565C0));
		event(s, temp, "2", "环湖两日跑游", "199", day.plusDays(20).plusHours(9), day.plusDays(21).plusHours(17), 30,
				"两天环湖跑, 含住宿.", new Color(0xEF6C00));
		event(s, temp, "3", "城市半程马拉松", "100", day.plusDays(30).plusHours(7), null, 0,
				"21.0975公里, 完赛有奖牌.", new Color(0xC62828));
		event(s, temp, "1", "春季健步走", "0", day.minusDays(10).plusHours(9), day.minusDays(10).plusHours(12), 0,
				"已结束的活动.", new Color(0x6A1B9A));
		long now = System.currentTimeMillis(), d = 86400000L;
		coupon(s, "HALF10", "4", "10", "半马立减10元", now - d, now + 60 * d);
		coupon(s, "TRIP50", "3", "50", "旅行立减50元", now - d, now + 60 * d);
		coupon(s, "NOEVENT", "", "5", "未绑定活动", now - d, now + 60 * d);
		coupon(s, "LATER", "4", "20", "尚未开始", now + 10 * d, now + 60 * d);
		coupon(s, "OLD5", "4", "5", "已过期", now - 60 * d, now - 30 * d);
		for (String w : new String[] { "赌博", "毒品", "色情", "枪支" }) s.blockedWords.add(w);
	}

	private static void event(State s, Path temp, String type, String name, String price, ZonedDateTime start,
			ZonedDateTime end, int capacity, String desc, Color color) throws IOException {
		State.Event e = new State.Event();
		e.id = s.seq("event");
		e.type = type;
		e.name = name;
		e.price = price;
		e.start = start.toInstant().toEpochMilli();
		e.end = end == null ? 0 : end.toInstant().toEpochMilli();
		e.capacity = capacity;
		e.desc = desc;
		e.image = "event" + e.id + ".png";
		BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 160, 100);
		g.dispose();
		ImageIO.write(img, "png", temp.resolve(e.image).toFile());
		s.uploads.put(e.image, e.image);
		s.events.put(e.id, e);
	}

	private static void coupon(State s, String code, String eventId, String value, String desc, long from, long to) {
		State.Coupon c = new State.Coupon();
		c.code = code;
		c.eventId = eventId;
		c.value = value;
		c.desc = desc;
		c.from = from;
		c.to = to;
		s.coupons.put(code, c);
	}
}

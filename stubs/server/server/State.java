/*
 * Stand-in for the app's backend server (stubs/server): the state it keeps,
 * all in memory. Tests read it through Server.state (e.g. Server.state.smsCodes.get(phone)).
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {
	public static class User {
		public long id, created;
		public String phone = "", pass = "", loginType = "0", openid = "", name = "", head = "", sign = "", realName = "", dev = "";
		public boolean newFriendUnseen;
	}

	/** A circle or a topic: both live in one id sequence ("space id"). */
	public static class Space {
		public long id, owner, created;
		public boolean topic, dissolved;
		public int browse;
		public String name = "", desc = "", logo = "", back = "", typeId = "", city = "";
	}

	/** Circle membership; role "3" creator, "1" member, "0" applicant. */
	public static class Member {
		public long socId, userId, time;
		public String role;
	}

	/** A private message (space 0) or a circle message (space = socId); type "0" text, "1" image name. */
	public static class Msg {
		public long id, space, from, to, time;
		public String type, body;
		public boolean read;
	}

	/** A pair with a time: follow (a follows b), friend request (a asks b), friendship, like (a user, b post), report. */
	public static class Link {
		public long a, b, time;
		public String kind = "", msg = "", state = "0";
	}

	public static class Post {
		public long id, space, userId, created;
		public String text = "", pics = "";
		public int floors;
		public boolean deleted;
	}

	/** A floor (parent 0) or a reply to a floor. */
	public static class Comment {
		public long id, postId, parent, userId, created;
		public String content = "", pics = "";
		public int floor;
		public boolean deleted;
	}

	public static class Event {
		public long id, start, end; // end 0 = none
		public String type, name, price, image, desc;
		public int capacity; // 0 = unlimited
	}

	public static class SignUp {
		public long eventId, userId, time;
		public String phone, attend;
	}

	public static class Coupon {
		public String code, eventId, value, desc;
		public long from, to;
	}

	public static class Run {
		public long id, userId, start, end, runTime;
		public double distance; // metres
		public String runStart, runEnd, record;
	}

	/** SMS codes issued, phone to code (no SMS is sent; each is also printed). */
	public final Map<String, String> smsCodes = new HashMap<>();
	public final Map<String, Long> smsExpiry = new HashMap<>();
	/** Plain passwords set by noteResetPasswd, phone to password (also printed). */
	public final Map<String, String> resetPasswords = new HashMap<>();

	public final Map<Long, User> users = new LinkedHashMap<>();
	public final List<Link> follows = new ArrayList<>(), requests = new ArrayList<>(), friends = new ArrayList<>(),
			supports = new ArrayList<>(), reports = new ArrayList<>();
	public final List<Msg> messages = new ArrayList<>(), circleMessages = new ArrayList<>();
	public final Map<Long, Space> spaces = new LinkedHashMap<>();
	public final List<Member> members = new ArrayList<>();
	public final Map<Long, Post> posts = new LinkedHashMap<>();
	public final Map<Long, Comment> comments = new LinkedHashMap<>();
	public final Map<Long, Run> runs = new LinkedHashMap<>();
	public final List<SignUp> signUps = new ArrayList<>();
	/** Stored upload name to original file name. */
	public final Map<String, String> uploads = new HashMap<>();
	public final Map<String, Integer> photoDownloads = new HashMap<>();

	// seed data
	public final Map<String, String> socTypes = new LinkedHashMap<>(), cities = new HashMap<>();
	public final Map<Long, Event> events = new LinkedHashMap<>();
	public final Map<String, Coupon> coupons = new LinkedHashMap<>();
	public final List<String> blockedWords = new ArrayList<>();

	private final Map<String, Long> counters = new HashMap<>();

	/** Next id of a sequence ("user", "space", "post", ...): decimal counters that grow. */
	public synchronized long seq(String kind) {
		long n = counters.getOrDefault(kind, 0L) + 1;
		counters.put(kind, n);
		return n;
	}
}

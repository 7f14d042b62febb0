/*
 * Stand-in for the app's backend server (stubs/server): a tiny JSON reader for the run record
 * (a JSON array of flat point objects); every value is kept as its text.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** The points of a record, or null when the text is not a JSON array. */
	@SuppressWarnings("unchecked")
	static List<Map<String, String>> points(String text) {
		try {
			Json j = new Json(text == null ? "" : text);
			Object v = j.value();
			j.ws();
			if (j.i != j.s.length() || !(v instanceof List)) return null;
			List<Map<String, String>> out = new ArrayList<>();
			for (Object o : (List<Object>) v) out.add(o instanceof Map ? (Map<String, String>) o : new LinkedHashMap<>());
			return out;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
	}

	private char next() {
		ws();
		return s.charAt(i++);
	}

	private Object value() {
		ws();
		char c = s.charAt(i);
		if (c == '[' || c == '{') {
			i++;
			boolean list = c == '[';
			List<Object> l = new ArrayList<>();
			Map<String, String> m = new LinkedHashMap<>();
			ws();
			if (s.charAt(i) == (list ? ']' : '}')) {
				i++;
			} else {
				do {
					if (list) {
						l.add(value());
					} else {
						ws();
						String k = str();
						if (next() != ':') throw new IllegalArgumentException("':' expected at " + i);
						m.put(k, String.valueOf(value()));
					}
					c = next();
				} while (c == ',');
				if (c != (list ? ']' : '}')) throw new IllegalArgumentException("bad JSON at " + i);
			}
			return list ? l : m;
		}
		if (c == '"') return str();
		int st = i;
		while (i < s.length() && "+-0123456789.eEtrufalsn".indexOf(s.charAt(i)) >= 0) i++;
		if (st == i) throw new IllegalArgumentException("bad JSON at " + i);
		return s.substring(st, i);
	}

	private String str() {
		if (s.charAt(i++) != '"') throw new IllegalArgumentException("string expected at " + i);
		StringBuilder b = new StringBuilder();
		char c;
		while ((c = s.charAt(i++)) != '"') {
			if (c != '\\') {
				b.append(c);
				continue;
			}
			c = s.charAt(i++);
			if (c == 'u') {
				b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				i += 4;
			} else {
				b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
			}
		}
		return b.toString();
	}
}

// Stand-in for the app's server, which can't be had here: both of its bases (Api/ and solritro-api/) and
// the files they name, on one loopback port. Its data is stubs/data.txt, its files stubs/files/; what the app
// changes (sign-ins, votes, invitations) it keeps while it runs.
// Start it from the project folder: java stubs/SolriTroServer.java 8039
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SolriTroServer {
	private final List<Map<String, String>> records = new ArrayList<>();
	private final Path files;
	private final HttpServer server;
	private final String base;
	private final Map<String, String> tokenLanguage = new HashMap<>();
	private final Map<String, String> tokenMember = new HashMap<>();
	private final List<Map<String, String>> invitations = new ArrayList<>();
	private final Map<String, String> votes = new HashMap<>(); // member code|poll type -> city id

	public static void main(String[] args) throws IOException {
		SolriTroServer server = new SolriTroServer(args.length > 0 ? Integer.parseInt(args[0]) : 8039, Paths.get("stubs"));
		System.out.println("stand-in server on " + server.base + "Api/ and " + server.base + "solritro-api/");
	}

	public SolriTroServer(int port, Path dir) throws IOException {
		for (String line : Files.readAllLines(dir.resolve("data.txt"), UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] fields = line.split("\\|");
			Map<String, String> record = new HashMap<>();
			record.put("kind", fields[0]);
			for (int i = 1; i < fields.length; i++) {
				int eq = fields[i].indexOf('=');
				record.put(fields[i].substring(0, eq), fields[i].substring(eq + 1));
			}
			records.add(record);
		}
		files = dir.resolve("files").toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/files/")) {
			sendFile(exchange, path.substring(7));
			return;
		}
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
		Object answer;
		synchronized (this) {
			answer = answer(path, params);
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] body = json(answer).getBytes(UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	private Object answer(String path, Map<String, String> p) {
		String token = p.getOrDefault("token", "");
		String language = p.getOrDefault("language", tokenLanguage.getOrDefault(token, "en"));
		Map<String, String> me = find("member", "code", tokenMember.get(token));
		String action = p.getOrDefault("action", "");
		switch (path) {
		case "/Api/Common/Authenticate.aspx":
			Map<String, String> client = find("client", "name", p.get("username"));
			if (client == null || !sign(p.get("timestamp"), p.get("nonce"), hex("MD5", client.get("secret"))).equals(p.get("signature"))) {
				return msg(0, "unknown client or wrong signature");
			}
			token = UUID.randomUUID().toString();
			tokenLanguage.put(token, language);
			return msg(1, token);
		case "/Api/Common/Login.aspx":
			if (!tokenLanguage.containsKey(token)) {
				return msg(-1, "token expired");
			}
			Map<String, String> member = find("member", "login", p.get("username"));
			if (member == null || !hex("MD5", member.get("password")).equals(p.get("pwd"))) {
				return msg(0, "wrong user name or password");
			}
			tokenMember.put(token, member.get("code"));
			return msg(1, Integer.parseInt(member.get("userType")));
		case "/Api/Common/Member.aspx":
			if (!tokenLanguage.containsKey(token)) {
				return msg(-1, "token expired");
			}
			Map<String, String> shown = "getMember".equals(action) ? me
					: "getMemberByQrCode".equals(action) ? find("member", "code", p.get("qrCode")) : null;
			if (shown == null) {
				return msg(0, "getMember".equals(action) ? "not signed in" : "no member with this code");
			}
			return msg(1, obj("rows", Arrays.asList(member(shown, language))));
		case "/Api/Connections/SearchMember.aspx":
			if (!tokenLanguage.containsKey(token)) {
				return msg(-1, "token expired");
			}
			if ("search".equals(action)) {
				List<Object> found = new ArrayList<>();
				for (Map<String, String> m : all("member")) {
					if (matches(m, "country", p.get("gj")) && matches(m, "city", p.get("cs")) && matches(m, "org", p.get("jg"))
							&& matches(m, "name", p.get("sm"))) {
						found.add(member(m, language));
					}
				}
				return msg(1, obj("aaData", found));
			}
			if (me == null || !"searchReceive".equals(action)) {
				return msg(0, "not signed in");
			}
			List<Object> received = new ArrayList<>();
			for (Map<String, String> invitation : invitations) {
				if (invitation.get("to").equals(me.get("code"))) {
					Map<String, Object> row = member(find("member", "code", invitation.get("from")), language);
					row.put("Subject", invitation.get("title"));
					row.put("Content", invitation.get("content"));
					row.put("State", invitation.get("state"));
					row.put("conCode", invitation.get("conCode"));
					received.add(row);
				}
			}
			Map<String, Object> answer = msg(1, "");
			answer.put("aaData", received);
			return answer;
		case "/Api/Connections/ConnectionsManage.aspx":
			if (!tokenLanguage.containsKey(token)) {
				return msg(-1, "token expired");
			}
			if (me == null) {
				return msg(0, "not signed in");
			}
			if ("sendConnecton".equals(action)) {
				if (find("member", "code", p.get("memberCode")) == null) {
					return msg(0, "no member with this code");
				}
				Map<String, String> invitation = new HashMap<>();
				invitation.put("conCode", "C" + (invitations.size() + 1));
				invitation.put("from", me.get("code"));
				invitation.put("to", p.get("memberCode"));
				invitation.put("title", p.get("title"));
				invitation.put("content", p.get("content"));
				invitation.put("state", "0");
				invitations.add(invitation);
				return msg(1, invitation.get("conCode"));
			}
			for (Map<String, String> invitation : invitations) {
				if ("confirm".equals(action) && invitation.get("conCode").equals(p.get("code")) && invitation.get("to").equals(me.get("code"))) {
					invitation.put("state", "1".equals(p.get("type")) ? "1" : "2");
					return msg(1, "");
				}
			}
			return msg(0, "no such invitation");
		case "/Api/Poll/PollState.aspx":
		case "/Api/Poll/Poll.aspx":
			if (!tokenLanguage.containsKey(token)) {
				return msg(-1, "token expired");
			}
			String poll = p.get("pollType");
			if (path.endsWith("Poll.aspx")) {
				if (me == null) {
					return msg(0, "please sign in to vote");
				}
				if (find("city", "cityId", p.get("city")) == null) {
					return msg(0, "no such city");
				}
				if (votes.containsKey(me.get("code") + "|" + poll)) {
					return msg(0, "you have already voted in this poll");
				}
				votes.put(me.get("code") + "|" + poll, p.get("city"));
				return msg(1, "");
			}
			int total = 0, forCity = 0;
			for (Map.Entry<String, String> vote : votes.entrySet()) {
				if (vote.getKey().endsWith("|" + poll)) {
					total++;
					forCity += vote.getValue().equals(p.get("city")) ? 1 : 0;
				}
			}
			return msg(1, String.valueOf(total == 0 ? 0 : Math.round(100f * forCity / total)));
		case "/solritro-api/citylist.do":
			return all("city").stream().map(c -> obj("id", Integer.valueOf(c.get("id")), "cityId", Integer.valueOf(c.get("cityId")),
					"cityName", text(c, "name", language), "content", text(c, "content", language), "imageUrl", base + "files/" + c.get("image")))
					.collect(Collectors.toList());
		case "/solritro-api/materiallist.do":
			int page = Integer.parseInt(p.getOrDefault("pageNo", "1"));
			return obj("materials", all("material").stream().filter(m -> m.get("type").equals(p.get("type"))).skip(10L * (page - 1)).limit(10)
					.map(m -> obj("id", Integer.valueOf(m.get("id")), "title", text(m, "title", language), "imageUrl", base + "files/" + m.get("image"),
							"downloadUrl", base + "files/" + m.get("file"), "content", text(m, "content", language), "createdate", m.get("date")))
					.collect(Collectors.toList()));
		case "/solritro-api/meetinglist.do":
			Map<String, List<Object>> days = new LinkedHashMap<>();
			all("meeting").stream().sorted(Comparator.comparing((Map<String, String> m) -> m.get("date")).thenComparing(m -> m.get("start")))
					.forEach(m -> days.computeIfAbsent(m.get("date"), d -> new ArrayList<>()).add(obj("id", Integer.valueOf(m.get("id")),
							"title", text(m, "title", language), "meetingDesc", text(m, "desc", language), "meetingDate", m.get("date"),
							"startTime", m.get("start"), "endTime", m.get("end"))));
			return obj("dayMeetings", days.entrySet().stream().map(d -> obj("meetingDate", d.getKey(), "meetings", d.getValue()))
					.collect(Collectors.toList()));
		case "/solritro-api/messagelist.do":
		case "/solritro-api/meetingnoticelist.do":
			String kind = path.contains("notice") ? "notice" : "message";
			return obj(kind + "s", all(kind).stream().sorted(Comparator.comparing((Map<String, String> m) -> m.get("date")).reversed())
					.map(m -> obj("title", text(m, "title", language), "content", text(m, "content", language), "createdate", m.get("date")))
					.collect(Collectors.toList()));
		case "/solritro-api/splashimagelist.do":
			return all("splash").stream().map(s -> obj("id", Integer.valueOf(s.get("id")), "imageUrl", base + "files/" + s.get("image"),
					"linkUrl", s.get("link").startsWith("/") ? base + s.get("link").substring(1) : s.get("link"), "title", text(s, "title", language)))
					.collect(Collectors.toList());
		default:
			return null;
		}
	}

	private Map<String, Object> member(Map<String, String> m, String language) {
		return obj("Code", m.get("code"), "MemberName", text(m, "name", language), "Sex", m.get("sex.zh"), "SexEn", m.get("sex.en"),
				"CountryName", text(m, "country", language), "CityName", text(m, "city", language), "Organization", text(m, "org", language),
				"Email", m.get("email"), "Duty", text(m, "duty", language), "Content", text(m, "about", language), "PhotoURL", base + "files/" + m.get("photo"));
	}

	private boolean matches(Map<String, String> record, String field, String wanted) {
		if (wanted == null || wanted.isEmpty()) {
			return true;
		}
		for (String language : new String[] { "zh", "en" }) {
			if (record.get(field + "." + language).toLowerCase().contains(wanted.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	private void sendFile(HttpExchange exchange, String name) throws IOException {
		Path file = files.resolve(URLDecoder.decode(name, UTF_8)).normalize();
		if (!file.startsWith(files) || !Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] content = Files.readAllBytes(file);
		int from = 0;
		Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
		if (range.matches()) {
			from = Integer.parseInt(range.group(1));
			if (from >= content.length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
		}
		exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "application/octet-stream");
		exchange.sendResponseHeaders(range.matches() ? 206 : 200, content.length - from);
		exchange.getResponseBody().write(content, from, content.length - from);
		exchange.close();
	}

	private List<Map<String, String>> all(String kind) {
		return records.stream().filter(r -> r.get("kind").equals(kind)).collect(Collectors.toList());
	}

	private Map<String, String> find(String kind, String field, String value) {
		return all(kind).stream().filter(r -> r.get(field).equals(value)).findFirst().orElse(null);
	}

	private static String text(Map<String, String> record, String field, String language) {
		return record.getOrDefault(field + "." + language, record.get(field + ".en"));
	}

	private static Map<String, Object> msg(int msg, Object info) {
		return obj("msg", msg, "info", info);
	}

	private static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> object = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return object;
	}

	private static Map<String, String> params(String encoded) {
		Map<String, String> params = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
		return params;
	}

	/** The client signature: timestamp, nonce and the secret's lower-case MD5, sorted, joined, SHA-1 in lower-case hex. */
	private static String sign(String timestamp, String nonce, String key) {
		String[] parts = { String.valueOf(timestamp), String.valueOf(nonce), key };
		Arrays.sort(parts);
		return hex("SHA-1", String.join("", parts));
	}

	private static String hex(String algorithm, String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String json(Object value) {
		if (value instanceof Map) {
			StringJoiner object = new StringJoiner(",", "{", "}");
			((Map<?, ?>) value).forEach((k, v) -> object.add(json(k) + ":" + json(v)));
			return object.toString();
		}
		if (value instanceof List) {
			StringJoiner array = new StringJoiner(",", "[", "]");
			((List<?>) value).forEach(v -> array.add(json(v)));
			return array.toString();
		}
		if (value instanceof Number) {
			return value.toString();
		}
		StringBuilder string = new StringBuilder("\"");
		for (char c : String.valueOf(value).toCharArray()) {
			if (c == '"' || c == '\\') {
				string.append('\\').append(c);
			} else if (c < 0x20) {
				string.append(String.format("\\u%04x", (int) c));
			} else {
				string.append(c);
			}
		}
		return string.append('"').toString();
	}
}

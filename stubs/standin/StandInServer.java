// Stand-in for the app's servers (the TV gate with the phone's push, the update check and APK, the
// live-room detail, plain files). A small HTTP server on 127.0.0.1 with real state: tokens and the
// pushes queued per token live in memory, the APK's size and MD5 are computed from the file. Data
// folder (default stubs/server): server.properties, zhibo.json, files/.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {
	private static final Pattern TTOKEN = Pattern.compile("\"ttoken\"\\s*:\\s*\"([^\"]*)\"");
	private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]*)\"");

	private final File root;
	private final Properties props = new Properties();
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/** TV token -> pushes not yet fetched by act=tget. */
	private final Map<String, ConcurrentLinkedQueue<String[]>> pushes = new ConcurrentHashMap<String, ConcurrentLinkedQueue<String[]>>();

	public StandInServer(int port, File root) throws IOException {
		this.root = root;
		try (Reader reader = Files.newBufferedReader(new File(root, "server.properties").toPath(), StandardCharsets.UTF_8)) {
			props.load(reader);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBase() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	private void handle(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status;
		String json = null;
		try {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String path = ex.getRequestURI().getPath();
			if (path.equals("/tvgate")) {
				json = tvgate(q, body);
				status = sendJson(ex, json);
			} else if (path.equals("/push")) {
				json = push(q.get("token"), body);
				status = sendJson(ex, json);
			} else if (path.equals("/vercheck")) {
				status = send(ex, 200, "text/plain; charset=utf-8", vercheck().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/detail")) {
				json = detail(q);
				status = sendJson(ex, json);
			} else if (path.startsWith("/files/")) {
				status = sendFile(ex, new File(new File(root, "files"), new File(path.substring(7)).getName()));
			} else if (path.startsWith("/play/")) {
				ex.getResponseHeaders().set("Location", getBase() + "files/" + path.substring(6));
				status = send(ex, 302, null, null);
			} else {
				status = send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
		}
		System.out.println("[standin] " + ex.getRequestMethod() + " " + ex.getRequestURI()
				+ (body.isEmpty() ? "" : " " + body.replaceAll("\\s+", " ")) + " -> " + status
				+ (json == null ? "" : " " + json.replaceAll("\\s+", " ")));
	}

	private String tvgate(Map<String, String> q, String body) {
		List<String> spids = Arrays.asList(props.getProperty("spids", "").split("\\s*,\\s*"));
		if (!spids.contains(q.get("spid"))) {
			return error("403", "渠道号无效：" + q.get("spid"));
		}
		String act = q.get("act");
		if ("init".equals(act)) {
			String token = UUID.randomUUID().toString().replace("-", "");
			pushes.put(token, new ConcurrentLinkedQueue<String[]>());
			return "{\"code\":\"200\",\"data\":{\"url\":" + quote(getBase() + "push?token=" + token) + "}}";
		}
		if ("tget".equals(act)) {
			Matcher m = TTOKEN.matcher(body);
			ConcurrentLinkedQueue<String[]> queue = m.find() ? pushes.get(m.group(1)) : null;
			if (queue == null) {
				return error("404", "二维码已失效");
			}
			String[] push = queue.poll();
			if (push == null) {
				return "{\"code\":\"200\",\"data\":[]}";
			}
			return "{\"code\":\"200\",\"data\":[{\"msg\":" + push[0] + ",\"mtoken\":" + quote(push[1])
					+ ",\"ttoken\":" + quote(m.group(1)) + "}]}";
		}
		return error("400", "未知请求：" + act);
	}

	/** Queues the pushed video JSON for the TV that holds the token. */
	private String push(String token, String body) {
		ConcurrentLinkedQueue<String[]> queue = token == null ? null : pushes.get(token);
		if (queue == null) {
			return error("404", "电视端不存在");
		}
		String video = body.trim();
		if (!video.startsWith("{") || !video.endsWith("}")) {
			return error("400", "视频信息格式错误");
		}
		String mtoken = UUID.randomUUID().toString().replace("-", "");
		queue.add(new String[] { video, mtoken });
		return "{\"code\":\"200\",\"data\":{\"mtoken\":" + quote(mtoken) + "}}";
	}

	/** "version min_version apk_url size md5". */
	private String vercheck() throws Exception {
		String apk = props.getProperty("apk");
		byte[] data = Files.readAllBytes(new File(new File(root, "files"), apk).toPath());
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			md5.append(String.format("%02x", b));
		}
		return props.getProperty("version") + " " + props.getProperty("min_version") + " " + getBase() + "files/"
				+ apk + " " + data.length + " " + md5;
	}

	/** act=zhibo: the room with the given id from zhibo.json, a JSON array of flat objects. */
	private String detail(Map<String, String> q) throws IOException {
		if (!"zhibo".equals(q.get("act"))) {
			return error("400", "未知请求：" + q.get("act"));
		}
		String rooms = new String(Files.readAllBytes(new File(root, "zhibo.json").toPath()), StandardCharsets.UTF_8)
				.replace("{base}", getBase());
		int start = -1;
		boolean inString = false;
		for (int i = 0; i < rooms.length(); i++) {
			char c = rooms.charAt(i);
			if (inString) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					inString = false;
				}
			} else if (c == '"') {
				inString = true;
			} else if (c == '{') {
				start = i;
			} else if (c == '}' && start >= 0) {
				String room = rooms.substring(start, i + 1);
				Matcher m = ID.matcher(room);
				if (m.find() && m.group(1).equals(q.get("id"))) {
					return "{\"code\":\"200\",\"data\":" + room + "}";
				}
				start = -1;
			}
		}
		return error("404", "直播间不存在：" + q.get("id"));
	}

	/** A plain file, or the part a "Range: bytes=a-b" header asks for. */
	private int sendFile(HttpExchange ex, File file) throws IOException {
		if (!file.isFile()) {
			return send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		}
		long length = file.length();
		long from = 0;
		long to = length - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] parts = range.substring(6).split("-", 2);
			from = Long.parseLong(parts[0].trim());
			if (parts.length > 1 && !parts[1].trim().isEmpty()) {
				to = Math.min(Long.parseLong(parts[1].trim()), length - 1);
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				return send(ex, 416, null, null);
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		byte[] data = new byte[(int) (to - from + 1)];
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			raf.seek(from);
			raf.readFully(data);
		}
		String type = file.getName().endsWith(".apk") ? "application/vnd.android.package-archive"
				: URLConnection.guessContentTypeFromName(file.getName());
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		return send(ex, status, type == null ? "application/octet-stream" : type, data);
	}

	private int sendJson(HttpExchange ex, String json) throws IOException {
		return send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private int send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		boolean noBody = data == null || data.length == 0 || ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, noBody ? -1 : data.length);
		if (!noBody) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		}
		ex.close();
		return status;
	}

	private static String error(String code, String msg) {
		return "{\"code\":\"" + code + "\",\"msg\":" + quote(msg) + "}";
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File root = new File(args.length > 1 ? args[1] : "stubs/server");
		StandInServer server = new StandInServer(port, root);
		server.start();
		System.out.println("[standin] serving " + root.getAbsolutePath() + " at " + server.getBase());
	}
}

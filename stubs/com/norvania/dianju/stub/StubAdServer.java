/*
 * Stand-in for the real ad server, which can't be had: a small HTTP server on 127.0.0.1 for tests and
 * the example. It reads the packet AdRequest writes and answers in RequestInfo's layout, from the ads in
 * stubs/data/ads.json, and serves the files beside it under /files/.
 */
package com.norvania.dianju.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvania.dianju.sdk.other.BaseCipher;
import com.norvania.dianju.sdk.other.DataCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubAdServer {
	// ErrorInfo codes
	static final int OK = 0, HEADER_ERROR = 1, INVALID_CLIENT_ID = 2, INVALID_ACTION = 3,
			DATA_DECRYPT_FAILURE = 5, DATA_ENCRYPT_FAILURE = 8, INVALID_APPID_OR_APPKEY = 10014, MSG_NO_FOUND = 10051;

	private final File dataDir;
	private final Set<String> clientIds = Collections.synchronizedSet(new HashSet<String>());
	private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	private ExecutorService executor;
	private String base;
	private JsonArray ads;

	/** An answer code other than OK. */
	private static class Failure extends Exception {
		final int code;
		Failure(int code) { this.code = code; }
	}

	public StubAdServer() {
		this("stubs/data");
	}

	/** @param dataDir the folder of ads.json and the served files */
	public StubAdServer(String dataDir) {
		this.dataDir = new File(dataDir);
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
		String json = new String(Files.readAllBytes(new File(dataDir, "ads.json").toPath()), StandardCharsets.UTF_8);
		ads = JsonParser.parseString(json.replace("{base}", base)).getAsJsonObject().getAsJsonArray("ads");
		server.createContext("/api", this::handleApi);
		server.createContext("/files/", this::handleFile);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	/** The URL for the SDK's DIANJU_SERVER_URL meta-data. */
	public String url() {
		return base + "/api";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The JSON bodies of the 1006 reports received, in order. */
	public List<String> reports() {
		synchronized (reports) {
			return new ArrayList<String>(reports);
		}
	}

	private void handleApi(HttpExchange ex) throws IOException {
		byte[] packet = readAll(ex.getRequestBody());
		byte mode = 0;
		short action = 0;
		int code = OK;
		byte[] body = new byte[0];
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
			byte[] id, data;
			try {
				in.readShort(); // protocol version
				mode = in.readByte();
				action = in.readShort();
				int length = in.readInt();
				id = new byte[packet.length - 9 - 23 - length];
				in.readFully(id);
				in.readFully(new byte[23]);
				data = new byte[length];
				in.readFully(data);
			} catch (IOException | RuntimeException e) {
				throw new Failure(HEADER_ERROR);
			}
			JsonObject request;
			try {
				request = data.length == 0 ? new JsonObject() : JsonParser.parseString(new String(
						cipher(mode, Base64.getDecoder().decode(data), false), StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (Exception e) {
				throw new Failure(DATA_DECRYPT_FAILURE);
			}
			String answer = answer(action, new String(id, StandardCharsets.UTF_8), request);
			try {
				body = Base64.getEncoder().encode(cipher(mode, answer.getBytes(StandardCharsets.UTF_8), true));
			} catch (Exception e) {
				throw new Failure(DATA_ENCRYPT_FAILURE);
			}
		} catch (Failure f) {
			code = f.code;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		out.writeByte(mode);
		out.writeShort(action);
		out.writeInt(code);
		out.writeInt(body.length);
		out.write(new byte[21]);
		out.write(body);
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		send(ex, 200, bos.toByteArray());
	}

	/** The JSON answer of one action; the request's body is already decoded. */
	private String answer(short action, String clientId, JsonObject request) throws Failure {
		if (action != 1001 && action != 1004 && action != 1005 && action != 1006) {
			throw new Failure(INVALID_ACTION);
		}
		if (action == 1001) {
			if (text(request, "appId").isEmpty() || text(request, "appKey").isEmpty()) {
				throw new Failure(INVALID_APPID_OR_APPKEY);
			}
			String id = UUID.randomUUID().toString().replace("-", "");
			clientIds.add(id);
			JsonObject o = new JsonObject();
			o.addProperty("clientId", id);
			return o.toString();
		}
		if (!clientIds.contains(clientId)) {
			throw new Failure(INVALID_CLIENT_ID);
		}
		if (action == 1004) {
			int type = number(request, "type", 0), offset = number(request, "offset", 0);
			int page = number(request, "page", 1), pageSize = number(request, "pageSize", 10);
			List<JsonObject> ofType = new ArrayList<JsonObject>();
			for (JsonElement e : ads) {
				if (e.getAsJsonObject().get("type").getAsInt() == type) {
					ofType.add(e.getAsJsonObject());
				}
			}
			JsonArray list = new JsonArray();
			int from = Math.max(0, offset + (page - 1) * pageSize);
			for (int i = from; i < ofType.size() && i < from + pageSize; i++) {
				list.add(forClient(ofType.get(i)));
			}
			JsonObject o = new JsonObject();
			o.addProperty("type", type);
			o.addProperty("offset", offset);
			o.addProperty("page", page);
			o.addProperty("pageSize", pageSize);
			o.add("ads", list);
			return o.toString();
		}
		if (action == 1005) {
			String adId = text(request, "adId");
			for (JsonElement e : ads) {
				if (adId.equals(text(e.getAsJsonObject(), "adId"))) {
					return forClient(e.getAsJsonObject()).toString();
				}
			}
			throw new Failure(MSG_NO_FOUND);
		}
		String report = request.toString();
		reports.add(report);
		System.out.println("report: " + report);
		return "{}";
	}

	/** An ad without the server's own "type" field. */
	private static JsonObject forClient(JsonObject ad) {
		JsonObject copy = ad.deepCopy();
		copy.remove("type");
		return copy;
	}

	private static String text(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int number(JsonObject o, String name, int otherwise) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? otherwise : e.getAsInt();
	}

	/** The mode's cipher as AdRequest.encrypt applies it and RequestInfo.decode reverses it. */
	private static byte[] cipher(int mode, byte[] data, boolean encrypt) throws Exception {
		switch (mode) {
		case 1:
			return encrypt ? BaseCipher.encrypt(data) : BaseCipher.decrypt(data);
		case 2:
			return encrypt ? DataCipher.encrypt(data) : DataCipher.decrypt(data);
		case 3:
			return encrypt ? DataCipher.encrypt(BaseCipher.encrypt(data)) : BaseCipher.decrypt(DataCipher.decrypt(data));
		case 4:
			throw new Exception("no RSA private key here");
		default:
			return data;
		}
	}

	/** GET /files/NAME, with "Range: bytes=N-" (or N-M) answered by 206. */
	private void handleFile(HttpExchange ex) throws IOException {
		readAll(ex.getRequestBody());
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		File file = new File(dataDir, name);
		if (name.contains("/") || !file.isFile()) {
			send(ex, 404, new byte[0]);
			return;
		}
		long size = file.length(), from = 0, to = size - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.startsWith("bytes=");
		if (partial) {
			String[] parts = range.substring(6).split("-", -1);
			from = Long.parseLong(parts[0].trim());
			if (parts.length > 1 && !parts[1].trim().isEmpty()) {
				to = Math.min(to, Long.parseLong(parts[1].trim()));
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
				send(ex, 416, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		}
		byte[] bytes = Arrays.copyOfRange(Files.readAllBytes(file.toPath()), (int) from, (int) to + 1);
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".apk") ? "application/vnd.android.package-archive"
				: name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		send(ex, partial ? 206 : 200, bytes);
	}

	private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		StubAdServer server = new StubAdServer(args.length > 0 ? args[0] : "stubs/data");
		server.start();
		System.out.println(server.url());
	}
}

/*
 * Stand-in for the file server, which is not part of this project: it serves the existence check
 * (300002) and the upload (300003) on 127.0.0.1 at /client/, keeps the files it receives in memory
 * under their MD5, and does no transcoding (transStatus and page stay 0).
 * Start: java stubs/fileserver/FileServerStub.java 8080
 */
package fileserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FileServerStub {

	/** Stored file records as JSON, by the MD5 of the file's bytes. */
	private final Map<String, String> files = new HashMap<String, String>();
	private int lastId = 0;

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("file server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/**
	 * Starts the stand-in on 127.0.0.1; port 0 takes any free one.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		final FileServerStub stub = new FileServerStub();
		server.createContext("/client/", exchange -> stub.handle(exchange));
		server.start();
		return server;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String data = query == null || !query.startsWith("data=") ? ""
				: URLDecoder.decode(query.substring(5), "UTF-8");
		String code = data.length() < 6 ? "" : data.substring(0, 6);
		String json = data.length() < 6 ? "" : data.substring(6);
		byte[] body = readAll(exchange.getRequestBody());
		String reply;
		if (code.equals("300002")) {
			String stored = files.get(field(json, "hash"));
			reply = stored == null ? "{\"isExist\":false}" : "{\"isExist\":true," + stored.substring(1);
		} else if (code.equals("300003")) {
			Map<String, byte[]> parts = parts(body, exchange.getRequestHeaders().getFirst("Content-Type"));
			String name = new String(parts.get("filename"), StandardCharsets.UTF_8);
			String id = String.valueOf(++lastId);
			reply = "{\"id\":\"" + id + "\",\"transStatus\":0,\"path\":\"" + escape(id + "/" + name)
					+ "\",\"detail\":\"\",\"page\":0,\"type\":" + field(json, "usingType") + "}";
			files.put(md5(parts.get("file")), reply);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] out = (code + reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/** The value of a string or number field of a flat JSON object, or "" when it's missing. */
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
		return m.find() ? m.group(1) : "";
	}

	/** The parts of a multipart/form-data body by their names. */
	private static Map<String, byte[]> parts(byte[] body, String contentType) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Matcher boundary = Pattern.compile("boundary=([^;]+)").matcher(contentType);
		if (!boundary.find()) {
			return parts;
		}
		byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int contentStart = indexOf(body, headerEnd, start) + headerEnd.length;
			if (next < 0 || contentStart < headerEnd.length) {
				break;
			}
			String headers = new String(body, start, contentStart - start, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				parts.put(name.group(1), Arrays.copyOfRange(body, contentStart, next - 2));
			}
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int length;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		return out.toByteArray();
	}

	private static String md5(byte[] data) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String escape(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}

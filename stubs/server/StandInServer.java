// Stand-in for the app's server, which can't be had here: a small HTTPS server on 127.0.0.1:443 that
// answers https://service.example/v74/<request> and /settings60.xml, and an HTTP one on 127.0.0.1:80
// for the media of http://app-server.example/media/, keeping its users and their data in memory.
// Its key is the self-signed target/standin-server.p12 that the build makes with keytool.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

	private static final Pattern ATTACHMENT = Pattern.compile("/media/attachments/(.+)_(\\d+)_([owmsp])\\.jpg");

	private static final char[] KEY_PASSWORD = "standin".toCharArray();

	private static HttpServer sServer;
	private static Api sApi;

	/** What the app sent: query and form fields, uploaded files and the authautologin cookie. */
	static final class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		String token;
		/** Set by login, register and autologin: the authautologin cookie to send back. */
		String newToken;

		String str(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		int num(String name) {
			try {
				return (int) Math.round(Double.parseDouble(str(name)));
			} catch (NumberFormatException ex) {
				return 0;
			}
		}

		double dbl(String name) {
			try {
				return Double.parseDouble(str(name));
			} catch (NumberFormatException ex) {
				return 0;
			}
		}
	}

	public static void main(String[] args) throws Exception {
		ensureRunning();
		System.out.println("stand-in server listening on 127.0.0.1:443 and 127.0.0.1:80");
		Thread.currentThread().join();
	}

	/**
	 * Starts the server once in this JVM. Robolectric loads this class again in each of its
	 * sandboxes, so every such copy hands the call to the copy of the system class loader.
	 */
	public static synchronized void ensureRunning() {
		if (sServer != null || callShared("ensureRunning"))
			return;
		try {
			Api api = new Api();
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			ExecutorService executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in-server");
				t.setDaemon(true);
				return t;
			});
			for (HttpServer s : new HttpServer[] { server, secure }) {
				s.createContext("/", ex -> handle(ex, api));
				s.setExecutor(executor);
				s.start();
			}
			sServer = server;
			sApi = api;
		} catch (Exception ex) {
			throw new IllegalStateException("stand-in server cannot listen on 127.0.0.1:443 and :80", ex);
		}
	}

	/** TLS with the key of target/standin-server.p12, from the JDK's own provider. */
	private static SSLContext sslContext() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("target/standin-server.p12")) {
			keys.load(in, KEY_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keys, KEY_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** Drops every user and all data; the support user and the gifts are made again. */
	public static synchronized void reset() {
		if (sApi != null)
			sApi.reset();
		else
			callShared("reset");
	}

	/** Calls the method on the system class loader's copy of this class, if this is another copy. */
	private static boolean callShared(String method) {
		ClassLoader system = ClassLoader.getSystemClassLoader();
		if (StandInServer.class.getClassLoader() == system)
			return false;
		try {
			Class.forName(StandInServer.class.getName(), true, system).getMethod(method).invoke(null);
			return true;
		} catch (ClassNotFoundException ex) {
			return false;
		} catch (InvocationTargetException ex) {
			throw ex.getCause() instanceof RuntimeException ? (RuntimeException) ex.getCause() : new IllegalStateException(ex.getCause());
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static void handle(HttpExchange ex, Api api) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (!path.startsWith("/media/") && !(ex instanceof HttpsExchange))
				send(ex, 403, "text/plain", "https only".getBytes(StandardCharsets.UTF_8));
			else if (path.startsWith("/v74/")) {
				Req req = readRequest(ex);
				String xml = api.handle(path.substring(5), req);
				if (req.newToken != null)
					ex.getResponseHeaders().add("Set-Cookie", "authautologin=" + req.newToken + "; Path=/");
				send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/settings60.xml")) {
				send(ex, 200, "text/xml; charset=utf-8", readSettings());
			} else if (path.startsWith("/media/")) {
				byte[] data = media(path, api);
				if (data == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, contentType(path, data), data);
			} else
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception err) {
			err.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(err).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Req readRequest(HttpExchange ex) throws IOException {
		Req req = new Req();
		parseQuery(ex.getRequestURI().getRawQuery(), req.params);
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
			parseMultipart(body, type, req);
		else if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded"))
			parseQuery(new String(body, StandardCharsets.ISO_8859_1), req.params);
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList()))
			for (String cookie : header.split("[;,]")) {
				int eq = cookie.indexOf('=');
				if (eq > 0 && cookie.substring(0, eq).trim().equalsIgnoreCase("authautologin"))
					req.token = cookie.substring(eq + 1).trim().replace("\"", "");
			}
		return req;
	}

	private static void parseQuery(String query, Map<String, String> params) {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/**
	 * multipart/form-data as MultipartEntity writes it: parts with a filename are files, the others
	 * UTF-8 text.
	 */
	private static void parseMultipart(byte[] body, String type, Req req) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!m.find())
			return;
		byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0)
				break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd < 0 || headersEnd > next)
				break;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			int dataEnd = Math.max(headersEnd + 4, next - 2); // CRLF before the delimiter
			byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, dataEnd);
			Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				if (Pattern.compile("(?i)filename=").matcher(headers).find())
					req.files.put(name.group(1), data);
				else
					req.params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/**
	 * Attachments by the name CAttachment.getFullPath builds: path + "_" + id + "_" + size + ".jpg";
	 * gifts and voice messages from memory.
	 */
	private static byte[] media(String path, Api api) {
		Matcher m = ATTACHMENT.matcher(path);
		if (m.matches()) {
			byte[] data = api.attachment(m.group(1), Integer.parseInt(m.group(2)), m.group(3).charAt(0));
			if (data != null)
				return data;
		}
		return api.media(path.substring("/media/".length()));
	}

	private static String contentType(String path, byte[] data) {
		if (data.length > 3 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8)
			return "image/jpeg";
		if (data.length > 3 && (data[0] & 0xFF) == 0x89 && data[1] == 'P')
			return "image/png";
		if (path.endsWith(".3gp"))
			return "audio/3gpp";
		return "application/octet-stream";
	}

	/** The settings file beside this source: stubs/server/settings60.xml. */
	private static byte[] readSettings() throws IOException {
		InputStream in = StandInServer.class.getResourceAsStream("settings60.xml");
		if (in != null)
			try (InputStream stream = in) {
				return stream.readAllBytes();
			}
		return Files.readAllBytes(new File(serverDir(), "settings60.xml").toPath());
	}

	/**
	 * stubs/server: looked for from the working directory (the project when Maven runs the tests),
	 * then from where the classes were loaded (target/classes of the project).
	 */
	private static File serverDir() {
		String dir = System.getProperty("standin.dir");
		if (dir != null)
			return new File(dir);
		File here = new File("stubs/server");
		if (here.isDirectory())
			return here;
		try {
			File classes = new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (File f = classes; f != null; f = f.getParentFile())
				if (new File(f, "stubs/server").isDirectory())
					return new File(f, "stubs/server");
		} catch (Exception ex) {
			// no code source: fall through
		}
		return here;
	}
}

/*
 * Stub server (stand-in for the app's server, which can't be had). One program on loopback:
 * the Hessian services behind Gateway, the web root (files, update info, the app's package), the
 * QR-login POST and its socket. State lives in memory, seeded from stub-data.json; codes sent
 * by "mail" or "SMS" land in an outbox instead. Run alone: java stubserver.StubServer [port].
 */
package stubserver;

import com.caucho.hessian.io.HessianInput;
import com.caucho.hessian.io.HessianOutput;
import com.caucho.hessian.server.HessianSkeleton;
import com.iherus.evderio.webservice.Gateway;
import com.iherus.evderio.webservice.authz.Authorization;
import com.iherus.evderio.webservice.security.VerifyCode;
import com.iherus.evderio.webservice.transaction.ExTransaction;
import com.iherus.evderio.webservice.transaction.WalletTransaction;
import com.iherus.evderio.webservice.transaction.YjTransaction;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
	static final String SERVICES = "/ws";
	static final String QR_LOGIN = "/qr/s/l";
	static final String QR_SOCKET = "/qr/m/socket/shakehand";

	/** A QR login: when it expires, who scanned it, whether it was confirmed, its socket. */
	static class QrLogin {
		long expiresAt;
		String username;
		boolean confirmed;
		WebSocket socket;
	}

	public final StubState state = new StubState();
	private final Map<String, QrLogin> qrLogins = new ConcurrentHashMap<String, QrLogin>();
	private final HttpServer http;
	private final WebSocketServer socket;

	public StubServer(int port, int socketPort) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		service(Gateway.AUTHENTICATE, new StubServices.AuthorizationService(state), Authorization.class);
		service(Gateway.VERIFICATION, new StubServices.VerifyCodeService(state), VerifyCode.class);
		service(Gateway.WALLET_TRANSACTION, new StubServices.WalletService(state), WalletTransaction.class);
		service(Gateway.YJ_TRANSACTION, new StubServices.YjService(state), YjTransaction.class);
		service(Gateway.EX_TRANSACTION, new StubServices.ExService(state), ExTransaction.class);
		http.createContext(QR_LOGIN, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				reply(exchange, 200, scanned(exchange.getRequestURI()).getBytes("UTF-8"));
			}
		});
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				web(exchange);
			}
		});
		socket = new WebSocketServer(new InetSocketAddress("127.0.0.1", socketPort)) {
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				String descriptor = handshake.getResourceDescriptor();
				QrLogin login = qrLogins.get(query(URI.create(descriptor), "uuid"));
				if (login == null || !descriptor.startsWith(QR_SOCKET) || System.currentTimeMillis() > login.expiresAt) {
					conn.send("EXPIRE");
				} else {
					login.socket = conn;
					if (login.username != null) {
						conn.send("CONFIRM");
					}
				}
			}

			public void onMessage(WebSocket conn, String message) {
				for (QrLogin login : qrLogins.values()) {
					if (login.socket == conn && "Y".equals(message)) {
						login.confirmed = true;
					}
				}
			}

			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			}

			public void onError(WebSocket conn, Exception ex) {
			}
		};
	}

	/**
	 * Points the app's settings (read once, when its classes load) at a new server on loopback
	 * and starts it; a port of 0 takes a free one.
	 */
	public static StubServer start(int port, int socketPort) throws IOException {
		port = port == 0 ? freePort() : port;
		socketPort = socketPort == 0 ? freePort() : socketPort;
		System.setProperty("evderio.gateway", "http://127.0.0.1:" + port + SERVICES);
		System.setProperty("evderio.web", "http://127.0.0.1:" + port);
		System.setProperty("evderio.qrlogin", "ws://127.0.0.1:" + socketPort);
		StubServer server = new StubServer(port, socketPort);
		server.http.start();
		server.socket.start();
		return server;
	}

	private static int freePort() throws IOException {
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		return port;
	}

	public String webRoot() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Publishes a newer version of the app on the web root. */
	public void publishVersion(int versionCode, String versionName) {
		state.version.put("versionCode", versionCode);
		state.version.put("versionName", versionName);
	}

	/** A new QR login; returns the text its code holds. */
	public String newQrLogin(long ttlMillis) {
		String uuid = UUID.randomUUID().toString().replace("-", "");
		QrLogin login = new QrLogin();
		login.expiresAt = System.currentTimeMillis() + ttlMillis;
		qrLogins.put(uuid, login);
		return webRoot() + QR_LOGIN + "?uuid=" + uuid;
	}

	public boolean isQrLoginConfirmed(String uuid) {
		QrLogin login = qrLogins.get(uuid);
		return login != null && login.confirmed;
	}

	private void service(String url, final Object impl, Class<?> api) {
		final HessianSkeleton skeleton = new HessianSkeleton(impl, api);
		http.createContext(SERVICES + url.substring(Gateway.ROOT.length()), new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					skeleton.invoke(new HessianInput(exchange.getRequestBody()), new HessianOutput(out));
				} catch (Exception e) {
					throw new IOException(e);
				}
				exchange.getResponseHeaders().set("Content-Type", "application/x-hessian");
				reply(exchange, 200, out.toByteArray());
			}
		});
	}

	/** The app posts the scanning user to the code's URL: SUCCESS while the code is valid. */
	private String scanned(URI uri) {
		QrLogin login = qrLogins.get(query(uri, "uuid"));
		String username = query(uri, "username");
		if (login == null || username == null || System.currentTimeMillis() > login.expiresAt) {
			return "FAILURE";
		}
		login.username = username;
		if (login.socket != null) {
			login.socket.send("CONFIRM");
		}
		return "SUCCESS";
	}

	private void web(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/app/version.json")) {
			Map<String, Object> version = new java.util.HashMap<String, Object>(state.version);
			version.put("url", "app/evderio-" + version.get("versionCode") + ".apk");
			reply(exchange, 200, state.mapper.writeValueAsBytes(version));
		} else if (path.startsWith("/app/") && path.endsWith(".apk")) {
			// The app's package served here is 256 KiB of fresh random bytes on each request, not
			// a real package, so a download of it completes but cannot be installed.
			byte[] apk = new byte[256 * 1024];
			state.random.nextBytes(apk);
			reply(exchange, 200, apk);
		} else {
			InputStream in = path.contains("..") ? null : StubServer.class.getResourceAsStream("/web" + path);
			if (in == null) {
				reply(exchange, 404, new byte[0]);
				return;
			}
			byte[] body = in.readAllBytes();
			in.close();
			exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8");
			reply(exchange, 200, body);
		}
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static String query(URI uri, String key) {
		String query = uri.getQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2 && kv[0].equals(key)) {
					return java.net.URLDecoder.decode(kv[1], java.nio.charset.StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer server = start(port, port + 1);
		System.out.println("stub server on " + server.webRoot() + "; app settings: -Devderio.gateway="
				+ System.getProperty("evderio.gateway") + " -Devderio.web=" + System.getProperty("evderio.web")
				+ " -Devderio.qrlogin=" + System.getProperty("evderio.qrlogin"));
	}
}

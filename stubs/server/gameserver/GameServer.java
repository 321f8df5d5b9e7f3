/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): a plain HTTPS
 * server on this machine that takes the game's POSTs (PageName=<action>&key=value..., see
 * ConnectionManager) and answers each action from the request and the gangs it keeps in memory,
 * in the XML that the game's XMLResponseParser reads. It uses only the JDK; its key is made
 * afresh at each start with the JDK's keytool (self-signed). The game checks the server's certificate,
 * so the stand-in saves its certificate as a trust store (trustStore(port)) and trust(port) points a
 * JVM's javax.net.ssl settings at it.
 *
 * Run it: mvn -q test-compile exec:java -Dexec.mainClass=gameserver.GameServer -Dexec.classpathScope=test
 * (port 8443; another with -Dexec.arguments=<port>, not -Dexec.args, which the pom's aapt step
 * would take as its own); the game's setting gangwars.server names its address.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {

	/** The request header that carries the device id. */
	public static final String DEVICE_HEADER = "uniqueIMSI";

	private final Store store = new Store();
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private HttpsServer server;
	private ExecutorService threads;

	public GameServer() {
		// Each area of the game registers its own actions.
		StartActions.register(actions);
		BankActions.register(actions);
		AccountActions.register(actions);
		SyncActions.register(actions);
		ExtrasActions.register(actions);
		NewsActions.register(actions);
		SocialActions.register(actions);
		JobsActions.register(actions);
		GodfatherActions.register(actions);
		ArmyActions.register(actions);
		CombatActions.register(actions);
	}

	/** Starts listening on 127.0.0.1 at the port (0: any free port). */
	public GameServer start(int port) throws IOException {
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext(server.getAddress().getPort())));
		server.createContext("/", this::handle);
		threads = Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "gameserver");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(threads);
		server.start();
		store.catalogue.imagesAt(url() + "images/");
		return this;
	}

	/** The address to give the game, e.g. https://127.0.0.1:8443/ */
	public String url() {
		return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		threads.shutdownNow();
	}

	private static GameServer shared;

	/** One stand-in for the whole JVM, started on a free port the first time; returns its address. */
	public static synchronized String shared() throws IOException {
		if (shared == null) {
			shared = new GameServer().start(0);
			trust(shared.server.getAddress().getPort());
		}
		return shared.url();
	}

	/** The store of the shared stand-in (null before it starts): tests read there what the game sent. */
	public static synchronized Store sharedStore() {
		return shared == null ? null : shared.store;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		GameServer gameServer = new GameServer().start(port);
		System.out.println("Game server stand-in listening at " + gameServer.url()
				+ " (start the game with -Dgangwars.server=" + gameServer.url() + "; its certificate is in " + trustStore(port) + ")");
		Thread.currentThread().join();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			if (method.equals("GET") && path.startsWith("/web/")) {
				String page = path.substring("/web/".length());
				respond(exchange, 200, "text/html; charset=utf-8", "<html><head><title>Gang Wars</title></head><body><h1>Gang Wars</h1><p>"
						+ Xml.escape(page) + ": this page is served by the stand-in for the game's server.</p></body></html>");
			} else if (method.equals("GET") && path.startsWith("/images/")) {
				byte[] png = Images.png(path.substring("/images/".length()));
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, png.length);
				exchange.getResponseBody().write(png);
			} else if (method.equals("POST")) {
				Map<String, String> params = formFields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String device = exchange.getRequestHeaders().getFirst(DEVICE_HEADER);
				if (device != null) {
					params.put(DEVICE_HEADER, device);
				}
				// A post to an absolute address (e.g. client/offers.aspx) has no PageName: its path names the action.
				String name = params.containsKey("PageName") ? params.remove("PageName") : path.substring(1);
				Action action = name == null ? null : actions.get(name);
				if (action == null) {
					respond(exchange, 404, "text/plain; charset=utf-8", "No such action: " + name);
				} else {
					String answer;
					synchronized (store) {
						store.tick();
						answer = action.answer(params, store);
					}
					respond(exchange, 200, "text/xml; charset=utf-8", answer);
				}
			} else {
				respond(exchange, 404, "text/plain; charset=utf-8", "Not found: " + method + " " + path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			respond(exchange, 500, "text/plain; charset=utf-8", e.toString());
		} finally {
			exchange.close();
		}
	}

	/** key=value&... with values URL-encoded (keys are sent as they are). */
	static Map<String, String> formFields(String body) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				fields.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static void respond(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The trust store that holds the certificate of the stand-in at the port, saved when it starts. */
	public static Path trustStore(int port) {
		return Path.of(System.getProperty("java.io.tmpdir"), "gameserver-" + port + ".p12");
	}

	/** Makes this JVM trust the stand-in at the port, as a device trusts the game's server. */
	public static void trust(int port) {
		System.setProperty("javax.net.ssl.trustStore", trustStore(port).toString());
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		System.setProperty("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD);
	}

	private static final String TRUST_STORE_PASSWORD = "gameserver";

	/**
	 * A new self-signed key for 127.0.0.1, made with the JDK's keytool in a temporary keystore; its
	 * certificate is saved as the port's trust store.
	 */
	private static SSLContext selfSignedContext(int port) throws IOException {
		Path dir = Files.createTempDirectory("gameserver-key");
		Path keystore = dir.resolve("key.p12");
		char[] password = UUID.randomUUID().toString().toCharArray();
		try {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "gameserver", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
					"-storetype", "PKCS12", "-keystore", keystore.toString(),
					"-storepass", new String(password), "-keypass", new String(password))
					.redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() != 0) {
				throw new IOException("keytool failed: " + output);
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(keystore)) {
				keys.load(in, password);
			}
			KeyStore trusted = KeyStore.getInstance("PKCS12");
			trusted.load(null, null);
			trusted.setCertificateEntry("gameserver", keys.getCertificate("gameserver"));
			try (OutputStream out = Files.newOutputStream(trustStore(port))) {
				trusted.store(out, TRUST_STORE_PASSWORD.toCharArray());
			}
			trustStore(port).toFile().deleteOnExit();
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), null, null);
			return context;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			Files.deleteIfExists(keystore);
			Files.deleteIfExists(dir);
		}
	}
}

package standin.server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the licence server (https://license-server.example/licenses/...). It knows no serial
 * number, so it refuses every activation with 404, which the app shows as "serial number not
 * found". It keeps the last form posted to it.
 */
public class LicenseServer {

	private final HttpsServer server;
	public volatile String lastForm;

	public LicenseServer(SSLContext ssl, int port) throws IOException {
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/licenses/", exchange -> {
			lastForm = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}

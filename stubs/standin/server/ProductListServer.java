package standin.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the product list of the version check
 * (http://products.example/support/xml/ListOfProducts.xml): it lists the app's sku A3001 with the
 * build number it is given.
 */
public class ProductListServer {

	private final HttpServer server;

	public ProductListServer(int port, int buildNumber) throws IOException {
		final byte[] list = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<products>\n"
				+ "  <product><sku>B1000</sku><buildNumber>1</buildNumber></product>\n"
				+ "  <product><sku>A3001</sku><buildNumber>" + buildNumber + "</buildNumber></product>\n"
				+ "</products>\n").getBytes(StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/support/xml/ListOfProducts.xml", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, list.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(list);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}

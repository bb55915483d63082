// Host stand-in for the SDK maker's servers (remote settings, pop-up check, house interstitial and
// its image, interstitial stats), which can't be had here: one small HTTP server on this machine,
// port 80, that the code's host names reach through the run's jdk.net.hosts.file (stubs/host/hosts).
// It answers each path with the JSON that sdk-server.json beside it gives for that path, and a
// .png path with the image of that name beside it. Every request is logged and kept.
package com.brabevex.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
	/** Each request served, as its path and query. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private static HttpServer server;

	/** Starts the server once for the run. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			JSONObject answers = new JSONObject(new String(read("sdk-server.json"), StandardCharsets.UTF_8));
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", exchange -> answer(exchange, answers));
			server.start();
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("the SDK server stand-in could not start", e);
		}
	}

	private static byte[] read(String name) throws IOException {
		try (InputStream in = SdkServer.class.getResourceAsStream("/" + name)) {
			if (in == null) {
				throw new IOException("no " + name + " beside SdkServer");
			}
			return in.readAllBytes();
		}
	}

	private static void answer(HttpExchange exchange, JSONObject answers) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String request = exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI();
		requests.add(request);
		System.out.println("SdkServer: GET " + request);
		byte[] body;
		int status = 200;
		if (path.endsWith(".png")) {
			body = read(path.substring(path.lastIndexOf('/') + 1));
		} else if (answers.has(path)) {
			body = answers.optJSONObject(path).toString().getBytes(StandardCharsets.UTF_8);
		} else {
			body = "{\"status\":\"KO\"}".getBytes(StandardCharsets.UTF_8);
			status = 404;
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

/*
 * Stand-in for the face-verify server (not served): on loopback, reads the verify form, refuses
 * (400) one lacking a field or naming no record, and scores the images sent (as text): image_best
 * against the record's face, image_env against the attacks (synthetic_face, mask, screen_replay).
 */
package com.megvii.faceid;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VerifyServer {

	private final Map<String, String> faces;
	private final Map<String, String> attacks;
	private final HttpServer server;
	public final int port;

	/** faces: "name,id number" -> face; attacks: kind -> image. */
	public VerifyServer(Map<String, String> faces, Map<String, String> attacks) throws IOException {
		this.faces = faces;
		this.attacks = attacks;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		port = server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> form = new HashMap<String, String>();
		for (String part : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
			int name = part.indexOf("name=\"") + 6, start = part.indexOf("\r\n\r\n");
			if (name > 5 && start > 0) {
				form.put(part.substring(name, part.indexOf('"', name)), part.substring(start + 4, part.length() - 2));
			}
		}
		String face = faces.get(form.get("idcard_name") + "," + form.get("idcard_number"));
		byte[] out = "{}".getBytes();
		if (face != null && form.keySet().containsAll(List.of("api_key", "api_secret", "comparison_type",
				"face_image_type", "delta", "image_best", "image_env"))) {
			String env = form.get("image_env");
			out = String.format(Locale.ROOT, "{\"face_genuineness\":{\"synthetic_face_confidence\":%f,\"mask_confidence\":%f,"
					+ "\"screen_replay_confidence\":%f,\"synthetic_face_threshold\":0.5,\"mask_threshold\":0.5,"
					+ "\"screen_replay_threshold\":0.5},\"result_faceid\":{\"confidence\":%f,"
					+ "\"thresholds\":{\"1e-3\":60,\"1e-4\":70,\"1e-5\":80,\"1e-6\":90}}}",
					alike(env, attacks.get("synthetic_face")), alike(env, attacks.get("mask")),
					alike(env, attacks.get("screen_replay")),
					100 * alike(form.get("image_best"), face)).getBytes();
		}
		exchange.sendResponseHeaders(out.length > 2 ? 200 : 400, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	/** The share of equal characters at equal places. */
	private static double alike(String a, String b) {
		double same = 0;
		for (int i = 0; b != null && i < Math.min(a.length(), b.length()); i++) {
			same += a.charAt(i) == b.charAt(i) ? 1 : 0;
		}
		return b == null ? 0 : same / Math.max(a.length(), b.length());
	}
}

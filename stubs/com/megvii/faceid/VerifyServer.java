/*
 * Stand-in for the face-verify server (not served), on loopback: refuses (400) a form lacking a
 * field or naming no record ("name,id number" -> face); scores image_best against that face and
 * image_env against the attacks (synthetic_face, mask, screen_replay -> image), as text.
 */
package com.megvii.faceid;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VerifyServer {

	public final int port;

	public VerifyServer(Map<String, String> faces, Map<String, String> attacks) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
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
			String env = form.get("image_env");
			byte[] out = "{}".getBytes();
			if (face != null && form.keySet().containsAll(List.of("api_key", "api_secret", "comparison_type",
					"face_image_type", "delta", "image_best", "image_env"))) {
				out = String.format(Locale.ROOT, "{\"face_genuineness\":{\"synthetic_face_confidence\":%f,\"mask_confidence\":%f,"
						+ "\"screen_replay_confidence\":%f,\"synthetic_face_threshold\":0.5,\"mask_threshold\":0.5,"
						+ "\"screen_replay_threshold\":0.5},\"result_faceid\":{\"confidence\":%f,"
						+ "\"thresholds\":{\"1e-3\":60,\"1e-4\":70,\"1e-5\":80,\"1e-6\":90}}}",
						alike(env, attacks.get("synthetic_face")), alike(env, attacks.get("mask")),
						alike(env, attacks.get("screen_replay")), 100 * alike(form.get("image_best"), face)).getBytes();
			}
			exchange.sendResponseHeaders(out.length > 2 ? 200 : 400, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		port = server.getAddress().getPort();
	}

	/**
	 * Scores by counting equal characters at equal positions, divided by the longer length, so
	 * "abcd" against "abxd" gives 3/4 = 0.75. A null b scores 0. In this stub the score comes from
	 * the image bytes, unlike the real service, which judges the faces in the images.
	 */
	private static double alike(String a, String b) {
		double same = 0;
		for (int i = 0; b != null && i < Math.min(a.length(), b.length()); i++) {
			same += a.charAt(i) == b.charAt(i) ? 1 : 0;
		}
		return b == null ? 0 : same / Math.max(a.length(), b.length());
	}
}

/*
 * Stand-in for the upload server behind https://www.upload-host.example/interface.php?s=/Upload/uploadImg,
 * which can't be had here. It takes Plugin_httpUpload's form (type, fileBase64, user_id, source), decodes
 * the picture, stores it and a thumbnail as PNG in its folder, serves them under /uploads/ and answers
 * {"status":"1","data":{"thumb":...,"picture":...}}; a request it cannot use gets HTTP 400. It speaks TLS
 * with the key store that resources.sh makes with keytool for www.upload-host.example.
 * Start: java -cp target/classes uploadserver.UploadServer PORT FOLDER target/upload-host.p12
 */
package uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UploadServer {
	private static final int THUMB_WIDTH = 120;
	/** The key store's password, as resources.sh gives it to keytool. */
	public static final String PASSWORD = "changeit";

	public static void main(final String[] args) throws Exception {
		start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
	}

	public static HttpServer start(final int port, final File folder, final File keyStore) throws Exception {
		folder.mkdirs();
		final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(keyStore, PASSWORD.toCharArray()), PASSWORD.toCharArray());
		final SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		final HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/interface.php", exchange -> upload(exchange, folder));
		server.createContext("/uploads/", exchange -> {
			final File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			if (file.isFile()) {
				answer(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
			} else {
				answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		return server;
	}

	private static void upload(final HttpExchange exchange, final File folder) throws IOException {
		final Map<String, String> form = new HashMap<>();
		for (final String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			final int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String error = null;
		BufferedImage image = null;
		if (!"POST".equals(exchange.getRequestMethod())
				|| !"s=/Upload/uploadImg".equals(exchange.getRequestURI().getQuery())) {
			error = "unknown request";
		} else if (!form.keySet().containsAll(List.of("type", "fileBase64", "user_id", "source"))) {
			error = "missing field";
		} else {
			try {
				image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(form.get("fileBase64"))));
			} catch (final IllegalArgumentException e) {
				error = "bad base64";
			}
			if (error == null && image == null) {
				error = "not a picture";
			}
		}
		if (error != null) {
			answer(exchange, 400, "text/plain", error.getBytes(StandardCharsets.UTF_8));
			return;
		}
		final String name = UUID.randomUUID().toString();
		ImageIO.write(image, "png", new File(folder, name + ".png"));
		final int width = Math.min(THUMB_WIDTH, image.getWidth());
		final int height = Math.max(1, image.getHeight() * width / image.getWidth());
		final BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D graphics = thumb.createGraphics();
		graphics.drawImage(image, 0, 0, width, height, null);
		graphics.dispose();
		ImageIO.write(thumb, "png", new File(folder, name + "_thumb.png"));
		final String base = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/uploads/" + name;
		answer(exchange, 200, "application/json", ("{\"status\":\"1\",\"data\":{\"thumb\":\"" + base
				+ "_thumb.png\",\"picture\":\"" + base + ".png\"}}").getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(final HttpExchange exchange, final int code, final String type, final byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

/*
 * Stand-in for the product feed server that WalmartApi.URL_ALL_SHIPPING names, which can't be
 * reached from here. JDK only; run from the project root: java stubs/FeedServer.java <port>
 *   GET /servlet/FeedGenerator?feed=<id>  RSS 2.0 of the products of stubs/catalogue.tsv in feed <id>
 *   GET /images/<n>.png                   product n's image: a solid 300x200 PNG, its colour per product
 * Anything else is a 404.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class FeedServer {
	private static final List<String[]> products = new ArrayList<String[]>();

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		for (String line : Files.readAllLines(Paths.get("stubs/catalogue.tsv"), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				products.add(line.split("\t"));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/servlet/FeedGenerator", FeedServer::feed);
		server.createContext("/images/", FeedServer::image);
		server.createContext("/", exchange -> send(exchange, 404, "text/plain", "Not found".getBytes()));
		server.start();
		System.out.println("FeedServer listening on port " + args[0]);
	}

	private static void feed(HttpExchange exchange) throws IOException {
		String feed = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("feed=")) {
				feed = URLDecoder.decode(pair.substring(5), "UTF-8");
			}
		}
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<rss version=\"2.0\">\n<channel>\n<title>Feed ").append(escape(feed))
				.append("</title>\n<link>").append(base).append("/</link>\n")
				.append("<description>Products of feed ").append(escape(feed)).append("</description>\n");
		for (int n = 0; n < products.size(); n++) {
			String[] product = products.get(n);
			if (!product[0].equals(feed)) {
				continue;
			}
			String html = "<img src=\"" + base + "/images/" + n + ".png\" /> " + escape(product[4])
					+ " <b>$" + product[2] + "</b>";
			rss.append("<item>\n<title>").append(escape(product[1])).append("</title>\n")
					.append("<link>").append(base).append("/product/").append(n).append("</link>\n")
					.append("<pubDate>").append(product[3]).append("</pubDate>\n")
					.append("<description>").append(escape(html)).append("</description>\n</item>\n");
		}
		rss.append("</channel>\n</rss>\n");
		send(exchange, 200, "application/rss+xml; charset=UTF-8",
				rss.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void image(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/images/".length());
		int n = name.matches("\\d+\\.png") ? Integer.parseInt(name.substring(0, name.length() - 4)) : -1;
		if (n < 0 || n >= products.size()) {
			send(exchange, 404, "text/plain", "No such image".getBytes());
			return;
		}
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(n * 0.17f, 0.6f, 0.85f));
		g.fillRect(0, 0, 300, 200);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

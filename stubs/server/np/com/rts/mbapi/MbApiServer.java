/*
 * Stand-in for the app's server (mb-api), which can't be had here; compiled for the tests and the
 * start only. It serves the protocol as the app reads it, over HTTP on 127.0.0.1, from the data
 * in stubs/server/stations.txt: it registers phones and hands out their keys, and for an issued
 * key lists the stations, derives each one's status from its readings and returns its readings.
 */
package np.com.rts.mbapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MbApiServer {

	private final HttpServer server;
	private final Map<String, String[]> stations = new LinkedHashMap<>();
	private final Map<String, List<String[]>> readings = new HashMap<>();
	private final Map<String, String> keysByPhone = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	/** Starts on 127.0.0.1 at the port given, 0 for any free one, with the data in the file given. */
	public MbApiServer(int port, File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\\|");
			if (fields[0].equals("station")) {
				stations.put(fields[1], fields);
				readings.put(fields[1], new ArrayList<String[]>());
			} else if (fields[0].equals("reading")) {
				readings.get(fields[1]).add(fields);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = reply(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		server.start();
	}

	public MbApiServer(int port) throws IOException {
		this(port, new File("stubs/server/stations.txt"));
	}

	/** The address the app's mbapi.url setting takes. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/mb-api/";
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int split = pair.indexOf('=');
				if (split > 0)
					params.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
			}
		return params;
	}

	/** The reply to one request, its parameters as the query string gives them. */
	public synchronized String reply(Map<String, String> params) {
		String command = String.valueOf(params.get("c"));
		String phone = params.get("phone");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Response>\n");
		if (command.equals("registration")) {
			if (phone == null || phone.isEmpty() || params.get("user") == null)
				status(xml, "error", "Name and phone number are needed", null);
			else if (keysByPhone.containsKey(phone))
				status(xml, "error", "This phone number is already registered: recover your key", null);
			else {
				String key = String.format("%032x", new java.math.BigInteger(128, random));
				keysByPhone.put(phone, key);
				status(xml, "success", "Registered", key);
			}
		} else if (command.equals("recover-key")) {
			if (keysByPhone.containsKey(phone))
				status(xml, "success", "Key recovered", keysByPhone.get(phone));
			else
				status(xml, "error", "No registration found for this phone number", null);
		} else if (!command.startsWith("station-")) {
			status(xml, "error", "Unknown request", null);
		} else if (!keysByPhone.containsValue(params.get("key"))) {
			status(xml, "error", "Invalid api key", null);
		} else {
			status(xml, "success", "OK", null);
			if (command.equals("station-info")) {
				for (String[] s : stations.values())
					station(xml, "id", s[1], "name", s[2], "basin", s[3], "latitude", s[4], "longitude", s[5], "code", s[6], "altitude", s[7]);
			} else if (command.equals("station-status")) {
				for (String[] s : stations.values())
					stationStatus(xml, s);
			} else if (command.equals("station-data") && readings.containsKey(params.get("id"))) {
				for (String[] r : readings.get(params.get("id")))
					station(xml, "time", r[2], "value", r[3]);
			}
		}
		return xml.append("</Response>\n").toString();
	}

	/* A station's status, from its latest two readings */
	private void stationStatus(StringBuilder xml, String[] s) {
		List<String[]> list = readings.get(s[1]);
		double warning = Double.parseDouble(s[8]), danger = Double.parseDouble(s[9]);
		if (list.isEmpty()) {
			station(xml, "id", s[1], "warning_level", s[8] + " m", "danger_level", s[9] + " m", "waterlevel", "Unknown", "flow", "Unknown",
					"trend", "", "status_text", "No data", "waterlevel_time", "Unknown", "alarm", "false");
			return;
		}
		String[] latest = list.get(list.size() - 1);
		double level = Double.parseDouble(latest[3]);
		double previous = list.size() > 1 ? Double.parseDouble(list.get(list.size() - 2)[3]) : level;
		String trend = level > previous ? "rising" : level < previous ? "falling" : "steady";
		String text = "Normal";
		if (level >= danger) {
			trend = "danger_" + trend;
			text = "Danger: above the danger level";
		} else if (level >= warning) {
			trend = "warning_" + trend;
			text = "Warning: above the warning level";
		}
		station(xml, "id", s[1], "warning_level", s[8] + " m", "danger_level", s[9] + " m", "waterlevel", latest[3] + " m", "flow", latest[4] + " m3/s",
				"trend", trend, "status_text", text, "waterlevel_time", latest[2], "alarm", Boolean.toString(level >= danger));
	}

	private static void status(StringBuilder xml, String severity, String message, String key) {
		xml.append("<Status severity=\"").append(severity).append("\" msg=\"").append(escape(message)).append('"');
		if (key != null)
			xml.append(" key=\"").append(key).append('"');
		xml.append("/>\n");
	}

	private static void station(StringBuilder xml, String... attributes) {
		xml.append("<Station");
		for (int i = 0; i < attributes.length; i += 2)
			xml.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
		xml.append("/>\n");
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}

// Stand-in for the storage-rules REST service, not the real service: rules kept in memory as JSON
// objects. GET storageRules; GET|POST servers/{server}/storageRules;
// GET|PUT|DELETE servers/{server}/storageRules/{name}. An unknown rule or path answers 404.
package com.ibm.tsm.stubs;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class RulesService {

	/** The rules by server and name, "server/name". */
	private final Map<String, JSONObject> rules = new LinkedHashMap<String, JSONObject>();

	public static HttpServer start(int port) throws IOException {
		RulesService service = new RulesService();
		HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", service::handle);
		http.start();
		return http;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
		String method = exchange.getRequestMethod();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String answer = null;
		if (path.length == 1 && path[0].equals("storageRules") && method.equals("GET")) {
			answer = list(null);
		} else if (path.length >= 3 && path[0].equals("servers") && path[2].equals("storageRules")) {
			String key = path.length == 4 ? path[1] + "/" + path[3] : null;
			JSONObject rule = rules.get(key);
			if (path.length == 3 && method.equals("GET")) {
				answer = list(path[1]);
			} else if (path.length == 3 && method.equals("POST")) {
				rule = JSONObject.parse(body);
				rule.put("server", path[1]);
				rules.put(path[1] + "/" + rule.get("name"), rule);
				answer = rule.serialize();
			} else if (rule != null && method.equals("GET")) {
				answer = rule.serialize();
			} else if (rule != null && method.equals("PUT")) {
				rule.putAll(JSONObject.parse(body));
				answer = rule.serialize();
			} else if (rule != null && method.equals("DELETE")) {
				rules.remove(key);
				answer = "";
			}
		}
		byte[] bytes = (answer == null ? "Not found" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The rules of one server, or of all when server is null. */
	private String list(String server) throws IOException {
		JSONArray list = new JSONArray();
		for (JSONObject rule : rules.values()) {
			if (server == null || server.equals(rule.get("server"))) {
				list.add(rule);
			}
		}
		return list.serialize();
	}
}

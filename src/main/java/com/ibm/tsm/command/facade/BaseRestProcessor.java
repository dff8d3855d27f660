package com.ibm.tsm.command.facade;

import com.ibm.tsm.gui.connections.manage.ConfigurationManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Calls the storage-rules REST service at the rest.url setting. */
public class BaseRestProcessor {

	public static String httpRequest(String path, String method) {
		return httpRequest(path, method, null);
	}

	/**
	 * @return the body of the answer, "" when it has none
	 * @throws TsmRestException on a status of 400 and up, or when the service cannot be reached
	 */
	public static String httpRequest(String path, String method, String body) {
		try {
			URL url = new URL(ConfigurationManager.getProperty("rest.url") + path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = conn.getResponseCode();
			if (status >= 400) {
				throw new TsmRestException(method + " " + path + " answered HTTP " + status);
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new TsmRestException(method + " " + path + " failed: " + e);
		}
	}
}

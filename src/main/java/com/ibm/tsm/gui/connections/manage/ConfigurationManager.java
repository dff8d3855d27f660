package com.ibm.tsm.gui.connections.manage;

import com.ibm.tsm.gui.app.BasicService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The connection settings, read on first use from connection.properties, or from the file that
 * the system property tsm.connection names.
 */
public class ConfigurationManager extends BasicService {

	private static Properties settings;

	public static synchronized String getProperty(String key) {
		if (settings == null) {
			String file = System.getProperty("tsm.connection");
			Properties read = new Properties();
			try (InputStream in = file == null ? ConfigurationManager.class.getResourceAsStream("/connection.properties")
					: new FileInputStream(file)) {
				read.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			settings = read;
		}
		return settings.getProperty(key);
	}
}

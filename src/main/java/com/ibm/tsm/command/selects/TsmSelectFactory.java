package com.ibm.tsm.command.selects;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The SQL selects by id, from selects.properties beside this class. A template is a String.format
 * pattern; callers double the single quotes in the text values that they hand in.
 */
public class TsmSelectFactory {

	private static final Properties selects = new Properties();

	static {
		try (InputStream in = TsmSelectFactory.class.getResourceAsStream("selects.properties")) {
			selects.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static String getSelectCommand(String id, Object... args) {
		String template = selects.getProperty(id);
		if (template == null) {
			throw new IllegalArgumentException("No select " + id);
		}
		return String.format(template, args);
	}
}

// Stand-in for the JSON library that the program imports (not to be had): parsing and serializing
// hand on to json-simple.
package com.ibm.json.java;

import org.json.simple.JSONValue;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSONObject extends HashMap<String, Object> {

	/** Makes json-simple build these classes; integers come back as Long. */
	private static final ContainerFactory FACTORY = new ContainerFactory() {
		@Override
		public Map createObjectContainer() {
			return new JSONObject();
		}

		@Override
		public List creatArrayContainer() {
			return new JSONArray();
		}
	};

	public static JSONObject parse(String text) throws IOException {
		return (JSONObject) read(text);
	}

	static Object read(String text) throws IOException {
		try {
			return new JSONParser().parse(text, FACTORY);
		} catch (ParseException e) {
			throw new IOException("Not JSON: " + text, e);
		}
	}

	public String serialize() throws IOException {
		return JSONValue.toJSONString(this);
	}
}

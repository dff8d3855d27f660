// Stand-in for the JSON library that the program imports (not to be had): parsing and serializing
// hand on to json-simple.
package com.ibm.json.java;

import org.json.simple.JSONValue;

import java.io.IOException;
import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {

	public JSONArray() {
	}

	public JSONArray(int initialCapacity) {
		super(initialCapacity);
	}

	public static JSONArray parse(String text) throws IOException {
		return (JSONArray) JSONObject.read(text);
	}

	public String serialize() throws IOException {
		return JSONValue.toJSONString(this);
	}
}

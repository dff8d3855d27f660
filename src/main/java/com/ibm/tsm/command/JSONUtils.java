/*
 * Pulls data rows and messages out of the JSON output texts of commands. getFirstItemsArray scans
 * the outputs in order and returns the "items" of the first one that parses as a non-empty array.
 * The getFirstObject variants take row 0 of that list, and removeMsgMark collects the "msg"
 * objects of outputs that start with "{". Parse failures become RPCException.
 */
package com.ibm.tsm.command;

import com.ibm.evo.json.JSONString;
import com.ibm.evo.rpc.RPCException;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads command outputs. A data result is [{"items":[...]}]; a message is {"msg":{"n":...,"t":...}}.
 */
public class JSONUtils {

	/** The items of the first data result, or null when there is none. */
	public static JSONArray getFirstItemsArray(TSMCommandResults results) {
		// Outputs not starting with "[" give null and are skipped, so a message ahead of the data
		// result still lets the later output's items be found.
		for (String text : results.getJSONResultList()) {
			JSONArray items = getItems(text);
			if (items != null) {
				return items;
			}
		}
		// Reached when there are no outputs or none of them holds items.
		return null;
	}

	public static JSONArray getFirstItemsArray(JSONString json) {
		return getItems(json.toString());
	}

	public static JSONObject getFirstObjectFromItemsArray(TSMCommandResults results) {
		return first(getFirstItemsArray(results));
	}

	public static JSONObject getFirstObjectFromItemsArray(JSONString json) {
		return first(getFirstItemsArray(json));
	}

	/** The messages among the outputs, each without its "msg" mark. */
	public static List<JSONObject> removeMsgMark(String[] results) {
		List<JSONObject> messages = new ArrayList<JSONObject>();
		for (String text : results) {
			if (text != null && text.startsWith("{")) {
				Object msg = parse(text).get("msg");
				if (msg != null) {
					// The value under "msg" is cast to an object, so any other kind of value fails
					// here.
					messages.add((JSONObject) msg);
				}
			}
		}
		return messages;
	}

	public static JSONArray createArray(Object... values) {
		JSONArray array = new JSONArray(values.length);
		Collections.addAll(array, values);
		return array;
	}

	private static JSONArray getItems(String text) {
		if (text == null || !text.startsWith("[")) {
			return null;
		}
		try {
			JSONArray result = JSONArray.parse(text);
			// Only element 0 is read; "[]" or a first element without "items" gives null, so the
			// scan moves on, while an empty items list is returned as is.
			return result.isEmpty() ? null : (JSONArray) ((JSONObject) result.get(0)).get("items");
		} catch (IOException e) {
			// Only the message of the IOException is carried over.
			throw new RPCException(e.getMessage());
		}
	}

	private static JSONObject parse(String text) {
		try {
			return JSONObject.parse(text);
		} catch (IOException e) {
			throw new RPCException(e.getMessage());
		}
	}

	private static JSONObject first(JSONArray items) {
		// Null both for no array and for an empty one, so callers cannot tell the two apart.
		return items == null || items.isEmpty() ? null : (JSONObject) items.get(0);
	}
}

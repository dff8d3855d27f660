// Stand-in for the web framework that the program runs in (not to be had): only the members the code calls.
package com.ibm.evo.json;

/** A JSON text, handed back as is by toString. */
public class JSONString {
	private final String json;

	public JSONString(String json) {
		this.json = json;
	}

	@Override
	public String toString() {
		return json;
	}
}

package com.ibm.tsm.command;

import com.ibm.evo.json.JSONString;

import java.util.ArrayList;
import java.util.List;

/**
 * The return code of a block of commands and the output texts of all of them, in order. Each
 * output text is JSON: a data result or a message.
 */
public class TSMCommandResults {

	private int errorCode;
	private final List<String> results = new ArrayList<String>();

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void addResult(String json) {
		results.add(json);
	}

	public boolean isOK() {
		return errorCode == 0;
	}

	public TSMCommandResults throwIfNotOK() {
		if (!isOK()) {
			throw new TsmCmdException(this);
		}
		return this;
	}

	public String[] getJSONResultList() {
		return results.toArray(new String[0]);
	}

	public JSONString[] getResultList() {
		return results.stream().map(JSONString::new).toArray(JSONString[]::new);
	}

	public String getFirstResultAsString() {
		return results.isEmpty() ? null : results.get(0);
	}

	public JSONString getFirstResultAsJSONString() {
		return new JSONString(getFirstResultAsString());
	}
}

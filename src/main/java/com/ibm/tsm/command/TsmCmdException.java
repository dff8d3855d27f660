package com.ibm.tsm.command;

import com.ibm.json.java.JSONObject;

import java.util.List;
import java.util.stream.Collectors;

/** A command that failed, with its return code; its text is the server's messages when it has any. */
public class TsmCmdException extends RuntimeException {

	private final int errorCode;

	public TsmCmdException(int errorCode) {
		super("Return code " + errorCode);
		this.errorCode = errorCode;
	}

	public TsmCmdException(TSMCommandResults results) {
		super(messages(results));
		this.errorCode = results.getErrorCode();
	}

	public int getErrorCode() {
		return errorCode;
	}

	private static String messages(TSMCommandResults results) {
		List<JSONObject> messages = JSONUtils.removeMsgMark(results.getJSONResultList());
		if (messages.isEmpty()) {
			return "Return code " + results.getErrorCode();
		}
		return messages.stream().map(msg -> String.valueOf(msg.get("t"))).collect(Collectors.joining(" "));
	}
}

package com.ibm.tsm.gui.connections;

/**
 * Return codes and the keys of their messages for the browser. The SPOKE_ codes are the
 * program's own, numbered apart from the servers' codes.
 */
public enum TsmRC {
	SPOKE_CONNECT_FAILED(1001),
	SPOKE_DOWNLEVEL(1002),
	SPOKE_LOCKED(1003),
	SPOKE_INVALID_TYPE(1004),
	SPOKE_NOT_AUTHORIZED(1005),
	SPOKE_NAME_EXISTS(1006),
	SPOKE_NAME_MATCH_CONFIG(1007),
	SPOKE_CONNECT_VALIDATE(1008),
	SIGNON_FAILED(35),
	SSL_CERT_ERROR(216),
	UNKNOWN_ERROR(-1);

	private final int rc;

	TsmRC(int rc) {
		this.rc = rc;
	}

	public int getRC() {
		return rc;
	}

	public String getMsgKey() {
		return "tsmrc." + name();
	}

	/** @return the entry of this code, UNKNOWN_ERROR for any other */
	public static TsmRC fromDsmRC(int rc) {
		for (TsmRC entry : values()) {
			if (entry.rc == rc) {
				return entry;
			}
		}
		return UNKNOWN_ERROR;
	}

	public static boolean isSevereError(int rc) {
		return rc != 0;
	}
}

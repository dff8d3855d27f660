package com.ibm.tsm.command.model;

/** One entry of a server's scratchpad. */
public class ScratchpadEntry {

	private final String major;
	private final String minor;
	private final String subject;
	private String data;
	private long updated;

	public ScratchpadEntry(String major, String minor, String subject, String data) {
		this.major = major;
		this.minor = minor;
		this.subject = subject;
		this.data = data;
	}

	public String getMajor() {
		return major;
	}

	public String getMinor() {
		return minor;
	}

	public String getSubject() {
		return subject;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/** @return epoch milliseconds of the entry's last change on the server, 0 for a new entry */
	public long getUpdated() {
		return updated;
	}

	public void setUpdated(long updated) {
		this.updated = updated;
	}

	@Override
	public String toString() {
		return major + " " + minor + " " + subject + " DATA=" + data;
	}
}

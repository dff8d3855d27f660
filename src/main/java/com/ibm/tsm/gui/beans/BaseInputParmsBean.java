package com.ibm.tsm.gui.beans;

/** The commands that a call hands in. */
public class BaseInputParmsBean {

	private String[] commands;

	public String[] getCommands() {
		return commands;
	}

	public void setCommands(String[] commands) {
		this.commands = commands;
	}
}

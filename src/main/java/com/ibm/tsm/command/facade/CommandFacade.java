package com.ibm.tsm.command.facade;

/** How the commands of the facade are served. */
public class CommandFacade {

	public enum Mode {
		/** Commands run on the backup servers. */
		SERVER
	}
}

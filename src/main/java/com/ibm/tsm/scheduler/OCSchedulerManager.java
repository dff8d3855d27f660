package com.ibm.tsm.scheduler;

import com.ibm.tsm.command.facade.CommandFacade;
import com.ibm.tsm.gui.app.BasicService;

/** Runs the scheduled jobs in the command facade mode that it is handed; its startup and shutdown only log here. */
public class OCSchedulerManager extends BasicService {

	private CommandFacade.Mode commandFacadeMode;

	public void setCommandFacadeMode(CommandFacade.Mode commandFacadeMode) {
		this.commandFacadeMode = commandFacadeMode;
	}
}

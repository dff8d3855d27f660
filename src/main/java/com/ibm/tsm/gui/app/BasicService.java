package com.ibm.tsm.gui.app;

import com.ibm.evo.app.IService;
import com.ibm.tsm.logging.OCLogGroups;
import com.ibm.tsm.logging.OCLogger;

/** A service of the application whose startup and shutdown only log. */
public abstract class BasicService implements IService {

	protected static OCLogger logger = OCLogger.getLogger(OCLogGroups.OC_CONTROL);

	@Override
	public void startup() {
		logger.logInfo("%s started", getClass().getSimpleName());
	}

	@Override
	public void shutdown() {
		logger.logInfo("%s stopped", getClass().getSimpleName());
	}
}

package com.ibm.tsm.gui.jobs;

import com.ibm.tsm.gui.app.BasicService;

/** Cleans up the grid filters; its startup and shutdown only log here. */
public class GridFilterCleanupJob extends BasicService {

	private static final GridFilterCleanupJob instance = new GridFilterCleanupJob();

	public static GridFilterCleanupJob getInstance() {
		return instance;
	}
}

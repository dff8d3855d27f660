package com.ibm.tsm.gui.jobs;

import com.ibm.tsm.gui.app.BasicService;

/** Watches the memory in use; its startup and shutdown only log here. */
public class MemoryMonitorJob extends BasicService {

	private static final MemoryMonitorJob instance = new MemoryMonitorJob();

	public static MemoryMonitorJob getInstance() {
		return instance;
	}
}

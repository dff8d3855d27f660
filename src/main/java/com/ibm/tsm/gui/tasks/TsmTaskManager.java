package com.ibm.tsm.gui.tasks;

import com.ibm.tsm.gui.app.BasicService;

/** Runs the browser's long tasks; its startup and shutdown only log here. */
public class TsmTaskManager extends BasicService {
}

package com.ibm.tsm.gui.events;

import com.ibm.tsm.gui.app.BasicService;

/** Delivers server messages to the browser; its startup and shutdown only log here. */
public class TsmMessageService extends BasicService {
}

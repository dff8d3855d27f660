package com.ibm.tsm.gui.events;

import com.ibm.evo.events.IPollingListener;
import com.ibm.tsm.gui.app.BasicService;

/** Pushes events to the browser; its startup and shutdown only log here. */
public class EventService extends BasicService implements IPollingListener {
}

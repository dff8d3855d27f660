// Stand-in for the web framework that the program runs in (not to be had): only the members the code calls.
package com.ibm.evo.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PollingManager {
	private static IPollingProvider provider;
	private static final List<IPollingListener> listeners = new CopyOnWriteArrayList<>();

	public static void setProvider(IPollingProvider pollingProvider) {
		provider = pollingProvider;
	}

	public static void subscribe(IPollingListener listener) {
		listeners.add(listener);
	}
}

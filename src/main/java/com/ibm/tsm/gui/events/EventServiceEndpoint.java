package com.ibm.tsm.gui.events;

/** The browser's event socket; it sends through the EventService that it is handed. */
public class EventServiceEndpoint {

	private static EventService eventService;

	public static void setEventService(EventService service) {
		eventService = service;
	}
}

package com.ibm.tsm.command.servers;

import com.ibm.json.java.JSONObject;
import com.ibm.tsm.command.facade.BaseCmdsProcessor;
import com.ibm.tsm.command.selects.TsmSelectFactory;

/** The servers that the hub defines and monitors, and selects on one server. */
public class ServerCmdsProcessor extends BaseCmdsProcessor {

	/** @return the name that the hub defines for this address and port, or null */
	public static String getDefinedServerName(String address, int port) {
		JSONObject server = getFirstObjectFromItemsArray(TsmSelectFactory.getSelectCommand("defined_server_name",
				address.replace("'", "''"), port));
		return server == null ? null : (String) server.get("SERVER_NAME");
	}

	public static boolean isServerDefined(String name) {
		return getFirstObjectFromItemsArray(TsmSelectFactory.getSelectCommand("defined_server",
				name.replace("'", "''"))) != null;
	}

	/** A server is configured when the hub monitors it: it is among the available servers. */
	public static boolean isServerConfigured(String name) {
		for (Object server : getFirstItemsArray(TsmSelectFactory.getSelectCommand("available_server_names"))) {
			if (name.equalsIgnoreCase((String) ((JSONObject) server).get("NAME"))) {
				return true;
			}
		}
		return false;
	}

	public JSONObject getMonitorSettings(String server) {
		return getFirstObjectFromItemsArray(server, TsmSelectFactory.getSelectCommand("GetMonitorSettings"));
	}

	public JSONObject getEstDBSpaceValues(String server) {
		return getFirstObjectFromItemsArray(server, TsmSelectFactory.getSelectCommand("EstDBSpaceValues"));
	}
}

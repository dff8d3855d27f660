package com.ibm.tsm.gui.connections;

import com.ibm.json.java.JSONObject;
import com.ibm.tsm.command.facade.BaseCmdsProcessor;
import com.ibm.tsm.command.selects.TsmSelectFactory;
import com.ibm.tsm.gui.app.BasicService;
import com.ibm.tsm.gui.connections.manage.ConfigurationManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out connections to the hub of the settings and to the servers that the hub defines, all
 * signed on as the monitoring admin of the settings. Connections that are handed back are kept
 * for reuse, by the name of their server.
 */
public class ConnectionManager extends BasicService {

	private static final Map<String, Deque<PullConnection>> idle = new HashMap<String, Deque<PullConnection>>();
	private static String mainServerName;
	private static PullConnection configHubConnection;

	/** @return the hub's name, or null while the hub cannot be reached */
	public static synchronized String getMainServerName() {
		if (mainServerName == null) {
			PullConnection hub = connectHub();
			mainServerName = hub.getServerName();
			release(hub);
		}
		return mainServerName;
	}

	/** @return a connection to the named server, or null when the hub defines no such server */
	public static PullConnection acquire(String serverName) {
		String hubName = getMainServerName();
		String name = serverName == null ? hubName : serverName;
		synchronized (idle) {
			Deque<PullConnection> pool = name == null ? null : idle.get(name.toUpperCase());
			if (pool != null && !pool.isEmpty()) {
				return pool.pop();
			}
		}
		if (name == null || name.equalsIgnoreCase(hubName)) {
			return connectHub();
		}
		JSONObject server = BaseCmdsProcessor.getFirstObjectFromItemsArray(
				TsmSelectFactory.getSelectCommand("server_address", name.replace("'", "''")));
		if (server == null) {
			return null;
		}
		return new PullConnection((String) server.get("HL_ADDRESS"), Integer.parseInt((String) server.get("LL_ADDRESS")),
				setting("hub.admin"), setting("hub.password"));
	}

	/** Keeps a working connection for reuse and closes a broken one. */
	public static void release(PullConnection conn) {
		if (conn == null) {
			return;
		}
		if (conn.getReturnCode() != 0) {
			conn.close();
			return;
		}
		synchronized (idle) {
			idle.computeIfAbsent(conn.getServerName().toUpperCase(), key -> new ArrayDeque<PullConnection>()).push(conn);
		}
	}

	/** @return the hub connection of the configuration, kept until closeConfigHubConnection */
	public static synchronized PullConnection acquireConfigHubConnection() {
		if (configHubConnection == null) {
			configHubConnection = connectHub();
		}
		return configHubConnection;
	}

	public static synchronized void closeConfigHubConnection() {
		if (configHubConnection != null) {
			configHubConnection.close();
			configHubConnection = null;
		}
	}

	/** @return a new connection, not kept for reuse, signed on with the given credentials */
	public static PullConnection createSpokeMgmtConnection(String address, int port, String admin, String password) {
		return new PullConnection(address, port, admin, password);
	}

	@Override
	public void shutdown() {
		synchronized (idle) {
			idle.values().forEach(pool -> pool.forEach(PullConnection::close));
			idle.clear();
		}
		closeConfigHubConnection();
		synchronized (ConnectionManager.class) {
			mainServerName = null;
		}
		super.shutdown();
	}

	private static PullConnection connectHub() {
		return new PullConnection(setting("hub.address"), Integer.parseInt(setting("hub.port")), setting("hub.admin"),
				setting("hub.password"));
	}

	private static String setting(String key) {
		return ConfigurationManager.getProperty(key);
	}
}

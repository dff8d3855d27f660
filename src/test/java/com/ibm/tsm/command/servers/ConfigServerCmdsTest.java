/*
 * Drives ConfigServerCmds against the hub HUB1 and its spokes. The tests cover reading and keeping
 * the main server's settings, adding spokes by address, validating spokes by name, and running
 * selects and commands on a connection, either on its own server or routed to a named one. The
 * setup signs on ADMIN, and the calls take their credentials from that UserSession. One test
 * switches to OPER and restores ADMIN in a finally block, so later tests still run as ADMIN. Some
 * tests change server state that others read, such as the status refresh interval.
 */
package com.ibm.tsm.command.servers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.evo.util.UserSession;
import com.ibm.json.java.JSONObject;
import com.ibm.tsm.StandIns;
import com.ibm.tsm.command.JSONUtils;
import com.ibm.tsm.command.TsmCmdException;
import com.ibm.tsm.command.facade.BaseCmdsProcessor;
import com.ibm.tsm.gui.connections.ConnectionManager;
import com.ibm.tsm.gui.connections.PullConnection;
import com.ibm.tsm.gui.connections.TsmRC;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigServerCmdsTest {

	@BeforeAll
	static void startStandIns() throws Exception {
		StandIns.start();
		UserSession.getInstance().setUser("ADMIN", "passw0rd");
	}

	@Test
	void mainServerInfoIsKeptOnTheConfigHubConnectionUntilCancelled() {
		JSONObject info = ConfigServerCmds.getMainServerInfo();
		assertEquals("HUB1", info.get("SERVER_NAME"));
		assertEquals(5L, info.get("STATUS_INTERVAL"));
		assertEquals(30L, info.get("DB_PCT_UTIL"));
		assertEquals("true", info.get("OC_ADMIN_EXISTS"));
		assertEquals("YES", info.get("OC_ADMIN_SYSPRIV"));
		assertEquals(14000L, ((JSONObject) info.get("dbSpaceValues")).get("FREE_MB"));
		PullConnection hub = ConnectionManager.acquireConfigHubConnection();
		// assertSame, not assertEquals: the config hub connection holds the very object that
		// getMainServerInfo returned.
		assertSame(info, hub.getMainSvrCfgInfo());

		// Once the cancel answers 0, the old connection gives error 40 for any command, and the
		// next acquire hands out a different connection.
		assertEquals(0, ConfigServerCmds.cancelConfigHubServer().get("errorCode"));
		assertEquals(40, hub.executeCmds("SELECT 1").getErrorCode());
		assertNotSame(hub, ConnectionManager.acquireConfigHubConnection());
	}

	@Test
	void createSpokeConnectionTellsNewConfiguredAndFailingSpokesApart() {
		// Port 15502 answers as SPOKE2, which is not configured yet. The result carries its status
		// and database space values.
		JSONObject spoke2 = ConfigServerCmds.createSpokeConnection("127.0.0.1", 15502);
		assertEquals(0, spoke2.get("errorCode"));
		assertEquals("SPOKE2", spoke2.get("serverName"));
		assertEquals("WINDOWS", ((JSONObject) spoke2.get("status")).get("PLATFORM"));
		assertEquals(7000L, ((JSONObject) spoke2.get("dbSpaceValues")).get("FREE_MB"));
		// A direct sign-on as ADMIN reads the admin's SESSIONSECURITY on that server after the
		// spoke was added; it must be TRANSITIONAL.
		PullConnection direct = new PullConnection("127.0.0.1", 15502, "ADMIN", "passw0rd");
		assertEquals("TRANSITIONAL", JSONUtils.getFirstObjectFromItemsArray(direct.executeCmds(
				"SELECT SESSIONSECURITY FROM ADMINS WHERE ADMIN_NAME = 'ADMIN'")).get("SESSIONSECURITY"));
		direct.close();

		// Port 15501 answers as SPOKE1, which is already configured. The result says so with
		// isConfigure true, yet errorCode stays 0.
		JSONObject spoke1 = ConfigServerCmds.createSpokeConnection("127.0.0.1", 15501);
		assertEquals(true, spoke1.get("isConfigure"));
		assertEquals(0, spoke1.get("errorCode"));
		// localhost reaches the same server as 127.0.0.1. Adding it under another address still
		// collides with the existing name.
		assertError(TsmRC.SPOKE_NAME_EXISTS, ConfigServerCmds.createSpokeConnection("localhost", 15501));
		// 15509 is expected to have no server behind it, so the connect fails.
		assertError(TsmRC.SPOKE_CONNECT_FAILED, ConfigServerCmds.createSpokeConnection("127.0.0.1", 15509));
		UserSession.getInstance().setUser("OPER", "oper");
		try {
			// ADMIN could add this spoke, but OPER, taken from the session, is refused.
			assertError(TsmRC.SPOKE_NOT_AUTHORIZED, ConfigServerCmds.createSpokeConnection("127.0.0.1", 15502));
		} finally {
			UserSession.getInstance().setUser("ADMIN", "passw0rd");
		}
	}

	@Test
	void validatedSpokeTakesTheHubsIntervalUnlessRenamedOrDownlevel() {
		// The SPOKE1: prefix routes the command to the spoke, setting its interval to 10. The
		// validation below must bring it back to the hub's 5.
		BaseCmdsProcessor.executeCommand("SPOKE1:SET STATUSREFRESHINTERVAL 10");
		JSONObject spoke1 = ConfigServerCmds.validateSpokeConnection("SPOKE1");
		assertEquals(0, spoke1.get("errorCode"));
		assertNotNull(spoke1.get("dbSpaceValues"));
		assertEquals(5L, BaseCmdsProcessor.getFirstObjectFromItemsArray("SPOKE1", "SELECT STATUS_INTERVAL FROM STATUS")
				.get("STATUS_INTERVAL"));

		// A name that no longer matches what the server answers gives SPOKE_NAME_MATCH_CONFIG,
		// with SPOKE2 and SPOKEX as the message inserts.
		JSONObject renamed = ConfigServerCmds.validateSpokeConnection("SPOKEX");
		assertError(TsmRC.SPOKE_NAME_MATCH_CONFIG, renamed);
		assertEquals(List.of("SPOKE2", "SPOKEX"), renamed.get("inserts"));
		assertError(TsmRC.SPOKE_DOWNLEVEL, ConfigServerCmds.validateSpokeConnection("SPOKE3"));
	}

	@Test
	void selectsRunOnTheConnectionsServerOrAreRoutedToTheNamedOne() {
		// The finally block releases this connection even when an assertion fails.
		PullConnection hub = ConnectionManager.acquire("HUB1");
		try {
			// Without a server name the select runs on the connection's own server. With one it is
			// routed, so HUB1's connection returns SPOKE1's status.
			assertEquals("HUB1", ConfigServerCmds.getServerStatus(hub).get("SERVER_NAME"));
			assertEquals("SPOKE1", ConfigServerCmds.getServerStatus(hub, "SPOKE1").get("SERVER_NAME"));
			assertEquals(5L, ConfigServerCmds.getMonitorSettings(hub).get("STATUS_INTERVAL"));
			assertNotNull(ConfigServerCmds.getMonitorSettings(hub, "SPOKE1").get("STATUS_INTERVAL"));
			// Server names match without regard to case, so hub1 still gives HUB1's platform.
			assertEquals("LINUX", ConfigServerCmds.getServerPlatform(hub, "hub1"));
			assertEquals("AIX", ConfigServerCmds.getServerPlatform(hub, "SPOKE1"));
			assertEquals(14000L, ConfigServerCmds.getEstDBSpaceValues(hub).get("FREE_MB"));
			assertEquals(0, ConfigServerCmds.executeConfigCommands(hub, "SET STATUSREFRESHINTERVAL 5").getErrorCode());
			// When the rc is not 0, executeConfigCommands throws TsmCmdException carrying it.
			// Deleting a script that does not exist gives 4, and so does routing to an undefined
			// server.
			assertEquals(4, assertThrows(TsmCmdException.class,
					() -> ConfigServerCmds.executeConfigCommands(hub, "DELETE SCRIPT NONE")).getErrorCode());
			assertEquals(4, assertThrows(TsmCmdException.class,
					() -> ConfigServerCmds.getServerStatus(hub, "NOSUCH")).getErrorCode());
		} finally {
			ConnectionManager.release(hub);
		}
	}

	/**
	 * Compares both the numeric code and the message key, so a right code with the wrong message
	 * still fails.
	 */
	private static void assertError(TsmRC expected, JSONObject result) {
		assertEquals(expected.getRC(), result.get("errorCode"));
		assertEquals(expected.getMsgKey(), result.get("msgKey"));
	}
}

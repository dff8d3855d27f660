/*
 * Checks what SecurityCmdsProcessor reports from the servers' data: the alert list and its header
 * counts, a flag that tells whether a new alert came in, a 15-day alert history and one node's
 * backup history around its latest alert. StandIns.start runs once before all tests, because every
 * call here reads data that this class does not create. The first test inserts a BACKUPS row for
 * NODE3, and nothing in this class removes it.
 */
package com.ibm.tsm.command.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tsm.StandIns;
import com.ibm.tsm.command.JSONUtils;
import com.ibm.tsm.command.facade.BaseCmdsProcessor;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SecurityCmdsProcessorTest {

	@BeforeAll
	static void startStandIns() throws Exception {
		StandIns.start();
	}

	@Test
	void alertsOfTheMainServerTheirCountsAndWhetherANewOneCame() {
		JSONArray alerts = JSONUtils.getFirstItemsArray(SecurityCmdsProcessor.getSecurityAlerts());
		assertEquals(2, alerts.size());
		assertEquals("O'BRIEN", ((JSONObject) alerts.get(0)).get("NODE_NAME"));

		JSONArray header = JSONUtils.getFirstItemsArray(SecurityCmdsProcessor.getSecurityL2HeaderData());
		// Item 0 of the header holds the total, 2. Item 1 splits it into 1 unacknowledged plus 1
		// acknowledged, and counts 1 alert in the last 24 hours.
		assertEquals(2L, ((JSONObject) header.get(0)).get("DATA"));
		assertEquals(Map.of("UNACK_COUNT", 1L, "ACK_COUNT", 1L, "NUM_LAST_24HRS", 1L),
				((JSONObject) header.get(1)).get("DATA"));

		// hasNewAlert keeps state between calls. It reports true once, and the second call sees
		// nothing newer than what the first one saw.
		assertTrue(SecurityCmdsProcessor.hasNewAlert());
		assertFalse(SecurityCmdsProcessor.hasNewAlert());
		// The INSERT is wrapped in SELECT ... FINAL TABLE so that it passes as a query. Its
		// timestamp lies one second ahead, and it makes a new alert that turns the flag true
		// again.
		BaseCmdsProcessor.getJSONData("SELECT NODE_NAME FROM FINAL TABLE (INSERT INTO BACKUPS "
				+ "VALUES('NODE3', DATEADD(SECOND, 1, LOCALTIMESTAMP), 5, 1, 'YES', 'NO'))");
		assertTrue(SecurityCmdsProcessor.hasNewAlert());
	}

	@Test
	void historySumsTheAlertsOfEachDayOverTheServersThatAnswer() {
		JSONObject history = SecurityCmdsProcessor.getSecurityAlertHistoryOver2Weeks();
		assertEquals(BaseCmdsProcessor.getFirstObjectFromItemsArray("SELECT CURRENT_DATE AS D FROM STATUS").get("D"),
				history.get("date"));
		JSONArray days = (JSONArray) history.get("data");
		// The 15 entries are read as days back from index 14. Index 14 - 5 sums 2 alerts, while
		// index 0 has no numAlerts key at all rather than a zero.
		assertEquals(15, days.size());
		assertEquals(2L, ((JSONObject) days.get(14 - 5)).get("numAlerts"));
		assertFalse(((JSONObject) days.get(0)).containsKey("numAlerts"));
	}

	@Test
	void backupHistoryRunsFromTheNewestBackupAfterTheLatestAlertBackwards() {
		JSONObject node1 = SecurityCmdsProcessor.getSecurityAlertDetailBackupHistory("HUB1", "NODE1", null);
		// averageBytes comes back as a Double, while the alert's own bytes and dedup ratio come
		// back as Longs, so the expected values differ in type.
		assertEquals(13000.0, node1.get("averageBytes"));
		assertEquals(90000L, node1.get("alertBytes"));
		assertEquals(5L, node1.get("alertDedupRatio"));
		// The list starts at the newest backup and runs backwards. Index 4 is the row marked
		// latestAlert, between ordinary rows at 3 and 5.
		JSONArray backups = (JSONArray) node1.get("data");
		assertEquals(20, backups.size());
		assertEquals(1000L, ((JSONObject) backups.get(0)).get("BYTES"));
		assertEquals(4000L, ((JSONObject) backups.get(3)).get("BYTES"));
		assertEquals(true, ((JSONObject) backups.get(4)).get("latestAlert"));
		assertEquals(6000L, ((JSONObject) backups.get(5)).get("BYTES"));

		// This node name holds an apostrophe, and the call must still reach its own figures, 8000
		// and 2000.0, not fail or match another node.
		JSONObject quoted = SecurityCmdsProcessor.getSecurityAlertDetailBackupHistory("HUB1", "O'BRIEN", null);
		assertEquals(8000L, quoted.get("alertBytes"));
		assertEquals(2000.0, quoted.get("averageBytes"));
	}
}

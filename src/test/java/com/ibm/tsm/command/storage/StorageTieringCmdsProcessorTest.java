/*
 * Exercises StorageTieringCmdsProcessor in two parts. The first part creates, reads, updates and
 * deletes rules held by the rules service, and checks the tiering list that reshapes them. The
 * second part covers per-rule speed, recent history and day-by-day status over 15 days. The rule
 * helper builds the JSON that createTieringRule takes; only the name and the action type vary. The
 * history calls are instance methods and use the field, while the rule calls are static.
 */
package com.ibm.tsm.command.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tsm.StandIns;
import com.ibm.tsm.command.JSONUtils;
import com.ibm.tsm.command.facade.TsmRestException;

import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StorageTieringCmdsProcessorTest {

	private final StorageTieringCmdsProcessor processor = new StorageTieringCmdsProcessor();

	@BeforeAll
	static void startStandIns() throws Exception {
		StandIns.start();
	}

	@Test
	void rulesAreKeptByTheRulesServiceAndTieringRulesReshaped() throws IOException {
		StorageTieringCmdsProcessor.createTieringRule("HUB1", rule("AGE1", 1));
		StorageTieringCmdsProcessor.createTieringRule("HUB1", rule("COPY1", 3));
		StorageTieringCmdsProcessor.createTieringRule("SPOKE1", rule("STATE1", 6));

		// Three rules were created but two come back, AGE1 (type 1) and STATE1 (type 6). COPY1,
		// with type 3, is left out of this list.
		JSONArray tiering = JSONUtils.getFirstItemsArray(StorageTieringCmdsProcessor.getTieringRules());
		assertEquals(2, tiering.size());
		JSONObject age1 = (JSONObject) tiering.get(0);
		// Each rule is keyed as name#server. The source pool list becomes the single name
		// DISKPOOL, and startTime becomes an object with a time field.
		assertEquals("AGE1#HUB1", age1.get("name#Server"));
		assertEquals("DISKPOOL", age1.get("sourceStoragePool"));
		assertEquals("TAPEPOOL", age1.get("targetStoragePool"));
		assertEquals("22:00", ((JSONObject) age1.get("startTime")).get("time"));
		assertEquals("STATE1#SPOKE1", ((JSONObject) tiering.get(1)).get("name#Server"));
		// The by-server list holds both HUB1 rules, AGE1 and COPY1, so it is not filtered by
		// action type the way the tiering list is.
		assertEquals(2, JSONArray.parse(StorageTieringCmdsProcessor.getTieringRulesByServer("HUB1").toString()).size());

		JSONObject change = new JSONObject();
		change.put("startTime", "21:00");
		// Updating only startTime changes the time to 21:00. The delete answers an empty object,
		// and afterwards reading the rule throws.
		StorageTieringCmdsProcessor.updateTieringRule("HUB1", "AGE1", change);
		assertTrue(StorageTieringCmdsProcessor.getTieringRule("HUB1", "AGE1").toString().contains("\"21:00\""));
		assertEquals("{}", StorageTieringCmdsProcessor.deleteTieringRule("HUB1", "AGE1").toString());
		assertThrows(TsmRestException.class, () -> StorageTieringCmdsProcessor.getTieringRule("HUB1", "AGE1"));
	}

	@Test
	void speedAndRecentHistoryOfARule() {
		JSONArray speed = (JSONArray) processor.getTieringSpeedOver2Weeks("HUB1", "TIER1", "DISKPOOL", "TAPEPOOL")
				.get("data");
		// There are 15 day entries. Index 13 has 60 seconds and 150 bytes written, while the last
		// entry is an empty object rather than zeros.
		assertEquals(15, speed.size());
		assertEquals(60L, ((JSONObject) speed.get(13)).get("seconds"));
		assertEquals(150L, ((JSONObject) speed.get(13)).get("totalBytesWrite"));
		assertTrue(((JSONObject) speed.get(14)).isEmpty());
		assertEquals(3, ((JSONArray) processor.getTieringRecentHistory("HUB1", "TIER1", "DISKPOOL", "TAPEPOOL")
				.get("data")).size());
	}

	@Test
	void historyTellsSuccessFailedInProgressAndNoDataDays() {
		JSONArray days = (JSONArray) processor.getTieringHistoryOver2Weeks("HUB1", "TIER1", "DISKPOOL", "TAPEPOOL")
				.get("data");
		String[] expected = { "inProgress", "success", "failed", "noData", "failed", "noData" };
		// expected[i] is the status i days back from the last entry, index 14 - i. For example, i
		// = 2 checks index 12, a failed day.
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], ((JSONObject) days.get(14 - i)).get("status"), "day " + i);
		}
		// Index 13 is the success day and index 12 the failed one; both carry figures.
		assertEquals(200L, ((JSONObject) days.get(13)).get("logicalBytesMoved"));
		assertEquals(80L, ((JSONObject) days.get(12)).get("workload"));
	}

	private static JSONObject rule(String name, int actionType) throws IOException {
		return JSONObject.parse("{\"name\":\"" + name + "\",\"ruleActionType\":" + actionType
				+ ",\"sourceStoragePools\":[{\"name\":\"DISKPOOL\"}],\"targetStoragePool\":{\"name\":\"TAPEPOOL\"},"
				+ "\"startTime\":\"22:00\"}");
	}
}

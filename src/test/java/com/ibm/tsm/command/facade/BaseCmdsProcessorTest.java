/*
 * Runs BaseCmdsProcessor against the hub HUB1 and the spoke servers that StandIns starts. It
 * checks command lists on a named server and the stop at the first failure. It also checks return
 * codes surfacing as TsmCmdException, the shapes of select results, and command scripts whose
 * parameter numbers shift per line.
 */
package com.ibm.tsm.command.facade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.tsm.StandIns;
import com.ibm.tsm.command.JSONUtils;
import com.ibm.tsm.command.TSMCommandResults;
import com.ibm.tsm.command.TsmCmdException;
import com.ibm.tsm.gui.beans.BaseInputParmsBean;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BaseCmdsProcessorTest {

	/**
	 * An empty anonymous subclass gives an instance for the instance methods execute and
	 * executeCommand.
	 */
	private final BaseCmdsProcessor processor = new BaseCmdsProcessor() {
	};

	@BeforeAll
	static void startStandIns() throws Exception {
		// StandIns starts its servers once per JVM, so test classes share them.
		StandIns.start();
	}

	@Test
	void commandsRunOnTheNamedServerAndStopAtTheFirstFailure() {
		BaseInputParmsBean bean = new BaseInputParmsBean();
		bean.setCommands(new String[] { "SELECT SERVER_NAME FROM STATUS", "SELECT PLATFORM FROM STATUS" });
		// Both commands run on SPOKE1, and their outputs come back in order.
		TSMCommandResults results = processor.execute("SPOKE1", bean);
		assertEquals(0, results.getErrorCode());
		assertEquals("[[{\"items\":[{\"SERVER_NAME\":\"SPOKE1\"}]}], [{\"items\":[{\"PLATFORM\":\"AIX\"}]}]]",
				Arrays.toString(results.getJSONResultList()));
		// The "SPOKE1:" prefix routes a command sent through HUB1 to the spoke, which is why AIX
		// comes back rather than the hub's LINUX.
		assertEquals("AIX", JSONUtils.getFirstObjectFromItemsArray(
				processor.executeCommand("HUB1", "SPOKE1:SELECT PLATFORM FROM STATUS")).get("PLATFORM"));
		// Return code 4 from the hub reaches the caller as TsmCmdException.
		assertEquals(4, assertThrows(TsmCmdException.class,
				() -> processor.executeCommand("HUB1", "DELETE SCRIPT NONE", false, true)).getErrorCode());

		TSMCommandResults stopped = BaseCmdsProcessor.executeCommands("SELECT SERVER_NAME FROM STATUS", "NO SUCH",
				"SET STATUSREFRESHINTERVAL 99");
		// The unknown second command ends the run with 3, leaving two outputs.
		assertEquals(3, stopped.getErrorCode());
		assertEquals(2, stopped.getJSONResultList().length);
		// The interval still reads 5, not 99, which shows the SET after the failure never ran.
		assertEquals(5L, BaseCmdsProcessor.getFirstObjectFromItemsArray("SELECT STATUS_INTERVAL FROM STATUS")
				.get("STATUS_INTERVAL"));
	}

	@Test
	void selectsGiveTheirItemsAndNoRowsGivesEmptyItems() {
		assertEquals("[{\"items\":[{\"SERVER_NAME\":\"HUB1\"}]}]",
				BaseCmdsProcessor.getJSONData("SELECT SERVER_NAME FROM STATUS").toString());
		// A select with no rows on SPOKE1 yields an empty items list, not an error.
		assertEquals("[{\"items\":[]}]", BaseCmdsProcessor.getJSONData("SPOKE1", "SELECT * FROM SCRIPTS").toString());
		// An unknown server name is expected to fail with 205.
		assertEquals(205, assertThrows(TsmCmdException.class,
				() -> BaseCmdsProcessor.getJSONData("NOSUCH", "SELECT 1")).getErrorCode());
		assertEquals(3, assertThrows(TsmCmdException.class,
				() -> BaseCmdsProcessor.getJSONData("SELECT * FROM NO_TABLE")).getErrorCode());

		assertEquals("[{\"items\":[{\"PLATFORM\":\"AIX\"}]}]",
				BaseCmdsProcessor.getJSONDataString("SPOKE1", "SELECT PLATFORM FROM STATUS"));
		// This select with no rows on the hub is expected to fail with 11, unlike the empty SPOKE1
		// select above.
		assertEquals(11, assertThrows(TsmCmdException.class,
				() -> BaseCmdsProcessor.getJSONDataString("SELECT * FROM SCRIPTS WHERE 1 = 0")).getErrorCode());
		assertEquals(2, BaseCmdsProcessor.getFirstItemsArray("SELECT ADMIN_NAME FROM ADMINS WHERE SYSTEM_PRIV = 'YES'")
				.size());
		// No rows gives an empty array, not null.
		assertEquals(0, BaseCmdsProcessor.getFirstItemsArray("SPOKE1", "SELECT * FROM SERVERS").size());
		assertEquals("LINUX", BaseCmdsProcessor.getFirstObjectFromItemsArray("HUB1", "SELECT PLATFORM FROM STATUS")
				.get("PLATFORM"));
	}

	@Test
	void commandScriptShiftsTheParameterNumbersOnEachLine() {
		// A count of 0 creates nothing and returns false.
		assertFalse(BaseCmdsProcessor.createCommandScript("SPOKE1", "T_SCRIPT", "q node $1 $2", 0));
		assertTrue(BaseCmdsProcessor.createCommandScript("SPOKE1", "T_SCRIPT", "q node $1 $2", 3));
		assertEquals("[q node $1 $2, q node $3 $4, q node $5 $6]", BaseCmdsProcessor
				.getFirstItemsArray("SPOKE1", "SELECT COMMAND FROM SCRIPTS WHERE NAME = 'T_SCRIPT' ORDER BY LINE")
				.stream().map(line -> ((JSONObject) line).get("COMMAND")).toList().toString());
		assertTrue(BaseCmdsProcessor.hasScript("SPOKE1", "T_SCRIPT"));
		assertTrue(BaseCmdsProcessor.hasScriptWithCommand("SPOKE1", "T_SCRIPT", "q node $5 $6"));
		// The absence of $7 $8 shows that exactly three lines were written.
		assertFalse(BaseCmdsProcessor.hasScriptWithCommand("SPOKE1", "T_SCRIPT", "q node $7 $8"));

		assertTrue(BaseCmdsProcessor.createCommandScript("SPOKE1", "T_SCRIPT", "q db", 1));
		// Recreating with one line replaces the three, leaving a single SCRIPTS row.
		assertEquals(1, BaseCmdsProcessor.getFirstItemsArray("SPOKE1", "SELECT * FROM SCRIPTS").size());
		assertTrue(BaseCmdsProcessor.deleteCommandScript("SPOKE1", "T_SCRIPT"));
		// After the delete returns true, the script is gone.
		assertFalse(BaseCmdsProcessor.hasScript("SPOKE1", "T_SCRIPT"));
	}
}

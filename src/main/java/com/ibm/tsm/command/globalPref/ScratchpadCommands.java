/*
 * Reads scratchpad entries through a named select and writes one back with DEFINE or SET. The
 * choice rests on the entry's updated time: a read fills it from the row's CHANGED seconds, so a
 * read entry is SET and a new one is defined.
 */
package com.ibm.tsm.command.globalPref;

import com.ibm.json.java.JSONObject;
import com.ibm.tsm.command.facade.BaseCmdsProcessor;
import com.ibm.tsm.command.model.ScratchpadEntry;
import com.ibm.tsm.command.model.ScratchpadQuery;
import com.ibm.tsm.command.selects.TsmSelectFactory;

import java.util.ArrayList;
import java.util.List;

/** Reads and writes the hub's scratchpad, signed on as the monitoring admin. */
public class ScratchpadCommands {

	public static List<ScratchpadEntry> getScratchpadEntries(ScratchpadQuery query) {
		// Quotes are doubled only in the select arguments; the entries keep the query's plain
		// values.
		String command = TsmSelectFactory.getSelectCommand("scratchpad_entries", query.major().replace("'", "''"),
				query.minor().replace("'", "''"), query.subject().replace("'", "''"));
		List<ScratchpadEntry> entries = new ArrayList<ScratchpadEntry>();
		for (Object item : BaseCmdsProcessor.getFirstItemsArray(command)) {
			JSONObject row = (JSONObject) item;
			ScratchpadEntry entry = new ScratchpadEntry(query.major(), query.minor(), query.subject(),
					(String) row.get("DATA"));
			// CHANGED holds seconds under "secs"; 5 becomes 5000 milliseconds. A row with 0
			// seconds leaves updated at 0, so saving it would DEFINE.
			entry.setUpdated((Long) ((JSONObject) row.get("CHANGED")).get("secs") * 1000);
			entries.add(entry);
		}
		return entries;
	}

	/** Defines a new entry, or sets one read from the hub. */
	public static void saveScratchpadEntryAsMonitorID(ScratchpadEntry entry) {
		String verb = entry.getUpdated() == 0 ? "DEFINE" : "SET";
		// throwIfNotOK turns a nonzero return code into TsmCmdException carrying the server's
		// message texts.
		BaseCmdsProcessor.executeCommands(String.format("%s SCRATCHPADENTRY %s %s %s DATA=\"%s\"", verb,
				entry.getMajor(), entry.getMinor(), entry.getSubject(), entry.getData())).throwIfNotOK();
	}
}

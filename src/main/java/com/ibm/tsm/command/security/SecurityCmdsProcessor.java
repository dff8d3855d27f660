package com.ibm.tsm.command.security;

import com.ibm.evo.json.JSONString;
import com.ibm.evo.rpc.RPCException;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tsm.command.JSONUtils;
import com.ibm.tsm.command.TSMCommandResults;
import com.ibm.tsm.command.facade.BaseCmdsProcessor;
import com.ibm.tsm.command.selects.TsmSelectFactory;
import com.ibm.tsm.gui.cache.CacheManager;
import com.ibm.tsm.gui.cache.ICache;
import com.ibm.tsm.logging.OCLogGroups;
import com.ibm.tsm.logging.OCLogger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class SecurityCmdsProcessor extends BaseCmdsProcessor {

	private static OCLogger logger = OCLogger.getLogger(OCLogGroups.OC_COMMAND);  

	public static final String MOST_RECENT_SECURITY_ALERT_TIMESTAMP_KEY = "MOST_RECENT_SECURITY_ALERT_TIMESTAMP";
	
	/**
	 * Returns the rows of the "getSecurityAlerts" select as the JSON data for the caller.
	 */
	public static JSONString getSecurityAlerts() {
		String command = TsmSelectFactory.getSelectCommand("getSecurityAlerts");
		return getJSONData(command);
	}

	/**
	 * Reports whether the database holds a newer alert than the last call saw. The cache is
	 * overwritten before the comparison, so a second call with no new alert returns false. With an
	 * empty cache the baseline is 0, so the first call returns true for any positive timestamp.
	 */
	public static boolean hasNewAlert() {
		ICache cache = CacheManager.DEFAULT;
		
		//get most recent security alert timestamp (in seconds) recorded in the local cache.
	    Long prev = (Long) cache.get(MOST_RECENT_SECURITY_ALERT_TIMESTAMP_KEY);
	    if (prev == null) {
	    	prev = new Long(0);
	    }

	    //get most recent security alert timestamp (in seconds) from db
		String command = TsmSelectFactory.getSelectCommand("getMostRecentSecurityAlertTimestamp");
		JSONString timestamp = getJSONData(command);

		// Stays 0 when the query returns no timestamp, and that 0 is then stored in the cache as
		// the new baseline.
		Long cur = new Long(0);
		JSONObject dbResult = JSONUtils.getFirstObjectFromItemsArray(timestamp);
		JSONObject data = (JSONObject) dbResult.get(MOST_RECENT_SECURITY_ALERT_TIMESTAMP_KEY);
		if (data != null) {		
			cur = (Long) data.get("secs");
		}
		
		//update the timestamp to local cache.
		cache.put(MOST_RECENT_SECURITY_ALERT_TIMESTAMP_KEY, cur);
		
		//compare the timestamp, return true if current is greater than previous.
		return cur > prev;
	}
	
	/**
	 * Builds two items, ALERT_COUNT and STATUS_DATA, and wraps them in an array. With no status
	 * row, every count stays 0.
	 */
	public static JSONString getSecurityL2HeaderData() {
		Long totalAlerts = 0L;
		Long unackAlerts = 0L;
		Long ackAlerts = 0L;
		Long alerts24Hours = 0L;

		String command = TsmSelectFactory.getSelectCommand("getSecurityAlertsStatus");

		JSONArray ja = getFirstItemsArray(command);

		if (ja.size() > 0) {
			JSONObject result = (JSONObject) ja.get(0);

			totalAlerts = (Long) result.get("TOTAL");
			unackAlerts = (Long) result.get("UNACK");
			ackAlerts = (Long) result.get("ACK");
			alerts24Hours = (Long) result.get("LAST24");
		}

		JSONObject jObjAlertCount = new JSONObject();
		jObjAlertCount.put("ELEMENT", "SECURITY");
		jObjAlertCount.put("SUBELEMENT", "ALERT_COUNT");
		jObjAlertCount.put("DATA", totalAlerts);

		JSONObject jObjStatusData = new JSONObject();
		jObjStatusData.put("UNACK_COUNT", unackAlerts);
		jObjStatusData.put("ACK_COUNT", ackAlerts);
		jObjStatusData.put("NUM_LAST_24HRS", alerts24Hours);

		JSONObject jObjStatus = new JSONObject();
		jObjStatus.put("ELEMENT", "SECURITY");
		jObjStatus.put("SUBELEMENT", "STATUS_DATA");
		jObjStatus.put("DATA", jObjStatusData);
		
		JSONArray items_ja = new JSONArray(2);
		items_ja.add(jObjAlertCount);
		items_ja.add(jObjStatus);

		JSONObject jo = new JSONObject();
		jo.put("items", items_ja);
		// Returned unchanged, with no surrounding array, only when serialization fails.
		String output = "{ \"items\": [] }"; 
		try {
			output = "[" + jo.serialize() + "]";
		} catch (IOException e) {
			logger.logException(e, "Unable to serialize JSON data");
		}
		return new JSONString(output);
	}

	/**
	 * Sums alert counts per day across all servers into 15 slots, index 0 to 14. A slot with no
	 * alerts has no "numAlerts" key.
	 */
	public static JSONObject getSecurityAlertHistoryOver2Weeks() {
		final int timeFrameInDays = 14;
		//initialize the result object to contain the starting date and 
		//an alert count object for each date
		JSONObject result = initHistoryOver2WeeksData();
		
		//Collect the server names before-hand and iterate it later.
		String command = TsmSelectFactory.getSelectCommand("available_server_names");
		// The names go into a set, so a server listed twice is queried only once.
		Set<String> availServerNames 
				 = ((List<?>) JSONUtils.getFirstItemsArray(getJSONData(command))).stream().map(x -> ((JSONObject) x).get("NAME").toString() )
				                                  .collect(Collectors.toCollection(HashSet::new) );

		JSONArray totalAlerts = new JSONArray();
		command = TsmSelectFactory.getSelectCommand("getSecurityAlertsOver2Weeks");
		for (String server: availServerNames) {
			// A failing server is logged and skipped, so the totals can be partial rather than
			// failing the whole history.
			try {
				JSONArray ja = JSONUtils.getFirstItemsArray(getJSONData(server, command));
				totalAlerts.addAll(ja);
			} catch (Exception e) {
				//ignore the exception so it'll not break the whole for loop
				logger.logWarn("Unable to retrieve security alerts for server " + server);
				logger.logDebug(exceptionStackToString(e));
			}
		}
		
		//accumulate the alert counts into the per-day entries
		JSONArray data = (JSONArray) result.get("data");
		for (Object o: totalAlerts) {
			JSONObject jo = (JSONObject) o;
			Long index = (Long) jo.get("INDEX");		
			// Rows whose INDEX falls outside 0..14 are dropped, which keeps the index within the
			// 15 preallocated slots.
			if (index >= 0 && index <= timeFrameInDays) {
				JSONObject item = (JSONObject) data.get(index.intValue());
				Long numAlerts;
				if (item.get("numAlerts") != null) {
					Long accumulated = (Long) item.get("numAlerts");
					Long cur = (Long) jo.get("NUM_ALERTS");
					// For example, two servers reporting 3 and 2 alerts for the same index give 5.
					numAlerts = accumulated + cur;
				} else {
					//first time of access.
					numAlerts = (Long) jo.get("NUM_ALERTS");
				}
				item.put("numAlerts", numAlerts);
			}
		}
		
		return result;
	}

	/**
	 * To initialize the return object by putting starting date and
	 * data array with required number of objects.
	 * The data array will allow regular access to any given index
	 * @return a JSONObject contains starting date and data array
	 */
	private static JSONObject initHistoryOver2WeeksData() {
		final int timeFrameInDays = 14;

		//initialize the result object to contain the starting date and 
		//an object for each date
		JSONObject result = new JSONObject();
		
		//get the current date, will be used as the starting date
		String cmdGetDate = TsmSelectFactory.getSelectCommand("current_date");
		
		// Fails fast on a command error. An OK result without an items array is turned into an
		// RPCException that carries the returned messages.
		TSMCommandResults tsmResults = executeCommand(cmdGetDate).throwIfNotOK();
		JSONArray currentDate = JSONUtils.getFirstItemsArray(tsmResults);
		if (currentDate == null) {
			List<JSONObject> jo = JSONUtils.removeMsgMark(tsmResults.getJSONResultList());
			throw new RPCException(jo.toString());
		}

		//put the current date to result with key "date"
		JSONObject today = (JSONObject) ((JSONObject) currentDate.get(0)).get("DATE");
		result.put("date", today);

		//put the data array with (timeFrameInDays + 1) number of JSONObjects as
		//initialization.
		JSONArray data = new JSONArray();
		// The bound is inclusive, so this creates 15 entries, one per index 0 through 14.
		for (int i = 0;i <= timeFrameInDays; i++) {
			data.add(new JSONObject());
		}
		result.put("data", data);

		return result;
	}

	/**
	 * The data array is ordered as backups after the alert (reversed), then the latest alert row,
	 * then backups before it. The averages and alert sizes are set only when their queries return
	 * rows.
	 */
	public static JSONObject getSecurityAlertDetailBackupHistory(String server, String clientName, String vmOwner) {
		JSONObject result = new JSONObject();
		// Single quotes are doubled before the name goes into the selects, e.g. a'b becomes a''b.
		clientName = quoteLiteral(clientName);
		
		//initialize the data array
		JSONArray data = new JSONArray();
		result.put("data", data);
		
		//get the average backup size on the the given system
		String command = TsmSelectFactory.getSelectCommand("getSecurityAlertAverage_System", clientName, clientName, clientName);
		JSONArray avgResults = JSONUtils.getFirstItemsArray(getJSONData(server, command));
		if (avgResults.size() > 0) {
			JSONObject avg = (JSONObject) avgResults.get(0);
			result.put("averageBytes", avg.get("AVG_BYTES"));
			result.put("averageDedupRatio", avg.get("AVG_DEDUP_PCT"));
		}

		//get all the backup activities after the security alert
		command = TsmSelectFactory.getSelectCommand("getBackupsAfterSecurityAlert_System", clientName, clientName);
		JSONArray backupsAfter = JSONUtils.getFirstItemsArray(getJSONData(server, command));
		Collections.reverse(backupsAfter); //use reverse order
		data.addAll(backupsAfter);

		//get the size of the latest security alert activity
		command = TsmSelectFactory.getSelectCommand("getLatestSecurityAlert_System", clientName, clientName);
		JSONArray latestBytesResults = JSONUtils.getFirstItemsArray(getJSONData(server, command));
		data.addAll(latestBytesResults);
		if (latestBytesResults.size() > 0) {
			JSONObject latestBytes = (JSONObject) latestBytesResults.get(0);
			// This row object is already in data, so the flag shows up there too.
			latestBytes.put("latestAlert", true); //indicate this is the latest alert
			result.put("alertBytes", latestBytes.get("BYTES"));
			result.put("alertDedupRatio", latestBytes.get("DEDUP_PCT"));
		}

		//get the backup activity before the alert
		command = TsmSelectFactory.getSelectCommand("getBackupsPrecedingSecurityAlert_System", clientName, clientName, clientName);
		JSONArray backupsBefore = JSONUtils.getFirstItemsArray(getJSONData(server, command));
		data.addAll(backupsBefore);

		return result;
	}

	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Captures the full stack trace as text for the debug log.
	 */
	private static String exceptionStackToString(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}
}

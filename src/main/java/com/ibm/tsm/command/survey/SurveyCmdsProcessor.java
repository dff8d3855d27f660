/*
 * Decides whether an administrator should see a survey dialog, using one scratchpad entry found by
 * survey ID, a fixed key and the admin ID. The entry's data holds the number of days to wait, and
 * its updated time marks when the survey was last shown. If no entry exists, a new one with a
 * 30-day wait is built. When the wait has passed, the result asks for the survey and its URL for
 * the browser language, and the entry is saved with a 90-day wait.
 */
package com.ibm.tsm.command.survey;

import com.ibm.json.java.JSONObject;
import com.ibm.tsm.command.globalPref.ScratchpadCommands;
import com.ibm.tsm.command.model.ScratchpadEntry;
import com.ibm.tsm.command.model.ScratchpadQuery;
import com.ibm.tsm.gui.beans.OPFSurveyBean;
import com.ibm.tsm.gui.beans.SurveyBean;
import com.ibm.tsm.logging.OCLogGroups;
import com.ibm.tsm.logging.OCLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class SurveyCmdsProcessor {
	private static OCLogger logger = OCLogger.getLogger(OCLogGroups.OC_SCRATCHPAD);

	private static final String className = "SurveyCmdsProcessor: ";
	
	/**
	 * SimpleDateFormat keeps mutable state, so each thread gets its own instance; it only formats
	 * debug log text.
	 */
	private static final ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

	public static JSONObject getLastDisplayedSurveyDialog(
			String adminID, String browserLang) {
		String method = "getLastDisplayedSurveyDialog";
		logger.entry(className, method);
		JSONObject result = new JSONObject();

		ScratchpadQuery spQuery = new ScratchpadQuery(SurveyBean.SURVEY_ID, "5725W99", adminID);
		List<ScratchpadEntry> entries = ScratchpadCommands.getScratchpadEntries(spQuery);

		logger.logDebug("Number of scratchpad entries for %s: %s", adminID, entries == null ? 0 : entries.size());

		// This 30-day default only survives when no entry is found; otherwise the stored data
		// replaces it.
		int daysBetweenShowing = Integer.parseInt("30");
		Calendar now = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));		
		logger.logDebug("Survey Dialog will compare last shown to now: %s", sdf.get().format(now.getTime()));

		// With no entry this stays at about the current time, so adding 30 days keeps now before
		// it and a first call never shows the survey.
		Calendar dateLastShown = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));

		ScratchpadEntry entry = null;
		boolean updateEntry = false;

		if (entries != null && entries.size() > 0) {
			// Only the first entry is read; any others are ignored.
			entry = entries.get(0); 

			// The stored data must parse as an int, otherwise NumberFormatException leaves this
			// method.
			daysBetweenShowing = Integer.parseInt(entry.getData());
			dateLastShown.setTimeInMillis(entry.getUpdated());

			logger.logDebug("Survey Date Last Shown for %s at %s.", adminID, sdf.get().format(dateLastShown.getTime()));

		} else {
			entry = new ScratchpadEntry(SurveyBean.SURVEY_ID, "5725W99", adminID, "30");
			updateEntry = true;

			logger.logDebug("Survey entry NOT found for %s.", adminID);
		}

		// Example: last shown on day 0 with data "30" gives a threshold of day 30, so a call on
		// day 31 shows the survey and a call on day 29 does not.
		dateLastShown.add(Calendar.DATE, daysBetweenShowing);

		if (now.after(dateLastShown)){
			result.put("SHOW_SURVEY", true);

			SurveyBean bean = new OPFSurveyBean(browserLang);
			result.put("SURVEY_URL", bean.getURL());

			// After a showing, the next wait is 90 days, counted from the entry's updated time
			// when it is next read.
			entry.setData("90");
			updateEntry = true;

			logger.logDebug("Survey is being shown: %s", result);

		} else {
			result.put("SHOW_SURVEY", false);

			logger.logDebug("Survey is NOT being shown: %s", result);
		}

		// Saves only a new entry or one just shown, so an entry not shown is left unwritten.
		if (updateEntry) {
			logger.logDebug("Saving Survey entry to Scratchpad: %s", entry);

			ScratchpadCommands.saveScratchpadEntryAsMonitorID(entry);	
		}

		logger.exit(className, method);
		return result;
	}
}

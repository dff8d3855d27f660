/*
 * Checks when SurveyCmdsProcessor shows the survey and what number of days it stores in the
 * admin's scratchpad entry under SurveyBean.SURVEY_ID. A first visit stores 30 without showing the
 * survey. An entry already due shows it with a URL in the requested language, stores 90, and stops
 * the next call from showing it again.
 */
package com.ibm.tsm.command.survey;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.json.java.JSONObject;
import com.ibm.tsm.StandIns;
import com.ibm.tsm.command.globalPref.ScratchpadCommands;
import com.ibm.tsm.command.model.ScratchpadQuery;
import com.ibm.tsm.gui.beans.SurveyBean;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SurveyCmdsProcessorTest {

	@BeforeAll
	static void startStandIns() throws Exception {
		StandIns.start();
	}

	@Test
	void firstVisitStoresThirtyDaysAndAnOverdueEntryShowsTheSurvey() {
		assertEquals(false, SurveyCmdsProcessor.getLastDisplayedSurveyDialog("NEWADMIN", "en").get("SHOW_SURVEY"));
		assertEquals("30", storedDays("NEWADMIN"));

		JSONObject due = SurveyCmdsProcessor.getLastDisplayedSurveyDialog("ADMIN", "de");
		assertEquals(true, due.get("SHOW_SURVEY"));
		assertEquals("https://survey.example.com/?lang=de", due.get("SURVEY_URL"));
		assertEquals("90", storedDays("ADMIN"));
		assertEquals(false, SurveyCmdsProcessor.getLastDisplayedSurveyDialog("ADMIN", "de").get("SHOW_SURVEY"));
	}

	/**
	 * Reads the data of the first matching entry; get(0) throws if the admin has none.
	 */
	private static String storedDays(String admin) {
		return ScratchpadCommands.getScratchpadEntries(new ScratchpadQuery(SurveyBean.SURVEY_ID, "5725W99", admin))
				.get(0).getData();
	}
}

package com.ibm.tsm.gui.beans;

import com.ibm.tsm.gui.connections.manage.ConfigurationManager;

/** The product survey at the survey.url setting, in the browser's language. */
public class OPFSurveyBean extends SurveyBean {

	public OPFSurveyBean(String lang) {
		super(ConfigurationManager.getProperty("survey.url") + lang);
	}
}

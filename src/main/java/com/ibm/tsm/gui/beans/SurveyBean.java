package com.ibm.tsm.gui.beans;

/** A survey that the browser may show, and where it is. */
public class SurveyBean {

	/** The scratchpad major category of the survey entries. */
	public static final String SURVEY_ID = "SURVEY";

	private final String url;

	public SurveyBean(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}
}

package com.ibm.tsm;

import com.ibm.tsm.stubs.AdminServer;

/** Starts the tests' stand-ins once, on the ports of test-connection.properties. */
public class StandIns {

	private static boolean started;

	public static synchronized void start() throws Exception {
		if (!started) {
			AdminServer.main(new String[] { "15500", "stubs/hub.sql,src/test/resources/hub-test.sql", "15501",
					"stubs/spoke1.sql", "15502", "stubs/spoke2.sql", "15503",
					"stubs/spoke1.sql,src/test/resources/spoke3.sql", "18080" });
			started = true;
		}
	}
}

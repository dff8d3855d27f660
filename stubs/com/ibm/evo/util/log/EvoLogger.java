// Stand-in for the web framework that the program runs in (not to be had): only the members the code calls.
package com.ibm.evo.util.log;

public class EvoLogger {
	private static IEvoLogger logger;
	private static IEvoLogger usageLogger;

	public static void setLogger(IEvoLogger evoLogger) {
		logger = evoLogger;
	}

	public static void setUsageLogger(IEvoLogger evoUsageLogger) {
		usageLogger = evoUsageLogger;
	}
}

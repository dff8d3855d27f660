/*
 * Wraps one java.util.logging Logger per log group, named com.ibm.tsm plus the group, and shares
 * each wrapper through a synchronized cache. The level methods format with String.format only when
 * the level is enabled and arguments are given. The exception, entry, exit, text and FFDC calls go
 * straight to the Logger.
 */
package com.ibm.tsm.logging;

import com.ibm.evo.util.log.IEvoLogger;

import java.util.EnumMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs one group through java.util.logging. Messages with arguments are String.format patterns.
 */
public class OCLogger implements IEvoLogger {

	/**
	 * Only touched inside the synchronized getLogger, which keeps the EnumMap consistent across
	 * threads.
	 */
	private static final Map<OCLogGroups, OCLogger> loggers = new EnumMap<>(OCLogGroups.class);

	private final Logger log;

	private OCLogger(OCLogGroups group) {
		log = Logger.getLogger("com.ibm.tsm." + group);
	}

	public static synchronized OCLogger getLogger(OCLogGroups group) {
		// Repeated calls for one group return the same instance.
		return loggers.computeIfAbsent(group, OCLogger::new);
	}

	public void logInfo(String format, Object... args) {
		log(Level.INFO, format, args);
	}

	public void logWarn(String format, Object... args) {
		log(Level.WARNING, format, args);
	}

	public void logDebug(String format, Object... args) {
		log(Level.FINE, format, args);
	}

	public void logException(Throwable e) {
		logException(e, e.toString());
	}

	public void logException(Throwable e, String message) {
		log.log(Level.SEVERE, message, e);
	}

	public void entry(String className, String method) {
		log.entering(className, method);
	}

	public void exit(String className, String method) {
		log.exiting(className, method);
	}

	public void text(String className, String method, String text) {
		log.logp(Level.FINE, className, method, text);
	}

	/** First-failure data: what was at hand when something went wrong. */
	public void logFFDC(String className, String method, String text) {
		// SEVERE, with the class and method given explicitly rather than inferred.
		log.logp(Level.SEVERE, className, method, text);
	}

	private void log(Level level, String format, Object[] args) {
		// Skips the formatting cost when the level is off.
		if (log.isLoggable(level)) {
			// With no arguments the text is logged unchanged, so logInfo("50% done") needs no
			// escaping, while logInfo("%s started", "X") gives "X started".
			log.log(level, args.length == 0 ? format : String.format(format, args));
		}
	}
}

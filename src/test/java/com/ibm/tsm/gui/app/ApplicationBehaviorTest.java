/*
 * Checks that startup and shutdown of the ApplicationBehavior singleton move it to Started and
 * then Stopped. Each phase must log ten lines on the com.ibm.tsm.OC_CONTROL logger, and nothing
 * may be logged at SEVERE. A handler collects the records, and the finally block removes it again
 * so that it never stays on the shared logger.
 */
package com.ibm.tsm.gui.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.evo.app.IApplicationManager.ApplicationState;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class ApplicationBehaviorTest {

	@Test
	void startupStartsEveryServiceAndShutdownStopsThem() {
		List<LogRecord> records = new ArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				records.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		ApplicationBehavior app = ApplicationBehavior.getInstance();
		Logger control = Logger.getLogger("com.ibm.tsm.OC_CONTROL");
		control.addHandler(handler);
		try {
			app.startup();
			assertEquals(ApplicationState.Started, app.getState());
			// Ten messages must end in " started", one per service the test name refers to. After
			// shutdown, the same count must end in " stopped".
			assertEquals(10, records.stream().filter(r -> r.getMessage().endsWith(" started")).count());
			app.shutdown();
			assertEquals(ApplicationState.Stopped, app.getState());
			assertEquals(10, records.stream().filter(r -> r.getMessage().endsWith(" stopped")).count());
			// This counts the SEVERE records of both phases together.
			assertEquals(0, records.stream().filter(r -> r.getLevel() == Level.SEVERE).count());
		} finally {
			control.removeHandler(handler);
		}
	}
}

/*
 * Singleton application manager that builds its service list once, then starts and stops those
 * services in list order. The constructor routes evo framework logging to OC loggers and installs
 * a polling provider whose methods do nothing. It shares one EventService between PollingManager,
 * EventServiceEndpoint and the service list. startup passes the stored command facade mode to the
 * scheduler, so setCommandFacadeMode must be called before startup to take effect. It also records
 * the state and start time that getState and getUptime report.
 */
package com.ibm.tsm.gui.app;

import com.ibm.evo.app.IApplicationManager;
import com.ibm.evo.app.IService;
import com.ibm.evo.events.ClientConsumableEvent;
import com.ibm.evo.events.IPollingProvider;
import com.ibm.evo.events.PollResponse;
import com.ibm.evo.events.PollingManager;
import com.ibm.evo.util.log.EvoLogger;
import com.ibm.evo.util.security.ActiveUserManager;
import com.ibm.tsm.command.builder.CmdBuilderManager;
import com.ibm.tsm.command.facade.CommandFacade;
import com.ibm.tsm.gui.connections.ConnectionManager;
import com.ibm.tsm.gui.connections.manage.ConfigurationManager;
import com.ibm.tsm.gui.events.EventService;
import com.ibm.tsm.gui.events.EventServiceEndpoint;
import com.ibm.tsm.gui.events.TsmMessageService;
import com.ibm.tsm.gui.jobs.GridFilterCleanupJob;
import com.ibm.tsm.gui.jobs.MemoryMonitorJob;
import com.ibm.tsm.gui.tasks.TsmTaskManager;
import com.ibm.tsm.logging.OCLogGroups;
import com.ibm.tsm.logging.OCLogger;
import com.ibm.tsm.scheduler.OCSchedulerManager;

import java.util.ArrayList;
import java.util.List;

public class ApplicationBehavior implements IApplicationManager {

	private static OCLogger logger = OCLogger.getLogger(OCLogGroups.OC_CONTROL);

	private ApplicationState state = ApplicationState.Stopped;
	private long startTime;
	private boolean isDebug;
	private CommandFacade.Mode commandFacadeMode;

	private List<IService> services;	
	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static ApplicationBehavior instance = null;

	/**	
	 * @return A singleton instance of this class.
	 */
	public synchronized static ApplicationBehavior getInstance() {

		// getInstance is synchronized, so concurrent first calls still build only one instance and
		// run the constructor's setup once.
		if (instance == null) {

			instance = new ApplicationBehavior();

		}

		return instance;
	}

	/**
	 * Private, so getInstance is the only way in; every logger, polling and service setup below
	 * runs exactly once.
	 */
	private ApplicationBehavior() {

		logger.logInfo("Starting Operations Center application, Version %s Build %s", "8.1.5.100", "20180824-1453");

		logger.logInfo("Setting evo logger adapter");
		OCLogger evoLogger = OCLogger.getLogger(OCLogGroups.OC_EVO);
		// These are static setters, so all later evo logging and usage logging go to the OC
		// groups.
		EvoLogger.setLogger(evoLogger);
		OCLogger usageLogger = OCLogger.getLogger(OCLogGroups.OC_CLIENT_USAGE);
		EvoLogger.setUsageLogger(usageLogger);

		logger.logInfo("Polling has been replaced by WebSocket. Stubbing the polling provider.");
		// Every event passed to this provider is dropped, and poll always returns null.
		PollingManager.setProvider(new IPollingProvider() {

			@Override
			public void startup() {
			}

			@Override
			public void shutdown() {	
			}

			@Override
			public void addEvent(ClientConsumableEvent event) {		
			}

			@Override
			public PollResponse poll(long sessionId, boolean isBlocking, long localServerStartTime) {			
				return null;
			}
		});
		
		// The same instance is subscribed, handed to the endpoint and added first to the list, so
		// all three share its state.
		EventService eventService = new EventService();
		PollingManager.subscribe(eventService);
		EventServiceEndpoint.setEventService(eventService);

		// Setup Services
		services = new ArrayList<IService>();
		logger.logInfo("Adding service: Event service");
		services.add(eventService);

		logger.logInfo("Adding service: Message Service");
		services.add(new TsmMessageService());

		logger.logInfo("Adding service: Active user manager");
		services.add(new ActiveUserManager());

		logger.logInfo("Adding service: Task manager");
		services.add(new TsmTaskManager());

		logger.logInfo("Adding service: Connection manager");
		services.add(new ConnectionManager());

		logger.logInfo("Adding service: Features manager");
		services.add(new FeaturesManager());

		logger.logInfo("Adding service: Command Builder manager");
		services.add(new CmdBuilderManager());

		logger.logInfo("Adding service: Configuration manager");
		services.add(new ConfigurationManager());

		logger.logInfo("Adding service: Scheduler");
		services.add(new OCSchedulerManager());

		// Setup Jobs
		logger.logInfo("Adding job: Memory monitor");
		// Jobs are singletons fetched by getInstance and are started and stopped like any other
		// service.
		services.add(MemoryMonitorJob.getInstance());

		logger.logInfo("Adding job: Grid filter cleanup");
		services.add(GridFilterCleanupJob.getInstance());

		logger.logInfo("Done adding services.");
	}

	@Override
	public synchronized void startup() {

		logger.logInfo("Starting services");

		for (IService service : services) {

			try {
				// Only the scheduler gets the mode; it is null if setCommandFacadeMode has not
				// been called yet.
				if (service instanceof OCSchedulerManager) {
					((OCSchedulerManager)service).setCommandFacadeMode(commandFacadeMode);
				}
				// A failure is logged and the loop goes on, so state still becomes Started when
				// some services failed.
				service.startup();
			} catch (Exception e) {
				// Log Exception, but keep trying to start the remaining services
				logger.logException(e, "Problem starting service: " + service.toString());
			}
		}

		this.state = ApplicationState.Started;

		// Set after all services have started, so the startup time itself is not counted in
		// uptime.
		this.startTime = System.currentTimeMillis();
		logger.logInfo("Completed starting services");
	}

	@Override
	public void waitUntilStarted() throws InterruptedException {
	}

	@Override
	public synchronized void shutdown() {

		logger.logInfo("Stopping services");

		for (IService service : services) {

			// No exception is caught here, so a throwing service ends the loop and state is not
			// set to Stopped.
			service.shutdown();
		}

		this.state = ApplicationState.Stopped;
		logger.logInfo("Completed stopping services");
	}

	@Override
	public ApplicationState getState() {

		return this.state;
	}

	public long getUptime() {
		return System.currentTimeMillis() - this.startTime;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public boolean isDebug() {
		return isDebug;
	}

	public void setCommandFacadeMode(CommandFacade.Mode commandFacadeMode) {
		this.commandFacadeMode = commandFacadeMode;
	}

	public CommandFacade.Mode getCommandFacadeMode() {
		return this.commandFacadeMode;
	}
}

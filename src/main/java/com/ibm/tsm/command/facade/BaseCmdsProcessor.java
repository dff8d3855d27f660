package com.ibm.tsm.command.facade;

import com.ibm.evo.json.JSONString;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tsm.command.JSONUtils;
import com.ibm.tsm.command.TSMCommandResults;
import com.ibm.tsm.command.TsmCmdException;
import com.ibm.tsm.command.selects.TsmSelectFactory;
import com.ibm.tsm.gui.beans.BaseInputParmsBean;
import com.ibm.tsm.gui.connections.ConnectionManager;
import com.ibm.tsm.gui.connections.PullConnection;
import com.ibm.tsm.gui.connections.TsmRC;
import com.ibm.tsm.logging.OCLog;
import com.ibm.tsm.logging.OCLogGroups;
import com.ibm.tsm.logging.OCLogLevel;
import com.ibm.tsm.logging.OCLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({ "unused" })
@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO)
public abstract class BaseCmdsProcessor {

	@SuppressWarnings("hiding")
	protected static OCLogger logger = OCLogger.getLogger(OCLogGroups.OC_FACADE);

	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	public TSMCommandResults execute(final String serverName, final BaseInputParmsBean inputParms) {
		return _executeCommands(serverName, inputParms.getCommands());
	}
	
	/**
	 * Executes all the provided commands on the "main" server.
	 * 
	 * @param commands
	 * @return TSMCommandResults
	 */
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	public static TSMCommandResults executeCommands(final String... commands) {
		final String targetServer = ConnectionManager.getMainServerName();
		return _executeCommands(targetServer, commands);
	}
	
	/**
	 * The internal execute commands that most commands are eventually delegated to.
	 * 
	 * @param serverName
	 * @param commands
	 * @return TSMCommandResults
	 */
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	public static TSMCommandResults _executeCommands(final String serverName, final String... commands) {

		final PullConnection conn = ConnectionManager.acquire(serverName);
		return _executeCommands(conn, commands);
	}

	/**
	 * When using a PullConnection to perform a block of commands, you should use
	 * this method. It allows you to then "release" the connection if is never
	 * actually used.
	 **/
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	protected static TSMCommandResults _executeCommands(final PullConnection conn, final String... commands) {

		// If we do not have a connection, throw an exception
		if (conn == null) {
			throw new TsmCmdException(205);
		}

		int rc = conn.getReturnCode();
		if (rc == 0) {
			try {
				return conn.executeCmds(commands);
			} finally {
				ConnectionManager.release(conn);
			}
		} else {
			ConnectionManager.release(conn);
			throw new TsmCmdException(rc);
		}
	}
	
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	public TSMCommandResults executeCommand(final String serverName, final String command) {
		return _executeCommands(serverName, command);
	}
	
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	public TSMCommandResults executeCommand(final String serverName, final String command,
			final boolean confirm, final boolean logCmds) {

		final PullConnection conn = ConnectionManager.acquire(serverName);
		
		// If we do not have a connection, throw an exception
		if (conn == null) {
			throw new TsmCmdException(205);
		}

		int rc = conn.getReturnCode();
		if (rc == 0) {
			try {
				TSMCommandResults tsmResults = conn.executeCmd(command, confirm, logCmds);
				rc = tsmResults.getErrorCode();
				if (rc != 1 && TsmRC.isSevereError(rc)) {
					throw new TsmCmdException(tsmResults);
				}
				return tsmResults;
			} finally {
				ConnectionManager.release(conn);
			}

		} else {
			ConnectionManager.release(conn);
			throw new TsmCmdException(rc);
		}
	}
	
	/**
	 * Executes the command on the "main" server.
	 *  
	 * @param command
	 * @return TSMCommandResults
	 */
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	public static TSMCommandResults executeCommand(final String command) {
		final String targetServer = ConnectionManager.getMainServerName();
		return _executeCommands(targetServer, command);
	}
	
	/**
	 * Returns JSON data from a SQL Select command. Basically, this looks up the actual 
	 * command from the Selects factory and returns the formatted data from the execution of 
	 * the command on the "main" server.
	 * 
	 * @param sqlCmdId
	 * @return JSONString
	 */
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	protected static JSONString getDataSqlLookup(final String sqlCmdId) {
		return getDataSqlLookup(ConnectionManager.getMainServerName(), sqlCmdId);
	}
	
	/**
	 * Returns JSON data from a SQL Select command. Basically, this looks up the actual 
	 * command from the Selects factory and returns the formatted data from the execution of 
	 * the command.
	 * 
	 * @param serverName
	 * @param sqlCmdId
	 * @return JSONString
	 */
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	protected static JSONString getDataSqlLookup(final String serverName, final String sqlCmdId) {
		final String command = TsmSelectFactory.getSelectCommand(sqlCmdId);
		return getDataDirectCommand(serverName, command);
	}
		
	/**
	 * Returns the first JSON result of the command executed on the given server.
	 * Throws if the command did not complete successfully.
	 * 
	 * @param serverName
	 * @param command
	 * @return JSONString
	 */
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	protected static JSONString getDataDirectCommand(final String serverName, final String command) {
		final TSMCommandResults tsmResults = _executeCommands(serverName, command).throwIfNotOK();
		return tsmResults.getResultList()[0];
	}
	
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	protected static JSONObject getCurrentTime(final String serverName) {
		JSONObject currentTime = new JSONObject();
		String command = TsmSelectFactory.getSelectCommand("current_time");
		TSMCommandResults timeResult = _executeCommands(serverName, command);
		JSONObject timeInfo = (JSONObject) JSONUtils.getFirstItemsArray(timeResult).get(0);
		currentTime.put("DATE", timeInfo.get("DATE_ENTRY"));
		currentTime.put("TIME", timeInfo.get("TIME_ENTRY"));
		currentTime.put("TZO", timeInfo.get("TIME_ENTRY_TZO"));
		currentTime.put("NOW", timeInfo.get("NOW"));
		
		return currentTime;
	}
	
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	public static boolean createCommandScript(String server, String name, String command, int count) {
		Pattern p = Pattern.compile("\\$(\\d+)");
		Matcher m = p.matcher(command);
		if(count < 1)
			return false;
		else{
			deleteCommandScript(server, name);
			int maxParam = 0;
			while(m.find()){
				maxParam = Math.max(maxParam, Integer.parseInt(m.group(1)));
				
			}
			List<String> cmds = new ArrayList<String>();
			cmds.add(String.format("define script %s \"%s\"", name, command));
			// Each further line repeats the command with its parameter numbers shifted past the previous ones
			for(int i = 1; i < count; i++)
			{
				StringBuffer sb = new StringBuffer();
				m.reset();
				while(m.find()){
					int val = Integer.parseInt(m.group(1));
					m.appendReplacement(sb,  "\\$" + String.valueOf(val + i * maxParam));
				}
				m.appendTail(sb);
				cmds.add(String.format("update script %s \"%s\"", name, sb.toString()));
			}
			TSMCommandResults tsmResult = BaseCmdsProcessor._executeCommands(server, cmds.toArray(new String[0]));
			return tsmResult.isOK();
		}
	}
	
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	public static boolean hasScript(String server, String scriptName) {
		String safeName = scriptName == null ? null : scriptName.replace("'", "''");
		TSMCommandResults results = _executeCommands(server, String.format("SELECT * FROM SCRIPTS WHERE NAME='%s'", safeName));
		return results.isOK();
	}
	
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	public static boolean hasScriptWithCommand(String server, String scriptName, String command) {
		String safeName = scriptName == null ? null : scriptName.replace("'", "''");
		String safeCommand = command == null ? null : command.replace("'", "''");
		TSMCommandResults results = _executeCommands(server, String.format("SELECT * FROM SCRIPTS WHERE NAME='%s' AND COMMAND = '%s'", safeName, safeCommand));
		return results.isOK();
	}
	
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	public static boolean deleteCommandScript(String server, String name) {
		boolean result = true;
		if(hasScript(server, name))
		{
			TSMCommandResults results = _executeCommands(server, String.format("delete script %s", name));
			result = results.isOK();
		}
		return result;
	}
	
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	public static JSONString getJSONData (final String command) {
		return getJSONData(ConnectionManager.getMainServerName(), command);
	}
	
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	public static JSONString getJSONData (final String serverName, final String command) {
		final TSMCommandResults tsmResults = _executeCommands(serverName, command);
		int rc = tsmResults.getErrorCode();
		if (rc == 0) {
			return tsmResults.getFirstResultAsJSONString();
		}
		else if (rc == 11) {
			// rc 11 is treated as an empty result
			return new JSONString("[{\"items\":[]}]");
		}
		else
			throw new TsmCmdException(tsmResults);
	}
	
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	public static JSONArray getFirstItemsArray (final String command) {
		return JSONUtils.getFirstItemsArray(getJSONData(command));
	}
	
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	public static JSONArray getFirstItemsArray (final String serverName, final String command) {
		return JSONUtils.getFirstItemsArray(getJSONData(serverName, command));
	}
	
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	public static JSONObject getFirstObjectFromItemsArray (final String command) {
		return JSONUtils.getFirstObjectFromItemsArray(getJSONData(command));
	}
	
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	public static JSONObject getFirstObjectFromItemsArray (final String serverName, final String command) {
		return JSONUtils.getFirstObjectFromItemsArray(getJSONData(serverName, command));
	}
	
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	public static String getJSONDataString(final String command) {
		final String mainServer = ConnectionManager.getMainServerName();
		return getJSONDataString(mainServer, command);
	}
	
	@OCLog(group = OCLogGroups.OC_FACADE, level = OCLogLevel.INFO, log_parms = true)
	public static String getJSONDataString(final String serverName, final String command) {
		final TSMCommandResults tsmResults = _executeCommands(serverName, command);
		int rc = tsmResults.getErrorCode();
		if (rc == 0) {
			return tsmResults.getFirstResultAsString();
		}
		else {
			throw new TsmCmdException(tsmResults);
		}
	}
}

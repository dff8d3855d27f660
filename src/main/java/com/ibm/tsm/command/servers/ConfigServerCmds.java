package com.ibm.tsm.command.servers;

import com.ibm.evo.rpc.RPCException;
import com.ibm.evo.util.IUserAuthInfo;
import com.ibm.evo.util.UserSession;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tsm.command.JSONUtils;
import com.ibm.tsm.command.TSMCommandResults;
import com.ibm.tsm.command.TsmCmdException;
import com.ibm.tsm.command.selects.TsmSelectFactory;
import com.ibm.tsm.gui.connections.ConnectionManager;
import com.ibm.tsm.gui.connections.PullConnection;
import com.ibm.tsm.gui.connections.TsmRC;
import com.ibm.tsm.logging.OCLogGroups;
import com.ibm.tsm.logging.OCLogger;

import java.io.IOException;
import java.util.List;

/**
 * ConfigServerCmds
 * Contains the functions to:
 *  - get the main server information - TSM Servers facade.
 *  - Manage the spoke security
 */
public class ConfigServerCmds {
    
    private static OCLogger logger = OCLogger.getLogger(OCLogGroups.OC_FACADE);
    
    /**
     * Get the main server information and store on the config hub connection
     * @return JSONObject The results from fetching server information
     */
    public static JSONObject getMainServerInfo() {
        
        // The method stops before any command when no hub connection is available.
        PullConnection conn = ConnectionManager.acquireConfigHubConnection();
        if (conn == null) {
            throw new RPCException("Hub connection is null");
        }
        
        // Get the server status
        JSONObject results = getServerStatus(conn);
        
        // Get the monitor settings
        JSONObject partial = getMonitorSettings(conn);
        // putAll merges the results flat, so a key repeated by a later select overwrites the
        // earlier value.
        results.putAll(partial);
        
        // Get the DB space
        partial = getSelectData(conn, "GetDBSpace");
        results.putAll(partial);
        
        // Check MON admin exists and has SYSTEM privs
        partial = checkMonAdmin(conn);
        results.putAll(partial);
        
        // Get the estimated DB Space
        JSONObject dbEstValues = getEstDBSpaceValues(conn);
        // The estimates are nested under one key rather than merged flat.
        results.put("dbSpaceValues", dbEstValues);

        logger.text("ConfigServerCmds", "getMainServerInfo", "results: " + results);
        
        // Set the main server configuration info
        conn.setMainSvrCfgInfo(results);
        return results;
    }
    
    /**
     * Cancel the Config Hub server for Overview Center
     * @return JSONObject Container for the results from cancel config hub server
     */
    public static JSONObject cancelConfigHubServer(){
        JSONObject results = new JSONObject();
        ConnectionManager.closeConfigHubConnection();
        // Always reports success. The close is not checked.
        results.put("errorCode", 0);
        logger.logInfo("ConfigServerCmds.cancelConfigHubServer");
        return results;
    }
	
    
    /**
     * Create spoke and check if it is defined - Spoke management.
     * Save to check, if already defined for spoke security
     * @param tcpAddress
     * @param tcpPort
     * @return JSONObject   rc:serverName
     */
    public static JSONObject createSpokeConnection(String tcpAddress, int tcpPort){
    	UserSession session = UserSession.getInstance();
    	IUserAuthInfo userInfo = session.getUserAuthInfo();
        
        // Container for return values.
        JSONObject rc = new JSONObject();
        
        int dsmRc = 0;
        String msgKey = null;
        JSONArray inserts = null;
        
        // First check if server stanza exists to determine if spoke is currently configured.
        String name = ServerCmdsProcessor.getDefinedServerName(tcpAddress, tcpPort);
        // A stanza already found for this address and port means no new connection is made. The
        // defined name is validated directly.
        if(name == null) {
            // Create spoke connection, which verifies local SYSTEM authority.
            PullConnection conn = ConnectionManager.createSpokeMgmtConnection(
            		tcpAddress, tcpPort, userInfo.getUsername(), userInfo.getPassword());
            
            // The null test must come first so getReturnCode is never called on a null connection.
            // Both cases report SPOKE_CONNECT_FAILED.
            if (conn == null || conn.getReturnCode() == 40) {
                dsmRc = TsmRC.SPOKE_CONNECT_FAILED.getRC(); 
                
            } else if (conn.getReturnCode() == 38) {
                dsmRc = TsmRC.SPOKE_DOWNLEVEL.getRC();
                
            } else if (conn.getReturnCode() == 33) {
            	dsmRc = TsmRC.SPOKE_LOCKED.getRC();
            	
            } else if (conn.getReturnCode() == 21) {
            	dsmRc = TsmRC.SPOKE_INVALID_TYPE.getRC();
            
            } else if (conn.getReturnCode() != 0) {
                // Other non-zero codes are passed through unmapped and resolved by TsmRC.fromDsmRC
                // below.
                dsmRc = conn.getReturnCode();                
                
            } else {
                // Get the spoke name and check if has SYSTEM authority
                name = conn.getServerName();
                // The authority check runs before either name check. An unauthorized user
                // therefore gets SPOKE_NOT_AUTHORIZED even for a name that is already configured.
                if (conn.hasSystemAuthority() == false) {
                    dsmRc = TsmRC.SPOKE_NOT_AUTHORIZED.getRC();
                    
                } else if (ServerCmdsProcessor.isServerConfigured(name)) {
                    dsmRc = TsmRC.SPOKE_NAME_EXISTS.getRC();	
                    
                } else if (ServerCmdsProcessor.isServerDefined(name)) {
                	// Set flag to indicate server is already defined, i.e. try configure spoke.
                	JSONObject attrs = validateSpokeConnection(name);
                	
                	attrs.put("isConfigure", true);
                	attrs.put("serverName", name);
                	// This early return skips the errorCode, msgKey and serverName handling below.
                	// The validation result supplies those fields instead.
                	return attrs;
                    
                } else {               	
                    // Save information to populate verify spoke security dialog.
                    JSONObject dbSpaceValues = getEstDBSpaceValues(conn);                    
                    rc.put("dbSpaceValues", dbSpaceValues);
                    
                    // Save status information to use later on.
                    JSONObject status = getServerStatus(conn);
                    rc.put("status", status);
                    
                    // Switch to Transitional to maximize local capabilities.
                    setAdminTransitional(conn);
                }
            }
            
            if (dsmRc != 0) {
            	// Return code 217 is reported as 216.
            	if (dsmRc == 217) {
            		dsmRc = TsmRC.SSL_CERT_ERROR.getRC();
            	}
                TsmRC error = TsmRC.fromDsmRC(dsmRc);
                msgKey = error.getMsgKey();
                logger.text("ConfigServerCmds", "createSpokeConnection", "errorCode: " + dsmRc + " msgKey: " + msgKey);
            }
       
        } else {   
            // Spoke name exists, validate it and flag it for configuration.
            JSONObject attrs = validateSpokeConnection(name);
            attrs.put("isConfigure", true);
            attrs.put("serverName", name);
            return attrs;
        }

        // Return the results
        rc.put("serverName", name);
        rc.put("errorCode", dsmRc);
        rc.put("msgKey", msgKey);
        rc.put("inserts", inserts);
        return rc;
    }
    
   
    /**
     * validateSpokeConnection - validates the spoke is configure properly
     * @param serverName - Spoke name to validate
     * @return JSONObject container for code, msgKey, and inserts
     */
    public static JSONObject validateSpokeConnection(String serverName) {
    	int dsmRc = 0;
    	String msgKey = null;
    	JSONArray inserts = null;
    	JSONObject rc = new JSONObject();
    	
    	ServerCmdsProcessor srvProcessor = new ServerCmdsProcessor();
    	// Verify the defined spoke server platform version.
		String selCmd = TsmSelectFactory.getSelectCommand("verify_server_vrmf", 634000);
		TSMCommandResults tsmCmdResults = srvProcessor.executeCommand(serverName, selCmd);
		dsmRc = tsmCmdResults.getErrorCode();
		
		if (dsmRc == 0) {
            // Message 3604 in a zero-code result is read as the spoke lacking this select.
            if (commandNotSupported(tsmCmdResults)) {
                // If select error, is old server platform version without required capability.
                dsmRc = TsmRC.SPOKE_INVALID_TYPE.getRC();

			} else {
				// Get the server name from results and verify matches defined name.
				String resultName = getServerNameFromResults(tsmCmdResults);
				// The names are compared ignoring case.
				if (resultName.equalsIgnoreCase(serverName)) {
					// Set the monitor settings based on the hub's.
					JSONObject settings = srvProcessor.getMonitorSettings(ConnectionManager.getMainServerName());
					selCmd = "SET STATUSREFRESHINTERVAL " + settings.get("STATUS_INTERVAL");
					tsmCmdResults = srvProcessor.executeCommand(serverName, selCmd);
					
					// Any non-zero code from this SET is reported as SPOKE_NOT_AUTHORIZED. In that
					// case no dbSpaceValues are added.
					if (tsmCmdResults.getErrorCode() != 0) {
						dsmRc = TsmRC.SPOKE_NOT_AUTHORIZED.getRC();
						
					} else {
						// Save off database space values for later estimated DB space calculation.
						JSONObject spokeDbSpace = srvProcessor.getEstDBSpaceValues(serverName);
						rc.put("dbSpaceValues", spokeDbSpace);
					}	

				} else {
					// Name was changed on defined spoke, display error.
					dsmRc = TsmRC.SPOKE_NAME_MATCH_CONFIG.getRC();
					// The inserts list the name the spoke reports first and the defined name
					// second.
					inserts = JSONUtils.createArray(resultName, serverName);
				}
			}
		
		} else if (dsmRc == 11) {
			dsmRc = TsmRC.SPOKE_DOWNLEVEL.getRC();
			
		} else if (dsmRc == 4) {
			if (containsMessage(tsmCmdResults, 4373)) {
				dsmRc = TsmRC.SPOKE_LOCKED.getRC();
			} else {
				dsmRc = TsmRC.SPOKE_CONNECT_VALIDATE.getRC();
			}
			
		} else if (dsmRc != TsmRC.SIGNON_FAILED.getRC()) {
			// Return code 35 is kept as is.
			dsmRc = TsmRC.SPOKE_CONNECT_VALIDATE.getRC();
		}		
		
		// Get the error message key, if any.
		if (dsmRc != 0) {
			TsmRC error = TsmRC.fromDsmRC(dsmRc);
			msgKey = error.getMsgKey();
			logger.text("ConfigServerCmds", "validateSpokeConnection", "errorCode: " + dsmRc + " msgKey: " + msgKey);
		}
		
		// Set the return code parameters.
		rc.put("errorCode", dsmRc);
		rc.put("msgKey", msgKey);
		rc.put("inserts", inserts);
    	return rc;
    }
    		

    /**
     * Get the server status
     * @param conn to a server
     * @return JSONObject: counnt results from the server status command
     */
    public static JSONObject getServerStatus(PullConnection conn) {
        // Directed at the connection's own server, so the select is sent without a prefix.
        return getSelectData(conn, "GetServerStatus", conn.getServerName());
    }
    
    /**
     * Get the server status
     * @param conn to a server
     * @param server name to direct the command to
     * @return JSONObject: connt results from the server status command
     */
    public static JSONObject getServerStatus(PullConnection conn, String server) {
        return getSelectData(conn, "GetServerStatus", server);
    }
    
    /**
     * Get the monitor settings
     * @param conn - connection the server
     * @return JSONObject: count results from the monitor settings command
     */
    public static JSONObject getMonitorSettings(PullConnection conn) {
        return getSelectData(conn, "GetMonitorSettings", conn.getServerName());
    }
    
    /**
     * Get the monitor settings
     * @param conn to a server
     * @param server name to direct the command to
     * @return JSONObject: count results from the monitor settings command
     */
    public static JSONObject getMonitorSettings(PullConnection conn, String server) {
        return getSelectData(conn, "GetMonitorSettings", server);
    }
    
    /**
     * method to get the server platform
     * @param conn - connection to the server
     * @param server to direct the command to
     * @return String: determines the platform (windows, aix, hpux, something else 'unknown')
     */
    public static String getServerPlatform(PullConnection conn, String server) {
        JSONObject results = getSelectData(conn, "GetServerPlatform", server);
        String platform = (String)results.get("PLATFORM");
        // A missing PLATFORM column yields "UNKNOWN" in upper case.
        if (platform == null) {
            platform = "UNKNOWN";
        }
        return platform;
    }
    
    /**
     * Get estimated database space summary values.
     * Used to calculate the DBSPACE metrics.
     * @param conn to a server
     * @return JSONObject: count results to and from the estimate database space values
     */
    public static JSONObject getEstDBSpaceValues(PullConnection conn) {
        return getSelectData(conn, "EstDBSpaceValues", conn.getServerName());
    }
    
    /**
     * Execute the commands to config the server
     * @param conn: Connection to the server
     * @param String[] commands array of commands to execute
     * @return TSMCommandResults: the results
     */
    public static TSMCommandResults executeConfigCommands(PullConnection conn, String... commands) {
        return executeCommands(conn, commands);        
    }

    
    /**
     * Get the select data from the command ID - uses the connections server name
     * @param PullConnection: connection to the server
     * @param String: command id of the command to execute
     * @return JSONObject: the return result of the command
     */
    private static JSONObject getSelectData(PullConnection conn, String cmdID) {
        // Using the connection's own name means no server prefix is added.
        return getSelectData(conn, cmdID, conn.getServerName());
    }
    
    /**
     * Get the select data from the command ID
     * @param PullConnection: connection to the server
     * @param String: command id of the command to execute
     * @param String: server name to direct the command to
     * @return JSONObject: the return result of the command
     */
    private static JSONObject getSelectData(PullConnection conn, String cmdID, String server) {
        String selectCmd = TsmSelectFactory.getSelectCommand(cmdID);
        // A target name that differs from the connection's own server, ignoring case, is prefixed
        // to route the select there. For example, a connection to HUB1 with server SPOKE2 sends
        // "SPOKE2:" + select. SPOKE2 on a connection to spoke2 gets no prefix.
        if (!conn.getServerName().equalsIgnoreCase(server)) {
            selectCmd = server + ":" + selectCmd;
        }
        TSMCommandResults tsmResults = executeCommands(conn, selectCmd);
        // Any non-zero code closes the config hub connection, whichever connection the select ran
        // on, and then throws. This includes 11, which executeCommands returns instead of
        // throwing.
        if (tsmResults.getErrorCode() != 0) {
            closeConfigHubConnection();
            throw new TsmCmdException(tsmResults);
        }
        // Only the first object of the items array is returned. Extra rows are ignored.
        return JSONUtils.getFirstObjectFromItemsArray(tsmResults);
    }
    
    /**
     * Get the server name from the command results
     * @param tsmResults
     * @return String server name from query_status
     */
    private static String getServerNameFromResults(TSMCommandResults tsmResults) {
        // Get the server name from results and verify matches defined name.
        JSONObject results = JSONUtils.getFirstObjectFromItemsArray(tsmResults);
        return (String) results.get("SERVER_NAME");
    }
    
    /**
     * Verify the server command results contains a specific message.
     * @param tsmResults
     * @param messageNumber
     * @return boolean result of the search
     */
    private static boolean containsMessage(TSMCommandResults tsmResults, Integer messageNumber) {
        boolean result = false;
        String msg_num = messageNumber.toString();

		List<JSONObject> tsmJSONMessageObjects = JSONUtils.removeMsgMark(tsmResults.getJSONResultList());
		for (JSONObject msg : tsmJSONMessageObjects) {
			// Message numbers are compared as strings, so "n" must hold the decimal text, for
			// example 4373 matches "4373". The first match stops the scan.
			result = msg.get("n").equals(msg_num);
			if (result) {
				break;
			}
		}
		return result;
    }
    
    
    /**
     * Determine if the command was unsupported.
     * @param tsmResults
     * @return boolean
     */
    private static boolean commandNotSupported(TSMCommandResults tsmResults) {
        return containsMessage(tsmResults, 3604);
    }
    
    
    /**
     * Check the OC ADMIN is defined and its SYSTEM priv
     * @param conn to the TSM Server
     * @return JSONObject() with attributes OC_ADMIN_EXISTS=true/false, OC_ADMIN_SYSPRIV=<value>/NO, OC_ADMIN_NAME=<value>
     */
    private static JSONObject checkMonAdmin(PullConnection conn){      
        String adminName = generateMonAdminID(conn.getServerName());
        String query_sql = "SELECT ADMIN_NAME,SYSTEM_PRIV FROM ADMINS WHERE ADMIN_NAME=" + "'" + adminName + "'";  
        
        JSONObject rc = new JSONObject();
        rc.put("OC_ADMIN_NAME", adminName);
        TSMCommandResults tsmCmdResults = executeCommands(conn, query_sql);
        // A zero code with no readable privilege throws without closing the hub connection, unlike
        // the branch below.
        if (tsmCmdResults.getErrorCode() == 0) {
            String privType = getSystemPriv(tsmCmdResults);
            // Check for abnormal processing.
            if(privType != null) {
                rc.put("OC_ADMIN_EXISTS", "true");            
                rc.put("OC_ADMIN_SYSPRIV", privType);  
            } else {
                // If no privileges defined, bad internal error
                throw new TsmCmdException(tsmCmdResults);
            }
           
        } else if (tsmCmdResults.getErrorCode() == 11) {
            // Code 11 means no admin row matched, so a missing admin is reported as data rather
            // than as an error.
            rc.put("OC_ADMIN_EXISTS", "false");            
            rc.put("OC_ADMIN_SYSPRIV", "NO");
            
        } else {
            // Unexpected error
            closeConfigHubConnection();
            throw new TsmCmdException(tsmCmdResults);
        }
        return rc;
    }
    

    
    /**
     * Execute a command array for the connection
     * @param conn to the TSM Server
     * @param commands: associated to the THC for execution.
     * @throws TsmCmdException if not able to process commands.
     */
    private static TSMCommandResults executeCommands(PullConnection conn, String... commands) {  
        // A null connection is reported as code 205 rather than as a NullPointerException.
        if (conn == null) {
            throw new TsmCmdException(205);
        }
        
        // If the connection already holds a non-zero code, no command is sent and that code is
        // thrown.
        int rc = conn.getReturnCode();
        if(rc == 0) {  
            TSMCommandResults tsmResults = conn.executeCmds(commands);
            rc = tsmResults.getErrorCode();
            //If the server returns RC=11, Deliver the JSON to the client which will handle the error
            if ((rc != 11) && TsmRC.isSevereError(rc)) {
                throw new TsmCmdException(tsmResults);
            }
            return tsmResults;          
        }
        
        // The connection itself has a non-zero return code.
        throw new TsmCmdException(rc);
    }

    /**
     * Close the config hub connection
     */
    private static void closeConfigHubConnection() {
        ConnectionManager.closeConfigHubConnection();
    }
    
    
    /**
     * Get the SYSTEM priviledge from the command results
     * @return String with priv if SYSTEM, ANALYST, or NO
     */
    private static String getSystemPriv(TSMCommandResults cmdResults){
        // The privilege will be in JSON format.
        String[] tsmResults = cmdResults.getJSONResultList();  
        
    	JSONArray row;
    	JSONObject valdata = null;
    	String privType = null;
    	
        try {
            // Only the first result string, its first element and the first item row are read.
            row = JSONArray.parse(tsmResults[0]);
            logger.text("ConfigServerCmds", "getSystemPriv", "array size: " + row.size() );
            valdata = (JSONObject) row.get(0);
            row = (JSONArray)valdata.get("items");
            logger.text("ConfigServerCmds", "getSystemPriv", "items array size: " + row.size() );
            valdata = (JSONObject) row.get(0);
            privType = (String) valdata.get("SYSTEM_PRIV");
            privType = privType.toUpperCase();
            
            // Do not need to iterate more rows.
        } catch (IOException e) {
           // A parse failure sets code 502 and returns null, which checkMonAdmin turns into an
           // exception.
           logger.logException(e);
           logger.logFFDC("ConfigServerCmds", "getSystemPriv", tsmResults[0]);
           cmdResults.setErrorCode(502);
        }
        return privType;    	
    }
    
    /**
     * For OverviewCenter, must create a unique monitoring Administrator specifically for the monitoring role.
     * @return AdminName - unique for this TSM Server
     */
    private static String generateMonAdminID(String serverName) {
    	// The prefix is 7 characters, so at most 57 characters of the server name survive. For
    	// example, a 60-character name gives 67 characters, cut to 64. Names that share their
    	// first 57 characters map to the same admin.
    	String adminName = "IBM-OC-" + serverName;
    	if(adminName.length() > 64){
    		adminName = adminName.substring(0, 64);
    	}
    	return adminName;    	
    }
    
    /*
     * Switch to admin to transitional to maximize local capabilities.
     */
    private static void setAdminTransitional(PullConnection conn) {
		String cmd = "UPDATE ADMIN " + conn.getAdminId() + " SESSIONSECURITY=TRANSITIONAL";
		try {
			executeCommands(conn, cmd);
		} catch (TsmCmdException tce) {
			// Code 3 is dropped silently and other codes are only logged. No exception leaves this
			// method.
			if (tce.getErrorCode() != 3) {
				logger.logFFDC("ConfigServerCmds", "setAdminTransitional", "Failed SESSIONSECURITY=TRANSITIONAL, ErrorRC: " + tce.getErrorCode());
			}
		}

	}
    
}

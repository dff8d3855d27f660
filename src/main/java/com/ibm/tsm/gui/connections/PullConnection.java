package com.ibm.tsm.gui.connections;

import com.ibm.json.java.JSONObject;
import com.ibm.tsm.command.JSONUtils;
import com.ibm.tsm.command.TSMCommandResults;
import com.ibm.tsm.command.selects.TsmSelectFactory;
import com.ibm.tsm.logging.OCLogGroups;
import com.ibm.tsm.logging.OCLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * An admin session on one backup server: signs on when it is made, then runs commands one line
 * each. The answer to a line is {"rc":N,"output":[json text, ...]}.
 */
public class PullConnection {

	private static OCLogger logger = OCLogger.getLogger(OCLogGroups.OC_COMMAND);

	/** Set when the server cannot be reached or the session breaks. */
	private static final int RC_NO_CONNECTION = 40;

	private final String adminId;
	private Socket socket;
	private BufferedReader in;
	private PrintWriter out;
	private int returnCode;
	private String serverName;
	private JSONObject mainSvrCfgInfo;

	public PullConnection(String address, int port, String adminId, String password) {
		this.adminId = adminId;
		try {
			socket = new Socket(address, port);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
			JSONObject answer = send(adminId + " " + password);
			returnCode = ((Long) answer.get("rc")).intValue();
			serverName = (String) answer.get("server");
		} catch (IOException e) {
			returnCode = RC_NO_CONNECTION;
		}
		if (returnCode != 0) {
			close();
		}
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getServerName() {
		return serverName;
	}

	public String getAdminId() {
		return adminId;
	}

	/** @return whether the signed-on admin has SYSTEM authority on this server */
	public boolean hasSystemAuthority() {
		String select = TsmSelectFactory.getSelectCommand("admin_system_priv", adminId.replace("'", "''"));
		JSONObject admin = JSONUtils.getFirstObjectFromItemsArray(executeCmds(select));
		return admin != null && "YES".equalsIgnoreCase((String) admin.get("SYSTEM_PRIV"));
	}

	/**
	 * Runs the commands in order and stops at the first that does not end with return code 0.
	 * 
	 * @return the outputs of the commands that ran, and the last return code
	 */
	public synchronized TSMCommandResults executeCmds(String... commands) {
		TSMCommandResults results = new TSMCommandResults();
		for (String command : commands) {
			try {
				JSONObject answer = send(command);
				results.setErrorCode(((Long) answer.get("rc")).intValue());
				for (Object output : (Iterable<?>) answer.get("output")) {
					results.addResult((String) output);
				}
			} catch (IOException e) {
				logger.logWarn("Session with %s broke: %s", serverName, e);
				returnCode = RC_NO_CONNECTION;
				results.setErrorCode(RC_NO_CONNECTION);
				close();
			}
			if (!results.isOK()) {
				break;
			}
		}
		return results;
	}

	/** The server asks no confirmation, so confirm changes nothing. */
	public TSMCommandResults executeCmd(String command, boolean confirm, boolean logCmds) {
		if (logCmds) {
			logger.logInfo("%s on %s: %s", adminId, serverName, command);
		}
		return executeCmds(command);
	}

	public JSONObject getMainSvrCfgInfo() {
		return mainSvrCfgInfo;
	}

	public void setMainSvrCfgInfo(JSONObject mainSvrCfgInfo) {
		this.mainSvrCfgInfo = mainSvrCfgInfo;
	}

	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			logger.logException(e);
		}
	}

	private JSONObject send(String line) throws IOException {
		if (socket == null || socket.isClosed()) {
			throw new IOException("Not connected");
		}
		out.println(line);
		String answer = in.readLine();
		if (answer == null) {
			throw new IOException("Connection closed by " + socket.getRemoteSocketAddress());
		}
		return JSONObject.parse(answer);
	}
}

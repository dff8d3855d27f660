// Stand-in for a backup server (a hub or a spoke), not the real server: one server on one TCP port
// over its own in-memory H2 database, speaking the admin protocol of DESIGN.md. Sign-on checks
// ADMINS; SELECT runs on H2; the other commands it knows are the ones in COMMANDS.
package com.ibm.tsm.stubs;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tsm.command.JSONUtils;
import com.ibm.tsm.command.TSMCommandResults;
import com.ibm.tsm.gui.connections.PullConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdminServer {

	/** Each command but SELECT: its form, and the SQL that does it with the form's groups as ?1, ?2... */
	private static final String[][] COMMANDS = {
			{ "DEFINE SCRIPT (\\S+) \"(.*)\"", "INSERT INTO SCRIPTS VALUES(?1, 1, ?2)" },
			{ "UPDATE SCRIPT (\\S+) \"(.*)\"",
					"INSERT INTO SCRIPTS SELECT ?1, MAX(LINE) + 1, ?2 FROM SCRIPTS WHERE NAME = ?1 HAVING COUNT(*) > 0" },
			{ "DELETE SCRIPT (\\S+)", "DELETE FROM SCRIPTS WHERE NAME = ?1" },
			{ "SET STATUSREFRESHINTERVAL (\\d+)", "UPDATE STATUS SET STATUS_INTERVAL = ?1" },
			{ "UPDATE ADMIN (\\S+) SESSIONSECURITY=(\\S+)",
					"UPDATE ADMINS SET SESSIONSECURITY = UPPER(?2) WHERE ADMIN_NAME = UPPER(?1)" },
			{ "DEFINE SCRATCHPADENTRY (\\S+) (\\S+) (\\S+) DATA=\"(.*)\"",
					"INSERT INTO SCRATCHPAD VALUES(?1, ?2, ?3, ?4, LOCALTIMESTAMP)" },
			{ "SET SCRATCHPADENTRY (\\S+) (\\S+) (\\S+) DATA=\"(.*)\"", "UPDATE SCRATCHPAD SET DATA = ?4, "
					+ "CHANGED = LOCALTIMESTAMP WHERE MAJOR_CATEGORY = ?1 AND MINOR_CATEGORY = ?2 AND SUBJECT = ?3" } };

	private static final Pattern ROUTED = Pattern.compile("(\\S+?):(.*)");

	private final Connection db;
	private final String name;

	/** Fills a new database from the SQL files, in order, and starts serving on the port. */
	public AdminServer(int port, String... sqlFiles) throws SQLException, IOException {
		// The data lives only in this process's memory and is lost when it ends, unlike the real
		// server's database.
		db = DriverManager.getConnection("jdbc:h2:mem:");
		for (String file : sqlFiles) {
			try (Statement st = db.createStatement()) {
				st.execute("RUNSCRIPT FROM '" + file + "'");
			}
		}
		name = (String) firstRow("SELECT SERVER_NAME FROM STATUS")[0];
		ServerSocket listener = new ServerSocket(port);
		new Thread(() -> {
			while (true) {
				try {
					Socket client = listener.accept();
					new Thread(() -> serve(client)).start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, name).start();
	}

	/**
	 * Arguments: a port and data files (joined by commas) for each server, then the port of the
	 * RulesService.
	 */
	public static void main(String[] args) throws Exception {
		for (int i = 0; i + 1 < args.length; i += 2) {
			AdminServer server = new AdminServer(Integer.parseInt(args[i]), ("stubs/schema.sql," + args[i + 1]).split(","));
			System.out.println(server.name + " listens on port " + args[i]);
		}
		if (args.length % 2 == 1) {
			RulesService.start(Integer.parseInt(args[args.length - 1]));
			System.out.println("RulesService listens on port " + args[args.length - 1]);
		}
	}

	private void serve(Socket client) {
		try (client;
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(client.getOutputStream(), true, StandardCharsets.UTF_8)) {
			String[] credentials = (in.readLine() + " ").split(" ", 2);
			String admin = credentials[0];
			String password = credentials[1].trim();
			Object[] account = firstRow("SELECT PASSWORD, LOCKED FROM ADMINS WHERE ADMIN_NAME = UPPER(?1)", admin);
			int rc = account == null || !account[0].equals(password) ? 35 : "YES".equals(account[1]) ? 33 : 0;
			JSONObject signOn = new JSONObject();
			signOn.put("rc", rc);
			signOn.put("server", name);
			out.println(signOn.serialize());
			for (String command = in.readLine(); rc == 0 && command != null; command = in.readLine()) {
				out.println(run(command.trim(), admin, password));
			}
		} catch (IOException | SQLException e) {
			e.printStackTrace();
		}
	}

	private String run(String command, String admin, String password) throws IOException, SQLException {
		Matcher routed = ROUTED.matcher(command);
		if (routed.matches()) {
			if (!routed.group(1).equalsIgnoreCase(name)) {
				return forward(routed.group(1), routed.group(2), admin, password);
			}
			command = routed.group(2);
		}
		// Any statement starting with SELECT runs directly as H2 SQL here, so a write wrapped in
		// FINAL TABLE goes through, which the real server's read-only SELECT does not allow.
		if (command.regionMatches(true, 0, "SELECT ", 0, 7)) {
			return select(command);
		}
		for (String[] form : COMMANDS) {
			Matcher matcher = Pattern.compile(form[0], Pattern.CASE_INSENSITIVE).matcher(command);
			if (matcher.matches()) {
				return update(form[1], matcher);
			}
		}
		// Only SELECT and the forms in COMMANDS are known. Any other command gets rc 3 here, while
		// the real server accepts many more commands.
		return answer(3, message(2000, 'E', "Unknown command: " + command));
	}

	private synchronized String select(String sql) throws IOException {
		JSONArray items = new JSONArray();
		try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				JSONObject item = new JSONObject();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					item.put(meta.getColumnLabel(i), value(rs, i, meta.getColumnType(i)));
				}
				items.add(item);
			}
		} catch (SQLException e) {
			return answer(3, message(2000, 'E', "SQL error: " + e.getMessage()));
		}
		if (items.isEmpty()) {
			return answer(11, message(2034, 'E', "SELECT: No match found using this criteria."));
		}
		JSONObject result = new JSONObject();
		result.put("items", items);
		return answer(0, JSONUtils.createArray(result).serialize());
	}

	/** DATE and TIMESTAMP as {"secs":epoch seconds}, numbers as they are, the rest as text. */
	private static Object value(ResultSet rs, int column, int type) throws SQLException {
		if (type == Types.DATE || type == Types.TIMESTAMP || type == Types.TIMESTAMP_WITH_TIMEZONE) {
			Timestamp time = rs.getTimestamp(column);
			if (time == null) {
				return null;
			}
			JSONObject secs = new JSONObject();
			secs.put("secs", time.getTime() / 1000);
			return secs;
		}
		Object value = rs.getObject(column);
		return value == null || value instanceof Number ? value : value.toString();
	}

	private synchronized String update(String sql, Matcher command) throws IOException {
		try (PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 1; i <= st.getParameterMetaData().getParameterCount(); i++) {
				st.setString(i, command.group(i));
			}
			if (st.executeUpdate() == 0) {
				return answer(4, message(2004, 'E', "The object does not exist: " + command.group()));
			}
			return answer(0, message(0, 'I', "Command completed: " + command.group()));
		} catch (SQLException e) {
			if (e.getSQLState().startsWith("23")) {
				return answer(4, message(2005, 'E', "The object already exists: " + command.group()));
			}
			return answer(3, message(2000, 'E', "SQL error: " + e.getMessage()));
		}
	}

	/** Runs the command on the server that SERVERS names, signed on as the same admin. */
	private String forward(String server, String command, String admin, String password)
			throws IOException, SQLException {
		Object[] address = firstRow("SELECT HL_ADDRESS, LL_ADDRESS FROM SERVERS WHERE SERVER_NAME = UPPER(?1)", server);
		if (address == null) {
			return answer(4, message(2004, 'E', "Server " + server + " is not defined."));
		}
		PullConnection conn = new PullConnection((String) address[0], Integer.parseInt((String) address[1]), admin,
				password);
		TSMCommandResults results = new TSMCommandResults();
		results.setErrorCode(conn.getReturnCode());
		if (conn.getReturnCode() == 0) {
			results = conn.executeCmds(command);
		}
		conn.close();
		return answer(results.getErrorCode(), results.getJSONResultList());
	}

	private synchronized Object[] firstRow(String sql, Object... params) throws SQLException {
		try (PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				st.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = st.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				Object[] row = new Object[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getObject(i + 1);
				}
				return row;
			}
		}
	}

	private static String answer(int rc, String... outputs) throws IOException {
		JSONObject answer = new JSONObject();
		answer.put("rc", rc);
		answer.put("output", JSONUtils.createArray((Object[]) outputs));
		return answer.serialize();
	}

	private static String message(int number, char severity, String text) throws IOException {
		JSONObject msg = new JSONObject();
		msg.put("n", String.valueOf(number));
		msg.put("t", String.format("ANR%04d%c %s", number, severity, text));
		JSONObject mark = new JSONObject();
		mark.put("msg", msg);
		return mark.serialize();
	}
}

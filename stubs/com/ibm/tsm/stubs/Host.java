// Stand-in for the web framework's start, not the framework: signs the user on, starts the
// application and runs one call a line from standard input, as the browser's calls would.
// Usage: Host <admin> <password>; a call is ["<class>","<method>",arg...].
package com.ibm.tsm.stubs;

import com.ibm.evo.util.UserSession;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tsm.command.TSMCommandResults;
import com.ibm.tsm.command.TsmCmdException;
import com.ibm.tsm.command.facade.CommandFacade;
import com.ibm.tsm.gui.app.ApplicationBehavior;
import com.ibm.tsm.gui.authentication.AuthenticationStatus;
import com.ibm.tsm.gui.connections.ConnectionManager;
import com.ibm.tsm.gui.connections.PullConnection;
import com.ibm.tsm.gui.connections.manage.ConfigurationManager;
import com.ibm.tsm.logging.OCLog;
import com.ibm.tsm.logging.OCLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Host {

	/** Connections that the arguments of the current call acquired. */
	private static final List<PullConnection> acquired = new ArrayList<PullConnection>();

	public static void main(String[] args) throws Exception {
		PullConnection signOn = new PullConnection(ConfigurationManager.getProperty("hub.address"),
				Integer.parseInt(ConfigurationManager.getProperty("hub.port")), args[0], args[1]);
		signOn.close();
		AuthenticationStatus status = AuthenticationStatus.fromDsmRC(signOn.getReturnCode());
		System.out.println(status);
		if (status != AuthenticationStatus.AUTHENTICATED) {
			System.exit(1);
		}
		UserSession.getInstance().setUser(args[0], args[1]);
		ApplicationBehavior app = ApplicationBehavior.getInstance();
		app.setCommandFacadeMode(CommandFacade.Mode.SERVER);
		app.startup();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (!line.isBlank()) {
				System.out.println(call(line));
			}
		}
		app.shutdown();
	}

	/** Runs the public method of that name and argument count, static or on a new instance. */
	private static String call(String line) {
		try {
			JSONArray call = JSONArray.parse(line);
			Class<?> type = Class.forName((String) call.get(0));
			List<Object> args = call.subList(2, call.size());
			for (Method method : type.getMethods()) {
				if (method.getName().equals(call.get(1)) && method.getParameterCount() == args.size()) {
					Object[] values = new Object[args.size()];
					for (int i = 0; i < values.length; i++) {
						values[i] = convert(args.get(i), method.getParameterTypes()[i]);
					}
					OCLog log = method.getAnnotation(OCLog.class);
					if (log != null) {
						OCLogger.getLogger(log.group()).logInfo("%s.%s%s", type.getSimpleName(), method.getName(),
								log.log_parms() ? Arrays.toString(values) : "");
					}
					Object target = Modifier.isStatic(method.getModifiers()) ? null
							: type.getDeclaredConstructor().newInstance();
					return show(method.invoke(target, values));
				}
			}
			throw new NoSuchMethodException(call.get(1) + " with " + args.size() + " arguments in " + type.getName());
		} catch (InvocationTargetException e) {
			return error(e.getCause());
		} catch (Exception e) {
			return error(e);
		} finally {
			acquired.forEach(ConnectionManager::release);
			acquired.clear();
		}
	}

	/**
	 * Numbers to int or long, JSON arrays to arrays, a server name to a connection to it, and JSON
	 * objects to JSONObject or to a bean, through its setters.
	 */
	private static Object convert(Object value, Class<?> type) throws Exception {
		if (value == null || type.isInstance(value) || type == boolean.class) {
			return value;
		} else if (type == int.class || type == Integer.class) {
			return ((Number) value).intValue();
		} else if (type == long.class || type == Long.class) {
			return ((Number) value).longValue();
		} else if (type.isArray()) {
			List<?> list = (List<?>) value;
			Object array = Array.newInstance(type.getComponentType(), list.size());
			for (int i = 0; i < list.size(); i++) {
				Array.set(array, i, convert(list.get(i), type.getComponentType()));
			}
			return array;
		} else if (type == PullConnection.class) {
			PullConnection conn = ConnectionManager.acquire((String) value);
			acquired.add(conn);
			return conn;
		}
		Object bean = type.getDeclaredConstructor().newInstance();
		for (Map.Entry<?, ?> field : ((Map<?, ?>) value).entrySet()) {
			String setter = "set" + Character.toUpperCase(field.getKey().toString().charAt(0))
					+ field.getKey().toString().substring(1);
			for (Method method : type.getMethods()) {
				if (method.getName().equals(setter) && method.getParameterCount() == 1) {
					method.invoke(bean, convert(field.getValue(), method.getParameterTypes()[0]));
				}
			}
		}
		return bean;
	}

	private static String show(Object result) throws Exception {
		if (result instanceof TSMCommandResults) {
			TSMCommandResults results = (TSMCommandResults) result;
			return results.getErrorCode() + " " + String.join(" ", results.getJSONResultList());
		} else if (result instanceof JSONObject) {
			return ((JSONObject) result).serialize();
		} else if (result instanceof JSONArray) {
			return ((JSONArray) result).serialize();
		}
		return String.valueOf(result);
	}

	private static String error(Throwable e) {
		String code = e instanceof TsmCmdException ? " " + ((TsmCmdException) e).getErrorCode() : "";
		return "error: " + e.getClass().getName() + code + ": " + e.getMessage();
	}
}

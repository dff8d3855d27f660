// Stand-in for the web framework that the program runs in (not to be had): only the members the code calls.
package com.ibm.evo.util;

/** The signed-on user. The host has one user, so one session serves the whole process. */
public class UserSession {
	private static final UserSession instance = new UserSession();
	private IUserAuthInfo userAuthInfo;

	public static UserSession getInstance() {
		return instance;
	}

	public IUserAuthInfo getUserAuthInfo() {
		return userAuthInfo;
	}

	/** Called by the host once the user has signed on. */
	public void setUser(final String username, final String password) {
		userAuthInfo = new IUserAuthInfo() {
			@Override
			public String getUsername() {
				return username;
			}

			@Override
			public String getPassword() {
				return password;
			}
		};
	}
}

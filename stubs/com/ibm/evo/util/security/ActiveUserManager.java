// Stand-in for the web framework that the program runs in (not to be had): only the members the code calls.
package com.ibm.evo.util.security;

import com.ibm.evo.app.IService;

/** Keeps no users here: the host has one signed-on user, in UserSession. */
public class ActiveUserManager implements IService {
	@Override
	public void startup() {
	}

	@Override
	public void shutdown() {
	}
}

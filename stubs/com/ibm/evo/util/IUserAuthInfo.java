// Stand-in for the web framework that the program runs in (not to be had): only the members the code calls.
package com.ibm.evo.util;

public interface IUserAuthInfo {
	String getUsername();

	String getPassword();
}

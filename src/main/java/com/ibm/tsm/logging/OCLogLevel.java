/*
 * The levels an OCLog annotation can name; INFO is the only one.
 */
package com.ibm.tsm.logging;

public enum OCLogLevel {
	INFO
}

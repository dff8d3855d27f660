package com.ibm.tsm.logging;

/** The log groups; each has its own java.util.logging logger, named com.ibm.tsm.<group>. */
public enum OCLogGroups {
	OC_CONTROL, OC_EVO, OC_CLIENT_USAGE, OC_FACADE, OC_COMMAND, OC_SCRATCHPAD
}

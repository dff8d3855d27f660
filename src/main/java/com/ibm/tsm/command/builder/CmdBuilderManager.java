package com.ibm.tsm.command.builder;

import com.ibm.tsm.gui.app.BasicService;

/** Serves the command builder; its startup and shutdown only log here. */
public class CmdBuilderManager extends BasicService {
}

package com.ibm.tsm.gui.app;

/** Knows which features are on; its startup and shutdown only log here. */
public class FeaturesManager extends BasicService {
}

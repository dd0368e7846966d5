package com.ibm.etools.ejbdeploy.plugin;

import com.ibm.etools.logging.util.AbstractMessageLogger;

/**
 * Plain stand-in for the maker's EJB deploy plug-in: only its message logger, at level 4.
 */

public class EJBDeployPlugin {

	private static EJBDeployPlugin _default = new EJBDeployPlugin();

	private AbstractMessageLogger _msgLogger = new AbstractMessageLogger(4) {};

	public static EJBDeployPlugin getDefault() {
		return _default;
	}

	public AbstractMessageLogger getMsgLogger() {
		return _msgLogger;
	}
}

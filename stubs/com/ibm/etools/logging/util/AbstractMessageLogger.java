package com.ibm.etools.logging.util;

/**
 * Stand-in for the maker's message logger: writes what is logged at or below its level to
 * standard error.
 */

public abstract class AbstractMessageLogger {

	private int _level;

	protected AbstractMessageLogger(int level) {
		_level = level;
	}

	public boolean isLoggingLevel(int level) {
		return level <= _level;
	}

	public void write(Throwable t) {
		t.printStackTrace();
	}
}

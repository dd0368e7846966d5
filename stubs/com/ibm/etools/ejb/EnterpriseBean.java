package com.ibm.etools.ejb;

import java.util.List;

/**
 * Stand-in for the maker's EJB model: one bean of the deployment descriptor, with the classes
 * that the descriptor names for it.
 */

public class EnterpriseBean {

	private String _name;

	private List _classes;

	public EnterpriseBean(String name, List classes) {
		_name = name;
		_classes = classes;
	}

	public String getName() {
		return _name;
	}

	/** Returns the JavaClass objects named for this bean. */
	public List getClasses() {
		return _classes;
	}
}

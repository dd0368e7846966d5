package com.ibm.etools.ejb;

import com.ibm.etools.java.JavaClass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the maker's EJB model: the beans of one deployment descriptor.
 */

public class EJBJar {

	private List _beans;

	public EJBJar(List beans) {
		_beans = beans;
	}

	public List getEnterpriseBeans() {
		return _beans;
	}

	/** Returns the beans that name the specified class. */
	public List getEnterpriseBeansWithReference(JavaClass clazz) {
		List result = new ArrayList();
		Iterator itr = _beans.iterator();
		while (itr.hasNext()) {
			EnterpriseBean bean = (EnterpriseBean) itr.next();
			if (bean.getClasses().contains(clazz)) {
				result.add(bean);
			}
		}
		return result;
	}
}

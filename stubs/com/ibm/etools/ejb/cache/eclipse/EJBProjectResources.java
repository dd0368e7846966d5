package com.ibm.etools.ejb.cache.eclipse;

import com.ibm.etools.ejb.EJBJar;
import com.ibm.etools.ejb.EnterpriseBean;
import com.ibm.etools.java.JavaClass;
import com.ibm.etools.java.plugin.AbstractJavaMOFNatureRuntime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Node;

/**
 * Stand-in for the maker's EJB project cache: reads the beans of a project from its
 * ejbModule/META-INF/ejb-jar.xml and gives the Java nature over ejbModule.
 */

public class EJBProjectResources {

	private static final List BEAN_ELEMENTS = Arrays.asList("session", "entity", "message-driven");

	private static final List CLASS_ELEMENTS = Arrays.asList("ejb-class", "home", "remote", "local-home", "local", "prim-key-class");

	private IProject _project;

	public EJBProjectResources(IProject project) {
		_project = project;
	}

	public IProject getProject() {
		return _project;
	}

	/** Returns the deployment descriptor that the beans are read from. */
	public IFile getEJBJarFile() {
		return _project.getFile("ejbModule/META-INF/ejb-jar.xml");
	}

	/** Returns the beans of the deployment descriptor, or null when the project has none. */
	public EJBJar getEJBJar() {
		IFile file = getEJBJarFile();
		if (!file.exists()) {
			return null;
		}
		try {
			Node beans = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.getLocation().toFile()).getElementsByTagName("enterprise-beans").item(0);
			List result = new ArrayList();
			for (Node n = beans == null ? null : beans.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (BEAN_ELEMENTS.contains(n.getNodeName())) {
					result.add(newBean(n));
				}
			}
			return new EJBJar(result);
		}
		catch (Exception e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
	}

	private EnterpriseBean newBean(Node bean) {
		String name = null;
		List classes = new ArrayList();
		for (Node n = bean.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("ejb-name".equals(n.getNodeName())) {
				name = n.getTextContent().trim();
			}
			else if (CLASS_ELEMENTS.contains(n.getNodeName())) {
				classes.add(new JavaClass(n.getTextContent().trim()));
			}
		}
		return new EnterpriseBean(name, classes);
	}

	public AbstractJavaMOFNatureRuntime getEJBNature() {
		return new AbstractJavaMOFNatureRuntime(_project.getFolder("ejbModule")) {};
	}
}

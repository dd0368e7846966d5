package com.ibm.etools.ejb.incrementalSupport;

import com.ibm.etools.ejb.EnterpriseBean;
import com.ibm.etools.ejb.cache.eclipse.EJBProjectResources;
import com.ibm.etools.java.JavaClass;
import com.ibm.etools.java.plugin.AbstractJavaMOFNatureRuntime;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * The EJB resources of one project, as the incremental state listener uses them.
 */

public class EJBProjectResourcesUtil extends EJBProjectResources {

	/** Delta type of a change that can touch every bean of the project. */
	static final int DESCRIPTOR_DELTA = 2;

	/** Delta type of any other change. */
	private static final int FILE_DELTA = 1;

	/**
	 * The Java nature of the project, looked up once until cleanup().
	 */
	private AbstractJavaMOFNatureRuntime _nature = null;

	public EJBProjectResourcesUtil(IProject project) {
		super(project);
	}

	public AbstractJavaMOFNatureRuntime getEJBNature() {
		// Looked up once and reused, so getFiles asks super for the nature only once however many
		// classes a bean names. cleanup() clears it, and the next call looks it up again.
		if (_nature == null) {
			_nature = super.getEJBNature();
		}
		return _nature;
	}

	/**
	 * Returns 2 when the specified file is the deployment descriptor of the project, 1 otherwise.
	 */

	public int getEJBDeltaType(IFile file) {
		// Only a file equal to getEJBJarFile() counts as the descriptor. Every other file gives
		// FILE_DELTA, whether or not it exists. The file must not be null.
		return file.equals(getEJBJarFile()) ? DESCRIPTOR_DELTA : FILE_DELTA;
	}

	/**
	 * Returns the source files of the classes that the specified bean names.
	 */

	public IFile[] getFiles(EnterpriseBean bean) {
		List classes = bean.getClasses();
		// Has one entry per class, in the bean's order. A bean with no classes gives an empty
		// array, and the returned files need not exist.
		IFile[] files = new IFile[classes.size()];
		for (int x = 0; x < files.length; x++) {
			files[x] = getEJBNature().getFile((JavaClass) classes.get(x));
		}
		return files;
	}

	/**
	 * Releases what this util keeps.
	 */

	public void cleanup() {
		_nature = null;
	}
}

package com.ibm.etools.java.plugin;

import com.ibm.etools.java.JavaClass;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Stand-in for the maker's Java nature of a project: maps the .java files below its source
 * folder to Java classes and back.
 */

public abstract class AbstractJavaMOFNatureRuntime {

	private IContainer _sourceFolder;

	protected AbstractJavaMOFNatureRuntime(IContainer sourceFolder) {
		_sourceFolder = sourceFolder;
	}

	/**
	 * Returns the class of a .java file below the source folder, or null for any other file.
	 */
	public JavaClass getJavaClass(IFile file) {
		IPath folder = _sourceFolder.getFullPath();
		IPath path = file.getFullPath();
		if (!"java".equals(path.getFileExtension()) || !folder.isPrefixOf(path)) {
			return null;
		}
		return new JavaClass(path.removeFirstSegments(folder.segmentCount()).removeFileExtension().toString().replace('/', '.'));
	}

	/**
	 * Returns the source file of the specified class below the source folder.
	 */
	public IFile getFile(JavaClass clazz) {
		return _sourceFolder.getFile(new Path(clazz.getQualifiedName().replace('.', '/') + ".java"));
	}
}

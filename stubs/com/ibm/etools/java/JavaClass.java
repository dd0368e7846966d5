package com.ibm.etools.java;

/**
 * Stand-in for the maker's Java model class: a Java class known by its qualified name.
 */

public class JavaClass {

	private String _qualifiedName;

	public JavaClass(String qualifiedName) {
		_qualifiedName = qualifiedName;
	}

	public String getQualifiedName() {
		return _qualifiedName;
	}

	public boolean equals(Object o) {
		return o instanceof JavaClass && _qualifiedName.equals(((JavaClass) o)._qualifiedName);
	}

	public int hashCode() {
		return _qualifiedName.hashCode();
	}
}

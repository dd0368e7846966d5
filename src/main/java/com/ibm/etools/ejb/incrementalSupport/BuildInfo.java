package com.ibm.etools.ejb.incrementalSupport;

/**
 * Build Label and Build Date for the feature
 */

public class BuildInfo {

	public final static String copyright = 
	"Licensed Materials -- Property of Sample Vendor\n" +
	"(c) Copyright Sample Vendor Ltd, 2001,2002\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.";
	public final static String fgBuildLevel = "20030602_1548-WB202-AD-V50D-ifix001";

	/**
	 * Returns the build level of this plugin.
	 */

	public static String level() {
		 // Delegates so both accessors always report the same constant.
		 return getWSABuildLevel();
	}

	public static String getWSABuildLevel() {
		return fgBuildLevel;
	}
}

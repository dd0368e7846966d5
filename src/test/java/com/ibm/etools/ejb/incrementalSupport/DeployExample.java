package com.ibm.etools.ejb.incrementalSupport;

import com.ibm.etools.ejb.EnterpriseBean;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Plays the EJB deploy tool: imports an EJB project into a headless workspace, touches the
 * named files, prints the dirty beans, marks them clean and prints them again.
 * Arguments: the project folder, then paths of files relative to it.
 */

public class DeployExample {

	/**
	 * Starts a headless Eclipse platform on a new temporary workspace.
	 */

	public static Framework startWorkspace() throws Exception {
		// Fresh temporary folders on each run, so no workspace or framework storage from an
		// earlier run is reused.
		Map config = Map.of(
			"osgi.instance.area", Files.createTempDirectory("workspace").toUri().toString(),
			Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
		Framework framework = Atomos.newAtomos().newFramework(config);
		framework.start();
		Bundle[] bundles = framework.getBundleContext().getBundles();
		for (int x = 0; x < bundles.length; x++) {
			// Only the resources bundle is started by hand. ResourcesPlugin.getWorkspace() in main
			// needs it running.
			if (ResourcesPlugin.PI_RESOURCES.equals(bundles[x].getSymbolicName())) {
				bundles[x].start();
			}
		}
		return framework;
	}

	/**
	 * Returns the sorted ejb-names of the specified beans.
	 */

	public static Collection names(Collection beans) {
		// The TreeSet sorts the names and drops duplicates. A bean with a null name throws
		// NullPointerException here.
		Collection names = new TreeSet();
		Iterator itr = beans.iterator();
		while (itr.hasNext()) {
			names.add(((EnterpriseBean) itr.next()).getName());
		}
		return names;
	}

	public static void main(String[] args) throws Exception {
		System.out.println("Build level: " + BuildInfo.level());
		Framework framework = startWorkspace();
		try {
			IWorkspace w = ResourcesPlugin.getWorkspace();
			// args[0] is required. A relative folder is resolved against the current directory.
			Path folder = new Path(new File(args[0]).getAbsolutePath());
			IProjectDescription description = w.loadProjectDescription(folder.append(".project"));
			// Keeps the project where it lies on disk instead of under the temporary workspace.
			description.setLocation(folder);
			IProject project = w.getRoot().getProject(description.getName());
			project.create(description, null);
			project.open(null);
			EJBIncrementalStateListener listener = EJBIncrementalStateListener.getListener();
			// Starts at 1 because args[0] is the folder. touch changes only the modification
			// stamp, not the contents.
			for (int x = 1; x < args.length; x++) {
				project.getFile(args[x]).touch(null);
			}
			EJBProjectResourcesUtil res = new EJBProjectResourcesUtil(project);
			try {
				Collection beans = listener.getChangedBeans(res);
				System.out.println("Dirty beans: " + names(beans));
				listener.markClean(project, beans);
				// Prints what markClean left dirty, so the two lines can be compared.
				System.out.println("After markClean: " + names(listener.getChangedBeans(res)));
			}
			finally {
				res.cleanup();
			}
		}
		finally {
			framework.stop();
			// A timeout of 0 waits without limit, so main returns only once the framework has
			// stopped.
			framework.waitForStop(0);
		}
	}
}

package com.ibm.etools.ejb.incrementalSupport;

import com.ibm.etools.ejb.EJBJar;
import com.ibm.etools.ejb.EnterpriseBean;
import com.ibm.etools.ejb.cache.eclipse.EJBProjectResources;
import com.ibm.etools.ejbdeploy.plugin.EJBDeployPlugin;
import com.ibm.etools.java.JavaClass;
import com.ibm.etools.logging.util.AbstractMessageLogger;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Tracks changed files per project in the workspace.
 */

public class EJBIncrementalStateListener implements IResourceChangeListener {

	/** copyright header */
	private static final String copyright = "(c) Copyright Sample Vendor Ltd 2001.";

	/**
	 * Maps IProjects to a Set of IFile objects.
	 */
	private static Map _changed = null;

	/**
	 * Dummy set object for "everything changed" state
	 */
	private final static Set EVERYTHING_CHANGED = new HashSet();

	/**
	 * Retain the single instance of this object.
	 */
	private static EJBIncrementalStateListener _listener = null;

	/**
	 * Visitor used for IResourceDelta traversals of a single project
	 */
	private IResourceDeltaVisitor _projectVisitor = null;
	
	/** Single instance of a visitor used for IResourceDelta traversals across the root resource */
	private IResourceDeltaVisitor _rootVisitor = null;

	/**
	 * Constructs a new listener.
	 */

	private EJBIncrementalStateListener() {
		// The map is static but is created here, so any use before the first getListener() call
		// finds it null.
		_changed = new HashMap();
	}

	/**
	 * Activates this File listener.  No resource change events will be recognized
	 * until this is called.  This is automatically called on the object returned
	 * from getListener().
	 *
	 * @see EJBIncrementalStateListener#getListener()
	 */

	public void activate() {
		IWorkspace w = ResourcesPlugin.getWorkspace();
		w.addResourceChangeListener(this);
	}

	/**
	 * Deactivates this file listener.  No resource change events will be recognized
	 * until activate() is called again.
	 */

	public void deactivate() {
		IWorkspace w = ResourcesPlugin.getWorkspace();
		w.removeResourceChangeListener(this);
	}

	/**
	 * Results which beans from the set of enterprise beans in the ejb-jar file
	 * associated with the specified project are "dirty", ie, changed out of
	 * sequence of the build process.
	 *
	 * @param res EJBProjectResources non-null resources of the project.
	 * @return Collection either all enterprise beans of the ejb-jar or a possibly empty collection
	 * containing a subset of them.  Collection will never be null.
	 */

	public Collection getChangedBeans(EJBProjectResources res) {
		EJBJar jar = res.getEJBJar();
		// if there isn't an EJB jar object then nothing is dirty
		if (jar == null) {
			return Collections.EMPTY_SET;
		}
		List beans = jar.getEnterpriseBeans();
		// if there are no beans then nothing is dirty
		if (beans == null || beans.size() == 0) {
			return Collections.EMPTY_SET;
		}
		// if nothing here then nothing is dirty
		Set files = (Set) _changed.get(res.getProject());
		if (files == null) {
			return Collections.EMPTY_SET;
		}
		// all beans are dirty if everything changed
		if (files == EVERYTHING_CHANGED) {
			// This returns the jar's own bean list, not a copy, so callers see every bean as
			// dirty.
			return beans;
		} 
		else {
			Collection dirtyBeans = new HashSet();
			JavaClass clazz = null;
			try {
				Iterator itr = files.iterator();
				while (itr.hasNext()) {
					// Files that resolve to no Java class are skipped; each remaining class pulls
					// in every bean that references it, and the set drops duplicates.
					clazz = res.getEJBNature().getJavaClass((IFile) itr.next());
					if (clazz == null) {
						continue;
					}
					dirtyBeans.addAll(jar.getEnterpriseBeansWithReference(clazz));
				}
				return dirtyBeans;
			} 
			catch (Throwable t) {
				AbstractMessageLogger aml = EJBDeployPlugin.getDefault().getMsgLogger();
				if (aml.isLoggingLevel(4)) {
					aml.write(t);
				}
			}
			// Reached only after a failure, so the result may hold just the beans found before the
			// error.
			return dirtyBeans;
		}

	}

	/**
	 * Gets the single instance of the file listener, activating it on first use.
	 */

	public static EJBIncrementalStateListener getListener() {
		// Not synchronized, so two threads calling at once could each create and register a
		// listener.
		if (_listener == null) {
			_listener = new EJBIncrementalStateListener();
			_listener.activate();
		}
		return _listener;
	}

	private void findProjects(IResourceDelta delta) {

		if (delta == null)
			return;

		try {
			// The root visitor stops at each project, so only project-level deltas reach
			// markDirty.
			delta.accept(getRootVisitor(), false);
		} 
		catch (CoreException ce) {
			AbstractMessageLogger aml = EJBDeployPlugin.getDefault().getMsgLogger();
			if (aml.isLoggingLevel(4)) {
				aml.write(ce);
			}
		}
	}

	private boolean isFileChange(IResourceDelta delta) {
		if (delta == null) {
			return false;
		}

		if (delta.getResource() == null) {
			return false;
		}

		if (!(delta.getResource() instanceof IFile)) {
			return false;
		}

		switch (delta.getKind()) {
			case IResourceDelta.ADDED:
			case IResourceDelta.REMOVED :
				return true;
			case IResourceDelta.CHANGED :
				// A CHANGED delta counts only when the content changed; marker-only or
				// property-only changes are ignored.
				if ((delta.getFlags() & IResourceDelta.CONTENT) != 0) {
					return true;
				}
		}
		return false;
	}
	
	protected IResourceDeltaVisitor getRootVisitor() {
		if (_rootVisitor == null) {
			_rootVisitor = new IResourceDeltaVisitor() {
				public boolean visit(IResourceDelta delta) {
					if (delta == null) {
						return true;
					}
					
					// Non-project resources such as the workspace root return true so traversal
					// continues down to the projects.
					if ((delta.getResource() == null) || !(delta.getResource() instanceof IProject)) {
						return true;
					}
					
					IProject proj = (IProject) delta.getResource();
					
					EJBProjectResourcesUtil res = new EJBProjectResourcesUtil(proj);
					try {
						// Only existing, open Java projects are tracked; closed or removed
						// projects leave their old entry in the map.
						if (proj.exists() && proj.isOpen() && proj.hasNature("org.eclipse.jdt.core.javanature")) {
							markDirty(res, delta);
						}
						// the project delta has been handled, so its children are not visited
						return false;
					} 
					catch (CoreException ce) {
                        AbstractMessageLogger aml = EJBDeployPlugin.getDefault().getMsgLogger();
                        if (aml.isLoggingLevel(4)) {
                            aml.write(ce);
                        }
					}
					finally {
						// The util is cleaned up on every path, including when the nature check
						// throws.
						res.cleanup();
					}
					// Reached only after a CoreException, which lets the traversal descend into
					// the project's children.
					return true;
				}
			};
		}
		return _rootVisitor;
	}
	
	protected IResourceDeltaVisitor getProjectVisitor(final EJBProjectResourcesUtil res) {
		// A new visitor is built on every call because it captures the project-specific res.
		_projectVisitor = new IResourceDeltaVisitor() {
			public boolean visit(IResourceDelta delta) throws CoreException {
				if (delta == null) {
					return true;
				}
				if (isFileChange(delta)) {
					markDirty(res, (IFile) delta.getResource());
				}
				return true;
			}
		};
		return _projectVisitor;
	}
	
	/** Marks a project dirty.  This checks for changed files in the specified delta */
	private void markDirty(EJBProjectResourcesUtil res, IResourceDelta delta) {
		try {
			// The true flag also visits phantom members, so removed files are still reported.
			// CoreException is dropped here without logging.
			delta.accept(getProjectVisitor(res), true);
		} 
		catch (CoreException ce) {
		}
	}

	private void markDirty(EJBProjectResourcesUtil res, IFile file) {

		IProject p = res.getProject();
		int deltaType = res.getEJBDeltaType(file);
		Set dirtyFiles = (Set) _changed.get(p);
		// a change of the descriptor marks the whole project as changed
		if (deltaType == EJBProjectResourcesUtil.DESCRIPTOR_DELTA) {
			if (dirtyFiles != null) {
				dirtyFiles.clear();
				dirtyFiles = null;
			}
			_changed.put(p, EVERYTHING_CHANGED);
		}
		else {
			// if everything is already changed then nothing to do.
			if (EVERYTHING_CHANGED == dirtyFiles) {
				return;
			}
			if (dirtyFiles == null) {
				dirtyFiles = new HashSet();
			}
			dirtyFiles.add(file);
			_changed.put(p, dirtyFiles);
		}
	}

	private void markClean(EJBProjectResourcesUtil res, IFile file) {
		IProject p = res.getProject();
		Set dirtyFiles = (Set) _changed.get(p);
		if (EVERYTHING_CHANGED == dirtyFiles) {
			// Cleaning a file while everything is marked changed keeps the files of all beans
			// dirty but this one.
			dirtyFiles = new HashSet();
			EJBJar jar = res.getEJBJar();
			Iterator itr = jar == null ? Collections.EMPTY_LIST.iterator() : jar.getEnterpriseBeans().iterator();
			while (itr.hasNext()) {
				dirtyFiles.addAll(Arrays.asList(res.getFiles((EnterpriseBean) itr.next())));
			}
			dirtyFiles.remove(file);
			_changed.put(p, dirtyFiles);
		} 
		else {
			// null implies that nothing is dirty
			if (dirtyFiles == null) {
				return;
			}
			dirtyFiles.remove(file);
			// Stores the same set that was just changed; an emptied set stays in the map rather
			// than becoming null.
			_changed.put(p, dirtyFiles);
		}
	}

	/**
	 * Marks the specified enterprise beans as clean.
	 */
	public void markClean(IProject p, Collection clean) {
		// if not a project or no beans to clean then return
		if (p == null || clean == null || clean.size() == 0) {
			return;
		}
		// make a util for the markClean method
		EJBProjectResourcesUtil res = new EJBProjectResourcesUtil(p);
		try {
			markClean(res, clean);
		} 
		finally {
			res.cleanup();
		}
	}

	/**
	 * Marks the specified enterprise beans as clean.
	 *
	 * @param res EJBProjectResource non-null resource for given project.
	 * @param clean Collection non-null collection of beans to mark as clean.
	 */
	public void markClean(EJBProjectResourcesUtil res, Collection clean) {
		// if not a project or no beans to clean then return
		if (res == null || clean == null || clean.size() == 0) {
			return;
		}
		Iterator itr = clean.iterator();
		EnterpriseBean bean = null;
		while (itr.hasNext()) {
			bean = (EnterpriseBean) itr.next();
			if (bean == null) {
				continue;
			}
			// mark the files of this bean as clean
			IFile[] files = res.getFiles(bean);
			for (int x = 0; x < files.length; x++) {
				markClean(res, files[x]);
			}
		}

	}

	public void resourceChanged(IResourceChangeEvent rce) {
		try {
			// Catches Throwable so a failure never escapes to the workspace notifier; it is only
			// logged at level 4.
			findProjects(rce.getDelta());
		}
		catch (Throwable t) {
			AbstractMessageLogger aml = EJBDeployPlugin.getDefault().getMsgLogger();
			if (aml.isLoggingLevel(4)) {
				aml.write(t);
			}
		}
	}
}

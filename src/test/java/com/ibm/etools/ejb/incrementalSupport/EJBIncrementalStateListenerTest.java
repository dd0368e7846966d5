/*
 * Tests the incremental state listener on real workspace projects. One headless platform and one
 * listener serve every test in the class. Each test builds a fresh project through project(),
 * which ends with no dirty beans, then edits, adds or deletes files through the workspace API and
 * asks dirty() which beans the listener now reports.
 */
package com.ibm.etools.ejb.incrementalSupport;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.launch.Framework;

public class EJBIncrementalStateListenerTest {

	private static Framework _framework;

	private static EJBIncrementalStateListener _listener;

	/**
	 * Projects are never deleted, so this counter gives each one a new name, P1, P2 and so on;
	 * reusing a name would make create fail.
	 */
	private static int _count = 0;

	private static final String DESCRIPTOR = "ejbModule/META-INF/ejb-jar.xml";

	@BeforeClass
	public static void start() throws Exception {
		_framework = DeployExample.startWorkspace();
		_listener = EJBIncrementalStateListener.getListener();
	}

	@AfterClass
	public static void stop() throws Exception {
		_framework.stop();
	}

	/**
	 * Creates a project with the sample's classes, and its ejb-jar.xml when asked, then marks
	 * everything clean.
	 */
	private IProject project(boolean java, boolean descriptor) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("P" + (++_count));
		IProjectDescription d = p.getWorkspace().newProjectDescription(p.getName());
		// Without the Java nature, edits are expected to be ignored, as
		// changesOutsideJavaProjectsAndFileContentsAreLeftOut checks.
		d.setNatureIds(java ? new String[] {"org.eclipse.jdt.core.javanature"} : new String[0]);
		p.create(d, null);
		p.open(null);
		p.getFolder("ejbModule").create(true, true, null);
		p.getFolder("ejbModule/META-INF").create(true, true, null);
		p.getFolder("ejbModule/sample").create(true, true, null);
		if (descriptor) {
			// The path is relative to the working directory, so the tests must run from the
			// project root.
			p.getFile(DESCRIPTOR).create(new FileInputStream("src/test/sample/" + DESCRIPTOR), true, null);
		}
		String[] classes = {"AccountBean", "AccountHome", "Key"};
		for (int x = 0; x < classes.length; x++) {
			// The sources stay empty; only that each file exists matters.
			source(p, classes[x]).create(new ByteArrayInputStream(new byte[0]), true, null);
		}
		// Clears the changes the setup itself made, so each assertion counts only what the test
		// does afterwards.
		_listener.markClean(p, _listener.getChangedBeans(new EJBProjectResourcesUtil(p)));
		return p;
	}

	private IFile source(IProject p, String name) {
		return p.getFile("ejbModule/sample/" + name + ".java");
	}

	/** Saves new contents, the sample's ejb-jar.xml, so that a changed descriptor stays readable. */
	private void change(IFile file) throws Exception {
		// Writing descriptor text into a .java file still counts as a change, while a changed
		// descriptor stays parseable; getEJBJar throws IllegalStateException on unreadable XML.
		file.setContents(new FileInputStream("src/test/sample/" + DESCRIPTOR), true, false, null);
	}

	/** Marks the bean at the specified index of the descriptor clean. */
	private void markClean(IProject p, int bean) {
		// The index follows the descriptor's bean order; the assertions below show 0 is Account
		// and 2 is Teller.
		_listener.markClean(p, List.of(new EJBProjectResourcesUtil(p).getEJBJar().getEnterpriseBeans().get(bean)));
	}

	private String dirty(IProject p) {
		// The TreeSet sorts the names, so the string reads e.g. "[Account, Customer]" whatever
		// order the listener returns.
		return DeployExample.names(_listener.getChangedBeans(new EJBProjectResourcesUtil(p))).toString();
	}

	@Test
	public void buildLevel() {
		assertEquals(BuildInfo.getWSABuildLevel(), BuildInfo.level());
	}

	@Test
	public void changedClassFileMakesTheBeansThatNameItDirty() throws Exception {
		IProject p = project(true, true);
		change(source(p, "AccountBean"));
		assertEquals("[Account]", dirty(p));
		change(source(p, "Key"));
		// Account is still dirty from the first change, and Key is named by Customer as well.
		assertEquals("[Account, Customer]", dirty(p));
	}

	@Test
	public void addedAndRemovedFilesCountUntilTheirBeansAreMarkedClean() throws Exception {
		IProject p = project(true, true);
		// A new file and a deleted file each make the bean naming them dirty.
		source(p, "TellerBean").create(new ByteArrayInputStream(new byte[0]), true, null);
		source(p, "AccountHome").delete(true, null);
		assertEquals("[Account, Teller]", dirty(p));
		markClean(p, 0);
		assertEquals("[Teller]", dirty(p));
	}

	@Test
	public void changedDescriptorMakesEveryBeanDirtyUntilItIsMarkedClean() throws Exception {
		IProject p = project(true, true);
		change(p.getFile(DESCRIPTOR));
		// The descriptor gets delta type 2, so every bean of the project turns dirty.
		assertEquals("[Account, Customer, Teller]", dirty(p));
		markClean(p, 2);
		assertEquals("[Account, Customer]", dirty(p));
	}

	@Test
	public void changesOutsideJavaProjectsAndFileContentsAreLeftOut() throws Exception {
		IProject plain = project(false, true);
		change(source(plain, "AccountBean"));
		assertEquals("[]", dirty(plain));
		IProject p = project(true, true);
		// Adding a marker leaves the contents unchanged.
		source(p, "AccountBean").createMarker(IMarker.PROBLEM);
		assertEquals("[]", dirty(p));
		IProject noDescriptor = project(true, false);
		change(source(noDescriptor, "AccountBean"));
		assertEquals("[]", dirty(noDescriptor));
	}

	@Test
	public void changesWhileDeactivatedAreLeftOut() throws Exception {
		IProject p = project(true, true);
		_listener.deactivate();
		try {
			change(source(p, "AccountBean"));
		}
		finally {
			// The listener is shared, so finally reactivates it even if the change fails.
			_listener.activate();
		}
		assertEquals("[]", dirty(p));
		change(source(p, "AccountBean"));
		assertEquals("[Account]", dirty(p));
	}
}

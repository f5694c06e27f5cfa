package sellerio.common.server.datareg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data registry server tells a user which other user holds a node: the node itself, a node
 * below it, or a node above it that was locked with its children.
 */
class DataRegStateTest {

	@TempDir
	File dir;

	/**
	 * Links the names into a path, the first name at its head.
	 */
	private static XmlNodePath path(String... names) {
		XmlNodePath head = new XmlNodePath(names[0]);
		XmlNodePath tail = head;
		for (int i = 1; i < names.length; i++) {
			tail.setNext(new XmlNodePath(names[i]));
			tail = tail.next();
		}
		return head;
	}

	@Test
	void nodeIsNotReportedLockedByTheLockOfASiblingWhoseNameItBegins() {
		DataRegState state = new DataRegState(new File(dir, "registry.xml").getPath());
		state.overrideNodeLock(path("Data Source Manager", "Databases", "SalesEU"), "10.0.0.2");
		state.overrideNodeLock(path("Data Source Manager", "Databases", "Stock"), "10.0.0.3");
		state.overrideNodeLock(path("Data Source Manager", "Queries", "Monthly"), "10.0.0.4");

		// "Sales" begins "SalesEU" but is another node. An empty string means no user holds it.
		assertEquals("", state.getLockedUser("Data Source Manager/Databases/Sales"));
		// "Stock2" begins with the locked "Stock" but is its sibling.
		assertEquals("", state.getLockedUser("Data Source Manager/Databases/Stock2"));
		// A node below the locked "Stock" reports that lock's user.
		assertEquals("10.0.0.3", state.getLockedUser("Data Source Manager/Databases/Stock/Orders"));
		// A node above a locked one reports the user who locked the node below.
		assertEquals("10.0.0.4", state.getLockedUser("Data Source Manager/Queries"));
	}
}

/*
 * Round-trips the data source tree through ReadXMLTable's stream form. ejb() builds an EJB node
 * whose single, parameterless finder findCount returns int, and ReadXMLDataSourcesTest reuses it.
 * The test adds that node under the EJB branch of the default tree and writes the tree to bytes
 * with writeNode. It reads the bytes back with readNode and checks that the return type is still
 * int.class, the primitive class rather than a wrapper.
 */
package sellerio.datasourcemanager.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

class ReadXMLTableTest {

	/** An EJB node as the dialog leaves it for a home whose finder returns an int. */
	static EJBNode ejb() {
		EJBNode node = new EJBNode("Orders");
		node.setID("1");
		node.setJNDIName("ejb/Orders");
		node.setHomeName("OrdersHome");
		node.setRemoteName("Orders");
		node.setMethods(new String[] { "findCount" });
		// Three raw tables keyed by method name hold the parameter types, the return type and the
		// argument values. Both arrays are empty because findCount takes no arguments.
		Hashtable params = new Hashtable(), rets = new Hashtable(), values = new Hashtable();
		params.put("findCount", new Class[0]);
		rets.put("findCount", int.class);
		values.put("findCount", new Object[0]);
		node.setParamTable(params);
		node.setRetTable(rets);
		node.setValueTable(values);
		node.setSelectedMethod("findCount");
		return node;
	}

	@Test
	void ejbMethodReturningAPrimitiveIsReadBack() throws Exception {
		DefaultMutableTreeNode root = ReadXMLTable.getDefaultDataSources();
		ManagerPane.getNode(root, ReadXMLTable.EJBS).add(ejb());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ReadXMLTable.writeNode(root, new DataOutputStream(bytes));

		DefaultMutableTreeNode back = new ReadXMLTable()
				.readNode(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		EJBNode ejb = (EJBNode) ManagerPane.getNode(back, ReadXMLTable.EJBS + "/Orders");
		assertEquals(int.class, ejb.getReturnType("findCount"));
	}
}

package sellerio.querybuilder.query;

import java.io.DataInputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sellerio.common.client.FileInfo;
import sellerio.common.util.internal.ReadDataFile;

/**
 * Reads the functions the query builder offers for a database from an XML file, laid out as
 * <pre>
 * &lt;DatabaseFunctions&gt;
 *   &lt;Database name="Oracle"&gt;
 *     &lt;Group name="String Functions"&gt;
 *       &lt;Function&gt;UPPER( )&lt;/Function&gt;
 * </pre>
 * A database entry serves every product whose name contains its name (case ignored).
 */
public class XMLDatabaseFunctions {

	/**
	 * Gets the function groups for the database product: a Vector of Vectors, each holding the
	 * group name and then its functions, the form of ReadDatabase.getDefaultFunctions. Null when
	 * there is no such file or it has no entry for the product.
	 */
	public static Vector getDatabaseFunctionList(String xmlFile, String productName) throws Exception {
		// A missing file gives null, not an exception.
		if (!new FileInfo(xmlFile).exists())
			return null;
		ReadDataFile readfile = new ReadDataFile();
		DataInputStream in = readfile.getInputStream(xmlFile);
		Document document;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			document = builder.parse(in);
		} finally {
			// Closed in finally, so a parse error does not leave the file open.
			readfile.close();
		}

		NodeList databases = document.getElementsByTagName("Database");
		for (int i = 0; i < databases.getLength(); i++) {
			Element database = (Element) databases.item(i);
			String name = database.getAttribute("name");
			// An empty name is skipped because every product name contains it, and a null product
			// matches nothing. The first match in file order wins, and a short name like SQL also
			// matches PostgreSQL, so more specific entries go first.
			if (name.length() == 0 || productName == null
					|| productName.toUpperCase().indexOf(name.toUpperCase()) < 0)
				continue;

			Vector result = new Vector();
			// getElementsByTagName finds elements at any depth, not only direct children.
			NodeList groups = database.getElementsByTagName("Group");
			for (int j = 0; j < groups.getLength(); j++) {
				Element group = (Element) groups.item(j);
				Vector functions = new Vector();
				// A group without a name attribute gets the empty string as its name.
				functions.addElement(group.getAttribute("name"));
				NodeList list = group.getElementsByTagName("Function");
				for (int k = 0; k < list.getLength(); k++) {
					// Trimmed so the file's indentation does not reach the function text.
					functions.addElement(list.item(k).getTextContent().trim());
				}
				result.addElement(functions);
			}
			// An entry without groups gives an empty Vector, not null.
			return result;
		}
		return null;
	}
}

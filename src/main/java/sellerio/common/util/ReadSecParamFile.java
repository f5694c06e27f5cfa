package sellerio.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Types;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.XMLUtil;

/**
 * Reads the file of secured parameters (row-level security of the quick designer) into a
 * SecParamInfoList. The file:
 *
 * <pre>
 * &lt;SECURED_PARAMETERS&gt;
 *   &lt;PARAMETER NAME="SECPARAM_region" TABLE="orders" COLUMN="region" SQL_TYPE="12" MULTI_VALUE="true"
 *              DRIVER="org.hsqldb.jdbcDriver" URL="jdbc:hsqldb:data/woodview"&gt;
 *     &lt;SECURITY_LEVEL NAME="East"&gt;&lt;VALUE&gt;East&lt;/VALUE&gt;&lt;VALUE&gt;North&lt;/VALUE&gt;&lt;/SECURITY_LEVEL&gt;
 *     &lt;SECURITY_LEVEL NAME="Manager" GRANT_ALL="true"/&gt;
 *     &lt;SECURITY_LEVEL NAME="Guest"/&gt;
 *     &lt;OTHERS&gt;&lt;VALUE&gt;West&lt;/VALUE&gt;&lt;/OTHERS&gt;
 *   &lt;/PARAMETER&gt;
 * &lt;/SECURED_PARAMETERS&gt;
 * </pre>
 *
 * A parameter of a JNDI data source gives JNDI_NAME (and CONTEXT_FACTORY, PROVIDER_URL) in place
 * of DRIVER and URL. NAME defaults to TABLE.COLUMN, SQL_TYPE (a java.sql.Types value) to VARCHAR,
 * MULTI_VALUE to true. A level that lists no value is denied everything; OTHERS gives the values of
 * every level that the file does not name. Values are read as the SQL type gives.
 */
public class ReadSecParamFile {

	private final Document document;

	public ReadSecParamFile(File file) throws Exception {
		// Opened here, so closed here after parsing, even when parsing fails.
		this(new FileInputStream(file), true);
	}

	public ReadSecParamFile(InputStream in) throws Exception {
		// A stream from the caller is left open for the caller to close.
		this(in, false);
	}

	private ReadSecParamFile(InputStream in, boolean close) throws Exception {
		try {
			// The whole file is parsed once here; createParamInfoList may then be called any
			// number of times.
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			if (close) {
				in.close();
			}
		}
	}

	public SecParamInfoList createParamInfoList() throws Exception {
		SecParamInfoList list = new SecParamInfoList();
		// Matches PARAMETER elements at any depth below the root, in document order.
		NodeList params = document.getDocumentElement().getElementsByTagName("PARAMETER");
		for (int i = 0; i < params.getLength(); i++) {
			list.add(createParamInfo((Element) params.item(i)));
		}
		return list;
	}

	private SecParamInfo createParamInfo(Element param) throws Exception {
		SecParamInfo info = new SecParamInfo();
		String table = param.getAttribute("TABLE");
		String column = param.getAttribute("COLUMN");
		info.setTableName(table);
		info.setColName(column);
		// Example: TABLE="orders" and COLUMN="region" without NAME give the name orders.region.
		info.setParamName(param.hasAttribute("NAME") ? param.getAttribute("NAME") : table + "." + column);
		// A SQL_TYPE that is not an integer throws NumberFormatException and stops the whole list.
		int sqlType = param.hasAttribute("SQL_TYPE") ? Integer.parseInt(param.getAttribute("SQL_TYPE").trim())
				: Types.VARCHAR;
		info.setSQLType(sqlType);
		// Only an absent attribute means true; a present one goes through XMLUtil.parseBoolean.
		boolean multi = !param.hasAttribute("MULTI_VALUE") || XMLUtil.parseBoolean(param.getAttribute("MULTI_VALUE"));
		info.setMulti(multi);
		// JNDI_NAME decides the kind of source; when it is present, DRIVER and URL are not read.
		if (param.hasAttribute("JNDI_NAME")) {
			info.setJNDI(true);
			info.setJNDIName(param.getAttribute("JNDI_NAME"));
			// DOM returns an absent attribute as an empty string, never null.
			info.setContextFactory(param.getAttribute("CONTEXT_FACTORY"));
			info.setProviderURL(param.getAttribute("PROVIDER_URL"));
		} else {
			info.setDriver(param.getAttribute("DRIVER"));
			info.setDBUrl(param.getAttribute("URL"));
		}

		NodeList children = param.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			// Text and comment nodes between elements are skipped.
			if (!(node instanceof Element)) {
				continue;
			}
			Element child = (Element) node;
			// Only direct children of the parameter are read; other tag names are ignored.
			if (child.getTagName().equals("SECURITY_LEVEL")) {
				String level = child.getAttribute("NAME");
				// GRANT_ALL takes precedence, so VALUE children of such a level are not read.
				if (XMLUtil.parseBoolean(child.getAttribute("GRANT_ALL"))) {
					info.grantAll(level);
				} else {
					info.addSecLevel(level, readValues(child, sqlType, multi));
				}
			} else if (child.getTagName().equals("OTHERS")) {
				info.addOthersSecLevel(readValues(child, sqlType, multi));
			}
		}
		return info;
	}

	/**
	 * The values of a level: a Vector for a multi-value parameter, else the first value (null when
	 * there is none).
	 */
	private static Object readValues(Element level, int sqlType, boolean multi) throws Exception {
		Vector<Object> values = new Vector<Object>();
		// Finds VALUE elements at any depth below the level, in document order.
		NodeList nodes = level.getElementsByTagName("VALUE");
		for (int i = 0; i < nodes.getLength(); i++) {
			// Each text is converted to the type that sqlType maps to.
			values.add(DataType.createObject(nodes.item(i).getTextContent(), DataType.mapType(sqlType), null));
		}
		if (multi) {
			return values;
		}
		// A single-value level keeps only its first VALUE; one with none gives null, the level
		// denied everything.
		return values.isEmpty() ? null : values.get(0);
	}
}

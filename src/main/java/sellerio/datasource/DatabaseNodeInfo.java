package sellerio.datasource;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.reportdesigner.ReportAPI.QbReport;

/**
 * The connection of a database node of the data source registry: URL, driver and login.
 */
public class DatabaseNodeInfo {
	private String url;
	private String driver;
	private String userName;
	private String password;

	public DatabaseNodeInfo(String url, String driver, String userName, String password) {
		this.url = url;
		this.driver = driver;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Reads a Database element of the registry; the login is read only when requireLogin is true,
	 * and an encryptedPassword comes before a plain password.
	 */
	public DatabaseNodeInfo(Node node) {
		url = getAttribute(node, "url");
		driver = getAttribute(node, "driver");
		// Boolean.valueOf gives false for a missing attribute (null), so a node without
		// requireLogin keeps userName and password null.
		if (Boolean.valueOf(getAttribute(node, "requireLogin")).booleanValue()) {
			userName = getAttribute(node, "userName");
			// When encryptedPassword is present, a plain password attribute is never read.
			String enPass = getAttribute(node, "encryptedPassword");
			if (enPass != null)
				password = Coder.decode(enPass);
			else
				password = getAttribute(node, "password");
		}
	}

	/** The database of a report. */
	public DatabaseNodeInfo(QbReport report) {
		DBInfoBasic dbInfo = report.getReportObj().dbInfo;
		url = dbInfo.getURLString();
		driver = dbInfo.getDriverName();
		userName = dbInfo.getUserID();
		password = dbInfo.getPassword();
	}

	/**
	 * Null when the node has no attribute map or no attribute of that name.
	 */
	private static String getAttribute(Node node, String attr) {
		NamedNodeMap nodeMap = node.getAttributes();
		Node attrNode = nodeMap == null ? null : nodeMap.getNamedItem(attr);
		return attrNode == null ? null : attrNode.getNodeValue();
	}

	public String getUrl() {
		return url;
	}

	public String getDriver() {
		return driver;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}

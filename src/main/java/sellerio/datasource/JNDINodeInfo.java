package sellerio.datasource;

import java.util.Hashtable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import sellerio.common.util.internal.DBInfoBasic;
import sellerio.reportdesigner.ReportAPI.QbReport;

/**
 * The JNDI data source of a node of the data source registry: its name and the environment of the
 * initial context.
 */
public class JNDINodeInfo {
	private String jndiName;
	private Hashtable<String, String> env;

	public JNDINodeInfo(String jndiName, Hashtable<String, String> env) {
		this.jndiName = jndiName;
		this.env = env;
	}

	/** Reads a JNDIDataSource element of the registry. */
	public JNDINodeInfo(Node node) {
		jndiName = getAttribute(node, "JNDIName");
		// Only attributes that are present are put, since a Hashtable throws on a null value.
		env = new Hashtable<String, String>();
		String contextFactory = getAttribute(node, "Context_Factory");
		if (contextFactory != null)
			env.put("java.naming.factory.initial", contextFactory);
		String providerURL = getAttribute(node, "Provider_URL");
		if (providerURL != null)
			env.put("java.naming.provider.url", providerURL);
	}

	/** The JNDI data source of a report. */
	public JNDINodeInfo(QbReport report) {
		DBInfoBasic dbInfo = report.getReportObj().dbInfo;
		jndiName = dbInfo.getJNDIName();
		env = dbInfo.getEnvProperties();
	}

	private static String getAttribute(Node node, String attr) {
		NamedNodeMap nodeMap = node.getAttributes();
		Node attrNode = nodeMap == null ? null : nodeMap.getNamedItem(attr);
		return attrNode == null ? null : attrNode.getNodeValue();
	}

	public String getJNDIName() {
		return jndiName;
	}

	public Hashtable<String, String> getEnv() {
		return env;
	}
}

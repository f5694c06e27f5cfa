/*
 * Tree node for one saved SOAP view: it holds the chosen service, port and operation, the
 * parameter settings, the schema tree file and the name of the return parameter. getXmlFieldInfo
 * loads the schema tree file, either as a DTD tree or as an XML schema tree pruned to the return
 * parameter, and derives the view's fields from it.
 */
package sellerio.datasourcemanager.manager;

import java.util.Hashtable;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.namespace.QName;

import sellerio.common.paramquery.SOAPParam;
import sellerio.common.util.dtd.elements.DTD;
import sellerio.common.util.dtd.elements.DTDElement;
import sellerio.common.util.internal.DTDUtil;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.datasourcemanager.manager.xmlschema.XMLSchemaTree;

/**
 * <p>Title: SOAPViewNode</p>
 * <p>Description: Node for SOAP View</p>
 */
public class SOAPViewNode extends DefaultDataSourceNode {
	private QName serviceName;
	private String portName;
	private String operationName;
	private SOAPParam[] parameters;
	private String schemaTreeFileName;
	//need this as the filter to pick out the node containing returning records
	private String returnParamName;
		
	public SOAPViewNode(String name){
		super(name);
		setAddEnabled(false); //no children can be added to this node
	}
	
	public void setName(String name){
		setUserObject(name);
	}

	/**
	 * The user object holds the view name, which SOAPViewDialog sets as a String.
	 */
	public String getName(){
		return (String) this.getUserObject();
	}
	
	public QName getServiceName() {
		return serviceName;
	}
	public void setServiceName(QName serviceName) {
		this.serviceName = serviceName;
	}
	public String getPortName() {
		return portName;
	}
	public void setPortName(String portName) {
		this.portName = portName;
	}
	public String getOperationName() {
		return operationName;
	}
	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}
	public SOAPParam[] getParameters() {
		return parameters;
	}
	public void setParameters(SOAPParam[] parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * A name ending in .ddt, in any case, is read as a DTD tree built from its root element. Any
	 * other name is loaded as an XML schema tree and pruned with SOAPViewDialog.doFilter so that
	 * only branches leading to returnParamName remain. If loading fails, root stays null and is
	 * passed on as is.
	 */
	public XMLFieldInfo[] getXmlFieldInfo(){
		DefaultMutableTreeNode root = null;
		
		if(schemaTreeFileName.toLowerCase().endsWith(".ddt")){
			//the tree is DTD based
			DTD dtd = DTDUtil.readDTD(schemaTreeFileName);
	        DTDElement rootElt = dtd.getRootElement();
	        Hashtable elements = (Hashtable) dtd.getElements();
			
			// construct tree representation of DOCTYPE
			root = DTDUtil.buildTree(rootElt, elements, new DefaultMutableTreeNode(rootElt), true);
		} else {
			//the tree is XSD based
			try{
				JTree xsdTree = XMLSchemaTree.load(schemaTreeFileName);	
				root = (DefaultMutableTreeNode) xsdTree.getModel().getRoot();				
				SOAPViewDialog.doFilter(root, returnParamName);
			} catch (Exception e){
				//load failures are ignored
			}
		}
		
		return DTDUtil.getXMLAllFields(root);
	}

	public String getSchemaTreeFileName() {
		return schemaTreeFileName;
	}

	public void setSchemaTreeFileName(String schemaTreeFileName) {
		this.schemaTreeFileName = schemaTreeFileName;
	}

	public String getReturnParamName() {
		return returnParamName;
	}

	public void setReturnParamName(String returnParamName) {
		this.returnParamName = returnParamName;
	}

	
	
}

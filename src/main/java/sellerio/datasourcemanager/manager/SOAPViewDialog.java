/*
 * Modal dialog for creating or editing a SOAP view under a SOAP data source node. On open it
 * re-parses the data source's WSDL and fills chained combos: service, then port, then operation,
 * then a parameter table. Each selection refills the next combo through itemStateChanged. OK and
 * Preview both make sure a schema tree file exists, opening an XML schema or DTD tree builder when
 * needed, and then copy the selections into a SOAPViewNode. OK attaches a new node to the parent;
 * Preview runs the query on the node or on a clone of it. The fields tempSchemaTreeFileName and
 * tempInSet carry a schema file and parameter values from a preview over to a later save or
 * cancel.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.InputStream;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import sellerio.chart.SOAPAccess;
import sellerio.common.client.FileInfo;
import sellerio.common.paramquery.EnterInParamDialog;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.SOAPParam;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.util.dtd.elements.DTD;
import sellerio.common.util.internal.DTDUtil;
import sellerio.common.util.internal.DeleteFile;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.SOAPUtil;
import sellerio.common.util.internal.soap.SimpleSOAPDefinition;
import sellerio.common.util.internal.soap.SimpleSOAPItemBase;
import sellerio.common.util.internal.soap.SimpleSOAPOperation;
import sellerio.common.util.internal.soap.SimpleSOAPPort;
import sellerio.common.util.internal.soap.SimpleSOAPService;
import sellerio.datasourcemanager.manager.xmlschema.XMLSchemaTreeBuilderDialog;
import sellerio.querybuilder.designer.QueryMain;

//Dialog used to setup the SOAP View
public class SOAPViewDialog extends JDialog implements ActionListener, ItemListener {

	/**
	 * Parsed WSDL; set only when setValue finds at least one service, and later read by
	 * openTreeWindow for the embedded XML schema stream.
	 */
	private SimpleSOAPDefinition soapDefinition;
	SOAPDataSourceNode parent;
	Manager manager;
	/**
	 * Null while a new view is being set up; it is replaced by a fresh SOAPViewNode during OK or
	 * Preview, and set back to null after a new-view preview or an abandoned tree builder.
	 */
	SOAPViewNode node;

	/**
	 * Set true only when OK completes, so the caller can tell a save from a cancel.
	 */
	boolean modified = false;

	private JTextField nameField;
	private JComboBox servicesCombo;
	private JComboBox portsCombo;
	private JComboBox operationsCombo;
	private JPanel parametersPanel;
	private SOAPParametersTable parametersTable;
	private JButton okButton;
	private JButton cancelButton;
	private JButton previewButton;
	private JButton dataTypesButton;
	
	//This file name will be used as the temporary file name if the user opens the tree builder 
	//to build up the return data type, then chooses not to modify the view. In this case we have
	//to delete the tree builder temporary file
	private String tempSchemaTreeFileName = null;
	//This variable will hold the temporary input parameters user entered, in case the user makes 
	//modifications and saves the view. Thus we do not have to ask the user for input parameters twice.
	private QueryInParam[] tempInSet = null;

	public SOAPViewDialog(Manager frame, SOAPDataSourceNode parent, SOAPViewNode node) {
		super(frame, LanguageEncoder.getText("Setup SOAP View..."), true);
		this.manager = frame;
		this.parent = parent;
		this.node = node;
		init();
		setPosition();
	}
	
	private void setPosition(){
		pack();
		setLocationRelativeTo(getParent());
	}
	
	public boolean isModified(){
		return modified;
	}
	
	public SOAPViewNode getNode() {
		return node;
	}
	
	/**
	 * Re-parses the WSDL on every open so the combos match the current service description. If
	 * there are no services or parsing throws, the dialog reports the error and closes through
	 * cancel() while it is still being built.
	 */
	private void setValue(){
		try{
			//refresh the WSDL file
			SimpleSOAPDefinition newDefinition = SOAPUtil.parseWSDL(parent.getWsdlURI());
			if (!newDefinition.hasServices()) {
				new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("The WSDL file does not contain any supported SOAP operation."));
				cancel();
				return;
			}
			soapDefinition = newDefinition;
			// Adding the first item to an empty combo selects it, which fires itemStateChanged and
			// fills the ports, operations and parameter table in turn.
			fillServicesCombo();
			
		} catch(Exception e){
			e.printStackTrace();
			new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Error reading WSDL.") + "\n" + e.getLocalizedMessage());
			cancel();
			return;
		}
		if(node != null){
			nameField.setText(node.getName());
			// Restoring the saved service, port and operation by name refills each following combo
			// whenever the selection actually changes.
			selectSOAPItem(servicesCombo, node.getServiceName().toString());
			selectSOAPItem(portsCombo, node.getPortName());
			selectSOAPItem(operationsCombo, node.getOperationName());
			
			//now fill the parameter table
			fillParametersTable();
			
			//now assign the saved parameter values to the current table
			SOAPParam[] actualParams = parametersTable.getParameters();
			SOAPParam[] readParams = node.getParameters();			
			// A view or an operation without parameters has a null array and nothing to copy.
			if(readParams == null || actualParams == null)
				return;
			// Saved settings are matched to the operation's current parameters by name. A saved
			// parameter with no match is dropped, and a new parameter keeps the values the
			// operation supplies. For example, saved {a, b} against current {b, c} copies only b.
			for(SOAPParam readParam : readParams){
				for(SOAPParam actualParam : actualParams){
					if(readParam.getParamName().equals(actualParam.getParamName())){
						actualParam.setPromptName(readParam.getPromptName());
						actualParam.setDefaultValue(readParam.getDefaultValue());
						actualParam.setValue(readParam.getValue());
						actualParam.setAlwaysUseDefault(readParam.isAlwaysUseDefault());
					}
				}
			}
		}
	}
	
	/**
	 * Selects the first item whose getName equals itemName. If nothing matches, the current
	 * selection stays, so a renamed service or operation falls back to the first entry.
	 */
	private void selectSOAPItem(JComboBox combo, String itemName){
		SimpleSOAPItemBase s;
		for(int i=0; i<combo.getItemCount(); i++){
			s = (SimpleSOAPItemBase) combo.getItemAt(i);
			if(s.getName().equals(itemName)){
				combo.setSelectedIndex(i);
				break;
			}
		}
	}
	
	/**
	 * Builds the layout, then calls setValue before packing so the combos and table are filled
	 * when the size is computed.
	 */
	private void init() {
		JPanel p = new JPanel(new BorderLayout(5, 5));
		p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JPanel upperPanel = new JPanel(new BorderLayout(5, 5));		
		JPanel westPanel = new JPanel(new GridLayout(4, 1, 5, 5));

		westPanel.add(new JLabel(LanguageEncoder.getText("Name:") + " "));
		westPanel.add(new JLabel(LanguageEncoder.getText("Available services:")+ " "));
		westPanel.add(new JLabel(LanguageEncoder.getText("Available ports:")+ " "));
		westPanel.add(new JLabel(LanguageEncoder.getText("Available operations:")+ " "));

		JPanel centerPanel = new JPanel(new GridLayout(4, 1, 5, 5));
		centerPanel.add(nameField = new JTextField(25));
		centerPanel.add(servicesCombo = new JComboBox());
		servicesCombo.addItemListener(this);
		centerPanel.add(portsCombo = new JComboBox());
		portsCombo.addItemListener(this);
		centerPanel.add(operationsCombo = new JComboBox());
		operationsCombo.addItemListener(this);

		upperPanel.add(westPanel, BorderLayout.WEST);
		upperPanel.add(centerPanel, BorderLayout.CENTER);

		JPanel borderPanel = new JPanel(new BorderLayout(5, 5));
		borderPanel.setBorder(BorderFactory
				.createCompoundBorder(BorderFactory
						.createTitledBorder(LanguageEncoder.getText("Operation parameters")), BorderFactory.createEmptyBorder(
						5, 5, 5, 5)));

		parametersPanel = new JPanel(new BorderLayout(5, 5));
		parametersPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		parametersPanel.setMaximumSize(new Dimension(800, 600));
		
		borderPanel.add(parametersPanel, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
		okButton.addActionListener(this);
		buttonPanel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
		cancelButton.addActionListener(this);
		buttonPanel.add(previewButton = new JButton(LanguageEncoder.getText("Preview Result")));
		previewButton.addActionListener(this);
		buttonPanel.add(dataTypesButton = new JButton(LanguageEncoder.getText("Setup Data Types")));
		dataTypesButton.addActionListener(this);
		// A new view has no node yet, so there is no schema tree to edit.
		if(node == null)
			dataTypesButton.setEnabled(false);

		p.add(upperPanel, BorderLayout.NORTH);
		p.add(borderPanel, BorderLayout.CENTER);
		p.add(buttonPanel, BorderLayout.SOUTH);

		setContentPane(p);
		setValue();
		pack();
	}

	/**
	 * Each selection change also fires a DESELECTED event, which is ignored so each refill runs
	 * once per change.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (e.getStateChange() != ItemEvent.SELECTED) {
			return;
		} else if (source.equals(servicesCombo)) {
			fillPortsCombo();
		} else if (source.equals(portsCombo)) {
			fillOperationsCombo();
		} else if (source.equals(operationsCombo)) {
			fillParametersTable();
		}
	}

	public void actionPerformed(ActionEvent e) {
		String msg = null;
		// OK and Preview share validation. The name is checked only for OK, and uniqueness among
		// the parent's children only when the view is new or its name changed.
		if (e.getSource() == okButton || e.getSource() == previewButton) {
			String nodeName = nameField.getText().trim();
			if (e.getSource() == okButton) {
				if (nodeName == null || nodeName.trim().equals("")) {
					msg = LanguageEncoder.getText("Please enter SOAP View name!");
				} else if (node == null || !nodeName.equals(node.getUserObject().toString())) {
					if (manager.managerPane.isChildNode(parent, nodeName)) {
						msg = nodeName + " " + LanguageEncoder.getText("already exists!");
					}
				}
			}
			
			if (operationsCombo.getSelectedItem() == null)
				msg = "No operation selected";

			if (msg != null) {
				new JMessageDialog(manager, LanguageEncoder.getText("Error"), msg);
				return;
			}

			//store the parameter properties first
			parametersTable.stopEditing();
			
			msg = parametersTable.checkDefaultParameterValues();			
			if (msg != null) {
				new JMessageDialog(manager, LanguageEncoder.getText("Error"), msg);
				return;
			}
			
			boolean isNewNode = (node == null);
			Object oldName = isNewNode ? null : node.getUserObject();
			
			//so far we have the valid view name and parameters
			if(isNewNode){
				// The node must exist before the tree builder runs, since a new schema file is
				// named after the node and recorded on it. A file kept from an earlier preview is
				// reused here.
				node = new SOAPViewNode(nodeName);
				node.setSchemaTreeFileName(tempSchemaTreeFileName);
			} else if (e.getSource() == okButton) {
				// Renaming before the tree builder means a schema file created now takes the new
				// name; it is undone below if the builder is abandoned.
				node.setUserObject(nodeName);
			}
			
			// A schema tree file is required before the view can be saved or previewed. If none is
			// recorded, or the file is gone, the tree builder opens. If the user backs out, a new
			// node is thrown away so the dialog stays in "new" mode, and a saved view gets its
			// name back.
			if(!(node.getSchemaTreeFileName() != null && OverWriteDialog.findFile(node.getSchemaTreeFileName()))){
				//bring up the tree builder if necessary
				if(!openTreeWindow(node.getSchemaTreeFileName())){
					if(isNewNode){
						//the node was not added
						node = null;
					} else {
						node.setUserObject(oldName);
					}
					return;
				}
			}
				
			SimpleSOAPService service = (SimpleSOAPService) servicesCombo.getSelectedItem();
			SimpleSOAPPort port = (SimpleSOAPPort) portsCombo.getSelectedItem();
			SimpleSOAPOperation operation = (SimpleSOAPOperation) operationsCombo.getSelectedItem();
			SOAPParam[] parameters = parametersTable.getParameters();
			String returnParamName = operation.getReturnParamName();
			// A preview of a saved view fills a copy, so the saved view changes only on OK.
			SOAPViewNode viewNode = (isNewNode || e.getSource() == okButton) ? node : (SOAPViewNode) node.clone();
			
			viewNode.setServiceName(service.getQName());
			viewNode.setPortName(port.getName());
			viewNode.setOperationName(operation.getName());
			viewNode.setParameters(parameters);
			viewNode.setReturnParamName(returnParamName);
				
			if (e.getSource() == okButton) {
				if(isNewNode)
					parent.add(node);
				modified = true;
				setVisible(false);
				dispose();
			} else {
				// Preview path: the node or its copy is filled in but is not added to the parent.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				SOAPQueryFileInfo soapInfo = new SOAPQueryFileInfo(parent.getWsdlURI(),
                          	service.getQName(),
                          	port.getName(),
                          	operation.getName(),
                          	viewNode.getXmlFieldInfo(),
                          	parameters);
	
				//first see if the user has already entered a value
				if(tempInSet != null && soapInfo.getInSet() != null){
					soapInfo.getInSet().setParameter(tempInSet);
					tempInSet = null;
				} else {					
					//bring up a dialog to ask for any input parameters
					if(!showParameterPrompt(soapInfo)) {
						if(isNewNode){
							//remove the new node
							node = null;
						}
						setCursor(Cursor.getDefaultCursor());
						return;
					}
				}
				
				SOAPViewPreview preview = new SOAPViewPreview(this, soapInfo);
				setCursor(Cursor.getDefaultCursor());
				// The preview window is shown only if building it was not cancelled.
				if(!preview.isCanceled())
					preview.setVisible(true);
				if(isNewNode){
					//remember the temp schema tree file name, in case that the user opens the data type dialog,
					//then cancels the saving, and later opens the data type dialog again. So we don't have to make
					//the user pick the return data row again.
					tempSchemaTreeFileName = node.getSchemaTreeFileName();
					
					//remove the new node. the data set was not set into the view
					node = null;
				}
			}
		} else if (e.getSource() == cancelButton) {
			cancel();
		} else if (e.getSource() == dataTypesButton){
			// The result is not needed here. If the node has no schema file yet, the builder
			// creates one and records it on the node.
			openTreeWindow(node.getSchemaTreeFileName());
		}
	}
	
	/**
	 * Returns true only when a tree builder was changed by the user and saved. With no file yet it
	 * prompts for parameters and then tries the WSDL's XML schema, unless the response carries
	 * encoded XML, and then a DTD from SOAPAccess. With an existing file it chooses the editor by
	 * extension.
	 */
	private boolean openTreeWindow(String schemaFileLocation){		 	
		 	//obtain other parameters
		 	SimpleSOAPService service = (SimpleSOAPService) servicesCombo.getSelectedItem();
			SimpleSOAPPort port = (SimpleSOAPPort) portsCombo.getSelectedItem();
			SimpleSOAPOperation operation = (SimpleSOAPOperation) operationsCombo.getSelectedItem();
			SOAPParam[] parameters = parametersTable.getParameters();
			String returnParamName = operation.getReturnParamName();
			
			if(schemaFileLocation == null){
				//ask for parameter, if any, then obtain an DTD tree
				SOAPQueryFileInfo soapInfo = new SOAPQueryFileInfo(parent.getWsdlURI(),
	                          service.getQName(),
	                          port.getName(),
	                          operation.getName(),
	                          null,
	                          parameters);
				
				if(!showParameterPrompt(soapInfo))
					return false;
				
				//first see if the schema is an XML schema
				InputStream xsdSchemaStream = null;
				if(!SOAPUtil.containsEncodedXML(soapInfo)){
					xsdSchemaStream = soapDefinition.getSchemaStream();
				}
				if(xsdSchemaStream != null){
					//open a new tree dialog with the schema
					return openTreeWindowForNewXMLSchema(xsdSchemaStream, node);
				}
				
				Exception lastException = null;
				//then try to retrieve information as a DTD
				InputStream dtdSchemaStream = null;
				try{
					dtdSchemaStream = SOAPAccess.getDTDSchema(soapInfo);
				} catch (Exception e){
					lastException = e;
				}
				if(dtdSchemaStream != null){
					//open a new tree dialog with the schema
					return openTreeWindowForNewDTD(dtdSchemaStream, node);
				}
				
				// Reached when neither an XML schema nor a DTD stream could be obtained; the last
				// DTD exception, if any, is added to the message.
				String message = LanguageEncoder.getText("Failed to obtain or generate XML schema.");
				if(lastException != null){
					message += "\n" + lastException.toString();
				}
				new JMessageDialog(this, LanguageEncoder.getText("Error"), message);
				return false;
			
			} else {
				//open the existing tree dialog				
				if(schemaFileLocation.endsWith(".xst")){
					return openTreeWindowForExistingXMLSchema(schemaFileLocation, returnParamName);
				} else { //.ddt file
					return openTreeWindowForExistingDTD(schemaFileLocation);
				}
			}
	}
	
	/**
	 * Opens a saved XML schema tree pruned to the branches that lead to the return parameter named
	 * by filter, and overwrites the file only if the user changed it.
	 */
	private boolean openTreeWindowForExistingXMLSchema(String xstFileName, String filter){
		try{				
			XMLSchemaTreeBuilderDialog builderDialog = new XMLSchemaTreeBuilderDialog(this, xstFileName);
			doFilter((DefaultMutableTreeNode) builderDialog.getTree().getModel().getRoot(), filter);
			((DefaultTreeModel) builderDialog.getTree().getModel()).reload();
			builderDialog.getTree().expandRow(0);
			builderDialog.setVisible(true);
			if (!builderDialog.isModified())
				return false;
			builderDialog.save(xstFileName);
			return true;
		} catch(Exception ex) {
			ex.printStackTrace();
			new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.toString());
			return false;
		}
	}
	
	private boolean openTreeWindowForExistingDTD(String ddtFileName){		
		DTDTreeBuilderDialog dtdBuilderDialog = new DTDTreeBuilderDialog(this, parent, node, ddtFileName);
		dtdBuilderDialog.setVisible(true);
		if(dtdBuilderDialog.isModified()){
			try {
				DTDUtil.writeDTDTreeFile(dtdBuilderDialog.getDTD(), ddtFileName, 2);
			} catch(Exception ex) {
				new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.toString());
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * The file name is chosen before the builder opens but is recorded on the node only after a
	 * successful save, so a cancel leaves the node without a schema file.
	 */
	private boolean openTreeWindowForNewXMLSchema(InputStream schemaStream, SOAPViewNode soapNode){
		try{				
			String xstFileName = createSchemaFileName(soapNode.getName(), ".xst");
			XMLSchemaTreeBuilderDialog builderDialog = new XMLSchemaTreeBuilderDialog(this, schemaStream, xstFileName);
			((DefaultTreeModel) builderDialog.getTree().getModel()).reload();
			builderDialog.getTree().expandRow(0);
			builderDialog.setVisible(true);
			if (!builderDialog.isModified())
				return false;
			builderDialog.save(xstFileName);
			soapNode.setSchemaTreeFileName(xstFileName);
			return true;
		} catch(Exception ex) {
			ex.printStackTrace();
			new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.toString());
			return false;
		}
	}
	
	/**
	 * Parses the DTD stream into a tree for the builder; as with XML schemas, the file is written
	 * and recorded on soapNode only when the user changed the tree.
	 */
	private boolean openTreeWindowForNewDTD(InputStream schemaStream, SOAPViewNode soapNode){
		try{				
			String ddtFileName = createSchemaFileName(soapNode.getName(), ".ddt");
			DTD dtdTree = DTDUtil.getDTDFromParser(schemaStream);
			DTDTreeBuilderDialog dtdBuilderDialog = new DTDTreeBuilderDialog(this, parent, node, dtdTree);
			dtdBuilderDialog.setVisible(true);
			if(dtdBuilderDialog.isModified()){
				DTDUtil.writeDTDTreeFile(dtdBuilderDialog.getDTD(), ddtFileName, 2);
				soapNode.setSchemaTreeFileName(ddtFileName);
				return true;
			}
			return false;
		} catch(Exception ex) {
			ex.printStackTrace();
			new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.toString());
			return false;
		}
	}
	
	/**
	 * Keeps each direct child of root only if the path from root to that child's first leaf has a
	 * node whose text equals filter. Only the first leaf is tested. Removing a child shifts the
	 * later ones down, so i is stepped back to visit the next one. Example: with filter "ret",
	 * children A (path root/A/x) and B (path root/B/ret/y), A is removed and B kept.
	 */
	static void doFilter(DefaultMutableTreeNode root, String filter) {
		DefaultMutableTreeNode tnode;
		DefaultMutableTreeNode leaf;
		for (int i = 0; i < root.getChildCount(); i++) {
			tnode = (DefaultMutableTreeNode) root.getChildAt(i);
			leaf = null;
			if (tnode.getChildCount() == 0)
				leaf = tnode;
			else
				leaf = tnode.getFirstLeaf();

			TreeNode[] path = leaf.getPath();
			boolean found = false;
			for (TreeNode element : path) {
				if (element.toString().equals(filter)) {
					found = true;
					break;
				}
			}
			if (!found) {
				tnode.removeFromParent();
				i--;
			}
		}
	}
	
	/**
	 * Builds a unique path in QueryMain.QUERYDIR from the data source file's base name and the
	 * view name. The location is expected to contain ".xml" in any case. Example: location
	 * "dir/sales.xml", view "My View" and ".xst" give "sales_My_View.xst". If that file exists the
	 * code tries "sales_My_View_0", then "_1", and so on.
	 */
	private String createSchemaFileName(String nodeName, String extension) throws Exception {
		String newFileName = "";
		String fileprefix = manager.managerPane.dataSourceLoc;

		fileprefix = fileprefix.substring(fileprefix.lastIndexOf('/') + 1);
		fileprefix = fileprefix.substring(fileprefix.lastIndexOf('\\') + 1);
		fileprefix = fileprefix.substring(0, fileprefix.toUpperCase().indexOf(".XML"));

		newFileName = fileprefix + "_" + nodeName;
		newFileName = newFileName.replace(' ', '_');
		String tmp = newFileName;
		int ct = 0;

		while (new FileInfo(QueryMain.QUERYDIR + newFileName + extension).exists())
			newFileName = tmp + "_" + (ct++);
		return QueryMain.QUERYDIR + newFileName + extension;
	}
	
	/**
	 * Deletes a schema file left by a new-view preview, since no saved view refers to it, then
	 * tells the manager pane that editing has ended.
	 */
	private void cancel(){
		if(tempSchemaTreeFileName != null)
			new DeleteFile(tempSchemaTreeFileName).delete();
		tempSchemaTreeFileName = null;
		modified = false;
		setVisible(false);
		manager.managerPane.closeEditOrAddNode();
		dispose();
	}
	
	private void fillServicesCombo() {
		servicesCombo.removeAllItems();
		if(soapDefinition != null && soapDefinition.hasServices()){
			Iterator it = soapDefinition.getAllServices().iterator();
			while(it.hasNext()){
				servicesCombo.addItem(it.next());
			}
			servicesCombo.setEnabled(true);
		} else {
			// A placeholder string in a disabled combo, so it is never selected by the user.
			servicesCombo.addItem("no services available");
			servicesCombo.setEnabled(false);
		}
	}

	/**
	 * The selected service's documentation becomes the combo tooltip. Adding the first port
	 * selects it and cascades to the operations.
	 */
	private void fillPortsCombo() {
		SimpleSOAPService simpleService = (SimpleSOAPService) servicesCombo.getSelectedItem();
		servicesCombo.setToolTipText(simpleService.getDocumentation());
		portsCombo.removeAllItems();
		Iterator it = simpleService.getAllPorts().iterator();
		while(it.hasNext()){
			portsCombo.addItem(it.next());
		}		
		portsCombo.setEnabled(true);
	}

	private void fillOperationsCombo() {
		SimpleSOAPPort simplePort = (SimpleSOAPPort) portsCombo.getSelectedItem();
		portsCombo.setToolTipText(simplePort.getDocumentation());
		operationsCombo.removeAllItems();
		Iterator it = simplePort.getAllOperations().iterator();
		while(it.hasNext()){
			operationsCombo.addItem(it.next());
		}
		operationsCombo.setEnabled(true);
	}
	
	/**
	 * Replaces the parameter table for the newly selected operation and repacks the window to fit
	 * it. A temporary schema file and stored parameter values belong to the previous operation, so
	 * both are discarded.
	 */
	private void fillParametersTable(){
		SimpleSOAPOperation simpleOperation = (SimpleSOAPOperation) operationsCombo.getSelectedItem();
		operationsCombo.setToolTipText(simpleOperation.getDocumentation());
		parametersPanel.removeAll();
		parametersTable = new SOAPParametersTable(simpleOperation.getSOAPParams());
		parametersPanel.add(new JScrollPane(parametersTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
		parametersPanel.repaint();
		Container par = parametersPanel.getTopLevelAncestor();
		if(par instanceof Window)
			((Window) par).pack();
		if(tempSchemaTreeFileName != null)
			new DeleteFile(tempSchemaTreeFileName).delete();
		tempSchemaTreeFileName = null;
		tempInSet = null;
	}
	
	/**
	 * Returns true when the query takes no parameters or the user confirmed values. Confirmed
	 * values are kept in tempInSet for reuse by the next preview. Returns false on cancel or if
	 * the prompt cannot be built.
	 */
	private boolean showParameterPrompt(SOAPQueryFileInfo soapInfo){
		if(soapInfo.isParameterized()){
			try{
				EnterInParamDialog enterDialog = new EnterInParamDialog((JFrame) null, soapInfo, true);
		        enterDialog.show();
				if (!enterDialog.isCancelled()){
					tempInSet = enterDialog.getInParamValue();
					soapInfo.getInSet().setParameter(tempInSet);
					return true;
				}
				
				return false;
	        } catch (Exception e){
	        	new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to generate parameter prompt."));
	        	return false;
	        }
		}
		return true;
	}
	

}

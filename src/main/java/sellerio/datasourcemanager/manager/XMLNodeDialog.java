/*
 * A modal Swing dialog that adds or edits an XMLFileNode data source under a parent tree node: its
 * name, its XML instance file, its DTD or XML Schema file, and its format, verify and refresh
 * flags. actionPerformed routes the browse buttons to loadFile and Cancel to cancel. OK, or Enter
 * in a text field, goes through validation, writes the fields onto the node, optionally verifies
 * the XML, and then builds, merges or reopens the node's schema tree file (.ddt for DTD, .xst for
 * XML Schema) in a builder dialog. newNode() picks the tree path from whether the node already has
 * a tree file. node, its snapshot oldNode and isModified are shared by these steps, and
 * isModified() and getNode() report the outcome once the modal dialog returns.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.swing.ExtensionFilter;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.util.dtd.elements.DTD;
import sellerio.common.util.dtd.elements.DTDAttribute;
import sellerio.common.util.dtd.elements.DTDElement;
import sellerio.common.util.dtd.elements.XSObjectWrapper;
import sellerio.common.util.dtd.parser.ParseException;
import sellerio.common.util.internal.DTDUtil;
import sellerio.common.util.internal.DeleteFile;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.XMLVerifier;
import sellerio.datasourcemanager.manager.xmlschema.XMLSchemaTree;
import sellerio.datasourcemanager.manager.xmlschema.XMLSchemaTreeBuilderDialog;
import sellerio.querybuilder.designer.QueryMain;

/**
 * Registers itself on both browse buttons, OK, Cancel, all three text fields and the format and
 * verify checkboxes, so every user event lands in actionPerformed or itemStateChanged.
 */
public class XMLNodeDialog extends JDialog implements ActionListener,ItemListener {
    private JTextField baseField, xmlLocField, dtdLocField;
    private JCheckBox  isQBFormat, verifyCheckBox, refreshSchemaCheckBox;
    private JButton    browseXMLButton, browseDTDButton, okButton, cancelButton ;
    /**
     * Only one of fileChooser and browseDialog is used per browse, chosen in loadFile by the
     * ServerMessage flags.
     */
    private JFileChooser fileChooser;
    private BrowseDialog browseDialog;
    private DefaultMutableTreeNode parent;//for duplicated node name check at top level
    private XMLFileNode node;
    private XMLFileNode oldNode;//the node's values when the dialog opened, put back on cancel
    private Manager manager;
    /**
     * Set to true only on the successful OK or Enter paths that close the dialog; cancel sets it
     * back to false.
     */
    private boolean isModified=false;
    /**
     * Passed as the format version to every DTDUtil.writeDTDTreeFile call in this dialog.
     */
    public static final int VERSION = 2;
    /**
     * A null node means a new data source is being added; otherwise the given node is edited in
     * place.
     */
    public XMLNodeDialog(Manager manager,
    			DefaultMutableTreeNode parent, XMLFileNode node) {
        super(manager, LanguageEncoder.getText("Setup XML File..."), true);
        this.manager = manager;
        this.parent = parent;
        this.node = node;
        // The snapshot is taken before init, so it holds the node's values before any edits, and
        // it is null when adding, which tells cancel there is nothing to restore.
        this.oldNode = node == null ? null : (XMLFileNode) node.clone();
        init();
        // Runs after init because pack needs the components to exist before the dialog can be
        // sized and centred.
        setPosition();
    }
    private void setPosition() {
        // Packing first gives the dialog its real size, so centring relative to the owner uses
        // that size.
        pack();
        this.setLocationRelativeTo(getParent());
    }
    private void init() {
        this.setBackground(Color.lightGray);

        JPanel p0 = new JPanel(new GridLayout(3,1,5,5));
        JPanel p1 = new JPanel(new GridLayout(3,1,5,5));
        JPanel p2 = new JPanel(new GridLayout(3,1,5,5));
        p0.add(new JLabel(LanguageEncoder.getText("Name:") + " "));
        p0.add(new JLabel(LanguageEncoder.getText("XML Instance File:")+ " "));
        p0.add(new JLabel(LanguageEncoder.getText("DTD/XML Schema File:")+ " "));

        p1.add(baseField = new JTextField(25));
        p1.add(xmlLocField = new JTextField(25));
        p1.add(dtdLocField = new JTextField(25));

        p2.add(new JLabel(""));
        p2.add(browseXMLButton = new JButton(LanguageEncoder.getText("Browse XML...")));
        p2.add(browseDTDButton = new JButton(LanguageEncoder.getText("Browse DTD/XSD...")));
        browseXMLButton.addActionListener(this);
        browseDTDButton.addActionListener(this);
        baseField.addActionListener(this);
        xmlLocField.addActionListener(this);
        dtdLocField.addActionListener(this);

        // The Refresh Schema box exists only for a node that already has a tree file; otherwise
        // refreshSchemaCheckBox stays null, which enableButtons and needRefreshSchema both check
        // before using it.
        int numCheckboxes = newNode()? 2: 3;
        JPanel groupPanel1 = new JPanel(new GridLayout(1,numCheckboxes,5,5));
        groupPanel1.add(isQBFormat = new JCheckBox(LanguageEncoder.getText("Sellerio Format")));
        groupPanel1.add(verifyCheckBox= new JCheckBox(LanguageEncoder.getText("Verify XML Against DTD/XML Schema")));
        if (!newNode()) {
        	groupPanel1.add(refreshSchemaCheckBox= new JCheckBox(LanguageEncoder.getText("Refresh Schema")));            
        }
        isQBFormat.addItemListener(this);
        verifyCheckBox.addItemListener(this);

        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        p.add("West", p0);p.add("Center", p1);
        p.add("East", p2);p.add("South", groupPanel1);

	okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
        cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);

        JPanel p5 = new JPanel();
        p5.setLayout(new FlowLayout(FlowLayout.RIGHT));
        p5.add(okButton);
        p5.add(cancelButton);

        JPanel contentPane = (JPanel)this.getContentPane();
        contentPane.setBorder(new TitledBorder(LanguageEncoder.getText("Data Source Information")));
        contentPane.add("Center", p);
        contentPane.add("South", p5);
        pack();
        // Values are filled in last so that every field and checkbox already exists.
        setValues();
    }
    private void setValues(){
        if (node != null) {
            XMLFileNode xmlNode = node;
            baseField.setText(xmlNode.getName());
            xmlLocField.setText(xmlNode.getFile());
            isQBFormat.setSelected(xmlNode.isQBFormat());
            verifyCheckBox.setSelected(xmlNode.isVerify());
            // For Sellerio format the DTD field is cleared and disabled. enableButtons then keeps
            // its enabled state in step with the checkbox.
            if (!isQBFormat.isSelected() && xmlNode.getDTD() != null) {
                dtdLocField.setText(xmlNode.getDTD());
            } else {
            	dtdLocField.setText("");
            	dtdLocField.setEnabled(false);
            }
        } else {
        	// When adding, both path fields start at the manager's current data source XML
        	// directory, so the first browse opens there.
        	xmlLocField.setText(manager.getDataSourceXMLDir());
        	dtdLocField.setText(manager.getDataSourceXMLDir());
        }
        enableButtons();
    }

    /**
     * Returns the chosen path, or null when the local file chooser is cancelled or has no
     * selection. The start directory comes from the XML field even when a DTD or XSD is being
     * browsed. For example, "C:\data\orders.xml" becomes "C:/data/orders.xml" and starts in
     * "C:/data", but only if FileInfo reports that directory as existing. Otherwise it falls back
     * to the manager's directory.
     */
    private String loadFile(String[] ext) {    
        String xmlFileName = xmlLocField.getText().trim();
        String xmlDir = null;
        if (xmlFileName != null && !xmlFileName.equals("") && xmlFileName.toUpperCase().endsWith(".XML")) {
        	// on windows the delimiter might be backslash,
        	// still need to replace it.
        	xmlFileName = xmlFileName.replace('\\', '/');
        	int index = xmlFileName.lastIndexOf('/');
        	if (index != -1) {
        		xmlDir = xmlFileName.substring(0, index);
        		try {
        			// Any exception from the directory check is treated like a missing directory,
        			// so browsing still opens at the manager's default.
        			if (xmlDir != null && !new FileInfo(xmlDir).isDirectory()) {
        				xmlDir = null;
        			}
        		} catch (Exception e) {
        			xmlDir = null;
        		}
        	}
        }
        if (xmlDir == null) {
        	xmlDir = manager.getDataSourceXMLDir();
        }
        // The server-side BrowseDialog is used when useServer is set or when not behind a load
        // balancer; the local JFileChooser is used only when neither holds.
        if (ServerMessage.useServer || !ServerMessage.isLoadBalancer){
            browseDialog = BrowseDialog.create(manager, xmlDir, ext);
            browseDialog.setVisible(true);
            // In this path the browsed directory is stored on the manager before the selection is
            // returned, whether or not a file was picked.
            manager.setDataSourceXMLDir(browseDialog.getCurrentDirectory());
            return browseDialog.getSelectedFile();
        }
        else{
            fileChooser = new JFileChooser(LanguageEncoder.getText("Select file"));
            ExtensionFilter fileFilter = new ExtensionFilter(ext);
            fileChooser.addChoosableFileFilter(fileFilter);
            fileChooser.setCurrentDirectory(new File(xmlDir));
            int result = fileChooser.showDialog(manager, null);
            if (result != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile() == null) return null;
            // Here the directory is remembered only after the user approves a selection.
            manager.setDataSourceXMLDir(fileChooser.getCurrentDirectory().getAbsolutePath());
            return fileChooser.getSelectedFile().getAbsolutePath();
        }
    }
    boolean isModified() { 
        return this.isModified;
    }
    /**
     * Both checkbox listeners land here, so toggling either box re-applies the enabled and visible
     * rules below.
     */
    public void itemStateChanged(ItemEvent e){ enableButtons(); }
    /**
     * Ticking Sellerio Format disables the DTD field and its browse button and hides the verify
     * and refresh boxes; unticking it restores all of them.
     */
    private void enableButtons(){
        browseDTDButton.setEnabled(!isQBFormat.isSelected());
        dtdLocField.setEnabled(!isQBFormat.isSelected());
        verifyCheckBox.setVisible(!isQBFormat.isSelected());
        if (this.refreshSchemaCheckBox != null)
        	refreshSchemaCheckBox.setVisible(!isQBFormat.isSelected());
    }

    /**
     * After OK this is the node that was edited, or the new node that was created and added to
     * parent; after cancel it is the original argument.
     */
    XMLFileNode getNode() { return node; }
    
    /**
     * Returns null when no external file is given; otherwise it returns whatever verify() reports,
     * and actionPerformed treats any non-null result as a warning. The type is picked from the
     * suffix. For example, "orders.xsd" uppercases to "ORDERS.XSD" and gives type 1. A name ending
     * in neither DTD nor XSD keeps type 0.
     */
    private String doVerify(String xmlFile, String externalFile) {
    	String msg = null;
        if (externalFile != null && !externalFile.equals("")) {
            // 0 = DTD, 1 = XML Schema
            int type = 0;
            if (externalFile.toUpperCase().endsWith("DTD"))
            	type = 0;
            else if (externalFile.toUpperCase().endsWith("XSD"))
            	type = 1;
            XMLVerifier verifier = null;
            verifier = new XMLVerifier(xmlFile, type, externalFile);
            msg = verifier.verify();
        }
        return msg;
    }

    public void actionPerformed(ActionEvent e){
    	// Both paths are read and trimmed once, before the event source is checked, and are reused
    	// by every branch below.
    	String xmlname = xmlLocField.getText().trim();
    	String dtdname = dtdLocField.getText().trim();
	String msg = null;

        if(e.getSource() == browseXMLButton){
            String xmFileName = this.loadFile(new String[]{"XML", "XBRL"}); 
            if (xmFileName != null) {
		xmlLocField.setText(xmFileName);
	    }
	    return;
        }
        if(e.getSource() == browseDTDButton){
	    String dtdFileName = this.loadFile(new String[]{"DTD", "XSD"});
	    if (dtdFileName != null) {
            	dtdLocField.setText(dtdFileName);
	    }
	    return;
	}
	// No return follows cancel, but a Cancel event matches none of the OK sources below, so the
	// handler simply ends.
	if (e.getSource()==cancelButton) {
	    cancel();
	}

	// Enter in any text field takes the same validation and save path as OK. The later blocks test
	// for okButton only, so Enter skips the Sellerio delete prompt, verification and tree
	// building, and saves just the field values.
	if (e.getSource() == okButton
		|| e.getSource() == this.xmlLocField
		|| e.getSource() == this.dtdLocField
		|| e.getSource() == this.baseField) {
            String nodeName = baseField.getText().trim();
            if (nodeName== null || nodeName.trim().equals("")){
                msg = LanguageEncoder.getText("Please enter data source name");
            } else {
        	// The duplicate check runs only when adding or when the name changed, so keeping the
        	// same name on an edit does not clash with itself.
        	if ((node == null || 
        		!nodeName.equals(node.getUserObject().toString()))
        	&& manager.managerPane.isChildNode(parent, nodeName)){
                    msg = nodeName + " " + LanguageEncoder.getText("already exists!");
                }
	    }
	    // Later checks overwrite msg, so only the last failing one is reported. For example, an
	    // empty name together with an empty XML path shows only the XML message.
	    if (xmlname== null || xmlname.equals("")){
	        msg = LanguageEncoder.getText("Please input a XML Instance file name");
	    } else if (dtdname==null || dtdname.equals("")){
		if (!this.isQBFormat.isSelected()) {
	            msg = LanguageEncoder.getText("Please input a DTD/XML Schema file name");
	        }
            };

	    // The existence checks run before any collected message is shown. When isFileExisted
	    // returns false the handler returns at once, without the error dialog and with the dialog
	    // still open.
	    if (!xmlname.equals("") && 
		!OverWriteDialog.isFileExisted(this.manager, xmlname))
	    	return;

	    if (dtdname!=null && !dtdname.equals("") &&
	    	!isQBFormat.isSelected()) {
		if (!OverWriteDialog.isFileExisted(this.manager, dtdname))
		    return;
	    }
	    if (msg != null) {
		new JMessageDialog(this.manager, LanguageEncoder.getText("Error"), msg);
		return;
	    }

	    // Read before the node is changed, because it depends only on the checkbox state.
	    boolean refreshSchema = this.needRefreshSchema();

            XMLFileNode xmlNode = node;
            boolean newNode = false;
            if (xmlNode==null) {
                newNode = true;
                xmlNode = new XMLFileNode(nodeName);
            } else {
                // Fields are written onto the existing node before any confirmation. A later
                // cancel puts the node's earlier values back.
                xmlNode.setUserObject(nodeName);
            }
            // These setters change the shared node at once, so a later return that leaves the
            // dialog open keeps the new values on it.
            xmlNode.setFile(xmlname);
            xmlNode.setQBFormat(isQBFormat.isSelected());
            xmlNode.setVerify(verifyCheckBox.isSelected());
            // Sellerio format never keeps a DTD or the verify flag, whatever the checkboxes
            // showed.
            if (isQBFormat.isSelected()) {
                xmlNode.setDTD(null);
                xmlNode.setVerify(false);
            } else {
		xmlNode.setDTD(dtdname);
	    }

	    // Sellerio-format OK path: it never verifies and never opens a tree builder.
	    if (e.getSource()==okButton && xmlNode.isQBFormat()) {
		if (xmlNode.getChildCount() > 0) {
		    String message = LanguageEncoder.getText("This will delete any XML queries under this node. Are you sure you want to proceed?");
		    JDialog dlg = new JDialog();
		    // 2 = yes/no dialog; responses 4 = yes, 5 = no
		    JMessageDialog w = new JMessageDialog(dlg, LanguageEncoder.getText("Delete XML Query Warning"), message, 2);
		    int response =w.getResponse();
		    // Responses other than yes (4) or no (5) keep the children and carry on saving.
		    if (response == 4) {
			xmlNode.removeAllChildren();
		    } else if (response == 5) {
			this.cancel();
			return;
		    }
		}	    
		// Switching to Sellerio format deletes the old tree file and clears its name. The node
		// then counts as new again the next time it is edited.
		if (xmlNode.getDTDTreeFileName() != null 
	    	  && !xmlNode.getDTDTreeFileName().equals("")) {
		    DeleteFile deleteFile = new DeleteFile(node.getDTDTreeFileName());
		    deleteFile.delete();
		}
		// Cleared even when there was no file, so newNode() treats this node as new on its next
		// edit.
		xmlNode.setDTDTreeFileName(null);
		if (newNode)
		    parent.add(xmlNode);
		this.node = xmlNode;
		isModified = true;
		setVisible(false);
		dispose();
		return;
	    }
	    // Non-Sellerio OK path: optional verification first, then a tree builder chosen by
	    // newNode() and the refresh flag.
	    if (e.getSource() == okButton && !xmlNode.isQBFormat()) {
		if (verifyCheckBox.isSelected()) {
	    	    msg = this.doVerify(xmlname, dtdname);
	            if (msg != null) {
			msg = msg + LanguageEncoder.getText("\n\nPress Ignore to proceed or Quit to quit the process.\nPlease modify the XML file or the DTD/XSD file later.");
			// 8 = ignore/quit dialog; response 7 = quit
	    		JMessageDialog w = new JMessageDialog(this, LanguageEncoder.getText("XML Verification Warning"), msg, 8);
			int response =w.getResponse();
			// Only Quit (7) abandons the edit through cancel; any other response proceeds despite
			// the verification message.
			if (response == 7) {
		    	    this.cancel();
			    return;
			}
		    }
		}	
                // The choice uses the tree file of the dialog's own node, so an add always takes
                // this branch. The suffix is compared in upper case. For example, "shop.dtd" takes
                // the DTD branch, and a name ending in neither .dtd nor .xsd builds no tree but
                // still saves.
                if(newNode()) {
		    if (dtdname.toUpperCase().endsWith(".DTD")) {
			// A false result stops here. On a DTD parse failure cancel has already closed the
			// dialog; on an XSD failure an error is shown and the dialog stays open.
			if (! this.openTreeWindowForNewDTD(dtdname, nodeName, xmlNode)) {
			    return;
			}
		    } else if (dtdname.toUpperCase().endsWith(".XSD"))
			if (! this.openTreeWindowForNewXMLSchema(dtdname, nodeName, xmlNode)) {
			    return;
			}
                } else if (refreshSchema) {
		    boolean ok = false;
		    if (dtdname.toUpperCase().endsWith(".DTD")) {
			ok = openTreeWindowForMergedDTD(dtdname, nodeName, xmlNode);
			if (!ok) {
			    return;
			}
		    } else if (dtdname.toUpperCase().endsWith(".XSD")) {
			ok = openTreeWindowForMergedXMLSchema(dtdname, nodeName, xmlNode);
			if (!ok) {
			    return;
			}
		    }
	    	} else {
		    if (node.getDTDTreeFileName().toUpperCase().endsWith(".DDT")) {
			openTreeWindowForExistingDTD();
		    } else if (node.getDTDTreeFileName().toUpperCase().endsWith(".XST")) {
			if (!openTreeWindowForExistingXMLSchema()) {
			    return;
			}
		    }
		}
	    }
	    // Commit for the non-Sellerio and Enter paths; a new node joins parent only here or on the
	    // Sellerio path, never on an earlier return.
	    if(newNode)
		parent.add(xmlNode);
	    this.node = xmlNode;
	    isModified = true;
	    setVisible(false);
	    dispose();
	}
    }

    /**
     * Cancel clears isModified, so callers reading isModified() see no change, and puts back the
     * values an existing node had when the dialog opened. It also closes the manager's pending edit
     * or add state.
     */
    private void cancel() {
	isModified = false;
	// The name, file, DTD, format and verify values are put back from the snapshot; oldNode is
	// null when adding, so a new node is left as it was.
	if (oldNode != null) {
	    node.setUserObject(oldNode.getUserObject());
	    node.setFile(oldNode.getFile());
	    node.setDTD(oldNode.getDTD());
	    node.setQBFormat(oldNode.isQBFormat());
	    node.setVerify(oldNode.isVerify());
	}
        setVisible(false);
	// Runs on every cancel, whether the dialog was adding or editing.
	manager.managerPane.closeEditOrAddNode();
        dispose();
    }
    /**
     * Parses the DTD file; any failure prints the trace, cancels the whole dialog and returns
     * false. On success it hands the parsed tree to the overload below.
     */
    private boolean openTreeWindowForNewDTD(String dtdname, String nodeName, XMLFileNode xmlNode) {
	DTD dtdTree = null;
	try {
	    dtdTree = DTDUtil.getDTDFromParser(dtdname);
	} catch (ParseException pe) {
	    pe.printStackTrace();
	    this.cancel();
	    return false;
	} catch (Exception ec) {
	    ec.printStackTrace();
	    this.cancel();
	    return false;
	}
	openTreeWindowForNewDTD(dtdTree, nodeName, xmlNode);
	return true;
    }
    /**
     * A null tree does nothing. The .ddt name is built from the data source location, whose last
     * path part must contain .xml. For example, "/ds/sources.xml" with the node "My Orders" gives
     * "sources_My_Orders.ddt", then "sources_My_Orders_0.ddt", "_1" and so on while earlier names
     * exist in QUERYDIR.
     */
    private void openTreeWindowForNewDTD(DTD dtdTree, String nodeName, XMLFileNode xmlNode) {
        //1. open the tree window/ add/delete elements,attributes
        if(dtdTree!=null) {
            String newFileName = "";
	    String fileprefix = this.manager.managerPane.dataSourceLoc;
	    // 47 and 92 are the character codes for '/' and '\', so these two steps strip the
	    // directory part under either separator.
	    fileprefix = fileprefix.substring(fileprefix.lastIndexOf(47)+1);
	    fileprefix = fileprefix.substring(fileprefix.lastIndexOf(92)+1);
	    fileprefix = fileprefix.substring(0, fileprefix.toUpperCase().indexOf(".XML"));
            newFileName = fileprefix + "_"+nodeName;
            newFileName = newFileName.replace(' ', '_');
            String tmp=newFileName;
            int    ct=0;
            try {
            while(new FileInfo(QueryMain.QUERYDIR+newFileName+".ddt").exists()) {
                newFileName=tmp+"_"+ct++;
            }
            String ddtFileName=QueryMain.QUERYDIR+newFileName+".ddt";
	    // The unedited tree is written before the builder opens, so the file exists even if the
	    // builder closes unchanged; it is rewritten only when the builder reports changes.
	    DTDUtil.writeDTDTreeFile(dtdTree, ddtFileName, XMLNodeDialog.VERSION);
            xmlNode.setDTDTreeFileName(ddtFileName);

	    DTDTreeBuilderDialog dtdBuilderDialog
			= new DTDTreeBuilderDialog(this, parent, node, dtdTree);
	    dtdBuilderDialog.setVisible(true);
            if(dtdBuilderDialog.isModified()){
		DTDUtil.writeDTDTreeFile(dtdBuilderDialog.getDTD(), ddtFileName, XMLNodeDialog.VERSION);
            }
            } catch(IOException ex) {
                ex.printStackTrace();
                new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.toString());
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * If the current tree file is not a .ddt, the refresh needs a confirmation and then builds a
     * fresh DTD tree. Answering no (5) returns false with the dialog still open. Otherwise the old
     * tree and the parsed DTD are both turned into trees, merged, and written to a new .ddt name.
     */
    private boolean openTreeWindowForMergedDTD(String dtdname, String nodeName, XMLFileNode xmlNode) {
	if (!this.node.getDTDTreeFileName().toUpperCase().endsWith(".DDT")) {
	    String message = LanguageEncoder.getText("You have chosen to refresh the Schema.  This will replace the previous modified Schema and its changed attributes (elements data types).  Are you sure you want to proceed?");
	    JDialog dlg = new JDialog();
	    JMessageDialog w = new JMessageDialog(dlg, LanguageEncoder.getText("Replace modified Schema Warning"), message, 2);
	    int response =w.getResponse();
	    if (response == 5) {
		return false;
	    }
	    return this.openTreeWindowForNewDTD(dtdname, nodeName, xmlNode);
	}

	//1. read the previous DTD tree into defaultmutabletreenode
	String dtdTreeLoc = this.node.getDTDTreeFileName();
	// Reading the old tree sits outside the try, so a failure here propagates out of
	// actionPerformed.
	DTD orgDTD = DTDUtil.readDTD(dtdTreeLoc);
	DTDElement orgRootElt = orgDTD.getRootElement();
	DefaultMutableTreeNode orgRoot = new DefaultDataSourceNode(orgRootElt);
	orgRoot = DTDUtil.buildTree(orgRootElt, 
			                orgDTD.getElements(),
					orgRoot, true);
	//2. read the DTD file into defaultmutabletreenode
	DTD newDTD = null;
	try {
	    newDTD = DTDUtil.getDTDFromParser(dtdname);
	    DTDElement newRootElt = newDTD.getRootElement();
	    DefaultMutableTreeNode newRoot = new DefaultDataSourceNode(newRootElt);
	    newRoot = DTDUtil.buildTree(newRootElt, 
	               			newDTD.getElements(),
	  	     			newRoot, true);
	    //3. compare and merge the two trees
	    this.merge(newRoot, orgRoot);
	} catch (ParseException pe) {
	    pe.printStackTrace();
	    this.cancel();
	    return false;
	} catch (Exception ec) {
	    ec.printStackTrace();
	    this.cancel();
	    return false;
	}

	//4. display the new tree in swing
	openTreeWindowForNewDTD(newDTD, nodeName, xmlNode);
	return true;
    }
    /**
     * Returns false without changing anything when the two nodes' user objects differ: by
     * equalsWOFormat for DTD elements and attributes, and by type and toString for schema wrappers
     * and other objects. On a match it merges the old object into the new one. Each new child is
     * then paired with the first old child that matches. For example, new [a, b] against old [b,
     * c]: a matches neither, and b merges with the old b. Callers ignore the result.
     */
    private boolean merge(DefaultMutableTreeNode newNode,
			  DefaultMutableTreeNode orgNode) {
	Object newUserObj = newNode.getUserObject();
	Object orgUserObj = orgNode.getUserObject();
	if (newUserObj instanceof DTDElement) {
	    if (!((DTDElement) newUserObj).equalsWOFormat(orgUserObj))
		return false;
	    ((DTDElement) newUserObj).merge(orgUserObj);
	} else if (newUserObj instanceof DTDAttribute) {
	    if (!((DTDAttribute) newUserObj).equalsWOFormat(orgUserObj))
		return false;
	    ((DTDAttribute) newUserObj).merge(orgUserObj);
	} else if (newUserObj instanceof XSObjectWrapper) {
	    if (!(orgUserObj instanceof XSObjectWrapper))
		return false;
	    if (!newUserObj.toString().equals(orgUserObj.toString()))
		return false;
	    ((XSObjectWrapper) newUserObj).merge(orgUserObj);
	} else {
	    if (!newUserObj.toString().equals(orgUserObj.toString()))
		return false;
	}

	for (int i = 0; i < newNode.getChildCount(); i ++) {
	    DefaultMutableTreeNode newChild = (DefaultMutableTreeNode) newNode.getChildAt(i);
	    for (int j = 0; j < orgNode.getChildCount(); j ++) {
		DefaultMutableTreeNode orgChild = (DefaultMutableTreeNode) orgNode.getChildAt(j);
		boolean isSame = merge(newChild, orgChild);
		if (isSame) 
		    break;
	    }
	}
	return true;
    }
    /**
     * Opens the builder on the existing .ddt file and writes the tree back over that same file
     * only if the builder reports changes; a write failure is shown in an error dialog.
     */
    private void openTreeWindowForExistingDTD() {
	//1. open the previous DTD
	String dtdTreeLoc = this.node.getDTDTreeFileName();
	DTDTreeBuilderDialog dtdBuilderDialog
		     = new DTDTreeBuilderDialog(this, parent, node, dtdTreeLoc);
	dtdBuilderDialog.setVisible(true);
	if(dtdBuilderDialog.isModified()){
	    try {
		DTDUtil.writeDTDTreeFile(dtdBuilderDialog.getDTD(), dtdTreeLoc, XMLNodeDialog.VERSION);
	    } catch (Exception ex) {
		new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.toString());
	    }
	}
    }

    /**
     * Returns false when loading, building or saving throws, which makes actionPerformed return
     * with the dialog open.
     */
    private boolean openTreeWindowForExistingXMLSchema() {
	try {
		String xsdTreeLoc = this.node.getDTDTreeFileName();
		XMLSchemaTreeBuilderDialog builderDialog = new XMLSchemaTreeBuilderDialog(this, xsdTreeLoc);
		builderDialog.setVisible(true);
		if (builderDialog.isModified()){
			builderDialog.save(xsdTreeLoc);
		}
		return true;
	} catch (Exception ex) {
		ex.printStackTrace();
		new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.toString());
		return false;
	}
    }
    /**
     * Same naming rule as the .ddt files, with an .xst suffix. For example, "sources_Feed.xst"
     * becomes "sources_Feed_0.xst" if the first name is taken.
     */
    private String createXSTFileName(String nodeName) throws Exception {
	String newFileName = "";
	String fileprefix = this.manager.managerPane.dataSourceLoc;
	fileprefix = fileprefix.substring(fileprefix.lastIndexOf(47)+1);
	fileprefix = fileprefix.substring(fileprefix.lastIndexOf(92)+1);
	fileprefix = fileprefix.substring(0, fileprefix.toUpperCase().indexOf(".XML"));
	newFileName = fileprefix + "_"+nodeName;
	newFileName = newFileName.replace(' ', '_');
	String tmp=newFileName;
        int ct=0;
	while(new FileInfo(QueryMain.QUERYDIR+newFileName+".xst").exists()) {
    	    newFileName=tmp+"_"+ct++;
	}
	return QueryMain.QUERYDIR+newFileName+".xst";
    }
    /**
     * The builder is given the schema, the node's XML file location and the target file. The file
     * is saved only when the builder reports changes, and its name is then recorded on the node.
     * Any exception shows an error and returns false.
     */
    private boolean openTreeWindowForNewXMLSchema(String schemaname, String nodeName, XMLFileNode xmlNode) {
	try {
		String xstFileName = this.createXSTFileName(nodeName);	
		XMLSchemaTreeBuilderDialog builderDialog = new XMLSchemaTreeBuilderDialog(this,
						schemaname, xmlNode.fileLocation, xstFileName);
		builderDialog.setVisible(true);
		if (builderDialog.isModified()){
			builderDialog.save(xstFileName);
		}
		xmlNode.setDTDTreeFileName(xstFileName);
		return true;
	} catch (Exception ex) {
		ex.printStackTrace();
		new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.toString());
		return false;
	}
    }
    /**
     * A non-.xst tree asks for confirmation and then builds a new schema tree, while an unreadable
     * old .xst falls back to building a new one. Otherwise the merged tree is saved over the
     * node's current file before the existing-schema builder opens, so the user edits the merged
     * result.
     */
    private boolean openTreeWindowForMergedXMLSchema(String schemaname, String nodeName, XMLFileNode xmlNode) {
	//1. read the previous XML Schema tree into defaultmutabletreenode
	if (!this.node.getDTDTreeFileName().toUpperCase().endsWith(".XST")) {
	    String message = LanguageEncoder.getText("You have chosen to refresh the Schema.  This will replace the previous modified Schema and its changed attributes (elements data types).  Are you sure you want to proceed?");
	    JDialog dlg = new JDialog();
	    JMessageDialog w = new JMessageDialog(dlg, LanguageEncoder.getText("Replace modified Schema Warning"), message, 2);
	    int response =w.getResponse();
	    if (response == 5) {
		return false;
	    }
	    return this.openTreeWindowForNewXMLSchema(schemaname, nodeName, xmlNode);
	}
	DefaultMutableTreeNode orgRoot = null; 
	DefaultMutableTreeNode newRoot = null; 
	try {
        	String xsdTreeLoc = this.node.getDTDTreeFileName();
        	XMLSchemaTree schemaTree = XMLSchemaTree.load(xsdTreeLoc);
        	orgRoot = (DefaultMutableTreeNode) schemaTree.getModel().getRoot();
	} catch (Exception ex) {
	    return this.openTreeWindowForNewXMLSchema(schemaname, nodeName, xmlNode);
	}

	//2. read the XML Schema file into defaultmutabletreenode
	try {
        	XMLSchemaTree schemaTree = new XMLSchemaTree(schemaname, xmlNode.fileLocation);
		newRoot = (DefaultMutableTreeNode) schemaTree.getModel().getRoot();
	
		//3. compare and merge the two trees
		this.merge(newRoot, orgRoot);
	
		//4. save the merged tree over the node's tree file and display it in swing
		schemaTree.save(this.node.getDTDTreeFileName(), XMLSchemaTreeBuilderDialog.VERSION);
		return this.openTreeWindowForExistingXMLSchema();
	} catch (Exception ex) {
		ex.printStackTrace();
		new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.toString());
		return false;
	}
    }

    /**
     * A node counts as new when it has no schema tree file yet. This covers an existing
     * Sellerio-format node, since that path clears the tree file name.
     */
    private boolean newNode() {
    	return this.node == null || this.node.getDTDTreeFileName() == null
	    || this.node.getDTDTreeFileName().trim().equals("");
    }

    /**
     * True only for a non-Sellerio node that already has a tree file, shown by the checkbox
     * existing, and only when Refresh Schema is ticked.
     */
    private boolean needRefreshSchema() {
    	if (!isQBFormat.isSelected()
	     && this.refreshSchemaCheckBox != null
	     && this.refreshSchemaCheckBox.isSelected())
	    return true;
	return false;
    }
}

package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.SOAPUtil;
import sellerio.common.util.internal.soap.SimpleSOAPDefinition;

/**
 * Dialog box used to create/modify SOAP connections in Manager.
 */
public class SOAPDialog extends JDialog implements ActionListener {
    // UI controls
    JTextField nameField;
    JTextField wsdlUriField;
    JButton okButton, cancelButton, testButton;
    //Data source configuration tree node
    DefaultMutableTreeNode parent;
    // the starting SOAP data source or null
    SOAPDataSourceNode node;
    // the parent frame
    Manager manager;
    // did the user press OK
    boolean isModified = false;

    /**
     * Constructor.
     * @param f parent for the dialog
     * @param parent the parent node in the tree in which the new data source should be added
     * @param node SOAP node being edited or null for New SOAP data source.
     */
    public SOAPDialog(Manager f, DefaultMutableTreeNode parent, SOAPDataSourceNode node) {
        // The third argument makes the dialog modal, so the constructor's caller blocks on
        // setVisible(true) until OK or Cancel hides it.
        super(f, LanguageEncoder.getText("Setup SOAP service..."), true);
        manager = f;
        this.parent = parent;
        this.node = node;
        init();
        setPosition();
    }

    /**
     * positions the dialog over the parent frame.
     */
    private void setPosition() {
        // The dialog is packed again here so the position is worked out from its final size.
        pack();
        setLocationRelativeTo(getParent());
    }

    /**
     * initialize the components, lay them in.
     */
    private void init() {
        setBackground(Color.lightGray);
        JPanel upperPanel = new JPanel();
        upperPanel.setLayout(new BorderLayout());
        upperPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Data Source Information")));

        //Step1: Create preliminary panels for placing various components
        JPanel p1 = new JPanel();
        JPanel labelPanel = new JPanel(new GridLayout(2, 1,5,5)); //two component rows
        JPanel textPanel = new JPanel(new GridLayout(2, 1,5,5)); //contains info for above components

        //Step2: add components
        labelPanel.add(new JLabel(LanguageEncoder.getText("Name :") + ' '));
        labelPanel.add(new JLabel(LanguageEncoder.getText("WSDL file URI:") + ' '));
        textPanel.add(nameField = new JTextField(40));
        textPanel.add(wsdlUriField = new JTextField(40));
        nameField.addActionListener(this);
        wsdlUriField.addActionListener(this);

        //Step3: add components to panels
        p1.setLayout(new BorderLayout());
        p1.add("West", labelPanel);
        p1.add("Center", textPanel);
        upperPanel.add("North", p1);
        okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
        cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);
        testButton = new JButton(LanguageEncoder.getText("Test"));
        testButton.addActionListener(this);

        //Step4: add the panels containing various buttons to the dialog
        JPanel lowerPanel = new JPanel();
        lowerPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        lowerPanel.add(okButton);
        lowerPanel.add(cancelButton);
        lowerPanel.add(testButton);
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.add("Center", upperPanel);
        contentPane.add("South", lowerPanel);
        // pack the layout
        pack();
        // initialize values in this dialog
        setValues();
    }

    /**
     * if this dialog is editing an existing data source set the initial values.
     */
    void setValues() {
        //edit node differs from add node as it fills in the current name and WSDL URI
        if (this.node != null) {
            // Only an existing node fills the fields; for a new data source both fields start
            // empty.
            nameField.setText(node.getName());
            wsdlUriField.setText(node.getWsdlURI());
        }
    }

    /**
     *
     * @return true if the node was modified.
     */
    public boolean isModified() {
        return this.isModified;
    }

    /**
     *
     * @return the configuration tree node which was edited or created.
     */
    public SOAPDataSourceNode getNode() {
        return node;
    }

    /**
     * called when the user pressed cancel.
     */
    private void cancel() {
        this.isModified = false;
        setVisible(false);
        // Only Cancel calls closeEditOrAddNode; the OK path hides and disposes without it.
        manager.managerPane.closeEditOrAddNode();
        this.dispose();
    }

    /**
     * takes care of the actions performed when a button is clicked.
     * @param e the action event
     */
    public void actionPerformed(ActionEvent e) {
        String msg = null;
        // Pressing Enter in either text field is handled the same as OK.
        if (e.getSource() == okButton || e.getSource() == nameField || e.getSource() == wsdlUriField) {

            String nodeName = nameField.getText().trim();
            // The text is already trimmed, so a name made only of spaces counts as empty.
            if ((nodeName == null) || (nodeName.trim().equals(""))) {
                msg = LanguageEncoder.getText("Please enter data source name!");
            }

            //verify this is not a name already in use
            else if ((node == null || !nodeName.equals(node.getUserObject().toString()))
                    && manager.managerPane.isChildNode(parent, nodeName))
                msg = nodeName + ' ' + LanguageEncoder.getText("already exists!");

            // Returning here keeps the dialog open so the user can correct the name.
            if (msg != null) {
                new JMessageDialog(this.manager, LanguageEncoder.getText("Error"), msg);
                return;
            }

            //create a new node and add it to the tree
            if (node == null) {
                // A new node is attached under parent only after the name checks pass, so a
                // rejected name leaves the tree unchanged.
                node = new SOAPDataSourceNode(nodeName);
                parent.add(node);
            } else {
                // When editing, the tree node is reused and only its label changes, which keeps
                // its place under parent.
                node.setUserObject(nodeName);
            }

            //setup the rest of the node
            node.setWsdlURI(wsdlUriField.getText().trim());

            // we have updated the SOAP data source node
            isModified = true;

            setVisible(false);
            this.dispose();
        } else if (e.getSource() == cancelButton) {
            cancel();
        } else if (e.getSource() == testButton) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // Test only parses the WSDL; it never changes the node, and isModified stays as it
                // was.
                SimpleSOAPDefinition def = SOAPUtil.parseWSDL(wsdlUriField.getText().trim());
                // A WSDL that parses but has no supported service is reported through the same
                // failure message as a parse exception.
                if (!def.hasServices()) {
                    throw new Exception(LanguageEncoder.getText("The WSDL does not contain any supported SOAP service."));
                }
            } catch (Exception ex) {
                 // The wait cursor is reset on both the failure and the success path before a
                 // message dialog is shown.
                 setCursor(Cursor.getDefaultCursor());
                 new JMessageDialog(this, "Info", LanguageEncoder.getText("WSDL file parsing failed because of the following exception:") + '\n' + ex.getLocalizedMessage());
                 return;
            } 
            setCursor(Cursor.getDefaultCursor());
            new JMessageDialog(this, "Info", LanguageEncoder.getText("The WSDL was parsed successfully."));
        }
    }
}

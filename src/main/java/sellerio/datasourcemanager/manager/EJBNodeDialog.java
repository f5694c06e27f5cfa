/*
 * Modal dialog that collects a display name, JNDI lookup name, home and remote interface names for
 * an EJBNode, imports the home interface's finder methods, and lets the user set a value for each
 * method parameter. The constructor takes the node's environment and builds the widgets in init.
 * setValues then either fills them from an existing node or leaves an empty form where only Import
 * works. Import fills three tables keyed by method name (parameter types, return type, parameter
 * values), by reflection on a locally loaded home class or by asking the server, and stores them
 * on the node. The method and parameter lists then drive the type and value fields, Set Value
 * writes an edited value back into the value table, and Ok adds the node under the parent tree
 * node.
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
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.EJBUtil;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * An object of this class represents an EJB configuration dialog.
 */

public class EJBNodeDialog extends JDialog implements ActionListener,
                                                            ItemListener,
                                                            ListSelectionListener
{
  /**
   * The JNDI, home and remote fields become read-only once a node has been loaded or imported;
   * only the display name stays editable.
   */
  JTextField baseField, jndiText, homeText, remoteText;
  JButton okButton, cancelButton, importButton, configButton;

  /**
   * Set when an import succeeds or Ok is accepted; the caller reads it through isModified after
   * the modal dialog closes.
   */
  private boolean isModified = false;
  /**
   * Tree node that Ok adds the EJB node to, and whose children are checked for duplicate names.
   */
  DefaultMutableTreeNode parent;
  /**
   * Null for a new entry until Import creates one; getNode hands back whatever is here when the
   * dialog closes.
   */
  EJBNode node;
  Manager manager;

  JList methodList, paramList;
  JTextField valueField, typeField;
  JButton saveButton;

  /**
   * methods holds the finder names shown in methodList. paramTable maps a method name to its
   * Class[] of parameter types, retTable to its return Class, and valueTable to an Object[] of
   * current values with one slot per parameter type.
   */
  String[] methods;
  Hashtable paramTable, retTable, valueTable;
  /**
   * Scratch fields reused while importing and by Set Value.
   */
  Class[] paramTypes = null;
  Object[] values = null;

  Color notEditable = Color.lightGray;

  /**
   * Starts as the node's environment and is replaced when the Environment dialog is confirmed.
   */
  Hashtable environment = null;


  public EJBNodeDialog(Manager manager,
                       DefaultMutableTreeNode parent,
                       EJBNode node)
  {
    // The final true makes the dialog modal, so showing it blocks the caller until Ok or Cancel
    // hides it.
    super(manager,  LanguageEncoder.getText("Setup EJB component...."), true);
    this.manager = manager;
    this.parent = parent;
    this.node = node;

    if (node != null)
      environment = node.getEnvironment();

    // node must be assigned before init, because init ends by calling setValues(node); setPosition
    // comes last so pack measures the finished components.
    init();
    setPosition();
  }


  /**
   * Update text fields to the ejb node's values. If the node
   * is null, leave them blank
   */
  void setValues(EJBNode node)
  {
    // Existing node: Import is hidden, the descriptive fields are locked, and the three tables are
    // taken from the node so Set Value edits the node's method data.
    if (node != null) {
      importButton.setEnabled(false);
      importButton.setVisible(false);
      configButton.setEnabled(true);
      baseField.setText(node.getName());
      jndiText.setText(node.getJNDIName());
      homeText.setText(node.getHomeName());
      remoteText.setText(node.getRemoteName());

      jndiText.setEditable(false);
      homeText.setEditable(false);
      remoteText.setEditable(false);
      jndiText.setBackground(notEditable);
      homeText.setBackground(notEditable);
      remoteText.setBackground(notEditable);

      paramTable = node.getParamTable();
      retTable = node.getRetTable();
      valueTable = node.getValueTable();

      methodList.setListData(node.getMethods());
      // Restores the earlier choice; index 0 fills the type and value fields for the first
      // parameter, matching the row setParamList selects.
      if (node.getSelectedMethod() != null) {
        methodList.setSelectedValue(node.getSelectedMethod(), true);
        setParamList(node.getSelectedMethod());
        setTypeField(node.getSelectedMethod(), 0);
        setValueField(node.getSelectedMethod(), 0);
      }
    }
    else { // this is an empty node
      // Empty node: only Import is usable; Ok, Set Value and Environment wait until an import
      // succeeds.
      okButton.setEnabled(false);
      saveButton.setEnabled(false);
      valueField.setEditable(false);
      importButton.setEnabled(true);
      configButton.setEnabled(false);
    }
  }


  /**
   * Returns true if any information entered or selected by users has
   * been modified
   */
  boolean isModified()
  {
    return isModified;
  }


  /**
   * Implementation of the java.awt.event.ItemListener interface
   */
  public void itemStateChanged(ItemEvent e)
  {
    enableButtons();
  }


  private void enableButtons()
  {
  }


  /**
   * Returns the possibly modified EJBNode
   */
  EJBNode getNode()
  {
    return node;
  }


  /**
   * Implementation of the javax.swing.event.ListSelectionListener interface
   */
  public void valueChanged(ListSelectionEvent e)
  {
    Object source = e.getSource();
    if (source == methodList) {
      String methodName = getSelectedMethod();
      if (methodName != null) {
        setParamList(methodName);
        setTypeField(methodName, 0);
        setValueField(methodName, 0);
      }
      // Records the current choice on the node, including null when the method selection is
      // cleared.
      node.setSelectedMethod(methodName);
    }
    else if (source == paramList) {
      String methodName = getSelectedMethod();
      String paramName = getSelectedParam();
      if (methodName != null && paramName != null) {
        // The row index in paramList equals the array index, because setParamList builds one row
        // per entry of the types array in order.
        setTypeField(methodName, paramList.getSelectedIndex());
        setValueField(methodName, paramList.getSelectedIndex());
      }
    }
  }


  public String getSelectedMethod()
  {
    // An index of -1 means nothing is selected, which callers treat as null.
    if (methodList.getSelectedIndex() > -1)
      return (String) methodList.getSelectedValue();
    else
      return null;
  }


  public String getSelectedParam()
  {
    if (paramList.getSelectedIndex() > -1)
      return (String) paramList.getSelectedValue();
    else
      return null;
  }


  /**
   * Rows are positional labels, param1 to paramN, since only Class types are stored; a method with
   * two parameters shows param1 and param2. A method with no types entry leaves the list as it
   * was.
   */
  private void setParamList(String method)
  {
    Class[] paramTypes = (Class[])paramTable.get(method);
    if (paramTypes != null) {
      String[] params = new String[paramTypes.length];
      int ct = 1;
      for (int i = 0; i < params.length; i++) {
        params[i] = "param" + ct;
        ct++;
      }
      paramList.setListData(params);
      // Selecting the first row fires valueChanged for paramList, which refreshes the type and
      // value fields.
      if (params.length > 0)
        paramList.setSelectedIndex(0);
    }
  }


  private void setTypeField(String methodName, int index)
  {
    // An index past the array or a null entry clears the field; for a method with no parameters,
    // index 0 gives empty text.
    Class[] types = (Class[])paramTable.get(methodName);
    if (types != null &&
        types.length > index &&
        types[index] != null)
      typeField.setText(types[index].getName());
    else
      typeField.setText("");
  }


  private void setValueField(String methodName, int index)
  {
    // Shows the stored value's toString, or empty text when there is no value at that index.
    Object[] value = (Object[])valueTable.get(methodName);
    if (value != null &&
        value.length > index &&
        value[index] != null)
      valueField.setText(value[index].toString());
    else
      valueField.setText("");
  }


  /**
   * Keeps methods whose name starts with "find" except findByPrimaryKey, in input order; findAll,
   * findByPrimaryKey and create give just findAll.
   */
  private Method[] getValidFindMethods(Method[] homeMethods)
  {
    // only find method names are valid
    Vector temp = new Vector();
    for (int i = 0; i < homeMethods.length; i++) {
      if (homeMethods[i].getName().startsWith("find") &&
          !homeMethods[i].getName().equals("findByPrimaryKey"))
        temp.addElement(homeMethods[i]);
    }
    Method[] methods = new Method[temp.size()];
    for (int i = 0; i < methods.length; i++)
      methods[i] = (Method)temp.elementAt(i);
    return methods;
  }


  /**
   * Names keep the order of the Method array, so list row i matches method i.
   */
  private String[] getMethods(Method[] validFindMethods)
  {
    String[] methods = new String[validFindMethods.length];
    for (int i = 0; i < validFindMethods.length; i++)
      methods[i] = validFindMethods[i].getName();
    return methods;
  }


  /**
   * Implementation of the java.awt.event.ActionListener interface
   */
  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();

    if (source == importButton) { // "Import"
      // Check name, jndiText, homeName, and remoteName
      String msg = null;
      String nodeName = baseField.getText().trim();
      // Checks run in order (name, remote, JNDI, home, then duplicate name) and only the first
      // failure is reported; the duplicate check is skipped when an existing node keeps its
      // current name.
      if (nodeName != null && !nodeName.trim().equals("")) {
        if (remoteText.getText().trim().equals(""))
          msg = LanguageEncoder.getText("Please enter the remote interface name!");
        else if (jndiText.getText().trim().equals(""))
          msg = LanguageEncoder.getText("Please enter the jndi lookup name!");
        else if (homeText.getText().trim().equals(""))
          msg = LanguageEncoder.getText("Please enter the home interface name!");
        else if (node == null || !nodeName.equals(node.getUserObject().toString())) {
          if (manager.managerPane.isChildNode(parent, nodeName))
            msg = nodeName + " " + LanguageEncoder.getText("already exists!");
        }
      }
      else
        msg = LanguageEncoder.getText("Please enter data source name");

      // On a validation error the message is shown and the dialog stays open with its state
      // unchanged.
      if (msg != null) {
        new JMessageDialog(manager, LanguageEncoder.getText("Error"), msg);
        return;
      }

      // Import the methods
      EJBNode _node_ = node;
      // A new node is created only when none exists; otherwise the existing node is renamed in
      // place.
      if (_node_== null)
        _node_ = new EJBNode(nodeName);
      else
        _node_.setUserObject(nodeName);
      _node_.setJNDIName(jndiText.getText().trim());
      _node_.setHomeName(homeText.getText().trim());
      _node_.setRemoteName(remoteText.getText().trim());
      try {
        // Fresh tables, so methods from an earlier import cannot linger.
        paramTable = new Hashtable();
        retTable = new Hashtable();
        valueTable = new Hashtable();

        if (!ServerMessage.useServer) {
          // Local mode loads the home interface by name in this JVM; getDeclaredMethods returns
          // only methods the interface itself declares, not inherited ones.
          Class homeClass = Class.forName(_node_.getHomeName());
          Method[] homeMethods =
            getValidFindMethods(homeClass.getDeclaredMethods());
          methods = getMethods(homeMethods);
          methodList.setListData(methods);

          // Tables are keyed by method name, so of several overloads with the same name the last
          // one processed wins; each parameter gets a default from getInputValue with a null
          // input.
          for (Method homeMethod : homeMethods) {
            String methodName = homeMethod.getName();
            paramTypes = homeMethod.getParameterTypes();
            paramTable.put(methodName, paramTypes);

            Class returnType = homeMethod.getReturnType();
            retTable.put(methodName, returnType);

            values = new Object[paramTypes.length];
            for (int j = 0; j < paramTypes.length; j++) {
              String name = paramTypes[j].getName();
              values[j] = EJBUtil.getInputValue(name, null);
            }
            valueTable.put(methodName, values);
          }
        }
        else {
          IConnection socket = null;
          ByteArrayOutputStream byteStream = null;
          DataOutputStream dataOut = null;
          try {
            // Server mode sends a request code and the home interface name as one buffered body,
            // with the content length set before writing.
            socket = ServerMessage.createConnection();
            byteStream = new ByteArrayOutputStream(50);
            dataOut = new DataOutputStream(byteStream);

            // request code for importing the home interface methods
            dataOut.writeShort(32418);
            IOUtil.writeString(dataOut, _node_.getHomeName());
            byte[] array = byteStream.toByteArray();
            socket.setContentLength(array.length);
            socket.getOutputStream().write(array);
            socket.getOutputStream().flush();

            DataInputStream dataIn = new DataInputStream(socket.getInputStream());
            // Reply layout: an int status, where nonzero is followed by error text, then a method
            // count, and per method its name, parameter count, each parameter type name and the
            // return type name.
            int code = dataIn.readInt();
            if (code != 0)
              throw new IOException(IOUtil.getErrorString(code) + IOUtil.readString(dataIn, true));
            int methodCt = dataIn.readInt();
            methods = new String[methodCt];

            for (int i = 0; i < methodCt; i++) {
              methods[i] = IOUtil.readString(dataIn, true);
              int paramSize = dataIn.readInt();
              paramTypes = new Class[paramSize];
              for (int k = 0; k < paramSize; k++) {
                paramTypes[k] = EJBUtil.mapTypeToClass(IOUtil.readString(dataIn, true));
              }
              paramTable.put(methods[i], paramTypes);
              retTable.put(methods[i], EJBUtil.mapTypeToClass(IOUtil.readString(dataIn, true)));
              values = new Object[paramTypes.length];
              for (int j = 0; j < paramTypes.length; j++) {
                String name = paramTypes[j].getName();
                values[j] = EJBUtil.getInputValue(name, null);
              }
              valueTable.put(methods[i], values);
            }
            methodList.setListData(methods);
          }
          catch (Exception ex) {
            // The connection is closed on failure and the exception rethrown; the outer catch
            // shows Exceptions, while an Error propagates out of actionPerformed.
            try { socket.close(); } catch (Exception ignored) {}
            throw ex;
          }
          catch (Error err) {
            try { socket.close(); } catch (Exception ignored) {}
            throw err;
          }
        }
        // Reached only if loading succeeded; any exception jumps to the message below and skips
        // these setters and the state change that follows.
        _node_.setMethods(methods);
        _node_.setParamTable(paramTable);
        _node_.setRetTable(retTable);
        _node_.setValueTable(valueTable);
      }
      catch (Exception ex) {
        new JMessageDialog(manager, LanguageEncoder.getText("Error"), ex.toString());
        return;
      }

      // From here the dialog behaves like one opened on an existing node: Import off, Ok, Set
      // Value and Environment on, descriptive fields locked.
      node = _node_;
      importButton.setEnabled(false);
      okButton.setEnabled(true);
      saveButton.setEnabled(true);
      configButton.setEnabled(true);
      valueField.setEditable(true);
      jndiText.setEditable(false);
      homeText.setEditable(false);
      remoteText.setEditable(false);
      jndiText.setBackground(notEditable);
      homeText.setBackground(notEditable);
      remoteText.setBackground(notEditable);
      isModified = true;
    }
    else if ((!importButton.isEnabled() && source == baseField) ||
             source == okButton) { // "Ok"
      String nodeName = baseField.getText().trim();
      String msg = null;
      // Requires a nonblank name and an imported node, and rejects a rename that matches another
      // child of parent.
      if (nodeName != null && !nodeName.trim().equals("")) {
        if (node == null)
          msg = LanguageEncoder.getText("This is not an valid EJB Node");
        else if (!nodeName.equals(node.getUserObject().toString())) {
          if (manager.managerPane.isChildNode(parent, nodeName))
            msg = nodeName + " " + LanguageEncoder.getText("already exists!");
        }
      }
      else
        msg = LanguageEncoder.getText("Please enter data source name");

      if (msg != null) {
        new JMessageDialog(manager,
                           LanguageEncoder.getText("Error"),
                           msg);
        return;
      }

      node.setUserObject(nodeName);
      // DefaultMutableTreeNode.add detaches the node from any current parent and appends it, so an
      // existing child is moved to the last position.
      parent.add(node);
      isModified = true;
      setVisible(false);
      dispose();
    }
    else if (source == cancelButton) { // "Cancel"
      setVisible(false);
      // The manager pane is told the edit was abandoned before the dialog is disposed.
      manager.managerPane.closeEditOrAddNode();
      dispose();
    }
    else if (source == saveButton) { // "Set Value"
      // Set Value converts the text with getInputValue for the selected parameter's type name and
      // stores it in that method's value array at the selected row.
      String methodName = getSelectedMethod();
      if (methodName != null) {
        String paramName = getSelectedParam();
        if (paramName != null) {
          int selectedIndex = paramList.getSelectedIndex();
          Object[] paramVal = (Object[])valueTable.get(methodName);
          paramTypes= (Class[])paramTable.get(methodName);
          String name = paramTypes[selectedIndex].getName();
          paramVal[selectedIndex] =
            EJBUtil.getInputValue(name, valueField.getText());
          valueTable.put(methodName, paramVal);
        }
      }
      // The table is written back to the node even when nothing was selected.
      node.setSelectedMethod(methodName);
      node.setValueTable(valueTable);
    }
    else if (source == configButton) { // Set properties
      // The environment dialog is modal, so setVisible blocks until it closes; only its Ok sets
      // isModified, and only then is the environment replaced.
      EJBPropertyDialog pDialog =
        new EJBPropertyDialog(manager, parent, node);
      pDialog.setVisible(true);
      if (pDialog.isModified()) {
        environment = pDialog.getEnvironment();
        node.setEnvironment(environment);
      }
    }
  }


  private void init()
  {
    JPanel basePanel = new JPanel();
    basePanel.setBorder(new TitledBorder(LanguageEncoder.getText("Please type in entity bean information:")));
    basePanel.setLayout(new BorderLayout());

    baseField = new JTextField("", 25);
    jndiText = new JTextField("", 25);
    homeText = new JTextField("", 25);
    remoteText = new JTextField("", 25);

    // Two matching four-row grids keep each label on the same row as its field.
    JPanel mainPanelWest = new JPanel(new GridLayout(4, 1, 5, 5));
    JPanel mainPanelCenter = new JPanel(new GridLayout(4, 1, 5, 5));
    mainPanelWest.add(new JLabel(LanguageEncoder.getText("Display Name :") + " "));
    mainPanelCenter.add(baseField);
    mainPanelWest.add(new JLabel(LanguageEncoder.getText("JNDI Lookup Name :") + " "));
    mainPanelCenter.add(jndiText);
    mainPanelWest.add(new JLabel(LanguageEncoder.getText("Home Interface Name :") + " "));
    mainPanelCenter.add(homeText);
    mainPanelWest.add(new JLabel(LanguageEncoder.getText("Remote Interface Name :") + " "));
    mainPanelCenter.add(remoteText);

    // Pressing Enter in the display name field reaches actionPerformed with baseField as source.
    baseField.addActionListener(this);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    okButton = new JButton(LanguageEncoder.getText("Ok"));
    okButton.addActionListener(this);
    cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
    cancelButton.addActionListener(this);
    importButton = new JButton(LanguageEncoder.getText("Import"));
    importButton.addActionListener(this);
    configButton = new JButton(LanguageEncoder.getText("Environment"));
    configButton.addActionListener(this);

    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    buttonPanel.add(importButton);
    buttonPanel.add(configButton);

    basePanel.add("West", mainPanelWest);
    basePanel.add("Center", mainPanelCenter);
    basePanel.add("South", buttonPanel);

    JPanel beanPanel = new JPanel();
    beanPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Please specify the method properties of this entity bean:")));
    beanPanel.setLayout(new BorderLayout());

    JPanel infoPanel = new JPanel();
    infoPanel.setLayout(new GridLayout(1, 2, 5, 5));

    JScrollPane methodListPane = new JScrollPane();
    methodListPane.setBorder(new TitledBorder(LanguageEncoder.getText("List of Methods")));
    methodList = new JList();
    methodList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    methodList.clearSelection();
    // Selection changes drive the parameter list and the type and value fields through
    // valueChanged.
    methodList.addListSelectionListener(this);
    methodListPane.getViewport().add(methodList);

    JScrollPane paramListPane = new JScrollPane();
    paramListPane.setBorder(new TitledBorder(LanguageEncoder.getText("Parameter List")));
    paramList = new JList();
    paramList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    paramList.clearSelection();
    paramList.addListSelectionListener(this);
    paramListPane.getViewport().add(paramList);

    infoPanel.add(methodListPane);
    infoPanel.add(paramListPane);

    JPanel typePanel = new JPanel();
    typePanel.setLayout(new FlowLayout());
    typeField = new JTextField("", 25);
    typeField.setEditable(false);
    // The type field is display-only and is filled from paramTable.
    typeField.setBackground(notEditable);
    typePanel.add(new JLabel(LanguageEncoder.getText("Parameter Type :") + " "));
    typePanel.add(typeField);

    JPanel valuePanel = new JPanel();
    valuePanel.setLayout(new FlowLayout());
    valueField = new JTextField("", 25);
    saveButton = new JButton(LanguageEncoder.getText("Set Value"));
    saveButton.addActionListener(this);
    valuePanel.add(valueField);
    valuePanel.add(saveButton);

    JPanel paramValuePanel = new JPanel();
    paramValuePanel.setLayout(new BorderLayout());
    paramValuePanel.setBorder(new TitledBorder(LanguageEncoder.getText("Please enter the parameter value")));
    paramValuePanel.add("North", typePanel);
    paramValuePanel.add("Center", valuePanel);

    beanPanel.add("North", infoPanel);
    beanPanel.add("Center", paramValuePanel);

    JPanel contentPane = (JPanel)getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add("North", basePanel);
    contentPane.add("Center", beanPanel);

    // Runs last because it reads and enables the widgets built above.
    setValues(node);
  }


  /**
   * This method sets the size of this dialog to fit the components
   * contained and positions the dialog relative to its parent.
   */
  private void setPosition()
  {
    pack();
    setLocationRelativeTo(getParent());
  }
}

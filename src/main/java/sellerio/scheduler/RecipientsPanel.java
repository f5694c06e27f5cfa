/*
 * Builds the recipients step of a scheduling dialog: a 100-row, one-column email address table, an
 * optional tree of parameter sets, and, for eligible reports, an option to burst by emailing to
 * the values of a report text column. When a parameter tree exists, each set's address list is
 * kept in paramAddrTable under the set name and swapped in and out of the table as the tree
 * selection changes. The constructor ends by calling preSetValues, which loads state from the
 * ScheduleObject; pressing OK or Done calls setValues, which writes that state back. Back, cancel,
 * the next step and the summary are handled by the owning PackageDialog.
 */
package sellerio.scheduler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import sellerio.common.swing.listeners.MousePopUpAdapter;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;

public class RecipientsPanel extends JPanel implements ActionListener, ItemListener, ListSelectionListener, TreeSelectionListener
{ private JButton ok, cancel, back, done;
  /**
   * Present only when init builds the burst options panel, so each use outside init is guarded by
   * a null check or by the same eligibility condition.
   */
  private JCheckBox emailUsingColumn;
  private Scheduler parent;
  private boolean isCancel = false;
  private boolean isBack = false;
  private JTable addressTable;
  private DefaultTableModel model;
  private JButton addUserBut, removeUserBut;
  private JComboBox toAddressColumn;
  /**
   * Two-element array from getReportColumns: index 0 holds the text column names shown in
   * toAddressColumn, index 1 holds their colInfo indexes as an int[] in the same order.
   */
  private Object[] columnNames;
  private ScheduleObject schObj;
  private boolean isChart = false;
  /**
   * True while preSetValues runs, so itemStateChanged ignores the events fired by setting the
   * controls programmatically.
   */
  private boolean init = false;
  private Report report;
  private PackageDialog packageDialog;
  private JTree tree;
  /**
   * Name of the parameter set whose addresses are in the table right now; stays null for reports
   * without parameter sets.
   */
  private String selectedParamSet;
  /**
   * Maps a parameter set name to its String[] of addresses; null unless the schedule has parameter
   * sets.
   */
  private Hashtable paramAddrTable;
  private PopupMenuForAddressTable popupMenu;

  /**
   * Fixed row count of the address table; deletions append a blank row, so the count stays at this
   * value.
   */
  private static int ADDR_SIZE = 100;

  /**
   * Charts get no Report and no column list, so report and columnNames stay null, and every later
   * use of report is guarded by an isChart check.
   */
  public RecipientsPanel(Scheduler parent, PackageDialog packageDialog, ScheduleObject schObj)
  { this.parent = parent;
    this.schObj = schObj;
    this.packageDialog = packageDialog;
    this.isChart = schObj.isChart();
    if (!isChart)
    { report = ScheduleObject.createReport(schObj.getReportLocation(), null);
      columnNames = getReportColumns(report);
    }
    init();
  }

  void init()
  { JPanel contentPane = this;
    contentPane.setLayout(new BorderLayout());
    JPanel infoPanel = null;
    // Column bursting is offered only for non-chart reports whose type is neither 0 nor 4, whose
    // source data is 1, and whose break column passes isNotBreakOnParameterizedColumn; setValues
    // and collectRecipientEmailAddresses repeat this test.
    if (!schObj.isChart() && (report.getReportType() != 0) 
       && (report.getReportType() != 4)
       && (report.getOriginalSourceData() == 1
       || report.sourceData == 1) && isNotBreakOnParameterizedColumn(report))
    { infoPanel = new JPanel(new BorderLayout());
      JPanel infoPanel1 = new JPanel();
      infoPanel1.setBorder(new TitledBorder(LanguageEncoder.getText("Burst Report Options:")));
      infoPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));
      emailUsingColumn = new JCheckBox(LanguageEncoder.getText("Email Using Report Column values"), false);
      emailUsingColumn.addItemListener(this);
      toAddressColumn = new JComboBox((Object[])columnNames[0]);
      toAddressColumn.setEnabled(false);
      infoPanel1.add("West", emailUsingColumn);
      infoPanel1.add("Center", toAddressColumn);
      infoPanel.add("Center", infoPanel1);
    }

    Vector paramList = schObj.getParamList();
    JPanel paramPanel = null;
    if (paramList != null && paramList.size()>0)
    { paramAddrTable = new Hashtable();
      paramPanel = new JPanel();
      paramPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Parameter Sets")));
      paramPanel.setLayout(new BorderLayout());
      DefaultMutableTreeNode root = new DefaultMutableTreeNode("ROOT");
      for (int i=0;i<paramList.size();i++)
      { Object[] obj = (Object[])paramList.elementAt(i);
        // The last element of each parameter list entry is the set name and becomes the tree node;
        // the earlier elements are added as its children.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(obj[obj.length-1]);
        for (int j=0; j<obj.length-1; j++)
        { node.add(new DefaultMutableTreeNode(obj[j]));
        }
        // Matches setSelectionRow(0) below, so the first set's addresses are the ones loaded into
        // the table.
        if (i==0) 
        { selectedParamSet = (String)obj[obj.length-1];
        }
        root.add(node);
      }
      tree = new JTree(root);
      tree.setRootVisible(false);
      // Selecting before the listener is added means valueChanged does not fire during
      // construction.
      tree.setSelectionRow(0);
      tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      tree.addTreeSelectionListener(this);
      JScrollPane sPane = new JScrollPane(tree);
      paramPanel.add("Center", sPane);
    }

    JPanel addressPanel = new JPanel();
    addressPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Recipients Email Address:")));
    addressPanel.setLayout(new BorderLayout());
    addressTable = new JTable(model = new DefaultTableModel(new String[]{"Address"}, ADDR_SIZE));

    addressTable.getTableHeader().setVisible(false);
    popupMenu = new PopupMenuForAddressTable(packageDialog, this);
    TextRenderer renderer = new TextRenderer(this);
    addressTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    addressTable.setShowGrid(false);
    JScrollPane scroller = new JScrollPane();
    scroller.getViewport().add(addressTable);
    scroller.getViewport().setBackground(addressTable.getBackground());
    scroller.setBackground(addressTable.getBackground());
    // The popup also opens over empty viewport space below the table rows, which gets no events
    // from the table itself.
    scroller.addMouseListener(new MousePopUpAdapter()
    { 
      public void showPopup( MouseEvent e )
      { if (model == null)
          return;
        popupMenu.addMenu();
        popupMenu.show((JComponent)e.getSource(), e.getX(), e.getY());
      }
    });
    addressPanel.add("Center", scroller);

    JPanel addButPanel = new JPanel(new GridLayout(1, 2, 10, 10));
    addUserBut = new JButton(LanguageEncoder.getText("Previous Emails"));
    removeUserBut = new JButton(LanguageEncoder.getText("Remove"));
    addButPanel.add(addUserBut);
    addButPanel.add(removeUserBut);
    addUserBut.addActionListener(this);
    removeUserBut.addActionListener(this);
    addressPanel.add("South", addButPanel);

    JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 10, 10));
    back = new JButton(LanguageEncoder.getText("Back"));
    ok = new JButton(LanguageEncoder.getText("OK"));
    cancel = new JButton(LanguageEncoder.getText("Cancel"));
    done = new JButton(LanguageEncoder.getText("Done"));
    buttonPanel.add(back);
    // In edit mode, Done takes the place of OK; both run the same save path in actionPerformed.
    if (packageDialog.inEditMode())
      buttonPanel.add(done);
    else 
      buttonPanel.add(ok);
    buttonPanel.add(cancel);
    back.addActionListener(this);
    ok.addActionListener(this);
    cancel.addActionListener(this);
    done.addActionListener(this);

    JPanel mainPanel = new JPanel(new BorderLayout());
    if (infoPanel != null)
    { mainPanel.add("North", infoPanel);
    }

    mainPanel.add("Center", addressPanel);

    if (paramPanel != null)
    { mainPanel.add("West", paramPanel);
    }

    contentPane.add("Center", mainPanel);
    contentPane.add("South", buttonPanel);
    // preSetValues fills the controls from the schedule; itemStateChanged(null) then only commits
    // any cell edit, because a null event skips the enabling logic.
    preSetValues(schObj);
    itemStateChanged(null);

    addressTable.addMouseListener(new MousePopUpAdapter()
    { 
      public void showPopup( MouseEvent e )
      { popupMenu.addMenu();
        popupMenu.show((JComponent)e.getSource(), e.getX(), e.getY());
      }
    });
  }

  JTable getAddressTable()
  { return addressTable;
  }

  String getSelectedParamSetName()
  { return selectedParamSet;
  }

  boolean isParamReport()
  { return tree!=null;
  }

  /**
   * Gives every parameter set the addresses currently in the table.
   */
  void copyToOtherParamSet()
  { 
    copyToOtherParamSet(getAddresses());
  }

  /**
   * Every set name is mapped to the same array object, so all sets share one array until one of
   * them is replaced.
   */
  void copyToOtherParamSet(Object[] addrs)
  { if (paramAddrTable==null) return;

    Vector paramList = schObj.getParamList();
    for (int i=0; i<paramList.size(); i++)
    { Object[] obj = (Object[])paramList.elementAt(i);
      paramAddrTable.put(obj[obj.length-1], addrs);
    }
  }

  void copyAddresses(String[] addrs)
  {
    copyToOtherParamSet(addrs);
    setAddresses(addrs);
  }

  /**
   * Commits an in-progress cell edit so getAddresses sees the typed text; exceptions are ignored,
   * for example when no editor is active.
   */
  void stopEditing()
  { if (addressTable==null) return;

    int row = addressTable.getSelectedRow();
    if (row<0) return;

    try
    { addressTable.getCellEditor(row,0).stopCellEditing();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Stores the table's addresses under the previously selected set before loading the newly
   * selected one, so switching sets keeps edits.
   */
  public void valueChanged(TreeSelectionEvent e) 
  { 
    stopEditing();
    TreePath path = e.getPath();
    if (selectedParamSet!=null)
    { paramAddrTable.put(selectedParamSet, getAddresses());
    }
    if (path == null || path.getPathCount()<1)
      return;

    // Element 0 of the path is the hidden root, so element 1 is always the set node, even when one
    // of its child nodes was clicked.
    selectedParamSet = path.getPath()[1].toString();
    String[] addr = (String[])paramAddrTable.get(selectedParamSet);
    setAddresses(addr);
  }

  /**
   * Writes addr into the top rows and blanks the rest; a null addr clears the whole table.
   */
  void setAddresses(String[] addr)
  { int i=0;
    if (addr!=null)
    { for (i=0; i<addr.length; i++)
      { model.setValueAt(addr[i], i, 0);
      }
    }
    for (; i<model.getRowCount(); i++)
    { model.setValueAt("", i, 0);
    }
    ((DefaultTableModel)addressTable.getModel()).fireTableDataChanged();
    addressTable.clearSelection();
  }

  /**
   * Collects the non-blank rows in order, dropping exact duplicates; rows "a", "", "b", "a" give
   * {"a", "b"}.
   */
  String[] getAddresses()
  { Vector list = new Vector();
    String address;
    for (int i=0; i<model.getRowCount(); i++)
    { address = (String)model.getValueAt(i,0);
      if (address!=null && !address.trim().equals("") && !list.contains(address))
      { list.add(address);
      }
    }

    String[] addresses = new String[list.size()];
    for (int i=0; i<addresses.length; i++)
    { addresses[i] = (String)list.elementAt(i);
    }
    return addresses;
  }

  /**
   * Puts addr into the first blank row; it returns early if addr is already in an earlier row, and
   * if neither case occurs before the end, nothing is stored.
   */
  void insertAddress(String addr)
  { int i=0;
    String address;
    if (addr!=null)
    { for (i=0; i<model.getRowCount(); i++)
      { // put into the first empty slot
        address = (String)model.getValueAt(i,0);
        if (address==null || address.trim().equals(""))
        { model.setValueAt(addr, i, 0);
          return;
        }
        if (addr.equals(address)) 
        { return;
        }
      }
    }
    ((DefaultTableModel)addressTable.getModel()).fireTableDataChanged();
    addressTable.clearSelection();
  }

  void deleteAddresses()
  { if (addressTable.getSelectedRow()<0)
    { String msg = LanguageEncoder.getText("Please select an address first!");
      new JMessageDialog(packageDialog,"Delete Address",msg); 
      return; 
    }
    deleteAddresses(selectedParamSet, addressTable.getSelectedRows());
  }

  /**
   * Removes rows either from the table, for no parameter sets or the current set, or from another
   * set's stored array.
   */
  void deleteAddresses(String delParamSet, int[] delRows)
  { if (delParamSet==null) // non-parameterized
    { for (int i=delRows.length-1; i>=0; i--)
      { model.removeRow(delRows[i]);
        // A blank row is appended for each removal so the table keeps ADDR_SIZE rows.
        model.addRow(new String[]{""});
      }
      schObj.setToAddresses(getAddresses());
    }
    else if (delParamSet.equals(selectedParamSet))
    { for (int i=delRows.length-1; i>=0; i--)
      { model.removeRow(delRows[i]);
        model.addRow(new String[]{""});
        paramAddrTable.put(selectedParamSet, getAddresses());
      }
    }
    else
    { // build a new array without the deleted rows
      // Expects delRows in ascending order; for addr {a0, a1, a2, a3} and delRows {1, 3}, skipped
      // advances at i=1 and i=3, giving {a0, a2}.
      String[] addr = (String[])paramAddrTable.get(delParamSet);
      String[] newAddr = new String[addr.length-delRows.length];
      int skipped=0, newIndex=0;
      for (int i=0; i<addr.length; i++)
      { if (skipped<delRows.length && i==delRows[skipped])
        { skipped++;
          continue;
        }
        newAddr[newIndex++] = addr[i];
      }
      paramAddrTable.put(delParamSet, newAddr);
    }
  }

  boolean isExportToMultiPages(ScheduleObject schObj)
  { int rptType = schObj.getReportType();
    return ((rptType == 4) &&
            schObj.isExportToMultiPages());
  }

  /**
   * Loads the column choice, the bursting mode and the addresses from schObj while init suppresses
   * item events.
   */
  void preSetValues(ScheduleObject schObj)
  { init = true;
    if (schObj == null) return;

    // Finds the combo entry whose colInfo index equals the saved email column; if none matches,
    // the selection is left unchanged.
    if (columnNames!=null)
    { for (int i=0;i<((int[])columnNames[1]).length;i++)
      { if (((int[])columnNames[1])[i] == schObj.getEmailColumnIndex())
        { toAddressColumn.setSelectedIndex(i);
          break;
        }
      }
    }
    if (emailUsingColumn!=null)
    { emailUsingColumn.setSelected((schObj.getBurstReport() == ScheduleObject.ALLBURSTING));
      toAddressColumn.setEnabled(emailUsingColumn.isSelected());
      addressTable.setEnabled(!emailUsingColumn.isSelected());
      if (tree!=null)
      { tree.setEnabled(!emailUsingColumn.isSelected());
      }
    }
    // When schObj reports type 4 with multi-page export, column bursting is forced off and cannot
    // be turned on.
    if (isExportToMultiPages(schObj) && emailUsingColumn!=null)
    { emailUsingColumn.setSelected(false);
      emailUsingColumn.setEnabled(false);
      toAddressColumn.setEnabled(false);
    }
    if (toAddressColumn!=null && emailUsingColumn.isSelected())
    { toAddressColumn.setEnabled(emailUsingColumn.isSelected());
    }

    // The stored per-set map replaces the empty one built in init, and only the current set's
    // addresses are shown; the others stay in the map.
    if (paramAddrTable!=null && selectedParamSet!=null)
    { paramAddrTable = schObj.getBurstEmail();
      if (paramAddrTable==null) paramAddrTable = new Hashtable();
      String[] addr = (String[])paramAddrTable.get(selectedParamSet);
      if (addr!=null)
        setAddresses(addr);
    }
    else
    { setAddresses(schObj.getToAddresses());
    }
    init = false;
  }

  /**
   * Ticking the column option enables the column chooser and disables manual entry in the table
   * and the tree; unticking reverses this.
   */
  public void itemStateChanged(ItemEvent e) 
  { if (init) return;
    stopEditing();

    if (e!=null && e.getItem() == emailUsingColumn)
    { toAddressColumn.setEnabled(emailUsingColumn.isSelected());
      addressTable.setEnabled(!emailUsingColumn.isSelected());
      if (tree!=null)
      { tree.setEnabled(!emailUsingColumn.isSelected());
      }
    } 
  }

  public void valueChanged(ListSelectionEvent e) 
  { 
  }

  boolean isCancel()
  { return isCancel;
  }

  boolean isBack()
  { return isBack;
  }

  /**
   * Clears all three delivery modes first, so only the chosen one survives: column bursting,
   * per-set addresses, or a single address list.
   */
  void setValues()
  { schObj.setBurstEmail(null);
    schObj.setBurstReport(ScheduleObject.NOBURSTING);
    schObj.setEmailColumnIndex(-1);
    schObj.setToAddresses(new String[0]);
    if (!schObj.isChart() && (report.getReportType() != 0) 
         && (report.getReportType() != 4)
         && (report.getOriginalSourceData() == 1 
         || report.sourceData == 1) && isNotBreakOnParameterizedColumn(report)
         && emailUsingColumn.isSelected())
    { if (toAddressColumn.getSelectedIndex() >= 0)
        schObj.setEmailColumnIndex(((int[])columnNames[1])[toAddressColumn.getSelectedIndex()]);
      schObj.setBurstReport(ScheduleObject.ALLBURSTING);
    }
    else if (paramAddrTable!=null)
    { if (selectedParamSet!=null)
      { paramAddrTable.put(selectedParamSet, getAddresses());
      }
      schObj.setBurstEmail(paramAddrTable);
    }
    else
    { schObj.setToAddresses(getAddresses());
    }
  }

  /**
   * Adds the manual recipients, lowercased and skipping ones already in vec, to vec and returns
   * vec; when column bursting applies, nothing is added.
   */
  Vector<String> collectRecipientEmailAddresses(Vector<String> vec)
  { if (schObj.isChart() || (report.getReportType() == 0) 
        || (report.getReportType() == 4) 
        || (report.getOriginalSourceData() != 1 
        && report.sourceData != 1) || !isNotBreakOnParameterizedColumn(report)
        || !emailUsingColumn.isSelected())
    { if (paramAddrTable!=null)
      { if (selectedParamSet!=null)
        { paramAddrTable.put(selectedParamSet, getAddresses());
        }
        String paramSetName;
        for (Enumeration e = paramAddrTable.keys(); e.hasMoreElements();)
        { paramSetName = (String)e.nextElement();
          String[] addresses = (String[])paramAddrTable.get(paramSetName);
          if (addresses == null) continue;
          for (int i = 0; i < addresses.length; i++)
          { if (!vec.contains(addresses[i].toLowerCase()))
               {
                vec.add(addresses[i].toLowerCase());
               }
          }
        }
      }
      else 
      { String[] addr = getAddresses();
        for (int i=0; i<addr.length; i++)
        { if (!vec.contains(addr[i].toLowerCase()))
            vec.add(addr[i].toLowerCase());
        }
      }
    }

    return vec;
  }


  void addToAddresses(Object[] newusers)
  { for (int x=0; x<newusers.length; x++)
    { String address = "";
      address = (String)newusers[x];
      insertAddress(address);
    } 
  }

  /**
   * Any cell edit is committed first, so setValues and deleteAddresses see the current text.
   */
  public void actionPerformed(ActionEvent e) 
  { stopEditing();
    Object target = e.getSource();
    isBack = false;
	  
    if (target == back)
    { isBack = true;
      packageDialog.showDeliveryOptionsPanel();
    }
    else if (target == cancel)
    { isCancel = true;
      packageDialog.setCancelled();
      packageDialog.setVisible(false);
      packageDialog.dispose();
    }
    else if (target == ok || target == done)
    { setValues();
      String msg = null;
      // An index of -1 after setValues means bursting was ticked but no column was chosen, for
      // example when the report has no text columns.
      if (emailUsingColumn != null &&
        emailUsingColumn.isSelected() &&
        schObj.getEmailColumnIndex() == -1)
      { msg = LanguageEncoder.getText("Please provide email information for report bursting");
      }

      if (msg != null)
      { new JMessageDialog(packageDialog, LanguageEncoder.getText("Warning"), msg);
        return;
      }

      isCancel = false;
      // In edit mode Done jumps to the summary; otherwise OK moves on to the next recipients
      // panel.
      if (target == done && packageDialog.inEditMode())
      { packageDialog.showSummaryDialog();
        return;
      }

      packageDialog.goToNextRecipientsPanel();
    }
    else if (target == addUserBut)
    { BrowseUserGroupDialog browse = new BrowseUserGroupDialog(parent, packageDialog, this);
      browse.setVisible(true);
   }
   else if (target == removeUserBut)
   { 
     deleteAddresses();
   }
  }


  /**
   * Returns the report's text columns as {names, colInfo indexes}, or null without a report.
   */
  private Object[] getReportColumns(Report report)
  { if (report!=null)
    { Vector names = new Vector();
      Vector indexes = new Vector();
      int count = 0;
      for (int i=0;i<report.colInfo.length;i++)
      {
        // A mapped column is kept when its source data type is named Varchar or String; an
        // unmapped column is kept when its own type is VARCHAR, and its formula name is listed
        // instead.
        if (report.colInfo[i].getMapping() > -1)
        {
          String datatype = DataType.getTypeName(report.colData[report.colInfo[i].getMapping()].getOriginalDataType());
          if (datatype.equals("Varchar") || datatype.equals("String"))
          {
            names.addElement(report.colInfo[i].getName());
            indexes.addElement(new Integer(i));
            count++;
          }
        }
        else if (report.colInfo[i].getDataType() == Types.VARCHAR)
        { names.addElement(report.colInfo[i].getFormulaName());
          indexes.addElement(new Integer(i));
          count++;
        }
      }
      Object[] nameArray = new Object[count];
      int[] colIndex = new int[count];
      for (int i=0;i<count;i++)
      { nameArray[i] = names.elementAt(i);
        colIndex[i] = ((Integer)indexes.elementAt(i)).intValue();
      }
      Object[] result = new Object[2];
      result[0] = nameArray;
      result[1] = colIndex;
      return result;
    }
    return null;
  }

  /**
   * Returns true when the report has no query file; otherwise it tests the first break column
   * against each query parameter.
   */
  boolean isNotBreakOnParameterizedColumn(Report report)
  { if (report.getQueryFileInfo() == null)
      return true;
    int mapping = report.breakColInfo[0].getMapping();
    Vector params = report.getQueryParameters();
    for (int i=0;i<params.size(); i++)
    { Parameter param = (Parameter)params.elementAt(i);
      // A parameter on the break column that also maps to the same column index makes bursting
      // unavailable.
      if (param.getColumnName().equals(report.colData[mapping].getName()))
      { if (param.getMapColIdx() == mapping)
          return false;
      }
      else
      { Vector values = report.colData[mapping].getDistinctValue();
        if (values == null || values.size() == 0)
          return false;
      }
    }
    return true;
  }

  /**
   * Draws address cells as striped labels and greys out rows that were cut from this panel.
   */
  private class TextRenderer extends JLabel implements TableCellRenderer
  {
    private Color mDefaultBackground = new Color(240,240,240);
    private RecipientsPanel recipientsPanel;

    public TextRenderer(RecipientsPanel recipientsPanel)
    { this.recipientsPanel = recipientsPanel;
      setHorizontalAlignment(LEFT); 
      setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, 
    boolean isSelected, boolean hasFocus, int row, int column)
    {
      // A throwaway text field provides the font and selection colours, so cells look like text
      // fields.
      JTextField label = new JTextField("TEMP");
      if ( value != null )
        setText(value.toString());
      else 
        setText("");

      setFont( label.getFont() );

      if (isSelected 
        && !table.isEditing())
      { setBackground( label.getSelectionColor()); 
        setForeground( label.getSelectedTextColor());
      }
      else
      { if (row%2 == 0) 
          setBackground(mDefaultBackground); 
        else 
          setBackground(table.getBackground());
        setForeground( table.getForeground() ); 
      }
      // grey out rows that were cut from this panel
      if (packageDialog.action == PackageDialog.CUT 
         && packageDialog.cutRecipientsPanel == recipientsPanel && packageDialog.cutRow!=null)
      { for (int element : packageDialog.cutRow) {
              if (element == row) {
                  setForeground(Color.lightGray);
                  break;
              }
          }
      }
      return this;
  } 
 }
}

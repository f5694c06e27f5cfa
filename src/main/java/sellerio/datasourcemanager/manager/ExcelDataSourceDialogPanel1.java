/*
 * Data tab of the Excel data source dialog: picks a spreadsheet file, a sheet and a cell range,
 * previews the sheet in a selectable table and writes the choice into a node or file info.
 * Choosing a file runs readFile, which loads sheet names and, through setPreviewEnabled and
 * showPreview, rebuilds the table. displayRange turns the range text into a table selection and
 * updateRange does the reverse. Each change to file, sheet or range calls
 * excelDialog.reloadPanel2, and a failed load disables the sheet list, range field, Options tab
 * and OK button.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.util.AreaReference;
import org.apache.poi.ss.util.CellReference;

import sellerio.chart.ColData;
import sellerio.chart.ExcelAccess;
import sellerio.common.client.ServerMessage;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.swing.ExtensionFilter;
import sellerio.common.swing.JSpreadsheetTable;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.ExcelReader;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;

/*
 * Data tab of the Excel Data Source Dialog
 */

public class ExcelDataSourceDialogPanel1 extends JPanel implements ActionListener, ItemListener {
  private ExcelDataSourceDialog excelDialog;

  private boolean isModified = false; // data options changed

  private JTextField filePathField;
  private JCheckBox relativePathCheckbox;
  private JButton browseButton;
  private JComboBox sheetList;
  private JTextField rangeField;
  private JFileChooser fileChooser;
  private BrowseDialog browseDialog;

  private JPanel previewPanel;
  /**
   * Rebuilt by every successful preview; null before any file is read and after a failed preview.
   */
  private JSpreadsheetTable spreadsheet;

  public ExcelDataSourceDialogPanel1(ExcelDataSourceDialog excelDialog) {
    super(new BorderLayout());
    this.excelDialog = excelDialog;
    init();
  }

  public boolean isModified() {
    return isModified;
  }

  /**
   * Returns null only when a preview exists and has a selected cell range; otherwise it reports
   * missing data, a missing selection, or an invalid range when the range text is set but fails to
   * parse as an Excel 97 area.
   */
  public String getErrorMessage() {
    String errorMessage = null;
    if (spreadsheet == null) {
      errorMessage = LanguageEncoder.getText("No data available.");
    } else if (spreadsheet.getFirstSelectedColumnIndex() < 0 || spreadsheet.getFirstSelectedRowIndex() < 0) {
      errorMessage = LanguageEncoder.getText("Please select data range.");
      String range = rangeField.getText();
      // check whether data range is valid
      try {
        // Empty text and the text 0:0 are not parsed, so they keep the missing-selection message.
        if (range != null && range.length() > 0 && !range.equals("0:0")) {
          // can throw exception
          new AreaReference(range, SpreadsheetVersion.EXCEL97);
        }
      } catch (Exception e) {
        errorMessage = LanguageEncoder.getText("Invalid data range.");
      }
    }
    return errorMessage;
  }

  /**
   * Copies the file path, the sheet and the zero-based selection bounds from the table; the table
   * must exist, which a null getErrorMessage ensures.
   */
  public void setAttributes(ExcelFileNode node) {
    node.setFilename(filePathField.getText());
    node.setSheetName((String) sheetList.getSelectedItem());
    node.setMinRow(spreadsheet.getFirstSelectedRowIndex());
    node.setMinColumn(spreadsheet.getFirstSelectedColumnIndex());
    node.setMaxRow(spreadsheet.getLastSelectedRowIndex());
    node.setMaxColumn(spreadsheet.getLastSelectedColumnIndex());
  }

  /**
   * Same fields as the node overload, written into an ExcelFileInfo instead.
   */
  public void setAttributes(ExcelFileInfo ifo) {
    ifo.setFilename(filePathField.getText());
    ifo.setSheetName((String) sheetList.getSelectedItem());
    ifo.setMinRow(spreadsheet.getFirstSelectedRowIndex());
    ifo.setMinColumn(spreadsheet.getFirstSelectedColumnIndex());
    ifo.setMaxRow(spreadsheet.getLastSelectedRowIndex());
    ifo.setMaxColumn(spreadsheet.getLastSelectedColumnIndex());
  }

  /**
   * Loads a saved node into the tab, or with no node shows the empty, disabled state.
   */
  public void setValues(ExcelFileNode node) {
    if (node != null) {
      filePathField.setText(node.getFilename());
      // set range string
      rangeField
          .setText(ExcelReader.getExcelColumnNameForIndex(node.getMinColumn()) + (node.getMinRow() + 1) + ":"
              + ExcelReader.getExcelColumnNameForIndex(node.getMaxColumn()) + (node.getMaxRow() + 1));
      // read spreadsheet if file exists; the preview may still have no data
      if (readFile(node.getSheetName()) && spreadsheet != null) {
        // The saved bounds are applied directly to the new table, replacing the selection that
        // displayRange derived from the text.
        spreadsheet.setSelection(node.getMinRow(), node.getMinColumn(), node.getMaxRow(), node.getMaxColumn());
      }
    } else {
      setPreviewEnabled(false, null, null);
    }
    setRelativePathCheckBox();
    // Listeners are attached only after the first read and sheet choice, so that setup triggers
    // neither the sheet handler nor a path conversion; each further call here would add them
    // again.
    relativePathCheckbox.addItemListener(this);
    sheetList.addItemListener(this);
  }

  /** Private methods */
  private void init() {
    JPanel topPanel = new JPanel(new GridBagLayout());
    topPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Select Excel spreadsheet")));
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(0, 5, 5, 5);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 0;
    topPanel.add(new JLabel(LanguageEncoder.getText("File path:")), gbc);
    filePathField = new JTextField(50);
    filePathField.setEditable(false);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    gbc.gridwidth = 2;
    topPanel.add(filePathField, gbc);
    gbc.weightx = 0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    browseButton = new JButton(LanguageEncoder.getText("Browse..."));
    browseButton.addActionListener(this);
    topPanel.add(browseButton, gbc);
    gbc.gridy++;
    gbc.gridwidth = 3;
    relativePathCheckbox = new JCheckBox(LanguageEncoder.getText("Use relative path"), true);
    topPanel.add(relativePathCheckbox, gbc);
    gbc.gridy++;
    gbc.gridwidth = 1;
    topPanel.add(new JLabel(LanguageEncoder.getText("Sheet:")), gbc);
    sheetList = new JComboBox();
    gbc.ipadx = 50;
    topPanel.add(sheetList, gbc);
    gbc.gridy++;
    gbc.ipadx = 0;
    topPanel.add(new JLabel(LanguageEncoder.getText("Range:")), gbc);
    rangeField = new JTextField();
    // Each key release reparses the text into a table selection and marks the Options preview
    // stale.
    rangeField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        displayRange();
        excelDialog.reloadPanel2();
      }
    });
    gbc.fill = GridBagConstraints.HORIZONTAL;
    topPanel.add(rangeField, gbc);
    gbc.fill = GridBagConstraints.NONE;
    topPanel.add(new JLabel(LanguageEncoder.getText("(either type it in manually or select it using mouse in the preview below)")), gbc);

    previewPanel = new JPanel(new BorderLayout());
    previewPanel.setBorder(BorderFactory.createTitledBorder(LanguageEncoder.getText("Select data range")));

    add(BorderLayout.NORTH, topPanel);
    add(BorderLayout.CENTER, previewPanel);
  }

  /**
   * Enables or disables the sheet list, range field, Options tab and OK together. With sheet names
   * it replaces the sheet model, which starts on the first name, selects the requested sheet if
   * given and rebuilds the preview; otherwise the list shows one placeholder entry and the preview
   * is cleared.
   */
  private void setPreviewEnabled(boolean state, String[] sheetNames, String sheetName) {
    excelDialog.setPanel2Enabled(state);
    sheetList.setEnabled(state);
    rangeField.setEnabled(state);
    if (state && sheetNames != null) {
      // update sheet list
      sheetList.setModel(new DefaultComboBoxModel(sheetNames));
      if (sheetName != null) {
        sheetList.setSelectedItem(sheetName);
      }
      showPreview();
    } else {
      String msg = LanguageEncoder.getText("Select file first");
      sheetList.setModel(new DefaultComboBoxModel(new String[] { msg }));
      previewPanel.removeAll();
      previewPanel.revalidate();
      previewPanel.repaint();
    }
  }

  private void showPreview() {
    String errorMsg = null;
    ColData[] colData = null;
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      ExcelFileInfo ifo = new ExcelFileInfo(filePathField.getText());
      ifo.setSheetName((String) sheetList.getSelectedItem());
      colData = ExcelAccess.getColData(ifo);
      // A result with a single entry counts as empty, since the last entry is left out of the
      // table below.
      if (colData == null || colData.length == 1) {
        errorMsg = LanguageEncoder.getText("No data available.");
      }
    } catch (Exception e) {
      errorMsg = LanguageEncoder.getText("Failed to retrieve data.");
      if (e.getMessage() != null) {
        errorMsg += "\n" + e.getMessage();
      }
    }

    previewPanel.removeAll();
    if (errorMsg == null && colData != null) {
      // transform ColData objects into data, columnNames arrays, leaving out the last entry
      String columnNames[] = new String[colData.length - 1];
      Object data[][] = new Object[colData[0].getSize()][colData.length - 1];
      for (int i = 0; i < colData.length - 1; i++) {
        columnNames[i] = colData[i].getName();
        for (int j = 0; j < colData[i].getSize(); j++) {
          data[j][i] = colData[i].getData(j);
        }
      }
      spreadsheet = new JSpreadsheetTable(data, columnNames);
      // Each new table gets its own listener; releasing or clicking the mouse copies the selection
      // into the range text and marks the Options preview stale.
      spreadsheet.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseReleased(MouseEvent e) {
          updateRange();
          excelDialog.reloadPanel2();
        }

        @Override
        public void mouseClicked(MouseEvent e) {
          updateRange();
          excelDialog.reloadPanel2();
        }
      });
      previewPanel.add(BorderLayout.CENTER, spreadsheet);
      // Applies the current range text to the new table, so after a sheet change the same range is
      // selected where it parses.
      displayRange();
    } else {
      // Escaping keeps characters in exception text from being read as markup by the HTML label.
      errorMsg = "<html>" + QbUtil.escapeHTML(errorMsg) + "</html>";
      JLabel text = new JLabel(errorMsg);
      previewPanel.add(BorderLayout.NORTH, text);
      // With no table, getErrorMessage reports no data and updateRange and displayRange return at
      // once.
      spreadsheet = null;
    }
    previewPanel.revalidate();
    previewPanel.repaint();
    // Marks the Options preview stale whether or not loading succeeded.
    excelDialog.reloadPanel2();
    setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Returns true once the sheet names were read, even if the preview then shows no data; any
   * Throwable is shown in a dialog and the tab falls back to the disabled state.
   */
  private boolean readFile(String sheetName) {
    String path = filePathField.getText();
    String sheetNames[] = null;
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      sheetNames = ExcelAccess.getSheetNames(path);
      // check if sheet exists
      if (sheetName != null && !Arrays.asList(sheetNames).contains(sheetName)) {
        // sheet not found
        new JMessageDialog(excelDialog, LanguageEncoder.getText("Error"), sheetName + " "
            + LanguageEncoder.getText("sheet not found. First sheet will be selected."));
        // Null lets the new combo model keep its first sheet selected.
        sheetName = null;
      }
      setPreviewEnabled(true, sheetNames, sheetName);
      setCursor(Cursor.getDefaultCursor());
      return true;
    } catch (Throwable e) {
      setCursor(Cursor.getDefaultCursor());
      String msg = LanguageEncoder.getText("Failed to read file.");
      if (e.getMessage() != null) {
        msg += "\n" + e.getMessage();
      }
      new JMessageDialog(excelDialog, LanguageEncoder.getText("Error"), msg);
      setPreviewEnabled(false, null, null);
      return false;
    }
  }

  // update range text field based on whatever is currently selected on spreadsheet
  private void updateRange() {
    if (spreadsheet == null) {
      return;
    }
    // Selection indices are zero-based; rows gain one in the A1-style text.
    int minRow = spreadsheet.getFirstSelectedRowIndex();
    int maxRow = spreadsheet.getLastSelectedRowIndex();
    int minColumn = spreadsheet.getFirstSelectedColumnIndex();
    int maxColumn = spreadsheet.getLastSelectedColumnIndex();
    rangeField.setText(ExcelReader.getExcelColumnNameForIndex(minColumn) + (minRow + 1) + ":"
        + ExcelReader.getExcelColumnNameForIndex(maxColumn) + (maxRow + 1));
  }

  // highlight range on spreadsheet base on the range string
  private void displayRange() {
    if (spreadsheet == null) {
      return;
    }
    String range = rangeField.getText();
    AreaReference ref;
    // check whether data range is valid
    try {
      ref = new AreaReference(range, SpreadsheetVersion.EXCEL97);
    } catch (Exception exc) {
      // Text that is not a valid area clears the selection rather than leaving a stale one.
      spreadsheet.clearSelection();
      return;
    }
    CellReference firstCell = ref.getFirstCell();
    CellReference lastCell = ref.getLastCell();
    // Normalizes reversed ranges: C5:A1 gives rows 4 and 0 and columns 2 and 0, which become rows
    // 0 to 4 and columns 0 to 2.
    int minRow = Math.min(firstCell.getRow(), lastCell.getRow());
    int minColumn = Math.min(firstCell.getCol(), lastCell.getCol());
    int maxRow = Math.max(firstCell.getRow(), lastCell.getRow());
    int maxColumn = Math.max(firstCell.getCol(), lastCell.getCol());
    spreadsheet.setSelection(minRow, minColumn, maxRow, maxColumn);
  }

  /**
   * An absolute path unchecks the box and enables it only if a relative form against the working
   * directory exists; a relative or empty path leaves it checked and enabled.
   */
  private void setRelativePathCheckBox() {
    String path = filePathField.getText();
    File f = new File(path);
    if (f.isAbsolute()) {
      String relativePath = QbUtil.createRelativePath(path, IOUtil.getWorkingDirectory());
      relativePathCheckbox.setEnabled(relativePath != null);
      relativePathCheckbox.setSelected(false);
    } else {
      relativePathCheckbox.setEnabled(true);
      relativePathCheckbox.setSelected(true);
    }
  }

  /** Interface ActionListener */
  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    if (source == browseButton) {
      String selectedFile = null;
      String dir = filePathField.getText();
      // The starting folder is the text before the last slash once backslashes become slashes, so
      // C:\data\x.xls gives C:/data; a path with no slash, or only a leading one, gives null.
      if (dir != null) {
        dir = dir.replace('\\', '/');
        int idx = dir.lastIndexOf('/');
        if (idx > 0) {
          dir = dir.substring(0, idx);
        } else {
          dir = null;
        }
      }
      // use JFileChooser instead of BrowseDialog in load balancer case
      if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
        // The chooser and the browse dialog are each created once and reused, so their starting
        // folder comes from the path at the first click.
        if (fileChooser == null) {
          fileChooser = new JFileChooser(LanguageEncoder.getText("Select file"));
          if (dir != null) {
            fileChooser.setCurrentDirectory(new File(dir));
          } else {
            fileChooser.setCurrentDirectory(new File("."));
          }
          fileChooser.addChoosableFileFilter(new ExtensionFilter(new String[] { "XLS", "XLSX" }));
        }
        int result = fileChooser.showDialog(this, null);
        File f = fileChooser.getSelectedFile();
        if (result == JFileChooser.APPROVE_OPTION && f != null) {
          selectedFile = f.getAbsolutePath();
        }
      } else {
        if (browseDialog == null) {
          browseDialog = BrowseDialog.create(excelDialog, dir, new String[] { "XLS", "XLSX" });
        }
        browseDialog.setVisible(true);
        selectedFile = browseDialog.getSelectedFile();
      }
      if (selectedFile != null) {
        File file = new File(selectedFile);
        // A chosen absolute path is stored in relative form only when the box is checked and a
        // relative form exists.
        if (relativePathCheckbox.isSelected() && file.isAbsolute()) {
          String relativePath = QbUtil.createRelativePath(selectedFile, IOUtil.getWorkingDirectory());
          if (relativePath != null) {
            selectedFile = relativePath;
          }
        }
        filePathField.setText(selectedFile);
        setRelativePathCheckBox();
        // Null makes the first sheet of the new file the one shown.
        readFile(null);
      }
    }
  }

  /** Interface ItemListener */
  public synchronized void itemStateChanged(ItemEvent e) {
    // Only SELECTED events from the sheet list rebuild the preview; its DESELECTED events match
    // neither branch.
    if (e.getStateChange() == ItemEvent.SELECTED && e.getSource() == sheetList) {
      excelDialog.reloadPanel2();
      showPreview();
    } else if (e.getSource() == relativePathCheckbox) {
      // Changes are ignored while the box is disabled or the path is empty.
      if (!relativePathCheckbox.isEnabled()) {
        return;
      }
      String path = filePathField.getText();
      if (path == null || path.length() == 0) {
        return;
      }
      // Checking converts the stored path to relative form and unchecking converts it to absolute,
      // both against the working directory.
      if (e.getStateChange() == ItemEvent.SELECTED) {
        path = QbUtil.createRelativePath(path, IOUtil.getWorkingDirectory());
      } else {
        path = QbUtil.createAbsolutePath(path, IOUtil.getWorkingDirectory());
      }
      filePathField.setText(path);
    }
  }
}

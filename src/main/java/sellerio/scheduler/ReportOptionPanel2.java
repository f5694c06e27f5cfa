/*
 * Lets the user pick an export format for a scheduled task and set options for that format in a
 * modal dialog. The combo shows names from exportMapStr, and the selected index is turned back
 * into a numeric code through exportMap, which is kept in the same order. Pressing Options builds
 * an OptionDialog for the current code, filled from the ScheduleObject, and reuses it until the
 * combo selection changes; a change drops the dialog and clears the modified flag. The option
 * getters read the dialog's widgets directly, so they assume Options has been pressed since the
 * last selection change.
 */
package sellerio.scheduler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.util.IDelimiterConstants;

public class ReportOptionPanel2 extends JPanel implements ActionListener,
    ItemListener {
  /**
   * Text key for the Excel cell-split checkbox label; it is passed through LanguageEncoder.getText
   * like the other labels.
   */
  public static final String LIMIT_EXCEL_CELL_SPLIT = "Limit Excel Cell Split";
  /**
   * Built on the first Options press for the current type and set back to null by
   * itemStateChanged; every option getter below reads through it.
   */
  protected OptionDialog optionDialog = null;
  boolean isExportToMultiPages = false;
  /**
   * When false, init fills the combo with only the first six formats.
   */
  boolean showAllExportType = true;
  JComboBox rptCombo = null;
  JPanel exportOptionPanel = null;
  JDialog parent = null;
  /**
   * Set to true only by a valid OK in OptionDialog and cleared on each type change;
   * isOptionChanged reports it.
   */
  boolean isOptionModified = false;
  private JButton optionBut;

  /**
   * Source of the initial values for both the combo and the dialog; when null, both setValues
   * methods return early and the widget defaults stay.
   */
  private ScheduleObject schObj = null;

  public ReportOptionPanel2(JDialog parent, ScheduleObject schObj) {
    // Defaults to listing all ten formats.
    this(parent, schObj, true);
  }

  public ReportOptionPanel2(JDialog parent, ScheduleObject schObj, boolean showAllExportType) {
    this.showAllExportType = showAllExportType;
    this.schObj = schObj;
    this.parent = parent;
    init();
  }

  // report type codes, in the same order as the names below
  private int[] exportMap = { 4, 2, 9, 17, 3, 5, 13, 6, 7, 8 };
  /**
   * Indexed in parallel with exportMap: the combo's item index is an index into both arrays, e.g.
   * selecting index 3 ("XLSX") gives code 17.
   */
  private String[] exportMapStr = { "DHTML", "PDF", "XLS", "XLSX", "CSV", "TXT", "RTF",
      "XML (Data + Format)", "XML (Pure Data)", "XML (Template)", };

  void init() {
    setBorder(new TitledBorder(LanguageEncoder.getText("Export Format")));

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    rptCombo = new JComboBox();
    // With showAllExportType false only indices 0 to 5 are added, so getReportType can then return
    // only 4, 2, 9, 17, 3 or 5.
    int expCount = exportMapStr.length;
    if (! showAllExportType)
      expCount = 6; // DHTML, PDF, XLS, XLSX, CSV, TXT

    for (int i = 0; i < expCount; i++) {
      rptCombo.addItem(exportMapStr[i]);
    }

    // The listener is added after the items are filled, so the addItem calls fire no event; the
    // selection made in setValues does fire it, which sets the Options button's enabled state for
    // the loaded type.
    rptCombo.addItemListener(this);

    optionBut = new JButton("Options...");
    optionBut.addActionListener(this);

    JPanel butPanel = new JPanel();
    butPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    butPanel.add(optionBut);

    add(rptCombo);
    add(butPanel);

    setValues();
  }

  /**
   * Selects the combo entry whose code equals the stored report type. If no code matches, the
   * combo keeps its default first entry, DHTML (code 4). A stored type beyond the shown entries
   * is treated as no match.
   */
  void setValues() {
    if (schObj == null)
      return;
    for (int i = 0; i < rptCombo.getItemCount(); i++) {
      // There is no break, but the codes are distinct, so at most one index matches.
      if (schObj.getReportType() == exportMap[i])
        rptCombo.setSelectedIndex(i);
    }
  }

  int getReportType() {
    // Maps the selected index to its code, e.g. index 2 gives 9 ("XLS"); the combo is filled in
    // init, so an item is selected by the time this runs.
    return exportMap[rptCombo.getSelectedIndex()];
  }

  String getReportTypeName() {
    return exportMapStr[rptCombo.getSelectedIndex()];
  }

  boolean isOptionChanged() {
    return isOptionModified;
  }

  /**
   * Reads straight from the dialog widgets, which hold the values last accepted with OK (or the
   * loaded ones), since Cancel puts them back.
   */
  boolean isExportToMultiPages() {
    return optionDialog.multiPageButton.isSelected();
  }

  boolean isMemoryOptimized() {
    // Always false; no widget in the dialog backs this option.
    return false;
  }

  boolean isExportToSingleWPagination() {
    return optionDialog.singlePageWPagination.isSelected();
  }

  boolean isUseInternalStyleSheet() {
    return optionDialog.chkInternalStyleSheet.isSelected();
  }

  boolean isUseExternalStyleSheet() {
    return optionDialog.chkExternalStyleSheet.isSelected();
  }

  String getExternalStyleSheetName() {
    return optionDialog.externalStyleSheetField.getText();
  }

  boolean isEncodePDF() {
    return optionDialog.chkEncodePDF.isSelected();
  }

  String getPDFUserPassword() {
    // Returns the password as a String through the field's getText.
    return optionDialog.userPassField.getText();
  }

  String getPDFOwnerPassword() {
    return optionDialog.ownerPassField.getText();
  }

  int getTextDelimiter() {
    // Returns the combo index, not the delimiter text; the index follows the order of
    // IDelimiterConstants.DELIMLIST.
    return optionDialog.delimiterList.getSelectedIndex();
  }

  int getNewLineDelimiter() {
    // Index into IDelimiterConstants.NEWLINEDELIMLIST order, as with getTextDelimiter.
    return optionDialog.newLineDelimiterList.getSelectedIndex();
  }
  
  public boolean isLimitExcelCellSplit() {
    return optionDialog.limitExcelCellSplit.isSelected();
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    // discard the option dialog settings for the previous type
    optionDialog = null;
    // A new type starts unmodified, so options accepted for the previous type are not reported as
    // changed.
    isOptionModified = false;
    int rptType = getReportType();
    // Options is enabled only for the codes whose dialog adds a section: 4 (DHTML), 2 (PDF), 3 and
    // 5 (CSV, TXT), 9 and 17 (XLS, XLSX); RTF and the three XML types get none.
    optionBut.setEnabled((rptType == 4)
        || (rptType == 2) || (rptType == 3)
        || (rptType == 5) || (rptType == 17)
        || (rptType == 9));
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Object target = e.getSource();
    if (target == optionBut) {
      // The dialog is built once per selected type and reused, so reopening it keeps the values
      // accepted earlier.
      if (optionDialog == null)
        optionDialog = new OptionDialog(parent, getReportType(), getReportTypeName());
      // The dialog is modal, so this call blocks until OK or Cancel hides it; after a valid OK,
      // saveValues has already run, so the restore that follows leaves the accepted values in
      // place.
      optionDialog.setVisible(true);
      // Cancel or closing the window puts back the values from before the dialog was opened.
      optionDialog.restoreValues();
    }
  }

  /**
   * Modal dialog that adds only the sections relevant to rptType but creates every widget whatever
   * the type, so the outer getters can read any of them. init fills the widgets from schObj and
   * then snapshots them into the saved fields; OK validates and takes a new snapshot, and the
   * outer panel's restoreValues call reverts anything not accepted.
   */
  protected class OptionDialog extends JDialog implements ItemListener, ActionListener {
    JPanel pdfPassFieldPanel;
    JPanel externalCSSPanel;
    JButton okButton;
    JButton cancelButton;
    JRadioButton singlePageButton;
    JRadioButton multiPageButton;
    JRadioButton singlePageWPagination;
    JCheckBox chkInternalStyleSheet = null;
    JCheckBox chkExternalStyleSheet = null;
    JTextField externalStyleSheetField = null;

    JCheckBox chkEncodePDF;
    JCheckBox limitExcelCellSplit;
    JPasswordField userPassField, ownerPassField;
    JComboBox delimiterList;
    JComboBox newLineDelimiterList;
    /**
     * Stays -1 until the constructor assigns it; init reads it to choose sections, so it must be
     * set before init runs.
     */
    private int rptType = -1;
    // widget values as loaded or last accepted with OK
    private boolean savedSingle, savedMulti, savedPagination, savedInternal, savedExternal,
        savedEncode, savedLimit;
    private String savedStyleSheet, savedUserPass, savedOwnerPass;
    private int savedDelimiter, savedNewLineDelimiter;

    public OptionDialog(JDialog dialog, int rptType, String typeName) {
      // The title combines the format name with the translated word, e.g. "PDF Options".
      super(dialog, typeName + " " + LanguageEncoder.getText("Options"), true);
      this.rptType = rptType;
      init();
      setPosition();
    }

    void setPosition() {
      // Packing before positioning lets the centring use the final size.
      pack();
      setLocationRelativeTo(getParent());
    }

    void setValues() {
      if (schObj == null)
        return;
      // singlePageButton is not set here: the three radios share a ButtonGroup, so selecting
      // multi-page or paginated deselects it, and when both flags are false single page stays
      // selected from construction.
      multiPageButton.setSelected(schObj.isExportToMultiPages());
      singlePageWPagination.setSelected(schObj.isExportToSingleWPagination());
      chkInternalStyleSheet.setSelected(schObj.isUseInternalStyleSheet());
      chkExternalStyleSheet.setSelected(schObj.isUseExternalStyleSheet());
      externalStyleSheetField.setText(schObj.getExternalStyleSheetName());
      chkEncodePDF.setSelected(schObj.isEncodePDF());
      userPassField.setText(schObj.getPDFUserPassword());
      ownerPassField.setText(schObj.getPDFOwnerPassword());
      // Stored delimiter values are indexes, so they select entries by position in the lists that
      // init has already filled.
      delimiterList.setSelectedIndex(schObj.getTextDelimiter());
      newLineDelimiterList.setSelectedIndex(schObj.getNewLineDelimiter());
      limitExcelCellSplit.setSelected(schObj.isLimitExcelCellSplit());
    }

    /**
     * Must cover the same widgets as restoreValues; a widget missing from either would not revert
     * on Cancel.
     */
    void saveValues() {
      savedSingle = singlePageButton.isSelected();
      savedMulti = multiPageButton.isSelected();
      savedPagination = singlePageWPagination.isSelected();
      savedInternal = chkInternalStyleSheet.isSelected();
      savedExternal = chkExternalStyleSheet.isSelected();
      savedStyleSheet = externalStyleSheetField.getText();
      savedEncode = chkEncodePDF.isSelected();
      savedUserPass = userPassField.getText();
      savedOwnerPass = ownerPassField.getText();
      savedDelimiter = delimiterList.getSelectedIndex();
      savedNewLineDelimiter = newLineDelimiterList.getSelectedIndex();
      savedLimit = limitExcelCellSplit.isSelected();
    }

    void restoreValues() {
      // Only one of the three saved radio flags can be true because the radios share a group;
      // setting false on a grouped radio is ignored, so the radio saved as true ends up selected.
      singlePageButton.setSelected(savedSingle);
      multiPageButton.setSelected(savedMulti);
      singlePageWPagination.setSelected(savedPagination);
      chkInternalStyleSheet.setSelected(savedInternal);
      // Restoring the two listened checkboxes fires itemStateChanged when their state changes,
      // which also resets the visibility of their panels and re-packs.
      chkExternalStyleSheet.setSelected(savedExternal);
      externalStyleSheetField.setText(savedStyleSheet);
      chkEncodePDF.setSelected(savedEncode);
      userPassField.setText(savedUserPass);
      ownerPassField.setText(savedOwnerPass);
      delimiterList.setSelectedIndex(savedDelimiter);
      newLineDelimiterList.setSelectedIndex(savedNewLineDelimiter);
      limitExcelCellSplit.setSelected(savedLimit);
    }

    void init() {
      JPanel contentPane = (JPanel) getContentPane();
      contentPane.setLayout(new BorderLayout());

      // Single page is the default selection until setValues loads stored flags.
      singlePageButton = new JRadioButton(LanguageEncoder.getText("Single Page"), true);
      multiPageButton = new JRadioButton(LanguageEncoder.getText("Multi-Page"), false);
      singlePageWPagination = new JRadioButton(
          LanguageEncoder.getText("Paginated Single Page"), false);
      ButtonGroup group = new ButtonGroup();
      group.add(singlePageButton);
      group.add(multiPageButton);
      group.add(singlePageWPagination);
      JPanel pagePanel = new JPanel();
      pagePanel.setLayout(new BorderLayout());
      pagePanel.add("West", singlePageButton);
      pagePanel.add("East", multiPageButton);

      if (rptType == 4) {
        pagePanel.add("Center", singlePageWPagination);
      }

      // add internal and external css options for DHTML.
      JPanel cssOptionPanel = new JPanel(new BorderLayout());
      JPanel cssChkBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      chkInternalStyleSheet = new JCheckBox(LanguageEncoder
          .getText("Use Internal Style Sheet"), false);
      chkExternalStyleSheet = new JCheckBox(LanguageEncoder
          .getText("Use External Style Sheet"), false);
      // Lets itemStateChanged show or hide the file name row as this box is ticked.
      chkExternalStyleSheet.addItemListener(this);
      cssChkBoxPanel.add(chkInternalStyleSheet);
      cssChkBoxPanel.add(chkExternalStyleSheet);
      externalCSSPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      externalCSSPanel.add(new JLabel(LanguageEncoder.getText("External CSS")));
      externalStyleSheetField = new JTextField("", 25);
      externalCSSPanel.add(externalStyleSheetField);
      // Starts hidden because the box is created unticked; if setValues ticks it, the listener
      // shows the panel.
      externalCSSPanel.setVisible(chkExternalStyleSheet.isSelected());

      cssOptionPanel.add("North", cssChkBoxPanel);
      cssOptionPanel.add("Center", externalCSSPanel);

      JPanel pdfOptionPanel = new JPanel();
      chkEncodePDF = new JCheckBox(LanguageEncoder.getText("Encrypt PDF Export"), false);
      pdfOptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
      chkEncodePDF.addItemListener(this);
      pdfOptionPanel.add(chkEncodePDF);

      pdfPassFieldPanel = new JPanel();
      pdfPassFieldPanel.setLayout(new BorderLayout());
      JPanel userPassPanel = new JPanel();
      userPassPanel.setLayout(new BorderLayout());
      userPassPanel.add("Center", new JLabel(LanguageEncoder.getText("User Password")));
      userPassPanel.add("East", userPassField = new JPasswordField("", 10));

      JPanel excelOptionPanel = new JPanel();
      limitExcelCellSplit = new JCheckBox(
          LanguageEncoder.getText(LIMIT_EXCEL_CELL_SPLIT), false);
      excelOptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
      limitExcelCellSplit.addItemListener(this);
      excelOptionPanel.add(limitExcelCellSplit);
      
      JPanel ownerPassPanel = new JPanel();
      ownerPassPanel.setLayout(new BorderLayout());
      ownerPassPanel.add("Center", new JLabel(LanguageEncoder.getText("Owner Password")));
      ownerPassPanel.add("East", ownerPassField = new JPasswordField("", 10));

      pdfPassFieldPanel.add("North", userPassPanel);
      pdfPassFieldPanel.add("South", ownerPassPanel);

      JPanel pdfPanel = new JPanel();
      pdfPanel.setLayout(new BorderLayout());
      pdfPanel.add("North", pdfOptionPanel);
      pdfPanel.add("Center", pdfPassFieldPanel);
      // Hidden until chkEncodePDF is ticked, either by the user or by setValues through the
      // listener.
      pdfPassFieldPanel.setVisible(false);

      JPanel delimPanel = new JPanel();
      delimPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
      delimiterList = new JComboBox();
      // Items are added in list order, so combo indexes line up with the stored delimiter indexes.
      for (String element : IDelimiterConstants.DELIMLIST) {
        delimiterList.addItem(element);
      }

      delimPanel.setLayout(new GridLayout(1, 2, 0, 0));
      delimPanel.add(new JLabel(LanguageEncoder.getText("Delimiter")));
      delimPanel.add(delimiterList);

      JPanel newLineDelimPanel = new JPanel();
      newLineDelimiterList = new JComboBox();
      for (String element : IDelimiterConstants.NEWLINEDELIMLIST) {
        newLineDelimiterList.addItem(element);
      }
      newLineDelimPanel.setLayout(new GridLayout(1, 2, 0, 0));
      newLineDelimPanel.add(new JLabel(LanguageEncoder.getText("Newline Delimiter")));
      newLineDelimPanel.add(newLineDelimiterList);

      JPanel mainPanel = new JPanel();
      mainPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Options")));
      mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
      // Sections by code: 4 gets page layout and CSS, 3 and 5 get the delimiters, 2 gets PDF
      // encryption, 9 and 17 get the Excel option.
      if (rptType == 4)
        mainPanel.add(pagePanel);

      if (rptType == 5 || rptType == 3) {
        mainPanel.add(delimPanel);
        mainPanel.add(newLineDelimPanel);
        // CSV (code 3) preselects delimiter index 3; setValues at the end of init overrides it
        // when schObj is present.
        if (rptType == 3)
          delimiterList.setSelectedIndex(3);
      }

      if (rptType == 4)
        mainPanel.add(cssOptionPanel);
      else if (rptType == 2) {
        mainPanel.add(pdfPanel);
      } else if (rptType == 9 || rptType == 17) {
        mainPanel.add(excelOptionPanel);
      }

      JPanel okpanel = new JPanel();
      okpanel.setLayout(new FlowLayout());
      okButton = new JButton(LanguageEncoder.getText("OK"));
      okButton.addActionListener(this);
      okpanel.add(okButton);
      cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
      cancelButton.addActionListener(this);
      okpanel.add(cancelButton);

      contentPane.add("Center", mainPanel);
      contentPane.add("South", okpanel);

      // Loading before the snapshot makes Cancel revert to the loaded values rather than to the
      // widget defaults.
      setValues();
      saveValues();
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
      // Every item registered with this listener is a JCheckBox, so the cast holds.
      JCheckBox cb = (JCheckBox) e.getItem();
      if (cb == chkEncodePDF) {
        pdfPassFieldPanel.setVisible(cb.isSelected());
        // Re-packing resizes the dialog to fit the panel just shown or hidden.
        pack();
      } else if (cb == chkExternalStyleSheet) {
        externalCSSPanel.setVisible(cb.isSelected());
        pack();
      }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      Object target = e.getSource();
      if (target == okButton) {
        String str;
        // These checks use the checkbox states whatever the type; an empty style sheet name or
        // user password shows a warning and returns with the dialog still open.
        if (chkExternalStyleSheet.isSelected()) {
          str = externalStyleSheetField.getText();
          if (str.equals("")) {
            new JMessageDialog(this, LanguageEncoder.getText("Warning"),
                "Please enter external style sheet name.");
            return;
          }
        }
        if (chkEncodePDF.isSelected()) {
          str = userPassField.getText();
          if (str.equals("")) {
            new JMessageDialog(this, LanguageEncoder.getText("Warning"),
                "Please enter user password.");
            return;
          }
        }
        // Only OK with valid input marks the options as modified and keeps the values; Cancel
        // hides the dialog and leaves the flag alone.
        isOptionModified = true;
        saveValues();
        
      } 
      // Reached by Cancel and by a valid OK; hiding returns control to the Options handler's
      // blocked setVisible call.
      setVisible(false);
    }

  }

}

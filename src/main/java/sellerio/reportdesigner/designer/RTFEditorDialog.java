/*
 * Edits the rich text of a report RTF object in a modal dialog built on a JTextPane with an
 * RTFEditorKit, loading the object's stored RTF bytes and, on a confirmed exit, writing the
 * document back as RTF bytes, a format map, the custom format list and a short sample text. Caret
 * moves call showAttributes, which pushes the style at the caret into the toolbar while
 * m_skipUpdate is set, so the action events those widgets fire do not write back into the
 * document. Toolbar and menu actions go through actionPerformed to setAttributeSet, which applies
 * a style to the current selection, or to the selection saved in m_xStart/m_xFinish when the pane
 * has lost focus to a toolbar control. Custom data formats are kept as name/format/type triples
 * and are attached to text by name under the "Data Format" attribute. A fresh Undoer is attached
 * to each new document and clears the shared UndoManager.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Keymap;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import sellerio.common.client.ServerMessage;
import sellerio.common.swing.OpenFileDialog;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.ReadDataFile;
import sellerio.datasourcemanager.manager.Manager;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.StringFormat;
import sellerio.reportdesigner.util.internal.FormatUtil;
import sellerio.reportdesigner.util.internal.ImageData;
import sellerio.reportdesigner.util.internal.ImageResample;
import javax.swing.text.rtf.RTFEditorKit;
import sellerio.reportdesigner.util.rtf.RTFStyledDocument;
import sellerio.reportdesigner.util.rtf.RTFUtil;

/**
 * The RTF Editor Dialog is a dialog that supports the editing of RTF Objects.
 * This dialog can also import RTF files into a Rich Text field.
 * RTF Editor supports Undo, Redo, Copy, Cut, and Paste functions.
 */
@SuppressWarnings("serial")
public class RTFEditorDialog extends JDialog implements ActionListener, CaretListener, FocusListener, MenuListener {

  private static final Logger LOGGER = Logger.getLogger(RTFEditorDialog.class.getName());

  private ReportMain reportMain;

  /**
   * The editing pane; every selection, caret and clipboard operation goes through it, and its
   * document is swapped whenever m_doc is replaced.
   */
  protected JTextPane m_monitor; // monitor for RTF

  protected StyleContext m_context; // Style Context

  /**
   * Replaced by the constructor, the "New" command and a successful import; each replacement gets
   * its own Undoer so undo history does not cross documents.
   */
  protected RTFStyledDocument m_doc; // Styled Document

  protected RTFEditorKit m_kit; // Editor Kit

  protected JToolBar m_toolBar;

  protected JComboBox m_cbFonts;

  protected JComboBox m_cbSizes;

  protected JToggleButton m_bBold;

  protected JToggleButton m_bItalic;

  private JToggleButton m_bUnderline;

  protected JComboBox m_cbColors;

  protected JComboBox m_cbFormats;

  /**
   * Cached toolbar values (font name, size, color, format); showAttributes compares new attributes
   * against them and only touches a widget when the value differs.
   */
  protected String m_fontName = "";

  protected int m_fontSize = 0;

  private Color m_color = Color.black;

  private String m_format = "None";

  /**
   * True while showAttributes is setting the toolbar widgets, so the action events those setters
   * fire reach setAttributeSet or setSingleAttributeSet and return at once without changing the
   * document.
   */
  protected boolean m_skipUpdate;

  /**
   * Selection saved by focusLost and restored by focusGained; setAttributeSet,
   * getCurrentAttributeSet, doCopy and doCut use these instead of the live selection whenever the
   * pane does not have focus, for example while a toolbar combo box is being used.
   */
  protected int m_xStart = 0;

  protected int m_xFinish = 0;

  /**
   * Last caret dot reported to caretUpdate; stays -1 until the first caret event, in which case a
   * field placeholder is inserted at offset 0.
   */
  private int caret_pos = -1;

  /**
   * Shared by every Undoer; creating a new Undoer empties it so edits of a replaced document are
   * dropped.
   */
  protected UndoManager m_undo = new UndoManager(); // for undo

  protected JMenuItem undo;

  protected JMenuItem redo;

  /**
   * Attributes of the first character of the last non-empty copy or cut; doPaste reapplies them to
   * pasted text, and they stay set for later pastes until the next non-empty copy or cut.
   */
  private AttributeSet paste_attributes = null;

  /**
   * Set only by saveChanges and read by the caller through isModified.
   */
  private boolean modified = false;

  /**
   * May be null; then the editor starts with an empty document and saveChanges writes nothing
   * back.
   */
  private ReportRTFObject rtf_object = null;

  private JMenu editFormatMenu = null;

  private JMenu removeFormatMenu = null;

  /**
   * Each element is an Object[3] of name (String), format (IFormat) and an Integer type from 0 to
   * 3; the constructor replaces it with the list from the edited object and saveChanges hands it
   * back to that object.
   */
  private Vector customFormats = new Vector();

  /**
   * Passed to every RTFStyledDocument created here and used to adjust the default font size of an
   * empty document.
   */
  private boolean isAdjustFont = true;

  
  /**
   * Constructor for RTF Editor Dialog
   * @param parent
   * @param obj
   * @param isAdjustFont
   */
  public RTFEditorDialog(ReportMain parent, ReportRTFObject obj, boolean isAdjustFont) {
    // The final true argument makes the dialog modal, so showing it blocks the caller until it is
    // closed.
    super(parent, LanguageEncoder.getText("Rich Text Field"), true);

    // Closing the window is routed through the "Exit" command so the save prompt runs; the window
    // stays open unless that prompt returns a save or discard answer.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    // To handle Window close action
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Exit"));
      }
    });

    // Must be set before createMenuBar, because the Insert menus read the report's tables,
    // formulas and parameters through reportMain.
    this.reportMain = parent;
    this.isAdjustFont = isAdjustFont;
    
    m_monitor = new JTextPane();
    m_kit = new RTFEditorKit();
    m_monitor.setEditorKit(m_kit);
    m_context = new StyleContext();
    // Caret moves drive toolbar refreshes, and focus changes save and restore the selection that
    // toolbar actions apply to.
    m_monitor.addCaretListener(this);
    m_monitor.addFocusListener(this);

    JScrollPane ps = new JScrollPane(m_monitor);
    getContentPane().add(ps, BorderLayout.CENTER);

    // Also builds the toolbar; it must run before showAttributes and updateFormatComboBox, which
    // read and fill those combo boxes.
    JMenuBar menuBar = createMenuBar();
    setJMenuBar(menuBar);

    rtf_object = obj;
    if (rtf_object != null) {
      // The format combo box was built from the empty initial list, so updateFormatComboBox below
      // refills it with these formats.
      customFormats = rtf_object.getFormats();
      byte[] barray = rtf_object.getData();
      if (barray != null) {
        m_monitor.grabFocus();
        try {
          // Rebuilds the styled document from the stored RTF bytes and the object's format map.
          m_doc = RTFUtil.getDocument(barray, rtf_object.getFormatMap());
          m_doc.setAdjustFont(isAdjustFont);
          m_monitor.setDocument(m_doc);

          // With no selection this reads the character before the given position, e.g. length 10
          // gives pos 9 and the attributes at offset 8; the caret then moves to the end so
          // setAttributeSet stores that style as input attributes and on the final character,
          // letting typing at the end continue it.
          AttributeSet aSet = getCurrentAttributeSet(m_doc.getLength() - 1);
          m_monitor.setCaretPosition(m_doc.getLength());
          m_xStart = m_doc.getEndPosition().getOffset() - 1;
          m_xFinish = m_doc.getEndPosition().getOffset() - 1;
          setAttributeSet(aSet);

          // Caret and saved selection go back to the start so the dialog opens at the beginning of
          // the text.
          m_monitor.setCaretPosition(0);
          m_xStart = 0;
          m_xFinish = 0;

          setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (Exception ex) {
          // Clearing m_doc makes the empty-document branch below supply a usable document after a
          // load failure.
          m_doc = null;
          LOGGER.log(Level.FINE, "Failed to edit rich text field", ex);
          new JMessageDialog(
              this,
              LanguageEncoder.getText("Error"),
              LanguageEncoder.getText("Failed to edit rich text field.\n") + ex.toString());
        }
      }
    }
    // Default empty document: Dialog family, size 12 adjusted by isAdjustFont, black, and the
    // "None" data format.
    if (m_doc == null) {
      m_doc = new RTFStyledDocument(m_context, isAdjustFont);
      m_monitor.setDocument(m_doc);
      SimpleAttributeSet aSet = new SimpleAttributeSet();
      StyleConstants.setFontFamily(aSet, "Dialog");
      StyleConstants.setFontSize(aSet, QbUtil.getAdjustedFont(12, isAdjustFont));
      StyleConstants.setForeground(aSet, Color.black);
      aSet.addAttribute("Data Format", LanguageEncoder.getText("None"));
      setAttributeSet(aSet);
    }

    // Ctrl+C, Ctrl+X and Ctrl+V are bound to the same methods as the Edit menu so keyboard copy
    // and cut also record paste_attributes for doPaste.
    Keymap keymap = m_monitor.getKeymap();
    keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK),
        new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
            doCopy();
          }
        });
    keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK),
        new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
            doCut();
          }
        });
    keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK),
        new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
            doPaste();
          }
        });

    updateFormatComboBox();

    showAttributes(0);
    // Attached after the initial styling so that setup is not undoable; the Undoer constructor
    // also empties m_undo and updates the Undo and Redo items.
    m_doc.addUndoableEditListener(new Undoer());
    setPosition();
  }

  /**
   * Sizes the dialog to two thirds of the screen in each direction, e.g. 1920x1080 gives 1280x720,
   * and centres it over the parent.
   */
  private void setPosition() {
    Dimension screenSize = getToolkit().getScreenSize();
    Dimension dim = getPreferredSize();
    dim.height = (screenSize.height * 2) / 3;
    dim.width = (screenSize.width * 2) / 3;
    setSize(dim);
    setLocationRelativeTo(getParent());

  }

  /**
   * Builds the menus, whose items all report to actionPerformed through their action commands, and
   * also builds the toolbar and adds it to the top of the content pane; the Edit and Remove format
   * submenus start empty and are filled by menuSelected.
   */
  protected JMenuBar createMenuBar() {
    JMenuBar menuBar = new JMenuBar();

    // "File" menu
    JMenu mFile = new JMenu(LanguageEncoder.getText("File"));
    JMenuItem menuitem;
    menuitem = new JMenuItem(LanguageEncoder.getText("Import File..."));
    menuitem.setActionCommand("Import...");
    menuitem.addActionListener(this);
    mFile.add(menuitem);

    menuitem = new JMenuItem(LanguageEncoder.getText("Insert Image..."));
    menuitem.setActionCommand("Insert Image");
    menuitem.addActionListener(this);
    mFile.add(menuitem);

    mFile.addSeparator();
    menuitem = new JMenuItem(LanguageEncoder.getText("Exit"));
    menuitem.setActionCommand("Exit");
    menuitem.addActionListener(this);
    mFile.add(menuitem);

    // "Edit" menu
    JMenu mEdit = new JMenu(LanguageEncoder.getText("Edit"));
    menuitem = new JMenuItem(LanguageEncoder.getText("Copy"));
    menuitem.setActionCommand("Copy");
    // These accelerators match the keymap bindings set in the constructor, so either path ends in
    // doCopy, doCut or doPaste.
    menuitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
    menuitem.addActionListener(this);
    mEdit.add(menuitem);
    menuitem = new JMenuItem(LanguageEncoder.getText("Cut"));
    menuitem.setActionCommand("Cut");
    menuitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
    menuitem.addActionListener(this);
    mEdit.add(menuitem);
    menuitem = new JMenuItem(LanguageEncoder.getText("Paste"));
    menuitem.setActionCommand("Paste");
    menuitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
    menuitem.addActionListener(this);
    mEdit.add(menuitem);
    mEdit.addSeparator();
    // Kept in fields so updateUndo can enable or disable them after each edit, undo or redo.
    undo = new JMenuItem(LanguageEncoder.getText("Undo"));
    undo.setActionCommand("Undo");
    undo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
    undo.addActionListener(this);
    mEdit.add(undo);
    redo = new JMenuItem(LanguageEncoder.getText("Redo"));
    redo.setActionCommand("Redo");
    redo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
    redo.addActionListener(this);
    mEdit.add(redo);

    // "Insert" menu
    JMenu mInsert = new JMenu(LanguageEncoder.getText("Insert"));
    JMenu menu = new JMenu(LanguageEncoder.getText("Column"));
    insertMenuColumn(menu);
    mInsert.add(menu);

    menu = new JMenu(LanguageEncoder.getText("Formula"));
    insertMenuFormula(menu);
    mInsert.add(menu);

    menu = new JMenu(LanguageEncoder.getText("Parameter"));
    insertMenuParameter(menu);
    mInsert.add(menu);

    // "Format" menu
    JMenu mFormat = new JMenu(LanguageEncoder.getText("Format"));
    // The action commands of these items end with "New Format"; actionPerformed picks the format
    // type from their first word.
    menu = new JMenu("New");
    menuitem = new JMenuItem(LanguageEncoder.getText("String Format..."));
    menuitem.setActionCommand("String New Format");
    menuitem.addActionListener(this);
    menu.add(menuitem);
    menuitem = new JMenuItem(LanguageEncoder.getText("Logical Format..."));
    menuitem.setActionCommand("Logical New Format");
    menuitem.addActionListener(this);
    menu.add(menuitem);
    menuitem = new JMenuItem(LanguageEncoder.getText("Numeric Format..."));
    menuitem.setActionCommand("Numeric New Format");
    menuitem.addActionListener(this);
    menu.add(menuitem);
    menuitem = new JMenuItem(LanguageEncoder.getText("Time Format..."));
    menuitem.setActionCommand("Time New Format");
    menuitem.addActionListener(this);
    menu.add(menuitem);
    mFormat.add(menu);

    editFormatMenu = new JMenu(LanguageEncoder.getText("Edit"));
    // The menu listener rebuilds these submenus each time they open, so their items match the
    // current custom format list.
    editFormatMenu.addMenuListener(this);
    mFormat.add(editFormatMenu);

    removeFormatMenu = new JMenu(LanguageEncoder.getText("Remove"));
    removeFormatMenu.addMenuListener(this);
    mFormat.add(removeFormatMenu);

    // "Option" menu
    JMenu mOption = new JMenu(LanguageEncoder.getText("Option"));
    menuitem = new JMenuItem(LanguageEncoder.getText("Columns..."));
    menuitem.setActionCommand("Columns");
    menuitem.addActionListener(this);
    mOption.add(menuitem);
    
    menuitem = new JMenuItem(LanguageEncoder.getText("Resize Image..."));
    menuitem.setActionCommand("Image Size");
    menuitem.addActionListener(this);
    mOption.add(menuitem);

    // final
    menuBar.add(mFile);
    menuBar.add(mEdit);
    menuBar.add(mInsert);
    menuBar.add(mFormat);
    menuBar.add(mOption);

    m_toolBar = new JToolBar();
    // Lists every font family installed on the local graphics environment.
    String[] fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment()
        .getAvailableFontFamilyNames();
    m_cbFonts = new JComboBox(fontNames);
    m_cbFonts.setMaximumSize(m_cbFonts.getPreferredSize());
    m_cbFonts.setActionCommand("Font Names");
    m_cbFonts.addActionListener(this);
    m_toolBar.add(m_cbFonts);
    m_toolBar.addSeparator();

    String fontList[] = {"8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26",
        "28", "36", "48", "72"};
    m_cbSizes = new JComboBox(fontList);
    m_cbSizes.setMaximumSize(m_cbSizes.getPreferredSize());
    // Editable so any size can be typed; actionPerformed ignores a value that does not parse as an
    // integer.
    m_cbSizes.setEditable(true);
    m_cbSizes.setActionCommand("Font Sizes");
    m_cbSizes.addActionListener(this);
    m_toolBar.add(m_cbSizes);
    m_toolBar.addSeparator();

    m_bBold = new JToggleButton("B", false);
    m_bBold.setActionCommand("Bold");
    m_bBold.addActionListener(this);
    m_toolBar.add(m_bBold);

    m_bItalic = new JToggleButton("I", false);
    m_bItalic.setActionCommand("Italic");
    m_bItalic.addActionListener(this);
    m_toolBar.add(m_bItalic);

    m_bUnderline = new JToggleButton("U", false);
    m_bUnderline.setActionCommand("Underline");
    m_bUnderline.addActionListener(this);
    m_toolBar.add(m_bUnderline);

    Color colors[] = {Color.black, Color.blue, Color.cyan, Color.darkGray, Color.gray, Color.green,
        Color.lightGray, Color.magenta, Color.orange, Color.pink, Color.red, Color.white,
        Color.yellow};
    m_cbColors = new JComboBox(colors);
    m_cbColors.setActionCommand("Colors");
    m_cbColors.addActionListener(this);
    // ColorRenderer draws the Color entries; showAttributes selects the entry equal to the
    // foreground color at the caret.
    m_cbColors.setRenderer(new ColorRenderer());
    m_cbColors.setMaximumSize(m_cbColors.getPreferredSize());
    m_toolBar.addSeparator();
    m_toolBar.add(m_cbColors);

    // Format choices are "None" followed by the custom format names in list order.
    String[] exist = getExistingFormatNames();
    String[] formats = new String[exist.length + 1];
    formats[0] = "None";
    for (int i = 0; i < exist.length; i++)
      formats[i + 1] = exist[i];

    m_cbFormats = new JComboBox(formats);
    m_cbFormats.setActionCommand("Select Format");
    m_cbFormats.addActionListener(this);
    m_toolBar.addSeparator();
    m_toolBar.add(m_cbFormats);

    getContentPane().add(m_toolBar, BorderLayout.NORTH);

    return menuBar;
  }

  /**
   * Define the Report Columns Menu
   * @param menu
   */
  private void insertMenuColumn(JMenu menu) {
    // Uses the first report table only. A column name is qualified with its database table unless
    // the source is a data view or the table name is missing or empty, e.g. table "orders" and
    // column "id" give "orders.id" and the command "<%{orders.id}%>", which actionPerformed
    // inserts as text.
    ReportTable table = reportMain.report.getReportTables().elementAt(0);
    int ct = table.getColumnCount();

    for (int i = 0; i < ct; i++) {
      ReportColumn col = table.getColumn(i);
      String name;
      if (reportMain.report.getDBSourceType() == Manager.DATAVIEW
          || col.getDBTableName() == null || col.getDBTableName().equals(""))
        name = col.getText();
      else
        name = col.getDBTableName() + "." + col.getText();
      JMenuItem colName = new JMenuItem(name);
      colName.setActionCommand("<%{" + name + "}%>");
      colName.addActionListener(this);
      menu.add(colName);
    }
    // An empty submenu is disabled rather than hidden.
    if (menu.getItemCount() == 0)
      menu.setEnabled(false);
  }

  /**
   * Define the Report Formula Menu
   * @param menu
   */
  private void insertMenuFormula(JMenu menu) {
    // Each formula becomes an item labelled "@name" whose command "<%@name%>" is inserted as a
    // placeholder.
    Vector<Formula> formulas = reportMain.report.formulas;
    for (int i = 0; i < formulas.size(); i++) {
      Formula formula = formulas.elementAt(i);
      JMenuItem formulaItem = new JMenuItem("@" + formula.getName());
      formulaItem.setActionCommand("<%@" + formula.getName() + "%>");
      formulaItem.addActionListener(this);
      menu.add(formulaItem);
    }
    if (menu.getItemCount() == 0)
      menu.setEnabled(false);
  }

  /**
   * Define the Report Parameter Menu
   * @param menu
   */
  private void insertMenuParameter(JMenu menu) {
    // Query parameters become ":name" items with "<%:name%>" commands; a null list adds nothing.
    Vector<Parameter> queryParameters = reportMain.report.getQueryParameters();
    for (int i = 0; queryParameters != null && i < queryParameters.size(); i++) {
      Parameter param = queryParameters.elementAt(i);
      JMenuItem paramItem = new JMenuItem(":" + param.getName());
      paramItem.setActionCommand("<%:" + param.getName() + "%>");
      paramItem.addActionListener(this);
      menu.add(paramItem);
    }
    // A separator follows the query parameters only if at least one was added.
    if (menu.getItemCount() > 0)
      menu.addSeparator();

    // Formula parameters become "?name" items with "<%?name%>" commands.
    Vector<Parameter> formulaParameters = reportMain.report.getFormulaParameters();
    for (int i = 0; formulaParameters != null && i < formulaParameters.size(); i++) {
      Parameter param = formulaParameters.elementAt(i);
      JMenuItem paramItem = new JMenuItem("?" + param.getName());
      paramItem.setActionCommand("<%?" + param.getName() + "%>");
      paramItem.addActionListener(this);
      menu.add(paramItem);
    }

    if (menu.getItemCount() == 0)
      menu.setEnabled(false);
  }

  /**
   * Show the Attributes of the Rich Text
   * @param pos
   */
  protected void showAttributes(int pos) {
    // Setting the widgets below fires their action events; m_skipUpdate makes those events no-ops
    // so showing the style does not reapply it.
    m_skipUpdate = true;
    AttributeSet attributes = getCurrentAttributeSet(pos);

    String name = StyleConstants.getFontFamily(attributes);
    if (!m_fontName.equals(name)) {
      m_fontName = name;
      m_cbFonts.setSelectedItem(name);
    }
    int size = StyleConstants.getFontSize(attributes);
    if (m_fontSize != size) {
      m_fontSize = size;
      m_cbSizes.setSelectedItem(Integer.toString(m_fontSize));
    }
    boolean bold = StyleConstants.isBold(attributes);
    if (bold != m_bBold.isSelected())
      m_bBold.setSelected(bold);
    boolean italic = StyleConstants.isItalic(attributes);
    if (italic != m_bItalic.isSelected())
      m_bItalic.setSelected(italic);
    boolean underline = StyleConstants.isUnderline(attributes);
    if (underline != m_bUnderline.isSelected())
      m_bUnderline.setSelected(underline);
    Color color = StyleConstants.getForeground(attributes);
    if (!color.equals(m_color)) {
      m_color = color;
      m_cbColors.setSelectedItem(m_color);
    }

    // A format name no longer in the custom list is shown as "None".
    String format = getDataFormat(attributes);
    if (!format.equals(m_format)) {
      m_format = format;
      m_cbFormats.setSelectedItem(m_format);
    }
    m_skipUpdate = false;
  }

  /**
   * Set the AttributeSet to change the style
   * @param attr
   */
  protected void setAttributeSet(AttributeSet attr) {
    // Returns while showAttributes is updating the toolbar, so widget changes it causes are not
    // applied to the document.
    if (m_skipUpdate)
      return;
    // Works on a copy with the icon and "$ename" attributes removed, so a style taken from an
    // image character does not turn other text into that image.
    attr = new SimpleAttributeSet(attr);
    ((javax.swing.text.MutableAttributeSet) attr).removeAttribute(StyleConstants.IconAttribute);
    ((javax.swing.text.MutableAttributeSet) attr).removeAttribute("$ename");

    // Uses the live selection while the pane has focus, otherwise the selection saved when focus
    // was lost.
    int xStart = m_monitor.getSelectionStart();
    int xFinish = m_monitor.getSelectionEnd();
    if (!m_monitor.hasFocus()) {
      xStart = m_xStart;
      xFinish = m_xFinish;
    }
    // With a selection the attributes are merged into that range; the last argument false keeps
    // attributes not named in attr.
    if (xStart != xFinish) {
      m_doc.setCharacterAttributes(xStart, xFinish - xStart, attr, false);
    } else {
      // With no selection the attributes become input attributes, which style the next typed text.
      MutableAttributeSet inputAttributes = m_kit.getInputAttributes();
      inputAttributes.addAttributes(attr);

      // When the caret sits at the end offset (end position minus one, equal to the document
      // length) the final character is also restyled with the toolbar attributes overlaid by attr,
      // so the style is stored in the document and not only in the input attributes.
      if (xStart == m_doc.getEndPosition().getOffset() - 1) {
        SimpleAttributeSet aSet = getToolbarAttributes();
        aSet.addAttributes(attr);
        m_doc.setCharacterAttributes(xStart, 1, aSet, false);
      }
    }
  }

  /**
   * Set the AttributeSet of a single character
   * @param attr
   */
  protected void setSingleAttributeSet(AttributeSet attr) {
    // Changes exactly one character at the selection start (or saved start without focus) and,
    // unlike setAttributeSet, keeps icon attributes; do_ImageSize uses it to swap an image.
    if (m_skipUpdate)
      return;

    int xStart = m_monitor.getSelectionStart();
    if (!m_monitor.hasFocus())
      xStart = m_xStart;

    m_doc.setCharacterAttributes(xStart, 1, attr, false);
  }

  /**
   * Get the Attributes of the text at the position
   * @param pos Position of the Character
   * @return
   */
  private AttributeSet getCurrentAttributeSet(int pos) {
    // With a selection this returns the first selected character's attributes; otherwise the
    // character before pos, e.g. pos 5 gives offset 4, and offset 0 when pos is 0 or less or the
    // document is empty.
    int xStart = m_monitor.getSelectionStart();
    int xFinish = m_monitor.getSelectionEnd();
    if (!m_monitor.hasFocus()) {
      xStart = m_xStart;
      xFinish = m_xFinish;
    }
    if (xStart != xFinish) {
      return m_doc.getCharacterElement(xStart).getAttributes();
    }
    if (m_doc.getLength() == 0 || pos <= 0) {
      return m_doc.getCharacterElement(0).getAttributes();
    }
    return m_doc.getCharacterElement(pos - 1).getAttributes();
  }

  /**
   * Get the Attributes of the Toobar items
   * @return
   */
  private SimpleAttributeSet getToolbarAttributes() {
    // Collects the current toolbar state as attributes; a size that fails to parse is left out
    // instead of failing.
    SimpleAttributeSet aSet = new SimpleAttributeSet();
    StyleConstants.setFontFamily(aSet, m_cbFonts.getSelectedItem().toString());
    try {
      StyleConstants.setFontSize(aSet, Integer.parseInt(m_cbSizes.getSelectedItem().toString()));
    } catch (Exception ex) {
      LOGGER.log(Level.FINEST, "Invalid number", ex);
    }

    StyleConstants.setBold(aSet, m_bBold.isSelected());
    StyleConstants.setItalic(aSet, m_bItalic.isSelected());
    StyleConstants.setForeground(aSet, (Color) m_cbColors.getSelectedItem());
    aSet.addAttribute("Data Format", m_cbFormats.getSelectedItem());

    return aSet;
  }

  /**
   * Update the Undo and Redo buttons
   */
  protected void updateUndo() {
    // Enables each menu item only when the UndoManager can perform that step.
    if (m_undo.canUndo())
      undo.setEnabled(true);
    else
      undo.setEnabled(false);

    if (m_undo.canRedo())
      redo.setEnabled(true);
    else
      redo.setEnabled(false);
  }

  //////////////////////////////////////////////////////////////////////////////////////
  // Editing Functions
  //////////////////////////////////////////////////////////////////////////////////////
  
  private void doCopy() {
    // The attributes of the first selected character are recorded before copying so doPaste can
    // restyle the pasted text.
    int xStart = m_monitor.getSelectionStart();
    int xFinish = m_monitor.getSelectionEnd();
    if (!m_monitor.hasFocus()) {
      xStart = m_xStart;
      xFinish = m_xFinish;
    }
    if (xStart != xFinish) {
      paste_attributes = m_doc.getCharacterElement(xStart).getAttributes();
    }

    m_monitor.copy();
  }

  /**
   * Same attribute recording as doCopy, followed by a cut.
   */
  private void doCut() {
    int xStart = m_monitor.getSelectionStart();
    int xFinish = m_monitor.getSelectionEnd();
    if (!m_monitor.hasFocus()) {
      xStart = m_xStart;
      xFinish = m_xFinish;
    }
    if (xStart != xFinish) {
      paste_attributes = m_doc.getCharacterElement(xStart).getAttributes();
    }

    m_monitor.cut();
  }

  /**
   * The selection start before the paste and the caret after it bound the inserted text, e.g.
   * caret 4 and six pasted characters give the range 4 to 10.
   */
  private void doPaste() {
    int xStart = m_monitor.getSelectionStart();
    m_monitor.paste();
    int xFinish = m_monitor.getSelectionStart();

    // Restyles only when there is recorded style and text was inserted, and only if its first
    // character differs; the toolbar and input attributes are then refreshed so typing continues
    // in that style.
    if (xStart >= 0 && xFinish >= 0 && xStart != xFinish && paste_attributes != null) {
      if (!m_doc.getCharacterElement(xStart).getAttributes().isEqual(paste_attributes)) {
        m_doc.setCharacterAttributes(xStart, xFinish - xStart, paste_attributes, false);
      }
      showAttributes(xFinish);
      setAttributeSet(paste_attributes);
    }
  }

  /**
   * Adds every edit of the document it listens to into m_undo; its constructor empties m_undo,
   * which is why a new Undoer is made for each new document.
   */
  class Undoer implements UndoableEditListener {
    public Undoer() {
      m_undo.die();
      updateUndo();
    }

    public void undoableEditHappened(UndoableEditEvent e) {
      m_undo.addEdit(e.getEdit());
      updateUndo();
    }
  }

  /**
   * CaretListener
   */
  public void caretUpdate(CaretEvent e) {
    // Refreshes the toolbar only when the dot moves, and remembers the dot as the insertion point
    // for field placeholders.
    if (e.getDot() != caret_pos) {
      caret_pos = e.getDot();
      showAttributes(e.getDot());
    }
  }

  /**
   * Restores the saved selection; when the caret is at the saved start, the mark is put at the
   * finish and the dot moved back to the start so a backward selection keeps its direction.
   */
  public void focusGained(FocusEvent e) {
    if (m_xStart >= 0 && m_xFinish >= 0) {
      if (m_monitor.getCaretPosition() == m_xStart) {
        m_monitor.setCaretPosition(m_xFinish);
        m_monitor.moveCaretPosition(m_xStart);
      } else
        m_monitor.select(m_xStart, m_xFinish);
    }
  }

  /**
   * Saves the selection so toolbar actions taken while the pane lacks focus still apply to it.
   */
  public void focusLost(FocusEvent e) {
    m_xStart = m_monitor.getSelectionStart();
    m_xFinish = m_monitor.getSelectionEnd();
  }

  /**
   * ActionListener
   */
  public void actionPerformed(ActionEvent e) {
    // Dispatches on the command string; the suffix checks for format commands and the "<%" prefix
    // for field placeholders come after the exact matches.
    String command = e.getActionCommand();
    if (command.equals("New")) {
      // Starts an empty document in Arial with a fresh Undoer and resets the saved selection.
      m_doc = new RTFStyledDocument(m_context, isAdjustFont);
      m_xStart = 0;
      m_xFinish = 0;
      m_monitor.setDocument(m_doc);
      SimpleAttributeSet aSet = new SimpleAttributeSet();
      StyleConstants.setFontFamily(aSet, "Arial");
      setAttributeSet(aSet);
      showAttributes(0);
      m_doc.addUndoableEditListener(new Undoer());
      m_monitor.grabFocus();
    } else if (command.equals("Import...")) {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      m_monitor.grabFocus();

      String directory = "Templates/";
      // The starting directory is the remembered rich text directory.
      directory = reportMain.getBrowseDirectories().getRichTextDir();

      OpenFileDialog openDialog = new OpenFileDialog(reportMain, LanguageEncoder
          .getText("Open File..."), directory, new String[]{"RTF"}, // Default pattern
          directory);
      openDialog.setVisible(true);

      if (openDialog.getSelectedFile() == null) {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        return;
      }
      // Remembers the chosen directory for the next import.
      reportMain.getBrowseDirectories().setRichTextDir(openDialog.getCurrentDirectory());

      // Update Window
      repaint();
      try {
        ReadDataFile readfile = new ReadDataFile();
        InputStream in = readfile.getInputStream(openDialog.getSelectedFile());
        RTFStyledDocument doc = new RTFStyledDocument(m_context, isAdjustFont);
        // Reads into a new document first, so a failed read leaves the current document in place.
        m_kit.read(in, doc, 0);
        // Drops the last character of the read content before the document replaces the current
        // one.
        doc.remove(doc.getLength() - 1, 1);
        m_doc = doc;
        m_xStart = 0;
        m_xFinish = 0;
        m_monitor.setDocument(m_doc);
        in.close();
      } catch (Exception ex) {
        LOGGER.log(Level.FINE, "Invalid format. Cannot open file.", ex);
        new JMessageDialog(
            this,
            LanguageEncoder.getText("Error"),
            LanguageEncoder.getText("Invalid format. Failed to open file."));
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        return;
      }

      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      repaint();

      // This point is reached only after a successful read, so the following steps run against
      // the document the pane shows.
      AttributeSet aSet = getCurrentAttributeSet(m_doc.getLength() - 1);
      // As in the constructor, the end-of-text style is stored at the end before the caret returns
      // to the start.
      m_monitor.setCaretPosition(m_doc.getLength());
      setAttributeSet(aSet);
      m_monitor.setCaretPosition(0);
      showAttributes(0);

      // The imported document gets its own Undoer, which also discards undo history of the
      // previous document.
      m_doc.addUndoableEditListener(new Undoer());
    } else if (command.equals("Insert Image")) {
      do_InsertImage();
    } else if (command.equals("Image Size")) {
      do_ImageSize();
    } else if (command.equals("Exit")) {
      // Response 4 saves then closes, response 5 closes without saving, and any other response
      // leaves the dialog open.
      JMessageDialog msgDialog = new JMessageDialog(this, LanguageEncoder.getText("Warning"),
          LanguageEncoder.getText("Do you want to save your changes?"), 1);
      int response = msgDialog.getResponse();
      switch (response) {
        case 4:
          saveChanges();
          setVisible(false);
          dispose();
          break;

        case 5:
          setVisible(false);
          dispose();
          break;
      }
    } else if (command.equals("Copy")) {
      doCopy();
    } else if (command.equals("Cut")) {
      doCut();
    } else if (command.equals("Paste")) {
      doPaste();
    } else if (command.equals("Undo")) {
      try {
        // After undoing, the toolbar is refreshed to the style at the caret; a failed step is
        // logged and the item states are recomputed either way.
        m_undo.undo();
        showAttributes(m_monitor.getCaretPosition());
      } catch (CannotUndoException ex) {
        LOGGER.log(Level.FINEST, "Cannot undo", ex);
      }
      updateUndo();
    } else if (command.equals("Redo")) {
      try {
        m_undo.redo();
        showAttributes(m_monitor.getCaretPosition());
      } catch (CannotUndoException ex) {
        LOGGER.log(Level.FINEST, "Cannot undo", ex);
      }
      updateUndo();
    } else if (command.equals("Font Names")) {
      // Each toolbar change builds a set holding only that one attribute, so other properties of
      // the styled text are kept; grabFocus then returns focus to the pane, whose focusGained
      // restores the selection.
      m_fontName = m_cbFonts.getSelectedItem().toString();
      MutableAttributeSet attr = new SimpleAttributeSet();
      StyleConstants.setFontFamily(attr, m_fontName);
      setAttributeSet(attr);
      m_monitor.grabFocus();
    } else if (command.equals("Font Sizes")) {
      int fontSize = 0;
      try {
        // A typed size that is not an integer ends the action with no change.
        fontSize = Integer.parseInt(m_cbSizes.getSelectedItem().toString());
      } catch (NumberFormatException ex) {
        LOGGER.log(Level.FINEST, "Font size: Invalid number", ex);
        return;
      }
      m_fontSize = fontSize;
      MutableAttributeSet attr = new SimpleAttributeSet();
      StyleConstants.setFontSize(attr, fontSize);
      setAttributeSet(attr);
      m_monitor.grabFocus();
    } else if (command.equals("Bold")) {
      MutableAttributeSet attr = new SimpleAttributeSet();
      StyleConstants.setBold(attr, m_bBold.isSelected());
      setAttributeSet(attr);
      m_monitor.grabFocus();
    } else if (command.equals("Italic")) {
      MutableAttributeSet attr = new SimpleAttributeSet();
      StyleConstants.setItalic(attr, m_bItalic.isSelected());
      setAttributeSet(attr);
      m_monitor.grabFocus();
    } else if (command.equals("Underline")) {
      MutableAttributeSet attr = new SimpleAttributeSet();
      StyleConstants.setUnderline(attr, m_bUnderline.isSelected());
      setAttributeSet(attr);
      m_monitor.grabFocus();
    } else if (command.equals("Colors")) {
      m_color = (Color) m_cbColors.getSelectedItem();
      MutableAttributeSet attr = new SimpleAttributeSet();
      StyleConstants.setForeground(attr, m_color);
      setAttributeSet(attr);
      m_monitor.grabFocus();
    } else if (command.equals("Columns")) {
      // The column count and spacing are written back to the RTF object only if the columns dialog
      // reports a change.
      RTFColumnsDialog cDialog = new RTFColumnsDialog(this, rtf_object.getColumnCount(), rtf_object
          .getColumnSpacing());
      cDialog.setVisible(true);
      if (cDialog.isModified()) {
        rtf_object.setColumnCount(cDialog.getColumnCount());
        rtf_object.setColumnSpacing(cDialog.getColumnSpacing());
      }
    } else if (command.equals("Select Format")) {
      // Tags the selection, or the next typed text, with the chosen format name.
      m_format = (String) m_cbFormats.getSelectedItem();
      SimpleAttributeSet attr = new SimpleAttributeSet();
      attr.addAttribute("Data Format", m_format);
      setAttributeSet(attr);
      m_monitor.grabFocus();
    } else if (command.endsWith("New Format")) {
      // Type 0 is String, 1 Logical, 2 Numeric and 3 Time; defineNewFormat and editFormat use the
      // same codes.
      if (command.startsWith("String"))
        defineNewFormat(0);
      else if (command.startsWith("Logical"))
        defineNewFormat(1);
      else if (command.startsWith("Numeric"))
        defineNewFormat(2);
      else if (command.startsWith("Time"))
        defineNewFormat(3);
    } else if (command.endsWith("Edit Format")) {
      try {
        // The index is the number before the first space, e.g. "2 Edit Format" gives 2; a parse
        // failure is logged.
        int index = Integer.parseInt(command.substring(0, command.indexOf(' ')));
        editFormat(index);
      } catch (Exception ex) {
        LOGGER.log(Level.WARNING, "Cannot edit format", ex);
      }
    } else if (command.endsWith("Remove Format")) {
      try {
        int index = Integer.parseInt(command.substring(0, command.indexOf(' ')));
        // The combo box is refilled so the removed name disappears from it.
        removeFormat(index);
        updateFormatComboBox();
      } catch (Exception ex) {
        LOGGER.log(Level.WARNING, "Cannot remove format", ex);
      }
    } else if (command.startsWith("<%")) {
      try {
        // Inserts the placeholder text at the last caret position, or at offset 0 before any caret
        // event.
        m_doc.insertString(caret_pos == -1 ? 0 : caret_pos, command, null);
      } catch (BadLocationException ex) {
        LOGGER.log(Level.WARNING,
            "Cannot insert string - problem with caret possition", ex);
      }
    }
  }

  /**
   * Save the changes made to the RTF Object
   */
  private void saveChanges() {
    // Marks the dialog modified before writing, even if there is no object or the write fails.
    modified = true;
    m_monitor.setCaretPosition(m_doc.getLength());
    if (rtf_object != null) {
      try {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        // Serialises the whole document as RTF and stores it with the format map and the custom
        // format list.
        m_kit.write(outstream, m_doc, 0, m_doc.getLength());
        outstream.close();
        rtf_object.setData(outstream.toByteArray(), RTFUtil.getFormatMap(m_doc));
        rtf_object.setFormats(customFormats);

        // The sample is at most ten characters, e.g. "Hello world" gives "Rich Text: Hello worl .
        // . .".
        int length = 10;
        if (m_doc.getLength() < 10)
          length = m_doc.getLength();
        String sampleText = m_doc.getText(0, length);
        rtf_object.setText("Rich Text: " + sampleText + " . . .");
      } catch (Exception ex) {
        LOGGER.log(Level.FINE, "Failed to save the changes", ex);
        new JMessageDialog(this, LanguageEncoder.getText("Error"),
            LanguageEncoder.getText("Failed to save changes.\n") + ex.toString());
      }
    }
  }

  /**
   * Check if changes are made
   * @return
   */
  boolean isModified() {
    return modified;
  }

  /**
   * MenuListener
   */
  public void menuCanceled(MenuEvent event) {
  }
  public void menuDeselected(MenuEvent event) {
  }
  /**
   * Rebuilds the opened submenu from customFormats; each item's command is its list index plus "
   * Edit Format" or " Remove Format", which actionPerformed parses back to the index.
   */
  public void menuSelected(MenuEvent event) {
    if (event.getSource() == editFormatMenu) {
      editFormatMenu.removeAll();
      for (int i = 0; i < customFormats.size(); i++) {
        String name = (String) ((Object[]) customFormats.elementAt(i))[0];
        JMenuItem menuitem = new JMenuItem(name);
        menuitem.setActionCommand(i + " Edit Format");
        menuitem.addActionListener(this);
        editFormatMenu.add(menuitem);
      }
    } else if (event.getSource() == removeFormatMenu) {
      removeFormatMenu.removeAll();
      for (int i = 0; i < customFormats.size(); i++) {
        String name = (String) ((Object[]) customFormats.elementAt(i))[0];
        JMenuItem menuitem = new JMenuItem(name);
        menuitem.setActionCommand(i + " Remove Format");
        menuitem.addActionListener(this);
        removeFormatMenu.add(menuitem);
      }
    }
  }

  //////////////////////////////////////////////////////////////////////////////
  // Custom Format Functions
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Define a new format for the field.
   * @param type [String/Logical/Numeric/Time]
   */
  private void defineNewFormat(int type) {
    // Opens the dialog for the requested type; the numeric codes passed to FormatUtil and
    // FormatDialog are used as they stand. newFormat stays null unless the dialog reports a
    // change.
    IFormat newFormat = null;
    if (type == 0) {
        StringDialog sfd = new StringDialog(reportMain, LanguageEncoder.getText("New Format"), (StringFormat) FormatUtil.createFormat(7));
        sfd.setVisible(true);
        if (sfd.isModified()) newFormat = sfd.getFormat();
    } else if (type == 1) {
        FormatDialog sfd = new FormatDialog(reportMain, FormatUtil.createFormat(0), 0, LanguageEncoder.getText("New Format"), false);
        sfd.setVisible(true);
        if (sfd.isModified()) newFormat = sfd.getFormat();
    } else if (type == 2) {
        FormatDialog sfd = new FormatDialog(reportMain, FormatUtil.createFormat(5), 5, LanguageEncoder.getText("New Format"), false);
        sfd.setVisible(true);
        if (sfd.isModified()) newFormat = sfd.getFormat();
    } else if (type == 3) {
        FormatDialog sfd = new FormatDialog(reportMain, FormatUtil.createFormat(10), 10, LanguageEncoder.getText("New Format"), false);
        sfd.setVisible(true);
        if (sfd.isModified()) newFormat = sfd.getFormat();
    }
    
    // Names are read once before prompting and used to reject duplicates.
    String[] existing = getExistingFormatNames();
    if (newFormat != null) {
      // Ask for name
      boolean failed = true;
      String formatName = "";
      String text = LanguageEncoder.getText("Please enter format name:");
      // Prompts until a non-blank unique name is given; cancelling returns and discards the new
      // format, a blank answer asks again with the same text, and a duplicate changes the prompt
      // to name the clash.
      while (failed) {
        formatName = JOptionPane.showInputDialog(this, text, LanguageEncoder
            .getText("Format Name"), JOptionPane.PLAIN_MESSAGE);
        if (formatName == null || formatName.trim().equals("")) {
          if (formatName == null) {
            return;
          }
        } else {
          formatName = formatName.trim();

          boolean ok = true;
          for (int i = 0; i < existing.length; i++) {
            if (formatName.equals(existing[i])) {
              text = "'" + formatName + LanguageEncoder.getText("' already exists. Please enter another name:");
              ok = false;
              // Jumping the index to the end stops the search after the first match.
              i = existing.length;
            }
          }
          if (ok)
            failed = false;
        }
      }

      // Stored as name, format and boxed type, the layout every other method reads from
      // customFormats.
      Object[] f = new Object[3];
      f[0] = formatName;
      f[1] = newFormat;
      f[2] = type;
      customFormats.addElement(f);

      updateFormatComboBox();
    }
  }

  /**
   * Edit format
   * @param index
   */
  private void editFormat(int index) {
    // An out-of-range index is ignored. The dialog matches the stored type, and only the format
    // object is replaced, in place, when the dialog reports a change; name and type stay the same.
    if (index < 0 || index >= customFormats.size())
      return;
    Object[] f = (Object[]) customFormats.elementAt(index);
    if (((Integer) f[2]).intValue() == 0) {
        StringDialog sfd = new StringDialog(reportMain, "Edit Format: " + (String) f[0], (StringFormat) f[1]);
        sfd.setVisible(true);
        if (sfd.isModified()) f[1] = sfd.getFormat();
    } else if (((Integer) f[2]).intValue() == 1) {
        FormatDialog sfd = new FormatDialog(reportMain, (IFormat) f[1], 0, "Edit Format: " + (String) f[0], false);
        sfd.setVisible(true);
        if (sfd.isModified()) {
        f[1] = sfd.getFormat();
      }
    } else if (((Integer) f[2]).intValue() == 2) {
        FormatDialog sfd = new FormatDialog(reportMain, (IFormat) f[1], 5, "Edit Format: " + (String) f[0], false);
        sfd.setVisible(true);
        if (sfd.isModified()) f[1] = sfd.getFormat();
        
    } else if (((Integer) f[2]).intValue() == 3) {
        FormatDialog sfd = new FormatDialog(reportMain, (IFormat) f[1], 10, "Edit Format: " + (String) f[0], false);
        sfd.setVisible(true);
        if (sfd.isModified())
            f[1] = sfd.getFormat();
    }
  }

  /**
   * Remove custom format
   * @param index
   */
  private void removeFormat(int index) {
    // Before removing a format, looks for "<%...%>" fields tagged with it and asks for a
    // replacement; an out-of-range index is ignored.
    if (index < 0 || index >= customFormats.size())
      return;
    Object[] f = (Object[]) customFormats.elementAt(index);

    String text = "";
    try {
      // If the text cannot be read it stays empty, so no fields are found and the format is simply
      // removed.
      text = m_doc.getText(0, m_doc.getLength());
    } catch (Exception ex) {
      LOGGER.log(Level.FINEST, "Cannot get text", ex);
    }

    int beginIndex = 0;
    boolean first = true;
    boolean skipAll = false;
    String applyAll = null;
    // The text is split at each "<%"; the part before the first one is skipped, and each later
    // part begins just after a "<%". For "ab<%@x%>c" the second part starts at 4, "%>" ends at 6,
    // the field text is "@x", attributes come from offset 2, and the restyled range starts at 2
    // with length 6, covering "<%@x%>".
    while (beginIndex >= 0 && !skipAll) {
      String cur = "";
      int nextIndex = text.indexOf("<%", beginIndex);
      if (nextIndex < 0)
        cur = text.substring(beginIndex);
      else
        cur = text.substring(beginIndex, nextIndex);

      int endIndex = cur.indexOf("%>");
      if (!first && endIndex >= 0) {
        endIndex += beginIndex;

        String formula = "";
        try {
          formula = text.substring(beginIndex, endIndex).trim();
        } catch (Exception ex) {
          LOGGER.log(Level.FINEST, "Cannot get text", ex);
        }

        if (!formula.equals("")) {
          try {
            AttributeSet aSet = m_doc.getCharacterElement(beginIndex - 2).getAttributes();
            Object curF = aSet.getAttribute("Data Format");
            // Only fields whose opening "<" carries the removed format's name are considered.
            if (curF.equals(f[0])) {
              // Find Replacement
              if (applyAll == null) {
                RTFFormatReplacementDialog rDialog = new RTFFormatReplacementDialog(this,
                    (String) f[0], formula, getExistingFormatNames());
                int state = rDialog.getState();

                // State 4 returns without removing the format; 3 stops checking further fields; 1
                // applies the chosen format to this and every later matching field; 0 applies it
                // to this field only; any other state leaves this field as it is.
                if (state == 4)
                  return;

                if (state == 3)
                  skipAll = true;
                else if (state == 1)
                  applyAll = rDialog.getFormatSelection();
                else if (state == 0) {
                  SimpleAttributeSet attr = new SimpleAttributeSet();
                  attr.addAttribute("Data Format", rDialog.getFormatSelection());
                  m_doc.setCharacterAttributes(beginIndex - 2, endIndex - beginIndex + 4, attr,
                      false);
                }
              }
              if (applyAll != null) {
                // Apply to all
                SimpleAttributeSet attr = new SimpleAttributeSet();
                attr.addAttribute("Data Format", applyAll);
                m_doc.setCharacterAttributes(beginIndex - 2, endIndex - beginIndex + 4, attr, false);
              }
            }
          } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Action failed", ex);
          }
        }
      }
      if (nextIndex < 0)
        beginIndex = -1;
      else
        beginIndex = nextIndex + 2;
      if (first)
        first = false;
    }

    // Fields still tagged with the removed name afterwards are shown as "None" by getDataFormat.
    customFormats.removeElementAt(index);
  }

  /**
   * Get Existing Format Names
   * @return
   */
  private String[] getExistingFormatNames() {
    String[] ret = new String[customFormats.size()];
    for (int i = 0; i < ret.length; i++)
      ret[i] = (String) ((Object[]) customFormats.elementAt(i))[0];
    return ret;
  }

  /**
   * Get Data Format of text
   * @param aSet
   * @return
   */
  private String getDataFormat(AttributeSet aSet) {
    // Returns the stored name only if it is still a custom format; a missing attribute or a
    // removed name gives "None".
    String format = (String) aSet.getAttribute("Data Format");

    String[] existing = getExistingFormatNames();
    for (int i = 0; i < existing.length; i++) {
      if (existing[i].equals(format)) {
        return format;
      }
    }
    return "None";
  }

  /**
   * Update the format combo box
   */
  private void updateFormatComboBox() {
    // The listener is removed while rebuilding so adding and selecting items does not fire "Select
    // Format" into the document.
    String[] exist = getExistingFormatNames();
    m_cbFormats.removeActionListener(this);
    m_cbFormats.removeAllItems();
    m_cbFormats.addItem(LanguageEncoder.getText("None"));
    for (int i = 0; i < exist.length; i++)
      m_cbFormats.addItem(exist[i]);
    // Index 0 is selected first so "None" remains chosen when m_format is not in the list, since
    // an uneditable combo box ignores setSelectedItem for items it does not contain.
    m_cbFormats.setSelectedIndex(0);
    m_cbFormats.setSelectedItem(m_format);
    m_cbFormats.addActionListener(this);
  }
  
  /**
   * Insert an image at the caret position, optionally resized
   */
  private void do_InsertImage() {
      // Change Cursor
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      try {
        m_monitor.grabFocus();
        String directory = "";

        // Starts in the remembered image directory and remembers the chosen one afterwards.
        directory = reportMain.getBrowseDirectories().getRichTextImagesDir();

        OpenFileDialog openDialog = new OpenFileDialog(reportMain,
            LanguageEncoder.getText("Open File..."), directory, new String[]{"GIF", "JPG", "PNG"}, // Default pattern
            directory);
        openDialog.setVisible(true);

        if (openDialog.getSelectedFile() == null) {
          return;
        }
        reportMain.getBrowseDirectories().setRichTextImagesDir(openDialog.getCurrentDirectory());
        // Update Window
        repaint();

        ReadDataFile readfile = new ReadDataFile();
        InputStream ins = readfile.getInputStream(openDialog.getSelectedFile());

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Reads the whole file into memory one byte at a time before decoding it.
        for (int b = ins.read(); b != -1; b = ins.read())
          bout.write(b);
        bout.close();

        Image i = ImageData
            .retrieveImage(bout.toByteArray(), ServerMessage.getComponent());
        
        // Check image size
        int width = i.getWidth(null);
        int height = i.getHeight(null);

        // Cancelling the size dialog returns without inserting; the finally block still restores
        // the cursor.
        RTFImageSizeDialog sizeDialog = new RTFImageSizeDialog(this, width, height);
        sizeDialog.setVisible(true);
        if (!sizeDialog.isModified())
          return;
        // The image is resampled only when a dimension changed.
        if (width != sizeDialog.getImageWidth() || height != sizeDialog.getImageHeight()) {
          i = (new ImageResample(i)).resample(sizeDialog.getImageWidth(), sizeDialog
              .getImageHeight());
          // Reset background color to all transparent
          i = ImageResample.resetTransparentBackgroundColor(i);
        }
        ImageIcon icon = new ImageIcon(i);
        
        // ImageIcon reports negative sizes when the image could not be loaded, which is treated as
        // an unrecognised format.
        if (icon.getIconHeight() < 0 || icon.getIconWidth() < 0) {
            new JMessageDialog(this, LanguageEncoder.getText("Error"),
                LanguageEncoder.getText("Failed to insert image. Image format not recognized."));
            return;
        }

        // With no selection this takes the attributes at the caret minus two, e.g. caret 5 gives
        // offset 3 and caret 1 or 0 gives offset 0; the image is inserted as one space carrying
        // those attributes plus the icon.
        MutableAttributeSet aSet = new SimpleAttributeSet(getCurrentAttributeSet(m_monitor.getCaretPosition() - 1));
        StyleConstants.setIcon(aSet, icon);
        m_doc.insertString(m_monitor.getCaretPosition(), " ", aSet);

        repaint();
        m_monitor.validate();
        m_monitor.repaint();

      } catch (Exception ex) {
        LOGGER.log(Level.FINE, "Failed to insert image", ex);
        new JMessageDialog(this, LanguageEncoder.getText("Error"),
            LanguageEncoder.getText("Failed to insert image.\n") + ex.toString());
      } finally {
        // Runs on every exit, including the early returns, so the wait cursor never stays.
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
  }

  /**
   * Resize the image at the caret position
   */
  private void do_ImageSize() {
    m_monitor.grabFocus();
    // With no selection this reads the character right after the caret, e.g. caret 3 reads offset
    // 3; with a selection it reads the first selected character.
    AttributeSet aSet = getCurrentAttributeSet(m_monitor.getCaretPosition() + 1);
    Icon icon = StyleConstants.getIcon(aSet);
    if (icon != null && icon instanceof ImageIcon) {
        Image i = ((ImageIcon) icon).getImage();

        // Check image size
        int width = i.getWidth(null);
        int height = i.getHeight(null);
        RTFImageSizeDialog sizeDialog = new RTFImageSizeDialog(this, width, height);
        sizeDialog.setVisible(true);
        if (!sizeDialog.isModified())
          return;
        // Only a changed size is resampled; setSingleAttributeSet then replaces the icon on the
        // single character at the selection start.
        if (width != sizeDialog.getImageWidth() || height != sizeDialog.getImageHeight()) {
            try {
              i = (new ImageResample(i)).resample(sizeDialog.getImageWidth(), sizeDialog
                  .getImageHeight());
              // Reset background color to all transparent
              i = ImageResample.resetTransparentBackgroundColor(i);
              icon = new ImageIcon(i);
              
              if (icon.getIconHeight() < 0 || icon.getIconWidth() < 0) {
                  throw new Exception();
              }
            } catch (Exception ex) {
              LOGGER.log(Level.FINE, "Failed to resize image", ex);
              new JMessageDialog(this, LanguageEncoder.getText("Error"),
                  LanguageEncoder.getText("Failed to resize image.\n") + ex.toString());
              return;
            }

            MutableAttributeSet attributeSet = new SimpleAttributeSet();
            StyleConstants.setIcon(attributeSet, icon);
            setSingleAttributeSet(attributeSet);

            repaint();
            m_monitor.validate();
            m_monitor.repaint();
        }
    } else {
        new JMessageDialog(this, LanguageEncoder.getText("Error"),
            LanguageEncoder.getText("No image found at the current position."));
    }
  }
  
  /**
   * Shows or hides the dialog; when shown, a thread repaints the editor
   * once it is on screen.
   */
  public void setVisible(boolean state) {
      // The thread is started first because super.setVisible(true) on a modal dialog blocks until
      // the dialog closes.
      if(state) {
          new RefreshThread(m_monitor).start();
      }
      super.setVisible(state);
  }

 /**
  * Repaints the passed component once it is showing, waiting at most
  * five seconds.
  */
  private class RefreshThread extends Thread {
      /**
       * Checks once a second whether the component is showing, up to five times, and then repaints
       * it whether or not it appeared; a null component is skipped.
       */
      private JComponent component = null;
      public RefreshThread(JComponent comp) {
          this.component = comp;
      }
      public void run() {
          if(component != null) {
              int count = 0;
              while (!component.isShowing() && count<5) {
                  count++;
                  try {
                      sleep(1000);
                  }
                  catch (InterruptedException e) {
                      // ignore;
                  }
              }
              component.repaint();
          }
      }
  }
}
